/*
 * Reads one table as rows of column values. The source is either an LDAP table through an
 * LdapAPICursor, or one of the metadata tables "table_list", "column_list" and "primary_key_list"
 * under schema "system", served from the connection's metadata result sets. The expected call
 * order is setSqlStatementType, setTable, optionally setWhereCondition and setFetchSize,
 * getSourceColumns, open, then read until it returns null, and close. setTable fixes the column
 * list and the system-table flag that open, read and setWhereCondition branch on. Only SELECT is
 * accepted, and table options, ORDER BY and inserts are refused.
 */
package de.galvevel.jdbc.ldap;

import de.galvevel.jdbc.ldap.api.LdapAPI;
import de.galvevel.jdbc.ldap.api.LdapAPICursor;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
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

public class LdapCursor implements LowLevelCursorInterface {
	
	private static final String TABLE_NAME_TABLES="table_list";
	
	private static final String TABLE_NAME_COLUMNS="column_list";
	
	private static final String TABLE_NAME_PKS="primary_key_list";
	
	private LdapLowLevelConnection levelConnection;
	
	/** LDAP perspective. */
	private LdapAPICursor ldapAPICursor;

	/** Cursor closed. */
	private boolean closed;
	
	/**
	 * Columns of the selected table, set by setTable. read maps values in this order and
	 * getSourceColumns copies it to the caller.
	 */
	private List<JdbcColumnDescription> tableColumnList;
	
	/**
	 * Metadata result set opened for system tables; read advances it by one row per call.
	 */
	private ResultSet systemTableResultSet;
	
	/**
	 * Table name lowercased by setTable; it stays null until setTable runs.
	 */
	private String table;
	
	private String whereCondition;
	
	/**
	 * Set from the schema name in setTable, not from setTable's own isSystemTable argument.
	 */
	private boolean isSystemTable;
	
	private SQLStatementType sqlStatementType;
	
	public LdapCursor(LdapLowLevelConnection levelConnection) {
		this.levelConnection=levelConnection;
		LdapAPI ldapAPI=this.levelConnection.getLdapAPI();
		// The API cursor is built up front from the connection's LdapAPI, so it exists before any
		// table is chosen.
		ldapAPICursor=new LdapAPICursor(ldapAPI);
	}
	
