/*
 * Answers JDBC metadata questions for a connection from three sources. Product, driver, version
 * and read-only details are read through the connection's driver on every call. Identifier-case
 * and capability flags are fixed literals. Table, column and primary-key lookups are forwarded to
 * the low-level connection captured at construction. Catalog and schema lists are built locally:
 * getSchemas reduces its two filters to one boolean, testing the catalog name and matching a SQL
 * LIKE pattern against the single name "public". Most of the remaining interface methods throw
 * JdbcSQLException naming themselves.
 */
package de.galvevel.jdbc.rest.base;

import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.JdbcConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForCatalogList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForSchemaList;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The class represents the REST API JDBC database meta data.
 * Some methods will return constant values, most of the remaining ones are not implemented.
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData
{

	// Reference to connection
	protected JdbcConnectionInterface connection;

	// Reference to low-level connection
	protected LowLevelConnectionInterface lowLevelConnection;

	/**
	 * Create the database meta data.
	 * @param con	JDBC connection
	 * @throws SQLException	If any error occurs.
	 */
	public JdbcDatabaseMetaData(JdbcConnectionInterface con) throws SQLException
	{
		// Rejecting null first lets every other method dereference connection without its own
		// check; without it the next lines would fail with a NullPointerException instead of the
		// "Connection not open" error.
		if (con == null)
		{
			throw new JdbcSQLException("Connection not open");
		}
		connection = con;
		// The low-level connection is fetched once and stored; getTables, getColumns and
		// getPrimaryKeys use this stored reference and do not ask the connection again, so they
		// keep whatever it returned at construction time.
		lowLevelConnection = con.getLowLevelConnection();
	}

	/**
	 * Returns the very object given to the constructor, with no wrapper, so the connection
	 * interface type must itself be a java.sql.Connection for this return to compile.
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	/**
	 * The URL is returned exactly as the connection reports it; nothing is parsed or formatted
	 * here.
	 */
	@Override
	public String getURL() throws SQLException
	{
		return connection.getUrl();
	}

	/**
	 * Read-only state is read through connection, driver and JDBC details on every call rather
	 * than kept in this class, so the answer is whatever the driver reports at call time.
	 */
	@Override
	public boolean isReadOnly() throws SQLException
	{
		// Get value from connection driver
		return connection.getDriver().getJdbcDetails().isReadOnly();
	}

	/**
	 * Product name, product version, driver name and driver version all follow the same chain with
	 * no caching or default; a null from the details object is passed straight through to the
	 * caller.
	 */
	@Override
	public String getDatabaseProductName() throws SQLException
	{
		// Get string from connection driver
		return connection.getDriver().getJdbcDetails().getDatabaseProductName();
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException
	{
		// Get string from connection driver
		return connection.getDriver().getJdbcDetails().getDatabaseProductVersion();
	}

	@Override
	public String getDriverName() throws SQLException
	{
		// Get string from connection driver
		return connection.getDriver().getJdbcDetails().getDriverName();
	}

	@Override
	public String getDriverVersion() throws SQLException
	{
		// Get string from connection driver
		return connection.getDriver().getJdbcDetails().getDriverVersion();
	}

	/**
	 * This and getDriverMinorVersion declare no SQLException, as the DatabaseMetaData interface
	 * fixes, so the chain they call cannot throw a checked SQLException; the other version getters
	 * do declare it.
	 */
	@Override
	public int getDriverMajorVersion()
	{
		// Get version
		return connection.getDriver().getJdbcDetails().getDriverMajorVersion();
	}

	@Override
	public int getDriverMinorVersion()
	{
		// Get version
		return connection.getDriver().getJdbcDetails().getDriverMinorVersion();
	}

	/**
	 * Database major and minor versions come ready-made from the details object; no product
	 * version string is parsed into numbers in this class.
	 */
	@Override
	public int getDatabaseMajorVersion() throws SQLException
	{
		// Get version
		return connection.getDriver().getJdbcDetails().getDatabaseMajorVersion();
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException
	{
		// Get version
		return connection.getDriver().getJdbcDetails().getDatabaseMinorVersion();
	}

	/**
	 * The JDBC version getters map onto getJdbcMajorVersion and getJdbcMinorVersion of the details
	 * object, whose capitalisation differs from the interface method names.
	 */
	@Override
	public int getJDBCMajorVersion() throws SQLException
	{
		// Get version
		return connection.getDriver().getJdbcDetails().getJdbcMajorVersion();
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException
	{
		// Get version
		return connection.getDriver().getJdbcDetails().getJdbcMinorVersion();
	}

	/**
	 * A double quote is the identifier quoting character, so callers that build SQL wrap names
	 * such as my Table as "my Table".
	 */
	@Override
	public String getIdentifierQuoteString() throws SQLException
	{
		return "\"";
	}

	/**
	 * The schema term is the fixed lowercase word, independent of the connection or driver
	 * details.
	 */
	@Override
	public String getSchemaTerm() throws SQLException
	{
		return "schema";
	}

	@Override
	public String getExtraNameCharacters() throws SQLException
	{
		return "";
	}

	/**
	 * Of the three unquoted-identifier storage flags only storesLowerCaseIdentifiers returns true,
	 * so callers that normalise names before a metadata lookup will lowercase them, e.g. MyTable
	 * becomes mytable.
	 */
	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		return true;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	/**
	 * Mixed case is reported unsupported for both unquoted and quoted identifiers.
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	/**
	 * All four quoted-identifier storage flags return false, so no case rule is stated for quoted
	 * names.
	 */
	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	/**
	 * Transactions are reported unsupported; the transaction-detail methods further down, such as
	 * default isolation level and DDL-in-transaction behaviour, throw instead of answering.
	 */
	@Override
	public boolean supportsTransactions() throws SQLException
	{
		return false;
	}

	/**
	 * Catalog, patterns and the types array are passed through untouched, so pattern matching,
	 * null handling and the result-set column layout are decided by the low-level connection.
	 * getTableTypes further down throws, so valid values for types cannot be looked up here.
	 */
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
		throws SQLException
	{
		// Get from low level connection
		return lowLevelConnection.getTables(catalog, schemaPattern, tableNamePattern, types);
	}

	/**
	 * Same pass-through as getTables; all four arguments, null or pattern, are interpreted only by
	 * the low-level connection.
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
		throws SQLException
	{
		// Get from low level connection
		return lowLevelConnection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	/**
	 * The three names are forwarded as given, without any check against the catalog or schema
	 * rules used by getSchemas.
	 */
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		// Get from low level connection
		return lowLevelConnection.getPrimaryKeys(catalog, schema, table);
	}

	/**
	 * Reported false, so JDBC callers that check this flag before batching are expected to send
	 * updates one by one.
	 */
	@Override
	public boolean supportsBatchUpdates() throws SQLException
	{
		return false;
	}

	/**
	 * Schema names may qualify tables in definitions while catalogs may not, in line with
	 * getSchemas filtering on a schema pattern and only testing the catalog against one fixed
	 * name.
	 */
	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		return false;
	}

	/**
	 * This throws even though getCatalogs below returns a result set, so callers that label
	 * catalog lists with this term must catch the exception.
	 */
	@Override
	public String getCatalogTerm() throws SQLException
	{
		throw new JdbcSQLException("getCatalogTerm not implemented");
	}

	/**
	 * A new catalog-list result set is built on every call; no argument or connection state feeds
	 * into it here.
	 */
	@Override
	public ResultSet getCatalogs() throws SQLException
	{
		return new JdbcResultSetForCatalogList();
	}

	/**
	 * Delegating with both filters null makes both conditions in the overload below true, so
	 * matches is always true on this path.
	 */
	@Override
	public ResultSet getSchemas() throws SQLException
	{
		return getSchemas(null, null);
	}

	/**
	 * Both conditions must hold. The catalog passes when null, empty or equal to "datasqill"
	 * ignoring case; the pattern passes when null or when its LIKE form matches "public".
	 * Examples: ("DATASQILL", "pub%") gives true, ("", null) gives true, ("other", null) gives
	 * false, (null, "sys%") gives false. Only this boolean, not the names, is handed to the
	 * schema-list result set.
	 */
	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		// The && short-circuits, so when the catalog test fails the pattern is never turned into a
		// regex.
		boolean matches = (catalog == null || catalog.isEmpty() || "datasqill".equalsIgnoreCase(catalog)) &&
			(schemaPattern == null || schemaPatternMatches(schemaPattern));
		return new JdbcResultSetForSchemaList(matches);
	}

	/**
	 * The only caller is getSchemas, which checks for null first, so pattern is never null here.
	 * An empty pattern builds just "(?i)", which matches only the empty string, so "" yields
	 * false.
	 */
	private static boolean schemaPatternMatches(String pattern)
	{
		// Translate the SQL LIKE pattern ('%' and '_') into a case-insensitive regex and match it against "public"
		StringBuilder sb = new StringBuilder("(?i)");
		// Each input character maps to one regex fragment in a single left-to-right pass; no
		// character is looked ahead at or skipped.
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '%')
			{
				// '%' becomes ".*", any run of characters including none: "pub%" becomes
				// "(?i)pub.*", which matches "public".
				sb.append(".*");
			} else if (c == '_')
			{
				// '_' becomes '.', exactly one character: "p_blic" becomes "(?i)p.blic" and
				// matches, while "pu_" becomes "(?i)pu." and fails because it allows only three
				// characters.
				sb.append('.');
			} else if ("\\.^$|?*+()[]{}".indexOf(c) >= 0)
			{
				// Regex metacharacters, the backslash among them, are prefixed with a backslash so
				// they match literally: "pub.ic" becomes "(?i)pub\.ic" and fails instead of
				// matching "public". No SQL escape character is recognised, so every '%' and '_'
				// stays a wildcard.
				sb.append('\\').append(c);
			} else
			{
				// All other characters are copied as-is; because of the "(?i)" prefix letters
				// compare without case, so "PUBLIC" and "Public" both match.
				sb.append(c);
			}
		}
		// String.matches needs the whole string to match, so "pub" alone gives false and a prefix
		// search needs a trailing '%'.
		return "public".matches(sb.toString());
	}

	/**
	 * From here to the end of the class, each method throws JdbcSQLException whose message names
	 * it and returns nothing, so callers get an exception, never a default answer.
	 */
	@Override
	public boolean allProceduresAreCallable() throws SQLException
	{
		throw new JdbcSQLException("allProceduresAreCallable not implemented");
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException
	{
		throw new JdbcSQLException("allTablesAreSelectable not implemented");
	}

	@Override
	public String getUserName() throws SQLException
	{
		throw new JdbcSQLException("getUserName not implemented");
	}

	/**
	 * All four null-sorting queries throw, so nothing here tells a caller where NULL values sort.
	 */
	@Override
	public boolean nullsAreSortedHigh() throws SQLException
	{
		throw new JdbcSQLException("nullsAreSortedHigh not implemented");
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException
	{
		throw new JdbcSQLException("nullsAreSortedLow not implemented");
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException
	{
		throw new JdbcSQLException("nullsAreSortedAtStart not implemented");
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		throw new JdbcSQLException("nullsAreSortedAtEnd not implemented");
	}

	@Override
	public boolean usesLocalFiles() throws SQLException
	{
		throw new JdbcSQLException("usesLocalFiles not implemented");
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException
	{
		throw new JdbcSQLException("usesLocalFilePerTable not implemented");
	}

	/**
	 * The keyword and function-list getters throw rather than returning empty lists, so tools that
	 * probe for function names must catch the exception.
	 */
	@Override
	public String getSQLKeywords() throws SQLException
	{
		throw new JdbcSQLException("getSQLKeywords not implemented");
	}

	@Override
	public String getNumericFunctions() throws SQLException
	{
		throw new JdbcSQLException("getNumericFunctions not implemented");
	}

	@Override
	public String getStringFunctions() throws SQLException
	{
		throw new JdbcSQLException("getStringFunctions not implemented");
	}

	@Override
	public String getSystemFunctions() throws SQLException
	{
		throw new JdbcSQLException("getSystemFunctions not implemented");
	}

	@Override
	public String getTimeDateFunctions() throws SQLException
	{
		throw new JdbcSQLException("getTimeDateFunctions not implemented");
	}

	/**
	 * No search escape string is reported, matching schemaPatternMatches, which treats each '%'
	 * and '_' as a wildcard with no way to escape it.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException
	{
		throw new JdbcSQLException("getSearchStringEscape not implemented");
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		throw new JdbcSQLException("supportsAlterTableWithAddColumn not implemented");
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		throw new JdbcSQLException("supportsAlterTableWithDropColumn not implemented");
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException
	{
		throw new JdbcSQLException("supportsColumnAliasing not implemented");
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		throw new JdbcSQLException("nullPlusNonNullIsNull not implemented");
	}

	@Override
	public boolean supportsConvert() throws SQLException
	{
		throw new JdbcSQLException("supportsConvert not implemented");
	}

	/**
	 * Both supportsConvert overloads throw the same message, so the message alone does not tell
	 * which overload was called; the type arguments are never read.
	 */
	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		throw new JdbcSQLException("supportsConvert not implemented");
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException
	{
		throw new JdbcSQLException("supportsTableCorrelationNames not implemented");
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		throw new JdbcSQLException("supportsDifferentTableCorrelationNames not implemented");
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		throw new JdbcSQLException("supportsExpressionsInOrderBy not implemented");
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException
	{
		throw new JdbcSQLException("supportsOrderByUnrelated not implemented");
	}

	@Override
	public boolean supportsGroupBy() throws SQLException
	{
		throw new JdbcSQLException("supportsGroupBy not implemented");
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException
	{
		throw new JdbcSQLException("supportsGroupByUnrelated not implemented");
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		throw new JdbcSQLException("supportsGroupByBeyondSelect not implemented");
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException
	{
		throw new JdbcSQLException("supportsLikeEscapeClause not implemented");
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException
	{
		throw new JdbcSQLException("supportsMultipleResultSets not implemented");
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException
	{
		throw new JdbcSQLException("supportsMultipleTransactions not implemented");
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException
	{
		throw new JdbcSQLException("supportsNonNullableColumns not implemented");
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		throw new JdbcSQLException("supportsMinimumSQLGrammar not implemented");
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		throw new JdbcSQLException("supportsCoreSQLGrammar not implemented");
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		throw new JdbcSQLException("supportsExtendedSQLGrammar not implemented");
	}

	/**
	 * The ANSI-92 level flags throw like the grammar-level flags above, so none of them can be
	 * used to pick a SQL dialect.
	 */
	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		throw new JdbcSQLException("supportsANSI92EntryLevelSQL not implemented");
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		throw new JdbcSQLException("supportsANSI92IntermediateSQL not implemented");
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException
	{
		throw new JdbcSQLException("supportsANSI92FullSQL not implemented");
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		throw new JdbcSQLException("supportsIntegrityEnhancementFacility not implemented");
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException
	{
		throw new JdbcSQLException("supportsOuterJoins not implemented");
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException
	{
		throw new JdbcSQLException("supportsFullOuterJoins not implemented");
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		throw new JdbcSQLException("supportsLimitedOuterJoins not implemented");
	}

	@Override
	public String getProcedureTerm() throws SQLException
	{
		throw new JdbcSQLException("getProcedureTerm not implemented");
	}

	/**
	 * Catalog placement and separator throw, in line with supportsCatalogsInTableDefinitions
	 * returning false above.
	 */
	@Override
	public boolean isCatalogAtStart() throws SQLException
	{
		throw new JdbcSQLException("isCatalogAtStart not implemented");
	}

	@Override
	public String getCatalogSeparator() throws SQLException
	{
		throw new JdbcSQLException("getCatalogSeparator not implemented");
	}

	/**
	 * These schema-usage flags throw even though supportsSchemasInTableDefinitions above returns
	 * true; only that one schema flag answers.
	 */
	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		throw new JdbcSQLException("supportsSchemasInDataManipulation not implemented");
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		throw new JdbcSQLException("supportsSchemasInProcedureCalls not implemented");
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		throw new JdbcSQLException("supportsSchemasInIndexDefinitions not implemented");
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		throw new JdbcSQLException("supportsSchemasInPrivilegeDefinitions not implemented");
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		throw new JdbcSQLException("supportsCatalogsInDataManipulation not implemented");
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		throw new JdbcSQLException("supportsCatalogsInProcedureCalls not implemented");
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		throw new JdbcSQLException("supportsCatalogsInIndexDefinitions not implemented");
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		throw new JdbcSQLException("supportsCatalogsInPrivilegeDefinitions not implemented");
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException
	{
		throw new JdbcSQLException("supportsPositionedDelete not implemented");
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException
	{
		throw new JdbcSQLException("supportsPositionedUpdate not implemented");
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException
	{
		throw new JdbcSQLException("supportsSelectForUpdate not implemented");
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException
	{
		throw new JdbcSQLException("supportsStoredProcedures not implemented");
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		throw new JdbcSQLException("supportsSubqueriesInComparisons not implemented");
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException
	{
		throw new JdbcSQLException("supportsSubqueriesInExists not implemented");
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException
	{
		throw new JdbcSQLException("supportsSubqueriesInIns not implemented");
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		throw new JdbcSQLException("supportsSubqueriesInQuantifieds not implemented");
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		throw new JdbcSQLException("supportsCorrelatedSubqueries not implemented");
	}

	@Override
	public boolean supportsUnion() throws SQLException
	{
		throw new JdbcSQLException("supportsUnion not implemented");
	}

	@Override
	public boolean supportsUnionAll() throws SQLException
	{
		throw new JdbcSQLException("supportsUnionAll not implemented");
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		throw new JdbcSQLException("supportsOpenCursorsAcrossCommit not implemented");
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		throw new JdbcSQLException("supportsOpenCursorsAcrossRollback not implemented");
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		throw new JdbcSQLException("supportsOpenStatementsAcrossCommit not implemented");
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		throw new JdbcSQLException("supportsOpenStatementsAcrossRollback not implemented");
	}

	/**
	 * The size and count limits throw rather than returning any number, so no limit, not even 0,
	 * is reported from this class.
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxBinaryLiteralLength not implemented");
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxCharLiteralLength not implemented");
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxColumnNameLength not implemented");
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException
	{
		throw new JdbcSQLException("getMaxColumnsInGroupBy not implemented");
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException
	{
		throw new JdbcSQLException("getMaxColumnsInIndex not implemented");
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException
	{
		throw new JdbcSQLException("getMaxColumnsInOrderBy not implemented");
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException
	{
		throw new JdbcSQLException("getMaxColumnsInSelect not implemented");
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException
	{
		throw new JdbcSQLException("getMaxColumnsInTable not implemented");
	}

	@Override
	public int getMaxConnections() throws SQLException
	{
		throw new JdbcSQLException("getMaxConnections not implemented");
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxCursorNameLength not implemented");
	}

	@Override
	public int getMaxIndexLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxIndexLength not implemented");
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxSchemaNameLength not implemented");
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxProcedureNameLength not implemented");
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxCatalogNameLength not implemented");
	}

	@Override
	public int getMaxRowSize() throws SQLException
	{
		throw new JdbcSQLException("getMaxRowSize not implemented");
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		throw new JdbcSQLException("doesMaxRowSizeIncludeBlobs not implemented");
	}

	@Override
	public int getMaxStatementLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxStatementLength not implemented");
	}

	@Override
	public int getMaxStatements() throws SQLException
	{
		throw new JdbcSQLException("getMaxStatements not implemented");
	}

	@Override
	public int getMaxTableNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxTableNameLength not implemented");
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException
	{
		throw new JdbcSQLException("getMaxTablesInSelect not implemented");
	}

	@Override
	public int getMaxUserNameLength() throws SQLException
	{
		throw new JdbcSQLException("getMaxUserNameLength not implemented");
	}

	/**
	 * Although supportsTransactions returns false, the isolation and DDL transaction queries throw
	 * instead of giving matching answers; the level argument below is never read.
	 */
	@Override
	public int getDefaultTransactionIsolation() throws SQLException
	{
		throw new JdbcSQLException("getDefaultTransactionIsolation not implemented");
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		throw new JdbcSQLException("supportsTransactionIsolationLevel not implemented");
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		throw new JdbcSQLException("supportsDataDefinitionAndDataManipulationTransactions not implemented");
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		throw new JdbcSQLException("supportsDataManipulationTransactionsOnly not implemented");
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		throw new JdbcSQLException("dataDefinitionCausesTransactionCommit not implemented");
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		throw new JdbcSQLException("dataDefinitionIgnoredInTransactions not implemented");
	}

	/**
	 * The filter arguments are not examined before the exception, so even null filters fail.
	 */
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
		throws SQLException
	{
		throw new JdbcSQLException("getProcedures not implemented");
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
		String columnNamePattern) throws SQLException
	{
		throw new JdbcSQLException("getProcedureColumns not implemented");
	}

	/**
	 * With this throwing, callers of getTables must know the type names to pass without asking
	 * this class.
	 */
	@Override
	public ResultSet getTableTypes() throws SQLException
	{
		throw new JdbcSQLException("getTableTypes not implemented");
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
		throws SQLException
	{
		throw new JdbcSQLException("getColumnPrivileges not implemented");
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
		throws SQLException
	{
		throw new JdbcSQLException("getTablePrivileges not implemented");
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
		throws SQLException
	{
		throw new JdbcSQLException("getBestRowIdentifier not implemented");
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		throw new JdbcSQLException("getVersionColumns not implemented");
	}

	/**
	 * Primary keys come from the low-level connection above, but imported keys, exported keys and
	 * cross references throw, so foreign-key relations are not available here.
	 */
	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		throw new JdbcSQLException("getImportedKeys not implemented");
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		throw new JdbcSQLException("getExportedKeys not implemented");
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
		String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		throw new JdbcSQLException("getCrossReference not implemented");
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException
	{
		throw new JdbcSQLException("getTypeInfo not implemented");
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
		throws SQLException
	{
		throw new JdbcSQLException("getIndexInfo not implemented");
	}

	/**
	 * The int arguments of these result-set capability queries are never inspected; every type and
	 * concurrency value gets the same exception.
	 */
	@Override
	public boolean supportsResultSetType(int type) throws SQLException
	{
		throw new JdbcSQLException("supportsResultSetType not implemented");
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		throw new JdbcSQLException("supportsResultSetConcurrency not implemented");
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		throw new JdbcSQLException("ownUpdatesAreVisible not implemented");
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		throw new JdbcSQLException("ownDeletesAreVisible not implemented");
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		throw new JdbcSQLException("ownInsertsAreVisible not implemented");
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		throw new JdbcSQLException("othersUpdatesAreVisible not implemented");
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		throw new JdbcSQLException("othersDeletesAreVisible not implemented");
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		throw new JdbcSQLException("othersInsertsAreVisible not implemented");
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException
	{
		throw new JdbcSQLException("updatesAreDetected not implemented");
	}

	@Override
	public boolean deletesAreDetected(int type) throws SQLException
	{
		throw new JdbcSQLException("deletesAreDetected not implemented");
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException
	{
		throw new JdbcSQLException("insertsAreDetected not implemented");
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
		throws SQLException
	{
		throw new JdbcSQLException("getUDTs not implemented");
	}

	/**
	 * Savepoints, named parameters, multiple open results and generated keys all throw rather than
	 * reporting false.
	 */
	@Override
	public boolean supportsSavepoints() throws SQLException
	{
		throw new JdbcSQLException("supportsSavepoints not implemented");
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException
	{
		throw new JdbcSQLException("supportsNamedParameters not implemented");
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException
	{
		throw new JdbcSQLException("supportsMultipleOpenResults not implemented");
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		throw new JdbcSQLException("supportsGetGeneratedKeys not implemented");
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
		throws SQLException
	{
		throw new JdbcSQLException("getSuperTypes not implemented");
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
		throws SQLException
	{
		throw new JdbcSQLException("getSuperTables not implemented");
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
		String attributeNamePattern) throws SQLException
	{
		throw new JdbcSQLException("getAttributes not implemented");
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		throw new JdbcSQLException("supportsResultSetHoldability not implemented");
	}

	@Override
	public int getResultSetHoldability() throws SQLException
	{
		throw new JdbcSQLException("getResultSetHoldability not implemented");
	}

	@Override
	public int getSQLStateType() throws SQLException
	{
		throw new JdbcSQLException("getSQLStateType not implemented");
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException
	{
		throw new JdbcSQLException("locatorsUpdateCopy not implemented");
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException
	{
		throw new JdbcSQLException("supportsStatementPooling not implemented");
	}

	/**
	 * No RowIdLifetime value is returned at all, so callers cannot learn whether row ids are
	 * supported.
	 */
	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		throw new JdbcSQLException("getRowIdLifetime not implemented");
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		throw new JdbcSQLException("supportsStoredFunctionsUsingCallSyntax not implemented");
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		throw new JdbcSQLException("autoCommitFailureClosesAllResultSets not implemented");
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException
	{
		throw new JdbcSQLException("getClientInfoProperties not implemented");
	}

	/**
	 * Function and function-column metadata throw regardless of the catalog or patterns given.
	 */
	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
		throws SQLException
	{
		throw new JdbcSQLException("getFunctions not implemented");
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
		String columnNamePattern) throws SQLException
	{
		throw new JdbcSQLException("getFunctionColumns not implemented");
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
		String columnNamePattern) throws SQLException
	{
		throw new JdbcSQLException("getPseudoColumns not implemented");
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		throw new JdbcSQLException("generatedKeyAlwaysReturned not implemented");
	}

	@Override
	public long getMaxLogicalLobSize() throws SQLException
	{
		throw new JdbcSQLException("getMaxLogicalLobSize not implemented");
	}

	@Override
	public boolean supportsRefCursors() throws SQLException
	{
		throw new JdbcSQLException("supportsRefCursors not implemented");
	}

	/**
	 * unwrap and isWrapperFor both throw, so isWrapperFor never returns false and nothing beneath
	 * this object can be reached through the Wrapper methods.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		throw new JdbcSQLException("unwrap not implemented");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		throw new JdbcSQLException("isWrapperFor not implemented");
	}
}
