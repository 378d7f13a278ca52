/*
 * Registers a REST JDBC driver with DriverManager when the class loads and exposes its
 * RestDetails, whose name, version and URL getDriverInfo joins into one string.
 */
package de.galvevel.jdbc.rest;

import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractDriver;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Implements the Driver interface for the REST Driver.
 */

public class RestDriver extends JdbcAbstractDriver {

    private static final Logger PARENT_LOGGER = Logger
            .getLogger(RestDriver.class.getPackage().getName());

    static {
        // Runs once per class load; a registration failure becomes a RuntimeException, so class
        // initialization fails.
        try {
            DriverManager.registerDriver(new RestDriver());
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private JdbcDetailsInterface details;

    public RestDriver() {
        super();

        details = new RestDetails();
    }

    public DriverPropertyInfo[] getPropertyInfo(final String url, final Properties info)
            throws SQLException {

        return null;
    }

    @Override
    public JdbcDetailsInterface getJdbcDetails() {

        return details;
    }

    /**
     * {@inheritDoc}
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {

        return PARENT_LOGGER;
    }

    /**
     * {@inheritDoc}
     */
    public String getDriverInfo() {

        // For name N, version V and URL U this gives "N, V [U]".
        return details.getDriverName() + ", " + details.getDriverVersion() + " [" + details.getUrl()
                + "]";
    }
}
