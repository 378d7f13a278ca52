package de.galvevel.jdbc.rest.base.abstrct;

import de.galvevel.jdbc.rest.base.JdbcConnection;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDriverInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class implements an abstract JDBC Driver base for a JDBC driver for relational databases.
 *
 */
public abstract class JdbcAbstractDriver implements JdbcDriverInterface {

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Driver#acceptsURL(java.lang.String)
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // Every driver method delegates to the details the subclass returns from getJdbcDetails.
        return getJdbcDetails().acceptsURL(url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Driver#getMajorVersion()
     */
    @Override
    public int getMajorVersion() {
        return getJdbcDetails().getDriverMajorVersion();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Driver#getMinorVersion()
     */
    @Override
    public int getMinorVersion() {
        return getJdbcDetails().getDriverMinorVersion();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Driver#jdbcCompliant()
     */
    @Override
    public boolean jdbcCompliant() {
        return getJdbcDetails().jdbcCompliant();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // By the java.sql.Driver contract, returning null for an unknown URL lets DriverManager
        // try the next registered driver. Throwing an exception instead would abort that search.
        if (!getJdbcDetails().acceptsURL(url)) {
            return null;
        }
        return new JdbcConnection(this, url, info);
    }

}
