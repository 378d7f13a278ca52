/*
 * Implements a JDBC Connection on top of a low-level connection that the driver's details create,
 * and hands out JdbcStatement and JdbcPreparedStatement objects bound to it. The catalog and
 * schema are fixed names, setAutoCommit, commit and rollback do nothing, and most other optional
 * features throw JdbcSQLException. It also keeps optional performance counters. A total timer and
 * an I/O timer each add nanoseconds over strict start/stop pairs, and a row counter is bumped by
 * callers. When the logPerformance property is true, close logs all three once at CONFIG level.
 */
package de.galvevel.jdbc.rest.base;

import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.JdbcConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDriverInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JdbcConnection implements JdbcConnectionInterface {
    /**
     * The logger is looked up under a fixed name, not this class name, so performance output is
     * enabled by configuring that name at CONFIG level or finer.
     */
    private final static Logger LOGGER = Logger.getLogger("de.galvevel.jdbc.performance");

    public final static String DEFAULT_CATALOG_NAME = "datasqill";
    public final static String DEFAULT_SCHEMA_NAME = "public";
    public final static String DEFAULT_SYSTEM_SCHEMA_NAME = "system";

    /**
     * Set to true in the constructor and to false once by close; createStatement,
     * prepareStatement, clearWarnings, getWarnings and getTransactionIsolation reject calls once
     * it is false.
     */
    private boolean open;

    private String url;

    private JdbcDriverInterface driver;

    /**
     * Never null after construction: a missing argument is replaced by an empty Properties object.
     */
    private Properties info;

    private LowLevelConnectionInterface lowLevelConnection;

    private JdbcDatabaseMetaData jdbcDatabaseMetaData;

    /**
     * Sum of nanoseconds over completed start/stop pairs of the total timer; it only grows while
     * logPerformance is true.
     */
    private long totalTime;

    /**
     * Same as totalTime but for the I/O timer pairs.
     */
    private long ioTime;

    /**
     * Read once from the properties at construction; while false, every timer method returns
     * without doing anything.
     */
    private boolean logPerformance;

    /**
     * System.nanoTime value taken at the last startTotalTimer; only meaningful while totalRunning
     * is true.
     */
    private long startTotalTime;

    private long startIOTime;

    /**
     * Incremented by incRowCount whether or not logPerformance is set, and never reset after
     * construction.
     */
    private int rowCount;

    /**
     * Guards the total timer so a second start before a stop, or a stop without a start, throws
     * instead of corrupting totalTime.
     */
    private boolean totalRunning;

    private boolean ioRunning;

    public JdbcConnection(JdbcDriverInterface driver, String url, Properties info) throws SQLException {
        this.url = url;
        this.driver = driver;

        open = true;

        // The low-level connection comes from the driver's details object, so the concrete
        // transport is chosen by the driver rather than by this class.
        lowLevelConnection = driver.getJdbcDetails().createConnection();

        // Created once here; getMetaData returns this same instance for the life of the
        // connection.
        jdbcDatabaseMetaData = new JdbcDatabaseMetaData(this);

        if (info == null) {
            this.info = new Properties();
        } else {
            this.info = info;
        }

        // logPerformance is only read after this call, so any timer method invoked on this
        // connection while the low-level connection opens is a no-op.
        lowLevelConnection.open(url, info, this);

        // The key lookup here is case-sensitive, unlike getClientInfo(name, defaultValue).
        String s = this.info.getProperty("logPerformance");
        // parseBoolean yields true only for "true" in any letter case; a missing property (null)
        // or any other text gives false.
        logPerformance = Boolean.parseBoolean(s);
        if (logPerformance) {
            // The counters already start at zero; these assignments just make the starting state
            // explicit when logging is on.
            totalTime = 0;
            ioTime = 0;
            rowCount = 0;
        }
    }

    /**
     * @see java.sql.Connection#close()
     */
    @Override
    public void close() throws SQLException {
        // Makes close idempotent: a second call returns early, so the statistics are logged at
        // most once.
        if (isClosed()) {
            return;
        }
        open = false;
        if (logPerformance && LOGGER.isLoggable(Level.CONFIG)) {
            // Converts nanoseconds to seconds, e.g. totalTime 1500000000 prints as
            // "totalTime=1.50000" with %g's six significant digits.
            LOGGER.config(String.format("totalTime=%g", (double) totalTime / 1000000000.0d));
            LOGGER.config(String.format("ioTime=%g", (double) ioTime / 1000000000.0d));
            LOGGER.config(String.format("rowCount=%d", rowCount));
        }
    }

    /**
     * @see java.sql.Connection#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException {
        return !open;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Properties getClientInfo() {
        // Returns the live Properties object held by this connection, which is the caller's own
        // object when one was passed in, so changes made through it are seen by later lookups.
        return info;
    }

    /**
     * Scans every property name and returns the value of the first one whose name equals the
     * argument ignoring case; with keys such as "User" and "user", which wins depends on set
     * iteration order. A null name matches nothing and yields defaultValue.
     */
    public String getClientInfo(String name, String defaultValue) throws SQLException {
        // Property names are matched case insensitively
        for (String k : info.stringPropertyNames()) {
            if (k.equalsIgnoreCase(name)) {
                return info.getProperty(k);
            }
        }
        return defaultValue;
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return getClientInfo(name, null);
    }

    @Override
    public JdbcDriverInterface getDriver() {
        return driver;
    }

    @Override
    public LowLevelConnectionInterface getLowLevelConnection() {
        return lowLevelConnection;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return jdbcDatabaseMetaData;
    }

    /**
     * @see java.sql.Connection#createStatement()
     */
    @Override
    public Statement createStatement() throws SQLException {
        if (isClosed()) {
            throw new JdbcSQLException("Connection is closed");
        }

        // The statement keeps a reference to this connection to reach the low-level connection and
        // the timers when it executes.
        Statement statement = new JdbcStatement(this);
        return statement;
    }

    /**
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        if (isClosed()) {
            throw new JdbcSQLException("Connection is closed");
        }

        // The SQL text is handed to the prepared statement here; what it does with it is up to
        // that class.
        PreparedStatement statement = new JdbcPreparedStatement(this, sql);
        return statement;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Ignored
    }

    @Override
    public String getCatalog() throws SQLException {
        return DEFAULT_CATALOG_NAME;
    }

    @Override
    public void commit() throws SQLException {
        // Ignored
    }

    @Override
    public void rollback() throws SQLException {
        // Ignored
    }

    @Override
    public String getSchema() throws SQLException {
        return DEFAULT_SCHEMA_NAME;
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        // Only "public" in any letter case is accepted; null also fails because
        // equalsIgnoreCase(null) is false.
        if (!(DEFAULT_SCHEMA_NAME.equalsIgnoreCase(schema))) {
            throw new JdbcSQLException("setSchema: schema \"" + schema + "\" does not exists");
        }
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        throw new JdbcSQLException("abort not implemented");
    }

    @Override
    public void clearWarnings() throws SQLException {
        if (isClosed()) {
            throw new JdbcSQLException("Connection is closed");
        }
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new JdbcSQLException("createArrayOf not implemented");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new JdbcSQLException("createBlob not implemented");
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new JdbcSQLException("createClob not implemented");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new JdbcSQLException("createNClob not implemented");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new JdbcSQLException("createSQLXML not implemented");
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // The type and concurrency are only validated and then dropped, so every accepted
        // combination yields the same plain statement.
        checkResultSetTypeAndConcurrency(resultSetType, resultSetConcurrency);
        return createStatement();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkResultSetTypeAndConcurrency(resultSetType, resultSetConcurrency);
        // Holdability is checked the same way: any of the two JDBC constants passes and is then
        // ignored.
        if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT
                && resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            throw new JdbcSQLException("Invalid result set holdability: " + resultSetHoldability);
        }
        return createStatement();
    }

    /**
     * Accepts any of the standard JDBC constants, e.g. TYPE_SCROLL_SENSITIVE with CONCUR_UPDATABLE
     * passes, while an arbitrary int such as 0 throws; statements still report forward-only,
     * read-only behaviour afterwards.
     */
    private static void checkResultSetTypeAndConcurrency(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
                && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
            throw new JdbcSQLException("Invalid result set type: " + resultSetType);
        }
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY && resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
            throw new JdbcSQLException("Invalid result set concurrency: " + resultSetConcurrency);
        }
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new JdbcSQLException("createStruct not implemented");
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        throw new JdbcSQLException("getAutoCommit not implemented");
    }

    @Override
    public int getHoldability() throws SQLException {
        throw new JdbcSQLException("getHoldability not implemented");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw new JdbcSQLException("getNetworkTimeout not implemented");
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        if (isClosed()) {
            throw new JdbcSQLException("Connection is closed");
        }
        // Reports no transaction support, which matches commit and rollback being ignored.
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new JdbcSQLException("getTypeMap not implemented");
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        if (isClosed()) {
            throw new JdbcSQLException("Connection is closed");
        }
        // No warnings are ever recorded, so an open connection always reports none.
        return null;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        throw new JdbcSQLException("isReadOnly not implemented");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        throw new JdbcSQLException("isValid not implemented");
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw new JdbcSQLException("nativeSQL not implemented");
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw new JdbcSQLException("prepareCall not implemented");
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new JdbcSQLException("prepareCall not implemented");
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        throw new JdbcSQLException("prepareCall not implemented");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new JdbcSQLException("prepareStatement not implemented");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new JdbcSQLException("prepareStatement not implemented");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        checkResultSetTypeAndConcurrency(resultSetType, resultSetConcurrency);
        // Same validate-then-ignore pattern as createStatement: the checked values do not reach
        // the prepared statement.
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        checkResultSetTypeAndConcurrency(resultSetType, resultSetConcurrency);
        if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT
                && resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            throw new JdbcSQLException("Invalid result set holdability: " + resultSetHoldability);
        }
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new JdbcSQLException("prepareStatement not implemented");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new JdbcSQLException("releaseSavepoint not implemented");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw new JdbcSQLException("rollback not implemented");
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        // Unlike setSchema, null is accepted here and only a non-null name other than "datasqill"
        // in any letter case throws.
        if (catalog != null && !(DEFAULT_CATALOG_NAME.equalsIgnoreCase(catalog))) {
            throw new JdbcSQLException("setCatalog: catalog \"" + catalog + "\" does not exists");
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // The failed-properties map passed to the exception is null.
        throw new SQLClientInfoException("setClientInfo not implemented", null);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException("setClientInfo not implemented", null);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw new JdbcSQLException("setHoldability not implemented");
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new JdbcSQLException("setNetworkTimeout not implemented");
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        throw new JdbcSQLException("setReadOnly not implemented");
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw new JdbcSQLException("setSavepoint not implemented");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw new JdbcSQLException("setSavepoint not implemented");
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        throw new JdbcSQLException("setTransactionIsolation not implemented");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw new JdbcSQLException("setTypeMap not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new JdbcSQLException("isWrapperFor not implemented");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new JdbcSQLException("unwrap not implemented");
    }

    /*
     * Implementation specific part.
     */

    @Override
    public void startTotalTimer() {
        // Pairs with stopTotalTimer; statements call these around each execution, so nesting two
        // executions on one connection while logging is on throws.
        if (logPerformance) {
            if (totalRunning) {
                // An unchecked exception, so it escapes methods declaring only SQLException.
                throw new RuntimeException("Cannot start total timer, already running");
            }
            totalRunning = true;
            startTotalTime = System.nanoTime();
        }
    }

    @Override
    public void stopTotalTimer() {
        if (logPerformance) {
            if (!totalRunning) {
                throw new RuntimeException("Cannot stop total timer, not running");
            }
            totalRunning = false;
            // Adds the elapsed span, e.g. a start at 1000 ns and a stop at 4000 ns adds 3000 ns to
            // totalTime.
            totalTime += System.nanoTime() - startTotalTime;
        }
    }

    @Override
    public void startIOTimer() {
        if (logPerformance) {
            if (ioRunning) {
                throw new RuntimeException("Cannot start i/o timer, already running");
            }
            ioRunning = true;
            startIOTime = System.nanoTime();
        }
    }

    @Override
    public void stopIOTimer() {
        if (logPerformance) {
            if (!ioRunning) {
                throw new RuntimeException("Cannot stop i/o timer, not running");
            }
            ioRunning = false;
            // Adds the elapsed span to ioTime in the same way as the total timer; the two timers
            // are independent and may overlap.
            ioTime += System.nanoTime() - startIOTime;
        }
    }

    @Override
    public long getTotalTime() {
        // The value is in nanoseconds and stays 0 when logPerformance is false.
        return totalTime;
    }

    @Override
    public long getIOTime() {
        return ioTime;
    }

    @Override
    public void incRowCount() {
        rowCount++;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }
}
