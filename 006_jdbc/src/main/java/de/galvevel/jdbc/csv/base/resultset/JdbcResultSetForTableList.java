/*
 * Presents a list of table descriptions as a forward-only result set with ten columns per row,
 * read by position. The cursor starts at -1, before the first entry. next advances it and reports
 * whether an entry exists there, getObject reads the current entry, and getMetaData returns the
 * metadata taken from JdbcTableDescription.
 */
package de.galvevel.jdbc.csv.base.resultset;

import de.galvevel.jdbc.csv.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.csv.base.JdbcTableDescription;
import de.galvevel.jdbc.csv.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class JdbcResultSetForTableList extends JdbcAbstractResultSet {

	private List<JdbcTableDescription> jdbcTableDescriptionList;
	private JdbcResultSetMetaData metaData;
	private int position;

	public JdbcResultSetForTableList(final List<JdbcTableDescription> jdbcTableDescriptionList) throws SQLException {
		this.jdbcTableDescriptionList = jdbcTableDescriptionList;
		this.metaData = JdbcTableDescription.getJdbcResultSetMetaData();
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		return ++position < jdbcTableDescriptionList.size();
	}

	@Override
	public Object getObject(final int columnIndex) throws SQLException {
		checkClosed();
		// After next has returned false, position is at or past the list size, so reading there
		// throws instead of indexing beyond the list.
		if (position >= jdbcTableDescriptionList.size()) {
			throw new SQLException("Cannot read past end of cursor");
		}
		final JdbcTableDescription jdbcTableDescription = jdbcTableDescriptionList.get(position);
		// Indexes 1 to 10 follow the layout in the trailing comments; for example, index 4 gives
		// the table type. Any other index throws below.
		switch (columnIndex) {
			case 1:
				return jdbcTableDescription.getTableCat(); // TABLE_CAT
			case 2:
				return jdbcTableDescription.getTableSchem(); // TABLE_SCHEM
			case 3:
				return jdbcTableDescription.getTableName(); // TABLE_NAME
			case 4:
				return jdbcTableDescription.getTableType(); // TABLE_TYPE
			case 5:
				return jdbcTableDescription.getRemarks(); // REMARKS
			case 6:
				return jdbcTableDescription.getTypeCat(); // TYPE_CAT
			case 7:
				return jdbcTableDescription.getTypeSchem(); // TYPE_SCHEM
			case 8:
				return jdbcTableDescription.getTypeName(); // TYPE_NAME
			case 9:
				return jdbcTableDescription.getSelfReferencingCol(); // SELF_REFERENCING_COL_NAME
			case 10:
				return jdbcTableDescription.getRefGeneration(); // REF_GENERATION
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
		// Lower-casing means "TABLE_NAME" and "table_name" find the same column.
		return metaData.getColumnIndex(columnLabel.toLowerCase());
	}

}
