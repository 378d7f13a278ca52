package de.galvevel.jdbc.rest.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Simple support for JSON Pointer paths such as {@code /location/lat} or
 * {@code /status/code}, used with column {@code read-path} and {@code write-path}
 * elements.
 */
public final class JsonPathSupport {

    private JsonPathSupport() {
    }

    /**
     * Reads a value at a JSON Pointer from a JSON node.
     *
     * @param root the root JSON node of a row object
     * @param jsonPointer the JSON Pointer, e.g. {@code /location/lat}
     * @return the node at that path, {@code null} if missing, or the root if the pointer is empty
     */
    public static JsonNode getAt(JsonNode root, String jsonPointer) {
        // A null or empty pointer addresses the whole row object.
        if (jsonPointer == null || jsonPointer.isEmpty()) {
            return root;
        }

        // at() signals an absent path with a MissingNode, not null; it is turned into null here.
        JsonNode node = root.at(jsonPointer);
        return node.isMissingNode() ? null : node;
    }

    /**
     * Writes a value at a JSON Pointer, creating intermediate objects when needed.
     *
     * @param root the root JSON object
     * @param jsonPointer the JSON Pointer, e.g. {@code /location/lat}
     * @param value the value to set
     */
    public static void setAt(ObjectNode root, String jsonPointer, JsonNode value) {
        if (jsonPointer == null || jsonPointer.isEmpty()) {
            throw new IllegalArgumentException("jsonPointer required");
        }
        if (!jsonPointer.startsWith("/")) {
            throw new IllegalArgumentException("Invalid JSON Pointer: " + jsonPointer);
        }
        if ("/".equals(jsonPointer)) {
            throw new IllegalArgumentException("Cannot replace root document");
        }

        // split drops trailing empty tokens, so "/a/" writes key "a", while "/a//b" creates an
        // empty-string key between "a" and "b".
        String[] tokens = jsonPointer.substring(1).split("/");
        ObjectNode current = root;
        for (int i = 0; i < tokens.length - 1; i++) {
            String token = unescape(tokens[i]);
            JsonNode child = current.get(token);
            // A non-object value on the path is replaced by a new object. Writing "/a/b" where "a"
            // is 5 discards the 5.
            if (child == null || !child.isObject()) {
                ObjectNode nested = JsonNodeFactory.instance.objectNode();
                current.set(token, nested);
                current = nested;
            } else {
                current = (ObjectNode) child;
            }
        }
        current.set(unescape(tokens[tokens.length - 1]), value);
    }

    /**
     * Decodes the JSON Pointer escapes {@code ~1} and {@code ~0} in a single token.
     */
    private static String unescape(String token) {
        // ~1 is decoded before ~0, so "~01" gives "~1" rather than "/".
        return token.replace("~1", "/").replace("~0", "~");
    }
}
