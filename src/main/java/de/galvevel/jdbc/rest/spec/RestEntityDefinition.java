package de.galvevel.jdbc.rest.spec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entity definition from spec.
 */
public class RestEntityDefinition {

  /** Logical table name. */
  private String name;

  /** URL path for this entity (relative to baseUrl), or null. */
  private String path;

  /** JSON Pointer to the row array in the response body (empty means root is the array). */
  private String dataPath = "";

  /**
   * Row shape: object (default) or tabular columns/cells arrays.
   */
  private String rowFormat = "object";

  /** JSON Pointer to columns array in a tabular response. Required when rowFormat=tabular. */
  private String columnsPath;

  /** Behavior for unknown tabular columns: error (default), warn or ignore. */
  private String unknownColumns;

  /**
   * Optional human-readable description for this entity.
   */
  private String description;

  /** Query param name to pass ORDER BY (e.g. "sort" or "order_by"). */
  private String orderByParam;

  /** Query param name to pass filter/WHERE. */
  private String filterParam;

  /** Query param name to pass SELECT column list when the query selects specific columns (e.g. "select"). Optional. */
  private String selectParam;

  /** Query param name to pass expand/include list (e.g. "expand"). Optional. */
  private String expandParam;

  /** Static values for expandParam query parameter. */
  private List<String> expand = new ArrayList<String>();

  /** Pagination config. */
  private RestPaginationDefinition pagination = new RestPaginationDefinition();

  /**
   * POST insert opt-in: omitted property uses built-in defaults; <code>false</code>
   * disables; a map overrides defaults.
   */
  private RestInsertDefinition insert;

  /**
   * DELETE opt-in: omitted property uses built-in defaults; <code>false</code>
   * disables; a map overrides defaults.
   */
  private RestDeleteDefinition delete;

  /**
   * Single-row UPDATE opt-in: omitted property uses built-in defaults;
   * <code>false</code> disables; a map overrides defaults.
   */
  private RestUpdateDefinition update;

  /** Column definitions in order. */
  private List<RestColumnDefinition> columns = new ArrayList<RestColumnDefinition>();

  /** Entity-level write switch. */
  private boolean writeEnabled = true;

  /** Whether INSERT is attempted at all. */
  private boolean insertEnabled = true;

  /** Whether UPDATE is attempted at all. */
  private boolean updateEnabled = true;

  /** Whether DELETE is attempted at all. */
  private boolean deleteEnabled = true;

  /**
   * Gets the entity / table name.
   *
   * @return name, may be null until parsed
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the entity / table name.
   *
   * @param name logical name
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * Gets the REST URL path for this entity.
   *
   * @return path string, may be null
   */
  public String getPath() {
    return path;
  }

  /**
   * Sets the REST URL path for this entity.
   *
   * @param path URL path, may be null
   */
  public void setPath(final String path) {
    this.path = path;
  }

  /**
   * Gets the JSON Pointer yielding the row array (empty string = root is array).
   *
   * @return data path
   */
  public String getDataPath() {
    return dataPath;
  }

  /**
   * Sets the JSON Pointer for the row array.
   *
   * @param dataPath pointer, empty for root array
   */
  public void setDataPath(final String dataPath) {
    this.dataPath = dataPath;
  }

  /**
   * Gets the configured row format (object or tabular).
   *
   * @return lowercase row format
   */
  public String getRowFormat() {
    return rowFormat;
  }

  /**
   * Sets the row format (object or tabular).
   *
   * @param rowFormat row format name
   */
  public void setRowFormat(final String rowFormat) {
    // Normalized on write, so rowFormat only ever holds "object" or "tabular". An unknown value
    // throws IllegalArgumentException, which RestSpec turns into SQLException.
    this.rowFormat = normalizeRowFormat(rowFormat);
  }

  /**
   * Tells whether this entity uses a tabular columns/cells response.
   *
   * @return true if rowFormat is tabular
   */
  public boolean isTabularRowFormat() {
    return "tabular".equals(rowFormat);
  }

  /**
   * Gets the JSON Pointer yielding the tabular columns array.
   *
   * @return columns path or null
   */
  public String getColumnsPath() {
    return columnsPath;
  }

