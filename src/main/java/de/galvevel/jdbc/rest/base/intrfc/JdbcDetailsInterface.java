package de.galvevel.jdbc.rest.base.intrfc;

import java.sql.SQLException;

/**
 * This interface defines the details of a JDBC driver and its remote data source.
 *
 */
public interface JdbcDetailsInterface {
    /**
     * Get the product name of the used remote data source.
     * 
     * @return The product name of the used remote data source.
     */
    String getDatabaseProductName();

    /**
     * Get the product version of the used remote data source.
     * 
     * @return The product version of the used remote data source.
     */
    String getDatabaseProductVersion();

    /**
     * Get the major version of the used remote data source.
     * 
     * @return The major version of the used remote data source.
     */
    int getDatabaseMajorVersion();

    /**
     * Get the minor version of the used remote data source.
     * 
     * @return The minor version of the used remote data source.
     */
    int getDatabaseMinorVersion();

    /**
     * Get the driver name.
     * 
     * @return The driver name.
     */
    String getDriverName();

    /**
     * Get the driver version.
     * 
     * @return The driver version.
     */
    String getDriverVersion();

    /**
     * Get the major version of the used JDBC driver.
     * 
     * @return The major version of the used JDBC driver.
     */
    int getDriverMajorVersion();

    /**
     * Get the minor version of the used JDBC driver.
     * 
     * @return The minor version of the used JDBC driver.
     */
    int getDriverMinorVersion();

    /**
     * Get the major version of the used JDBC API.
     * 
     * @return The major version of the used JDBC API.
     */
    int getJdbcMajorVersion();

    /**
     * Get the minor version of the used JDBC API.
     * 
     * @return The minor version of the used JDBC API.
     */
    int getJdbcMinorVersion();

    /**
     * Does the used driver support "Minimum SQL Grammar" of the JDBC 3.0 specification at least.
     * 
     * @return True if the used driver supports "Minimum SQL Grammar" of the JDBC 3.0 specification at least, else false.
     */
    boolean jdbcCompliant();

    /**
     * Check the given URL.
     * 
     * @param url The URL to check.
     * @return True if the used driver accepts the given URL, else false.
     */
    boolean acceptsURL(String url);

    /**
     * Is this connection in read only mode.
     * 
     * @return True if this connection in read only mode, else false.
     */
    boolean isReadOnly();

    /**
     * Create a low level connection to the used remote data source.
     * 
     * @return The created connection. This must be opened before using.
     * @throws SQLException An error occurred while creating the connection.
     */
    LowLevelConnectionInterface createConnection() throws SQLException;

    /**
     * Get the URL to use for the JDBC connection.
     * 
     * @return The URL to use for the JDBC connection.
     */
    String getUrl();
}
