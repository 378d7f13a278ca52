package de.galvevel.jdbc.eloqua.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Abstract API to read Eloqua meta data and download Eloqua tables as well.
 */
public class EloquaAPI {
    /**
     * Schema for Base APIs
     */
    public static final String REST = "rest";
    /**
     * These names double as keys of API_TEMPLATE and as the prefix in every "schema.table" map
     * key.
     */
    public static final String BULK = "bulk";
    public static final String ODATA = "odata";

    /**
     * Static list of known schemas.
     */
    public static List<String> KNOWN_SCHEMAS = List.of(REST, BULK, ODATA);

    /**
     * Templates for URLs for the APIs. $prefix or $name or $postfix may appear.
     */
    private final static Map<String, String> API_TEMPLATE = Map.of(
            REST, "/api/rest/2.0$prefix$name$postfix",
            BULK, "/api/bulk/2.0$prefix$name$postfix",
            ODATA, "/api/odata$prefix/1$name$postfix");

    /**
     * Field type translation table for ODATA.
     */
    private final static Map<String, String> ODATA_FIELDTYPE = Map.of(
            "Edm.Int32", "INTEGER",
            "Edm.String", "VARCHAR",
            "Edm.DateTimeOffset", "TIMESTAMP",
            "Edm.Double", "DOUBLE",
            "Edm.Boolean", "BOOLEAN",
            "Edm.Decimal", "DOUBLE",
            "Edm.Int64", "BIGINT",
            "Edm.Byte", "INTEGER",
            "Edm.Int16", "INTEGER"
    );

    /**
     * Data type translation table for ODATA.
     */
    private final static Map<String, Integer> ODATA_DATATYPE = Map.of(
            "Edm.Int32", Types.BIGINT,
            "Edm.String", Types.VARCHAR,
            "Edm.DateTimeOffset", Types.TIMESTAMP,
            "Edm.Double", Types.DECIMAL,
            "Edm.Boolean", Types.BOOLEAN,
            "Edm.Decimal", Types.DECIMAL,
            "Edm.Int64", Types.BIGINT,
            "Edm.Byte", Types.BIGINT,
            "Edm.Int16", Types.BIGINT
    );

    /**
     * Field type translation table for BULK.
     */
    private final static Map<String, String> BULK_FIELDTYPE = Map.of(
            "string", "VARCHAR",
            "boolean", "BOOLEAN",
            "date", "TIMESTAMP",
            "emailaddress", "VARCHAR",
            "number", "BIGINT"
    );

    /**
     * Data type translation table for BULK.
     */
    private final static Map<String, Integer> BULK_DATATYPE = Map.of(
            "string", Types.VARCHAR,
            "boolean", Types.BOOLEAN,
            "date", Types.TIMESTAMP,
            "emailaddress", Types.VARCHAR,
            "number", Types.BIGINT
    );

    /**
     * Field type translation table for REST.
     */
    private final static Map<String, String> REST_FIELDTYPE = Map.of(
            "string", "VARCHAR",
            "datetime", "TIMESTAMP",
            "array", "VARCHAR"
    );

    /**
     * Data type translation table for REST.
     */
    private final static Map<String, Integer> REST_DATATYPE = Map.of(
            "varchar", Types.VARCHAR,
            "timestamp", Types.TIMESTAMP
    );

    /**
     * List of tables to read in ODATA API metadata in the given order
     */
    private final static List<String> ODATA_METADATA = List.of(
            "accountactivity",
            "activitydetails",
            "campaignanalysis",
            "campaignexternalactivity",
            "formsubmission",
            "landingpageanalysis",
            "opportunityanalysis"
    );

    /**
     * Content type for HTTP calls
     */
    private final static String MEDIA_TYPE_JSON = "application/json";

    /**
     * Content type for HTTP calls
     */
    private final static String MEDIA_TYPE_XML = "application/xml";

    /**
     * User-agent in HTTP
     */
    private final static String USER_AGENT = "datasqill jdbc driver";

    /**
     * Name of password property
     */
    private final static String PASSWORD = "password";

    /**
     * Gets the URL part for this table. Leading "/" should be included
     *
     * @param schema The schema
     * @param table  The table
     * @return the part for this table
     */
    public String getTableUrl(String schema, String table) {
        // Keys are case-sensitive "schema.table", exactly as passed to addTable; unknown tables
        // give null.
        return tableUrlMap.get(schema + "." + table);
    }

