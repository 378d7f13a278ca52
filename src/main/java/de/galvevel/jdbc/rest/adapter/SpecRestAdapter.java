/*
 * Turns a metadata spec of REST entities into JDBC-style table, column and primary-key
 * descriptions, and into the URLs and headers for read and write requests. The constructor checks
 * the auth settings and indexes entities by lowercased name, and every lookup and cache uses that
 * same key, so table names match case-insensitively. getColumns fills both the column cache and
 * the primary-key cache, which is why getPrimaryKeys calls it first. A read URL joins the base
 * URL, a path whose placeholders come from leading FILTER terms, and a query string of auth,
 * pagination, bound, filter, select, expand and order-by parameters, in that order.
 */
package de.galvevel.jdbc.rest.adapter;

import de.galvevel.jdbc.rest.auth.RestAuthConfig;
import de.galvevel.jdbc.rest.auth.RestOAuth2TokenProvider;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.filter.RestFilterParser;
import de.galvevel.jdbc.rest.spec.RestBindingSupport;
import de.galvevel.jdbc.rest.spec.RestColumnDefinition;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;
import de.galvevel.jdbc.rest.spec.RestExpandSupport;
import de.galvevel.jdbc.rest.spec.RestInsertDefinition;
import de.galvevel.jdbc.rest.spec.RestPaginationDefinition;
import de.galvevel.jdbc.rest.spec.RestPathSupport;
import de.galvevel.jdbc.rest.spec.RestSelectSupport;
import de.galvevel.jdbc.rest.spec.RestSpec;
import de.galvevel.jdbc.rest.spec.RestSqlType;
import de.galvevel.jdbc.rest.spec.RestSqlTypeParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * RestAdapter implementation backed by {@link RestSpec} metadata.
 */
public class SpecRestAdapter implements RestAdapter {

	/**
	 * Sent as the User-Agent header by both buildRequestHeaders and buildWriteRequestHeaders.
	 */
	private static final String USER_AGENT = "datasqill jdbc driver";

	private final RestSpec spec;
	private final Properties connectionProperties;
	private final RestAuthConfig authConfig;
	private final RestOAuth2TokenProvider oauth2Provider;
	/**
	 * Keyed by lowercased entity name in spec order; two entities whose names differ only in case
	 * share a key, so the later one replaces the earlier.
	 */
	private final Map<String, RestEntityDefinition> entityMap = new LinkedHashMap<>();
	/**
	 * Filled lazily by getColumns under the lowercased table name and never cleared, so repeat
	 * calls return the same list instance.
	 */
	private final Map<String, List<JdbcColumnDescription>> columnCache = new HashMap<>();
	/**
	 * Filled only through getColumns via buildPrimaryKeys, using the same lowercased key as the
	 * column cache.
	 */
	private final Map<String, List<JdbcPkListDescription>> pkCache = new HashMap<>();

	/**
	 * Creates an adapter from a RestSpec.
	 * @param spec REST metadata specification
	 * @param connectionProperties connection properties
	 * @throws SQLException When initialization fails
	 */
	public SpecRestAdapter(RestSpec spec, Properties connectionProperties)
		throws SQLException {
		// Passes no token provider, so connection properties that select OAuth2 make construction
		// fail.
		this(spec, connectionProperties, null);
	}

