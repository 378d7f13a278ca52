/*
 * Turns a parsed REST spec into JDBC metadata and HTTP request details. The constructor validates
 * the auth settings and indexes entities by lower-cased name. Column and primary-key lists are
 * built and cached on first use. Read URLs combine the trimmed base URL, the entity path with
 * placeholders filled from the leading part of the FILTER clause, and encoded query pairs in a
 * fixed order: auth, pagination, filter, select, order. Write URLs carry only auth query pairs.
 * Headers always ask for JSON and add either an OAuth2 bearer token or the headers from the auth
 * config.
 */
package de.galvevel.jdbc.rest.adapter;

import de.galvevel.jdbc.rest.auth.RestAuthConfig;
import de.galvevel.jdbc.rest.auth.RestOAuth2TokenProvider;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.filter.RestFilterParser;
import de.galvevel.jdbc.rest.spec.RestColumnDefinition;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;
import de.galvevel.jdbc.rest.spec.RestInsertDefinition;
import de.galvevel.jdbc.rest.spec.RestPaginationDefinition;
import de.galvevel.jdbc.rest.spec.RestPathSupport;
import de.galvevel.jdbc.rest.spec.RestSelectSupport;
import de.galvevel.jdbc.rest.spec.RestSpec;
import de.galvevel.jdbc.rest.spec.RestSqlType;
import de.galvevel.jdbc.rest.spec.RestSqlTypeParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

/**
 * RestAdapter implementation based on an explicit JDBC-REST-Spec document.
 */
public class SpecRestAdapter implements RestAdapter
{
    private static final String USER_AGENT = "datasqill jdbc driver";

    private final RestSpec spec;
    private final Properties connectionProperties;
    private final RestAuthConfig authConfig;
    private final RestOAuth2TokenProvider oauth2Provider;
    /**
     * Lookup index keyed by lower-cased entity name. A later entity with the same name ignoring
     * case replaces the earlier one here, although getTables still lists both.
     */
    private final Map<String, RestEntityDefinition> entityMap = new LinkedHashMap<>();
    /**
     * Keyed by lower-cased table name; getColumns fills this cache, and each hit returns the same
     * list instance.
     */
    private final Map<String, List<JdbcColumnDescription>> columnCache = new HashMap<>();
    /**
     * Filled only by buildPrimaryKeys, which getColumns triggers, so getPrimaryKeys must go
     * through getColumns first.
     */
    private final Map<String, List<JdbcPkListDescription>> pkCache = new HashMap<>();

    /**
     * Creates an adapter for the given spec and connection properties.
     *
     * @param spec parsed JDBC-REST-Spec document
     * @param connectionProperties authentication and other connection properties
     * @throws SQLException if authentication config is invalid
     */
    public SpecRestAdapter(RestSpec spec, Properties connectionProperties) throws SQLException
    {
        // Passing no provider means any OAuth2 configuration is rejected by the check in the
        // three-argument constructor.
        this(spec, connectionProperties, null);
    }

    /**
     * Creates an adapter for the given spec, connection properties and optional OAuth2 provider.
     *
     * @param spec parsed JDBC-REST-Spec document
     * @param connectionProperties authentication and other connection properties
     * @param oauth2Provider token provider for OAUTH2 auth, or null
     * @throws SQLException if authentication config is invalid
     */
    public SpecRestAdapter(RestSpec spec, Properties connectionProperties, RestOAuth2TokenProvider oauth2Provider) throws SQLException
    {
        this.spec = spec;
        // An empty set stands in for null, so the later auth calls always receive a Properties
        // object.
        this.connectionProperties = connectionProperties != null ? connectionProperties : new Properties();
        this.oauth2Provider = oauth2Provider;
        try
        {
            // Invalid auth settings surface as IllegalArgumentException and are rethrown as
            // SQLException with the same message.
            this.authConfig = new RestAuthConfig(this.connectionProperties);
        }
        catch (IllegalArgumentException e)
        {
            throw new SQLException(e.getMessage(), e);
        }
        // Rejecting this combination up front lets buildAuthorizationHeaders dereference
        // oauth2Provider without a null check.
        if (authConfig.isOAuth2() && oauth2Provider == null)
        {
            throw new SQLException("OAuth2 auth requires token provider");
        }
        for (RestEntityDefinition entity : spec.getEntities())
        {
            // A missing name fails here instead of failing at the toLowerCase call below.
            if (entity.getName() == null || entity.getName().isEmpty())
            {
                throw new SQLException("Spec entity without name");
            }
            entityMap.put(entity.getName().toLowerCase(), entity);
        }
    }