    /**
     * Gets the data path for this table. Leading "/" should be included
     *
     * @param schema The schema
     * @param table  The table
     * @return the data path for this table
     */
    public String getTableDataPath(String schema, String table) {
        // Null for BULK tables, which are registered without a data path.
        return tableDataPathMap.get(schema + "." + table);
    }

    /**
     * Add a rest depth.
     *
     * @param table  table
     * @param column column
     * @param depth  depth
     */
    private void addRestDepth(String table, String column, Integer depth) {
        // Keyed by table name without schema, unlike the other column maps.
        Map<String, Integer> tableMap = columnMapRestDepth.get(table);
        if (tableMap == null) {
            tableMap = new HashMap<>();
            columnMapRestDepth.put(table, tableMap);
        }
        tableMap.put(column, depth); // maybe null, then the default is used
    }

    ;

    /**
     * Gets the REST API depth needed to retrieve this information.
     *
     * @param table  The table
     * @param column The column
     * @return number of hops needed, default 2
     */
    public int getRestDepth(String table, String column) {
        // The table must have at least one depth entry, else this throws NullPointerException. A
        // missing or null column depth falls back to 2.
        Integer depth = columnMapRestDepth.get(table).get(column);
        return depth == null ? DEFAULT_DEPTH : depth;
    }

    /**
     * Gets the reference name for a field (how to access this field). This is for reading the field.
     *
     * @param api    The API (REST, bulk, odata)
     * @param table  The table
     * @param column The column
     * @return The ref name. For putting the name some additional values might be required.
     */
    public String getRefName(String api, String table, String column) {
        // Key is "api.table". The table's columns must already be loaded, else the outer lookup is
        // null and this throws NullPointerException.
        return columnMapRefName.get(api + "." + table).get(column);
    }

    /**
     * Gets the base URL String
     *
     * @return the base URL String
     * @throws SQLException if closed
     */
    public String getBaseUrlString() throws SQLException {
        if (closed) {
            throw new SQLException("API already closed");
        }
        return baseUrlString;
    }

    /**
     * Default REST depth. Used for columns without a depth.
     */
    private final static int DEFAULT_DEPTH = 2;

    /**
     * Flag if API is closed.
     */
    private boolean closed;

    /**
     * The Base URL for access the API.
     */
    private String baseUrlString;

    /**
     * The bearer (user and password Base64 encoded or API Token).
     */
    private String bearer;

    /**
     * The list of tables.
     */
    private List<JdbcTableDescription> tableList = new ArrayList<>();

    /**
     * Translation table to map schema including . to URL part. Each table name needs a leading "/"
     */
    private Map<String, String> tableUrlMap = new HashMap<>();

    /**
     * Translation table to map schema including . to DataPath. Each table name needs a leading "/"
     */
    private Map<String, String> tableDataPathMap = new HashMap<>();

    /**
     * Translation list to map tables to their columns
     * - First key is tableName with schema
     * - The list is the list of columns in the original ordinal position.
     */
    private Map<String, List<JdbcColumnDescription>> columnMapList = new HashMap<>();

    /**
     * Translation list to map columns to reference names.
     * - First key is tableName with schema
     * - The inner map maps the column name to its reference name.
     */
    private Map<String, Map<String, String>> columnMapRefName = new HashMap<>();

    /**
     * Translation list to map tables to their primary key columns.
     * - First key is tableName with schema
     * - The list is the list of key columns in key position order.
     */
    private Map<String, List<JdbcPkListDescription>> pkMapList = new HashMap<>();

    /**
     * IOPerformance logger
     */
    private IOPerformanceLogger ioPerformanceLogger;

    /**
     * True if table column table is loaded.
     */
    private Map<String, Boolean> tableColumnsLoaded = new HashMap<>();

    /**
     * Translation list to map columns to REST depth.
     * - First key is the table name without schema
     * - The inner map maps the column name to its depth.
     */
    private Map<String, Map<String, Integer>> columnMapRestDepth = new HashMap<>();

    /**
     * Flag if ODATA metadata is read.
     */
    private boolean odataMetadataIsLoaded = false;

    /**
     * Flag if custom object table is read.
     */
    private boolean customObjectTableIsLoaded = false;

