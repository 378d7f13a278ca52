/*
 * Serves one SQL statement against either a REST entity or one of three built-in system tables.
 * Calls come in order: setSqlStatementType, setTable, getSourceColumns and optionally
 * setWhereCondition or setOrderBy, then open, then repeated read for SELECT or one executeInsert
 * or executeUpdate per row, then close. These steps share the table name, the isSystemTable flag,
 * the column list, the filter and the statement type. SELECT rows on entities come from a
 * RestAPICursor and are converted by each column's JDBC type, system tables are read from a
 * metadata ResultSet of the connection, and DELETE is sent within open.
 */
package de.galvevel.jdbc.rest;

import de.galvevel.jdbc.rest.api.JsonBodyBuilder;
import de.galvevel.jdbc.rest.api.RestAPI;
import de.galvevel.jdbc.rest.api.RestAPICursor;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;
import de.galvevel.jdbc.rest.spec.RestPathSupport;

import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JDBC cursor implementation for the REST driver.
 *
 */
public class RestCursor implements LowLevelCursorInterface {

    /**
     * Names of the system tables, which exist only in schema "system" and are matched ignoring
     * case, so "TABLE_LIST" also works.
     */
    private static final String TABLE_NAME_TABLES = "table_list";
    private static final String TABLE_NAME_COLUMNS = "column_list";
    private static final String TABLE_NAME_PKS = "pk_list";
    private final RestLowLevelConnection levelConnection;
    private final JdbcStdoutLog jdbcStdoutLog;
    private RestAPICursor restAPICursor;
    private boolean closed;
    /**
     * Set by setTable, either to one of the fixed metadata lists or to the entity's columns from
     * the REST API; for system tables its order must match the ResultSet column positions used in
     * read.
     */
    private List<JdbcColumnDescription> tableColumnList;
    /**
     * Filled only by open, and only for system tables; read relies on open having run first.
     */
    private ResultSet systemTableResultSet;
    private String table;
    private String whereCondition;
    private String orderBy;
    private boolean isSystemTable;
    private SQLStatementType sqlStatementType;
    /**
     * Hold the COLUMNS names resolved to the table's spelling; getSourceColumns leaves at most one
     * of the two non-null.
     */
    private List<String> insertColumnNames;
    private List<String> updateColumnNames;

    public RestCursor(JdbcStdoutLog jdbcStdoutLog, RestLowLevelConnection levelConnection) {
        this.jdbcStdoutLog = jdbcStdoutLog;
        this.levelConnection = levelConnection;
        // One RestAPICursor per cursor, bound to the connection's REST API; close closes it.
        this.restAPICursor = new RestAPICursor(levelConnection.getRestAPI(), jdbcStdoutLog);
    }

    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        if (sqlStatementType != SQLStatementType.SQL_SELECT
                && sqlStatementType != SQLStatementType.SQL_INSERT
                && sqlStatementType != SQLStatementType.SQL_DELETE
                && sqlStatementType != SQLStatementType.SQL_UPDATE) {
            throw new SQLException("REST jdbc supports SELECT, INSERT, UPDATE and DELETE only");
        }

