package de.galvevel.jdbc.json.base.intrfc;

import de.galvevel.jdbc.json.base.JdbcColumnDescription;
import de.galvevel.jdbc.json.base.JdbcValue;
import de.galvevel.jdbc.json.base.SQLStatementType;
import de.galvevel.jdbc.json.sql.SqlDateTimeParser;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Interface for low-level row readers.
 */
public interface LowLevelCursorInterface extends AutoCloseable {

    /**
     * What kind of SELECT statement is to be processed - normal, count rows, report functions
     *
     * @param sqlStatementType Type of SQL
     * @throws SQLException On error
     */
    void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException;

    /**
     * The table part of a SELECT statement. E.g. "persons"
     *
     * @param distinct Selecting distinct rows
     * @param tableSchema Schema
     * @param tableName Table or label name
     * @throws SQLException On error
     */
    void setTable(boolean distinct, String tableSchema, String tableName) throws SQLException;

    /**
     * Additional options for reading from the table. As a minimum, this should
     * read the columns. Use, for example something like {"firstname",
     * "lastname", "birthday(detail=long)"}
     *
     * @param columns List of columns in the table
     * @param tableOptions Further table options
     * @param extraOptions Further options
     * @throws SQLException On error
     */
    void setTableOptions(String columns, String tableOptions, String extraOptions) throws SQLException;

    /**
     * The list of columns to be included in the result - and its metadata - as
     * fetched from the SELECT ... statement "SELECT field1, field2 FROM table".
     * An empty list means "SELECT *". Functions and column aliases are
     * unwrapped. Funcions are not yet supported.
     *
     * @param metadataColumnList Resulting list of columns
     * @param warnings Storage for warnings
     * @param limit Row limit
     * @throws SQLException On error
     */
    void getSourceColumns(List<JdbcColumnDescription> metadataColumnList, List<String> warnings, Long limit) throws SQLException;

    /**
     * Where condition in underlying database syntax
     *
     * @param whereCondition The where condition
     * @throws SQLException On error
     */
    void setWhereCondition(String whereCondition) throws SQLException;

    /**
     * An ORDER BY clause; should be a comma delimited list of field names
     *
     * @param orderBy An ORDER BY clause
     * @throws SQLException On error
     */
    void setOrderBy(String orderBy) throws SQLException;

    /**
     * Open input for reading
     *
     * @param performanceLogger Performance measurement of the wrapping input
     *
     * @throws SQLException On error
     */
    void open(IOPerformanceLogger performanceLogger) throws SQLException;

    /**
     * Insert new row or rows into target table.
     *
     * @param values List of JdbcValues
     * @return Number of affected rows
     * @throws SQLException On error
     */
    int executeInsert(List<JdbcValue> values) throws SQLException;

    /**
     * Update rows in target table. Default: not supported.
     * @param columnNames Ordered list of column names
     * @param values List of JdbcValues
     * @return Number of affected rows
     * @throws SQLException On error
     */
    default int executeUpdate(List<String> columnNames, List<JdbcValue> values) throws SQLException {
        // Implementations that only read or insert need not override this. An UPDATE then fails
        // with SQLException when it is executed.
        throw new SQLException("UPDATE not supported by this driver");
    }

    /**
     * Advice to the cursor how many rows to fetch at a time
     *
     * @param fetchSize The suggested number of rows to fetch at a time
     * @throws SQLException On error
     */
    void setFetchSize(int fetchSize) throws SQLException;

    /**
     * Read the next row from the cursor if available
     *
     * @return Map of column name to value or null if no more rows
     * @throws SQLException On error
     */
    Map<String, JdbcValue> read() throws SQLException;

    /**
     * Close the stream
     *
     * @throws SQLException On error
     */
    @Override
    void close() throws SQLException;

    /**
     * Parse datetime format from Sql statement leaving out timezone or time
     * part.
     *
     * @param dateString String containing the date in SQL format
     * @return Corresponding timestamp
     */
    default LocalDateTime formatTimestamp(String dateString) {
        // This default delegates to SqlDateTimeParser. A cursor whose source uses another
        // timestamp layout can override it.
        return SqlDateTimeParser.parseIsoTimestamp(dateString);
    }

    /**
     * Parse date format from Sql statement leaving out the time part.
     *
     * @param dateString String containing the date in SQL format
     * @return Corresponding date
     */
    default LocalDate formatDate(String dateString) {
        // This default delegates to SqlDateTimeParser, the same way formatTimestamp does.
        return SqlDateTimeParser.parseIsoDate(dateString);
    }
}