	/**
	 * Creates an adapter from a RestSpec and optional OAuth2 token provider.
	 * @param spec REST metadata specification
	 * @param connectionProperties connection properties
	 * @param oauth2Provider token provider (required for auth=oauth2)
	 * @throws SQLException When initialization fails
	 */
	public SpecRestAdapter(final RestSpec spec, final Properties connectionProperties,
		final RestOAuth2TokenProvider oauth2Provider) throws SQLException {
		this.spec = spec;
		// A null argument becomes an empty Properties so the auth config and later auth lookups
		// always have an object to read.
		this.connectionProperties = connectionProperties != null ? connectionProperties : new Properties();
		this.oauth2Provider = oauth2Provider;
		try {
			// RestAuthConfig reports bad settings with IllegalArgumentException; it is rewrapped
			// so callers see a SQLException that keeps the cause.
			this.authConfig = new RestAuthConfig(this.connectionProperties);
		} catch (IllegalArgumentException exception) {
			throw new SQLException(exception.getMessage(), exception);
		}
		// Checked here so buildAuthorizationHeaders can use the provider without a null check.
		if (authConfig.isOAuth2() && oauth2Provider == null) {
			throw new SQLException("OAuth2 auth requires token provider");
		}
		for (RestEntityDefinition entity : spec.getEntities()) {
			if (entity.getName() == null || entity.getName().isEmpty()) {
				throw new SQLException("Spec entity without name");
			}
			this.entityMap.put(entity.getName().toLowerCase(), entity);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<JdbcTableDescription> getTables() {
		// Reads the spec list, not entityMap, and reports each entity under the fixed schema
		// "public" as type "TABLE".
		List<JdbcTableDescription> tables = new ArrayList<>();
		for (RestEntityDefinition entity : spec.getEntities()) {
			tables.add(new JdbcTableDescription("public", entity.getName(), "TABLE", entity.getDescription()));
		}
		return tables;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<JdbcColumnDescription> getColumns(final String tableName) throws SQLException {
		// The cache check comes before getEntity, so an unknown table throws only when nothing is
		// cached under its key.
		String key = tableName.toLowerCase();
		if (columnCache.containsKey(key)) {
			return columnCache.get(key);
		}
		RestEntityDefinition entity = getEntity(tableName);
		List<JdbcColumnDescription> columns = new ArrayList<>();
		// Ordinals start at 1 and follow spec order, so the third declared column gets 3.
		int ordinal = 1;
		for (RestColumnDefinition columnDef : entity.getColumns()) {
			// A type that cannot be parsed throws before anything is cached, so a later call tries
			// again.
			RestSqlType sqlType = parseSqlType(columnDef.getType());
			columns.add(new JdbcColumnDescription("public", entity.getName(), columnDef.getName(),
				sqlType.getDataType(), sqlType.getTypeName(), sqlType.getColumnSize(),
				sqlType.getDecimalDigits(), Integer.valueOf(10), Integer.valueOf(2), null, ordinal++));
		}
		// The primary-key cache is filled right after, from the entity's column definitions in the
		// same declaration order.
		columnCache.put(key, columns);
		buildPrimaryKeys(entity, columns);
		return columns;
	}

	/**
	 * Collects columns flagged as primary key, numbering them in declaration order and naming the
	 * key after the entity; for entity orders with key columns id and line this gives id=1 and
	 * line=2 under orders_pk.
	 */
	private void buildPrimaryKeys(final RestEntityDefinition entity, final List<JdbcColumnDescription> columns) {
		String key = entity.getName().toLowerCase();
		// Guards against rebuilding when a key list already exists for this entity.
		if (pkCache.containsKey(key)) {
			return;
		}
		List<JdbcPkListDescription> pks = new ArrayList<>();
		int seq = 1;
		for (RestColumnDefinition columnDef : entity.getColumns()) {
			if (columnDef.isPrimaryKey()) {
				pks.add(new JdbcPkListDescription(entity.getName(), columnDef.getName(), seq++,
					entity.getName() + "_pk"));
			}
		}
		pkCache.put(key, pks);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<JdbcPkListDescription> getPrimaryKeys(final String tableName) throws SQLException {
		// Called for its side effects: it throws for an unknown table and makes sure the key cache
		// holds this entity.
		getColumns(tableName);
		List<JdbcPkListDescription> pks = pkCache.get(tableName.toLowerCase());
		// Falls back to a new empty list when nothing is cached for the name.
		return pks != null ? pks : new ArrayList<>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RestEntityDefinition getEntity(final String tableName) throws SQLException {
		// Lowercasing matches the constructor's keys, so ORDERS and orders find the same entity.
		RestEntityDefinition entity = entityMap.get(tableName.toLowerCase());
		if (entity == null) {
			throw new SQLException("Table \"" + tableName + "\" does not exist");
		}
		return entity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildRequestUrl(final RestEntityDefinition entity, final String filter, final String orderBy,
		final int offset, final int limit, final List<String> selectedColumns) throws SQLException {
		// Leading FILTER terms that name a bound parameter are split off; those naming a path
		// placeholder fill the path, those naming a declared query parameter are collected
		// (repeats pile up in a list), and any other split-off term is dropped.
		Set<String> pathPlaceholders = RestBindingSupport.pathParamNames(entity);
		Set<String> queryParamNames = RestBindingSupport.queryParamNames(entity);
		RestFilterParser.PathFilterSplit split = RestFilterParser.splitLeadingPathParams(filter,
			RestBindingSupport.boundParamNames(entity));
		Map<String, String> pathValues = new LinkedHashMap<>();
		Map<String, List<String>> boundQueryValues = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : split.getPathValues().entrySet()) {
			if (pathPlaceholders.contains(entry.getKey())) {
				pathValues.put(entry.getKey(), entry.getValue());
			} else if (queryParamNames.contains(entry.getKey())) {
				boundQueryValues.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(entry.getValue());
			}
		}
		// A required query parameter needs a non-blank first value, otherwise the request is
		// refused before any URL is built.
		for (String name : RestBindingSupport.requiredQueryParamNames(entity)) {
			List<String> values = boundQueryValues.get(name);
			if (values == null || values.isEmpty() || values.get(0) == null || values.get(0).trim().isEmpty()) {
				throw new SQLException("Missing query parameter \"" + name + "\"");
			}
		}
		// The path is resolved before it is joined to the base URL, so appendPath sees the final
		// text.
		String resolvedPath = RestPathSupport.applyPlaceholders(entity.getPath(), pathValues);
		StringBuilder url = new StringBuilder(getBaseUrl());
		appendPath(url, resolvedPath);
		// Only the filter text left after the split reaches the query string.
		appendQueryString(url, buildQueryString(entity, split.getRemainingFilter(), orderBy, offset, limit,
			selectedColumns, boundQueryValues));
		return url.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildInsertUrl(final RestEntityDefinition entity, final Map<String, String> pathValues)
		throws SQLException {
		if (!entity.supportsInsert()) {
			throw new SQLException("INSERT is not supported for entity \"" + entity.getName() + "\"");
		}
		// The insert path gets only the caller's path values and no filter; its query string
		// carries just the auth parameters.
		String pathTemplate = entity.resolveInsert().getPath();
		String resolvedPath = RestPathSupport.applyPlaceholders(pathTemplate, pathValues);
		StringBuilder url = new StringBuilder(getBaseUrl());
		appendPath(url, resolvedPath);
		appendQueryString(url, encodeParams(authQueryParams()));
		return url.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildInsertUrl(final RestEntityDefinition entity) throws SQLException {
		// Passes an empty immutable map when no path values apply.
		return buildInsertUrl(entity, Map.of());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildDeleteUrl(final RestEntityDefinition entity, final String keyValue) throws SQLException {
		if (!entity.supportsDelete()) {
			throw new SQLException("DELETE is not supported for entity \"" + entity.getName() + "\"");
		}
		// keyValue is handled as FILTER text whose terms must bind the delete path's placeholders.
		return buildResourceUrl(entity.resolveDelete().getPath(), keyValue, entity.getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildUpdateUrl(final RestEntityDefinition entity, final String keyValue) throws SQLException {
		if (!entity.supportsUpdate()) {
			throw new SQLException("UPDATE is not supported for entity \"" + entity.getName() + "\"");
		}
		return buildResourceUrl(entity.resolveUpdate().getPath(), keyValue, entity.getName());
	}

	private String buildResourceUrl(final String pathTemplate, final String filter, final String entityName)
		throws SQLException {
		// Update and delete need a FILTER; a blank one is refused at once.
		if (filter == null || filter.trim().isEmpty()) {
			throw new SQLException("FILTER param=value required for entity \"" + entityName + "\"");
		}
		Set<String> pathPlaceholders = RestPathSupport.extractPlaceholders(pathTemplate);
		// Every FILTER term must bind a placeholder of this path; any leftover text makes the
		// request fail after the path is filled.
		RestFilterParser.PathFilterSplit split = RestFilterParser.splitLeadingPathParams(filter, pathPlaceholders);
		String path = RestPathSupport.applyPlaceholders(pathTemplate, split.getPathValues());
		if (!split.getRemainingFilter().isEmpty()) {
			throw new SQLException("FILTER must bind all path parameters for entity \"" + entityName
				+ "\", e.g. FILTER userId='…' AND id='…'");
		}
		StringBuilder url = new StringBuilder(getBaseUrl());
		appendPath(url, path);
		appendQueryString(url, encodeParams(authQueryParams()));
		return url.toString();
	}

	private void appendPath(final StringBuilder url, final String path) {
		if (path == null) {
			return;
		}
		// A slash is added only when neither side has one; base api and path users become
		// api/users.
		if (!path.startsWith("/") && !getBaseUrl().endsWith("/")) {
			url.append("/");
		}
		url.append(path);
	}

	private Map<String, String> authQueryParams() {
		return authConfig.buildAuthQueryParams(connectionProperties);
	}

	private void appendQueryString(final StringBuilder url, final String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		// Uses "&" when the URL already holds "?", for example from a path template that carries
		// its own query.
		url.append(url.toString().contains("?") ? "&" : "?").append(query);
	}

	private String buildQueryString(final RestEntityDefinition entity, final String filter, final String orderBy, final int offset, final int limit, final List<String> selectedColumns,
		final Map<String, List<String>> boundQueryValues)
		throws SQLException {
		// A list of pairs rather than a map, so repeated names and insertion order survive into
		// the encoded string.
		List<AbstractMap.SimpleEntry<String, String>> params = new ArrayList<>();
		for (Map.Entry<String, String> entry : authQueryParams().entrySet()) {
			addQueryParam(params, entry.getKey(), entry.getValue());
		}
		RestPaginationDefinition pagination = entity.getPagination();
		// Offset pagination passes the caller's limit and offset as given.
		if (pagination != null && "offset".equalsIgnoreCase(pagination.getType())) {
			addQueryParam(params, pagination.getLimitParam(), String.valueOf(limit));
			addQueryParam(params, pagination.getOffsetParam(), String.valueOf(offset));
		} else if (pagination != null && "page".equalsIgnoreCase(pagination.getType())) {
			// Page numbers are 1-based: limit 50 with offset 100 gives page 3, and offset 120 also
			// gives page 3 because division rounds down; limit 0 uses the default, and if that is
			// 0 too the page is 1.
			int pageSize = limit > 0 ? limit : pagination.getDefaultLimit();
			int page = pageSize > 0 ? offset / pageSize + 1 : 1;
			addQueryParam(params, pagination.getLimitParam(), String.valueOf(pageSize));
			addQueryParam(params, pagination.getPageParam(), String.valueOf(page));
		} else if (pagination != null && pagination.isNextLinkType()) {
			int pageSize = limit > 0 ? limit : pagination.getDefaultLimit();
			addQueryParam(params, pagination.getLimitParam(), String.valueOf(pageSize));
		}
		appendBoundQueryParams(params, boundQueryValues);
		appendFilterParam(params, entity, filter);
		appendSelectParam(params, entity, selectedColumns);
		appendExpandParam(params, entity, selectedColumns);
		// Order-by is sent only when the entity declares a parameter for it; otherwise it is
		// dropped without error.
		if (orderBy != null && orderBy.trim().length() > 0 && entity.getOrderByParam() != null) {
			addQueryParam(params, entity.getOrderByParam(), orderBy.trim());
		}
		return encodeParams(params);
	}

	/**
	 * Each value of a name becomes its own pair, so a name bound twice appears twice; null value
	 * lists are skipped.
	 */
	private static void appendBoundQueryParams(final List<AbstractMap.SimpleEntry<String, String>> params,
		final Map<String, List<String>> boundQueryValues) {
		if (boundQueryValues == null || boundQueryValues.isEmpty()) {
			return;
		}
		for (Map.Entry<String, List<String>> entry : boundQueryValues.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			for (String value : entry.getValue()) {
				addQueryParam(params, entry.getKey(), value);
			}
		}
	}

	/**
	 * With a declared filter parameter the whole trimmed filter goes in as one value; otherwise it
	 * must parse into param=value pairs, and a filter that does not parse raises a SQLException.
	 */
	private void appendFilterParam(final List<AbstractMap.SimpleEntry<String, String>> params,
		final RestEntityDefinition entity, final String filter) throws SQLException {
		if (filter == null || filter.trim().isEmpty()) {
			return;
		}
		String filterParam = entity.getFilterParam();
		if (filterParam != null && !filterParam.isEmpty()) {
			addQueryParam(params, filterParam, filter.trim());
			return;
		}
		Optional<Map<String, List<String>>> parsed = RestFilterParser.parseQueryParamValues(filter);
		if (parsed.isPresent() && !parsed.get().isEmpty()) {
			for (Map.Entry<String, List<String>> entry : parsed.get().entrySet()) {
				for (String value : entry.getValue()) {
					addQueryParam(params, entry.getKey(), value);
				}
			}
			return;
		}
		// Any detail gets ". " added so it reads as its own sentence ahead of the expected-syntax
		// hint; without detail nothing is inserted.
		String reason = RestFilterParser.explainQueryParamParseFailure(filter)
			.map(detail -> detail + ". ")
			.orElse("");
		throw new SQLException("FILTER could not be mapped to query parameters for entity \"" + entity.getName() + "\". Received: " + quoteForMessage(filter) + ". " + reason + "Expected syntax: param=value or param='value' with AND between parameters, e.g. FILTER domain='x' AND from_date='2025-01-01'");
	}

	private static void addQueryParam(
		final List<AbstractMap.SimpleEntry<String, String>> params, final String name, final String value) {
		params.add(new AbstractMap.SimpleEntry<>(name, value));
	}

	/**
	 * Wraps the text in double quotes for the error message and shows null as <null>.
	 */
	private static String quoteForMessage(final String value) {
		if (value == null) {
			return "<null>";
		}
		return "\"" + value + "\"";
	}

	/**
	 * Select is sent only when columns were chosen and the entity declares a select parameter, and
	 * is left out if the built list is empty.
	 */
	private void appendSelectParam(final List<AbstractMap.SimpleEntry<String, String>> params, final RestEntityDefinition entity, final List<String> selectedColumns) {
		if (selectedColumns == null || selectedColumns.isEmpty()) {
			return;
		}
		String selectParam = entity.getSelectParam();
		if (selectParam == null || selectParam.isEmpty()) {
			return;
		}
		String selectValue = RestSelectSupport.buildSelectList(entity, selectedColumns);
		if (selectValue != null && !selectValue.isEmpty()) {
			addQueryParam(params, selectParam, selectValue);
		}
	}

	/**
	 * Unlike select, this runs even when no columns were chosen, leaving it to RestExpandSupport
	 * whether the value is empty.
	 */
	private void appendExpandParam(final List<AbstractMap.SimpleEntry<String, String>> params, final RestEntityDefinition entity, final List<String> selectedColumns) {
		String expandParam = entity.getExpandParam();
		if (expandParam == null || expandParam.isEmpty()) {
			return;
		}
		String expandValue = RestExpandSupport.buildExpandList(entity, selectedColumns);
		if (expandValue != null && !expandValue.isEmpty()) {
			addQueryParam(params, expandParam, expandValue);
		}
	}

	/**
	 * Names and values are form-encoded one by one (spaces become "+") and joined by "&"; an empty
	 * list gives "", which appendQueryString skips.
	 */
	private String encodeParams(final List<AbstractMap.SimpleEntry<String, String>> params) {
		StringBuilder sb = new StringBuilder();
		for (AbstractMap.SimpleEntry<String, String> entry : params) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(urlEncode(entry.getKey())).append("=").append(urlEncode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Keeps the map's iteration order when turning it into pairs.
	 */
	private String encodeParams(final Map<String, String> params) {
		List<AbstractMap.SimpleEntry<String, String>> entries = new ArrayList<>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			addQueryParam(entries, entry.getKey(), entry.getValue());
		}
		return encodeParams(entries);
	}

	/**
	 * UTF-8 is always available in Java, so the raw-value fallback exists only to satisfy the
	 * checked exception.
	 */
	private String urlEncode(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			return value;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> buildRequestHeaders() throws SQLException {
		// Auth headers go in last, so any with the same name replace Accept or User-Agent.
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		headers.put("User-Agent", USER_AGENT);
		headers.putAll(buildAuthorizationHeaders());
		return headers;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> buildWriteRequestHeaders() throws SQLException {
		// Copies the read headers so Content-Type can be added without changing the map they came
		// from.
		Map<String, String> headers = new HashMap<>(buildRequestHeaders());
		headers.put("Content-Type", "application/json");
		return headers;
	}

	private Map<String, String> buildAuthorizationHeaders() throws SQLException {
		// A token is requested from the provider each time headers are built, and no token is
		// cached here.
		if (authConfig.isOAuth2()) {
			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Bearer " + oauth2Provider.getAccessToken());
			return headers;
		}
		return authConfig.buildAuthorizationHeaders(connectionProperties);
	}

	/**
	 * @return normalized base URL
	 */
	public String getBaseUrl() {
		// Removes one trailing slash; a missing base URL gives "", so the URL starts with the
		// path.
		String baseUrl = spec.getBaseUrl();
		if (baseUrl == null) {
			return "";
		}
		return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	/**
	 * @param entity entity
	 * @return HTTP method for INSERT, POST by default
	 */
	public String getInsertMethod(final RestEntityDefinition entity) {
		// A missing insert definition or a blank method falls back to POST; any declared method is
		// upper-cased.
		RestInsertDefinition insert = entity.getInsert();
		if (insert != null && insert.getMethod() != null && !insert.getMethod().isEmpty()) {
			return insert.getMethod().toUpperCase();
		}
		return "POST";
	}

	/**
	 * Maps SQL type text from RestSpec to JDBC type code.
	 * @param typeName SQL type declaration
	 * @return JDBC type code
	 */
	public static int mapJdbcType(final String typeName) {
		// Lets the parser's IllegalArgumentException escape, unlike parseSqlType.
		return RestSqlTypeParser.parse(typeName).getDataType();
	}

	/**
	 * Turns a parse failure into a SQLException that keeps the cause, for the JDBC-facing
	 * getColumns.
	 */
	private static RestSqlType parseSqlType(final String typeName) throws SQLException {
		try {
			return RestSqlTypeParser.parse(typeName);
		} catch (IllegalArgumentException exception) {
			throw new SQLException(exception.getMessage(), exception);
		}
	}

}
