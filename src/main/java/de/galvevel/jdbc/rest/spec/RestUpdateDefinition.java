/*
 * Holds the path and HTTP method for update requests; the method starts as PUT and the path as
 * null. fromMap sets only the keys present with non-null values, so a missing method keeps PUT.
 * RestWriteDefaults.resolveUpdate also ignores empty strings, then fills in the default path.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.Map;

/**
 * HTTP mapping for UPDATE statements (optional; defaults derived from the entity path).
 */
public class RestUpdateDefinition {

    private String path;
    private String method = "PUT";

    public String getPath() {
        return path;
    }

    public void setPath(final String pPath) {
        path = pPath;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(final String pMethod) {
        method = pMethod;
    }

    public static RestUpdateDefinition fromMap(final Map<String, Object> pMap) {
        final RestUpdateDefinition update = new RestUpdateDefinition();
        // A key mapped to null counts as missing. Non-string values, such as numbers, are stored
        // as their string form.
        if (pMap.get("path") != null) {
            update.setPath(String.valueOf(pMap.get("path")));
        }
        if (pMap.get("method") != null) {
            update.setMethod(String.valueOf(pMap.get("method")));
        }
        return update;
    }
}
