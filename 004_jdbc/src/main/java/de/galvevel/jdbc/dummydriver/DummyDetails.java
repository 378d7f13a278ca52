package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

/**
 * This is the implementation of the pure Java driver details for the Dummy driver.
 */
public class DummyDetails implements JdbcDetailsInterface {
    /** The user readable Driver name */
    private final static String DRIVER_NAME = "datasqill dummy driver";
    /** The URL lead-in, that is the part that identifies the Driver */
    private final static String URL_LEADIN = "jdbc:dummy:";
    /** The major JDBC version. */
    private final static int JDBC_MAJOR_VERSION = 3;
    /** The minor JDBC version. */
    private final static int JDBC_MINOR_VERSION = 0;
	/**
	 * The constructor is empty.
	 */
	public DummyDetails () {
	}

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
		// Matches the product version "5.3", giving major 5 and minor 3.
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
		// If the literal does not parse as a number, the major version falls back to 0.
		try {
			return Integer.parseInt("5");
		}
		catch(NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getDriverMinorVersion() {
		try {
			// The driver version "5.3.1" yields minor 3; the third part is not reported.
			return Integer.parseInt("3");
		}
		catch(NumberFormatException e) {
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
		// Accepts any URL that begins with jdbc:dummy:, such as jdbc:dummy:test; a null url throws
		// NullPointerException.
		return url.startsWith(URL_LEADIN);
	}

	@Override
	public LowLevelConnectionInterface createConnection() throws SQLException {
		return new DummyLowLevelConnection();
	}

	@Override
	public boolean isReadOnly() {
		// Read-only matches the cursor, which accepts only select statements.
		return true;
	}

	@Override
	public String getUrl() {
		return URL_LEADIN;
	}
}
