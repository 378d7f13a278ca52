package de.galvevel.jdbc.excel.base.intrfc;

import de.galvevel.jdbc.excel.base.JdbcColumnDescription;
import de.galvevel.jdbc.excel.base.JdbcValue;
import de.galvevel.jdbc.excel.base.SQLStatementType;
import de.galvevel.jdbc.excel.sql.SqlDateTimeParser;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Interface to the class {@link LowLevelCursor}.
 */
public interface LowLevelCursorInterface extends AutoCloseable {
	/**
	 * Set the SQL statement type.
	 *
	 * @param type
	 *            statement type
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void setSqlStatementType(SQLStatementType type) throws SQLException;

	/**
	 * Set table name to operate on.
	 *
	 * @param metadataTable
	 *            true if metadata table, otherwise false
	 * @param table
	 *            the table name
	 * @param schema
	 *            the schema name
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void setTable(boolean metadataTable, String table, String schema) throws SQLException;

	/**
	 * Set the sheet name and ranges of the table.
	 *
	 * @param sheet
	 *            the sheet name
	 * @param headerRange
	 *            the header range
	 * @param dataRange
	 *            the data range
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void setTableOptions(String sheet, String headerRange, String dataRange) throws SQLException;

	/**
	 * Set the list of columns to retrieve information about.
	 *
	 * @param all
	 *            information about the columns
	 * @param requested
	 *            requested names for columns
	 * @param maxRows
	 *            the maximum amount of rows to read, null if no limit exists
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void getSourceColumns(List<JdbcColumnDescription> all, List<String> requested, Long maxRows) throws SQLException;

	/**
	 * Set the where condition as SQL string if applicable.
	 *
	 * @param whereCondition
	 *            where condition as string
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void setWhereCondition(String whereCondition) throws SQLException;

	/**
	 * The columns where the result shall be ordered. Alternating array of columnname and ASC/DESC string if applicable.
	 *
	 * @param orderColumns
	 *            columns to order by
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void setOrderBy(String orderColumns) throws SQLException;

	/**
	 * Open the configured connection.
	 *
	 * @param io
	 *            the connection
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void open(IOPerformanceLogger io) throws SQLException;

	/**
	 * Insert row into table.
	 *
	 * @param row
	 *            row to insert, is null if SQL statement was INSERT (without SELECT)
	 * @return the amount of inserted rows
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	int executeInsert(List<JdbcValue> row) throws SQLException;

	/**
	 * Update the table.
	 *
	 * @param columns
	 *            the columns to update
	 * @param row
	 *            the values for the update
	 * @return the amount of updated rows
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	default int executeUpdate(List<String> columns, List<JdbcValue> row) throws SQLException {
		// Cursors that can update their source must override this. Otherwise every UPDATE fails
		// with this message.
		throw new SQLException("UPDATE not supported by this driver");
	}

	/**
	 * Set the fetch size.
	 *
	 * @param fetchSize
	 *            size of fetch rows
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void setFetchSize(int fetchSize) throws SQLException;

	/**
	 * Read row from the data source.
	 *
	 * @return the row or null at end. Key is the internal field in the data source,not the column name. The called does the mapping.
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	Map<String, JdbcValue> read() throws SQLException;

	/**
	 * Closes any used resources.
	 *
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	@Override
	void close() throws SQLException;

	/**
	 * Parse the given timestamp string.
	 *
	 * @param value
	 *            the timestamp string to parse
	 * @return parsed timestamp
	 */
	default LocalDateTime formatTimestamp(final String value) {
		// By default only ISO-formatted timestamps are accepted. A cursor whose source stores
		// timestamps as text in another layout overrides this method.
		return SqlDateTimeParser.parseIsoTimestamp(value);
	}

	/**
	 * Parse the given date string.
	 *
	 * @param value
	 *            the date string to parse
	 * @return parsed date
	 */
	default LocalDate formatDate(final String value) {
		// By default only ISO-formatted dates are accepted. A cursor reading other date layouts
		// overrides this method, together with formatTimestamp.
		return SqlDateTimeParser.parseIsoDate(value);
	}
}
