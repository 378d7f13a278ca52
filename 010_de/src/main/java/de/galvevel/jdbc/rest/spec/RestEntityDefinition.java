/*
 * Holds the settings of one REST-backed table and builds them from a nested map such as parsed
 * configuration. fromMap copies scalar keys, hands the pagination, insert, update, delete and
 * column sub-maps to their own fromMap methods, and turns boolean write, insert, update and delete
 * keys into flags. The supports methods combine those flags with a non-empty path. The resolve
 * methods pass the whole entity to RestWriteDefaults.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A table in the REST API.
 */
public class RestEntityDefinition {

    /**
     * Name of the table (resource).
     */
    private String name;

    /**
     * Path of the resource in the REST API.
     */
    private String path;

    /**
     * Pointer to the rows/collection inside the JSON response (may be empty).
     */
    private String dataPath = "";

    private String description;
    private String orderByParam;
    private String filterParam;

    /**
     * Optional name of the query parameter for {@literal SELECT}.
     */
    private String selectParam;

    /**
     * Starts as a default object, and setPagination swaps null for a fresh one, so getPagination
     * never returns null.
     */
    private RestPaginationDefinition pagination = new RestPaginationDefinition();
    /**
     * These three stay null unless fromMap finds a map under the matching key or a setter is
     * called.
     */
    private RestInsertDefinition insert;
    private RestDeleteDefinition delete;
    private RestUpdateDefinition update;

    /**
     * Kept in configuration order; getColumns returns this list itself, so adding to it changes
     * the entity.
     */
    private List<RestColumnDefinition> columns = new ArrayList<>();

    /**
     * All four start true and have no setters. fromMap can set write either way, but insert,
     * update and delete keys can only clear their flag.
     */
    private boolean writeEnabled = true;
    private boolean insertEnabled = true;
    private boolean updateEnabled = true;
    private boolean deleteEnabled = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrderByParam() {
        return orderByParam;
    }

    public void setOrderByParam(String orderByParam) {
        this.orderByParam = orderByParam;
    }

    public String getFilterParam() {
        return filterParam;
    }

    public void setFilterParam(String filterParam) {
        this.filterParam = filterParam;
    }

    public String getSelectParam() {
        return selectParam;
    }

    public void setSelectParam(String selectParam) {
        this.selectParam = selectParam;
    }

    public RestPaginationDefinition getPagination() {
        return pagination;
    }

    public void setPagination(RestPaginationDefinition pagination) {
        this.pagination = pagination != null ? pagination : new RestPaginationDefinition();
    }

    public RestInsertDefinition getInsert() {
        return insert;
    }

    public void setInsert(RestInsertDefinition insert) {
        this.insert = insert;
    }

    public RestDeleteDefinition getDelete() {
        return delete;
    }

    public void setDelete(RestDeleteDefinition delete) {
        this.delete = delete;
    }

    public RestUpdateDefinition getUpdate() {
        return update;
    }

    public void setUpdate(RestUpdateDefinition update) {
        this.update = update;
    }

    public boolean supportsInsert() {
        // Needs write, the operation's own flag and a non-empty path. For example, write true,
        // insert false and path orders gives supportsInsert false but supportsUpdate true; a
        // stored insert map does not help when write is false.
        return writeEnabled && insertEnabled && hasPath();
    }

    public boolean supportsDelete() {
        return writeEnabled && deleteEnabled && hasPath();
    }

    public boolean supportsUpdate() {
        return writeEnabled && updateEnabled && hasPath();
    }

    public RestInsertDefinition resolveInsert() {
        // Returns what RestWriteDefaults builds from this entity, not the raw insert field, which
        // getInsert gives and which can be null.
        return RestWriteDefaults.resolveInsert(this);
    }

    public RestUpdateDefinition resolveUpdate() {
        return RestWriteDefaults.resolveUpdate(this);
    }

    public RestDeleteDefinition resolveDelete() {
        return RestWriteDefaults.resolveDelete(this);
    }

    private boolean hasPath() {
        return path != null && !path.isEmpty();
    }

    public List<RestColumnDefinition> getColumns() {
        return columns;
    }

    public void setColumns(List<RestColumnDefinition> columns) {
        // A null argument becomes a new empty list, so getColumns never returns null; a non-null
        // list is stored as given, not copied.
        this.columns = columns != null ? columns : new ArrayList<>();
    }

    public static RestEntityDefinition fromMap(Map<String, Object> map) {
        RestEntityDefinition entity = new RestEntityDefinition();
        entity.setName(String.valueOf(map.get("name")));
        if (map.get("path") != null) {
            entity.setPath(String.valueOf(map.get("path")));
        }
        if (map.get("dataPath") != null) {
            // Keys are applied only when present and non-null, so absent keys keep field defaults
            // such as the empty dataPath.
            entity.setDataPath(String.valueOf(map.get("dataPath")));
        }
        if (map.get("description") != null) {
            entity.setDescription(String.valueOf(map.get("description")));
        }
        if (map.get("orderByParam") != null) {
            entity.setOrderByParam(String.valueOf(map.get("orderByParam")));
        }
        if (map.get("filterParam") != null) {
            entity.setFilterParam(String.valueOf(map.get("filterParam")));
        }
        if (map.get("selectParam") != null) {
            entity.setSelectParam(String.valueOf(map.get("selectParam")));
        }
        Object paginationObj = map.get("pagination");
        // A non-map value under pagination is ignored and the default pagination stays.
        if (paginationObj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> paginationMap = (Map<String, Object>) paginationObj;
            entity.setPagination(RestPaginationDefinition.fromMap(paginationMap));
        }
        Object writeObj = map.get("write");
        // Only a real Boolean counts; the string false leaves writing enabled.
        if (writeObj instanceof Boolean) {
            entity.writeEnabled = (Boolean) writeObj;
        }
        Object insertObj = map.get("insert");
        // True leaves insert enabled, false disables it, and a map keeps it enabled while storing
        // path and method. Other types are ignored, and delete and update follow the same rule.
        if (insertObj instanceof Boolean) {
            if (!(Boolean) insertObj) {
                entity.insertEnabled = false;
            }
        } else if (insertObj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> insertMap = (Map<String, Object>) insertObj;
            entity.setInsert(RestInsertDefinition.fromMap(insertMap));
        }
        Object deleteObj = map.get("delete");
        if (deleteObj instanceof Boolean) {
            if (!(Boolean) deleteObj) {
                entity.deleteEnabled = false;
            }
        } else if (deleteObj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> deleteMap = (Map<String, Object>) deleteObj;
            entity.setDelete(RestDeleteDefinition.fromMap(deleteMap));
        }
        Object updateObj = map.get("update");
        if (updateObj instanceof Boolean) {
            if (!(Boolean) updateObj) {
                entity.updateEnabled = false;
            }
        } else if (updateObj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> updateMap = (Map<String, Object>) updateObj;
            entity.setUpdate(RestUpdateDefinition.fromMap(updateMap));
        }
        Object columnsObj = map.get("columns");
        if (columnsObj instanceof List) {
            for (Object columnObj : (List<?>) columnsObj) {
                // Entries that are not maps are skipped without error, so a three-item list with
                // one string yields two columns.
                if (columnObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> columnMap = (Map<String, Object>) columnObj;
                    entity.getColumns().add(RestColumnDefinition.fromMap(columnMap));
                }
            }
        }
        return entity;
    }
}
