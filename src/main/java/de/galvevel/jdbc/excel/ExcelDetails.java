package de.galvevel.jdbc.excel;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

/**
 * This is the implementation of the pure Java driver details for the Excel
 * driver.
 */
public class ExcelDetails implements JdbcDetailsInterface {
    /** The product name in metadata */
    private static final String PRODUCT_NAME = "datasqill Excel";
    /** The user readable Driver name */
    private static final String DRIVER_NAME = "datasqill excel driver";
    /** The URL lead-in, that is the part that identifies the Driver */
    private static final String URL_LEADIN = "jdbc:excel:";
    /** The major JDBC version */
    private static final int JDBC_MAJOR_VERSION = 4;
    /** The minor JDBC version */
    private static final int JDBC_MINOR_VERSION = 2;

    /**
     * The constructor is empty.
     */
    public ExcelDetails() {
    }

    /**
     * Database product name and versions are fixed strings; nothing is read from a workbook.
     */
    @Override
    public String getDatabaseProductName() {
        return PRODUCT_NAME;
    }

    @Override
    public String getDatabaseProductVersion() {
        return "5.3";
    }

    /**
     * Major and minor numbers are parsed from literals that must match "5.3": major 5, minor 3.
     */
    @Override
    public int getDatabaseMajorVersion() {
        return Integer.parseInt("5");
    }

    @Override
    public int getDatabaseMinorVersion() {
        return Integer.parseInt("3");
    }

    @Override
    public String getDriverName() {
        return DRIVER_NAME;
    }

    @Override
    public String getDriverVersion() {
        // Keep in step with the driver major and minor numbers: "5.3.1" reports major 5 and minor
        // 3.
        return "5.3.1";
    }

    @Override
    public int getDriverMajorVersion() {
        // The literal always parses, so the fallback 0 only applies if it is changed to a
        // non-number.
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
        return false;
    }

    @Override
    public boolean acceptsURL(String url) {
        // Prefix match only; the rest of the URL is not checked here. A null url throws
        // NullPointerException.
        return url.startsWith(URL_LEADIN);
    }

    @Override
    public LowLevelConnectionInterface createConnection() {
        // Each call yields a new connection that must be opened before cursors are created.
        return new ExcelLowLevelConnection();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public String getUrl() {
        return URL_LEADIN;
    }
}
