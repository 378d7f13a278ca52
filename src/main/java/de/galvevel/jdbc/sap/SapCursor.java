/*
 * Serves one SELECT against an SAP source, either streaming rows of an SAP table through an RFC
 * cursor or listing tables, columns and primary keys when the schema is "system". Calls are
 * expected in order: setTable picks the mode, getSourceColumns fixes the column list and its
 * order, setWhereCondition optionally sets a filter, open starts the read, read returns one row
 * map per call until null, and close releases the SAP cursor or the metadata result set. The
 * column lists filled by getSourceColumns are shared by open and read, and values are matched to
 * columns by position.
 */
package de.galvevel.jdbc.sap;

import de.galvevel.jdbc.sap.api.SapAPI;
import de.galvevel.jdbc.sap.api.SapAPICursor;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SAP cursor implementation: reads from SAP tables via {@link SapAPICursor}
 * or returns system-table result sets (table_list, column_list, primary_key_list)
 * from the parent connection.
 */
public class SapCursor implements LowLevelCursorInterface {

    /**
     * Names of the three system tables; they are compared ignoring case, so "TABLE_LIST" also
     * selects the table list.
     */
    private static final String TABLE_NAME_TABLES = "table_list";
    private static final String TABLE_NAME_COLUMNS = "column_list";
    private static final String TABLE_NAME_PKS = "primary_key_list";

    private SapLowLevelConnection connection;
    /**
     * Schema from setTable in upper case; for data tables it is passed to the SAP cursor as the
     * function module that reads the table.
     */
    private String functionModule;
    private String tableName;
    /**
     * Sent unchanged to the SAP cursor for data tables; for system tables it is only parsed for
     * name patterns by parseSystemTableFilter.
     */
    private String whereCondition;
    /**
     * Column names in the order in which nextRow returns values; open upper-cases them for the SAP
     * call and read uses them unchanged as row keys.
     */
    private List<String> dataColumnList;
    /**
     * Column types used by convert; stays null when the caller defines its own columns, and read
     * then keeps every value as a string.
     */
    private List<JdbcColumnDescription> tableColumnList;
    private SapAPICursor sapAPICursor;
    private ResultSet systemTableResultSet;
    /**
     * One-way flag set by close; open and read refuse to work once it is set.
     */
    private boolean closed;
    private boolean isSystemTable;