  /**
   * Sets the JSON Pointer for the tabular columns array.
   *
   * @param columnsPath JSON Pointer such as /columns
   */
  public void setColumnsPath(final String columnsPath) {
    // Blank counts as unset, so validation sees null rather than an empty pointer. A set value is
    // stored trimmed: " /columns " becomes "/columns".
    if (columnsPath == null || columnsPath.trim().isEmpty()) {
      this.columnsPath = null;
    } else {
      this.columnsPath = columnsPath.trim();
    }
  }

  /**
   * Gets how unknown tabular columns are handled.
   *
   * @return error, warn or ignore
   */
  public String getUnknownColumns() {
    // The field stays null when unset so validateObjectRowFormat can tell an explicit setting from
    // the default; callers still see "error".
    if (unknownColumns == null) {
      return "error";
    }
    return unknownColumns;
  }

  /**
   * Sets how unknown tabular columns are handled.
   *
   * @param unknownColumns error, warn or ignore
   */
  public void setUnknownColumns(final String unknownColumns) {
    // Blank input resets to unset. Anything other than error, warn or ignore throws
    // IllegalArgumentException.
    this.unknownColumns = normalizeUnknownColumns(unknownColumns);
  }

  /**
   * Gets the optional entity description from spec.
   *
   * @return description or null
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the optional entity description from spec.
   *
   * @param description text, may be null
   */
  public void setDescription(final String description) {
    this.description = description;
  }

  /**
   * Gets the query parameter name for ORDER BY.
   *
   * @return param name or null
   */
  public String getOrderByParam() {
    return orderByParam;
  }

  /**
   * Sets the query parameter name for ORDER BY.
   *
   * @param orderByParam parameter name
   */
  public void setOrderByParam(final String orderByParam) {
    this.orderByParam = orderByParam;
  }

  /**
   * Gets the query parameter name for filter/WHERE.
   *
   * @return param name or null
   */
  public String getFilterParam() {
    return filterParam;
  }

  /**
   * Sets the query parameter name for filter/WHERE.
   *
   * @param filterParam parameter name
   */
  public void setFilterParam(final String filterParam) {
    this.filterParam = filterParam;
  }

  /**
   * Gets the query parameter name for SELECT column list when the query selects specific columns.
   *
   * @return param name or null
   */
  public String getSelectParam() {
    return selectParam;
  }

  /**
   * Sets the query parameter name for SELECT column list.
   *
   * @param selectParam parameter name
   */
  public void setSelectParam(final String selectParam) {
    this.selectParam = selectParam;
  }

  /**
   * Gets the query parameter name for expand/include list.
   *
   * @return param name or null
   */
  public String getExpandParam() {
    return expandParam;
  }

  /**
   * Sets the query parameter name for expand/include list.
   *
   * @param expandParam parameter name
   */
  public void setExpandParam(final String expandParam) {
    this.expandParam = expandParam;
  }

  /**
   * Gets static expand/include values.
   *
   * @return expand values (never null)
   */
  public List<String> getExpand() {
    return expand;
  }

  /**
   * Sets static expand/include values; the list is copied.
   *
   * @param expand values, null becomes empty list
   */
  public void setExpand(final List<String> expand) {
    // Unlike setColumns, the caller's list is copied here, so later changes to it do not reach
    // this entity.
    this.expand = expand != null ? new ArrayList<>(expand) : new ArrayList<>();
  }

  /**
   * Gets the pagination configuration for this entity.
   *
   * @return pagination definition
   */
  public RestPaginationDefinition getPagination() {
    return pagination;
  }

  /**
   * Sets the pagination configuration for this entity.
   *
   * @param pagination pagination definition, null becomes a default definition
   */
  public void setPagination(final RestPaginationDefinition pagination) {
    // Keeps the rule that pagination is never null.
    this.pagination = pagination != null ? pagination : new RestPaginationDefinition();
  }

  /**
   * Explicit insert block when {@code insert} was given as a map in spec.
   *
   * @return insert definition or null when omitted
   */
  public RestInsertDefinition getInsert() {
    return insert;
  }

  /**
   * Sets insert configuration.
   *
   * @param insert insert definition
   */
  public void setInsert(final RestInsertDefinition insert) {
    this.insert = insert;
  }

