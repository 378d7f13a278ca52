package de.galvevel.jdbc.excel.base.resultset;

import de.galvevel.jdbc.excel.base.JdbcColumnDescription;
import de.galvevel.jdbc.excel.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.excel.base.abstrct.JdbcAbstractResultSet;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class extends {@link JdbcAbstractResultSet} and implements a resultset for reading the list of schemas in a JDBC connection.
 */
public class JdbcResultSetForSchemaList extends JdbcAbstractResultSet {

	/** a description of the columns for this resultset */
	private static final List<JdbcColumnDescription> COLUMNS = List.of(new JdbcColumnDescription("table_schem", JDBCType.VARCHAR.getVendorTypeNumber(),
			JDBCType.VARCHAR.getName()), new JdbcColumnDescription("table_catalog", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()));

	/** the boolean value if the schema is included in this list or not */
	private final boolean includePublic;

	/** the meta data for this resultset */
	private final JdbcResultSetMetaData metaData;

	/** the position in this resultset */
	private int position;

	/**
	 * Create a resultset with the given boolean value if the schema is included or not.
	 *
	 * @param includePublic
	 *            the boolean value if the schema is included or not
	 */
	public JdbcResultSetForSchemaList(final boolean includePublic) {
		this.includePublic = includePublic;
		this.metaData = new JdbcResultSetMetaData(COLUMNS);
		this.position = -1;
	}

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		this.position++;
		// When includePublic is false the result set is empty. Otherwise it holds one row.
		return this.includePublic && this.position < 1;
	}

	@Override
	protected Object readObject(final int columnIndex) throws SQLException {
		checkClosed();
		// Only row 0 exists, and only when includePublic is set.
		if (!this.includePublic || this.position != 0) {
			throw new SQLException("Cannot read past end of cursor");
		}
		switch (columnIndex) {
		case 1:
			// The single row is schema "public" in catalog "datasqill".
			return "public";
		case 2:
			return "datasqill";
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
