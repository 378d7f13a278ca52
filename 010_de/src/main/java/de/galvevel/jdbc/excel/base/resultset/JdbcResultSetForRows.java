package de.galvevel.jdbc.excel.base.resultset;

import de.galvevel.jdbc.excel.base.JdbcColumnDescription;
import de.galvevel.jdbc.excel.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.excel.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class extends {@link JdbcAbstractResultSet} and implements a resultset over a predefined list of rows.
 */
public class JdbcResultSetForRows extends JdbcAbstractResultSet {

	/** the rows of this resultset */
	private final List<Object[]> rows;

	/** a description of the columns for this resultset */
	private final JdbcResultSetMetaData metaData;

	/** the current position of the resultset cursor */
	private int position;

	/**
	 * Create a resultset with the given column definitions and the predefined list of rows.
	 *
	 * @param columns
	 *            columns definitions
	 * @param rows
	 *            the rows for the resultset
	 */
	public JdbcResultSetForRows(final List<JdbcColumnDescription> columns, final List<Object[]> rows) {
		this.rows = rows;
		this.metaData = new JdbcResultSetMetaData(columns);
		// -1 places the cursor before the first row. An empty row list makes the first next()
		// return false.
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		this.position++;
		return this.position < this.rows.size();
	}

	@Override
	protected Object readObject(final int columnIndex) throws SQLException {
		checkClosed();
		if (this.position < 0 || this.position >= rows.size()) {
			throw new SQLException("Cannot read past end of resultset");
		}
		final Object[] row = rows.get(this.position);
		// The index is checked against the current row's own length, not against the metadata
		// column count. A row shorter than the metadata fails on its missing columns.
		if (columnIndex <= 0 || columnIndex > row.length) {
			throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
		}
		// JDBC column indexes start at 1, while array indexes start at 0.
		return row[columnIndex - 1];
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		return this.metaData;
	}

	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException {
		return this.metaData.getColumnIndex(columnLabel.toLowerCase());
	}
}
