/*
 * Reads the rows of an Eloqua table page by page for the JDBC layer, using the rest, odata or bulk
 * API chosen by the schema name. open must run first: it resolves the table's URL and data path,
 * rewrites column names in the filter and order-by into the API's own names, and picks a page
 * size; for bulk it also creates an export and polls its sync until the export finishes. nextRow
 * then hands out rows from a buffer of maps built from JSON, refilling it through the schema's
 * fetch method whenever the buffer is used up. The fetch methods share the paging counters page
 * and rowNo, and they refresh numberOfRecords from each response.
 */
package de.galvevel.jdbc.eloqua.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cursor implementation backed by EloquaAPI.
 */
public class EloquaAPICursor
{
  /** Default size of set while fetching repeatedly */
  private static final int DEFAULT_FETCH_SIZE = 1000;

  /**
   * Indexed by the deepest rest depth that any referenced column needs, so getRestDepth must
   * return 0, 1 or 2.
   */
  private static final String[] DEPTH = new String[] { "minimal", "partial", "complete" };

  /** Eloqua API access object */
  private EloquaAPI eloquaAPI;
  /**
   * Set by open and cleared by close; checkOpen rejects nextRow while this is false.
   */
  private boolean isOpen = false;
  /**
   * Only the first odata request asks for $count, so the expected row count is read once.
   */
  private boolean firstFetch = true;

  /** Fetch size */
  private int fetchSize;
  /** Size of set while fetching repeatedly */
  private int pageSize;
  /** Number of records expected */
  private int numberOfRecords;
  /** Row number currently */
  private int rowNo;
  /**
   * REST page number, incremented before each request so the first request asks for page 1.
   */
  private int page;
  private int bufferSize;
  private int bufferPos;
  private String schema;
  private String filter;
  private String orderBy;
  private String select;

  private String tableUrl;
  private String tableDataPath;
  /** Current set */
  private List<Map<String, Object>> rowBuffer;

  private String depth;

  /** Create an EloquaAPICursor */
  public EloquaAPICursor(EloquaAPI eloquaAPI, Integer fetchSize)
  {
    this.eloquaAPI = eloquaAPI;
    setFetchSize(fetchSize);
  }

  public int getFetchSize()
  {
    return fetchSize;
  }

  public void setFetchSize(Integer fetchSize)
  {
    // A null fetch size falls back to 1000.
    this.fetchSize = fetchSize == null ? DEFAULT_FETCH_SIZE : fetchSize.intValue();
  }

  public void close() throws SQLException
  {
    isOpen = false;
  }

  private String removeWhiteSpaceOutsideSingleQuotes(String input)
  {
    // A match is either a single-quoted literal, where a doubled '' stays inside it, or a run of
    // whitespace. Only whitespace matches are dropped, so "a = 'x y'" becomes "a='x y'".
    Pattern pattern = Pattern.compile("'(?:''|[^'])*'|[ \\t\\r\\n]+");
    Matcher matcher = pattern.matcher(input);
    return matcher.replaceAll(m -> {
      String s = m.group();
      return s.startsWith("'") ? s : "";
    });
  }

  /**
   * Turns a JSON array into one map per element, in field order, with camel-case keys converted by
   * fromCamelcase. Nested objects and arrays are kept as JSON text. A null root gives null, which
   * nextRow treats as an empty buffer.
   */
  private List<Map<String, Object>> jsonToRowsAndColumns(JsonNode root)
  {
    if (root == null)
      return null;

    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    for (JsonNode node : root) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();

      node.fields().forEachRemaining(entry -> {
        String key = eloquaAPI.fromCamelcase(entry.getKey()); // transform CamelCase to _
        JsonNode value = entry.getValue();
        if (value.isContainerNode()) {
          map.put(key, value.toString());
        } else if (value.isTextual()) {
          map.put(key, value.asText());
        } else if (value.isNumber()) {
          map.put(key, value.numberValue());
        } else if (value.isBoolean()) {
          map.put(key, value.booleanValue());
        } else if (value.isNull()) {
          map.put(key, null);
        } else {
          map.put(key, value.asText());
        }
      });
      result.add(map);
    }

