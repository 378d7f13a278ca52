/*
 * Serves a given list of column descriptions as a forward-only result set with one row per
 * description. position starts before the first row, and next() moves it forward. readObject maps
 * 1-based column indexes onto the description's getters in the DatabaseMetaData.getColumns layout.
 * Metadata and label lookup use that same fixed 24-column shape.
 */
package de.galvevel.jdbc.excel.base.resultset;

import de.galvevel.jdbc.excel.base.JdbcColumnDescription;
import de.galvevel.jdbc.excel.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.excel.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class extends {@link JdbcAbstractResultSet} and implements a resultset for reading the list of columns for a table.
 */
public class JdbcResultSetForColumnList extends JdbcAbstractResultSet {

	/** a list of all columns for this resultset */
	private List<JdbcColumnDescription> jdbcColumnDescriptionList;

	/** the metadata for this resultset */
	private JdbcResultSetMetaData metaData;

	/** the current position in this resultset */
	private int position;

	/**
	 * Create a resultset for the list of columns for a table.
	 *
	 * @param jdbcColumnDescriptionList
	 *            the list of columns that this resultset contains
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	public JdbcResultSetForColumnList(final List<JdbcColumnDescription> jdbcColumnDescriptionList) throws SQLException {
		// The list is stored by reference, so later changes to it show up in the rows read
		// afterwards.
		this.jdbcColumnDescriptionList = jdbcColumnDescriptionList;
		// The metadata comes from JdbcColumnDescription, not from the list, so it describes these
		// result columns rather than the listed table's columns.
		this.metaData = JdbcColumnDescription.getJdbcResultSetMetaData();
		// -1 places the cursor before the first row, so any read before the first next() fails the
		// range check.
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		this.position++;
		// With 3 descriptions, next() returns true at positions 0, 1 and 2 and false at 3. Later
		// calls keep raising position, and reads then fail.
		return this.position < this.jdbcColumnDescriptionList.size();
	}

	@Override
	protected Object readObject(final int columnIndex) throws SQLException {
		checkClosed();
		// Covers reads both before the first next() (position -1) and after the end (position >=
		// size).
		if (this.position < 0 || this.position >= this.jdbcColumnDescriptionList.size()) {
			throw new SQLException("Cannot read past end of resultset");
		}
		final JdbcColumnDescription jdbcColumnDescription = this.jdbcColumnDescriptionList.get(this.position);
		// Indexes follow the getColumns order, from TABLE_CAT at 1 to IS_GENERATEDCOLUMN at 24.
		// For example, columnIndex 5 yields DATA_TYPE and 17 yields ORDINAL_POSITION.
		switch (columnIndex) {
		case 1:
			return jdbcColumnDescription.getTableCat();
		case 2:
			return jdbcColumnDescription.getTableSchem();
		case 3:
			return jdbcColumnDescription.getTableName();
		case 4:
			return jdbcColumnDescription.getColumnName();
		case 5:
			return jdbcColumnDescription.getDataType();
		case 6:
			return jdbcColumnDescription.getTypeName();
		case 7:
			return jdbcColumnDescription.getColumnSize();
		case 8:
			return jdbcColumnDescription.getBufferLength();
		case 9:
			return jdbcColumnDescription.getDecimalDigits();
		case 10:
			return jdbcColumnDescription.getNumPrecRadix();
		case 11:
			return jdbcColumnDescription.getNullable();
		case 12:
			return jdbcColumnDescription.getRemarks();
		case 13:
			return jdbcColumnDescription.getColumnDef();
		case 14:
			return jdbcColumnDescription.getSqlDataType();
		case 15:
			return jdbcColumnDescription.getSqlDatetimeSub();
		case 16:
			return jdbcColumnDescription.getCharOctedLength();
		case 17:
			return jdbcColumnDescription.getOrdinalPosition();
		case 18:
			return jdbcColumnDescription.getIsNullableString();
		case 19:
			return jdbcColumnDescription.getScopeCatalog();
		case 20:
			return jdbcColumnDescription.getScopeSchema();
		case 21:
			return jdbcColumnDescription.getScopeTable();
		case 22:
			return jdbcColumnDescription.getSourceDataType();
		case 23:
			return jdbcColumnDescription.getIsAutoincrement();
		case 24:
			return jdbcColumnDescription.getIsGeneratedcolumn();
		default:
			// Reached for 0, negative indexes or anything above 24.
			throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
		}
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		return this.metaData;
	}

	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException {
		// The label is lowercased before lookup, so COLUMN_NAME and column_name give the same
		// index.
		return this.metaData.getColumnIndex(columnLabel.toLowerCase());
	}
}