    /**
     * Finds a table in the tableList table
     *
     * @param schema    the schema.
     * @param tableName The table name
     * @return the found table or null if not found
     */
    private JdbcTableDescription findTable(String schema, String tableName) {
        // Linear and case-insensitive, while the URL and column maps use case-sensitive keys.
        for (JdbcTableDescription jdbcTableDescription : tableList) {
            if (jdbcTableDescription.getTableSchem().equalsIgnoreCase(schema) && jdbcTableDescription.getTableName().equalsIgnoreCase(tableName)) {
                return jdbcTableDescription;
            }
        }
        return null;
    }

    ;

    /**
     * Adds a table to the base list.
     *
     * @param schema      The schema
     * @param name        The name
     * @param type        The type
     * @param description The description
     * @param url         the URL part. Including "/"
     * @param dataPath    the data path in Eloqua.
     * @return true if table added, false if already present.
     */
    public boolean addTable(String schema, String name, String type, String description, String url, String dataPath) {
        // add the table only if not present
        if (findTable(schema, name) != null)
            return false;
        // insert the table
        JdbcTableDescription tab = new JdbcTableDescription(schema, name, type, description);
        // The table list and both URL maps are filled only here and together, so a registered
        // table always has both map entries, possibly with null values.
        tableList.add(tab);
        tableUrlMap.put(schema + "." + name, url);
        tableDataPathMap.put(schema + "." + name, dataPath);
        return true;
    }

    /**
     * Adds a column
     *
     * @param schema          the schema
     * @param tableName       the tableName name
     * @param columnName      the column name
     * @param columnType      the column type (API)
     * @param description     the description
     * @param columnIsNullable if column is nullable
     * @param ordinalPosition the original ordinal position
     * @param columnRefName   the column reference Name
     * @param dataType        the SQL datatype
     * @param columnSize      the SQL size / precision
     */
    public void addColumn(String schema, String tableName, String columnName, String columnType, String description, Boolean columnIsNullable, int ordinalPosition, String columnInternalName, String uri, String columnRefName, Integer dataType, Integer columnSize) {
        // insert the column
        JdbcColumnDescription col = new JdbcColumnDescription(schema, tableName, columnName, columnType, description, columnIsNullable, ordinalPosition, columnSize);
        col.setDataType(dataType);
        // Stays UNKNOWN when the data type is null or not a java.sql.Types code, since
        // JDBCType.valueOf throws IllegalArgumentException for unknown codes. Types.BIGINT gives
        // "BIGINT". The name comes from the JDBC type, not from columnType.
        String typeName = "UNKNOWN";
        if (dataType != null) {
            try {
                typeName = JDBCType.valueOf(dataType).name().toUpperCase();
            } catch (IllegalArgumentException e) {
            }
        }
        col.setTypeName(typeName);
        col.setColumnInternalName(columnInternalName);
        // Both maps get their entry for a table at the same time, so they always share keys.
        if (!columnMapList.containsKey(schema + "." + tableName)) {
            columnMapList.put(schema + "." + tableName, new ArrayList<>());
            columnMapRefName.put(schema + "." + tableName, new HashMap<>());
        }
        // List order is call order; ordinalPosition is stored but not used to sort. A repeated
        // column name adds a second list entry while the reference map keeps the last one.
        columnMapList.get(schema + "." + tableName).add(col);
        columnMapRefName.get(schema + "." + tableName).put(columnName, columnRefName);
    }

