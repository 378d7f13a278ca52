/*
 * Supplies the fixed identity of the dummy JDBC driver: product and driver names and versions, the
 * JDBC level, the URL prefix it accepts, its read-only status, and a factory for its low-level
 * connections. The numeric version getters split the version strings at dots, so they stay
 * consistent with the string getters.
 */
package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

/**
 * Provides the product, version and url details of the dummy driver and creates its connections.
 *
 */
public class DummyDetails implements JdbcDetailsInterface {

    private static final String DRIVER_NAME = "datasqill dummy driver";
    private static final String URL_LEADIN = "jdbc:dummy:";
    private static final int JDBC_MAJOR_VERSION = 3;
    private static final int JDBC_MINOR_VERSION = 0;

    @Override
    public String getDatabaseProductName() {
        return "datasqill basejdbc";
    }

    @Override
    public String getDatabaseProductVersion() {
        return "5.3";
    }

    @Override
    public int getDatabaseMajorVersion() {
        // Takes the text before the first dot and parses it, so "5.3" gives 5.
        return Integer.parseInt(getDatabaseProductVersion().substring(0, getDatabaseProductVersion().indexOf(".")));
    }

    @Override
    public int getDatabaseMinorVersion() {
        // Takes everything after the first dot, so "5.3" gives 3; a version with a second dot
        // would not parse here.
        return Integer.parseInt(getDatabaseProductVersion().substring(getDatabaseProductVersion().indexOf(".") + 1));
    }

    @Override
    public String getDriverName() {
        return DRIVER_NAME;
    }

    @Override
    public String getDriverVersion() {
        return "5.3.1";
    }

    @Override
    public int getDriverMajorVersion() {
        try {
            // Takes the part before the first dot: "5.3.1" gives 5, and a non-numeric part yields
            // 0 through the catch below.
            return Integer.parseInt(getDriverVersion().substring(0, getDriverVersion().indexOf(".")));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getDriverMinorVersion() {
        try {
            // The minor number sits between the first and second dot: "5.3.1" becomes "3.1" here,
            // then "3" on the next line, which parses to 3.
            String dummy = getDriverVersion().substring(getDriverVersion().indexOf(".") + 1);
            String dummyD = dummy.substring(0, dummy.indexOf("."));
            return Integer.parseInt(dummyD);
        }
        catch (NumberFormatException e) {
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
        return false;
    }

    @Override
    public boolean acceptsURL(String url) {
        // A plain case-sensitive prefix test, so "jdbc:dummy:anything" is accepted and
        // "JDBC:DUMMY:x" is not.
        return url.startsWith(DummyDetails.URL_LEADIN);
    }

    @Override
    public LowLevelConnectionInterface createConnection() throws SQLException { return new DummyLowLevelConnection(); }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public String getUrl() {
        return URL_LEADIN;
    }

}
