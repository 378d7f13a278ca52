/*
 * Answers JDBC metadata questions for one connection. It answers each in one of several ways.
 * Product, driver, database and JDBC version details are read on every call through the
 * connection's driver and its JDBC details. Table, column and primary-key listings are forwarded
 * to the low-level connection captured in the constructor. Catalog lists, schema lists, type
 * information and index information are built here as fixed result sets, and schema filters are
 * matched against the single name public. Capability questions either return constants or throw a
 * JdbcSQLException whose message names the method, so callers must be ready for an SQLException
 * from many members.
 */
package de.galvevel.jdbc.json.base;

import de.galvevel.jdbc.json.base.exception.JdbcSQLException;
import de.galvevel.jdbc.json.base.intrfc.JdbcConnectionInterface;
import de.galvevel.jdbc.json.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.json.base.resultset.JdbcResultSetForCatalogList;
import de.galvevel.jdbc.json.base.resultset.JdbcResultSetForRows;
import de.galvevel.jdbc.json.base.resultset.JdbcResultSetForSchemaList;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.List;

/**
 * This class is a JDBC wrapper for a {@link LowLevelConnectionInterface}.
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData
{
    /**
     * The JDBC {@link JdbcConnectionInterface} that this {@link JdbcDatabaseMetaData} belongs to.
     */
    protected JdbcConnectionInterface connection;
    
    /**
     * The {@link LowLevelConnectionInterface} belonging to the connection.
     */
    protected LowLevelConnectionInterface lowLevelConnection;
    
    /**
     * Constructs a {@link JdbcDatabaseMetaData} from {@link JdbcConnectionInterface}.
     *
     * @param connection The {@link JdbcConnectionInterface} to be wrapped.
     * @throws SQLException If there was an error while creating the object.
     */
    public JdbcDatabaseMetaData(JdbcConnectionInterface connection) throws SQLException
    {
        // A missing connection is rejected before any field is set, so every later method can
        // dereference connection and lowLevelConnection without a null check; the error is
        // reported as a connection that is not open.
        if (null == connection) {
            throw new JdbcSQLException("Connection not open");
        } // if (null ==…)
        this.connection = connection;
        // The low-level connection is looked up once here and stored; getTables, getColumns and
        // getPrimaryKeys use this stored reference and do not ask the connection for it again on
        // each call.
        lowLevelConnection = connection.getLowLevelConnection();
    } // JdbcDatabaseMetaData(…)

    /**
     * Hands back the same connection object given to the constructor, seen by callers through the
     * java.sql.Connection type that JdbcConnectionInterface provides.
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        return connection;
    } // getConnection()

    /**
     * The URL comes directly from the wrapped connection, unlike the product and version getters
     * below, which go through the driver's JDBC details.
     */
    @Override
    public String getURL() throws SQLException
    {
        return connection.getUrl();
    } // getURL()

    /**
     * This getter and the product, driver, database and JDBC version getters after it all walk
     * connection, then driver, then JDBC details on every call; nothing is cached in this class,
     * so each answer is whatever the details object returns at that moment.
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().isReadOnly();
    } // isReadOnly()

    @Override
    public String getDatabaseProductName() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getDatabaseProductName();
    } // getDatabaseProductName

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getDatabaseProductVersion();
    } // getDatabaseProductVersion()

    @Override
    public String getDriverName() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getDriverName();
    } // getDriverName()

    @Override
    public String getDriverVersion() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getDriverVersion();
    } // getDriverVersion()

    /**
     * Unlike its neighbours, this override and getDriverMinorVersion declare no SQLException,
     * matching the DatabaseMetaData signatures, so the call chain here cannot let a checked
     * exception escape.
     */
    @Override
    public int getDriverMajorVersion()
    {
        return connection.getDriver().getJdbcDetails().getDriverMajorVersion();
    } // getDriverMajorVersion()

    @Override
    public int getDriverMinorVersion()
    {
        return connection.getDriver().getJdbcDetails().getDriverMinorVersion();
    } // getDriverMinorVersion()

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getDatabaseMajorVersion();
    } // getDatabaseMajorVersion()

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getDatabaseMinorVersion();
    } // getDatabaseMinorVersion()

    /**
     * The reported JDBC level is taken from the same details object, not from constants in this
     * class, so changing it there changes what getJDBCMajorVersion and getJDBCMinorVersion report.
     */
    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getJdbcMajorVersion();
    } // getJDBCMajorVersion()

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        return connection.getDriver().getJdbcDetails().getJdbcMinorVersion();
    } // getJDBCMinorVersion()

    /**
     * Reports a single double-quote character as the identifier quote; a quoted name such as Order
     * Items would be written with one double quote before it and one after it.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        return "\"";
    } // getIdentifierQuoteString()

    /**
     * The schema, catalog and procedure terms in this class are fixed lowercase words that do not
     * depend on the connection or driver.
     */
    @Override
    public String getSchemaTerm() throws SQLException
    {
        return "schema";
    } // getSchemaTerm()

    /**
     * Returns a constant without consulting the connection, like getSQLKeywords and the
     * function-list getters further down.
     */
    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        return "";
    } // getExtraNameCharacters()

    /**
     * The eight identifier-case answers form one set: unquoted identifiers are reported as stored
     * in lower case, and mixed-case support and every form of quoted-identifier storage are
     * reported false.
     */
    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        return false;
    } // storesUpperCaseIdentifiers()

    /**
     * Of the identifier-case flags, this is the only one that returns true, so lower-case storage
     * of unquoted names is the only case behaviour this class reports.
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        return true;
    } // storesLowerCaseIdentifiers()

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        return false;
    } // storesMixedCaseIdentifiers()

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        return false;
    } // supportsMixedCaseIdentifiers()

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    } // supportsMixedCaseQuotedIdentifiers()

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    } // storesUpperCaseQuotedIdentifiers()

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    } // storesLowerCaseQuotedIdentifiers()

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    } // storesMixedCaseQuotedIdentifiers()

    /**
     * Transactions are reported as unsupported, alongside batch updates further down, while most
     * finer transaction questions later in the class throw instead of answering.
     */
    @Override
    public boolean supportsTransactions() throws SQLException
    {
        return false;
    } // supportsTransactions()

    /**
     * All four arguments go through unchanged, including null patterns and a null types array;
     * filtering and the columns of the returned result set are decided by the low-level
     * connection, not here.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
            String[] types) throws SQLException
    {
        return lowLevelConnection.getTables(catalog, schemaPattern, tableNamePattern, types);
    } // getTables(…)

    /**
     * Column listings pass straight through in the same way; this class neither translates nor
     * validates the pattern arguments before forwarding them.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        return lowLevelConnection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    } // getColumns(…)

    /**
     * Primary keys take exact schema and table names, not patterns, and are forwarded to the
     * low-level connection as given.
     */
    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        return lowLevelConnection.getPrimaryKeys(catalog, schema, table);
    } // getPrimaryKeys(…)

    /**
     * Answered with a constant, together with supportsTransactions above, so neither batching nor
     * transactions are advertised.
     */
    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        return false;
    } // supportsBatchUpdates()

    /**
     * Schema qualifiers are reported usable in table definitions, and further down in data
     * manipulation, while every supportsCatalogsIn flag returns false.
     */
    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        return true;
    } // supportsSchemasInTableDefinitions()

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        return false;
    } // supportsCatalogsInTableDefinitions()

    /**
     * Catalog term is a fixed word, even though catalogs are not reported usable in any SQL
     * context by the flags in this class.
     */
    @Override
    public String getCatalogTerm() throws SQLException
    {
        return "catalog";
    } // getCatalogTerm()

    /**
     * The catalog list is created with no arguments, so it does not depend on this connection; its
     * rows are defined entirely by JdbcResultSetForCatalogList.
     */
    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        return new JdbcResultSetForCatalogList();
    } // getCatalogs()

    /**
     * Passes null for both filters; getSchemas(String, String) treats a null catalog and a null
     * pattern as matching, so this form always builds the schema list with its flag set to true.
     */
    @Override
    public ResultSet getSchemas() throws SQLException
    {
        return getSchemas(null, null);
    } // getSchemas()

    /**
     * The whole answer is reduced to one boolean handed to JdbcResultSetForSchemaList, which
     * decides what rows a true or false flag produces; no other argument information reaches the
     * result set.
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        // A catalog filter matches when it is null, empty, or equal to datasqill ignoring case;
        // for example DataSqill matches, while any other name makes the result false whatever the
        // schema pattern says.
        boolean catalogMatches = null == catalog || catalog.isEmpty()
            || "datasqill".equalsIgnoreCase(catalog);
        // The && short-circuits, so the schema pattern is translated into a regex only when the
        // catalog already matched.
        return new JdbcResultSetForSchemaList(catalogMatches && schemaPatternMatches(schemaPattern));
    } // getSchemas(String, String)

    /**
     * Whether the given schema-name pattern matches the single schema
     * ({@code public}). {@code null} matches everything per the JDBC spec.
     */
    private static boolean schemaPatternMatches(String schemaPattern)
    {
        // A null pattern means no filtering, so it matches without building a regex; an empty
        // pattern does not take this path and is handled by the loop below.
        if (null == schemaPattern) {
            return true;
        } // if (null ==…)
        // The (?i) prefix makes the whole match case-insensitive, so patterns such as PUBLIC or
        // Pub% match the lowercase schema name public.
        StringBuilder regex = new StringBuilder("(?i)");
        // Each pattern character is translated on its own, with no lookahead, so the translation
        // is a single left-to-right pass over the pattern.
        for (int i = 0; i < schemaPattern.length(); i++) {
            char character = schemaPattern.charAt(i);
            // SQL LIKE wildcards are translated first: % becomes .* for any run of characters
            // including none, and _ becomes a dot for exactly one character.
            if ('%' == character) {
                regex.append(".*");
            } else if ('_' == character) {
                regex.append('.');
            } else if ("\\.^$|?*+()[]{}".indexOf(character) >= 0) {
                regex.append('\\').append(character);
            } else {
                // Ordinary characters are copied as they are, and (?i) makes letters among them
                // match either case.
                regex.append(character);
            } // if/else
        } // for
        // String.matches needs the entire name to match: pub% becomes (?i)pub.* and matches,
        // p_blic becomes (?i)p.blic and matches, pub alone fails because nothing covers the
        // trailing lic, and an empty pattern leaves only (?i), which matches just an empty name
        // and so returns false.
        return "public".matches(regex.toString());
    } // schemaPatternMatches(String)

    /**
     * This starts a long run of methods that throw a JdbcSQLException naming the method instead of
     * returning a value; tools that probe these capabilities get an SQLException, not a default
     * answer, and must catch it.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        throw new JdbcSQLException("allProceduresAreCallable not implemented");
    } // allProceduresAreCallable()

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        throw new JdbcSQLException("allTablesAreSelectable not implemented");
    } // allTablesAreSelectable()

    /**
     * The user name is not available here; asking for it throws, just like the capability
     * questions around it.
     */
    @Override
    public String getUserName() throws SQLException
    {
        throw new JdbcSQLException("getUserName not implemented");
    } // getUserName()

    /**
     * All four null-ordering questions throw, so a caller cannot learn from this class where nulls
     * sort.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        throw new JdbcSQLException("nullsAreSortedHigh not implemented");
    } // nullsAreSortedHigh()

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        throw new JdbcSQLException("nullsAreSortedLow not implemented");
    } // nullsAreSortedLow()

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        throw new JdbcSQLException("nullsAreSortedAtStart not implemented");
    } // nullsAreSortedAtStart()

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        throw new JdbcSQLException("nullsAreSortedAtEnd not implemented");
    } // nullsAreSortedAtEnd()

    /**
     * Both local-file questions throw instead of returning a flag.
     */
    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        throw new JdbcSQLException("usesLocalFiles not implemented");
    } // usesLocalFiles()

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        throw new JdbcSQLException("usesLocalFilePerTable not implemented");
    } // usesLocalFilePerTable()

    /**
     * This and the four function-list getters after it return a constant string without consulting
     * the connection or the driver details.
     */
    @Override
    public String getSQLKeywords() throws SQLException
    {
        return "";
    } // getSQLKeywords()

    @Override
    public String getNumericFunctions() throws SQLException
    {
        return "";
    } // getNumericFunctions()

    @Override
    public String getStringFunctions() throws SQLException
    {
        return "";
    } // getStringFunctions()

    @Override
    public String getSystemFunctions() throws SQLException
    {
        return "";
    } // getSystemFunctions()

    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        return "";
    } // getTimeDateFunctions()

    /**
     * Reports a single backslash as the search-string escape; the Java literal holds one
     * character.
     */
    @Override
    public String getSearchStringEscape() throws SQLException
    {
        return "\\";
    } // getSearchStringEscape()

    /**
     * The ALTER TABLE, column-aliasing and null-concatenation questions that follow all throw.
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        throw new JdbcSQLException("supportsAlterTableWithAddColumn not implemented");
    } // supportsAlterTableWithAddColumn()

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        throw new JdbcSQLException("supportsAlterTableWithDropColumn not implemented");
    } // supportsAlterTableWithDropColumn()

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        throw new JdbcSQLException("supportsColumnAliasing not implemented");
    } // supportsColumnAliasing()

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        throw new JdbcSQLException("nullPlusNonNullIsNull not implemented");
    } // nullPlusNonNullIsNull()

    /**
     * Both overloads of supportsConvert throw with the same message, so the message alone does not
     * show which one was called.
     */
    @Override
    public boolean supportsConvert() throws SQLException
    {
        throw new JdbcSQLException("supportsConvert not implemented");
    } // supportsConvert()

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        throw new JdbcSQLException("supportsConvert not implemented");
    } // supportsConvert(…)

    /**
     * Correlation names, ORDER BY and GROUP BY capabilities all throw in the block that follows.
     */
    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        throw new JdbcSQLException("supportsTableCorrelationNames not implemented");
    } // supportsTableCorrelationNames()

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        throw new JdbcSQLException("supportsDifferentTableCorrelationNames not implemented");
    } // supportsDifferentTableCorrelationNames()

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        throw new JdbcSQLException("supportsExpressionsInOrderBy not implemented");
    } // supportsExpressionsInOrderBy()

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        throw new JdbcSQLException("supportsOrderByUnrelated not implemented");
    } // supportsOrderByUnrelated()

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        throw new JdbcSQLException("supportsGroupBy not implemented");
    } // supportsGroupBy()

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        throw new JdbcSQLException("supportsGroupByUnrelated not implemented");
    } // supportsGroupByUnrelated()

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        throw new JdbcSQLException("supportsGroupByBeyondSelect not implemented");
    } // supportsGroupByBeyondSelect()

    /**
     * LIKE escape, multiple result sets, multiple transactions and non-nullable column questions
     * throw as well.
     */
    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        throw new JdbcSQLException("supportsLikeEscapeClause not implemented");
    } // supportsLikeEscapeClause()

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        throw new JdbcSQLException("supportsMultipleResultSets not implemented");
    } // supportsMultipleResultSets()

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        throw new JdbcSQLException("supportsMultipleTransactions not implemented");
    } // supportsMultipleTransactions()

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        throw new JdbcSQLException("supportsNonNullableColumns not implemented");
    } // supportsNonNullableColumns()

    /**
     * Each SQL grammar level and each ANSI-92 level throws, so this class reports none of them as
     * met or unmet.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        throw new JdbcSQLException("supportsMinimumSQLGrammar not implemented");
    } // supportsMinimumSQLGrammar()

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        throw new JdbcSQLException("supportsCoreSQLGrammar not implemented");
    } // supportsCoreSQLGrammar()

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        throw new JdbcSQLException("supportsExtendedSQLGrammar not implemented");
    } // supportsExtendedSQLGrammar()

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        throw new JdbcSQLException("supportsANSI92EntryLevelSQL not implemented");
    } // supportsANSI92EntryLevelSQL()

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        throw new JdbcSQLException("supportsANSI92IntermediateSQL not implemented");
    } // supportsANSI92IntermediateSQL()

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        throw new JdbcSQLException("supportsANSI92FullSQL not implemented");
    } // supportsANSI92FullSQL()

    /**
     * Integrity enhancement and every outer-join question throw instead of returning a flag.
     */
    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        throw new JdbcSQLException("supportsIntegrityEnhancementFacility not implemented");
    } // supportsIntegrityEnhancementFacility()

    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        throw new JdbcSQLException("supportsOuterJoins not implemented");
    } // supportsOuterJoins()

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        throw new JdbcSQLException("supportsFullOuterJoins not implemented");
    } // supportsFullOuterJoins()

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        throw new JdbcSQLException("supportsLimitedOuterJoins not implemented");
    } // supportsLimitedOuterJoins()

    /**
     * The procedure term is a fixed word, returned even though getProcedures and
     * supportsStoredProcedures throw.
     */
    @Override
    public String getProcedureTerm() throws SQLException
    {
        return "procedure";
    } // getProcedureTerm()

    /**
     * Catalog position and separator are answered, with the catalog first and a dot between, even
     * though every supportsCatalogsIn flag returns false.
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        return true;
    } // isCatalogAtStart()

    @Override
    public String getCatalogSeparator() throws SQLException
    {
        return ".";
    } // getCatalogSeparator()

    /**
     * Data manipulation is the only context besides table definitions where schemas are reported
     * usable; procedure calls, index definitions and privilege definitions return false.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        return true;
    } // supportsSchemasInDataManipulation()

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        return false;
    } // supportsSchemasInProcedureCalls()

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        return false;
    } // supportsSchemasInIndexDefinitions()

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        return false;
    } // supportsSchemasInPrivilegeDefinitions()

    /**
     * All four catalog-usage flags, here and in the three methods below, return false, consistent
     * with supportsCatalogsInTableDefinitions above.
     */
    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        return false;
    } // supportsCatalogsInDataManipulation()

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        return false;
    } // supportsCatalogsInProcedureCalls()

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        return false;
    } // supportsCatalogsInIndexDefinitions()

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        return false;
    } // supportsCatalogsInPrivilegeDefinitions()

    /**
     * Positioned delete and update, SELECT FOR UPDATE and stored procedures all throw.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        throw new JdbcSQLException("supportsPositionedDelete not implemented");
    } // supportsPositionedDelete()

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        throw new JdbcSQLException("supportsPositionedUpdate not implemented");
    } // supportsPositionedUpdate()

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        throw new JdbcSQLException("supportsSelectForUpdate not implemented");
    } // supportsSelectForUpdate()

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        throw new JdbcSQLException("supportsStoredProcedures not implemented");
    } // supportsStoredProcedures()

    /**
     * The five subquery flags return false rather than throwing, so callers get a definite no for
     * subqueries in comparisons, EXISTS, IN, quantified expressions and correlated form.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        return false;
    } // supportsSubqueriesInComparisons()

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        return false;
    } // supportsSubqueriesInExists()

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        return false;
    } // supportsSubqueriesInIns()

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        return false;
    } // supportsSubqueriesInQuantifieds()

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        return false;
    } // supportsCorrelatedSubqueries()

    /**
     * UNION and UNION ALL questions both throw, unlike the subquery flags just above, which answer
     * false.
     */
    @Override
    public boolean supportsUnion() throws SQLException
    {
        throw new JdbcSQLException("supportsUnion not implemented");
    } // supportsUnion()

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        throw new JdbcSQLException("supportsUnionAll not implemented");
    } // supportsUnionAll()

    /**
     * The four questions about cursors and statements surviving commit or rollback throw.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        throw new JdbcSQLException("supportsOpenCursorsAcrossCommit not implemented");
    } // supportsOpenCursorsAcrossCommit()

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        throw new JdbcSQLException("supportsOpenCursorsAcrossRollback not implemented");
    } // supportsOpenCursorsAcrossRollback()

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        throw new JdbcSQLException("supportsOpenStatementsAcrossCommit not implemented");
    } // supportsOpenStatementsAcrossCommit()

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        throw new JdbcSQLException("supportsOpenStatementsAcrossRollback not implemented");
    } // supportsOpenStatementsAcrossRollback()

    /**
     * Every getMax limit from here through getMaxUserNameLength throws instead of returning a
     * number, so callers cannot read a zero here as unknown or unlimited.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxBinaryLiteralLength not implemented");
    } // getMaxBinaryLiteralLength()

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxCharLiteralLength not implemented");
    } // getMaxCharLiteralLength()

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxColumnNameLength not implemented");
    } // getMaxColumnNameLength()

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        throw new JdbcSQLException("getMaxColumnsInGroupBy not implemented");
    } // getMaxColumnsInGroupBy()

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        throw new JdbcSQLException("getMaxColumnsInIndex not implemented");
    } // getMaxColumnsInIndex()

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        throw new JdbcSQLException("getMaxColumnsInOrderBy not implemented");
    } // getMaxColumnsInOrderBy()

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        throw new JdbcSQLException("getMaxColumnsInSelect not implemented");
    } // getMaxColumnsInSelect()

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        throw new JdbcSQLException("getMaxColumnsInTable not implemented");
    } // getMaxColumnsInTable()

    @Override
    public int getMaxConnections() throws SQLException
    {
        throw new JdbcSQLException("getMaxConnections not implemented");
    } // getMaxConnections()

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxCursorNameLength not implemented");
    } // getMaxCursorNameLength()

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxIndexLength not implemented");
    } // getMaxIndexLength()

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxSchemaNameLength not implemented");
    } // getMaxSchemaNameLength()

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxProcedureNameLength not implemented");
    } // getMaxProcedureNameLength()

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxCatalogNameLength not implemented");
    } // getMaxCatalogNameLength()

    @Override
    public int getMaxRowSize() throws SQLException
    {
        throw new JdbcSQLException("getMaxRowSize not implemented");
    } // getMaxRowSize()

    /**
     * The blob question tied to row size throws as well, matching getMaxRowSize just above.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        throw new JdbcSQLException("doesMaxRowSizeIncludeBlobs not implemented");
    } // doesMaxRowSizeIncludeBlobs()

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxStatementLength not implemented");
    } // getMaxStatementLength()

    @Override
    public int getMaxStatements() throws SQLException
    {
        throw new JdbcSQLException("getMaxStatements not implemented");
    } // getMaxStatements()

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxTableNameLength not implemented");
    } // getMaxTableNameLength()

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        throw new JdbcSQLException("getMaxTablesInSelect not implemented");
    } // getMaxTablesInSelect()

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        throw new JdbcSQLException("getMaxUserNameLength not implemented");
    } // getMaxUserNameLength()

    /**
     * Isolation questions throw, even though supportsTransactions answers false above.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        throw new JdbcSQLException("getDefaultTransactionIsolation not implemented");
    } // getDefaultTransactionIsolation()

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        throw new JdbcSQLException("supportsTransactionIsolationLevel not implemented");
    } // supportsTransactionIsolationLevel(…)

    /**
     * The four questions about how data definition interacts with transactions all throw.
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        throw new JdbcSQLException("supportsDataDefinitionAndDataManipulationTransactions not implemented");
    } // supportsDataDefinitionAndDataManipulationTransactions()

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        throw new JdbcSQLException("supportsDataManipulationTransactionsOnly not implemented");
    } // supportsDataManipulationTransactionsOnly()

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        throw new JdbcSQLException("dataDefinitionCausesTransactionCommit not implemented");
    } // dataDefinitionCausesTransactionCommit()

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        throw new JdbcSQLException("dataDefinitionIgnoredInTransactions not implemented");
    } // dataDefinitionIgnoredInTransactions()

    /**
     * Procedure lookups throw; among the table-related listings, only getTables, getColumns and
     * getPrimaryKeys are forwarded to the low-level connection.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        throw new JdbcSQLException("getProcedures not implemented");
    } // getProcedures()

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern)
        throws SQLException
    {
        throw new JdbcSQLException("getProcedureColumns not implemented");
    } // getProcedureColumns(…)

    /**
     * Table types cannot be listed here, so a caller cannot learn from this class which values to
     * pass as the types filter of getTables.
     */
    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        throw new JdbcSQLException("getTableTypes not implemented");
    } // getTableTypes()

    /**
     * Column and table privilege listings both throw rather than returning empty result sets.
     */
    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException
    {
        throw new JdbcSQLException("getColumnPrivileges not implemented");
    } // getColumnPrivileges()

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException
    {
        throw new JdbcSQLException("getTablePrivileges not implemented");
    } // getTablePrivileges()

    /**
     * Best row identifier and version column lookups throw.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException
    {
        throw new JdbcSQLException("getBestRowIdentifier not implemented");
    } // getBestRowIdentifier()

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        throw new JdbcSQLException("getVersionColumns not implemented");
    } // getVersionColumns()

    /**
     * Imported keys, exported keys and cross references all throw; only primary keys are available
     * among the key listings.
     */
    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        throw new JdbcSQLException("getImportedKeys not implemented");
    } // getImportedKeys(…)

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        throw new JdbcSQLException("getExportedKeys not implemented");
    } // getExportedKeys(…)

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable)
        throws SQLException
    {
        throw new JdbcSQLException("getCrossReference not implemented");
    } // getCrossReference(…)
    
    /** Columns of the standard {@code getTypeInfo} result. */
    private static final List<JdbcColumnDescription> TYPE_INFO_COLUMNS
        = List.of(
            new JdbcColumnDescription("type_name", JDBCType.VARCHAR),
            new JdbcColumnDescription("data_type", JDBCType.INTEGER),
            new JdbcColumnDescription("precision", JDBCType.INTEGER),
            new JdbcColumnDescription("literal_prefix", JDBCType.VARCHAR),
            new JdbcColumnDescription("literal_suffix", JDBCType.VARCHAR),
            new JdbcColumnDescription("create_params", JDBCType.VARCHAR),
            new JdbcColumnDescription("nullable", JDBCType.SMALLINT),
            new JdbcColumnDescription("case_sensitive", JDBCType.BOOLEAN),
            new JdbcColumnDescription("searchable", JDBCType.SMALLINT),
            new JdbcColumnDescription("unsigned_attribute", JDBCType.BOOLEAN),
            new JdbcColumnDescription("fixed_prec_scale", JDBCType.BOOLEAN),
            new JdbcColumnDescription("auto_increment", JDBCType.BOOLEAN),
            new JdbcColumnDescription("local_type_name", JDBCType.VARCHAR),
            new JdbcColumnDescription("minimum_scale", JDBCType.SMALLINT),
            new JdbcColumnDescription("maximum_scale", JDBCType.SMALLINT),
            new JdbcColumnDescription("sql_data_type", JDBCType.INTEGER),
            new JdbcColumnDescription("sql_datetime_sub", JDBCType.INTEGER),
            new JdbcColumnDescription("num_prec_radix", JDBCType.INTEGER));

    /** Columns of the standard {@code getIndexInfo} result. */
    private static final List<JdbcColumnDescription> INDEX_INFO_COLUMNS
        = List.of(
            new JdbcColumnDescription("table_cat", JDBCType.VARCHAR),
            new JdbcColumnDescription("table_schem", JDBCType.VARCHAR),
            new JdbcColumnDescription("table_name", JDBCType.VARCHAR),
            new JdbcColumnDescription("non_unique", JDBCType.BOOLEAN),
            new JdbcColumnDescription("index_qualifier", JDBCType.VARCHAR),
            new JdbcColumnDescription("index_name", JDBCType.VARCHAR),
            new JdbcColumnDescription("type", JDBCType.SMALLINT),
            new JdbcColumnDescription("ordinal_position", JDBCType.SMALLINT),
            new JdbcColumnDescription("column_name", JDBCType.VARCHAR),
            new JdbcColumnDescription("asc_or_desc", JDBCType.VARCHAR),
            new JdbcColumnDescription("cardinality", JDBCType.BIGINT),
            new JdbcColumnDescription("pages", JDBCType.BIGINT),
            new JdbcColumnDescription("filter_condition", JDBCType.VARCHAR));

    /**
     * Builds a fixed result of eight rows over TYPE_INFO_COLUMNS; each row comes from typeInfo,
     * which lays out its 18 values in the same order as that column list.
     */
    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        // The searchable argument uses the DatabaseMetaData codes: 1 (typePredChar) for VARCHAR
        // and 2 (typePredBasic) for the other types. Radix 10 is given for the numeric types and 0
        // for the rest, which typeInfo turns into a null num_prec_radix. Single quotes are the
        // literal prefix and suffix only for VARCHAR, DATE and TIMESTAMP.
        return new JdbcResultSetForRows(TYPE_INFO_COLUMNS, List.of(
            // type_name, data_type, precision, literal_prefix, literal_suffix, create_params, nullable, case_sensitive,
            // searchable, unsigned_attribute, fixed_prec_scale, auto_increment, local_type_name, minimum_scale,
            // maximum_scale, sql_data_type, sql_datetime_sub, num_prec_radix
            typeInfo("VARCHAR", java.sql.Types.VARCHAR, 4000, "'", "'", true, 1, 0),
            typeInfo("INTEGER", java.sql.Types.INTEGER, 10, null, null, false, 2, 10),
            typeInfo("BIGINT", java.sql.Types.BIGINT, 19, null, null, false, 2, 10),
            typeInfo("DOUBLE", java.sql.Types.DOUBLE, 15, null, null, false, 2, 10),
            typeInfo("DECIMAL", java.sql.Types.DECIMAL, 38, null, null, false, 2, 10),
            typeInfo("BOOLEAN", java.sql.Types.BOOLEAN, 1, null, null, false, 2, 0),
            typeInfo("DATE", java.sql.Types.DATE, 10, "'", "'", false, 2, 0),
            typeInfo("TIMESTAMP", java.sql.Types.TIMESTAMP, 29, "'", "'", false, 2, 0)));
    } // getTypeInfo()

    /**
     * Fills the columns that are the same in every row: create_params null, nullable 1
     * (typeNullable), unsigned, fixed-precision and auto-increment false, local_type_name set to
     * name, both scales 0, and sql_data_type and sql_datetime_sub null. For example, the INTEGER
     * call gives INTEGER, Types.INTEGER, 10, null, null, null, 1, false, 2, false, false, false,
     * INTEGER, 0, 0, null, null, 10.
     */
    private static Object[] typeInfo(String name, int dataType, int precision, String literalPrefix,
            String literalSuffix, boolean caseSensitive, int searchable, int radix)
    {
        // The array must stay at 18 elements in the order of TYPE_INFO_COLUMNS; adding or moving a
        // column there needs the same change here. The conditional yields an Integer or null, so a
        // radix of 0 becomes SQL NULL and not the number 0.
        return new Object[] { name, dataType, precision, literalPrefix, literalSuffix, null, 1, caseSensitive,
            searchable, false, false, false, name, 0, 0, null, null, (0 == radix) ? null : radix };
    } // typeInfo(…)

    /**
     * All five arguments are ignored; the result always has the 13 index columns and no rows, so
     * every table appears to have no indexes and no error is raised.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException
    {
        return new JdbcResultSetForRows(INDEX_INFO_COLUMNS, List.of());
    } // getIndexInfo()

    /**
     * Result-set type and concurrency support both throw.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        throw new JdbcSQLException("supportsResultSetType not implemented");
    } // supportsResultSetType()

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        throw new JdbcSQLException("supportsResultSetConcurrency not implemented");
    } // supportsResultSetConcurrency(…)

    /**
     * The six visibility questions and the three detection questions after them throw for any type
     * argument, without looking at its value.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        throw new JdbcSQLException("ownUpdatesAreVisible not implemented");
    } // ownUpdatesAreVisible()

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        throw new JdbcSQLException("ownDeletesAreVisible not implemented");
    } // ownDeletesAreVisible()

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        throw new JdbcSQLException("ownInsertsAreVisible not implemented");
    } // ownInsertsAreVisible()

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        throw new JdbcSQLException("othersUpdatesAreVisible not implemented");
    } // othersUpdatesAreVisible()

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        throw new JdbcSQLException("othersDeletesAreVisible not implemented");
    } // othersDeletesAreVisible()

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        throw new JdbcSQLException("othersInsertsAreVisible not implemented");
    } // othersInsertsAreVisible()

    @Override
    public boolean updatesAreDetected(int type) throws SQLException
    {
        throw new JdbcSQLException("updatesAreDetected not implemented");
    } // updatesAreDetected()

    @Override
    public boolean deletesAreDetected(int type) throws SQLException
    {
        throw new JdbcSQLException("deletesAreDetected not implemented");
    } // deletesAreDetected()

    @Override
    public boolean insertsAreDetected(int type) throws SQLException
    {
        throw new JdbcSQLException("insertsAreDetected not implemented");
    } // insertsAreDetected()

    /**
     * User-defined type lookup throws for any arguments.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException
    {
        throw new JdbcSQLException("getUDTs not implemented");
    } // getUDTs(…)

    /**
     * Savepoints, named parameters, multiple open results and generated keys all throw.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        throw new JdbcSQLException("supportsSavepoints not implemented");
    } // supportsSavepoints()

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        throw new JdbcSQLException("supportsNamedParameters not implemented");
    } // supportsNamedParameters()

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        throw new JdbcSQLException("supportsMultipleOpenResults not implemented");
    } // supportsMultipleOpenResults()

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        throw new JdbcSQLException("supportsGetGeneratedKeys not implemented");
    } // supportsGetGeneratedKeys()

    /**
     * Super types, super tables and attribute listings throw.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        throw new JdbcSQLException("getSuperTypes not implemented");
    } // getSuperTypes()

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        throw new JdbcSQLException("getSuperTables not implemented");
    } // getSuperTables()

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern)
        throws SQLException
    {
        throw new JdbcSQLException("getAttributes not implemented");
    } // getAttributes()
    
    /**
     * Both holdability questions throw.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        throw new JdbcSQLException("supportsResultSetHoldability not implemented");
    } // supportsResultSetHoldability()

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        throw new JdbcSQLException("getResultSetHoldability not implemented");
    } // getResultSetHoldability()

    /**
     * One of the few later methods that answers: SQLSTATE values are reported as SQL-standard
     * style through the sqlStateSQL constant.
     */
    @Override
    public int getSQLStateType() throws SQLException
    {
        return java.sql.DatabaseMetaData.sqlStateSQL;
    } // getSQLStateType

    /**
     * Locator copying and statement pooling both throw.
     */
    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        throw new JdbcSQLException("locatorsUpdateCopy not implemented");
    } // locatorsUpdateCopy()

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        throw new JdbcSQLException("supportsStatementPooling not implemented");
    } // supportsStatementPooling()

    /**
     * The RowId lifetime cannot be obtained here; the call throws instead of returning a
     * RowIdLifetime value.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        throw new JdbcSQLException("getRowIdLifetime not implemented");
    } // getRowIdLifetime()

    /**
     * Stored-function call syntax and auto-commit failure behaviour both throw.
     */
    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        throw new JdbcSQLException("supportsStoredFunctionsUsingCallSyntax not implemented");
    } // supportsStoredFunctionsUsingCallSyntax()

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        throw new JdbcSQLException("autoCommitFailureClosesAllResultSets not implemented");
    } // autoCommitFailureClosesAllResultSets()

    /**
     * Client info properties, function lookups and function columns all throw.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        throw new JdbcSQLException("getClientInfoProperties not implemented");
    } // getClientInfoProperties()

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        throw new JdbcSQLException("getFunctions not implemented");
    } // getFunctions()

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern)
        throws SQLException
    {
        throw new JdbcSQLException("getFunctionColumns not implemented");
    } // getFunctionColumns()

    /**
     * Pseudo-column listing throws for any filters.
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern)
        throws SQLException
    {
        throw new JdbcSQLException("getPseudoColumns not implemented");
    } // getPseudoColumns()

    /**
     * Generated-key, LOB-size and ref-cursor questions complete the block of methods that throw.
     */
    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        throw new JdbcSQLException("generatedKeyAlwaysReturned not implemented");
    } // generatedKeyAlwaysReturned()

    @Override
    public long getMaxLogicalLobSize() throws SQLException
    {
        throw new JdbcSQLException("getMaxLogicalLobSize not implemented");
    } // getMaxLogicalLobSize()

    @Override
    public boolean supportsRefCursors() throws SQLException
    {
        throw new JdbcSQLException("supportsRefCursors not implemented");
    } // supportsRefCursors()
    
    /**
     * Unwrapping throws for any interface, including DatabaseMetaData itself.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new JdbcSQLException("unwrap not implemented");
    } // unwrap(…)

    /**
     * Even asking whether this object wraps a given interface throws an SQLException instead of
     * returning false.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new JdbcSQLException("isWrapperFor not implemented");
    } // isWrapperFor(…)

} // class JdbcDatabaseMetaData