    /**
     * init the api
     *
     * @param connectionUrl    The connection URL
     * @param info             The connection info / credentials
     * @param ioPerformanceLogger the IO Performance Logger to use
     * @throws SQLException if API not successfully initialized
     */
    public void init(String connectionUrl, Properties info, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        this.ioPerformanceLogger = ioPerformanceLogger;
        // read basics
        baseUrlString = connectionUrl;
        // The password property holds the value sent after "Basic " in the Authorization header;
        // it is sent unchanged.
        bearer = info.getProperty(PASSWORD);
        if (bearer == null) {
            throw new SQLException("No valid password / bearer provided");
        }
        // lets define common tables
        addTable(REST, fromCamelcase("AccountGroups"), "TABLE", "Table from Eloqua for Account groups", "/account/groups", "/assets");
        addTable(BULK, "accounts", "TABLE", "Table from Eloqua for Accounts", "/accounts", null);
        addTable(BULK, "activities", "TABLE", "Table from Eloqua for Activities", "/activities", null);
        addTable(REST, fromCamelcase("Campaigns"), "TABLE", "Table from Eloqua for Campaigns", "/campaigns", "/assets");
        addTable(BULK, "campaignresponses", "TABLE", "Table from Eloqua for CampaignResponses", "/campaignResponses", null);
        addTable(BULK, "contact", "TABLE", "Table from Eloqua for Contact", "/contacts", null);
        addTable(REST, fromCamelcase("ContactSegments"), "TABLE", "Table from Eloqua for Contact", "/contact/segments", "/assets");
        addTable(REST, fromCamelcase("Emails"), "TABLE", "Table from Eloqua for Emails", "/emails", "/assets");
        addTable(BULK, "opportunities", "TABLE", "Table from Eloqua for Opportunities", "/opportunities", null);

        // now we read tables and columns for rest from the loaded table column list.
        List<EloquaTableColumn> eloquaTableColumnList = EloquaTableColumn.load();
        // process all Tables
        for (EloquaTableColumn tabCol : eloquaTableColumnList) {
            // Title "AccountGroup" gives "account_group" + "s" = "account_groups", the name
            // registered above. Calling fromCamelcase again on this lowercase name leaves it
            // unchanged.
            String tableName = fromCamelcase(tabCol.getTitle()) + "s";
            // process columns
            int colNo = 1;
            for (String columnName : tabCol.getProperties().keySet()) {
                // Every property type must be string, datetime or array, else the lookup is null
                // and this throws NullPointerException. The result is lowercased to match the
                // REST_DATATYPE keys; array columns become varchar.
                String type = REST_FIELDTYPE.get(tabCol.getProperties().get(columnName).getType()).toLowerCase(); // gives e.g. varchar, timestamp
                String description = tabCol.getProperties().get(columnName).getDescription();
                Boolean isNullable = null;
                Integer dataType = REST_DATATYPE.get(type);
                // May be null; getRestDepth then returns the default of 2.
                Integer depth = tabCol.getProperties().get(columnName).getDepthMinLevel();
                // The original property name is kept as internal and reference name, while the
                // exposed name is snake case.
                addColumn(REST, fromCamelcase(tableName), fromCamelcase(columnName), type, description, isNullable, colNo++, columnName, null, columnName, dataType, null);
                // Only tables with at least one property are marked loaded; getTableColumns
                // reports any other REST table as not found.
                tableColumnsLoaded.put(REST + "." + tableName, true);
                addRestDepth(tableName, fromCamelcase(columnName), depth);
            }
        }
    }