  /**
   * Explicit delete block when {@code delete} was given as a map in spec.
   *
   * @return delete definition or null when omitted
   */
  public RestDeleteDefinition getDelete() {
    return delete;
  }

  /**
   * Sets delete configuration.
   *
   * @param delete delete definition
   */
  public void setDelete(final RestDeleteDefinition delete) {
    this.delete = delete;
  }

  /**
   * Explicit update block when {@code update} was given as a map in spec.
   *
   * @return update definition or null when omitted
   */
  public RestUpdateDefinition getUpdate() {
    return update;
  }

  /**
   * Sets update configuration.
   *
   * @param update update definition
   */
  public void setUpdate(final RestUpdateDefinition update) {
    this.update = update;
  }

  /**
   * Returns the effective insert enabled state.
   *
   * @return true if POST insert is allowed
   */
  public boolean supportsInsert() {
    // All three write checks share one gate: the entity-wide write switch, the per-operation
    // switch, a non-empty path and the object row format. Tabular entities never support writes.
    return writeEnabled && insertEnabled && this.hasPath() && !this.isTabularRowFormat();
  }

  /**
   * Returns the effective delete enabled state.
   *
   * @return true if DELETE is allowed
   */
  public boolean supportsDelete() {
    return writeEnabled && deleteEnabled && this.hasPath() && !this.isTabularRowFormat();
  }

  /**
   * Returns the effective update enabled state.
   *
   * @return true when UPDATE opt-in allows single-row UPDATE
   */
  public boolean supportsUpdate() {
    return writeEnabled && updateEnabled && this.hasPath() && !this.isTabularRowFormat();
  }

  /**
   * Resolves the effective insert configuration from explicit spec plus built-in defaults.
   *
   * @return insert definition
   */
  public RestInsertDefinition resolveInsert() {
    return RestWriteDefaults.resolveInsert(this);
  }

  /**
   * Resolves the effective update configuration from explicit spec plus built-in defaults.
   *
   * @return update definition
   */
  public RestUpdateDefinition resolveUpdate() {
    return RestWriteDefaults.resolveUpdate(this);
  }

  /**
   * Resolves the effective delete configuration from explicit spec plus built-in defaults.
   *
   * @return delete definition
   */
  public RestDeleteDefinition resolveDelete() {
    return RestWriteDefaults.resolveDelete(this);
  }

  /**
   * A null path and an empty path both count as having no path, which turns every write off.
   */
  private boolean hasPath() {
    return this.path != null && !this.path.isEmpty();
  }

  /**
   * Gets column definitions for this entity.
   *
   * @return mutable list of columns
   */
  public List<RestColumnDefinition> getColumns() {
    return columns;
  }

  /**
   * Sets column definitions for this entity.
   *
   * @param columns column list, null becomes empty list
   */
  public void setColumns(final List<RestColumnDefinition> columns) {
    // Stored as given, not copied, so later changes to the caller's list change this entity's
    // columns.
    this.columns = columns != null ? columns : new ArrayList<>();
  }

