/*
 * Reads rows, keyed by column name, from a Meta table or from one of three system tables. The
 * calls must come in this order: setTable picks the column list and decides whether the table is a
 * system table; setWhereCondition may follow; then open; then read until it returns null; then
 * close. System tables, in schema "system", are read from the connection's metadata result sets.
 * Other tables stream rows from a MetaAPICursor, and only referenced columns are copied from them.
 * Only SELECT statements are accepted; order by, table options, inserts and a COLUMNS section are
 * refused with SQLException.
 */
package de.galvevel.jdbc.meta;

import de.galvevel.jdbc.meta.api.MetaAPICursor;
import de.galvevel.jdbc.meta.filter.MetaFilter;
import de.galvevel.jdbc.meta.filter.MetaFilterParser;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cursor of the Meta driver: reads a Meta table through MetaAPICursor, or serves the system tables.
 * The FILTER takes the parameters of MetaFilterParser (von_dt, bis_dt, load_type, page_id, insta_user_id).
 */
public class MetaCursor implements LowLevelCursorInterface {

    /**
     * Names of the three system tables. They are compared ignoring case in both setTable and open.
     */
    private static final String TABLE_NAME_TABLES = "table_list";
    private static final String TABLE_NAME_COLUMNS = "column_list";
    private static final String TABLE_NAME_PKS = "pk_list";

    private final MetaLowLevelConnection levelConnection;
    private final MetaAPICursor metaAPICursor;
    /**
     * Once set, open and read throw SQLException, and close returns at once.
     */
    private boolean closed;
    private List<JdbcColumnDescription> tableColumnList;
    /**
     * Filled by open, and only for system tables; read advances it one row per call.
     */
    private ResultSet systemTableResultSet;
    private String table;
    private MetaFilter filter;
    /**
     * Set by setTable when the schema is "system". It decides whether open and read use
     * systemTableResultSet or metaAPICursor.
     */
    private boolean isSystemTable;

    public MetaCursor(JdbcStdoutLog jdbcStdoutLog, MetaLowLevelConnection levelConnection) {
        this.levelConnection = levelConnection;
        this.metaAPICursor = new MetaAPICursor(levelConnection.getMetaAPI(), jdbcStdoutLog);
    }

    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        if (sqlStatementType != SQLStatementType.SQL_SELECT) {
            throw new SQLException("Meta jdbc is only implemented for Select statements");
        }
    }

    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }
        // setTable already rejected unknown system table names, so the final else here always
        // means pk_list. The "%" patterns select every table, and the null schema passes the
        // connection's schema check.
        if (isSystemTable) {
            if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getTables(null, null, "%", null);
            } else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
                systemTableResultSet = levelConnection.getColumns(null, null, "%", "%");
            } else {
                systemTableResultSet = levelConnection.getPrimaryKeys(null, null, "%");
            }
        } else {
            // filter is still null here if setWhereCondition was never called.
            metaAPICursor.open(table, tableColumnList, filter);
        }
    }

    @Override
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        // The flag is set before the API cursor is closed, so a second close returns early even if
        // this first close throws.
        closed = true;
        metaAPICursor.close();
    }

    @Override
    public void setTable(boolean isSystemTable, String schema, String table) throws SQLException {
        // This parameter is the FILES keyword flag. It is separate from the field of the same
        // name, which is derived from the schema below.
        if (isSystemTable) {
            throw new SQLException("FILES keyword not supported");
        }
        this.table = table;
        // The schema comparison ignores case. A null schema or "public" means a regular Meta
        // table; any other schema is rejected.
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
            // Looked up once for each setTable call. read later uses each entry's getIsReferenced
            // flag to decide which columns to copy.
            tableColumnList = levelConnection.getMetaAPI().getTableColumns(table);
        }
    }

    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
        throw new SQLException("Table options are not supported by this driver");
    }

    @Override
    public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow)
            throws SQLException {
        if (definedColumnList != null) {
            throw new SQLException("COLUMNS section is not supported by this driver");
        }
        // Adds every column of the table; headerRow is not used.
        sourceColumnList.addAll(tableColumnList);
    }

    @Override
    public void setWhereCondition(String whereCondition) throws SQLException {
        // Must run after setTable, because isSystemTable is only set there. The parsed filter
        // reaches the API cursor when open runs.
        if (isSystemTable) {
            throw new SQLException("FILTER condition for system tables not allowed");
        }
        this.filter = MetaFilterParser.parse(whereCondition);
    }

    @Override
    public void setOrderBy(String orderby) throws SQLException {
        throw new SQLException("Order by clause is not supported by this driver");
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        throw new SQLException("Insert for Meta not yet implemented");
    }

    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        if (closed) {
            throw new SQLException("Cursor already closed");
        }
        Map<String, JdbcValue> row = new HashMap<>();
        if (isSystemTable) {
            // Columns are read by position: entry i of tableColumnList is taken from result set
            // index i + 1. The list order must therefore match the columns of the connection's
            // system result sets.
            if (!systemTableResultSet.next()) {
                return null;
            }
            for (int i = 0; i < tableColumnList.size(); i++) {
                row.put(tableColumnList.get(i).getColumnName(), JdbcValue.from(systemTableResultSet.getObject(i + 1)));
            }
            return row;
        }
        // A null from the API cursor marks the end of the data, and read passes it on as null.
        Map<String, Object> dataRow = metaAPICursor.nextRow();
        if (dataRow == null) {
            return null;
        }
        for (JdbcColumnDescription column : tableColumnList) {
            // Unreferenced columns are left out of the map entirely. A referenced column that is
            // missing from dataRow is stored as JdbcValue.from(null).
            if (column.getIsReferenced()) {
                row.put(column.getColumnName(), JdbcValue.from(dataRow.get(column.getColumnName())));
            }
        }
        return row;
    }

    /**
     * The fetch size has no effect on either reading path.
     */
    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
    }
}
