package de.galvevel.jdbc.eloqua;

import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractDriver;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * ELOQUA JDBC Driver.
 * <p>A JDBC driver for accessing Eloqua.</p>
 */
public class EloquaDriver extends JdbcAbstractDriver {
    /**
     * The logger is named after the package, so loggers under de.galvevel.jdbc.eloqua are its
     * children.
     */
    private static final Logger PARENT_LOGGER = Logger.getLogger(EloquaDriver.class.getPackage().getName());

    /**
     * One details instance per driver, shared by acceptsURL, getJdbcDetails and getDriverInfo, so
     * the prefix and names are defined in one place.
     */
    private JdbcDetailsInterface details = new EloquaDetails();

    /**
     * Register driver on load of this class
     */
    static {
        try {
            // Loading the class registers one instance with DriverManager. A registration failure
            // becomes a RuntimeException and the class fails to initialise.
            DriverManager.registerDriver(new EloquaDriver());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks whether the driver accepts the url.
     *
     * @param url the url to check
     * @return true if the driver accepts the url
     * @throws SQLException on error
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // Delegates to EloquaDetails, so this driver accepts exactly the URLs starting with
        // "jdbc:eloqua:".
        return details.acceptsURL(url);
    }

    /**
     * Gets {@link DriverPropertyInfo}
     *
     * @param url  the url to use
     * @param info the properties to modify
     * @return array of {@link DriverPropertyInfo}, may be null
     * @throws SQLException on error
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return null;
    }

    /**
     * Retrieves {@link JdbcDetailsInterface}
     *
     * @return {@link JdbcDetailsInterface} to use
     */
    @Override
    public JdbcDetailsInterface getJdbcDetails() {
        return details;
    }

    /**
     * Retrieves the parent logger.
     *
     * @return the Logger for this driver
     * @throws SQLFeatureNotSupportedException if the driver does not support this feature
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return EloquaDriver.PARENT_LOGGER;
    }

    /**
     * Retrieves driver info.
     *
     * @return String containing driver info
     */
    @Override
    public String getDriverInfo() {
        // For example "datasqill eloqua driver, 5.3.1 [jdbc:eloqua:]".
        return details.getDriverName() + ", " + details.getDriverVersion() + " [" + details.getUrl() + "]";
    }

}
