/*
 * Implements the driver calls by delegating each one to the details object that subclasses return
 * from getJdbcDetails. connect checks the URL against those same details and only then builds a
 * JdbcConnection for this driver.
 */
package de.galvevel.jdbc.csv.base.abstrct;

import de.galvevel.jdbc.csv.base.JdbcConnection;
import de.galvevel.jdbc.csv.base.intrfc.JdbcDriverInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This is an abstract class for scheme like implementations. Subclasses only need to implement the method getJdbcDetails to work
 */
public abstract class JdbcAbstractDriver implements JdbcDriverInterface {

	@Override
	public boolean acceptsURL(final String url) throws SQLException {
		return getJdbcDetails().acceptsURL(url);
	}

	@Override
	public int getMajorVersion() {
		return getJdbcDetails().getDriverMajorVersion();
	}

	@Override
	public int getMinorVersion() {
		return getJdbcDetails().getDriverMinorVersion();
	}

	@Override
	public boolean jdbcCompliant() {
		return getJdbcDetails().jdbcCompliant();
	}

	@Override
	public Connection connect(final String url, final Properties info) throws SQLException {
		if (getJdbcDetails().acceptsURL(url) == false) {
			// Returning null instead of throwing lets the driver manager move on to other drivers
			// for a URL this one does not accept.
			return null;
		}
		return new JdbcConnection(this, url, info);
	}

}
