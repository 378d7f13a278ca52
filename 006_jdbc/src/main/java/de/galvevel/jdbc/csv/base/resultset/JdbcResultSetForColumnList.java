/*
 * Serves a fixed list of column descriptions as a forward-only result set, with one row per list
 * entry and 24 columns read by position. The cursor position starts at -1, before the first row.
 * next advances it, and getObject reads the entry at the current position, so next must return
 * true before any read. Metadata comes from JdbcColumnDescription, and label lookups lower-case
 * the label first.
 */
package de.galvevel.jdbc.csv.base.resultset;

import de.galvevel.jdbc.csv.base.JdbcColumnDescription;
import de.galvevel.jdbc.csv.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.csv.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class JdbcResultSetForColumnList extends JdbcAbstractResultSet {

	private List<JdbcColumnDescription> jdbcColumnDescriptionList;
	private JdbcResultSetMetaData metaData;
	private int position;

	public JdbcResultSetForColumnList(final List<JdbcColumnDescription> jdbcColumnDescriptionList) throws SQLException {
		this.jdbcColumnDescriptionList = jdbcColumnDescriptionList;
		this.metaData = JdbcColumnDescription.getJdbcResultSetMetaData();
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		// Pre-increment: with 2 entries, successive calls move position to 0, 1 and 2 and return
		// true, true and false. Further calls keep raising position past the end.
		return ++position < jdbcColumnDescriptionList.size();
	}

	@Override
	public Object getObject(final int columnIndex) throws SQLException {
		checkClosed();
		// Once next has returned false, position is at or past the list size, so reading after the
		// end is rejected here.
		if (position >= jdbcColumnDescriptionList.size()) {
			throw new SQLException("Cannot read past end of resultset");
		}
		final JdbcColumnDescription jdbcColumnDescription = jdbcColumnDescriptionList.get(position);
		// Indexes are 1-based and follow the layout named in the trailing comments. Any index
		// outside 1 to 24 falls through to the exception below.
		switch (columnIndex) {
			case 1:
				return jdbcColumnDescription.getTableCat(); // TABLE_CAT
			case 2:
				return jdbcColumnDescription.getTableSchem(); // TABLE_SCHEM
			case 3:
				return jdbcColumnDescription.getTableName(); // TABLE_NAME
			case 4:
				return jdbcColumnDescription.getColumnName(); // COLUMN_NAME
			case 5:
				return jdbcColumnDescription.getDataType(); // DATA_TYPE
			case 6:
				return jdbcColumnDescription.getTypeName(); // TYPE_NAME
			case 7:
				return jdbcColumnDescription.getColumnSize(); // COLUMN_SIZE
			case 8:
				return jdbcColumnDescription.getBufferLength(); // BUFFER_LENGTH
			case 9:
				return jdbcColumnDescription.getDecimalDigits(); // DECIMAL_DIGITS
			case 10:
				return jdbcColumnDescription.getNumPrecRadix(); // NUM_PREC_RADIX
			case 11:
				return jdbcColumnDescription.getNullable(); // NULLABLE
			case 12:
				return jdbcColumnDescription.getRemarks(); // REMARKS
			case 13:
				return jdbcColumnDescription.getColumnDef(); // COLUMN_DEF
			case 14:
				return jdbcColumnDescription.getSqlDataType(); // SQL_DATA_TYPE
			case 15:
				return jdbcColumnDescription.getSqlDatetimeSub(); // SQL_DATETIME_SUB
			case 16:
				return jdbcColumnDescription.getCharOctedLength(); // CHAR_OCTET_LENGTH
			case 17:
				return jdbcColumnDescription.getOrdinalPosition(); // ORDINAL_POSITION
			case 18:
				return jdbcColumnDescription.getIsNullableString(); // IS_NULLABLE
			case 19:
				return jdbcColumnDescription.getScopeCatalog(); // SCOPE_CATALOG
			case 20:
				return jdbcColumnDescription.getScopeSchema(); // SCOPE_SCHEMA
			case 21:
				return jdbcColumnDescription.getScopeTable(); // SCOPE_TABLE
			case 22:
				return jdbcColumnDescription.getSourceDataType(); // SOURCE_DATA_TYPE
			case 23:
				return jdbcColumnDescription.getIsAutoincrement(); // IS_AUTOINCREMENT
			case 24:
				return jdbcColumnDescription.getIsGeneratedcolumn(); // IS_GENERATEDCOLUMN
		}
		throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		return metaData;
	}

	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException {
		// Because the label is lower-cased, "COLUMN_NAME" and "column_name" resolve to the same
		// index.
		return metaData.getColumnIndex(columnLabel.toLowerCase());
	}

}
