/*
 * Adapts a Salesforce API client to the generic JDBC low-level connection contract. open() builds
 * the shared log and the API client, and must run before any other method, since every other
 * method uses those fields. The metadata calls (tables, columns, primary keys, picklists) share
 * one path: filter the table list by schema and by a SQL LIKE pattern, query the API once per
 * matching table, then wrap the rows in a result-set class. The table list is fetched lazily once
 * and cached for the life of the connection.
 */
package de.galvevel.jdbc.salesforce;

import de.galvevel.jdbc.salesforce.api.SalesforceAPI;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForColumnList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForPkList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForTableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class SalesforceLowLevelConnection implements LowLevelConnectionInterface
{
    
    private SalesforceAPI salesforceAPI;
    /**
     * Null until the first getMatchedTables call. It is then kept and reused by all later metadata
     * calls.
     */
    private List<JdbcTableDescription> salesforceTables;
    private JdbcStdoutLog jdbcStdoutLog;

    public SalesforceAPI getSalesforceAPI(){ return salesforceAPI; }

    @Override
    public void open( String url, Properties properties, IOPerformanceLogger ioPerformanceLogger ) throws SQLException
    {
        jdbcStdoutLog = new JdbcStdoutLog( properties );
        salesforceAPI = new SalesforceAPI( jdbcStdoutLog );
        // Drops the first 16 characters, the length of "jdbc:salesforce:", without checking that
        // the URL really starts with them. A shorter URL makes substring throw
        // StringIndexOutOfBoundsException.
        salesforceAPI.init( url.substring( "jdbc:salesforce:".length() ), properties,
                            ioPerformanceLogger );
    }

    @Override
    public void close() throws SQLException
    {}

    @Override
    public LowLevelCursorInterface createCursor() throws SQLException
    {
        // Each cursor gets the shared log and this connection, so it can reach the API through
        // getSalesforceAPI.
        return new SalesforceCursor( jdbcStdoutLog, this );
    }

    private List<JdbcTableDescription> getMatchedTables( String tableNamePattern ) throws SQLException
    {
        // Lazy load: only the first call reaches the API for the table list.
        if( salesforceTables == null )
            salesforceTables = salesforceAPI.getTableList();
        List<JdbcTableDescription> foundTables = new ArrayList<>();
        // A null pattern returns the cached list object itself, not a new list.
        if( tableNamePattern == null )
            return salesforceTables;
        // Translate SQL LIKE wildcards into a regex, quoting the literal parts
        String pattern = tableNamePattern.toLowerCase()
                                         .replaceAll("%", "\\\\E.*\\\\Q")
                                         .replaceAll("_", "\\\\E.\\\\Q");
        // Example: "acc%" becomes "acc\E.*\Q" in the step above, and "\Qacc\E.*\Q\E" after
        // wrapping. Literal text stays quoted, so regex characters in table names match literally.
        pattern = "\\Q" + pattern + "\\E";
        // Removes the empty quote pair left by a trailing or leading wildcard, so the example
        // becomes "\Qacc\E.*".
        pattern = pattern.replace( "\\Q\\E", "" );
        try
        {
            Pattern pat = Pattern.compile( pattern );
            for( int i=0; i<salesforceTables.size(); i++ )
                if( pat.matcher( salesforceTables.get( i ).getTableName() ).matches() )
                    foundTables.add( salesforceTables.get( i ) );
        } catch( Exception e )
        {
            // Any compile or matching failure is reported as an SQLException, keeping the original
            // as the cause.
            throw new SQLException( "Invalid regular expression pattern", e );
        }
        return foundTables;
    }

    public List<JdbcTableDescription> getTableDescriptionList( String catalog,
             String schemaPattern, String tableNamePattern, String[] types ) throws SQLException
    {
        List<JdbcTableDescription> foundTables;
        // Only a null, "%" or "public" schema can match tables. Any other schema yields an empty
        // list. The catalog and types arguments are not used in the filtering.
        if( schemaPattern != null && !"%".equals( schemaPattern ) && !"public".equals( schemaPattern ) )
            foundTables = new ArrayList<>();
        else
            foundTables = getMatchedTables( tableNamePattern );

        return foundTables;
    }

    @Override
    public ResultSet getTables( String catalog,
             String schemaPattern, String tableNamePattern, String[] types ) throws SQLException
    {
        return new JdbcResultSetForTableList( getTableDescriptionList( catalog, schemaPattern, tableNamePattern, types ) );
    }

    @Override
    public ResultSet getColumns( String catalog,
             String schemaPattern, String tableNamePattern, String columnNamePattern ) throws SQLException
    {
        List<JdbcTableDescription> foundTables = getTableDescriptionList( catalog, schemaPattern, tableNamePattern, null );

        List<JdbcColumnDescription> foundColumns = new ArrayList<>();
        for( int i=0; i<foundTables.size(); i++ )
            foundColumns.addAll( salesforceAPI.getTableColumns( foundTables.get( i ).getTableName() ) );
        if( columnNamePattern != null )
        {
            // Uses the same LIKE-to-regex translation as getMatchedTables. Here the column name is
            // lowercased too, so matching ignores case.
            String pattern = ("\\Q" + columnNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q") + "\\E").replace("\\Q\\E", "");
            foundColumns.removeIf( column -> !column.getColumnName().toLowerCase().matches( pattern ) );
        }
        return new JdbcResultSetForColumnList( foundColumns );
    }
    
    @Override
    public ResultSet getPrimaryKeys( String catalog,
             String schema, String tableNamePattern ) throws SQLException
    {
        List<JdbcTableDescription> foundTables = getTableDescriptionList( catalog, schema, tableNamePattern, null );

        List<JdbcPkListDescription> foundPks = new ArrayList<>();
        for( int i=0; i<foundTables.size(); i++ )
        {
            List<JdbcPkListDescription> pks = salesforceAPI.getTablePkList( foundTables.get( i ).getTableName() );
            // Tables for which the API returns null contribute no primary keys instead of failing.
            if( pks != null )
                foundPks.addAll( pks );
        }
        return new JdbcResultSetForPkList( foundPks );
    }
    
    /**
     * Not part of the interface contract. It reuses the same schema and table filtering, and
     * columnNamePattern is not applied.
     */
    public ResultSet getPicklists( String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern )
        throws SQLException
    {
        List<JdbcTableDescription> foundTables = getTableDescriptionList( catalog, schemaPattern, tableNamePattern, null );

        List<SalesforcePicklistDescription> foundPicklists = new ArrayList<>();
        for( int i=0; i<foundTables.size(); i++ )
        {
            List<SalesforcePicklistDescription> picklistList = salesforceAPI.getTableColumnPicklists( foundTables.get( i ).getTableName() );
            if( picklistList != null )
                foundPicklists.addAll( picklistList );
        }
        return new SalesforceResultSetForPicklistList( foundPicklists );
    }

    @Override
    public ResultSet getViewDependency() throws SQLException {
        // Signals lack of support with an unchecked exception rather than an SQLException.
        throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");
    }
}
