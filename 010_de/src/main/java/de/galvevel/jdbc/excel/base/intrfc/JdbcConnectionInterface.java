package de.galvevel.jdbc.excel.base.intrfc;

import de.galvevel.jdbc.excel.base.PerformanceLogger;

import java.sql.Connection;

/**
 * Interface to the class {@link JdbcConnection}.
 */
public interface JdbcConnectionInterface extends Connection, PerformanceLogger {
	/**
	 * Return the JDBC URL of this connection.
	 *
	 * @return JDBC URL
	 */
	String getUrl();

	/**
	 * Return the JDBC driver instance that created this connection.
	 *
	 * @return driver instance
	 */
	JdbcDriverInterface getDriver();

	/**
	 * Return the low level connection to further components.
	 *
	 * @return low level connection
	 */
	LowLevelConnectionInterface getLowLevelConnection();
}
