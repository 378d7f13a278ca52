/*
 * Implements a JDBC statement that turns SQL text into work on a low-level cursor. Each execute
 * call asks the connection's low-level connection for a fresh cursor and hands it, with the
 * connection, to a JdbcSQL object that parses and then executes the text. The result is either
 * wrapped in a result set or returned as an update count. The statement keeps an open flag, the
 * latest query result set and a fetch size that is pushed onto each new cursor when non-zero. Both
 * execute paths run between the connection's startTotalTimer and stopTotalTimer calls.
 */
package de.galvevel.jdbc.csv.base;

import de.galvevel.jdbc.csv.base.exception.JdbcSQLException;
import de.galvevel.jdbc.csv.base.intrfc.JdbcConnectionInterface;
import de.galvevel.jdbc.csv.base.intrfc.JdbcStatementInterface;
import de.galvevel.jdbc.csv.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.csv.base.resultset.JdbcResultSetForStatement;
import de.galvevel.jdbc.csv.sql.JdbcSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * This is the base class for the JDBC statement. A statement parses
 * a SQL statement and navigates through a result set.
 *
 */
public class JdbcStatement implements JdbcStatementInterface
{
	/**
	 * Connection given at construction: it supplies the low-level cursors, is passed to JdbcSQL
	 * for parsing and execution, and owns the total timer around both execute paths.
	 */
	private JdbcConnectionInterface connection;
	/**
	 * Result set built by the most recent successful executeQuery; null until the first query
	 * succeeds. Being protected, it is also reachable from subclasses.
	 */
	protected ResultSet resultSet;
	/**
	 * True from construction until close; checkClosed reads it through isClosed.
	 */
	private boolean open;
	/**
	 * Zero means no fetch size was set, and cursors are then left untouched; any other value,
	 * negative ones included, is passed to each new cursor as is.
	 */
	private int fetchSize;

	/**
	 * @param connection This is the connection this statement is opened with.
	 *
	 */
	public JdbcStatement(JdbcConnectionInterface connection)
	{
		this.connection = connection;
		// A new statement starts open, so executeQuery can run right away.
		open = true;
	}

	@Override
	public void close() throws SQLException
	{
		// A second close returns early, so closing twice is harmless; only the open flag changes.
		if (!open)
		    return;
		open = false;
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return !open;
	}

	/**
	 * Throws JdbcSQLException once close has run; executeQuery and getResultSet call it before
	 * touching any state.
	 */
	public void checkClosed() throws SQLException
	{
		if (isClosed())
			throw new JdbcSQLException("Statement is closed");
	}

	@Override
	public JdbcConnectionInterface getConnection() throws SQLException
	{
		return connection;
	}

	@Override
	public ResultSet getResultSet() throws SQLException
	{
		// After close this throws, even if a query produced a result set earlier.
		checkClosed();
		return resultSet;
	}

	@Override
	public void setFetchSize(int fetchSize) throws SQLException
	{
		// Stored without checks; it only affects cursors created by later execute calls, not one
		// already in use.
		this.fetchSize = fetchSize;
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		return fetchSize;
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
	    // The timer starts before any check, and the finally block stops it, so start and stop
	    // stay paired even when checkClosed, parsing or execution throws.
	    try
	    {
	        connection.startTotalTimer();
    		checkClosed();
    		// Each query gets its own cursor, and the fetch size is applied before the cursor
    		// reaches JdbcSQL.
    		LowLevelCursorInterface cursor = connection.getLowLevelConnection().createCursor();
    		if (getFetchSize() != 0)
    			cursor.setFetchSize(getFetchSize());
    		JdbcSQL jdbcSQL = new JdbcSQL(cursor, connection);
    		// parseSQL classifies the text. Only SQL_SELECT passes, so an INSERT sent here fails
    		// before anything is executed.
    		SQLStatementType sqlStatementType = jdbcSQL.parseSQL(sql);
    		if (sqlStatementType != SQLStatementType.SQL_SELECT)
    			throw new JdbcSQLException("executeQuery can only executed for statements which return a resultset");
    		jdbcSQL.executeSQL();
    		// Replacing the stored result set means getResultSet returns the latest successful
    		// query; a query that throws earlier leaves the previous one in place.
    		resultSet = new JdbcResultSetForStatement(jdbcSQL, this);
    		return resultSet;
	    }
	    finally
	    {
	        // Runs on success and on every exception.
	        connection.stopTotalTimer();
	    }
	}

	@Override
	public int executeUpdate(String sql) throws SQLException
	{
	    try
	    {
	        connection.startTotalTimer();
    		// Same pipeline as executeQuery, except that the statement type is checked before the
    		// fetch size is set on the cursor.
    		LowLevelCursorInterface cursor = connection.getLowLevelConnection().createCursor();
    		JdbcSQL jdbcSQL = new JdbcSQL(cursor, connection);
    		SQLStatementType sqlStatementType = jdbcSQL.parseSQL(sql);
    		// Only INSERT, DELETE and UPDATE pass; a SELECT, or any other type parseSQL reports,
    		// raises JdbcSQLException before execution.
    		if (   sqlStatementType != SQLStatementType.SQL_INSERT
    		    && sqlStatementType != SQLStatementType.SQL_DELETE
    			&& sqlStatementType != SQLStatementType.SQL_UPDATE)
    			throw new JdbcSQLException("executeUpdate connot return a resultset");
    		if (getFetchSize() != 0)
    			cursor.setFetchSize(getFetchSize());
    		jdbcSQL.executeSQL();
    		// Rows affected, as counted by JdbcSQL during execution. No result set is stored, so
    		// getResultSet keeps returning the last query's result.
    		return jdbcSQL.getUpdateCount();
	    }
        finally
        {
            connection.stopTotalTimer();
        }
	}