    @Override
    public List<JdbcTableDescription> getTables()
    {
        List<JdbcTableDescription> tables = new ArrayList<>();
        for (RestEntityDefinition entity : spec.getEntities())
        {
            // Every entity is reported as a plain TABLE in the fixed schema "public", in spec
            // order.
            tables.add(new JdbcTableDescription("public", entity.getName(), "TABLE", entity.getDescription()));
        }
        return tables;
    }

    @Override
    public List<JdbcColumnDescription> getColumns(String tableName) throws SQLException
    {
        String key = tableName.toLowerCase();
        if (columnCache.containsKey(key))
        {
            // A cache hit skips both type parsing and primary-key building, which ran on the first
            // call.
            return columnCache.get(key);
        }
        RestEntityDefinition entity = getEntity(tableName);
        List<JdbcColumnDescription> columns = new ArrayList<>();
        // Ordinal positions are 1-based and follow the column order in the spec.
        int ordinal = 1;
        for (RestColumnDefinition columnDef : entity.getColumns())
        {
            // A type the parser rejects aborts the whole call with SQLException, and nothing is
            // cached, so the next call parses again.
            RestSqlType sqlType = parseSqlType(columnDef.getType());
            columns.add(new JdbcColumnDescription("public", entity.getName(), columnDef.getName(),
                    sqlType.getDataType(), sqlType.getTypeName(),
                    sqlType.getColumnSize(), sqlType.getDecimalDigits(),
                    Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullableUnknown),
                    null, Integer.valueOf(ordinal++)));
        }
        // Columns are cached before the key list is built; buildPrimaryKeys returns early if keys
        // for this entity already exist.
        columnCache.put(key, columns);
        buildPrimaryKeys(entity, columns);
        return columns;
    }

    private void buildPrimaryKeys(RestEntityDefinition entity, List<JdbcColumnDescription> columns)
    {
        String key = entity.getName().toLowerCase();
        if (pkCache.containsKey(key))
        {
            return;
        }
        List<JdbcPkListDescription> pks = new ArrayList<>();
        // The key sequence counts only key columns: for columns id (key), name, tenant (key), id
        // gets 1 and tenant gets 2. Both share the constraint name entity name plus "_pk".
        int seq = 1;
        for (RestColumnDefinition columnDef : entity.getColumns())
        {
            if (columnDef.isPrimaryKey())
            {
                pks.add(new JdbcPkListDescription(entity.getName(), columnDef.getName(), Integer.valueOf(seq++),
                        entity.getName() + "_pk"));
            }
        }
        pkCache.put(key, pks);
    }

    @Override
    public List<JdbcPkListDescription> getPrimaryKeys(String tableName) throws SQLException
    {
        // Called for its side effects: it throws for an unknown table and makes sure pkCache holds
        // this table's entry.
        getColumns(tableName);
        List<JdbcPkListDescription> pks = pkCache.get(tableName.toLowerCase());
        return pks != null ? pks : new ArrayList<>();
    }

    @Override
    public RestEntityDefinition getEntity(String tableName) throws SQLException
    {
        // The lookup ignores case, so "Orders" and "ORDERS" resolve to the same entity.
        RestEntityDefinition entity = entityMap.get(tableName.toLowerCase());
        if (entity == null)
        {
            throw new SQLException("Table \"" + tableName + "\" does not exist");
        }
        return entity;
    }

    @Override
    public String buildRequestUrl(RestEntityDefinition entity, String filter, String orderBy, int offset, int limit, List<String> selectedColumns) throws SQLException
    {
        Set<String> pathPlaceholders = RestPathSupport.extractPlaceholders(entity.getPath());
        // The leading filter terms that name path placeholders are split off. Their values fill
        // the path, and only the remaining filter goes into the query string.
        RestFilterParser.PathFilterSplit split = RestFilterParser.splitLeadingPathParams(filter, pathPlaceholders);
        String resolvedPath = RestPathSupport.applyPlaceholders(entity.getPath(), split.getPathValues());
        StringBuilder url = new StringBuilder(getBaseUrl());
        appendPath(url, resolvedPath);
        appendQueryString(url, buildQueryString(entity, split.getRemainingFilter(), orderBy, offset, limit, selectedColumns));
        return url.toString();
    }

    @Override
    public String buildInsertUrl(RestEntityDefinition entity, java.util.Map<String, String> pathValues) throws SQLException
    {
        // The capability check runs before any path work, so unsupported entities fail with a
        // clear message.
        if (!entity.supportsInsert())
        {
            throw new SQLException("INSERT is not supported for entity \"" + entity.getName() + "\"");
        }
        String pathTemplate = entity.resolveInsert().getPath();
        String resolvedPath = RestPathSupport.applyPlaceholders(pathTemplate, pathValues);
        StringBuilder url = new StringBuilder(getBaseUrl());
        appendPath(url, resolvedPath);
        // Insert URLs carry only the auth query pairs, with no filter, paging or projection.
        appendQueryString(url, encodeParams(authQueryParams()));
        return url.toString();
    }

    @Override
    public String buildInsertUrl(RestEntityDefinition entity) throws SQLException
    {
        // An empty map leaves no values for any placeholders in the insert path.
        return buildInsertUrl(entity, java.util.Map.of());
    }

    @Override
    public String buildDeleteUrl(RestEntityDefinition entity, String keyValue) throws SQLException
    {
        if (!entity.supportsDelete())
        {
            throw new SQLException("DELETE is not supported for entity \"" + entity.getName() + "\"");
        }
        // The key value is treated as a FILTER clause that must bind the delete path's
        // placeholders.
        return buildResourceUrl(entity.resolveDelete().getPath(), keyValue, entity.getName());
    }

    @Override
    public String buildUpdateUrl(RestEntityDefinition entity, String keyValue) throws SQLException
    {
        if (!entity.supportsUpdate())
        {
            throw new SQLException("UPDATE is not supported for entity \"" + entity.getName() + "\"");
        }
        return buildResourceUrl(entity.resolveUpdate().getPath(), keyValue, entity.getName());
    }

    private String buildResourceUrl(String pathTemplate, String filter, String entityName) throws SQLException
    {
        // A blank filter is rejected because delete and update URLs cannot be built without path
        // values.
        if (filter == null || filter.trim().isEmpty())
        {
            throw new SQLException("FILTER param=value required for entity \"" + entityName + "\"");
        }
        Set<String> pathPlaceholders = RestPathSupport.extractPlaceholders(pathTemplate);
        RestFilterParser.PathFilterSplit split = RestFilterParser.splitLeadingPathParams(filter, pathPlaceholders);
        String path = RestPathSupport.applyPlaceholders(pathTemplate, split.getPathValues());
        // Any filter text not used for path placeholders is an error, because resource URLs take
        // no query filter.
        if (!split.getRemainingFilter().isEmpty())
        {
            throw new SQLException("FILTER must bind all path parameters for entity \"" + entityName + "\", e.g. FILTER userId='…' AND id='…'");
        }
        StringBuilder url = new StringBuilder(getBaseUrl());
        appendPath(url, path);
        appendQueryString(url, encodeParams(authQueryParams()));
        return url.toString();
    }

    private void appendPath(StringBuilder url, String path)
    {
        if (path == null)
        {
            return;
        }
        // A slash is inserted only when neither side provides one, so base "v1" and path "items"
        // become "v1/items".
        if (!path.startsWith("/") && !getBaseUrl().endsWith("/"))
        {
            url.append("/");
        }
        url.append(path);
    }

    private Map<String, String> authQueryParams()
    {
        return authConfig.buildAuthQueryParams(connectionProperties);
    }

    private void appendQueryString(StringBuilder url, String query)
    {
        // Null or empty input adds nothing, so a URL never ends with a bare "?".
        if (query == null || query.isEmpty())
        {
            return;
        }
        // Uses "&" when the base URL or path already contains "?", and "?" otherwise.
        url.append(url.toString().contains("?") ? "&" : "?").append(query);
    }

    /**
     * Builds query string for pagination, filter, select projection and ordering.
     *
     * If the entity defines a filterParam, the FILTER clause is sent as one opaque
     * value of that parameter; otherwise it is mapped to REST query parameters
     * (param=value pairs).
     */
    private String buildQueryString(RestEntityDefinition entity, String filter, String orderBy, int offset, int limit, List<String> selectedColumns) throws SQLException
    {
        // A list of pairs instead of a map keeps the insertion order and allows the same name more
        // than once. Auth pairs always come first.
        List<AbstractMap.SimpleEntry<String, String>> params = new ArrayList<>();
        for (Map.Entry<String, String> entry : authQueryParams().entrySet())
        {
            addQueryParam(params, entry.getKey(), entry.getValue());
        }
        RestPaginationDefinition pagination = entity.getPagination();
        if (pagination != null && "offset".equalsIgnoreCase(pagination.getType()))
        {
            // A limit of 0 or less falls back to the spec default. The offset is passed through
            // unchanged.
            addQueryParam(params, pagination.getLimitParam(), String.valueOf(limit > 0 ? limit : pagination.getDefaultLimit()));
            addQueryParam(params, pagination.getOffsetParam(), String.valueOf(offset));
        }
        else if (pagination != null && "page".equalsIgnoreCase(pagination.getType()))
        {
            int pageSize = limit > 0 ? limit : pagination.getDefaultLimit();
            // Page numbers are 1-based and round down. Offset 50 with page size 20 gives 50/20+1 =
            // 3. A page size of 0 or less always gives page 1.
            int page = pageSize > 0 ? (offset / pageSize) + 1 : 1;
            addQueryParam(params, pagination.getLimitParam(), String.valueOf(pageSize));
            addQueryParam(params, pagination.getPageParam(), String.valueOf(page));
        }
        else if (pagination != null && pagination.isNextLinkType())
        {
            // Next-link paging sends only the page size; the offset is not sent because later
            // pages are not addressed by offset here.
            int pageSize = limit > 0 ? limit : pagination.getDefaultLimit();
            addQueryParam(params, pagination.getLimitParam(), String.valueOf(pageSize));
        }
        appendFilterParam(params, entity, filter);
        appendSelectParam(params, entity, selectedColumns);
        // The ORDER BY text is sent trimmed, and only if the entity names an order parameter;
        // otherwise ordering is not sent.
        if (orderBy != null && orderBy.trim().length() > 0 && entity.getOrderByParam() != null)
        {
            addQueryParam(params, entity.getOrderByParam(), orderBy.trim());
        }
        return encodeParams(params);
    }

    private void appendFilterParam(List<AbstractMap.SimpleEntry<String, String>> params, RestEntityDefinition entity, String filter) throws SQLException
    {
        if (filter == null || filter.trim().isEmpty())
        {
            return;
        }
        String filterParam = entity.getFilterParam();
        // With a filter parameter configured, the whole trimmed clause goes out unparsed as that
        // parameter's value.
        if (filterParam != null && !filterParam.isEmpty())
        {
            addQueryParam(params, filterParam, filter.trim());
            return;
        }
        Optional<Map<String, List<String>>> parsed = RestFilterParser.parseQueryParamValues(filter);
        if (parsed.isPresent() && !parsed.get().isEmpty())
        {
            // Each value becomes its own pair, so a name with two values yields two pairs in the
            // query string.
            for (Map.Entry<String, List<String>> entry : parsed.get().entrySet())
            {
                for (String value : entry.getValue())
                {
                    addQueryParam(params, entry.getKey(), value);
                }
            }
            return;
        }
        // The parser's explanation, if it has one, is inserted before the syntax hint with its own
        // ". " separator.
        String reason = RestFilterParser.explainQueryParamParseFailure(filter)
                .map(detail -> detail + ". ")
                .orElse("");
        throw new SQLException("FILTER could not be mapped to query parameters for entity \"" + entity.getName() + "\". "
                + "Received: " + quoteForMessage(filter) + ". "
                + reason
                + "Expected syntax: param=value or param='value' with AND between parameters, e.g. "
                + "FILTER domain='x' AND from_date='2025-01-01'");
    }

    private static void addQueryParam(List<AbstractMap.SimpleEntry<String, String>> params, String name, String value)
    {
        params.add(new AbstractMap.SimpleEntry<>(name, value));
    }

    private static String quoteForMessage(String value)
    {
        if (value == null)
        {
            // Marks a null filter as <null> so the error message can tell it apart from an empty
            // string.
            return "<null>";
        }
        return "\"" + value + "\"";
    }

    private void appendSelectParam(List<AbstractMap.SimpleEntry<String, String>> params, RestEntityDefinition entity, List<String> selectedColumns)
    {
        // No projection, or an entity without a select parameter, means the server returns its
        // default fields.
        if (selectedColumns == null || selectedColumns.isEmpty())
        {
            return;
        }
        String selectParam = entity.getSelectParam();
        if (selectParam == null || selectParam.isEmpty())
        {
            return;
        }
        String selectValue = RestSelectSupport.buildSelectList(entity, selectedColumns);
        // An empty select list adds no parameter instead of adding an empty one.
        if (selectValue != null && !selectValue.isEmpty())
        {
            addQueryParam(params, selectParam, selectValue);
        }
    }

    private String encodeParams(List<AbstractMap.SimpleEntry<String, String>> params)
    {
        StringBuilder sb = new StringBuilder();
        for (AbstractMap.SimpleEntry<String, String> entry : params)
        {
            if (sb.length() > 0)
            {
                sb.append("&");
            }
            // Names and values are both form-encoded, so a space becomes "+" and "&" or "=" inside
            // a value cannot split the pair.
            sb.append(urlEncode(entry.getKey())).append("=").append(urlEncode(entry.getValue()));
        }
        return sb.toString();
    }

    private String encodeParams(Map<String, String> params)
    {
        // The pair order follows the map's own iteration order.
        List<AbstractMap.SimpleEntry<String, String>> entries = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            addQueryParam(entries, entry.getKey(), entry.getValue());
        }
        return encodeParams(entries);
    }

    private String urlEncode(String value)
    {
        try
        {
            // Every Java platform must support UTF-8, so the fallback that returns the raw value
            // is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    @Override
    public Map<String, String> buildRequestHeaders() throws SQLException
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("User-Agent", USER_AGENT);
        // Auth headers are added last, so they win if they use the same name as a default header.
        headers.putAll(buildAuthorizationHeaders());
        return headers;
    }

    @Override
    public Map<String, String> buildWriteRequestHeaders() throws SQLException
    {
        // Starts from a copy of the read headers, so write requests carry the same auth plus a
        // JSON content type.
        Map<String, String> headers = new HashMap<>(buildRequestHeaders());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private Map<String, String> buildAuthorizationHeaders() throws SQLException
    {
        if (authConfig.isOAuth2())
        {
            Map<String, String> headers = new HashMap<>();
            // A token is requested from the provider on every header build. The constructor
            // guarantees the provider is non-null when OAuth2 is set.
            headers.put("Authorization", "Bearer " + oauth2Provider.getAccessToken());
            return headers;
        }
        return authConfig.buildAuthorizationHeaders(connectionProperties);
    }

    public String getBaseUrl()
    {
        String baseUrl = spec.getBaseUrl();
        if (baseUrl == null)
        {
            // A missing base URL yields "", so the URLs begin directly with the entity path.
            return "";
        }
        if (baseUrl.endsWith("/"))
        {
            // Only one trailing slash is removed: "x/" becomes "x", and "x//" becomes "x/".
            return baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    public String getInsertMethod(RestEntityDefinition entity)
    {
        RestInsertDefinition insert = entity.getInsert();
        if (insert != null && insert.getMethod() != null && !insert.getMethod().isEmpty())
        {
            // The configured method is upper-cased, so "put" becomes "PUT". A missing or empty
            // method means POST.
            return insert.getMethod().toUpperCase();
        }
        return "POST";
    }

    /**
     * Maps a spec column type string to a java.sql.Types value.
     * Delegates to {@link RestSqlTypeParser} for parsing and normalization.
     *
     * @param typeName spec type such as VARCHAR(16), INT, TIMESTAMP
     * @return java.sql.Types constant
     */
    public static int mapJdbcType(String typeName)
    {
        // Unlike parseSqlType, this does not turn parser exceptions into SQLException.
        return RestSqlTypeParser.parse(typeName).getDataType();
    }

    private static RestSqlType parseSqlType(String typeName) throws SQLException
    {
        try
        {
            // The parser signals a bad type string with IllegalArgumentException. It is rewrapped
            // so that metadata callers see only SQLException.
            return RestSqlTypeParser.parse(typeName);
        }
        catch (IllegalArgumentException e)
        {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
