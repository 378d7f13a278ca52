package de.galvevel.jdbc.rest.base.intrfc;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.sql.SqlDateTimeParser;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Methods every cursor for data access on a datasource needs to implement.<br>
 */
public interface LowLevelCursorInterface extends AutoCloseable {

    /**
     * Set the SqlStatementType before calling open()  
     * @param sqlStatementType SqlStatementType
     * @throws SQLException on errors
     */
    void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException;

    /**
     * Set the schema name and table name before calling open().
     *
     * @param isView     whether the object is a view
     * @param tableSchem the schema name
     * @param tableName  the table name
     * @throws SQLException on errors
     */
    void setTable(boolean isView, String tableSchem, String tableName) throws SQLException;

    /**
     * Set the tableOptions before calling open().
     *
     * @param tableSchem the schema name
     * @param tableName  the table name
     * @param tableOptions  table options or null
     * @throws SQLException on errors
     */
    void setTableOptions(String tableSchem,String tableName,String tableOptions)throws SQLException;

    
    /**
     * Get a list of all column descriptions of the columns in the table set via setTable().
     *
     * @param columns  a list of JdbcColumnDescription
     * @param vendorTypeNameList a list of vendor type names
     * @param objectNumber an object number
     * @throws SQLException on errors
     */
    void getSourceColumns(List<JdbcColumnDescription> columns,List<String> vendorTypeNameList,Long objectNumber) throws SQLException;


    // Filter ---------------------------------------------------------------------

    void setWhereCondition(String whereCondition) throws SQLException;

    /**
     * No Javadoc here; like the other setters, the ordering text is handed to the implementation
     * unchanged, and an implementation may reject it with an SQLException.
     */
    void setOrderBy(String orderBy) throws SQLException;

    /**
     * Ends the setup phase: statement type, table, table options and fetch size are documented to
     * be set before this call, so setting them afterwards has no promised effect.
     */
    void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException;

    // insert (create) -------------------------------------------------------------

    /**
     * @param sourceValues the values
     * @return the number of inserted rows
     * @throws SQLException on errors
     */
    int executeInsert(List<JdbcValue> sourceValues) throws SQLException ;

    /**
     * Not supported unless overridden.
     *
     * @param columnNames the column names
     * @param values      the values
     * @return the number of updated rows
     * @throws SQLException on errors
     */
    default int executeUpdate(List<String> columnNames, List<JdbcValue> values) throws SQLException {
        // Default for cursors that only insert and read, so an update fails loudly instead of
        // reporting zero changed rows. Override it to support UPDATE.
        throw new SQLException("UPDATE not supported by this driver");
    }

    /**
     * Set the fetch size before open().
     *
     * @param fetchSize the fetch size
     *
     * @throws  SQLException on errors
     */
    void setFetchSize(int fetchSize) throws SQLException;

    /**
     * Retrieve then next row of the result set as a Map of values.<br>
     *
     * @return Map<String, JdbcValue> - the list of columns - null after the last row.
     * @throws SQLException on errors
     */
    Map<String, JdbcValue> read() throws SQLException;

    /**
     * Close the cursor
     *
     * @throws SQLException on errors
     */
    @Override
    void close() throws SQLException;

    /**
     * Returns a LocalDateTime object from the given String.
     *  
     * @param dateString date and time
     * @return a LocalDateTime object from the given String
     */
    default LocalDateTime formatTimestamp(String dateString) {
        // Despite the name, this parses rather than formats. It delegates to SqlDateTimeParser so
        // that all cursors share one ISO timestamp parser; override it to accept another format.
        return SqlDateTimeParser.parseIsoTimestamp(dateString);
    }

    /**
     * Returns a LocalDate object from the given String.
     *  
     * @param dateString date
     * @return a LocalDate object from the given String
     */
    default LocalDate formatDate(String dateString) {
        // Parses, like formatTimestamp, through the shared ISO date parser; override it for
        // sources with another date layout.
        return SqlDateTimeParser.parseIsoDate(dateString);
    }
}