	@Override
	public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
		if (sqlStatementType != SQLStatementType.SQL_SELECT) {
			throw new SQLException("LDAP jdbc is only implemented for SELECT statements");
		}
		// Remembered so that getSourceColumns can reject a COLUMNS section for SELECT.
		this.sqlStatementType=sqlStatementType;
	}

	@Override
	public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
		if (isSystemTable) {
			if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
				// Null catalog and schema with "%" patterns request every table, column or key the
				// connection knows.
				this.systemTableResultSet=levelConnection.getTables(null, null, "%", null);
			} else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
				this.systemTableResultSet=levelConnection.getColumns(null, null, "%", "%");
			} else if (TABLE_NAME_PKS.equalsIgnoreCase(table)) {
				this.systemTableResultSet=levelConnection.getPrimaryKeys(null, null, "%");
			} else {
				throw new SQLException("System table \""+table+"\" does not exist");
			}
		} else {
			if (closed) {
				throw new SQLException("Cursor already closed");
			}
			// Passes the table, columns and WHERE text gathered by earlier calls, so setTable, and
			// setWhereCondition if used, must come first.
			ldapAPICursor.open(table, tableColumnList, whereCondition, ioPerformanceLogger);
		}
	}

	@Override
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		// The flag is set before the API cursor is closed, so a second close returns early even if
		// the first one threw.
		closed=true;
		
		ldapAPICursor.close();
	}

	@Override
	public void setTable(boolean isSystemTable, String schema, String table) throws SQLException {
		if (closed) {
			throw new SQLException("Cursor already closed");
		}

		// A true argument is always rejected here; system tables are chosen by naming the schema
		// "system" instead.
		if (isSystemTable) {
			throw new SQLException("FILES keyword not supported");
		}

		// Lowercased for open and for the API column lookup, while the error messages quote the
		// name as given.
		this.table=table != null ? table.toLowerCase() : null;

		// "system" matches in any case, such as "SYSTEM", and the table name then picks one of
		// three fixed column lists.
		if (schema != null && "system".equalsIgnoreCase(schema)) {
			this.isSystemTable = true;
			
			if (TABLE_NAME_TABLES.equalsIgnoreCase(table)) {
				tableColumnList=JdbcTableDescription.JDBC_COLUMN_DESCRIPTION_LIST; 
			} else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table)) {
				tableColumnList=JdbcColumnDescription.JDBC_COLUMN_DESCRIPTION_LIST; 
			} else if (TABLE_NAME_PKS.equalsIgnoreCase(table)) {
				tableColumnList=JdbcPkListDescription.JDBC_COLUMN_DESCRIPTION_LIST; 
			} else {
				throw new SQLException("Systemtable \""+table+"\" does not exist");
			}
		} else {
			// A null schema or "public" in any case selects an LDAP table; any other schema fails.
			if (schema != null && !"public".equalsIgnoreCase(schema)) {
				throw new SQLException("Schema \""+schema+"\" does not exist");
			}
			
			tableColumnList=levelConnection.getLdapAPI().getTableColumns(this.table);
			// An empty or null column list from the API is treated as a missing table.
			if (tableColumnList == null || tableColumnList.isEmpty()) {
				throw new SQLException("Table \""+table+"\" does not exist or has no columns");
			}
		}
	}

	@Override
	public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
		throw new SQLException("Table options are not supported by this driver");
	}

	@Override
	public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow) throws SQLException {
		if (closed) {
			throw new SQLException("Cursor already closed");
		}
		if (table == null) {
			throw new SQLException("Missing Table section");
		}
		// setSqlStatementType stores only SELECT, so once it has run, any non-null defined column
		// list fails.
		if (definedColumnList != null) {
			if (sqlStatementType == SQLStatementType.SQL_SELECT) {
				throw new SQLException("COLUMNS section is not supported by this driver");
			}
		}
		// Appends to the caller's list without clearing it, keeping table column order.
		for (JdbcColumnDescription tableColumn : tableColumnList) {
			sourceColumnList.add(tableColumn);
		}
	}

	@Override
	public void setWhereCondition(String whereCondition) throws SQLException {
		if (closed) {
			throw new SQLException("Cursor already closed");
		}

		// WHERE text is dropped for system tables, which are always read in full.
		if (this.isSystemTable) {
			// Not supported
			return;
		}
		
		this.whereCondition = whereCondition;
	}

	@Override
	public void setOrderBy(String orderby) throws SQLException {
		throw new SQLException("Order by clause is not supported by this driver");
	}

	@Override
	public int executeInsert(List<JdbcValue> values) throws SQLException {
		throw new SQLException("Insert for LDAP not yet implemented");
	}
	
	@Override
	public Map<String, JdbcValue> read() throws SQLException {
		if (closed) {
			throw new SQLException("Cursor already closed");
		}

		if (table == null) {
			throw new SQLException("Missing Table section");
		}
		
		
		Map<String, JdbcValue> row=new HashMap<String, JdbcValue>();
		if (isSystemTable) {
			// Returns null to signal the end once the metadata result set has no further row.
			if (!systemTableResultSet.next()) {
				return null;
			}
			for (int i=0; i<tableColumnList.size(); i++) {
				JdbcColumnDescription columnName=tableColumnList.get(i);
				// Values are taken by position, column i+1 of the result set, in tableColumnList
				// order, so both must list the columns in the same order.
				row.put(columnName.getColumnName(), JdbcValue.from(systemTableResultSet.getObject(i+1)));
			}
		} else {
			// A null from the API cursor marks the end of the LDAP result.
			Map<String, Object> cols=ldapAPICursor.nextRow();
			if (cols == null) {
				return null;
			}
			for (int i=0; i<tableColumnList.size(); i++) {
				JdbcColumnDescription column=tableColumnList.get(i);
				// Only columns marked as referenced enter the row. The lowercased column name
				// serves both as the row key and as the key for looking up the value in the API
				// row.
				if (column.getIsReferenced()) {
    				String columnName=column.getColumnName().toLowerCase();
    				Object value=cols.get(columnName);
    				// An attribute absent from the API row yields JdbcValue.NULL rather than a
    				// missing key.
    				if (value == null) {
    					row.put(columnName, JdbcValue.NULL);
    				} else {
       					row.put(columnName, JdbcValue.from(value));
    				}
				}
			}
		}
		
		return row;
	}

	@Override
	public void setFetchSize(int fetchSize) throws SQLException {
		if (closed) {
			throw new SQLException("Cursor already closed");
		}

		// Forwards the fetch size to the API cursor, which the constructor always creates.
		if (this.ldapAPICursor != null) {
			this.ldapAPICursor.setFetchSize(fetchSize);
		}		
	}
}