    public SapCursor(SapLowLevelConnection connection) {
        this.connection = connection;
    }

    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        // Any statement type other than SELECT is rejected.
        if (sqlStatementType != SQLStatementType.SQL_SELECT) {
            throw new SQLException("SAP jdbc is only implemented for Select statements");
        }
    }

    @Override
    public void setTable(boolean isSystemtable, String schema, String table) throws SQLException {
        if (isSystemtable) {
            throw new SQLException("FILES keyword not supported for SAP");
        }
        if (schema == null || schema.isEmpty()) {
            throw new SQLException("Schema (SAP function module) not given");
        }
        if (table == null || table.isEmpty()) {
            throw new SQLException("Table (SAP table name) not given");
        }
        // Both names are upper-cased here, so later comparisons with the system table names must
        // ignore case.
        this.functionModule = schema.toUpperCase();
        this.tableName = table.toUpperCase();
        // A schema of "system" switches to metadata mode, and the column layout comes from the
        // fixed description list of the chosen system table.
        if ("system".equalsIgnoreCase(schema)) {
            isSystemTable = true;
            if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
                this.tableColumnList = JdbcTableDescription.JDBC_COLUMN_DESCRIPTION_LIST;
            } else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
                this.tableColumnList = JdbcColumnDescription.JDBC_COLUMN_DESCRIPTION_LIST;
            } else if (TABLE_NAME_PKS.equalsIgnoreCase(table)) {
                this.tableColumnList = JdbcPkListDescription.JDBC_COLUMN_DESCRIPTION_LIST;
            } else {
                throw new SQLException("System table \"" + table + "\" does not exist");
            }
        } else {
            isSystemTable = false;
            // Reset so that getSourceColumns fetches the real columns of the new table from SAP.
            tableColumnList = null;
        }
    }

    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
        throw new SQLException("Table options are not supported by this driver");
    }

    @Override
    public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow)
            throws SQLException {
        // System tables report their fixed layout without any SAP call.
        if (isSystemTable) {
            for (JdbcColumnDescription col : tableColumnList) {
                sourceColumnList.add(col);
            }
            return;
        }
        // Caller-defined columns are all declared VARCHAR and tableColumnList is not filled, so
        // read passes their values on as raw strings when it is null.
        if (definedColumnList != null && !definedColumnList.isEmpty()) {
            dataColumnList = new ArrayList<>(definedColumnList);
            for (String colName : definedColumnList) {
                sourceColumnList.add(new JdbcColumnDescription(colName, JDBCType.VARCHAR));
            }
            return;
        }
        if (tableColumnList == null) {
            try {
                // Fetched at most once per cursor; a failing SAP call is wrapped in an
                // SQLException naming the table.
                tableColumnList = connection.getSapAPI().getTableColumns(functionModule, tableName);
            } catch (Exception e) {
                throw new SQLException("Failed to get columns for " + tableName + ": " + e.getMessage(), e);
            }
        }
        dataColumnList = new ArrayList<>();
        for (JdbcColumnDescription col : tableColumnList) {
            // Names go to the caller in lower case while dataColumnList keeps the SAP case, which
            // is why read wraps each row in a case-insensitive map.
            sourceColumnList.add(new JdbcColumnDescription(col.getColumnName().toLowerCase(), col.getDataType(), col.getTypeName()));
            dataColumnList.add(col.getColumnName());
        }
    }

    @Override
    public void setWhereCondition(String whereCondition) throws SQLException {
        this.whereCondition = whereCondition;
    }

    @Override
    public void setOrderBy(String orderby) throws SQLException {
        throw new SQLException("Order by clause is not supported by this driver");
    }

    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }
        if (isSystemTable) {
            String schemaPattern = "%";
            String tableNamePattern = "%";
            String columnNamePattern = "%";
            // Without a filter every pattern stays "%", so all tables, columns or keys are listed.
            if (whereCondition != null && !whereCondition.trim().isEmpty()) {
                ParsedFilter pf = parseSystemTableFilter(whereCondition);
                schemaPattern = pf.schemaPattern;
                tableNamePattern = pf.tableNamePattern;
                columnNamePattern = pf.columnNamePattern;
            }
            // tableName was upper-cased by setTable, so these checks must ignore case.
            if (TABLE_NAME_TABLES.equalsIgnoreCase(tableName)) {
                systemTableResultSet = connection.getTables(null, schemaPattern, tableNamePattern, null);
            } else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(tableName)) {
                systemTableResultSet = connection.getColumns(null, schemaPattern, tableNamePattern, columnNamePattern);
            } else if (TABLE_NAME_PKS.equalsIgnoreCase(tableName)) {
                systemTableResultSet = connection.getPrimaryKeys(null, schemaPattern, tableNamePattern);
            }
            return;
        }
        SapAPI sapAPI = connection.getSapAPI();
        // A fresh SAP cursor is built on the connection's shared SapAPI at each open;
        // dataColumnList must already be filled by getSourceColumns.
        sapAPICursor = new SapAPICursor(sapAPI);
        List<String> rfcFieldNames = new ArrayList<>();
        for (String col : dataColumnList) {
            // Null names become empty strings so the field list keeps one entry per column and
            // positions stay aligned with the returned values.
            rfcFieldNames.add(col != null ? col.toUpperCase() : "");
        }
        sapAPICursor.open(functionModule, tableName, whereCondition, rfcFieldNames, ioPerformanceLogger);
    }

    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }
        if (isSystemTable) {
            // Both the end of data and a result set never opened yield null.
            if (systemTableResultSet == null || !systemTableResultSet.next()) {
                return null;
            }
            Map<String, JdbcValue> row = new HashMap<>();
            for (int i = 0; i < tableColumnList.size(); i++) {
                JdbcColumnDescription col = tableColumnList.get(i);
                // Values are read by position i + 1, so the result set must list its columns in
                // the same order as tableColumnList.
                row.put(col.getColumnName(), JdbcValue.from(systemTableResultSet.getObject(i + 1)));
            }
            return row;
        }
        if (sapAPICursor == null) {
            throw new SQLException("Cursor not opened");
        }
        // nextRow returns null once the data is exhausted.
        List<String> rawValues = sapAPICursor.nextRow();
        if (rawValues == null) {
            return null;
        }
        Map<String, JdbcValue> row = new HashMap<>();
        for (int i = 0; i < dataColumnList.size(); i++) {
            String colName = dataColumnList.get(i);
            // A row shorter than the column list yields null for the missing trailing columns.
            String value = i < rawValues.size() ? rawValues.get(i) : null;
            // Blank values, such as a field of only spaces, become SQL NULL.
            if (value != null && value.trim().isEmpty()) {
                value = null;
            }
            // With known types the value is converted by position, e.g. "12.50-" in a DECIMAL
            // column becomes -12.5; without them the string is kept.
            row.put(colName, JdbcValue.from(tableColumnList == null ? value : convert(tableColumnList.get(i), value)));
        }
        // enable case-insensitive lookups regardless of cursor/column case
        return caseInsensitiveMap(row);
    }

    @Override
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        // Set first, so a second call returns at once even if closing the SAP cursor throws.
        closed = true;
        if (sapAPICursor != null) {
            sapAPICursor.close();
            sapAPICursor = null;
        }
        if (systemTableResultSet != null) {
            try {
                // A failure closing the metadata result set is ignored so that close still
                // finishes.
                systemTableResultSet.close();
            } catch (SQLException ignored) {
            }
            systemTableResultSet = null;
        }
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        // no-op for SAP read-only cursor
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        throw new SQLException("Insert for SAP not yet implemented");
    }

    /**
     * Convert a value as SAP sends it to the declared type of its column (DATE comes as yyyyMMdd).
     */
    private static Object convert(JdbcColumnDescription column, String value) throws SQLException {
        // Null stays null for every type.
        if (value == null) {
            return null;
        }
        // a negative number comes with its sign at the end (99.90-)
        String number = value.trim().replaceFirst("^(.+)-$", "-$1");
        // Example: "1234-" is turned into "-1234" and becomes Long -1234 for BIGINT; a value
        // without a trailing minus keeps its form.
        try {
            // Only BIGINT, DECIMAL, DOUBLE and DATE are converted; every other type returns the
            // original, untrimmed string.
            switch (column.getDataType()) {
                case Types.BIGINT: return Long.valueOf(number);
                case Types.DECIMAL: case Types.DOUBLE: return Double.valueOf(number);
                // the initial date 00000000 is no date
                case Types.DATE: return value.trim().matches("0+") ? null : Date.valueOf(LocalDate.parse(value.trim(), DateTimeFormatter.BASIC_ISO_DATE));
                default: return value;
            }
        } catch (RuntimeException e) {
            // Parse errors such as NumberFormatException or DateTimeParseException are reported
            // together with the column name.
            throw new SQLException("Cannot convert column \"" + column.getColumnName() + "\" Error: " + e.getMessage(), e);
        }
    }

    /**
     * Extract filter arguments from WhereCondition for system table (e.g. table_schem = 'RFC', column_name = 'NAME').
     */
    private static ParsedFilter parseSystemTableFilter(String filter) {
        String schemaPattern = "%";
        String tableNamePattern = "%";
        String columnNamePattern = "%";
        if (filter == null || filter.trim().isEmpty()) {
            return new ParsedFilter(schemaPattern, tableNamePattern, columnNamePattern);
        }
        // Matches a key, then "=" or the word eq, then a single-quoted value; with "TABLE_NAME eq
        // 'T1' and table_schem='S1'" the result is schema S1, table T1, column %. A later match
        // for the same key overrides an earlier one, and values are used as LIKE patterns
        // unchanged.
        Pattern p = Pattern.compile("(table_schem|table_name|column_name)\\s*(?:=\\s*|\\beq\\b\\s*)'([^']*)'", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(filter);
        while (m.find()) {
            String key = m.group(1).toLowerCase();
            String value = m.group(2);
            // Empty quotes keep the "%" default.
            if (value == null || value.isEmpty()) {
                continue;
            }
            switch (key) {
                case "table_schem": schemaPattern = value; break;
                case "table_name": tableNamePattern = value; break;
                case "column_name": columnNamePattern = value; break;
            }
        }
        return new ParsedFilter(schemaPattern, tableNamePattern, columnNamePattern);
    }

    /**
     * Holds the three patterns handed to the connection's metadata calls.
     */
    private static class ParsedFilter {
        final String schemaPattern;
        final String tableNamePattern;
        final String columnNamePattern;

        ParsedFilter(String schemaPattern, String tableNamePattern, String columnNamePattern) {
            this.schemaPattern = schemaPattern;
            this.tableNamePattern = tableNamePattern;
            this.columnNamePattern = columnNamePattern;
        }
    }

    /**
     * Wrap a map so that get(key) is case-insensitive: exact match first, then case-insensitive.
     */
    private static Map<String, JdbcValue> caseInsensitiveMap(final Map<String, JdbcValue> inner) {
        // Only get is relaxed; containsKey and other AbstractMap methods work through entrySet and
        // compare keys exactly, and a miss in get costs a scan over all keys.
        return new AbstractMap<String, JdbcValue>() {
            @Override
            public JdbcValue get(Object key) {
                if (key == null) {
                    return null;
                }
                // The exact lookup first keeps the common case to a single hash lookup.
                JdbcValue v = inner.get(key);
                if (v != null) {
                    return v;
                }
                String s = key.toString();
                for (String k : inner.keySet()) {
                    if (s.equalsIgnoreCase(k)) {
                        return inner.get(k);
                    }
                }
                return null;
            }

            @Override
            public Set<Entry<String, JdbcValue>> entrySet() {
                return inner.entrySet();
            }
        };
    }
}
