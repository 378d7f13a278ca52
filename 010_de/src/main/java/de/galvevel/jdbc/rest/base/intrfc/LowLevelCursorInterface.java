package de.galvevel.jdbc.rest.base.intrfc;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * This class defines low level cursor for API queries.
 *
 */
public interface LowLevelCursorInterface extends AutoCloseable {
    /**
     * Set the SQL statement type.
     * 
     * @param statement The SQL statement type.
     * @throws SQLException An error occurred setting the SQL statement type.
     */
    void setSqlStatementType(SQLStatementType statement) throws SQLException;

    /**
     * Specify the table to execute the query on.
     * 
     * @param withoutCountInfos The without count flag.
     * @param schema Schema name of the selected table.
     * @param table Name of the table.
     * @throws SQLException An error occurred specifying the table.
     */
    void setTable(boolean withoutCountInfos, String schema, String table) throws SQLException;

    /**
     * Set the given table options.
     * 
     * @param name Name of the table options.
     * @param value Value of the table options.
     * @param optional Optional part of the table options.
     * @throws SQLException An error occurred setting the given table options.
     */
    void setTableOptions(String name, String value, String optional) throws SQLException;

    /**
     * Return the source columns.
     * 
     * @param sourceColumns This list is filled with the source columns.
     * @param sourceColumnNames The source columns names.
     * @param globalLimit A global SQL Limit if any.
     * @throws SQLException An error occurred getting the source columns.
     */
    void getSourceColumns(List<JdbcColumnDescription> sourceColumns, List<String> sourceColumnNames, Long globalLimit) throws SQLException;

    /**
     * Set the Where condition.
     * 
     * @param whereCondition The Where condition.
     * @throws SQLException An error occurred setting the Where condition.
     */
    void setWhereCondition(String whereCondition) throws SQLException;

    /**
     * Set the Order by.
     * 
     * @param orderBy The Order by.
     * @throws SQLException An error occurred setting the Order by.
     */
    void setOrderBy(String orderBy) throws SQLException;

    /**
     * Open the cursor.
     * 
     * @param ioPerformanceLogger Logger for I/O performance logging.
     * @throws SQLException An error occurred openening the cursor.
     */
    void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException;

    /**
     * Execute an INSERT statement.
     * 
     * @param values Values to insert.
     * @return 1 if the record was inserted successfully.
     * @throws SQLException An error occurred executing the INSERT statement.
     */
    int executeInsert(List<JdbcValue> values) throws SQLException;

    /**
     * Execute an UPDATE statement.
     * 
     * @param columnNames Column names to update.
     * @param values Values to update.
     * @return 1 if the record was updated successfully.
     * @throws SQLException An error occurred executing the UPDATE statement.
     */
    default int executeUpdate(List<String> columnNames, List<JdbcValue> values) throws SQLException {
        // Cursors that cannot update inherit this default, which rejects every UPDATE with an
        // SQLException instead of returning 0. A caller never gets a silent no-op when no row
        // changed. Only cursors that override this method support updates, while executeInsert has
        // no default and every cursor must implement it.
        throw new SQLException("UPDATE not supported by this driver");
    }

    /**
     * Set the fetch size.
     * 
     * @param fetchSize The fetch size.
     * @throws SQLException An error occurred setting the fetch size.
     */
    void setFetchSize(int fetchSize) throws SQLException;

    /**
     * Read a row.
     * 
     * @return The read row.
     * @throws SQLException An error occurred reading.
     */
    Map<String, JdbcValue> read() throws SQLException;

    /**
     * Close the cursor specified by the connection.
     */
    @Override
    void close() throws SQLException;
}
