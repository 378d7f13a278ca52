/*
 * Serves JDBC connection and metadata calls from a REST backend: open builds a RestAPI client,
 * which every lookup and cursor here then relies on. The table list is fetched from the API on
 * first lookup, kept, and filtered with SQL LIKE-style patterns turned into regular expressions.
 * Column and primary-key lookups call the API once per matched table and merge the results. open
 * must run before the other methods, since it creates both the client and the log.
 */
package de.galvevel.jdbc.rest;

import de.galvevel.jdbc.rest.api.RestAPI;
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

public class RestLowLevelConnection implements LowLevelConnectionInterface
{
    /**
     * Null until open runs; close checks for that case.
     */
    private RestAPI restAPI;
    /**
     * Filled on the first pattern lookup and reused by later lookups on this connection.
     */
    private List<JdbcTableDescription> tableList;
    private JdbcStdoutLog jdbcStdoutLog;

    public RestAPI getRestAPI()
    {
        return restAPI;
    }

    @Override
    public void open(String url, Properties properties, IOPerformanceLogger ioPerformanceLogger) throws SQLException
    {
        jdbcStdoutLog = new JdbcStdoutLog(properties);
        restAPI = new RestAPI();
        // Strips the driver prefix by its length without checking that the URL starts with it.
        String connectionUrl = url.substring("jdbc:rest:".length());
        restAPI.init(connectionUrl, properties, ioPerformanceLogger);
    }

    @Override
    public void close() throws SQLException
    {
        if (restAPI != null)
        {
            restAPI.close();
        }
    }

    @Override
    public LowLevelCursorInterface createCursor() throws SQLException
    {
        // Hands over the log and connection set up in open, so open must come first.
        return new RestCursor(jdbcStdoutLog, this);
    }

    private List<JdbcTableDescription> getMatchedTables(String tableNamePattern) throws SQLException
    {
        // Lazy fetch: only the first lookup pays for the REST call.
        if (tableList == null)
        {
            tableList = restAPI.getTableList();
        }
        if (tableNamePattern == null)
        {
            return tableList;
        }
        // Turns LIKE wildcards into regex while quoting the rest: for "%_abc" this step gives
        // "\E.*\Q\E.\Qabc", which the next two steps turn into ".*.\Qabc\E", matching any name
        // with at least one character before "abc".
        String pattern = tableNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q");
        pattern = "\\Q" + pattern + "\\E";
        // Drops empty quote pairs left where a wildcard begins or ends the pattern.
        pattern = pattern.replace("\\Q\\E", "");
        List<JdbcTableDescription> foundTables = new ArrayList<>();
        try
        {
            Pattern pat = Pattern.compile(pattern);
            for (JdbcTableDescription table : tableList)
            {
                // Both sides are lowercased, so matching ignores case, and matches() requires the
                // whole name to fit the pattern.
                if (pat.matcher(table.getTableName().toLowerCase()).matches())
                {
                    foundTables.add(table);
                }
            }
        }
        catch (Exception e)
        {
            throw new SQLException("Invalid regular expression pattern", e);
        }
        return foundTables;
    }

    private List<JdbcTableDescription> getTableDescriptionList(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        // Only a null, "%" or "public" schema yields tables; any other schema gets an empty list,
        // and catalog and types are ignored.
        if (schemaPattern != null && !"%".equals(schemaPattern) && !"public".equals(schemaPattern))
        {
            return new ArrayList<>();
        }
        return getMatchedTables(tableNamePattern);
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        return new JdbcResultSetForTableList(getTableDescriptionList(catalog, schemaPattern, tableNamePattern, types));
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        List<JdbcTableDescription> foundTables = getTableDescriptionList(catalog, schemaPattern, tableNamePattern, null);
        List<JdbcColumnDescription> foundColumns = new ArrayList<>();
        for (JdbcTableDescription table : foundTables)
        {
            // One REST call per matched table, made before any column filtering.
            foundColumns.addAll(restAPI.getTableColumns(table.getTableName()));
        }
        if (columnNamePattern != null)
        {
            // Same LIKE-to-regex conversion as the table lookup, so "id%" keeps columns such as
            // "id" and "id_ref", ignoring case.
            String pattern = ("\\Q" + columnNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q") + "\\E").replace("\\Q\\E", "");
            foundColumns.removeIf(column -> !column.getColumnName().toLowerCase().matches(pattern));
        }
        return new JdbcResultSetForColumnList(foundColumns);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String tableNamePattern) throws SQLException
    {
        List<JdbcTableDescription> foundTables = getTableDescriptionList(catalog, schema, tableNamePattern, null);
        List<JdbcPkListDescription> foundPks = new ArrayList<>();
        for (JdbcTableDescription table : foundTables)
        {
            List<JdbcPkListDescription> pks = restAPI.getTablePkList(table.getTableName());
            // A null list from the API is treated as a table with no primary key.
            if (pks != null)
            {
                foundPks.addAll(pks);
            }
        }
        return new JdbcResultSetForPkList(foundPks);
    }

    @Override
    public ResultSet getViewDependency() throws SQLException
    {
        throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");
    }
}
