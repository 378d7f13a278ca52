package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test cursor that yields at most two generated rows per open. read and nextRow share the same
 * counter, so mixing them within one open still gives two rows in total.
 */
public class DummyCursor implements LowLevelCursorInterface {
    private boolean closed;
    /**
     * Rows produced since the last open. open resets it to 0, so reopening gives two more rows.
     */
    private int count;
    private List<JdbcColumnDescription> sourceColumnList;

    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        // Only select is accepted. Every other statement type fails here, before any rows are
        // produced.
        if (sqlStatementType!=SQLStatementType.SQL_SELECT)
            throw new SQLException("Dummy jdbc is only implemented for Select statements");
    }

    /**
     * Opens cursor
     *
     * @throws SQLException on error
     */
    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        count = 0;
    }

    /**
     * Closes cursor
     *
     * @throws SQLException on error
     */
    @Override
    public void close() throws SQLException {
        // Repeated close calls return without doing anything.
        if (closed)
            return;
        closed = true;
    }

    /**
     * Retrieve next sample row, at most two rows are generated.
     *
     * @return list of strings with values from next row or null if no more rows
     * @throws SQLException on error
     */
    public List<String> nextRow() throws SQLException {
        List<String> rows = null;
        // Example: the first call gives ["1", "xxxx"], the second ["2", "xxxx"], and every later
        // call returns null until open is called again.
        if (count < 2) {
            // generate two rows
            count ++;
            rows = new ArrayList<>();
            rows.add("" + count);
            rows.add("xxxx");
        }
        return rows;
    }

    /**
     * Sets the table to use
     *
     * @param isSystemTable set if system table is addressed
     * @param schema        the schema to use or null if default schema is to be used
     * @param table         the table to use
     * @throws SQLException on error
     */
    @Override
    public void setTable(boolean isSystemTable, String schema, String table) throws SQLException {

    }

    /**
     * Sets options for table. This may be null if these options are not supported by implementing system.
     *
     * @param quote     quote string to be used
     * @param delimiter delimiter string to be used
     * @param charset   charset to be used
     * @throws SQLException if these options are not allowed or generally not supported by implementing system
     */
    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
        // not needed here
    }

    /**
     * Remembers the given list of {@link JdbcColumnDescription}s to generate the sample rows from.
     *
     * @param sourceColumnList     list of source columns used for the generated rows
     * @param headerRow            the row (one-based) to take the header information from or null for no header
     * @throws SQLException on error
     */
    @Override
    public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList,
                                 Long headerRow) throws SQLException {
        // read builds its rows from this list, so this must be called before the first read.
        this.sourceColumnList = sourceColumnList;
    }

    /**
     * Sets the where condition
     *
     * @param whereCondition the where condition to use for select statement
     * @throws SQLException on error
     */
    @Override
    public void setWhereCondition(String whereCondition) throws SQLException {

    }

    /**
     * Sets the order by statement
     *
     * @param orderby the order by clause
     * @throws SQLException on error
     */
    @Override
    public void setOrderBy(String orderby) throws SQLException {

    }

    /**
     * Read next row. this call may be made before a READ statement has executed in a SQL select statement.
     *
     * @return a map containing a JdbcValue for each defined column of the source.
     * @throws SQLException on error
     */
    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        Map<String, JdbcValue> rows = null;
        // Example: a column named ID reads as "ID_1", then "ID_2", then null marks the end.
        if (count < 2) {
            // generate two rows
            count ++;
            rows = new HashMap<>();
            // If getSourceColumns was never called, the list is null and this throws
            // NullPointerException. An empty list gives empty rows.
            for(int i=0;i<sourceColumnList.size();i++) {
                JdbcColumnDescription columnName = sourceColumnList.get(i);
                // Keyed by column name, so duplicate names collapse into one entry.
                rows.put(columnName.getColumnName(), JdbcValue.from(columnName.getColumnName() + "_" + count));
            }
        }
        return rows;
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        // not needed here
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        // Inserts are always refused, which matches the read-only details.
        throw new SQLException("Insert for Dummy not yet implemented");
    }
}
