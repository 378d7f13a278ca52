/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table parameter: rows of named fields and a current row.
 */
public class JCoTable {

    private final List<Map<String, String>> rows = new ArrayList<>();

    private int row = -1;

    /** Appends an empty row and makes it the current one. */
    public void appendRow() {
        rows.add(new LinkedHashMap<>());
        row = rows.size() - 1;
    }

    public void setValue(String name, String value) {
        rows.get(row).put(name, value);
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getString(String name) {
        return rows.get(row).get(name);
    }

    /**
     * @param index 0-based index of the field in the current row
     * @return its value
     */
    public String getString(int index) {
        return new ArrayList<>(rows.get(row).values()).get(index);
    }

    List<Map<String, String>> rows() {
        return rows;
    }

    void clear() {
        rows.clear();
        row = -1;
    }
}
