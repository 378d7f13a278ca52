package de.galvevel.jdbc.rest.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.jdbc.rest.spec.RestColumnDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extracts row objects from a JSON response body using a data-path expression.
 *
 * <h3>Data path examples</h3>
 * <ul>
 *   <li>{@code ""} or null — response body is a JSON array of row objects</li>
 *   <li>{@code "/data"} — rows are in the {@code data} array field</li>
 *   <li>{@code "/value"} — rows are in the {@code value} array field</li>
 *   <li>{@code "/items/list"} — nested path separated by slashes</li>
 * </ul>
 *
 * <p>When column definitions are supplied, row objects are filtered
 * to only the declared columns and {@code read-path} values are applied. Without
 * them, row objects are returned with all top-level fields as-is.</p>
 */
public class JsonRowExtractor {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private JsonRowExtractor() {
    }

    /**
     * Parses the JSON response and returns a list of maps, where each map
     * represents one row with column names as keys and raw JSON values as values.
     *
     * @param jsonBody  the raw JSON response string
     * @param dataPath  slash-separated path to the rows array; may be null or empty
     * @return a list of row maps (column name → raw Object value); empty if the path
     *         is missing or does not point to an array
     * @throws RuntimeException if the JSON cannot be parsed
     */
    public static List<Map<String, Object>> extractRows(String jsonBody, String dataPath) {
        return extractRows(jsonBody, dataPath, null);
    }

    /**
     * Parses the JSON response using column definitions for projection.
     *
     * @param jsonBody the raw JSON response string
     * @param dataPath slash-separated path to the rows array
     * @param columns  entity columns (may be null for flat extraction)
     * @return a list of row maps with entity column names
     */
    public static List<Map<String, Object>> extractRows(String jsonBody, String dataPath,
                                                         List<RestColumnDefinition> columns) {
        try {
            JsonNode root = OBJECT_MAPPER.readTree(jsonBody);
            JsonNode rowsNode = navigateToRows(root, dataPath);

            // A missing path and a non-array value both give an empty list, which the cursor
            // treats as the end of data.
            if (rowsNode == null || !rowsNode.isArray()) {
                return new ArrayList<Map<String, Object>>();
            }

            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            for (JsonNode rowNode : rowsNode) {
                // A null or empty column list selects flat extraction of every top-level field.
                if (columns != null && !columns.isEmpty()) {
                    result.add(extractRow(rowNode, columns));
                } else {
                    result.add(flattenRow(rowNode));
                }
            }
            return result;

        } catch (Exception e) {
            // Parse failures surface as unchecked exceptions, not as SQLException.
            throw new RuntimeException("Cannot parse JSON response: " + e.getMessage(), e);
        }
    }

    private static JsonNode navigateToRows(JsonNode root, String dataPath) {
        if (dataPath == null || dataPath.isEmpty()) {
            return root;
        }

        // A non-empty dataPath is read as a JSON Pointer and so must start with "/".
        JsonNode node = root.at(dataPath);
        return node.isMissingNode() ? null : node;
    }

    /**
     * Extracts a row map for an entity definition (column projection + read-path).
     */
    private static Map<String, Object> extractRow(JsonNode rowNode, List<RestColumnDefinition> columns) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (RestColumnDefinition column : columns) {
            // Write-only columns never appear in fetched rows.
            if (column.isWriteOnly()) {
                continue;
            }
            String readPath = column.getEffectiveReadPath();
            JsonNode valueNode = readPath != null
                    ? JsonPathSupport.getAt(rowNode, readPath)
                    : rowNode.get(column.getName());
            // Every readable column gets a key, with null when the field is absent.
            row.put(column.getName(), jsonValue(valueNode, column));
        }
        return row;
    }

    /**
     * Flat row extraction (all top-level fields as-is).
     */
    private static Map<String, Object> flattenRow(JsonNode rowNode) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();

        // Array elements that are not objects, such as bare numbers, still yield a row, but an
        // empty one.
        if (!rowNode.isObject()) {
            return row;
        }

        rowNode.fields().forEachRemaining(entry -> row.put(entry.getKey(), jsonValue(entry.getValue(), null)));
        return row;
    }

    /**
     * Numbers keep the type Jackson parsed them as; arrays and objects become their JSON text.
     */
    private static Object jsonValue(JsonNode value, RestColumnDefinition column) {
        if (value == null || value.isNull()) {
            return null;
        }
        if (value.isTextual()) {
            return value.asText();
        }
        if (value.isNumber()) {
            return value.numberValue();
        }
        if (value.isBoolean()) {
            return value.booleanValue();
        }
        if (value.isContainerNode()) {
            if (column != null && column.isJsonType()) {
                return value.toString();
            }
            return value.toString();
        }
        return value.asText();
    }

    /**
     * Extracts the next page URL from the JSON response using the configured {@code next-link-path}.
     *
     * @param jsonBody     the raw JSON response
     * @param nextLinkPath slash-separated path to the next link field (e.g. {@code /@odata.nextLink})
     * @return trimmed URL string, or {@code null} if not present, blank, or path is empty
     */
    public static String extractNextLink(String jsonBody, String nextLinkPath) {
        if (jsonBody == null || jsonBody.isEmpty()) {
            return null;
        }
        if (nextLinkPath == null || nextLinkPath.isEmpty()) {
            return null;
        }

        try {
            JsonNode root = OBJECT_MAPPER.readTree(jsonBody);
            JsonNode node = root.at(nextLinkPath);
            if (node == null || node.isMissingNode() || node.isNull()) {
                return null;
            }
            String nextLink = node.asText(null);
            // A blank link counts as absent, and surrounding whitespace is removed.
            return nextLink == null || nextLink.trim().isEmpty() ? null : nextLink.trim();
        } catch (Exception e) {
            // Malformed JSON raises an unchecked exception instead of returning null.
            throw new RuntimeException("Cannot parse nextLink from JSON response: " + e.getMessage(), e);
        }
    }
}
