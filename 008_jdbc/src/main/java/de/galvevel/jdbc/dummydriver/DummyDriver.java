/*
 * Plugs the dummy driver into the JDBC driver machinery. Loading the class registers one instance
 * with DriverManager. Each instance creates its own DummyDetails and delegates URL checks and
 * descriptive text to it.
 */
package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractDriver;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver which reads from hardcoded values.
 */
public class DummyDriver extends JdbcAbstractDriver {
    /**
     * Logger named after this class's package and shared by all instances.
     */
    private static final Logger PARENT_LOGGER = Logger.getLogger(DummyDriver.class.getPackage().getName());
    private JdbcDetailsInterface details;

    static {
        // Register the driver with DriverManager
        try {
            // Runs once when the class loads; a registration error becomes a RuntimeException, so
            // the class fails to initialize.
            DriverManager.registerDriver(new DummyDriver());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public DummyDriver() {
        details = new DummyDetails();
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return details.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return null;
    }

    @Override
    public JdbcDetailsInterface getJdbcDetails() {
        return details;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return PARENT_LOGGER;
    }

    @Override
    public String getDriverInfo() {
        // Gives e.g. "datasqill dummy driver, 5.3.1 [jdbc:dummy:]".
        return details.getDriverName() + ", " + details.getDriverVersion() + " [" + details.getUrl() + "]";
    }
}
