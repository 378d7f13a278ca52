/*
 * Turns a JSON body into row maps keyed by entity column name, where the column names come as a
 * string array at columnsPath and each row is an array of values found at dataPath or at the root.
 * extractRows validates the entity, parses the body, reads the header, maps each readable entity
 * column to a header index, reports header entries that no column claims, and then reads the rows.
 * Every step signals failure with SQLException; any other exception is wrapped with the entity
 * name.
 */
package de.galvevel.jdbc.rest.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.jdbc.rest.spec.RestBindingSupport;
import de.galvevel.jdbc.rest.spec.RestColumnDefinition;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Parses tabular JSON REST response bodies with a separate column header.
 *
 * <p>Numeric cell values use Jackson defaults ({@code JsonNode.numberValue()}).</p>
 */
public final class JsonTabularRowExtractor {

    /**
     * Shared by all calls and only used for readTree, so it is never reconfigured after
     * construction.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private JsonTabularRowExtractor() {
    }

    /**
     * Extracts rows from a tabular JSON response body.
     *
     * @param jsonBody    raw response body
     * @param entity      REST entity definition
     * @param boundValues filter-bound column values on the entity; only used in unknown-column messages here
     * @param warn        warning sink for {@code warn} unknownColumns mode; may be null
     * @return list of row maps keyed by column name
     * @throws SQLException on parse, shape, or unknown-column validation errors
     */
    public static List<Map<String, Object>> extractRows(
            String jsonBody,
            RestEntityDefinition entity,
            Map<String, String> boundValues,
            Consumer<String> warn) throws SQLException {
        // Runs before the try block, so a validation SQLException reaches the caller without the
        // parse-error prefix.
        entity.validate();
        try {
            JsonNode root = OBJECT_MAPPER.readTree(jsonBody);
            List<String> header = readHeader(root, entity);
            List<ResolvedColumn> resolved = resolveColumns(entity, header);
            reportUnknownColumns(entity, boundValues, header, resolved, warn);
            return readRows(root, entity, header, resolved);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("Cannot parse JSON response for entity \"" + entity.getName() + "\": "
                    + e.getMessage(), e);
        }
    }

    private static List<String> readHeader(JsonNode root, RestEntityDefinition entity) throws SQLException {
        String columnsPath = entity.getColumnsPath();
        // at() treats the path as a JSON Pointer and returns a missing node rather than null when
        // nothing matches; a malformed pointer throws IllegalArgumentException, which extractRows
        // wraps.
        JsonNode columnsNode = root.at(columnsPath);
        if (columnsNode.isMissingNode()) {
            throw new SQLException("Entity \"" + entity.getName() + "\" columnsPath \"" + columnsPath
                    + "\" was not found");
        }
        if (!columnsNode.isArray()) {
            throw new SQLException("Entity \"" + entity.getName() + "\" columnsPath \"" + columnsPath
                    + "\" must be an array of strings");
        }
        List<String> header = new ArrayList<>();
        // Duplicates are rejected so that each name maps to exactly one index; for example
        // ["id","id"] fails on its second entry.
        Set<String> seen = new LinkedHashSet<>();
        for (int i = 0; i < columnsNode.size(); i++) {
            JsonNode item = columnsNode.get(i);
            // Numbers, nulls and objects in the header are rejected, and the index in the message
            // is zero-based.
            if (item == null || !item.isTextual()) {
                throw new SQLException("Entity \"" + entity.getName() + "\" column header at index " + i
                        + " is not a string");
            }
            String columnName = item.asText();
            if (!seen.add(columnName)) {
                throw new SQLException("Entity \"" + entity.getName() + "\" has duplicate column \"" + columnName + "\"");
            }
            header.add(columnName);
        }
        return header;
    }

    private static List<ResolvedColumn> resolveColumns(RestEntityDefinition entity, List<String> header)
            throws SQLException {
        // The header has no duplicates at this point, so put never overwrites an earlier index.
        Map<String, Integer> nameToIndex = new LinkedHashMap<>();
        for (int i = 0; i < header.size(); i++) {
            nameToIndex.put(header.get(i), i);
        }
        List<ResolvedColumn> resolved = new ArrayList<>();
        for (RestColumnDefinition column : entity.getColumns()) {
            // Skipped columns get no key in the extracted rows and claim no header position, so a
            // header entry meant only for them counts as unknown.
            if (column.isWriteOnly() || RestBindingSupport.isRequestParameter(entity, column)) {
                continue;
            }
            // A null index means the name was not found; that column still gets a key in every
            // row, with a null value.
            Integer index = resolveIndex(entity, column, header.size(), nameToIndex);
            resolved.add(new ResolvedColumn(column.getName(), index, column.isColumnNameMeta()));
        }
        return resolved;
    }

    private static Integer resolveIndex(RestEntityDefinition entity, RestColumnDefinition column,
            int headerSize, Map<String, Integer> nameToIndex) throws SQLException {
        Integer sourcePosition = column.getSourcePosition();
        if (sourcePosition != null) {
            // A negative position counts from the end and takes precedence over any name. With a
            // header of 5, -1 gives 4, while -6 (giving -1) and 5 are both rejected.
            int index = sourcePosition >= 0 ? sourcePosition : headerSize + sourcePosition;
            if (index < 0 || index >= headerSize) {
                throw new SQLException("Entity \"" + entity.getName() + "\" column \"" + column.getName()
                        + "\" sourcePosition " + sourcePosition + " is outside the column header of length "
                        + headerSize);
            }
            return index;
        }
        // Name lookup is an exact, case-sensitive match against the header text.
        String sourceName = column.getSourceName() != null ? column.getSourceName() : column.getName();
        return nameToIndex.get(sourceName);
    }

