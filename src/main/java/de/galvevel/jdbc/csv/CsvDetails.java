/*
 * Reports fixed driver, product and JDBC version numbers for the csv driver. It also recognises
 * its URLs by the jdbc:csv: prefix and creates a new CsvLowLevelConnection on each
 * createConnection call.
 */
package de.galvevel.jdbc.csv;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

/**
 * Implementation of the JdbcDetailsInterface for the csv driver.
 */
public class CsvDetails implements JdbcDetailsInterface {

    private static final String DRIVER_NAME = "datasqill csv driver";
    private static final String URL_LEADIN  = "jdbc:csv:";
    private static final int JDBC_MAJOR_VERSION = 4;
    private static final int JDBC_MINOR_VERSION = 2;
    
    @Override
    public String getDatabaseProductName() {
    	return "datasqill csvjdbc";
    }

    @Override
    public String getDatabaseProductVersion() {
    	return "5.3";
    }

    @Override
    public int getDatabaseMajorVersion() {
    	// Major and minor numbers are parsed from literals matching the parts of the product
    	// version "5.3", giving 5 and 3.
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
        return "5.3.1";
    }

    @Override
    public int getDriverMajorVersion() {
        // The catch returns 0 only if the literal were not an integer; with "5" the result is 5.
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
    	// A case-sensitive prefix test: jdbc:csv:/data matches, JDBC:CSV:/data does not, and a
    	// null url throws NullPointerException.
    	return url.startsWith(URL_LEADIN);
    }

    @Override
    public LowLevelConnectionInterface createConnection() {
        return new CsvLowLevelConnection();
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
