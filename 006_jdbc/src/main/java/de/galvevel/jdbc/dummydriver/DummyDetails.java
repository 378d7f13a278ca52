/*
 * Answers the metadata questions of the shared JDBC layer with fixed values. Product and driver
 * version numbers come from the Version constants, and each connection request gets a new
 * DummyLowLevelConnection.
 */
package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.csvjdbc.Version;

import java.sql.SQLException;

/**
 * Implementation of {@link JdbcDetailsInterface} for the dummy pseudo-driver.
 * <p>
 * This driver accepts URLs with the prefix {@code jdbc:dummy:} and is
 * <em>always read-only</em>.
 * <p>
 * It reports JDBC major/minor version 3/0 and is <em>not</em> JDBC-compliant.
 *
 */
public class DummyDetails implements JdbcDetailsInterface {
	private final static String DRIVER_NAME = "datasqill dummy driver";
	private final static String URL_LEADIN = "jdbc:dummy:";
	// reported jdbc version
	private final static int JDBC_MAJOR_VERSION = 3;
	private final static int JDBC_MINOR_VERSION = 0;

	@Override
	public String getDatabaseProductName() {
		return "datasqill basejdbc";
	}

	@Override
	public String getDatabaseProductVersion() {
		return Version.VERSION;
	}

	@Override
	public int getDatabaseMajorVersion() {
		// Unlike the driver version getters below, a non-numeric constant makes this throw
		// NumberFormatException instead of returning 0.
		return Integer.parseInt(Version.MAJOR_VERSION);
	}

	@Override
	public int getDatabaseMinorVersion() {
		return Integer.parseInt(Version.MINOR_VERSION);
	}

	@Override
	public String getDriverName() {
		return DRIVER_NAME;
	}

	@Override
	public String getDriverVersion() {
		return Version.FULL_VERSION;
	}

	@Override
	public int getDriverMajorVersion() {
		try {
			// If the constant is not a plain integer, this falls back to 0 instead of failing.
			return Integer.parseInt(Version.MAJOR_VERSION);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getDriverMinorVersion() {
		try {
			return Integer.parseInt(Version.MINOR_VERSION);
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
		// This is a prefix match only, so jdbc:dummy:anything is accepted; a null url throws a
		// NullPointerException.
		return url.startsWith(URL_LEADIN);
	}

	@Override
	public LowLevelConnectionInterface createConnection() throws SQLException {
		// Each call creates a new connection, and nothing is cached or shared.
		return new DummyLowLevelConnection();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public String getUrl() {
		// Only the prefix is returned; DummyDriver shows it in brackets in getDriverInfo.
		return URL_LEADIN;
	}

}
