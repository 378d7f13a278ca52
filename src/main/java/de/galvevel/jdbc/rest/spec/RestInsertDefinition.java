/*
 * Holds the URL path and HTTP method for inserting rows, filled from a configuration map by
 * fromMap.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.Map;

/**
 * INSERT call (URL template and single HTTP method).
 */
public class RestInsertDefinition {

    private String path;
    private String method = "POST";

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
     * method keeps POST unless the map has a non-null method key; path stays null when absent.
     */
    public static RestInsertDefinition fromMap(Map<String, Object> map) {
        RestInsertDefinition insert = new RestInsertDefinition();
        if (map.get("path") != null) {
            insert.setPath(String.valueOf(map.get("path")));
        }
        if (map.get("method") != null) {
            insert.setMethod(String.valueOf(map.get("method")));
        }
        return insert;
    }
}
