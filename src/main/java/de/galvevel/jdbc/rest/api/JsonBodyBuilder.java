package de.galvevel.jdbc.rest.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.spec.RestColumnDefinition;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds JSON request bodies for INSERT and UPDATE operations.
 *
 * <p><b>INSERT strategy:</b> create a blank JSON object, add all provided writable columns,
 * set missing writable columns with {@code default-write}, and place columns with
 * {@code write-path} in the native API structure.</p>
 *
 * <p><b>UPDATE strategy:</b> create a JSON object with only the provided writable columns.
 * No defaults are applied.</p>
 */
public final class JsonBodyBuilder {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private JsonBodyBuilder() {
    }

    /**
     * Builds a JSON body for INSERT/POST.
     *
     * <p>All provided writable columns are included. Missing columns with a {@code default-write}
     * value receive that default. Columns with a {@code write-path} (JSON Pointer) are placed
     * at that nested location.</p>
     *
     * @param entity       the entity definition describing columns
     * @param columnNames  the names of the columns being set
     * @param values       the values for each column
     * @return a JSON object string suitable for POST
     * @throws SQLException if a value cannot be converted or JSON serialization fails
     */
    public static String buildInsertBody(RestEntityDefinition entity, List<String> columnNames, List<JdbcValue> values)
            throws SQLException {
        return buildBody(entity, columnNames, values, true);
    }

    /**
     * Builds a JSON body for UPDATE (PUT/PATCH).
     *
     * <p>Only the writable columns listed in {@code columnNames} are included in the resulting
     * JSON object.</p>
     *
     * @param entity       the entity definition describing columns
     * @param columnNames  the names of the columns being updated
     * @param values       the new values for those columns
     * @return a JSON object string with only the given columns
     * @throws SQLException if a value cannot be converted or JSON serialization fails
     */
    public static String buildUpdateBody(RestEntityDefinition entity, List<String> columnNames, List<JdbcValue> values)
            throws SQLException {
        return buildBody(entity, columnNames, values, false);
    }

    /**
     * columnNames and values are parallel lists matched by index; values needs at least as many
     * entries as columnNames.
     */
    private static String buildBody(RestEntityDefinition entity, List<String> columnNames, List<JdbcValue> values, boolean applyDefaults)
            throws SQLException {
        ObjectNode root = JsonNodeFactory.instance.objectNode();
        Set<String> providedColumns = new HashSet<String>();

        for (int i = 0; i < columnNames.size(); i++) {
            String columnName = columnNames.get(i);
            // Names are recorded before the writability check, so a skipped column still counts as
            // provided.
            providedColumns.add(columnName);
            // A name missing from the spec gets a bare definition carrying only that name.
            RestColumnDefinition column = findColumn(entity, columnName);
            if (!column.isWritable()) {
                continue;
            }
            putColumnValue(root, columnName, column, values.get(i));
        }

        if (applyDefaults) {
            applyDefaultWrites(entity, root, providedColumns);
        }

        try {
            return OBJECT_MAPPER.writeValueAsString(root);
        } catch (Exception e) {
            throw new SQLException("Cannot build JSON body: " + e.getMessage(), e);
        }
    }

    private static void applyDefaultWrites(RestEntityDefinition entity, ObjectNode root, Set<String> providedColumns)
            throws SQLException {
        for (RestColumnDefinition column : entity.getColumns()) {
            // Defaults are always written as JSON strings, whatever the column's type.
            if (column.getDefaultWrite() == null || !column.isWritable()) {
                continue;
            }
            if (providedColumns.contains(column.getName())) {
                continue;
            }
            String writePath = column.getEffectiveWritePath();
            if (writePath != null) {
                JsonPathSupport.setAt(root, writePath, new TextNode(column.getDefaultWrite()));
            } else {
                root.set(column.getName(), new TextNode(column.getDefaultWrite()));
            }
        }
    }

    private static void putColumnValue(ObjectNode root, String columnName, RestColumnDefinition column, JdbcValue value)
            throws SQLException {
        JsonNode jsonValue = toJsonNode(column, value);
        String writePath = column.getEffectiveWritePath();
        if (writePath != null) {
            JsonPathSupport.setAt(root, writePath, jsonValue);
        } else {
            // If a name appears twice, the later value replaces the earlier one.
            root.set(columnName, jsonValue);
        }
    }

    private static JsonNode toJsonNode(RestColumnDefinition column, JdbcValue value) throws SQLException {
        // SQL NULL becomes an explicit JSON null; the key is still sent, not left out.
        if (value == null || value.getValue() == null) {
            return NullNode.getInstance();
        }

        Object raw = value.getValue();

        if (column.isJsonType()) {
            // A string is parsed as JSON text: "{\"a\":1}" becomes an object, while plain abc
            // fails with SQLException.
            if (raw instanceof String) {
                try {
                    return OBJECT_MAPPER.readTree((String) raw);
                } catch (Exception e) {
                    throw new SQLException("Invalid JSON value for column \"" + column.getName() + "\": " + e.getMessage(), e);
                }
            }
            try {
                return OBJECT_MAPPER.valueToTree(raw);
            } catch (Exception e) {
                throw new SQLException("Cannot convert column \"" + column.getName() + "\" to JSON: " + e.getMessage(), e);
            }
        }

        // Booleans and numbers keep their JSON types; any other value, such as a date, is sent as
        // its String.valueOf text.
        if (raw instanceof Boolean) {
            return OBJECT_MAPPER.valueToTree(raw);
        }
        if (raw instanceof Number) {
            return OBJECT_MAPPER.valueToTree(raw);
        }
        return new TextNode(String.valueOf(raw));
    }

    private static RestColumnDefinition findColumn(RestEntityDefinition entity, String columnName) throws SQLException {
        // Names must match exactly, including case; the first match wins.
        for (RestColumnDefinition column : entity.getColumns()) {
            if (column.getName().equals(columnName)) {
                return column;
            }
        }
        RestColumnDefinition fallback = new RestColumnDefinition();
        fallback.setName(columnName);
        return fallback;
    }
}
