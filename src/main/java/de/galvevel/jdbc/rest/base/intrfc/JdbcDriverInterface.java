package de.galvevel.jdbc.rest.base.intrfc;

import java.sql.Driver;

/**
 * This interface defines additional methods for getting certain JDBC objects and attributes of JDBC objects.
 *
 */
public interface JdbcDriverInterface extends Driver {

    /**
     * Get Details for the JDBC connection that uses this driver.
     * 
     * @return Details for the JDBC connection that uses this driver.
     */
    JdbcDetailsInterface getJdbcDetails();

    /**
     * Get the Driver info.
     * 
     * @return The driver info.
     */
    String getDriverInfo();

}
