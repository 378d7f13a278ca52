package de.galvevel.jdbc.excel.base.intrfc;

import java.sql.SQLException;

/**
 * Interface to the class {@link JdbcDetails}.
 */
public interface JdbcDetailsInterface {
	/**
	 * Return the product name of the database.
	 *
	 * @return database product name
	 * @see DatabaseMetaData#getDatabaseProductName()
	 */
	String getDatabaseProductName();

	/**
	 * Return the product version of the database.
	 *
	 * @return database product version
	 * @see DatabaseMetaData#getDatabaseProductVersion()
	 */
	String getDatabaseProductVersion();

	/**
	 * Return the major version number of the database product.
	 *
	 * @return major version number
	 * @see DatabaseMetaData#getDatabaseMajorVersion()
	 */
	int getDatabaseMajorVersion();

	/**
	 * Return the minor version number of the database product.
	 *
	 * @return minor version number
	 * @see DatabaseMetaData#getDatabaseMinorVersion()
	 */
	int getDatabaseMinorVersion();

	/**
	 * Return the JDBC driver name of this driver.
	 *
	 * @return driver name
	 * @see DatabaseMetaData#getDriverName()
	 */
	String getDriverName();

	/**
	 * Return the JDBC driver version of this driver.
	 *
	 * @return driver version
	 * @see DatabaseMetaData#getDriverVersion()
	 */
	String getDriverVersion();

	/**
	 * Return the JDBC driver major version number of this driver.
	 *
	 * @return major version number
	 * @see DatabaseMetaData#getDriverMajorVersion()
	 */
	int getDriverMajorVersion();

	/**
	 * Return the JDBC driver minor version number of this driver.
	 *
	 * @return minor version number
	 * @see DatabaseMetaData#getDriverMinorVersion()
	 */
	int getDriverMinorVersion();

	/**
	 * Return the JDBC major version number implemented by this driver.
	 *
	 * @return JDBC major version number
	 * @see DatabaseMetaData#getJDBCMajorVersion()
	 */
	int getJdbcMajorVersion();

	/**
	 * Return the JDBC minor version number of this driver.
	 *
	 * @return JDBC minor version number
	 * @see DatabaseMetaData#getJDBCMinorVersion()
	 */
	int getJdbcMinorVersion();

	/**
	 * Return if this driver is JDBC compliant.
	 *
	 * @return true if driver is JDBC compliant, otherwise false
	 */
	boolean jdbcCompliant();

	/**
	 * Return if the given JDBC connection url is acceptable by the driver.
	 *
	 * @param url
	 *            JDBC url
	 * @return true if url can be handled by driver, otherwise false
	 */
	boolean acceptsURL(String url);

	/**
	 * Return if a connection using this driver is read only.
	 *
	 * @return true if connection is read only, otherwise false
	 * @see DatabaseMetaData#isReadOnly()
	 */
	boolean isReadOnly();

	/**
	 * Create a new low level connection instance.
	 *
	 * @return low level connection instance.
	 * @throws SQLException
	 *             if driver is not configured correctly or if driver cannot be initialized
	 */
	LowLevelConnectionInterface createConnection() throws SQLException;

	/**
	 * Return the JDBC connection url used for this JDBC driver.
	 *
	 * @return JDBC url
	 */
	String getUrl();
}
