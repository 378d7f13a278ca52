package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * The {@link java.sql.ResultSet} implementation for a list of (already existing) rows.
 *
 */
public class JdbcResultSetForRows extends JdbcAbstractResultSet {

	/**
	 * The "raw" row data given.
	 */
	private final List<Object[]> rows;

	/**
	 * The one and only (global) {@link ResultSetMetaData} instance of this result set.
	 */
	private final JdbcResultSetMetaData metaData;

	/**
	 * The actual index / position in the row list (used by the {@link #next()} method).
	 */
	private int position;

	/**
	 * Constructor.
	 *
	 * @param columns The list of column descriptions.
	 * @param rows    The list of rows of the result set.
	 */
	public JdbcResultSetForRows(final List<JdbcColumnDescription> columns, final List<Object[]> rows)
	{
		// Remember the list of rows
		this.rows = rows;
		// Create the meta data
		this.metaData = new JdbcResultSetMetaData(columns);
		// Set the position to the beginning of the result set
		this.position = -1;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.sql.ResultSet#next()
	 */
	@Override
	public boolean next() throws SQLException
	{
		// First, check for a closed result set
		this.checkClosed();
		// Increment the position
		++this.position;
		// Return whether the new position points to an existing row
		return this.position < this.rows.size();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet#readObject(int)
	 */
	@Override
	protected Object readObject(final int columnIndex) throws SQLException
	{
		// First, check for a closed result set
		this.checkClosed();
		// Check for the current position
		if (this.position < 0 || this.position >= this.rows.size()) {
			// The position is -1 before the first next(). Once next() has returned false, the
			// position is at or past the row count, so every read fails here.
			throw new SQLException("Cannot read past end of resultset");
		}
		// Grab the current row
		final Object[] row = this.rows.get(this.position);
		// Consider the columns of the result set beginning at 1
		if (columnIndex <= 0 || columnIndex > row.length) {
			// The bound is the length of the current row, not the metadata column count, so a
			// shorter row fails only when it is read.
			throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
		}
		// Columns are 1-based: column 1 reads row[0]. The stored object is returned without
		// conversion.
		return row[columnIndex - 1];
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.sql.ResultSet#getMetaData()
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		// First, check for a closed result set
		this.checkClosed();
		// Return the already created meta data instance
		return this.metaData;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet#getColumnIndex(java.lang.String)
	 */
	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException
	{
		// Get column information from the meta data
		return this.metaData.getColumnIndex(columnLabel.toLowerCase());
	}

}
