/*
 * Builds a per-connection context for reading Meta Graph data through JDBC-style metadata calls.
 * init must run first: it checks the token, loads the spec config, and creates one HTTP client
 * that the page and ad-account resolvers share along with the config and stdout log. Table and
 * column metadata come from the static MetaTableRegistry, with config passed in for columns and
 * keys. Most accessors go through checkOpen, so they throw once close has been called, while the
 * date and load-type getters keep working.
 */
package de.galvevel.jdbc.meta.api;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.meta.config.MetaConfig;
import de.galvevel.jdbc.meta.config.MetaSpecLoader;
import de.galvevel.jdbc.meta.config.MetaTableRegistry;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class MetaAPI {

    /**
     * Starts false and is only ever set to true by close, so a closed instance cannot be reopened.
     */
    private boolean closed;
    private MetaConfig config;
    private MetaHttpClient httpClient;
    private MetaPageResolver pageResolver;
    private MetaAdAccountResolver adAccountResolver;
    private JdbcStdoutLog jdbcStdoutLog;
    private String vonDt;
    private String bisDt;
    private String loadType;

    public void init(String connectionUrl, Properties info, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        jdbcStdoutLog = new JdbcStdoutLog(info);
        // The token is trimmed before use; a missing, empty or whitespace-only value fails before
        // any spec loading or client setup happens.
        String token = getProperty(info, "token");
        if (token == null || token.trim().isEmpty()) {
            throw new SQLException("Missing connection property \"token\"");
        }
        try {
            config = MetaSpecLoader.load(info);
        }
        catch (Exception e) {
            // Any loader failure, checked or unchecked, is rewrapped so callers only see
            // SQLException, with the original kept as the cause.
            throw new SQLException("Failed to load meta spec: " + e.getMessage(), e);
        }
        String graphBaseUrl = resolveGraphBaseUrl(connectionUrl);
        httpClient = new MetaHttpClient(graphBaseUrl, token.trim(), jdbcStdoutLog);
        pageResolver = new MetaPageResolver(httpClient, config, jdbcStdoutLog);
        adAccountResolver = new MetaAdAccountResolver(httpClient, config, jdbcStdoutLog);

        // The dates are stored as the raw strings given, without parsing, and may be null; only
        // the load type gets a default.
        vonDt = getProperty(info, "von_dt");
        bisDt = getProperty(info, "bis_dt");
        loadType = getProperty(info, "load_type");
        if (loadType == null || loadType.trim().isEmpty()) {
            // An absent or blank load_type falls back to "delta", but a non-blank value is stored
            // untrimmed.
            loadType = "delta";
        }
    }

    public List<JdbcTableDescription> getTableList() throws SQLException {
        checkOpen();
        return MetaTableRegistry.getTableList();
    }

    public List<JdbcColumnDescription> getTableColumns(String tableName) throws SQLException {
        checkOpen();
        // Looking the table up first turns an unknown name into a SQLException instead of passing
        // it to the registry's column lookup.
        if (MetaTableRegistry.getTable(tableName) == null) {
            throw new SQLException("Table \"" + tableName + "\" does not exist");
        }
        return MetaTableRegistry.getColumns(tableName, config);
    }

    public List<JdbcPkListDescription> getTablePkList(String tableName) throws SQLException {
        checkOpen();
        if (MetaTableRegistry.getTable(tableName) == null) {
            throw new SQLException("Table \"" + tableName + "\" does not exist");
        }
        return MetaTableRegistry.getPrimaryKeys(tableName, config);
    }

    public MetaTableRegistry.MetaTableDefinition getTableDefinition(String tableName) throws SQLException {
        checkOpen();
        MetaTableRegistry.MetaTableDefinition definition = MetaTableRegistry.getTable(tableName);
        if (definition == null) {
            throw new SQLException("Table \"" + tableName + "\" does not exist");
        }
        return definition;
    }

    public MetaPageResolver getPageResolver() throws SQLException {
        checkOpen();
        return pageResolver;
    }

    public MetaAdAccountResolver getAdAccountResolver() throws SQLException {
        checkOpen();
        return adAccountResolver;
    }

    public MetaHttpClient getHttpClient() throws SQLException {
        checkOpen();
        return httpClient;
    }

    public MetaConfig getConfig() throws SQLException {
        checkOpen();
        return config;
    }

    public String getVonDt() {
        return vonDt;
    }

    public String getBisDt() {
        return bisDt;
    }

    public String getLoadType() {
        return loadType;
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("Meta API already closed");
        }
    }

    private static String resolveGraphBaseUrl(String connectionUrl) throws SQLException {
        if (connectionUrl == null || connectionUrl.isEmpty()) {
            throw new SQLException("Missing Meta Graph API base URL in JDBC URL");
        }
        String normalized = connectionUrl.endsWith("/") ? connectionUrl.substring(0, connectionUrl.length() - 1) : connectionUrl;
        return normalized;
    }

    /**
     * An exact key match wins. Otherwise the first key equal ignoring case is used, so with
     * "Token" and "TOKEN" both present and no "token", which one wins depends on the set's
     * iteration order.
     */
    private static String getProperty(Properties properties, String name) {
        if (properties == null || name == null) {
            return null;
        }
        String value = properties.getProperty(name);
        if (value != null) {
            return value;
        }
        // fall back to a case-insensitive match on the property name
        for (String key : properties.stringPropertyNames()) {
            if (key.equalsIgnoreCase(name)) {
                return properties.getProperty(key);
            }
        }
        return null;
    }
}
