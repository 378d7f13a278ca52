/*
 * Registers a MetaDriver instance with DriverManager when the class loads. It gives the base class
 * a MetaDetails object, which accepts URLs that start with jdbc:meta: and creates
 * MetaLowLevelConnection instances for them.
 */
package de.galvevel.jdbc.meta;

import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractDriver;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Implements the Driver interface for the Meta Driver.
 */

public class MetaDriver extends JdbcAbstractDriver {

    private static final Logger PARENT_LOGGER = Logger
            .getLogger(MetaDriver.class.getPackage().getName());

    static {
        // Runs once, at class load. A failed registration is rethrown unchecked, so the class
        // fails to initialize instead of loading without being registered.
        try {
            DriverManager.registerDriver(new MetaDriver());
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private JdbcDetailsInterface details;

    public MetaDriver() {
        super();

        details = new MetaDetails();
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

        // Gives the driver name and version separated by a comma, followed by the URL prefix in
        // brackets, here "[jdbc:meta:]".
        return details.getDriverName() + ", " + details.getDriverVersion() + " [" + details.getUrl()
                + "]";
    }
}
