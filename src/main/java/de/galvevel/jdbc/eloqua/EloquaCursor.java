package de.galvevel.jdbc.eloqua;

import de.galvevel.jdbc.eloqua.api.EloquaAPI;
import de.galvevel.jdbc.eloqua.api.EloquaAPICursor;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Eloqua Low Level JDBC implementation.
 * <p>
 * Reads either the system tables (table, column and primary key lists) or the rows
 * delivered by the Eloqua API and converts string values to the column data types.
 * </p>
 */
public class EloquaCursor implements LowLevelCursorInterface {
    /**
     * Names of the pseudo tables in schema "system". They are matched case-insensitively against
     * the requested table name.
     */
    private static final String TABLE_NAME_TABLES = "table_list";
    private static final String TABLE_NAME_COLUMNS = "column_list";
    private static final String TABLE_NAME_PKS = "primary_key_list";
    private EloquaLowLevelConnection levelConnection;
    private EloquaAPICursor eloquaAPICursor;
    private boolean closed;
    private List<JdbcColumnDescription> tableColumnList;
    private ResultSet systemTableResultSet;
    private String schema;
    private String table;
    private String whereCondition;
    private String orderBy;
    private boolean isSystemTable;
    private SQLStatementType sqlStatementType;

    /**
     * Constructs eloqua cursor object
     */
    public EloquaCursor(EloquaLowLevelConnection levelConnection) {
        this.levelConnection = levelConnection;
        EloquaAPI eloquaAPI = levelConnection.getEloquaAPI();
        // The API cursor is built once per EloquaCursor, so setFetchSize can pass its value on
        // before open.
        eloquaAPICursor = new EloquaAPICursor(eloquaAPI, null);
    }

