/*
 * Serves a fixed, made-up result for SELECT statements. After the caller hands over its column
 * list, each read builds one row from the column names and a running row number, and the third
 * read signals the end. Table, WHERE, ORDER BY, table-option and fetch-size settings are accepted
 * and ignored, and inserts are refused.
 */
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

public class DummyCursor implements LowLevelCursorInterface {

	/** Cursor closed. */
	private boolean closed;
	
	/** Row counter. */
	private int count;
	
	/**
	 * Columns stored by getSourceColumns and walked by read, so getSourceColumns must run before
	 * the first read.
	 */
	private List<JdbcColumnDescription> sourceColumnList;
	
	public DummyCursor() {
	}

	@Override
	public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
		if (sqlStatementType != SQLStatementType.SQL_SELECT) {
			throw new SQLException("Dummy jdbc is only implemented for Select statements");
		}
	}

	@Override
	public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
		// Resets the counter that read and nextRow share, so the same two rows can be produced
		// again after a new open.
		count = 0;
	}

	@Override
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		closed = true;
	}

	@Override
	public void setTable(boolean isSystemTable, String schema, String table) throws SQLException {
	}

	@Override
	public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
	}

	@Override
	public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow) throws SQLException {
		this.sourceColumnList=sourceColumnList;
	}

	@Override
	public void setWhereCondition(String whereCondition) throws SQLException {
		
	}

	@Override
	public void setOrderBy(String orderby) throws SQLException {
	}

	@Override
	public Map<String, JdbcValue> read() throws SQLException {
		Map<String, JdbcValue> row=null;
		// Example with columns "id" and "name": the first call yields id=id_1 and name=name_1, the
		// second yields id_2 and name_2, and the third returns null to end the result.
		if (count<2) {
			count++;
			row=new HashMap<String, JdbcValue>();
			for (int i=0; i<sourceColumnList.size(); i++) {
				JdbcColumnDescription columnName=this.sourceColumnList.get(i);
				row.put(columnName.getColumnName(), JdbcValue.from(columnName.getColumnName()+"_"+count));
			}
		}
		return row;
	}

	/**
	 * Alternative row source that draws from the same two-row counter as read and returns a
	 * two-element list of the row number as text and a constant string. For example, the first
	 * call gives ["1","xxxx"].
	 */
	public List<String> nextRow() throws SQLException {
		List<String> row=null;
		if (count<2) {
			count++;
			row=new ArrayList<String>();
			row.add(""+count);
			row.add("xxxx");
		}
		return row;
	}

	@Override
	public void setFetchSize(int fetchSize) throws SQLException {
	}

	@Override
	public int executeInsert(List<JdbcValue> values) throws SQLException {
		throw new SQLException("Insert for Dummy not yet implemented");
	}
	
}