        // Stored for open and getSourceColumns; if it is never set the value stays null and open
        // takes the read path as for SELECT.
        this.sqlStatementType = sqlStatementType;
    }

    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        // INSERT and UPDATE need no setup; each row is sent later by executeInsert or
        // executeUpdate.
        if (sqlStatementType == SQLStatementType.SQL_INSERT || sqlStatementType == SQLStatementType.SQL_UPDATE) {
            return;
        }

        if (sqlStatementType == SQLStatementType.SQL_DELETE) {
            // The delete request is sent right here, so setTable and setWhereCondition must come
            // before open.
            executeDelete();
            return;
        }

        if (isSystemTable) {
            if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
                // The "%" patterns ask the connection's metadata methods for all tables, columns
                // or keys.
                systemTableResultSet = levelConnection.getTables(null, null, "%", null);
            } else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getColumns(null, null, "%", "%");
            } else if (TABLE_NAME_PKS.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getPrimaryKeys(null, null, "%");
            } else {
                throw new SQLException("System table \"" + table + "\" does not exist");
            }
        } else {
            jdbcStdoutLog.log("cursor", "open table=" + table + " filter=" + whereCondition);
            // Filter and ordering are passed on as given, so they only take effect if set before
            // open.
            restAPICursor.open(table, tableColumnList, whereCondition, orderBy);
        }
    }

    @Override
    public void close() throws SQLException {
        if (closed) {
            return;
        }

        // Marked closed before closing the REST cursor, so a second close returns early even if
        // the first one threw.
        closed = true;
        restAPICursor.close();
    }

    @Override
    public void setTable(boolean isSystemTable, String schema, String table) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        // This parameter flags a FILES source and is always rejected; the field of the same name
        // is set from the schema below instead.
        if (isSystemTable) {
            throw new SQLException("FILES keyword not supported");
        }

        this.table = table;

        // Schema "system" selects a metadata table, null or "public" (any case) selects a REST
        // entity, and any other schema fails.
        if (schema != null && "system".equalsIgnoreCase(schema)) {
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
        } else if (schema != null && !"public".equalsIgnoreCase(schema)) {
            throw new SQLException("Schema \"" + schema + "\" does not exist");
        } else {
            tableColumnList = levelConnection.getRestAPI().getTableColumns(table);
        }
    }

    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
        // Always fails, so callers must not pass table options to this driver.
        throw new SQLException("Table options are not supported by this driver");
    }

    @Override
    public void getSourceColumns(
            List<JdbcColumnDescription> sourceColumnList,
            List<String> definedColumnList,
            Long headerRow
    ) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        if (table == null) {
            throw new SQLException("Missing Table section");
        }

        // COLUMNS is rejected only for SELECT; with DELETE it falls to the last branch and is
        // ignored.
        if (definedColumnList != null && sqlStatementType == SQLStatementType.SQL_SELECT) {
            throw new SQLException("COLUMNS section is not supported by this driver");
        }

        if (definedColumnList != null && sqlStatementType == SQLStatementType.SQL_INSERT) {
            insertColumnNames = new ArrayList<>();
            for (String columnName : definedColumnList) {
                // Each requested name is replaced by the table's own spelling, so the later
                // request uses the names the entity defines.
                insertColumnNames.add(resolveColumnName(columnName));
            }
            updateColumnNames = null;
        } else if (definedColumnList != null && sqlStatementType == SQLStatementType.SQL_UPDATE) {
            updateColumnNames = new ArrayList<>();
            for (String columnName : definedColumnList) {
                updateColumnNames.add(resolveColumnName(columnName));
            }
            insertColumnNames = null;
        } else {
            insertColumnNames = null;
            updateColumnNames = null;
        }

        // All table columns are appended to the caller's list whether or not a COLUMNS section was
        // given.
        sourceColumnList.addAll(tableColumnList);
    }

    /**
     * Returns the first table column equal to the request ignoring case, e.g. "id" gives "Id";
     * names with no match come back unchanged, so unknown columns are not rejected here.
     */
    private String resolveColumnName(String requested) {
        if (requested == null) {
            return null;
        }
        for (JdbcColumnDescription column : tableColumnList) {
            if (column.getColumnName().equalsIgnoreCase(requested)) {
                return column.getColumnName();
            }
        }
        return requested;
    }

    @Override
    public void setWhereCondition(String whereCondition) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        if (isSystemTable) {
            throw new SQLException("FILTER condition for system tables not allowed");
        }

        this.whereCondition = whereCondition;
    }

    @Override
    public void setOrderBy(String orderby) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        if (isSystemTable) {
            throw new SQLException("ORDER BY for system tables not allowed");
        }

        this.orderBy = orderby;
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        // Only set when getSourceColumns ran for INSERT with a COLUMNS section.
        if (insertColumnNames == null || insertColumnNames.isEmpty()) {
            throw new SQLException("Missing INSERT column list");
        }

        // Values pair with insert columns by position, so three columns need exactly three values.
        if (values == null || values.size() != insertColumnNames.size()) {
            throw new SQLException("INSERT column count does not match VALUES count");
        }

        RestAPI restAPI = levelConnection.getRestAPI();
        RestEntityDefinition entity = restAPI.getEntity(table);

        if (!entity.supportsInsert()) {
            throw new SQLException("INSERT is not supported for entity \"" + table + "\"");
        }

        /* Path placeholders of the URL are filled from the matching insert columns. */
        String url = restAPI.getAdapter().buildInsertUrl(entity, extractPathValues(entity, insertColumnNames, values));
        String jsonBody = JsonBodyBuilder.buildInsertBody(entity, insertColumnNames, values);
        String method = entity.resolveInsert().getMethod();

        // Falls back to POST when the entity names no method; the method is trimmed and uppercased
        // before the call, so " post " is sent as "POST".
        if (method == null || method.trim().isEmpty()) {
            method = "POST";
        }

        jdbcStdoutLog.log("cursor", "insert " + method + " " + url + " body=" + jsonBody);

        restAPI.callInsert(url, method.trim().toUpperCase(), jsonBody);

        // Always reports one row once callInsert returns without throwing.
        return 1;
    }

    @Override
    public int executeUpdate(List<String> columnNames, List<JdbcValue> values) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        if (updateColumnNames == null || updateColumnNames.isEmpty()) {
            throw new SQLException("Missing UPDATE column list");
        }

        // The passed column names are only counted; the body is built from updateColumnNames,
        // which come from the COLUMNS section.
        if (columnNames == null || values == null
                || columnNames.size() != updateColumnNames.size()
                || values.size() != updateColumnNames.size()) {
            throw new SQLException("UPDATE column count does not match SET clause");
        }

        RestAPI restAPI = levelConnection.getRestAPI();
        RestEntityDefinition entity = restAPI.getEntity(table);

        if (!entity.supportsUpdate()) {
            throw new SQLException("UPDATE is not supported for entity \"" + table + "\"");
        }

        // The update target comes from the filter condition, not from the column values.
        String url = restAPI.getAdapter().buildUpdateUrl(entity, whereCondition);
        String jsonBody = JsonBodyBuilder.buildUpdateBody(entity, updateColumnNames, values);
        String method = entity.resolveUpdate().getMethod();

        if (method == null || method.trim().isEmpty()) {
            // Falls back to PUT when the entity names no method.
            method = "PUT";
        }

        jdbcStdoutLog.log("cursor", "update " + method + " " + url + " body=" + jsonBody);

        restAPI.callUpdate(url, method.trim().toUpperCase(), jsonBody);

        return 1;
    }

    /**
     * Maps each placeholder of the entity's insert path to the value of the insert column with
     * exactly that name; columns that are not placeholders are skipped. Example: placeholders
     * {customerId}, columns [customerId, name], values [42, "x"] give {customerId="42"}.
     */
    private Map<String, String> extractPathValues(
            RestEntityDefinition entity,
            List<String> columnNames,
            List<JdbcValue> values)
            throws SQLException {
        Set<String> placeholders = RestPathSupport.extractPlaceholders(entity.resolveInsert().getPath());
        if (placeholders.isEmpty()) {
            // An immutable empty map when the path has no placeholders, so no column checks are
            // made.
            return Map.of();
        }

        Map<String, String> pathValues = new LinkedHashMap<>();
        for (int i = 0; i < columnNames.size(); i++) {
            String columnName = columnNames.get(i);
            if (placeholders.contains(columnName)) {
                JdbcValue value = values.get(i);
                if (value == null || value.getValue() == null) {
                    throw new SQLException("Missing value for path parameter \"" + columnName + "\"");
                }
                pathValues.put(columnName, String.valueOf(value.getValue()));
            }
        }

        // Catches placeholders that no insert column named, since the loop above only sees columns
        // that are present.
        for (String placeholder : placeholders) {
            if (!pathValues.containsKey(placeholder)) {
                throw new SQLException("INSERT must provide path parameter column \"" + placeholder + "\"");
            }
        }

        return pathValues;
    }

    /**
     * Runs only from open; it returns no row count and fails if the entity does not allow DELETE.
     */
    private void executeDelete() throws SQLException {
        RestAPI restAPI = levelConnection.getRestAPI();
        RestEntityDefinition entity = restAPI.getEntity(table);

        if (!entity.supportsDelete()) {
            throw new SQLException("DELETE is not supported for entity \"" + table + "\"");
        }

        String url = restAPI.getAdapter().buildDeleteUrl(entity, whereCondition);
        String method = entity.resolveDelete().getMethod();

        if (method == null || method.trim().isEmpty()) {
            // Falls back to DELETE when the entity names no method.
            method = "DELETE";
        }

        jdbcStdoutLog.log("cursor", "delete " + method + " " + url);

        restAPI.callDelete(url, method.trim().toUpperCase());
    }

    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        if (table == null) {
            throw new SQLException("Missing Table section");
        }

        Map<String, JdbcValue> row = new HashMap<>();

        if (isSystemTable) {
            // Precondition: open must have filled systemTableResultSet; null returned here marks
            // the end of data, as in the REST branch.
            if (!systemTableResultSet.next()) {
                return null;
            }

            for (int i = 0; i < tableColumnList.size(); i++) {
                JdbcColumnDescription columnName = tableColumnList.get(i);
                // Column i maps to ResultSet position i + 1 because JDBC columns count from 1.
                row.put(columnName.getColumnName(), JdbcValue.from(systemTableResultSet.getObject(i + 1)));
            }
        } else {
            Map<String, Object> dataRow = restAPICursor.nextRow();
            if (dataRow == null) {
                return null;
            }

            for (JdbcColumnDescription column : tableColumnList) {
                // Columns that are not referenced are left out of the map entirely rather than
                // stored as null.
                if (column.getIsReferenced()) {
                    // A column missing from the REST row yields null, which convertValue passes
                    // through as null.
                    Object value = convertValue(column, dataRow.get(column.getColumnName()));
                    row.put(column.getColumnName(), JdbcValue.from(value));
                }
            }
        }

        return row;
    }

    /**
     * Turns a raw REST value into the Java type for the column's JDBC type; null and empty text
     * both give null, and types not listed here are returned as the text. BIGINT "123" gives Long
     * 123, DECIMAL becomes Double, and BOOLEAN is true only for "true" ignoring case, so "yes"
     * gives false. Any parse failure becomes an SQLException naming the column.
     */
    private Object convertValue(JdbcColumnDescription column, Object value) throws SQLException {
        if (value == null) {
            return null;
        }

        String stringValue = String.valueOf(value);
        if (stringValue.length() == 0) {
            return null;
        }

        try {
            if (column.getDataType() == JDBCType.BIGINT.getVendorTypeNumber()) {
                return Long.valueOf(stringValue);
            }
            if (column.getDataType() == JDBCType.INTEGER.getVendorTypeNumber()) {
                return Integer.valueOf(stringValue);
            }
            if (column.getDataType() == JDBCType.DECIMAL.getVendorTypeNumber()
                    || column.getDataType() == JDBCType.DOUBLE.getVendorTypeNumber()) {
                return Double.valueOf(stringValue);
            }
            if (column.getDataType() == JDBCType.BOOLEAN.getVendorTypeNumber()) {
                return Boolean.valueOf(stringValue);
            }
            if (column.getDataType() == JDBCType.DATE.getVendorTypeNumber()) {
                // DATE values go through the full timestamp parsing and then drop the time part,
                // so date-only and date-time text are both accepted.
                return Date.valueOf(parseTimestamp(stringValue).toLocalDateTime().toLocalDate());
            }
            if (column.getDataType() == JDBCType.TIMESTAMP.getVendorTypeNumber()) {
                return parseTimestamp(stringValue);
            }
        } catch (Exception exc) {
            throw new SQLException(
                    "Cannot convert column \"" + column.getColumnName() + "\": " + exc.getMessage(),
                    exc
            );
        }

        return stringValue;
    }

    /**
     * Tries formats in a fixed order: ISO with offset, ISO local date-time, then the same again
     * with a space replaced by 'T', then Timestamp.valueOf with 'T' replaced by a space, and last
     * a plain ISO date at midnight. An offset is dropped, not converted: the wall-clock time in
     * the text is kept. Failures end in IllegalArgumentException quoting the original text.
     */
    static Timestamp parseTimestamp(String stringValue) {
        String text = stringValue.trim();
        Timestamp timestamp = tryParseIsoTimestamp(text);
        if (timestamp != null) {
            return timestamp;
        }

        if (text.indexOf(' ') >= 0) {
            // Lets space-separated text with an offset, such as "yyyy-MM-dd HH:mm:ss+02:00", reach
            // the offset parser, which Timestamp.valueOf cannot read.
            timestamp = tryParseIsoTimestamp(text.replace(' ', 'T'));
            if (timestamp != null) {
                return timestamp;
            }
        }

        try {
            // Covers the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f], which also allows one-digit
            // month and day that the ISO parsers reject.
            return Timestamp.valueOf(text.replace('T', ' '));
        } catch (IllegalArgumentException exc) {
            try {
                // Date-only text has no time part and is read as the start of that day.
                return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
            } catch (DateTimeParseException dateExc) {
                throw new IllegalArgumentException(
                        "Invalid timestamp value \"" + stringValue + "\"",
                        dateExc
                );
            }
        }
    }

    /**
     * Returns null instead of throwing so parseTimestamp can go on to its other formats; the
     * offset form is tried before the local one.
     */
    private static Timestamp tryParseIsoTimestamp(String text) {
        try {
            return Timestamp.valueOf(OffsetDateTime.parse(text).toLocalDateTime());
        } catch (DateTimeParseException exc) {
            try {
                return Timestamp.valueOf(LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            } catch (DateTimeParseException localDateTimeExc) {
                return null;
            }
        }
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }

        // Handed to the REST cursor; it is allowed before or after open, only not after close.
        restAPICursor.setFetchSize(fetchSize);
    }
}