  /**
   * Builds an entity definition from a map.
   *
   * @param map entity data
   * @return entity definition
   */
  public static RestEntityDefinition fromMap(final Map<String, Object> map) {
    RestEntityDefinition e = new RestEntityDefinition();
    e.setName(String.valueOf(map.get("name")));
    if (map.get("path") != null) {
      // Non-string values are converted with String.valueOf, so a number 5 becomes the path "5".
      // The same applies to the keys below.
      e.setPath(String.valueOf(map.get("path")));
    }
    if (map.get("dataPath") != null) {
      e.setDataPath(String.valueOf(map.get("dataPath")));
    }
    if (map.get("rowFormat") != null) {
      // May throw IllegalArgumentException for an unknown format; the same goes for unknownColumns
      // below.
      e.setRowFormat(String.valueOf(map.get("rowFormat")));
    }
    if (map.get("columnsPath") != null) {
      e.setColumnsPath(String.valueOf(map.get("columnsPath")));
    }
    if (map.get("unknownColumns") != null) {
      e.setUnknownColumns(String.valueOf(map.get("unknownColumns")));
    }
    if (map.get("description") != null) {
      e.setDescription(String.valueOf(map.get("description")));
    }
    if (map.get("orderByParam") != null) {
      e.setOrderByParam(String.valueOf(map.get("orderByParam")));
    }
    if (map.get("filterParam") != null) {
      e.setFilterParam(String.valueOf(map.get("filterParam")));
    }
    if (map.get("selectParam") != null) {
      e.setSelectParam(String.valueOf(map.get("selectParam")));
    }
    if (map.get("expandParam") != null) {
      e.setExpandParam(String.valueOf(map.get("expandParam")));
    }
    // containsKey rather than a null check: an explicit null expand clears the static values to an
    // empty list, whereas the other keys ignore null.
    if (map.containsKey("expand")) {
      e.setExpand(parseExpandValues(map.get("expand")));
    }
    Object pag = map.get("pagination");
    // A pagination value that is not a map is ignored, and the default definition is kept.
    if (pag instanceof Map) {
      e.setPagination(RestPaginationDefinition.fromMap((Map<String, Object>) pag));
    }
    Object writeObj = map.get("write");
    // Only a real Boolean counts; a string such as "false" leaves writes enabled.
    if (writeObj instanceof Boolean) {
      e.writeEnabled = ((Boolean) writeObj).booleanValue();
    }
    Object insertObj = map.get("insert");
    // true and omitted behave the same, because the switch already defaults to true. Only false
    // disables, and a map supplies an explicit block while leaving insert enabled. Delete and
    // update below follow the same rules.
    if (insertObj instanceof Boolean) {
      if (!((Boolean) insertObj).booleanValue()) {
        e.insertEnabled = false;
      }
    } else if (insertObj instanceof Map) {
      e.setInsert(RestInsertDefinition.fromMap((Map<String, Object>) insertObj));
    }
    Object deleteObj = map.get("delete");
    if (deleteObj instanceof Boolean) {
      if (!((Boolean) deleteObj).booleanValue()) {
        e.deleteEnabled = false;
      }
    } else if (deleteObj instanceof Map) {
      e.setDelete(RestDeleteDefinition.fromMap((Map<String, Object>) deleteObj));
    }
    Object updateObj = map.get("update");
    if (updateObj instanceof Boolean) {
      if (!((Boolean) updateObj).booleanValue()) {
        e.updateEnabled = false;
      }
    } else if (updateObj instanceof Map) {
      e.setUpdate(RestUpdateDefinition.fromMap((Map<String, Object>) updateObj));
    }
    Object colsObj = map.get("columns");
    if (colsObj instanceof List) {
      // Entries that are not maps are skipped without error; column order follows the list.
      for (Object colObj : (List<?>) colsObj){
        if (colObj instanceof Map) {
          e.getColumns().add(RestColumnDefinition.fromMap((Map<String, Object>) colObj));
        }
      }
    }
    return e;
  }

  /**
   * Validates row and column settings for this entity after parsing defaults and overrides.
   *
   * @throws SQLException if rowFormat-specific rules are violated
   */
  public void validate() throws SQLException {
    // Each row format rejects the settings that belong to the other one, so a misplaced attribute
    // fails at load time instead of being ignored.
    if (!this.isTabularRowFormat()) {
      this.validateObjectRowFormat();
      return;
    }
    this.validateTabularRowFormat();
  }

  private void validateObjectRowFormat() throws SQLException {
    // Setters store blank values as null, so only non-blank tabular settings are rejected here.
    if (this.columnsPath != null) {
      throw new SQLException("Entity \"" + this.name + "\" with rowFormat object cannot set columnsPath");
    }
    if (this.unknownColumns != null) {
      throw new SQLException("Entity \"" + this.name + "\" with rowFormat object cannot set unknownColumns");
    }
    for (RestColumnDefinition column : this.columns) {
      this.rejectTabularColumnAttributes(column);
    }
  }