    /**
     * Sets the SQL statement type
     *
     * @param sqlStatementType the type of sql statement
     * @throws SQLException on error
     */
    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        // Only SELECT is accepted, so sqlStatementType is either unset or SQL_SELECT.
        if (sqlStatementType != SQLStatementType.SQL_SELECT)
            throw new SQLException("Eloqua jdbc is only implemented for Select statements");
        this.sqlStatementType = sqlStatementType;
    }

    /**
     * Opens cursor
     *
     * @throws SQLException on error
     */
    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        // System tables come from the connection's metadata calls with match-all patterns, so
        // every table, column or key is returned. The closed check below applies only to API
        // tables.
        if (isSystemTable) {
            if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getTables(null, null, "%", null);
            } else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getColumns(null, null, "%", "%");
            } else if (TABLE_NAME_PKS.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getPrimaryKeys(null, null, "%");
            } else {
                throw new SQLException("System table \"" + table + "\" does not exist");
            }
        } else {
            if (closed)
                throw new SQLException("Cursor already closed");
            // The filter and sort are handed over only here, so setWhereCondition and setOrderBy
            // must be called before open to take effect.
            eloquaAPICursor.open(schema, table, tableColumnList, whereCondition, orderBy);
        }
    }

    /**
     * Closes cursor, ignored if cursor already closed
     *
     * @throws SQLException on error
     */
    @Override
    public void close() throws SQLException {
        // A second close returns at once and does not reach the API cursor again. After close,
        // every setter and read throws.
        if (closed)
            return;
        closed = true;
        eloquaAPICursor.close();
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
        if (closed)
            throw new SQLException("Cursor already closed");
        // The isSystemTable argument, which stands for the FILES keyword, is always rejected.
        // System tables are selected through schema "system" instead.
        if (isSystemTable)
            throw new SQLException("FILES keyword not supported");
        // Names are lower-cased before they are stored, so "Rest"."MyTable" and "rest"."mytable"
        // address the same table.
        if (table != null)
            table = table.toLowerCase();
        this.table = table;
        if (schema != null)
            schema = schema.toLowerCase();
        this.schema = schema;
        // Schema "system" takes its column layout from the shared JDBC description lists. Any
        // table name other than the three pseudo tables fails here.
        if (schema != null && "system".equals(schema)) {
            this.isSystemTable = true;
            if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
                tableColumnList = JdbcTableDescription.JDBC_COLUMN_DESCRIPTION_LIST;
            } else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
                tableColumnList = JdbcColumnDescription.JDBC_COLUMN_DESCRIPTION_LIST;
            } else if (TABLE_NAME_PKS.equalsIgnoreCase(table)) {
                tableColumnList = JdbcPkListDescription.JDBC_COLUMN_DESCRIPTION_LIST;
            } else {
                throw new SQLException("Systemtable \"" + table + "\" does not exist");
            }
        } else {
            // A missing schema defaults to "rest", and the schema must be one of
            // EloquaAPI.KNOWN_SCHEMAS.
            if (schema == null)
                this.schema = schema = "rest";
            if (!EloquaAPI.KNOWN_SCHEMAS.contains(schema))
                throw new SQLException("Schema \"" + schema + "\" does not exist");
            // Column descriptions are loaded from the API here and reused by getSourceColumns and
            // read.
            tableColumnList = levelConnection.getEloquaAPI().getTableColumns(schema, table);
        }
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
        // Every call fails, even one with all-null arguments.
        throw new SQLException("Table options are not supported by this driver");
    }

    /**
     * Retrieves a list of {@link JdbcColumnDescription}s. The parameter is set to null
     * to indicate that no COLUMNS section was defined in a select statement.
     *
     * @param sourceColumnList     list to be filled with all columns of the table
     * @param definedColumnList    list of defined columns or null if this parameter is not set
     * @param headerRow            the row (one-based) to take the header information from or null for no header
     * @throws SQLException on error
     */
    @Override
    public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList,
                                 Long headerRow) throws SQLException {
        if (closed)
            throw new SQLException("Cursor already closed");
        if (table == null) {
            throw new SQLException("Missing Table section");
        }
        // A COLUMNS section is refused for SELECT. If no statement type was set, a defined column
        // list is accepted but ignored.
        if (definedColumnList != null) {
            if (sqlStatementType == SQLStatementType.SQL_SELECT) {
                throw new SQLException("COLUMNS section is not supported by this driver");
            }
        }
        // Appends the full table column list to the caller's list without clearing it. headerRow
        // is not used.
        for (JdbcColumnDescription tableColumn : tableColumnList) {
            sourceColumnList.add(tableColumn);
        }
    }

    /**
     * Sets the where condition
     *
     * @param whereCondition the where condition to use for select statement
     * @throws SQLException on error
     */
    @Override
    public void setWhereCondition(String whereCondition) throws SQLException {
        if (closed)
            throw new SQLException("Cursor already closed");
        // This check and the one in setOrderBy rely on setTable having run first. A value set
        // before setTable is not checked against the system flag or schema.
        if (isSystemTable)
            throw new SQLException("FILTER condition for system tables not allowed");
        this.whereCondition = whereCondition;
    }

    /**
     * Sets the order by statement
     *
     * @param orderby the order by clause
     * @throws SQLException on error
     */
    @Override
    public void setOrderBy(String orderby) throws SQLException {
        if (closed)
            throw new SQLException("Cursor already closed");
        // Ordering is refused for system tables and for schema "bulk". The comparison works
        // because setTable stores the schema lower-cased.
        if (isSystemTable || "bulk".equals(schema))
            throw new SQLException("Order by clause is not implemented for BULK Api");
        this.orderBy = orderby;
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        throw new SQLException("Insert for eloqua not yet implemented");
    }

    /**
     * Read next row. This call may be made before a READ statement has executed in a SQL select statement.
     *
     * @return a map containing a JdbcValue for each defined column of the source. Null at end of data.
     * @throws SQLException on error
     */
    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        if (closed)
            throw new SQLException("Cursor already closed");
        if (table == null) {
            throw new SQLException("Missing Table section");
        }

        Map<String, JdbcValue> row = new HashMap<>();
        if (isSystemTable) {
            // System rows are read by position: description i maps to result set column i+1. The
            // description lists must therefore follow the column order of the metadata result
            // sets.
            if (!systemTableResultSet.next()) return null;
            for (int i = 0; i < tableColumnList.size(); i++) {
                JdbcColumnDescription columnName = tableColumnList.get(i);
                row.put(columnName.getColumnName(), JdbcValue.from(systemTableResultSet.getObject(i + 1)));
            }
        } else {
            Map<String, Object> cols = eloquaAPICursor.nextRow();
            // no more rows signals end of data
            if (cols != null) {
                for (int i = 0; i < tableColumnList.size(); i++) {
                    JdbcColumnDescription column = tableColumnList.get(i);
                    // Only columns marked as referenced go into the row. Other columns are left
                    // out entirely rather than set to NULL.
                    if (column.getIsReferenced()) {
                        String columnName = column.getColumnName();
                        Object value = cols.get(columnName);
                        // Only String values are converted. Values of other types pass through
                        // unchanged, and a column missing from the API row becomes JdbcValue.NULL.
                        if (value instanceof String valueString) {
                            int dataType = column.getDataType();
                            try {
                                // An empty string means NULL for every data type, for example ""
                                // in a BIGINT column.
                                if (valueString != null && valueString.length() == 0) {
                                    value = null;
                                } else if (dataType == Types.BIGINT) {
                                    value = Long.valueOf(valueString);
                                } else if (dataType == Types.DECIMAL) {
                                    // DECIMAL values are held as Double, so "0.1" becomes the
                                    // nearest double rather than an exact decimal.
                                    value = Double.valueOf(valueString);
                                } else if (dataType == Types.BOOLEAN) {
                                    // Anything other than "true" in any letter case becomes false,
                                    // for example "yes" or "1".
                                    value = "true".equalsIgnoreCase(valueString) ? true : false;
                                } else if (dataType == Types.TIMESTAMP) {
                                    if ("bulk".equals(schema)) {
                                        // Bulk timestamps carry no zone and are read as New York
                                        // local time. A winter value at 10:00:00 becomes 15:00:00
                                        // UTC, a summer one 14:00:00 UTC. A fraction of one to
                                        // three digits is optional.
                                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss[.[SSS][SS][S]]");
                                        LocalDateTime localDateTime = LocalDateTime.parse(valueString, formatter);
                                        ZoneId easternZone = ZoneId.of("America/New_York");
                                        ZonedDateTime easternDateTime = localDateTime.atZone(easternZone);
                                        value = Timestamp.from(easternDateTime.withZoneSameInstant(ZoneId.of("UTC")).toInstant());
                                    } else if ("odata".equals(schema) ) {
                                        // OData text ends in a zone name. It is parsed to an
                                        // instant and then expressed as a local date-time in the
                                        // JVM default zone.
                                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss[.[SSS][SS][S]]zzz");
                                        value = Timestamp.valueOf(formatter.parse(valueString, Instant::from)
                                                .atZone(ZoneOffset.systemDefault()).toLocalDateTime());
                                    } else {
                                        // Any other schema sends whole epoch seconds, so "86400"
                                        // is exactly one day after the epoch.
                                        value = Timestamp.from(Instant.ofEpochSecond(Long.parseLong(valueString)));
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure, such as "abc" in a BIGINT column, becomes an
                                // SQLException that names the column and keeps the cause.
                                throw new SQLException("Cannot convert column \"" + columnName + "\" Error: " + e.getMessage(), e);
                            }
                        }
                        // Keys are lower-cased here, but system rows above keep the description's
                        // column name as it is.
                        if (value == null)
                            row.put(columnName.toLowerCase(), JdbcValue.NULL);
                        else
                            row.put(columnName.toLowerCase(), JdbcValue.from(value));
                    }
                }
            } else return null;
        }

        return row;
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        if (closed)
            throw new SQLException("Cursor already closed");
        if (eloquaAPICursor != null)
            eloquaAPICursor.setFetchSize(fetchSize);
    }
}
