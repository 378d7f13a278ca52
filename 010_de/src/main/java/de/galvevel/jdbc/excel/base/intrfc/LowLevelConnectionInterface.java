package de.galvevel.jdbc.excel.base.intrfc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Interface to the class {@link LowLevelConnection}.
 */
public interface LowLevelConnectionInterface {

	/**
	 * Open a new connection with the given information.
	 *
	 * @param url
	 *            the JDBC connection url
	 * @param info
	 *            additional connection parameters
	 * @param connection
	 *            the parent connection
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void open(String url, Properties info, IOPerformanceLogger connection) throws SQLException;

	/**
	 * Close the connection.
	 *
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	void close() throws SQLException;

	/**
	 * Create a new low level cursor instance for this connection to the underlying database.
	 *
	 * @return new cursor instance
	 * @throws SQLException
	 *             if any SQL error occurs
	 */
	LowLevelCursorInterface createCursor() throws SQLException;

	/**
	 * Returns a description of tables available in the given catalog.
	 * <P>
	 * Only table descriptions matching the catalog, schema, table name and type criteria are returned. They are ordered by
	 * <code>TABLE_TYPE</code>, <code>TABLE_SCHEM</code> and <code>TABLE_NAME</code>.
	 * <P>
	 * Each table description has the following columns:
	 * <OL>
	 * <LI><B>TABLE_CAT</B> String {@code =>} table catalog (may be <code>null</code>)
	 * <LI><B>TABLE_SCHEM</B> String {@code =>} table schema (may be <code>null</code>)
	 * <LI><B>TABLE_NAME</B> String {@code =>} table name
	 * <LI><B>TABLE_TYPE</B> String {@code =>} table type. Typical types are "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL
	 * TEMPORARY", "ALIAS", "SYNONYM".
	 * <LI><B>REMARKS</B> String {@code =>} explanatory comment on the table (may be <code>null</code>)
	 * <LI><B>TYPE_CAT</B> String {@code =>} the types catalog (may be <code>null</code>)
	 * <LI><B>TYPE_SCHEM</B> String {@code =>} the types schema (may be <code>null</code>)
	 * <LI><B>TYPE_NAME</B> String {@code =>} type name (may be <code>null</code>)
	 * <LI><B>SELF_REFERENCING_COL_NAME</B> String {@code =>} name of the designated "identifier" column of a typed table (may be
	 * <code>null</code>)
	 * <LI><B>REF_GENERATION</B> String {@code =>} specifies how values in SELF_REFERENCING_COL_NAME are created. Values are "SYSTEM",
	 * "USER", "DERIVED". (may be <code>null</code>)
	 * </OL>
	 * <p>
	 * <B>Note:</B> Some databases may not return information for all tables.
	 * </P>
	 *
	 * @param catalog
	 *            a catalog name; must match the catalog name as it is stored in the database; "" retrieves those without a catalog;
	 *            <code>null</code> means that the catalog name should not be used to narrow the search
	 * @param schemaPattern
	 *            a schema name pattern; must match the schema name as it is stored in the database; "" retrieves those without a
	 *            schema; <code>null</code> means that the schema name should not be used to narrow the search
	 * @param tableNamePattern
	 *            a table name pattern; must match the table name as it is stored in the database
	 * @param types
	 *            a list of table types to include; <code>null</code> returns all types
	 * @return <code>ResultSet</code> - each row is a table description
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException;

	/**
	 * Returns a description of table columns available in the specified catalog.
	 * <P>
	 * Only column descriptions matching the catalog, schema, table and column name criteria are returned. They are ordered by
	 * <code>TABLE_CAT</code>,<code>TABLE_SCHEM</code>, <code>TABLE_NAME</code>, and <code>ORDINAL_POSITION</code>.
	 * <P>
	 * Each column description has the following columns:
	 * <OL>
	 * <LI><B>TABLE_CAT</B> String {@code =>} table catalog (may be <code>null</code>)
	 * <LI><B>TABLE_SCHEM</B> String {@code =>} table schema (may be <code>null</code>)
	 * <LI><B>TABLE_NAME</B> String {@code =>} table name
	 * <LI><B>COLUMN_NAME</B> String {@code =>} column name
	 * <LI><B>DATA_TYPE</B> int {@code =>} SQL type from java.sql.Types
	 * <LI><B>TYPE_NAME</B> String {@code =>} Data source dependent type name, for a UDT the type name is fully qualified
	 * <LI><B>COLUMN_SIZE</B> int {@code =>} column size.
	 * <LI><B>BUFFER_LENGTH</B> is not used.
	 * <LI><B>DECIMAL_DIGITS</B> int {@code =>} the number of fractional digits. Null is returned for data types where DECIMAL_DIGITS
	 * is not applicable.
	 * <LI><B>NUM_PREC_RADIX</B> int {@code =>} Radix (typically either 10 or 2)
	 * <LI><B>NULLABLE</B> int {@code =>} is NULL allowed.
	 * <LI><B>columnNoNulls</B> - might not allow <code>NULL</code> values
	 * <LI><B>columnNullable</B> - definitely allows <code>NULL</code> values
	 * <LI><B>columnNullableUnknown</B> - nullability unknown
	 * <LI><B>REMARKS</B> String {@code =>} comment describing column (may be <code>null</code>)
	 * <LI><B>COLUMN_DEF</B> String {@code =>} default value for the column, which should be interpreted as a string when the value is
	 * enclosed in single quotes (may be <code>null</code>)
	 * <LI><B>SQL_DATA_TYPE</B> int {@code =>} unused
	 * <LI><B>SQL_DATETIME_SUB</B> int {@code =>} unused
	 * <LI><B>CHAR_OCTET_LENGTH</B> int {@code =>} for char types the maximum number of bytes in the column
	 * <LI><B>ORDINAL_POSITION</B> int {@code =>} index of column in table (starting at 1)
	 * <LI><B>IS_NULLABLE</B> String {@code =>} ISO rules are used to determine the nullability for a column.
	 * <UL>
	 * <LI>YES --- if the column can include NULLs
	 * <LI>NO --- if the column cannot include NULLs
	 * <LI>empty string --- if the nullability for the column is unknown
	 * </UL>
	 * <LI><B>SCOPE_CATALOG</B> String {@code =>} catalog of table that is the scope of a reference attribute (<code>null</code> if
	 * DATA_TYPE isn't REF)
	 * <LI><B>SCOPE_SCHEMA</B> String {@code =>} schema of table that is the scope of a reference attribute (<code>null</code> if the
	 * DATA_TYPE isn't REF)
	 * <LI><B>SCOPE_TABLE</B> String {@code =>} table name that this the scope of a reference attribure (<code>null</code> if the
	 * DATA_TYPE isn't REF)
	 * <LI><B>SOURCE_DATA_TYPE</B> short {@code =>} source type of a distinct type or user-generated Ref type, SQL type from java.sql.Types
	 * (<code>null</code> if DATA_TYPE isn't DISTINCT or user-generated REF)
	 * <LI><B>IS_AUTOINCREMENT</B> String {@code =>} Indicates whether this column is auto incremented
	 * <UL>
	 * <LI>YES --- if the column is auto incremented
	 * <LI>NO --- if the column is not auto incremented
	 * <LI>empty string --- if it cannot be determined whether the column is auto incremented
	 * </UL>
	 * <LI><B>IS_GENERATEDCOLUMN</B> String {@code =>} Indicates whether this is a generated column
	 * <UL>
	 * <LI>YES --- if this a generated column
	 * <LI>NO --- if this not a generated column
	 * <LI>empty string --- if it cannot be determined whether this is a generated column
	 * </UL>
	 * </OL>
	 *
	 * <p>
	 * The <code>COLUMN_SIZE</code> column specifies the column size for the given column. For numeric data, this is the maximum
	 * precision. For character data, this is the length in characters. For datetime datatypes, this is the length in characters of the
	 * String representation (assuming the maximum allowed precision of the fractional seconds component). For binary data, this is the
	 * length in bytes. For the ROWID datatype, this is the length in bytes. Null is returned for data types where the column size is
	 * not applicable.
	 *
	 * @param catalog
	 *            a catalog name; must match the catalog name as it is stored in the database; "" retrieves those without a catalog;
	 *            <code>null</code> means that the catalog name should not be used to narrow the search
	 * @param schemaPattern
	 *            a schema name pattern; must match the schema name as it is stored in the database; "" retrieves those without a
	 *            schema; <code>null</code> means that the schema name should not be used to narrow the search
	 * @param tableNamePattern
	 *            a table name pattern; must match the table name as it is stored in the database
	 * @param columnNamePattern
	 *            a column name pattern; must match the column name as it is stored in the database
	 * @return <code>ResultSet</code> - each row is a column description
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException;

	/**
	 * Returns a description of a table's primary key columns. These are ordered by <code>COLUMN_NAME</code>.
	 * <P>
	 * Each primary key column description has the following columns:
	 * <OL>
	 * <LI><B>TABLE_CAT</B> String {@code =>} table catalog (may be <code>null</code>)
	 * <LI><B>TABLE_SCHEM</B> String {@code =>} table schema (may be <code>null</code>)
	 * <LI><B>TABLE_NAME</B> String {@code =>} table name
	 * <LI><B>COLUMN_NAME</B> String {@code =>} column name
	 * <LI><B>KEY_SEQ</B> short {@code =>} sequence number within primary key( a value of 1 represents the first column of the primary
	 * key, a value of 2 would represent the second column within the primary key).
	 * <LI><B>PK_NAME</B> String {@code =>} primary key name (may be <code>null</code>)
	 * </OL>
	 *
	 * @param catalog
	 *            a catalog name; must match the catalog name as it is stored in the database; "" retrieves those without a catalog;
	 *            <code>null</code> means that the catalog name should not be used to narrow the search
	 * @param schema
	 *            a schema name pattern; must match the schema name as it is stored in the database; "" retrieves those without a
	 *            schema; <code>null</code> means that the schema name should not be used to narrow the search
	 * @param table
	 *            a table name; must match the table name as it is stored in the database
	 * @return <code>ResultSet</code> - each row is a primary key column description
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException;

	/**
	 * Return information about the view-table dependency.
	 *
	 * @return Resultset with following columns: VIEW_CATALOG String => name of the catalog in which the view was defined VIEW_SCHEMA
	 *         String => name of the schema in which the view was defined VIEW_NAME String => name of the view TABLE_CATALOG String =>
	 *         name of the catalog of the table used in the select statement of the view TABLE_SCHEMA String => name of the schema of the
	 *         table used in the select statement of the view TABLE_NAME String => name of the table used in the select statement of the
	 *         view
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	ResultSet getViewDependency() throws SQLException;
}
