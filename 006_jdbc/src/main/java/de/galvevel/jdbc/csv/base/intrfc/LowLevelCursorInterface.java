package de.galvevel.jdbc.csv.base.intrfc;

import de.galvevel.jdbc.csv.base.JdbcColumnDescription;
import de.galvevel.jdbc.csv.base.JdbcValue;
import de.galvevel.jdbc.csv.base.SQLStatementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * A simple blocking interface used as main mechanism for the driver implementation
 *
 */
public interface LowLevelCursorInterface extends AutoCloseable {

	/**
	 * Defines what type of SQL statement shall be executed.
	 *
	 * @param sqlStatementType
	 *          SELECT, INSERT, UPDATE, DELETE, DDL
	 * @throws SQLException
	 *           thrown in case of technical errors
	 */
	void setSqlStatementType(final SQLStatementType sqlStatementType) throws SQLException;

	/**
	 * Defines the naming of the table
	 *
	 * @param filesInsteadOfTables
	 *          whether files are used instead of tables
	 * @param catalog
	 *          Derived from table struct in SQL "[ [ [ catalog-name. ] schema-name . ] base-table-name ]"
	 * @param schema
	 *          Derived from table struct in SQL "[ [ [ catalog-name. ] schema-name . ] base-table-name ]"
	 * @throws SQLException
	 *           thrown in case of technical errors
	 */
	void setTable(final boolean filesInsteadOfTables, final String catalog, final String schema) throws SQLException;

	/**
	 * The (key/value) option string defines options to control the driver specific behaviour (optional). The structure of this string is driver specific and unknown to the framework.
	 *
	 * @param catalog
	 *          catalog of the table
	 * @param schema
	 *          schema of the table
	 * @param options
	 *          The (key/value) option string defines options to control the driver specific behaviour.
	 * @throws SQLException
	 *           thrown in case of technical errors
	 */
	void setTableOptions(final String catalog, final String schema, String options) throws SQLException;

	/**
	 * The source columns in case that source columns for the insert / update are available.
	 *
	 * @param sourceColumnList
	 *          columns of the source (= input = "from" columns) which are used for insert / update
	 * @param mappedTargetColumnNameList
	 *          the target (= output = "to" columns)
	 * @param selectSqlId
	 *          sql id for select after insert (optional)
	 * @throws SQLException
	 *           thrown in case of technical errors
	 */
	void getSourceColumns(final List<JdbcColumnDescription> sourceColumnList, final List<String> mappedTargetColumnNameList, final Long selectSqlId) throws SQLException;

	/**
	 * For UPDATE and DELETE this is used to carry a where condition. Implementing drivers might not be capable to handle all conditions correctly
	 *
	 * @param whereCondition
	 *          where condition from original statement
	 * @throws SQLException
	 *           thrown in case of technical errors or in case the where condition is not supported
	 */
	void setWhereCondition(final String whereCondition) throws SQLException;

	/**
	 * The "ORDER BY" part (optional) which defines the sort order
	 *
	 * @param orderBy
	 *          ORDER BY clause
	 * @throws SQLException
	 *           thrown in case of technical errors
	 */
	void setOrderBy(String orderBy) throws SQLException;

	/**
	 * Opens the cursor
	 *
	 * @param ioPerformanceLogger
	 *          a generic (performance) logger used by components
	 */
	void open(final IOPerformanceLogger ioPerformanceLogger) throws SQLException;

	/**
	 * This executes an insert once and then returns an "update count"
	 *
	 * @param valuesList
	 *          the value to insert
	 * @return the update count (number of inserts)
	 */
	int executeInsert(List<JdbcValue> valuesList) throws SQLException;

	/**
	 * This executes an update once and then returns an "update count"
	 *
	 * @param columnNames
	 *          identifier used for the target columns
	 * @param values
	 *          the value to update
	 * @return the update count
	 */
	default int executeUpdate(List<String> columnNames, List<JdbcValue> values) throws SQLException {
		// Every call throws, whatever the arguments. Drivers that only read or insert need not
		// implement UPDATE, and callers get an SQLException rather than a silent zero count. A
		// driver that supports UPDATE must override this method.
		throw new SQLException("UPDATE not supported by this driver");
	}

	/**
	 * This is a hint to the driver implementation indicating how often to fetch records. This might be ignored by the implementation.
	 *
	 * @param fetchSize
	 *          amount of records to fetch
	 * @throws SQLException
	 *           thrown in case of technical errors
	 */
	void setFetchSize(int fetchSize) throws SQLException;

	/**
	 * This methods continuously returns records
	 *
	 * @return values read from a row
	 */
	Map<String, JdbcValue> read() throws SQLException;

	/**
	 * This narrows AutoCloseable's Exception to SQLException. Callers using try-with-resources on
	 * this cursor then only have to handle SQLException.
	 */
	@Override
	void close() throws SQLException;
}