    private static void reportUnknownColumns(RestEntityDefinition entity, Map<String, String> boundValues,
            List<String> header, List<ResolvedColumn> resolved, Consumer<String> warn) throws SQLException {
        // Several columns may claim the same index, for example a value column and a column-name
        // column that share one sourcePosition.
        Set<Integer> claimed = new LinkedHashSet<>();
        for (ResolvedColumn column : resolved) {
            if (column.index != null) {
                claimed.add(column.index);
            }
        }
        List<String> unknown = new ArrayList<>();
        for (int i = 0; i < header.size(); i++) {
            if (!claimed.contains(i)) {
                unknown.add(header.get(i));
            }
        }
        if (unknown.isEmpty()) {
            return;
        }
        String message = unknownColumnsMessage(entity.getName(), boundValues, unknown);
        // "warn" passes the message to the sink and drops it when the sink is null, "ignore" stays
        // silent, and any other mode, null included, fails the whole extraction.
        String mode = entity.getUnknownColumns();
        if ("warn".equals(mode)) {
            if (warn != null) {
                warn.accept(message);
            }
        } else if (!"ignore".equals(mode)) {
            throw new SQLException(message);
        }
    }

    private static String unknownColumnsMessage(String entityName, Map<String, String> boundValues,
            List<String> unknown) {
        StringBuilder message = new StringBuilder("Unknown columns for entity \"");
        message.append(entityName).append("\"");
        // Bound values appear in parentheses before the names, for example: Unknown columns for
        // entity "orders" (region="eu"): "extra".
        if (boundValues != null && !boundValues.isEmpty()) {
            message.append(" (");
            boolean first = true;
            for (Map.Entry<String, String> entry : boundValues.entrySet()) {
                if (!first) {
                    message.append(", ");
                }
                first = false;
                message.append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
            }
            message.append(")");
        }
        message.append(": ");
        boolean firstName = true;
        for (String name : unknown) {
            if (!firstName) {
                message.append(", ");
            }
            firstName = false;
            message.append("\"").append(name).append("\"");
        }
        return message.toString();
    }

    private static List<Map<String, Object>> readRows(JsonNode root, RestEntityDefinition entity,
            List<String> header, List<ResolvedColumn> resolved) throws SQLException {
        String dataPath = entity.getDataPath();
        // A null or empty dataPath uses the root itself as the row array; in that case the error
        // message below prints the path as null or empty.
        JsonNode rowsNode = dataPath == null || dataPath.isEmpty() ? root : root.at(dataPath);
        if (rowsNode.isMissingNode() || !rowsNode.isArray()) {
            throw new SQLException("Entity \"" + entity.getName() + "\" dataPath \"" + dataPath
                    + "\" must be an array");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        // One-based and used only to locate a bad row in error messages.
        int rowNumber = 1;
        for (JsonNode rowNode : rowsNode) {
            if (!rowNode.isArray()) {
                throw new SQLException("Entity \"" + entity.getName() + "\" row " + rowNumber + " is not an array");
            }
            // An exact length match also keeps every resolved index within rowNode, so cellValue
            // never reads past the end of a row.
            if (rowNode.size() != header.size()) {
                throw new SQLException("Entity \"" + entity.getName() + "\" row " + rowNumber + " has "
                        + rowNode.size() + " values but the column header has " + header.size());
            }
            // Keeps entity column order, and every resolved column gets a key even when its value
            // is null.
            Map<String, Object> row = new LinkedHashMap<>();
            for (ResolvedColumn column : resolved) {
                row.put(column.name, cellValue(rowNode, header, column, entity.getName(), rowNumber));
            }
            rows.add(row);
            rowNumber++;
        }
        return rows;
    }

    private static Object cellValue(JsonNode rowNode, List<String> header, ResolvedColumn column,
            String entityName, int rowNumber) throws SQLException {
        // The column is absent from the header, so its value is always null.
        if (column.index == null) {
            return null;
        }
        // Yields the header text instead of the cell; with header ["id","q1"] and a position of 1,
        // every row gets "q1".
        if (column.columnNameMeta) {
            return header.get(column.index);
        }
        return scalarValue(rowNode.get(column.index), entityName, column.name, rowNumber);
    }

    private static Object scalarValue(JsonNode value, String entityName, String columnName, int rowNumber)
            throws SQLException {
        // The length check makes a null node impossible here, so the null branch in practice maps
        // JSON null to Java null.
        if (value == null || value.isNull()) {
            return null;
        }
        if (value.isTextual()) {
            return value.asText();
        }
        // The Java type follows each literal, so 5 becomes Integer, 5000000000 becomes Long and
        // 1.5 becomes Double, and the types in one column can differ from row to row.
        if (value.isNumber()) {
            return value.numberValue();
        }
        if (value.isBoolean()) {
            return value.booleanValue();
        }
        // Nested arrays and objects are rejected instead of being flattened or turned into
        // strings.
        throw new SQLException("Entity \"" + entityName + "\" row " + rowNumber + " column \"" + columnName
                + "\" is not a scalar");
    }

    /**
     * Resolved column selector for one entity row.
     */
    private static final class ResolvedColumn {

        /**
         * The entity column name, used as the row-map key.
         */
        private final String name;
        /**
         * Zero-based header index, or null when the column's source name is not in the header.
         */
        private final Integer index;
        /**
         * When true, the row gets the header name at index rather than the cell value.
         */
        private final boolean columnNameMeta;

        private ResolvedColumn(String name, Integer index, boolean columnNameMeta) {
            this.name = name;
            this.index = index;
            this.columnNameMeta = columnNameMeta;
        }
    }
}
