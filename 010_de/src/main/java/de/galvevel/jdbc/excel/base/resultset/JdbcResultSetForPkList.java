package de.galvevel.jdbc.excel.base.resultset;

import de.galvevel.jdbc.excel.base.JdbcPkListDescription;
import de.galvevel.jdbc.excel.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.excel.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class extends {@link JdbcAbstractResultSet} and implements a resultset for reading the primary key columns of a table.
 */
public class JdbcResultSetForPkList extends JdbcAbstractResultSet {

	/** a list of all primary columns for this resultset */
	private List<JdbcPkListDescription> jdbcPkListDescriptionList;

	/** the metadata for this resultset */
	private JdbcResultSetMetaData metaData;

	/** the current position in this resultset */
	private int position;

	/**
	 * Create a resultset of primary columns.
	 *
	 * @param jdbcPkListDescriptionList
	 *            list of primary columns that this resultset contains
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	public JdbcResultSetForPkList(final List<JdbcPkListDescription> jdbcPkListDescriptionList) throws SQLException {
		this.jdbcPkListDescriptionList = jdbcPkListDescriptionList;
		this.metaData = JdbcPkListDescription.getJdbcResultSetMetaData();
		// -1 places the cursor before the first row. An empty list makes the first next() return
		// false.
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		this.position++;
		return this.position < this.jdbcPkListDescriptionList.size();
	}

	@Override
	protected Object readObject(final int columnIndex) throws SQLException {
		checkClosed();
		// This rejects reads before the first next() as well as reads after the last row.
		if (this.position < 0 || this.position >= this.jdbcPkListDescriptionList.size()) {
			throw new SQLException("Cannot read past end of cursor");
		}
		final JdbcPkListDescription jdbcPkListDescription = this.jdbcPkListDescriptionList.get(this.position);
		// Indexes 1 to 6 follow the getPrimaryKeys column order, from TABLE_CAT to PK_NAME. They
		// must stay in line with JdbcPkListDescription.getJdbcResultSetMetaData, because label
		// lookups resolve through that metadata.
		switch (columnIndex) {
		case 1:
			return jdbcPkListDescription.getTableCat();
		case 2:
			return jdbcPkListDescription.getTableSchem();
		case 3:
			return jdbcPkListDescription.getTableName();
		case 4:
			return jdbcPkListDescription.getColumnName();
		case 5:
			return jdbcPkListDescription.getKeySeq();
		case 6:
			return jdbcPkListDescription.getPkName();
		default:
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
		// Labels are lowercased before the lookup.
		return this.metaData.getColumnIndex(columnLabel.toLowerCase());
	}
}
