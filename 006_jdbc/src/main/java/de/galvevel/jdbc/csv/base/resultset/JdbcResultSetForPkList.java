/*
 * Presents a list of primary key descriptions as a forward-only result set with six columns per
 * row, read by position. next moves a cursor that starts at -1 along the list, and getObject reads
 * the entry at that position. Labels are lower-cased before the lookup in the metadata taken from
 * JdbcPkListDescription.
 */
package de.galvevel.jdbc.csv.base.resultset;

import de.galvevel.jdbc.csv.base.JdbcPkListDescription;
import de.galvevel.jdbc.csv.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.csv.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * result set to return primary key descriptions
 *
 */
public class JdbcResultSetForPkList extends JdbcAbstractResultSet {

	private List<JdbcPkListDescription> jdbcPkListDescriptionList;
	private JdbcResultSetMetaData metaData;
	private int position;

	public JdbcResultSetForPkList(final List<JdbcPkListDescription> jdbcPkListDescriptionList) throws SQLException {
		this.jdbcPkListDescriptionList = jdbcPkListDescriptionList;
		this.metaData = JdbcPkListDescription.getJdbcResultSetMetaData();
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		// Returns false once position reaches the list size, so an empty list gives false on the
		// first call.
		return ++position < jdbcPkListDescriptionList.size();
	}

	@Override
	public Object getObject(final int columnIndex) throws SQLException {
		checkClosed();
		if (position >= jdbcPkListDescriptionList.size()) {
			throw new SQLException("Cannot read past end of cursor");
		}
		final JdbcPkListDescription jdbcPkListDescription = jdbcPkListDescriptionList.get(position);
		// Indexes 1 to 6 match the layout in the trailing comments, with KEY_SEQ giving the
		// column's place within the key. Any other index throws below.
		switch (columnIndex) {
			case 1:
				return jdbcPkListDescription.getTableCat(); // TABLE_CAT
			case 2:
				return jdbcPkListDescription.getTableSchem(); // TABLE_SCHEM
			case 3:
				return jdbcPkListDescription.getTableName(); // TABLE_NAME
			case 4:
				return jdbcPkListDescription.getColumnName(); // COLUMN_NAME
			case 5:
				return jdbcPkListDescription.getKeySeq(); // KEY_SEQ
			case 6:
				return jdbcPkListDescription.getPkName(); // PK_NAME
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
		return metaData.getColumnIndex(columnLabel.toLowerCase());
	}

}
