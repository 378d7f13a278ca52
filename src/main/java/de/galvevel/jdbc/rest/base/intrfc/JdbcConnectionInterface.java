package de.galvevel.jdbc.rest.base.intrfc;

import de.galvevel.jdbc.rest.base.PerformanceLogger;

import java.sql.Connection;

/**
 * This interface defines additional methods for getting certain JDBC objects and attributes of JDBC objects.
 *
 */
public interface JdbcConnectionInterface extends Connection, PerformanceLogger {

    /**
     * Get the URL of this JDBC connection.
     * 
     * @return The URL of this JDBC connection.
     */
    String getUrl();

    /**
     * Get the JDBC connection driver.
     * 
     * @return The JDBC connection driver.
     */
    JdbcDriverInterface getDriver();

    /**
     * Get the low level connection (to the remote data source) of this JDBC connection.
     * 
     * @return The low level connection of this JDBC connection.
     */
    LowLevelConnectionInterface getLowLevelConnection();

}
