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
 * Implements the basic driver interfaces of a JDBC driver.
 * <p>
 * This driver does not produce a reasonable result; it gives an idea how to add a further JDBC
 * driver.
 * <p>
 * JdbcDetailsInterface {@link DummyDetails} describes the dummy JDBC driver and by
 * this introduces the "acceptsURL" mechanism which is used to identify fitting driver implementations
 * for a given connection url.
 */
public class DummyDriver extends JdbcAbstractDriver {

    private static final Logger PARENT_LOGGER = Logger.getLogger(DummyDriver.class.getPackage().getName());

    static {
        try {
            // Runs when the class is loaded, so loading the class is enough to make the driver
            // known to DriverManager.
            DriverManager.registerDriver(new DummyDriver());
        }
        catch (SQLException e) {
            // A registration failure surfaces as an initializer error, and the class cannot be
            // used afterwards.
            throw new RuntimeException(e);
        }
    }

    private JdbcDetailsInterface details;

    /**
     * Creates a dummy driver instance that is to be registered with the jdbc driver manager.
     */
    public DummyDriver() {
        details = new DummyDetails();
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // Accepts every url that starts with "jdbc:dummy:".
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
        // Gives "datasqill dummy driver, 5.3.1 [jdbc:dummy:]".
        return details.getDriverName() + ", " + details.getDriverVersion() + " [" + details.getUrl() + "]";
    }
}
