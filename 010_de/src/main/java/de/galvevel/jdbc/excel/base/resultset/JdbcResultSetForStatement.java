package de.galvevel.jdbc.excel.base.resultset;

import de.galvevel.jdbc.excel.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.excel.base.JdbcValue;
import de.galvevel.jdbc.excel.base.abstrct.JdbcAbstractResultSet;
import de.galvevel.jdbc.excel.base.exception.JdbcSQLException;
import de.galvevel.jdbc.excel.base.intrfc.JdbcStatementInterface;
import de.galvevel.jdbc.excel.sql.JdbcSQL;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class implements a resultset for a executed statement.
 */
public class JdbcResultSetForStatement extends JdbcAbstractResultSet {

	/** the current row */
	private List<JdbcValue> row;

	/** the SQL interface */
	private JdbcSQL jdbcSQL;

	/** the statement */
	private JdbcStatementInterface statement;

	/** the metadata for the resultset */
	private JdbcResultSetMetaData metaData;

	/** the amount of returned rows so far */
	private int returnedRows;

	/**
	 * Create an instance for the given SQL statement.
	 *
	 * @param jdbcSQL
	 *            the SQL interface instance
	 * @param statement
	 *            the statement to execute
	 * @throws SQLException
	 *             if an error occurs
	 */
	public JdbcResultSetForStatement(final JdbcSQL jdbcSQL, final JdbcStatementInterface statement) throws SQLException {
		this.jdbcSQL = jdbcSQL;
		this.statement = statement;
		this.metaData = new JdbcResultSetMetaData(jdbcSQL.getMetadataColumnList());
	}

	@Override
	public boolean next() throws SQLException {
		try {
			// The timer starts inside the try, so the finally block stops it even if checkClosed
			// or fetch throws.
			this.statement.getConnection().startTotalTimer();
			checkClosed();

			final int maxRows = this.statement.getMaxRows();
			// A maxRows of 0 means no limit. Once the limit is reached, row is cleared so getCell
			// reports end of cursor and no further fetch happens. For example, with maxRows 2 the
			// third next() returns false.
			if (maxRows > 0 && this.returnedRows >= maxRows) {
				this.row = null;
				return false;
			}
			this.row = this.jdbcSQL.fetch();
			// This counts every fetch, including the last one, which returns null at the end.
			this.statement.getConnection().incRowCount();
			if (this.row != null) {
				this.returnedRows++;
			}
			return this.row != null;
		} finally {
			this.statement.getConnection().stopTotalTimer();
		}
	}

	/**
	 * Return the value of the given column as JdbcValue.
	 *
	 * @param columnIndex
	 *            the index of the requested column
	 * @return value of column as JdbcValue
	 * @throws SQLException
	 *             if an error occurs
	 */
	private JdbcValue getCell(final int columnIndex) throws SQLException {
		checkClosed();
		if (this.row == null) {
			throw new JdbcSQLException("Cannot read past end of cursor");
		}
		if (columnIndex <= 0 || columnIndex > getMetaData().getColumnCount()) {
			throw new JdbcSQLException("Column index \"" + columnIndex + "\" out of bounds");
		}
		// A missing cell is treated as SQL NULL.
		JdbcValue r = this.row.get(columnIndex - 1);
		if (r == null) {
			r = JdbcValue.NULL;
		}
		return r;
	}

	@Override
	protected Object readObject(final int columnIndex) throws SQLException {
		checkClosed();
		final JdbcValue r = getCell(columnIndex);
		// NullToEmptyStrings: "true" or "empty" turns nulls into "", "true" also returns Boolean
		// and Double values as text, and "null" turns empty strings into null. Any other setting
		// returns values unchanged.
		final String nullStringsToEmpty = this.statement.getConnection().getClientInfo("NullToEmptyStrings");
		if (r == JdbcValue.NULL || r.getValue() == null) {
			if ("true".equalsIgnoreCase(nullStringsToEmpty) || "empty".equalsIgnoreCase(nullStringsToEmpty)) {
				return "";
			}
			return null;
		}

		if ((r.getValue() instanceof Boolean || r.getValue() instanceof Double) && "true".equalsIgnoreCase(nullStringsToEmpty)) {
			return r.getValue().toString();
		} else if ("null".equalsIgnoreCase(nullStringsToEmpty) && r.getValue().toString().length() == 0) {
			return null;
		}
		return r.getValue();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		return this.metaData;
	}

	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException {
		// Unlike the metadata result sets, the label is not lowercased, so it must match the
		// column name exactly.
		return this.metaData.getColumnIndex(columnLabel);
	}
}
