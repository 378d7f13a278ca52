/*
 * Implements the JDBC driver calls by handing URL checks, version numbers and compliance to the
 * details object from getJdbcDetails(), which subclasses provide. connect checks the URL, splits
 * optional properties off after the first '|', and opens a JdbcConnection with the bare URL and
 * the merged properties.
 */
package de.galvevel.jdbc.excel.base.abstrct;

import de.galvevel.jdbc.excel.base.JdbcConnection;
import de.galvevel.jdbc.excel.base.JdbcUrlProperties;
import de.galvevel.jdbc.excel.base.intrfc.JdbcDriverInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * This class implements the interface {@link java.sql.Driver} without database-specific code.
 */
public abstract class JdbcAbstractDriver implements JdbcDriverInterface {

	@Override
	public boolean acceptsURL(final String url) throws SQLException {
		return this.getJdbcDetails().acceptsURL(url);
	}

	@Override
	public int getMajorVersion() {
		return this.getJdbcDetails().getDriverMajorVersion();
	}

	@Override
	public int getMinorVersion() {
		return this.getJdbcDetails().getDriverMinorVersion();
	}

	@Override
	public boolean jdbcCompliant() {
		return this.getJdbcDetails().jdbcCompliant();
	}

	@Override
	public Connection connect(final String url, final Properties info) throws SQLException {
		if (!this.getJdbcDetails().acceptsURL(url)) {
			// Under the java.sql.Driver contract, null means the URL belongs to another driver, so
			// DriverManager can try the next one.
			return null;
		}
		String bareUrl = url;
		final Properties fromUrl = new Properties();
		final int pipe = url.indexOf('|'); // extract optional properties from url
		if (pipe >= 0) {
			// For example, "jdbc:x:file|a=1" gives bareUrl "jdbc:x:file", and "a=1" is parsed into
			// fromUrl.
			bareUrl = url.substring(0, pipe);
			final List<String> ignored = JdbcUrlProperties.parseProperties(url.substring(pipe + 1), fromUrl);
			if (!ignored.isEmpty()) {
				// Any pair that parseProperties reports as ignored stops the connect, and the
				// exception lists all such pairs.
				throw new SQLException("Invalid key value pair " + String.join(", ", ignored));
			}
		}
		return new JdbcConnection(this, bareUrl, JdbcUrlProperties.merge(fromUrl, info));
	}
}
