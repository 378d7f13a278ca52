/*
 * Adapts a driver implementation to java.sql.Driver. Version, compliance and URL checks all
 * delegate to the details object from getJdbcDetails(), and connect() turns a URL into a
 * JdbcConnection. Properties can be carried on the URL after a '|' and are merged with the
 * caller's Properties.
 */
package de.galvevel.jdbc.json.base.abstrct;

import de.galvevel.jdbc.json.base.JdbcConnection;
import de.galvevel.jdbc.json.base.JdbcUrlProperties;
import de.galvevel.jdbc.json.base.intrfc.JdbcDriverInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Abstract JDBC driver; a class implementing JdbcDriverInterface can extend
 * this class to have most getter methods built in
 */
public abstract class JdbcAbstractDriver implements JdbcDriverInterface {

    @Override
    public boolean acceptsURL(String url) throws SQLException {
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
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL this driver does not accept follows the Driver contract, so
        // DriverManager can go on to try other drivers.
        if (!getJdbcDetails().acceptsURL(url)) {
            return null;
        }
        String bareUrl = url;
        Properties fromUrl = new Properties();
        // Only the first '|' splits the URL: for "url|rest" the connection gets "url", and "rest"
        // is parsed into fromUrl.
        int pipe = url.indexOf('|');
        if (pipe >= 0) {
            bareUrl = url.substring(0, pipe);
            List<String> ignored = JdbcUrlProperties.parseProperties(url.substring(pipe + 1), fromUrl);
            // Any pair the parser could not use makes the whole connect fail instead of being
            // dropped silently.
            if (!ignored.isEmpty()) {
                throw new SQLException("Invalid key value pair " + String.join(", ", ignored));
            }
        }
        return new JdbcConnection(this, bareUrl, JdbcUrlProperties.merge(fromUrl, info));
    }
}