  /**
   * sourceName, sourcePosition and sourceMeta are tabular-only settings and are refused for the
   * object format.
   */
  private void rejectTabularColumnAttributes(final RestColumnDefinition column) throws SQLException {
    if (column.getSourceName() != null) {
      throw new SQLException(
          "Column \"" + column.getName() + "\" of entity \"" + this.name + "\" with rowFormat object cannot set sourceName");
    }
    if (column.getSourcePosition() != null) {
      throw new SQLException(
          "Column \"" + column.getName() + "\" of entity \"" + this.name + "\" with rowFormat object cannot set sourcePosition");
    }
    if (column.getSourceMeta() != null) {
      throw new SQLException(
          "Column \"" + column.getName() + "\" of entity \"" + this.name + "\" with rowFormat object cannot set sourceMeta");
    }
  }

  private void validateTabularRowFormat() throws SQLException {
    if (this.columnsPath == null) {
      throw new SQLException("Entity \"" + this.name + "\" with rowFormat tabular requires columnsPath");
    }
    // A non-null columnsPath is never blank, so an empty pointer cannot reach this point; the
    // columns array cannot be the document root.
    if (!this.columnsPath.startsWith("/")) {
      throw new SQLException("Entity \"" + this.name + "\" columnsPath must be a JSON Pointer starting with /");
    }
    for (RestColumnDefinition column : this.columns) {
      this.validateTabularColumn(column);
    }
  }

  /**
   * jsonPointer and readPath are object-format settings. writeOnly is refused because tabular
   * entities support no writes at all.
   */
  private void validateTabularColumn(final RestColumnDefinition column) throws SQLException {
    String columnName = column.getName();
    if (column.getJsonPointer() != null) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" with rowFormat tabular cannot set jsonPointer");
    }
    if (column.getReadPath() != null) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" with rowFormat tabular cannot set readPath");
    }
    if (column.isWriteOnly()) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" cannot be writeOnly when rowFormat is tabular");
    }
    boolean hasSourceName = column.getSourceName() != null;
    boolean hasSourcePosition = column.getSourcePosition() != null;
    // A column maps to a cell by name or by position, never both; setting neither is allowed.
    if (hasSourceName && hasSourcePosition) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" cannot set both sourceName and sourcePosition");
    }
    // Columns that RestBindingSupport reports as request parameters may carry none of sourceName,
    // sourcePosition or sourceMeta.
    if (!RestBindingSupport.isRequestParameter(this, column)) {
      return;
    }
    if (hasSourceName) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" with binding cannot set sourceName");
    }
    if (hasSourcePosition) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" with binding cannot set sourcePosition");
    }
    if (column.getSourceMeta() != null) {
      throw new SQLException(
          "Column \"" + columnName + "\" of entity \"" + this.name + "\" with binding cannot set sourceMeta");
    }
  }

  /**
   * Null or blank means the default "object". Otherwise case and surrounding spaces are ignored,
   * so " Tabular " becomes "tabular".
   */
  private static String normalizeRowFormat(final String value) {
    if (value == null || value.trim().isEmpty()) {
      return "object";
    }

    String normalized = value.trim().toLowerCase();
    if (!"object".equals(normalized) && !"tabular".equals(normalized)) {
      throw new IllegalArgumentException("Unknown rowFormat \"" + value + "\"; expected object or tabular");
    }
    return normalized;
  }

  private static String normalizeUnknownColumns(final String value) {
    if (value == null || value.trim().isEmpty()) {
      return null;
    }

    String normalized = value.trim().toLowerCase();
    if (!"error".equals(normalized) && !"warn".equals(normalized) && !"ignore".equals(normalized)) {
      throw new IllegalArgumentException("Unknown unknownColumns \"" + value + "\"; expected error, warn or ignore");
    }
    return normalized;
  }

  /**
   * Accepts a list or a single scalar. List items are trimmed, and null or blank items are
   * dropped: ["a", " ", null, " b "] gives ["a", "b"]. A scalar is kept whole, so "a,b" is one
   * value, not two.
   */
  static List<String> parseExpandValues(final Object expandObj) {
    List<String> values = new ArrayList<>();
    if (expandObj == null) {
      return values;
    }
    if (expandObj instanceof List) {
      for (Object item : (List<?>) expandObj){
        if (item != null) {
          String value = String.valueOf(item).trim();
          if (!value.isEmpty()) {
            values.add(value);
          }
        }
      }
      return values;
    }
    String value = String.valueOf(expandObj).trim();
    if (!value.isEmpty()) {
      values.add(value);
    }
    return values;
  }
}
