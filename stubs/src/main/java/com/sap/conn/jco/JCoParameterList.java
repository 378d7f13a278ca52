/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameter values and tables of a function call.
 */
public class JCoParameterList {

    private final Map<String, String> values = new HashMap<>();

    private final Map<String, JCoTable> tables = new HashMap<>();

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public void setValue(String name, int value) {
        values.put(name, String.valueOf(value));
    }

    /**
     * @param name name of the table parameter
     * @return the table, empty until rows are appended
     */
    public JCoTable getTable(String name) {
        return tables.computeIfAbsent(name, n -> new JCoTable());
    }

    String getString(String name) {
        return values.get(name);
    }
}
