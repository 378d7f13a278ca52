/*
 * Holds the URL path and HTTP method for deleting rows, filled from a configuration map by
 * fromMap.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.Map;

/**
 * DELETE call (URL template and single HTTP method).
 */
public class RestDeleteDefinition {

    private String path;
    private String method = "DELETE";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * method keeps DELETE unless the map has a non-null method key; path stays null when absent.
     */
    public static RestDeleteDefinition fromMap(Map<String, Object> map) {
        RestDeleteDefinition delete = new RestDeleteDefinition();
        if (map.get("path") != null) {
            delete.setPath(String.valueOf(map.get("path")));
        }
        if (map.get("method") != null) {
            delete.setMethod(String.valueOf(map.get("method")));
        }
        return delete;
    }
}
