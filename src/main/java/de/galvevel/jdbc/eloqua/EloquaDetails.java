package de.galvevel.jdbc.eloqua;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

/**
 * Eloqua representation of {@link JdbcDetailsInterface}
 */
public class EloquaDetails implements JdbcDetailsInterface {
    private static final String PRODUCT_NAME = "datasqill Eloqua";
    private static final String DRIVER_NAME = "datasqill eloqua driver";
    /**
     * The URL prefix, which is public and compared case-sensitively. getUrl returns the same
     * value.
     */
    public static final String URL_LEADIN = "jdbc:eloqua:";
    private static final int JDBC_MAJOR_VERSION = 4;
    private static final int JDBC_MINOR_VERSION = 2;

    /**
     * Retrieves the name of the database product
     *
     * @return the name of the database product
     */
    @Override
    public String getDatabaseProductName() {
        return PRODUCT_NAME;
    }

    /**
     * Retrieves the version number of the database product as a String.
     *
     * @return the database product version number
     */
    @Override
    public String getDatabaseProductVersion() {
        // Keep this in step with getDatabaseMajorVersion and getDatabaseMinorVersion, which parse
        // "5" and "3".
        String implementationVersion = "5.3";
        return implementationVersion;
    }

    @Override
    public int getDatabaseMajorVersion() {
        return Integer.parseInt("5");
    }

    @Override
    public int getDatabaseMinorVersion() {
        return Integer.parseInt("3");
    }

    /**
     * Retrieves the name of this JDBC driver.
     *
     * @return name of the JDBC driver
     */
    @Override
    public String getDriverName() {
        return DRIVER_NAME;
    }

    /**
     * Retrieves the version number of this JDBC driver as a String.
     *
     * @return the JDBC driver version number
     */
    @Override
    public String getDriverVersion() {
        return "5.3.1";
    }

    @Override
    public int getDriverMajorVersion() {
        try {
            return Integer.parseInt("5");
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getDriverMinorVersion() {
        try {
            return Integer.parseInt("3");
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getJdbcMajorVersion() {
        return JDBC_MAJOR_VERSION;
    }

    @Override
    public int getJdbcMinorVersion() {
        return JDBC_MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant() {
        // Reports the driver as not fully JDBC compliant. It is read-only, and the cursor accepts
        // only SELECT.
        return false;
    }

    /**
     * Tells whether a driver is able to use a database driver
     *
     * @param url connection string to check
     * @return true if the driver is supported, else false
     */
    @Override
    public boolean acceptsURL(String url) {
        // Case-sensitive: "jdbc:eloqua:..." matches, "JDBC:ELOQUA:..." does not. A null url throws
        // NullPointerException.
        return url.startsWith(URL_LEADIN);
    }

    /**
     * Creates actual class instance used for communication handling
     *
     * @return the class instance to use for communication handling
     */
    @Override
    public LowLevelConnectionInterface createConnection() throws SQLException {
        // Returns a new, unopened connection on each call. The caller must open it before creating
        // cursors.
        return new EloquaLowLevelConnection();
    }

    @Override
    public boolean isReadOnly() {
        // Reported read-only, and EloquaCursor also refuses inserts and any statement type other
        // than SELECT.
        return true;
    }

    @Override
    public String getUrl() {
        return URL_LEADIN;
    }

}