    return result;
  }

  /**
   * REST pages by page number with count rows per page, and takes rows from "elements" and the
   * total from "total".
   */
  private JsonNode fetchRest() throws SQLException
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("count", pageSize + "");
    params.put("page", ++page + "");
    params.put("depth", depth);
    if (filter != null && filter.length() > 0) {
      params.put("search", removeWhiteSpaceOutsideSingleQuotes(filter));
    }
    if (orderBy != null && orderBy.length() > 0) {
      params.put("orderBy", removeWhiteSpaceOutsideSingleQuotes(orderBy));
    }
    JsonNode jsonBuffer = eloquaAPI.callAPIJson(schema, "GET", tableDataPath, tableUrl, null, null, params);
    numberOfRecords = jsonBuffer.get("total").intValue();
    return jsonBuffer.get("elements");
  }

  /**
   * Bulk pages by offset, using rowNo (rows already returned), against the sync data path set in
   * open.
   */
  private JsonNode fetchBulk() throws SQLException
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("limit", pageSize + "");
    params.put("offset", rowNo + "");
    JsonNode jsonBuffer = eloquaAPI.callAPIJson(schema, "GET", null, tableDataPath, null, null, params);
    numberOfRecords = jsonBuffer.get("totalResults").intValue();
    return jsonBuffer.get("items");
  }

  /**
   * OData pages with $top and $skip, and $select lists only the referenced columns; filter and
   * order-by are sent without stripping whitespace.
   */
  private JsonNode fetchOdata() throws SQLException
  {
    Map<String, String> params = new HashMap<String, String>();
    if (firstFetch) {
      params.put("$count", "true");
    }
    params.put("$top", pageSize + "");
    params.put("$skip", rowNo + "");
    params.put("$select", select);
    if (filter != null && filter.length() > 0) {
      params.put("$filter", filter);
    }
    if (orderBy != null && orderBy.length() > 0) {
      params.put("$orderby", orderBy);
    }
    JsonNode jsonBuffer = eloquaAPI.callAPIJson(schema, "GET", tableDataPath, tableUrl, null, null, params);
    if (firstFetch) {
      numberOfRecords = jsonBuffer.get("@odata.count").intValue();
    }
    firstFetch = false;
    return jsonBuffer.get("value");
  }

  /**
   * Returns the next row, or null when a fetch brings back no rows. For an unknown schema the
   * result stays null, so the cursor is empty at once.
   */
  public Map<String, Object> nextRow() throws SQLException
  {
    checkOpen();
    if (bufferPos >= bufferSize) {
      JsonNode result = null;
      if ("odata".equals(schema)) {
        result = fetchOdata();
      } else if ("rest".equals(schema)) {
        result = fetchRest();
      } else if ("bulk".equals(schema)) {
        result = fetchBulk();
      }
      rowBuffer = jsonToRowsAndColumns(result);
      bufferPos = 0;
      bufferSize = rowBuffer == null ? 0 : rowBuffer.size();
    }
    if (bufferPos >= bufferSize) {
      // A mismatch with the reported total is only printed, not raised.
      if (rowNo != numberOfRecords) {
        System.out.println(
            numberOfRecords + " rows where expected according to the returned size of the set, but " + rowNo + " rows have been loaded");
      }
      return null;
    }
    rowNo++;
    return rowBuffer.get(bufferPos++);
  }

  /**
   * On interruption this restores the interrupt flag and returns early, so the bulk polling loop
   * keeps running.
   */
  public static void wait(int ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  public void open(String schema, String table, List<JdbcColumnDescription> tableColumnList, String filter, String orderBy)
      throws SQLException
  {
    this.schema = schema;
    if (!eloquaAPI.loadTable(schema, table)) {
      throw new SQLException("Table \"" + table + "\" does not exist");
    }
    tableUrl = eloquaAPI.getTableUrl(schema, table);
    tableDataPath = eloquaAPI.getTableDataPath(schema, table);
    if (tableDataPath == null) {
      tableDataPath = "";
    }
    pageSize = fetchSize;
    // bufferPos at pageSize, at least bufferSize, makes the first nextRow fetch.
    bufferPos = pageSize;
    numberOfRecords = 0;
    rowNo = 0;
    page = 0;
    if (filter != null || orderBy != null) {
      // whole column names only; bulk quotes its fields, rest and odata only their values
      String outsideQuotes = "bulk".equals(schema) ? "" : "(?=([^']*'[^']*')*[^']*$)";
      for (JdbcColumnDescription col : tableColumnList) {
        // The word-boundary lookarounds keep column "id" from matching inside "user_id".
        String columnName = "(?<!\\w)" + Pattern.quote(col.getColumnName()) + "(?!\\w)" + outsideQuotes;
        if (filter != null) {
          // The filter uses the API reference names, while the order-by uses the columns' internal
          // names.
          filter = filter.replaceAll(columnName, Matcher.quoteReplacement(eloquaAPI.getRefName(schema, table, col.getColumnName())));
        }
        if (orderBy != null) {
          orderBy = orderBy.replaceAll(columnName, Matcher.quoteReplacement(col.getColumnInternalName()));
        }
      }
    }
    this.filter = filter;
    this.orderBy = orderBy;

    if ("rest".equals(schema)) {
      // REST count is capped at 1000 rows per request.
      pageSize = Math.min(fetchSize, 1000);
      int restDepth = 0;
      for (JdbcColumnDescription col : tableColumnList) {
        if (col.getIsReferenced()) {
          restDepth = Math.max(restDepth, eloquaAPI.getRestDepth(table, col.getColumnName()));
        }
      }
      depth = DEPTH[restDepth];
    } else if ("odata".equals(schema)) {
      select = null;
      for (JdbcColumnDescription col : tableColumnList) {
        if (col.getIsReferenced()) {
          // Referenced columns a and b give "refA,refB"; if none is referenced, select stays null.
          select = (select == null ? "" : select + ",") + eloquaAPI.getRefName(schema, table, col.getColumnName());
        }
      }
    } else if ("bulk".equals(schema)) {
      // Bulk limit is capped at 50000 rows per request.
      pageSize = Math.min(fetchSize, 50_000);
      ObjectMapper objectMapper = new ObjectMapper();
      ObjectNode objectNode = objectMapper.createObjectNode();
      objectNode.put("name", "datasqill Export");
      Map<String, String> fields = new HashMap<String, String>();
      for (JdbcColumnDescription col : tableColumnList) {
        if (col.getIsReferenced()) {
          fields.put(col.getColumnName(), eloquaAPI.getRefName(schema, table, col.getColumnName()));
        }
      }
      JsonNode jsonNode = objectMapper.valueToTree(fields);
      objectNode.set("fields", jsonNode);
      if (filter != null && filter.length() > 0) {
        objectNode.put("filter", filter);
      }
      // A bulk read needs two steps: an export definition for the referenced fields, then a sync
      // of that export, whose URI is polled.
      JsonNode export = eloquaAPI.callAPIJson(schema, "POST", null, tableUrl, "/exports", objectNode.toString(), null);
      objectNode = objectMapper.createObjectNode();
      objectNode.set("syncedInstanceUri", export.get("uri"));
      JsonNode sync = eloquaAPI.callAPIJson(schema, "POST", null, "/syncs", null, objectNode.toString(), null);
      String syncUri = sync.get("uri").textValue();
      // poll the sync until the export has finished
      while (true) {
        // Polls every two seconds. success or warning ends the loop, errored or error throws, and
        // any other status keeps waiting with no time limit.
        JsonNode syncWait = eloquaAPI.callAPIJson(schema, "GET", null, syncUri, null, null, null);
        String statusText = syncWait.get("status").textValue();
        if ("success".equals(statusText) || "warning".equals(statusText)) {
          break;
        }
        if ("errored".equals(statusText) || "error".equals(statusText)) {
          throw new SQLException("Error during waiting for export");
        }
        EloquaAPICursor.wait(2_000);
      }
      // fetchBulk reads the exported rows from this data URI of the sync.
      tableDataPath = syncUri + "/data";
    }

    isOpen = true;
  }

  private void checkOpen() throws SQLException
  {
    if (!isOpen)
      throw new SQLException("Eloqua cursor is not initialized");
  }

}
