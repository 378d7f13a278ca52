/*
 * Streams the rows of an executed statement: each next pulls one row from JdbcSQL.fetch, and
 * getObject reads a cell of that row by 1-based index. Column metadata is built once from the
 * statement's metadata column list. The connection's client info "NullToEmptyStrings" changes what
 * comes back. "true" or "empty" turn nulls into empty strings, "true" also returns Boolean and
 * Double values as text, and "null" turns empty values into null.
 */
package de.galvevel.jdbc.csv.base.resultset;

import de.galvevel.jdbc.csv.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.csv.base.JdbcValue;
import de.galvevel.jdbc.csv.base.abstrct.JdbcAbstractResultSet;
import de.galvevel.jdbc.csv.base.exception.JdbcSQLException;
import de.galvevel.jdbc.csv.base.intrfc.JdbcStatementInterface;
import de.galvevel.jdbc.csv.sql.JdbcSQL;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * result set for executing a statement
 *
 */
public class JdbcResultSetForStatement extends JdbcAbstractResultSet {

	private List<JdbcValue> row;
	private JdbcSQL jdbcSQL;
	private JdbcStatementInterface statement;

	private JdbcResultSetMetaData metaData;

	public JdbcResultSetForStatement(final JdbcSQL jdbcSQL, final JdbcStatementInterface statement) throws SQLException {
		this.jdbcSQL = jdbcSQL;
		this.statement = statement;
		this.metaData = new JdbcResultSetMetaData(jdbcSQL.getMetadataColumnList());
	}

	@Override
	public boolean next() throws SQLException {
		try {
			// The timer is stopped in finally, so time is recorded even when checkClosed or fetch
			// throws.
			statement.getConnection().startTotalTimer();
			checkClosed();
			row = jdbcSQL.fetch();
			// The count rises on every call, including the last one, where fetch returns null and
			// no row is read.
			statement.getConnection().incRowCount();
			return row != null;
		}
		finally {
			statement.getConnection().stopTotalTimer();
		}
	}

	private JdbcValue getCell(final int columnIndex) throws SQLException {
		checkClosed();
		if (row == null) {
			throw new JdbcSQLException("Cannot read past end of cursor");
		}
		// The index is checked against the metadata column count. With 3 columns, index 3 reads
		// row element 2, while 0 or 4 throws.
		if (columnIndex <= 0 || columnIndex > getMetaData().getColumnCount()) {
			throw new JdbcSQLException("Column index \"" + columnIndex + "\" out of bounds");
		}
		JdbcValue jdbcValue = row.get(columnIndex - 1);
		// A missing cell is replaced by JdbcValue.NULL, so getObject treats it like a null value.
		if (jdbcValue == null) {
			jdbcValue = JdbcValue.NULL;
		}
		return jdbcValue;
	}

	@Override
	public Object getObject(final int columnIndex) throws SQLException {
		checkClosed();
		final JdbcValue jdbcValue = getCell(columnIndex);
		final String nullStringsToEmpty = statement.getConnection().getClientInfo("NullToEmptyStrings");
		if (jdbcValue == JdbcValue.NULL || null == jdbcValue.getValue()) {
			// null value
			if ("true".equalsIgnoreCase(nullStringsToEmpty) || "empty".equalsIgnoreCase(nullStringsToEmpty)) {
				return "";
			}
			return null;
		}
		if ((jdbcValue.getValue() instanceof Boolean || jdbcValue.getValue() instanceof Double) && "true".equalsIgnoreCase(nullStringsToEmpty)) {
			return jdbcValue.getValue().toString();
		}
		if (("null".equalsIgnoreCase(nullStringsToEmpty)) && jdbcValue.getValue().toString().length() == 0) {
			return null;
		}
		return jdbcValue.getValue();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		return metaData;
	}

	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException {
		return this.metaData.getColumnIndex(columnLabel);
	}

}
