/*
 * Works out which entity parameters are bound from the request, and fills those values back into
 * result rows. Path names come from placeholders in the entity path. Query names are columns with
 * query binding, minus any name already taken as a path name. boundParamNames joins both sets,
 * path names first, and boundValuesFromFilter passes that set to the filter parser to pull leading
 * values out of a filter string. applyBoundValues then copies those values into rows that lack
 * them. Every set is a LinkedHashSet, so order follows placeholder order and then column order.
 */
package de.galvevel.jdbc.rest.spec;

import de.galvevel.jdbc.rest.filter.RestFilterParser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared binding resolution for path, query and prefixed PATH filter parameters.
 */
public final class RestBindingSupport {

    private RestBindingSupport() {
    }

    /**
     * A null entity yields an empty set that the caller may change, not null, so callers can
     * iterate or add without checks.
     */
    public static Set<String> pathParamNames(RestEntityDefinition entity) {
        Set<String> names = new LinkedHashSet<String>();
        if (entity != null) {
            names.addAll(RestPathSupport.extractPlaceholders(entity.getPath()));
        }
        return names;
    }

    public static Set<String> queryParamNames(RestEntityDefinition entity) {
        Set<String> names = new LinkedHashSet<String>();
        if (entity == null) {
            return names;
        }
        Set<String> pathNames = pathParamNames(entity);
        for (RestColumnDefinition column : entity.getColumns()) {
            // A column that is query-bound and also named by a path placeholder is left to the
            // path set; e.g. path /orders/{id} with query column id gives path {id} and query {}.
            if (column.isQueryBinding() && !pathNames.contains(column.getName())) {
                names.add(column.getName());
            }
        }
        return names;
    }

    /**
     * Query parameters declared with binding "query" and required="true".
     */
    public static Set<String> requiredQueryParamNames(RestEntityDefinition entity) {
        Set<String> names = new LinkedHashSet<String>();
        for (String name : queryParamNames(entity)) {
            // findColumn returns the first column with a matching name, so with duplicate names
            // the first definition's required flag decides.
            RestColumnDefinition column = findColumn(entity, name);
            if (column != null && column.isRequired()) {
                names.add(name);
            }
        }
        return names;
    }

    public static Set<String> boundParamNames(RestEntityDefinition entity) {
        Set<String> names = new LinkedHashSet<String>(pathParamNames(entity));
        names.addAll(queryParamNames(entity));
        return names;
    }

    /**
     * True for an explicit path or query binding, and also for an unbound column whose name
     * appears as a placeholder in the entity path.
     */
    public static boolean isRequestParameter(RestEntityDefinition entity, RestColumnDefinition column) {
        if (column == null) {
            return false;
        }
        if (column.isPathBinding() || column.isQueryBinding()) {
            return true;
        }
        return pathParamNames(entity).contains(column.getName());
    }

    public static Map<String, String> boundValuesFromFilter(RestEntityDefinition entity,
            String filter) {
        // The path and query names together are the names the parser may split off the front of
        // the filter; the result is copied into a new LinkedHashMap.
        RestFilterParser.PathFilterSplit split = RestFilterParser.splitLeadingPathParams(filter,
                boundParamNames(entity));
        return new LinkedHashMap<String, String>(split.getPathValues());
    }

    public static void applyBoundValues(List<Map<String, Object>> rows,
            Map<String, String> boundValues) {
        if (rows == null || rows.isEmpty() || boundValues == null || boundValues.isEmpty()) {
            return;
        }
        for (Map<String, Object> row : rows) {
            // Null rows are skipped rather than failing the whole list.
            if (row == null) {
                continue;
            }
            for (Map.Entry<String, String> entry : boundValues.entrySet()) {
                Object current = row.get(entry.getKey());
                // Only missing or null-valued keys are filled, so values a row already has win,
                // and rows are changed in place; e.g. row {id: null} with bound {id: "7"} gets
                // "7", while row {id: 5} keeps 5.
                if (current == null) {
                    row.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private static RestColumnDefinition findColumn(RestEntityDefinition entity, String columnName) {
        if (entity == null || columnName == null) {
            return null;
        }
        for (RestColumnDefinition column : entity.getColumns()) {
            if (columnName.equals(column.getName())) {
                return column;
            }
        }
        return null;
    }
}
