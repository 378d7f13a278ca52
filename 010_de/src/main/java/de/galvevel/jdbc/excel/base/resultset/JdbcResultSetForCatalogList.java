package de.galvevel.jdbc.excel.base.resultset;

import de.galvevel.jdbc.excel.base.JdbcColumnDescription;
import de.galvevel.jdbc.excel.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.excel.base.abstrct.JdbcAbstractResultSet;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class extends {@link JdbcAbstractResultSet} and implements a resultset for reading the list of catalogs in a JDBC connection.
 */
public class JdbcResultSetForCatalogList extends JdbcAbstractResultSet {

	/** a description of the columns for this resultset */
	private static final List<JdbcColumnDescription> COLUMNS = List.of(new JdbcColumnDescription("table_cat", JDBCType.VARCHAR.getVendorTypeNumber(),
			JDBCType.VARCHAR.getName()));

	/** the meta data for this resultset */
	private final JdbcResultSetMetaData metaData = new JdbcResultSetMetaData(COLUMNS);

	/** the position in this resultset */
	private int position = -1;

	@Override
	public boolean next() throws SQLException {
		checkClosed();
		// The position starts at -1. The first call moves it to 0 and returns true; every later
		// call returns false, so there is exactly one row.
		this.position++;
		return this.position < 1;
	}

	@Override
	protected Object readObject(final int columnIndex) throws SQLException {
		checkClosed();
		// Row 0 is the only readable row. A read before next() or after next() returned false
		// fails.
		if (this.position != 0) {
			throw new SQLException("Cannot read past end of cursor");
		}
		if (columnIndex != 1) {
			throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
		}
		// This catalog name matches the table_catalog value that JdbcResultSetForSchemaList
		// returns.
		return "datasqill";
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		return this.metaData;
	}

	@Override
	public int getColumnIndex(final String columnLabel) throws SQLException {
		// The column name is declared in lower case, so labels are lowercased before the lookup.
		return this.metaData.getColumnIndex(columnLabel.toLowerCase());
	}
}
