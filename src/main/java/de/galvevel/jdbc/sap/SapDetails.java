/*
 * Supplies fixed driver and product metadata to the shared JDBC base: names, version numbers, the
 * "jdbc:sap:" URL prefix checked by acceptsURL, a read-only flag that is always true, and a
 * factory that returns a new SapLowLevelConnection on each call.
 */
package de.galvevel.jdbc.sap;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

/**
 * JDBC driver details for the SAP driver.
 * <p>
 * Simply implements the {@link JdbcDetailsInterface}.
 */
public class SapDetails implements JdbcDetailsInterface {

    private static final String PRODUCT_NAME = "datasqill SAP";

    private static final String DRIVER_NAME = "datasqill sap driver";

    /**
     * Public because the connection strips this prefix from the URL to get its connection string.
     */
    public static final String URL_LEADIN = "jdbc:sap:";

    private static final int JDBC_MAJOR_VERSION = 4;

    private static final int JDBC_MINOR_VERSION = 2;

    public SapDetails() {

        // Nothing to do
    }

    public String getDatabaseProductName() {

        return PRODUCT_NAME;
    }

    public String getDatabaseProductVersion() {

        return "5.4";
    }

    public int getDatabaseMajorVersion() {

        // Parsed from literals that are kept in step with the version string above.
        return Integer.parseInt("5");
    }

    public int getDatabaseMinorVersion() {

        return Integer.parseInt("4");
    }

    public String getDriverName() {

        return DRIVER_NAME;
    }

    public String getDriverVersion() {

        // The string should match the getDriverMinorVersion and getDriverMajorVersion results
        return "5.4.1-SNAPSHOT";
    }

    public int getDriverMajorVersion() {

        try {

            return Integer.parseInt("5");
        }

        catch (final NumberFormatException e) {

            return 0;
        }
    }

    public int getDriverMinorVersion() {

        try {

            return Integer.parseInt("4");
        }

        catch (final NumberFormatException e) {

            return 0;
        }
    }

    public int getJdbcMajorVersion() {

        return JDBC_MAJOR_VERSION;
    }

    public int getJdbcMinorVersion() {

        return JDBC_MINOR_VERSION;
    }

    public boolean jdbcCompliant() {

        return false;
    }

    public boolean acceptsURL(final String url) {

        // Only the prefix is checked; the rest of the URL is left to the connection's open.
        return url.startsWith(URL_LEADIN);
    }

    public LowLevelConnectionInterface createConnection() {

        return new SapLowLevelConnection();
    }

    public boolean isReadOnly() {

        // Reported as read-only, in line with the cursor accepting only SELECT statements.
        return true;
    }

    public String getUrl() {

        return URL_LEADIN;
    }

}