    /**
     * Build the query params for a list.
     *
     * @param params the list
     * @return the params joint togther
     */
    private String buildParams(Map<String, String> params) throws SQLException {
        // The first pair gets "?", the rest "&", in map iteration order; {a=1, b="x y"} gives
        // "?a=1&b=x+y". Values must not be null.
        StringBuffer sb = new StringBuffer();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                sb.append(sb.length() == 0 ? "?" : "&");
                try {
                    sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8.name()))
                            .append("=")
                            .append(URLEncoder.encode(value, StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    throw new SQLException(e.getMessage(), e);
                }
            }
        }
        return sb.toString();
    }

    ;

    /**
     * Calls the API.
     *
     * @param urlString   The full URL String
     * @param method      The HTTP method to use.
     * @param accept      The type of data to accept, may be null.
     * @param requestBody the requestBody, sent as is for POST.
     * @return the response text
     * @throws SQLException if any error occurs.
     */
    public String callAPI(String urlString, String method, String accept, String requestBody) throws SQLException {
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod(method);
            httpConnection.setRequestProperty("Authorization", "Basic " + bearer);
            if (accept != null) {
                httpConnection.setRequestProperty("Accept", accept);
            }
            // Sent on every request, GET included.
            httpConnection.setRequestProperty("Content-Type", MEDIA_TYPE_JSON);
            httpConnection.setRequestProperty("User-Agent", USER_AGENT);
            // Only POST sends a body, so requestBody must be non-null for POST. getBytes uses the
            // platform default charset.
            if ("POST".equals(method)) {
                httpConnection.setDoOutput(true);
                OutputStream outputStream = httpConnection.getOutputStream();
                outputStream.write(requestBody.getBytes());
                outputStream.flush();
                outputStream.close();
            }
            // This call sends the request. Every status from 300 up is reported together with the
            // error body.
            int responseCode = httpConnection.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                String msg = "";
                InputStream errorStream = httpConnection.getErrorStream();
                if (errorStream != null) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(errorStream))) {
                        // Joining keeps line order even on a parallel stream, because lines() is
                        // ordered.
                        msg = ": " + br.lines().parallel().collect(Collectors.joining("\n"));
                    }
                }
                throw new SQLException("API error HttpCode=" + responseCode + " url=" + url.toString() + ". Message=" + httpConnection.getResponseMessage() + msg);
            }
            // Remaining codes below 200 end up in the else branch.
            if (responseCode >= 200 && responseCode < 300) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    String res = br.lines().parallel().collect(Collectors.joining("\n"));
                    return res;
                }
            } else {
                throw new SQLException("API error HttpCode=" + responseCode + " " + httpConnection.getResponseMessage());
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            // Runs on every path, including bad URLs and error statuses; init must have set the
            // logger first.
            ioPerformanceLogger.stopIOTimer();
        }
    }

    /**
     * Calls the API.
     *
     * @param schema the schema
     * @param method the HTTP method to use.
     * @param accept the type of data to accept, may be null.
     * @param urlName the URL part in the middle
     * @param urlPrefix the URL part  before the Name, must include a leading "/".
     * @param urlPostfix the URL part  after the Name, must include a leading "/".
     * @param requestBody the requestBody, sent as is for POST.
     * @param params the param array for Query parameters
     * @return the response text
     * @throws SQLException if any error occurs.
     */
    public String callAPI(String schema, String method, String accept, String urlPrefix, String urlName, String urlPostfix, String requestBody, Map<String, String> params) throws SQLException {
        String queryParams = buildParams(params);
        // The query string is appended before substitution. Its keys and values are URL-encoded,
        // so "$" appears as %24 and cannot form a placeholder. ODATA with prefix
        // "/accountactivity" and name "/$metadata" gives base +
        // "/api/odata/accountactivity/1/$metadata". A null part becomes empty.
        String urlString = baseUrlString + API_TEMPLATE.get(schema) + queryParams;
        urlString = urlString.replace("$prefix", (urlPrefix == null ? "" : urlPrefix));
        urlString = urlString.replace("$name", (urlName == null ? "" : urlName));
        urlString = urlString.replace("$postfix", (urlPostfix == null ? "" : urlPostfix));
        return callAPI(urlString, method, accept, requestBody);
    }

    /**
     * Calls the API, parses the JSON and returns the node.
     *
     * @param schema the schema
     * @param method the HTTP method to use.
     * @param urlPrefix the URL part  before the Name, must include a leading "/".
     * @param urlName the URL part in the middle
     * @param urlPostfix the URL part  after the Name, must include a leading "/".
     * @param requestBody the requestBody, sent as is for POST.
     * @param params the param array for Query parameters
     * @return the response as JSON Node
     * @throws SQLException if any error occurs.
     */
    public JsonNode callAPIJson(String schema, String method, String urlPrefix, String urlName, String urlPostfix, String requestBody, Map<String, String> params) throws SQLException {
        String json = callAPI(schema, method, MEDIA_TYPE_JSON, urlPrefix, urlName, urlPostfix, requestBody, params);
        // A new mapper is created per call.
        ObjectMapper om = new ObjectMapper();
        try {
            JsonNode jsonNode = om.readValue(json, JsonNode.class);
            return jsonNode;
        } catch (IOException e) {
            throw new SQLException("callAPIJson: " + e.getMessage(), e);
        }
    }

    /**
     * Load the ODATA meta data (xml) files and fill the tables list
     *
     * @throws SQLException if any error occurs
     */
    public void loadOdataMetadata() throws SQLException {
        // Each document is fetched and split on plain text markers, not parsed as XML.
        if (!odataMetadataIsLoaded) {
            for (String url : ODATA_METADATA) {
                String xml = callAPI(ODATA, "GET", MEDIA_TYPE_XML, "/" + url, "/$metadata", null, null, null);
                // Element 0 is the text before the first entity, so the loop starts at 1.
                String[] startOfEntity = xml.split("<EntityType Name=\\\"");
                for (int i = 1; i < startOfEntity.length; i++) {
                    String entity = startOfEntity[i];
                    // cut off the table name
                    int pos = entity.indexOf("\">");
                    String table = entity.substring(0, pos);
                    // build preferred table name
                    if ("emailgrp".equalsIgnoreCase(table)) {
                        table = "EmailGroup"; // rename emailgrp -> EmailGroup
                    }
                    String tableLower = table.toLowerCase();
                    // addTable below returns false for a name already seen in an earlier document,
                    // which then skips its keys and columns. The order of ODATA_METADATA therefore
                    // decides which definition is used.
                    entity = entity.substring(pos + 2);
                    // now create the table entry and read all columns
                    if (addTable(ODATA, tableLower, "TABLE", "Eloqua table for " + table, "/" + tableLower, "/" + url)) {
                        // now read the primary Keys
                        if (entity.indexOf("<Key>")>=0) {
                            // Key names are searched in the whole entity text; positions count
                            // from 1 in document order. The "<Property Name=" split below does not
                            // match PropertyRef elements.
                            String[] startOfKey = entity.split("<PropertyRef Name=\\\"");
                            List<JdbcPkListDescription> pkList = new ArrayList<>();
                            for (int pkPosition = 1; pkPosition < startOfKey.length; pkPosition++) {
                                // cut of the column name
                                pos = startOfKey[pkPosition].indexOf("\"");
                                String columnName = startOfKey[pkPosition].substring(0, pos);
                                JdbcPkListDescription pk = new JdbcPkListDescription(tableLower, fromCamelcase(columnName), pkPosition, "pk_" + tableLower);
                                pk.setTableSchem(ODATA);
                                pkList.add(pk);
                            }
                            // Tables without a Key element get no entry, so getTablePkList returns
                            // null for them.
                            pkMapList.put(ODATA + "." + tableLower, pkList);
                        }
                        // now add the columns
                        String[] startOfProperty = entity.split("<Property Name=\\\"");
                        // Ordinal positions follow document order, starting at 1.
                        for (int ordinalPosition = 1; ordinalPosition < startOfProperty.length; ordinalPosition++) {
                            // cut of the column name
                            String column = startOfProperty[ordinalPosition];
                            pos = column.indexOf("\"");
                            String columnName = column.substring(0, pos);
                            String columnNameLower = fromCamelcase(columnName);
                            // get the column type
                            String columnType = "";
                            boolean columnIsNullable = true;
                            int start = column.indexOf("Type=\"");
                            if (start > 0) {
                                // 6 is the length of Type plus equals sign and quote. The later
                                // Nullable and MaxLength searches only see text after the type.
                                column = column.substring(start + 6);
                                pos = column.indexOf("\"");
                                columnType = column.substring(0, pos); // e.g. Edm.DateTimeOffset, Edm.Int32
                            }
                            // get "NOT NULL"
                            if (column.indexOf("Nullable=\"false\"") >= 0) {
                                columnIsNullable = false;
                            }
                            // get the column size / max length
                            Integer maxLength = null;
                            start = column.indexOf("MaxLength=\"");
                            if (start > 0) {
                                // 11 is the length of MaxLength plus equals sign and quote; a
                                // non-numeric value leaves the size null.
                                column = column.substring(start + 11);
                                pos = column.indexOf("\"");
                                try {
                                    maxLength = Integer.parseInt(column.substring(0, pos));
                                } catch (NumberFormatException e) {
                                }
                            }
                            String fieldType = ODATA_FIELDTYPE.get(columnType);
                            // addColumn derives the type name from this data type, so Edm.Int32
                            // shows field type INTEGER but type name BIGINT. An unknown Edm type
                            // keeps its own name as field type and gets type name UNKNOWN.
                            Integer dataType = ODATA_DATATYPE.get(columnType);
                            if (fieldType == null) {
                                fieldType = columnType;
                            }
                            // The original-case name is kept as internal name, URI and reference
                            // name.
                            addColumn(ODATA, tableLower, columnNameLower, fieldType, null, columnIsNullable, ordinalPosition, columnName, columnName, columnName, dataType, maxLength);
                        }
                    }
                }
            }
        }
        // Set only after every document is parsed. After an exception it stays false and the next
        // call fetches all documents again, with entities already added skipped by addTable.
        odataMetadataIsLoaded = true;
    }

    /**
     * Loads custom object table table ( = custom objects)
     */
    private void loadCustomObjectTable() throws SQLException {
        if (!customObjectTableIsLoaded) {
            // The response must contain "items", else the loop throws NullPointerException.
            JsonNode tables = callAPIJson(BULK, "GET", null, "/customObjects", null, null, null).get("items");
            for (JsonNode table : tables) {
                // extract all attributes
                JsonNode nameNode = table.get("name");
                // "My Object-1" becomes "my_object_1"; a missing name gives an empty table name.
                // Objects that normalise to the same name keep only the first.
                String objectName = nameNode == null ? "" : nameNode.asText().toLowerCase().replaceAll("[^A-Za-z0-9]", "_");
                JsonNode descNode = table.get("description");
                String description = descNode == null ? objectName : descNode.asText();
                JsonNode uriNode = table.get("uri");
                // uri must be present; it becomes the name part of later BULK URLs, such as the
                // "/fields" call.
                String url = uriNode.textValue();
                addTable(BULK, objectName, "TABLE", description, url, null);
            }
            // Set only when all objects were registered, so a failure retries on the next call.
            customObjectTableIsLoaded = true;
        }
    }

    /**
     * Returns the table list.
     *
     * @return the table list
     * @throws SQLException if closed
     */
    public List<JdbcTableDescription> getTableList() throws SQLException {
        if (closed) {
            throw new SQLException("API already closed");
        }
        // Each load completes at most once. The returned list is the internal one, so callers see
        // later additions, and any change they make alters the API's own list.
        loadCustomObjectTable();
        loadOdataMetadata();
        return tableList;
    }

    /**
     * Gets a table descrioption
     * @param schema The schema = API
     * @param tableName The table name
     * @return the table description or null
     */
    public JdbcTableDescription getTableDesc(String schema,String tableName) throws SQLException {
        // for each table load the custom objects or odata metadata table
        if (!tableUrlMap.containsKey(schema+"."+tableName)) {
            // REST tables are all registered in init, so only BULK and ODATA trigger a load.
            if (BULK.equals(schema)) {
                loadCustomObjectTable();
            } else if (ODATA.equals(schema)) {
                loadOdataMetadata();
            }
        }
        return findTable(schema, tableName);
    }

    /**
     * Checks if table exits (and load it if needed).
     *
     * @param schema    the schema
     * @param tableName the table name
     * @return true if present
     */
    public boolean loadTable(String schema, String tableName) throws SQLException {
        return getTableDesc(schema,tableName) != null;
    }

    /**
     * Gets the primary key list
     *
     * @param schema the schema
     * @param table  the table name
     * @return the PK list, the key is the original pk position, starting at 1. Null if no keys are known.
     */
    public List<JdbcPkListDescription> getTablePkList(String schema, String table) throws SQLException {
        // Check if table is loaded
        getTableColumns(schema, table);
        // return pkMapList
        return pkMapList.get(schema.toLowerCase() + "." + table.toLowerCase());
    }

    /**
     * Transforms some upper/lower text to lower with delimiter (an underscore, except it is already there).
     *
     * @param input the original input e.g. "TheHTTPIsSend"
     * @return output e.g. "the_http_is_send"
     */
    public String fromCamelcase(String input) {
        // Do nothing if a delimiter is already present
        if (input.contains("_")) {
            // "Contact_ID" becomes "contact_id" with no further splitting.
            return input.toLowerCase();
        }
        // Starting as true keeps a leading capital from getting an underscore.
        boolean wasUpper = true;
        String result = "";
        int cntUpper = 0;
        for (int i = 0, n = input.length(); i < n; i++) {
            char ch = input.charAt(i);
            boolean isUpper = Character.isUpperCase(ch);
            /* start of words
            A non-uppercase previous character
            and current UpperCase, first char in input is handled by no char before
             */
            if (!wasUpper && isUpper) {
                // Lower-to-upper boundary: "accountGroup" becomes "account_group". Digits count as
                // not upper, so "Id2Name" becomes "id2_name".
                result += "_";
            }
            // count number of successive uppercase characters
            if (isUpper) {
                cntUpper++;
            } else {
                cntUpper = 0;
            }
            /* A Mid-word new part:
               Previous char uppercase and current uppercase
               AND more than one successive uppercase
               AND not last char
               AND next char lowercase
             */
            if (wasUpper && isUpper && cntUpper > 1 &&
                    i < n - 1 && Character.isLowerCase(input.charAt(i + 1))) {
                // Splits the last capital off an acronym when a lowercase letter follows:
                // "TheHTTPIsSend" gives "the_http_is_send". A trailing acronym stays whole:
                // "UserID" gives "user_id".
                result += "_";
            }
            // Now only add chars
            wasUpper = isUpper;
            result += Character.toLowerCase(ch);
        }
        return result;
    }

    /**
     * Load the bulk table columns for a bulk table.
     *
     * @param table the table name
     */
    public void loadBulkTableColumns(String table) throws SQLException {
        Integer ordinalPosition = 0;
        // table is the lowercase table
        String tableUrl = getTableUrl(BULK, table);
        // "/contacts" gives base + "/api/bulk/2.0/contacts/fields"; the response must contain
        // "items".
        JsonNode columns = callAPIJson(BULK, "GET", null, tableUrl, "/fields", null, null).get("items");
        // read columns
        int pkPosition = 0;
        List<JdbcPkListDescription> pkList = new ArrayList<>();
        for (JsonNode column : columns) {
            // extract all attributes
            JsonNode node = column.get("name");
            String columnName = node == null ? "" : node.asText();
            node = column.get("internalName");
            String columnInternalName = node == null ? "" : node.asText();
            // The exposed column name comes from internalName; name and statement only go into the
            // description.
            String columnInternalNameLower = fromCamelcase(columnInternalName);
            node = column.get("dataType");
            String columnType = "";
            if (node != null) {
                columnType = node.asText().toLowerCase();
            }
            Integer maxLength = null;
            node = column.get("maxLength");
            if (node != null) {
                try {
                    maxLength = Integer.parseInt(node.asText());
                } catch (NumberFormatException e) {
                }
            }
            node = column.get("statement");
            String columnRefName = node == null ? "" : node.asText();
            node = column.get("uri");
            String columnUri = node == null ? "" : node.asText();
            node = column.get("hasNotNullConstraint");
            // A missing flag leaves nullability unknown; a non-boolean value reads as false and so
            // counts as nullable.
            Boolean columnIsNullable = node == null ? null : !node.booleanValue();
            // Unknown data types give null field and data types, so the type name becomes UNKNOWN.
            String fieldType = BULK_FIELDTYPE.get(columnType);
            Integer dataType = BULK_DATATYPE.get(columnType);
            // insert the column
            addColumn(BULK, table, columnInternalNameLower, fieldType, columnName + " (" + columnRefName + ")", columnIsNullable, ++ordinalPosition, columnInternalName, columnUri, columnRefName, dataType, maxLength);
            // any "id" column is a key
            if ("id".equalsIgnoreCase(columnInternalName))
            {
                // Every column whose internalName is "id" in any case becomes a key column,
                // numbered from 1.
                JdbcPkListDescription pk = new JdbcPkListDescription(table, columnInternalNameLower, ++pkPosition, "pk_" + table);
                pk.setTableSchem(BULK);
                pkList.add(pk);
            }
        }
        // Tables without such a column get no key entry, so getTablePkList returns null.
        if (pkPosition != 0) {
            pkMapList.put(BULK + "." + table, pkList);
        }
    }

    ;

    /**
     * Gets the columns for this table.
     *
     * @param schema    the schema
     * @param tableName the original table name
     * @return the list of columns
     * @throws SQLException if closed or table not found
     */
    public List<JdbcColumnDescription> getTableColumns(String schema, String tableName) throws SQLException {
        if (closed) {
            throw new SQLException("API already closed");
        }
        // Load columns for BULK / OData if needed
        if (!tableColumnsLoaded.containsKey(schema + "." + tableName)) {
            // Loading ODATA marks the table loaded even if the metadata has no such entity; the
            // result is then null.
            if (ODATA.equals(schema)) {
                loadOdataMetadata();
            } else if (BULK.equals(schema)) {
                // Custom objects must be registered first so getTableUrl finds their URL.
                loadCustomObjectTable();
                loadBulkTableColumns(tableName);
            } else {
                // REST columns come only from init; a REST table without them ends here.
                throw new SQLException("Table \"" + schema + "." + tableName + "\" not found");
            }
            // Marked only after loading succeeds, so each table's columns are fetched once.
            tableColumnsLoaded.put(schema + "." + tableName, true);
        }
        // Null when no columns were recorded.
        return columnMapList.get(schema + "." + tableName);
    }

    /**
     * Closes the API
     */
    public void close() {
        // Only sets the flag. Only getBaseUrlString, getTableList and getTableColumns check it.
        closed = true;
    }
}
