/*
 * Describes the LDAP driver to the framework: product and driver names, fixed version numbers,
 * JDBC level 4.2, the two URL prefixes it claims, a read-only flag, and a factory that makes a new
 * LdapLowLevelConnection on each call.
 */
package de.galvevel.jdbc.ldap;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

public class LdapDetails implements JdbcDetailsInterface {

	private static final String PRODUCT_NAME="datasqill LDAP";
	
	private static final String DRIVER_NAME = "datasqill ldap driver";
	
	/** The url lead in string which is accepted by this driver. */
	public static final String URL_LEADIN_LDAP = "jdbc:ldap:";

	/**
	 * Second accepted prefix; acceptsURL tests both prefixes and getUrl lists both.
	 */
	public static final String URL_LEADIN_LDAPS = "jdbc:ldaps:";
	
	/** JDBC version major. */
	private static final int JDBC_MAJOR_VERSION = 4;
	
	/** JDBC version minor. */
	private static final int JDBC_MINOR_VERSION = 2;
	
	@Override
	public String getDatabaseProductName() {
		return PRODUCT_NAME;
	}

	@Override
	public String getDatabaseProductVersion() {
		return "5.3";
	}

	@Override
	public int getDatabaseMajorVersion() {
		// Reports 5 and 3 as the major and minor parts, in line with the product version string
		// "5.3".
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
		try {
			// Parses the major part of "5.3.1". The fallback of 0 applies only to a literal that
			// fails to parse.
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
		return url.startsWith(URL_LEADIN_LDAP) || url.startsWith(URL_LEADIN_LDAPS);
	}

	@Override
	public LowLevelConnectionInterface createConnection() throws SQLException {
		// The returned connection has no LdapAPI until its open method runs with the URL.
		LowLevelConnectionInterface connection=new LdapLowLevelConnection();

		return connection;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}
	
	@Override
	public String getUrl() {
		// Joins both prefixes for display as "jdbc:ldap:, jdbc:ldaps:"; this text is not itself a
		// usable URL prefix.
		return URL_LEADIN_LDAP+", "+URL_LEADIN_LDAPS;
	}
}
