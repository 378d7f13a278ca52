/*
 * Runs SQL strings for a JDBC Statement, building a fresh low-level cursor and a JdbcSQL
 * parser/executor for each execution from the owning connection. executeQuery, executeUpdate and
 * execute all delegate to executeInternal inside the connection's total timer and differ only in
 * which statement kinds they accept. A SELECT leaves a JdbcResultSetForStatement in resultSet and
 * returns true. INSERT, UPDATE and DELETE store the update count, close their JdbcSQL and return
 * false, and any other kind throws. Each execution first clears the previous result and count.
 */
package de.galvevel.jdbc.rest.base;

import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.JdbcConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.JdbcStatementInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForStatement;
import de.galvevel.jdbc.rest.sql.JdbcSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class JdbcStatement implements JdbcStatementInterface {
    private JdbcConnectionInterface connection;

    /**
     * Holds the result set of the last SELECT; it is null before any execution, after an update,
     * or when the last execution failed after the reset.
     */
    protected ResultSet resultSet;

    private boolean open;

    /**
     * Zero means unset: only a non-zero value is passed to the cursor, and it affects later
     * executions only, not a result set already returned.
     */
    private int fetchSize;

    /**
     * -1 follows the JDBC rule that no update count is available, which is the case after a SELECT
     * or before any execution.
     */
    private int updateCount = -1;

    public JdbcStatement(JdbcConnectionInterface connection) {
        this.connection = connection;
        open = true;
    }

    /**
     * @see java.sql.Statement#close()
     */
    @Override
    public void close() throws SQLException {
        // Makes close idempotent; only the flag changes.
        if (!open) {
            return;
        }
        open = false;
    }

    /**
     * @see java.sql.Statement#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException {
        return !open;
    }

    public void checkClosed() throws SQLException {
        if (isClosed()) {
            throw new JdbcSQLException("Statement is closed");
        }
    }

    @Override
    public JdbcConnectionInterface getConnection() throws SQLException {
        // Available even after close, because it does not call checkClosed.
        return connection;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkClosed();
        return resultSet;
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        this.fetchSize = fetchSize;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    /**
     * @see java.sql.Statement#executeQuery(java.lang.String)
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            connection.startTotalTimer();

            executeInternal(sql, true, false);
            return resultSet;
        } finally {
            // Stops the total timer even when parsing or execution throws, so the connection's
            // timer is not left running for the next call.
            connection.stopTotalTimer();
        }
    }

    /**
     * @see java.sql.Statement#executeUpdate(java.lang.String)
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
        try {
            connection.startTotalTimer();

            executeInternal(sql, false, true);
            // The count set by executeInternal for the INSERT, UPDATE or DELETE just run.
            return updateCount;
        } finally {
            connection.stopTotalTimer();
        }
    }

    /**
     * allowQuery and allowUpdate select which statement kinds may run, e.g. executeQuery passes
     * (true, false) so an UPDATE throws; the return value is true only when a result set was
     * produced.
     */
    private boolean executeInternal(String sql, boolean allowQuery, boolean allowUpdate) throws SQLException {
        checkClosed();

        // Reset before anything can throw, so a failed execution never leaves the previous result
        // set or count visible.
        updateCount = -1;
        resultSet = null;

        // A new cursor is taken per execution, so the fetch size is reapplied to each one.
        LowLevelCursorInterface cursor = connection.getLowLevelConnection().createCursor();

        if (getFetchSize() != 0) {
            cursor.setFetchSize(getFetchSize());
        }

        JdbcSQL jdbcSQL = new JdbcSQL(cursor, connection);

        // The statement kind is decided by parsing before anything runs, so a statement rejected
        // by the allow flags is never executed.
        SQLStatementType sqlStatementType = jdbcSQL.parseSQL(sql);
        if (sqlStatementType == SQLStatementType.SQL_SELECT) {
            if (!(allowQuery)) {
                throw new JdbcSQLException("executeUpdate connot return a resultset");
            }

            jdbcSQL.executeSQL();

            // The JdbcSQL is left open here because the result set reads its rows through it.
            resultSet = new JdbcResultSetForStatement(jdbcSQL, this);
            return true;
        } else if (sqlStatementType == SQLStatementType.SQL_INSERT || sqlStatementType == SQLStatementType.SQL_DELETE
                || sqlStatementType == SQLStatementType.SQL_UPDATE) {
            if (!(allowUpdate)) {
                throw new JdbcSQLException("executeQuery can only executed for statements which return a resultset");
            }

            jdbcSQL.executeSQL();
            updateCount = jdbcSQL.getUpdateCount();
            // Update statements have no rows to read, so their JdbcSQL is closed as soon as the
            // count is taken.
            jdbcSQL.close();
            return false;
        } else {
            // Reached for every parsed kind other than SELECT, INSERT, UPDATE and DELETE, whatever
            // the allow flags say.
            throw new JdbcSQLException("Unsupported SQL statement");
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        throw new JdbcSQLException("getMaxFieldSize not implemented");
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new JdbcSQLException("setMaxFieldSize not implemented");
    }

    @Override
    public int getMaxRows() throws SQLException {
        throw new JdbcSQLException("getMaxRows not implemented");
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        throw new JdbcSQLException("setMaxRows not implemented");
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new JdbcSQLException("setEscapeProcessing not implemented");
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        throw new JdbcSQLException("getQueryTimeout not implemented");
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throw new JdbcSQLException("setQueryTimeout not implemented");
    }

    @Override
    public void cancel() throws SQLException {
        // Ignored
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkClosed();
        // No warnings are ever recorded, so an open statement always reports none.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkClosed();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new JdbcSQLException("setCursorName not implemented");
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        try {
            connection.startTotalTimer();

            // Accepts both queries and updates; callers then use getResultSet or getUpdateCount
            // according to the returned flag.
            return executeInternal(sql, true, true);
        } finally {
            connection.stopTotalTimer();
        }
    }

    @Override
    public int getUpdateCount() throws SQLException {
        checkClosed();
        return updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        throw new JdbcSQLException("getMoreResults not implemented");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new JdbcSQLException("setFetchDirection not implemented");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new JdbcSQLException("getFetchDirection not implemented");
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        checkClosed();
        // A fixed answer, whatever type and concurrency were validated when the statement was
        // created.
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetType() throws SQLException {
        checkClosed();
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw new JdbcSQLException("addBatch not implemented");
    }

    @Override
    public void clearBatch() throws SQLException {
        throw new JdbcSQLException("clearBatch not implemented");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw new JdbcSQLException("executeBatch not implemented");
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throw new JdbcSQLException("getMoreResults not implemented");
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new JdbcSQLException("getGeneratedKeys not implemented");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new JdbcSQLException("executeUpdate not implemented");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new JdbcSQLException("executeUpdate not implemented");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new JdbcSQLException("executeUpdate not implemented");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new JdbcSQLException("execute not implemented");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new JdbcSQLException("execute not implemented");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new JdbcSQLException("execute not implemented");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new JdbcSQLException("getResultSetHoldability not implemented");
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new JdbcSQLException("setPoolable not implemented");
    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new JdbcSQLException("isPoolable not implemented");
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        throw new JdbcSQLException("closeOnCompletion not implemented");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new JdbcSQLException("isCloseOnCompletion not implemented");
    }

    @Override
    public long getLargeUpdateCount() throws SQLException {
        throw new JdbcSQLException("getLargeUpdateCount not implemented");
    }

    @Override
    public void setLargeMaxRows(long max) throws SQLException {
        throw new JdbcSQLException("setLargeMaxRows not implemented");
    }

    @Override
    public long getLargeMaxRows() throws SQLException {
        throw new JdbcSQLException("getLargeMaxRows not implemented");
    }

    @Override
    public long[] executeLargeBatch() throws SQLException {
        throw new JdbcSQLException("executeLargeBatch not implemented");
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        throw new JdbcSQLException("executeLargeUpdate not implemented");
    }

    @Override
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new JdbcSQLException("executeLargeUpdate not implemented");
    }

    @Override
    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new JdbcSQLException("executeLargeUpdate not implemented");
    }

    @Override
    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new JdbcSQLException("executeLargeUpdate not implemented");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unlike the connection, which throws here, this returns null for every interface.
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

}