	/**
	 * From here on, the optional Statement features (limits, timeouts, warnings, cursor names,
	 * batches, generated keys, large updates, pooling) each throw JdbcSQLException naming the
	 * method.
	 */
	@Override
	public int getMaxFieldSize() throws SQLException
	{
		throw new JdbcSQLException("getMaxFieldSize not implemented");
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
		throw new JdbcSQLException("setMaxFieldSize not implemented");
	}

	@Override
	public int getMaxRows() throws SQLException
	{
		throw new JdbcSQLException("getMaxRows not implemented");
	}

	@Override
	public void setMaxRows(int max) throws SQLException
	{
		throw new JdbcSQLException("setMaxRows not implemented");
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		throw new JdbcSQLException("setEscapeProcessing not implemented");
	}

	@Override
	public int getQueryTimeout() throws SQLException
	{
		throw new JdbcSQLException("getQueryTimeout not implemented");
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
		throw new JdbcSQLException("setQueryTimeout not implemented");
	}

	@Override
	public void cancel() throws SQLException
	{
		throw new JdbcSQLException("cancel not implemented");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		throw new JdbcSQLException("getWarnings not implemented");
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		throw new JdbcSQLException("clearWarnings not implemented");
	}

	@Override
	public void setCursorName(String name) throws SQLException
	{
		throw new JdbcSQLException("setCursorName not implemented");
	}

	/**
	 * The generic execute throws as well, so SQL runs only through executeQuery or executeUpdate.
	 */
	@Override
	public boolean execute(String sql) throws SQLException
	{
		throw new JdbcSQLException("execute not implemented");
	}

	@Override
	public int getUpdateCount() throws SQLException
	{
		// An update count is only available as the return value of executeUpdate.
		throw new JdbcSQLException("getUpdateCount not implemented");
	}

	@Override
	public boolean getMoreResults() throws SQLException
	{
		throw new JdbcSQLException("getMoreResults not implemented");
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		throw new JdbcSQLException("setFetchDirection not implemented");
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		throw new JdbcSQLException("getFetchDirection not implemented");
	}

	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		throw new JdbcSQLException("getResultSetConcurrency not implemented");
	}

	@Override
	public int getResultSetType() throws SQLException
	{
		throw new JdbcSQLException("getResultSetType not implemented");
	}

	@Override
	public void addBatch(String sql) throws SQLException
	{
		throw new JdbcSQLException("addBatch not implemented");
	}

	@Override
	public void clearBatch() throws SQLException
	{
		throw new JdbcSQLException("clearBatch not implemented");
	}

	@Override
	public int[] executeBatch() throws SQLException
	{
		throw new JdbcSQLException("executeBatch not implemented");
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException
	{
		throw new JdbcSQLException("getMoreResults not implemented");
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException
	{
		throw new JdbcSQLException("getGeneratedKeys not implemented");
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw new JdbcSQLException("executeUpdate not implemented");
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		throw new JdbcSQLException("executeUpdate not implemented");
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException
	{
		throw new JdbcSQLException("executeUpdate not implemented");
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw new JdbcSQLException("execute not implemented");
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		throw new JdbcSQLException("execute not implemented");
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		throw new JdbcSQLException("execute not implemented");
	}

	@Override
	public int getResultSetHoldability() throws SQLException
	{
		throw new JdbcSQLException("getResultSetHoldability not implemented");
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException
	{
		throw new JdbcSQLException("setPoolable not implemented");
	}

	@Override
	public boolean isPoolable() throws SQLException
	{
		throw new JdbcSQLException("isPoolable not implemented");
	}

	@Override
	public void closeOnCompletion() throws SQLException
	{
		throw new JdbcSQLException("closeOnCompletion not implemented");
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException
	{
		throw new JdbcSQLException("isCloseOnCompletion not implemented");
	}

	@Override
	public long getLargeUpdateCount() throws SQLException
	{
		throw new JdbcSQLException("getLargeUpdateCount not implemented");
	}

	@Override
	public void setLargeMaxRows(long max) throws SQLException
	{
		throw new JdbcSQLException("setLargeMaxRows not implemented");
	}

	@Override
	public long getLargeMaxRows() throws SQLException
	{
		throw new JdbcSQLException("getLargeMaxRows not implemented");
	}

	@Override
	public long[] executeLargeBatch() throws SQLException
	{
		throw new JdbcSQLException("executeLargeBatch not implemented");
	}

	@Override
	public long executeLargeUpdate(String sql) throws SQLException
	{
		throw new JdbcSQLException("executeLargeUpdate not implemented");
	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw new JdbcSQLException("executeLargeUpdate not implemented");
	}

	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		throw new JdbcSQLException("executeLargeUpdate not implemented");
	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException
	{
		throw new JdbcSQLException("executeLargeUpdate not implemented");
	}

	/**
	 * unwrap gives null and isWrapperFor gives false for every interface.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return false;
	}
}
