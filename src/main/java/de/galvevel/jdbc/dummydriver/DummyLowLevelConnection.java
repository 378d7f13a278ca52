/*
 * Connects to nothing. open and close keep no state, and createCursor builds a new DummyCursor on
 * each call. The three metadata lookups answer with result sets built over empty lists, so callers
 * get a result set with zero rows instead of an error.
 */
package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForColumnList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForPkList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForTableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Dummy Implementation of a low level connection. There is nothing to open or close,
 * the dummy database has no tables.
 */
public class DummyLowLevelConnection implements LowLevelConnectionInterface {

    /**
     * Ignores url, attributes and logger. Because no state is set here, createCursor and the
     * metadata methods work whether or not open was called first.
     */
    @Override
    public void open(String url, Properties localAttributes, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        // nothing to open
    }

    @Override
    public void close() throws SQLException {
        // nothing to close
    }

    @Override
    public LowLevelCursorInterface createCursor() throws SQLException {
        return new DummyCursor();
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // Catalog, schema, name pattern and types are ignored. The empty list gives a table result
        // set with no rows, whatever the arguments.
        return new JdbcResultSetForTableList(new ArrayList<>());
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return new JdbcResultSetForColumnList(new ArrayList<>());
    }

    /**
     * Like getTables and getColumns, this builds its result set over an empty list, so every table
     * asked for reports no primary key columns.
     */
    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return new JdbcResultSetForPkList(new ArrayList<>());
    }

    @Override
    public ResultSet getViewDependency() throws SQLException {
        // Not available for the dummy driver
        throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");
    }
}
