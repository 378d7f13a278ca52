package de.galvevel.jdbc.rest.spec;

import java.util.Map;

/**
 * One column of a REST SQL table (table column, primary key, JSON paths for the payload).
 */
public class RestColumnDefinition {

    /**
     * Name of the column as seen in SQL.
     */
    private String name;

    /**
     * Name of the data type of the column (like in SQL DDL).
     */
    private String type = "VARCHAR";

    /**
     * Specifies, if this column is part of the primary key.
     */
    private boolean primaryKey;

    /**
     * Path for the attribute in both directions (read and write), used when no specific path is set.
     */
    private String jsonPath;

    /**
     * Path for reading the attribute.
     */
    private String readPath;

    /**
     * Path for writing the attribute.
     */
    private String writePath;

    /**
     * Writing to the JSON path is disabled.
     */
    private boolean writePathDisabled;

    /**
     * This column is only read; it has no effective write path.
     */
    private boolean readOnly;

    /**
     * This column is only written.
     */
    private boolean writeOnly;

    /**
     * Default value for write operations.
     */
    private String defaultWrite;

    /**
     * Alternate column name for operations on the REST API.
     */
    private String selectName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        // Blank or whitespace-only paths are stored as null so the effective-path fallbacks treat
        // them as unset.
        this.jsonPath = emptyToNull(jsonPath);
    }

    public String getReadPath() {
        return readPath;
    }

    public void setReadPath(String readPath) {
        this.readPath = emptyToNull(readPath);
    }

    public String getWritePath() {
        return writePath;
    }

    public void setWritePath(String writePath) {
        this.writePath = emptyToNull(writePath);
        // An explicit write path re-enables writing, so a path set after
        // setWritePathDisabled(true) wins.
        this.writePathDisabled = false;
    }

    public boolean isWritePathDisabled() {
        return writePathDisabled;
    }

    public void setWritePathDisabled(boolean writePathDisabled) {
        this.writePathDisabled = writePathDisabled;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isWriteOnly() {
        return writeOnly;
    }

    public void setWriteOnly(boolean writeOnly) {
        this.writeOnly = writeOnly;
    }

    public String getDefaultWrite() {
        return defaultWrite;
    }

    public void setDefaultWrite(String defaultWrite) {
        this.defaultWrite = defaultWrite;
    }

    public String getSelectName() {
        return selectName;
    }

    public void setSelectName(String selectName) {
        this.selectName = emptyToNull(selectName);
    }

    /**
     * Case-insensitive; a null type gives false.
     */
    public boolean isJsonType() {
        return "JSON".equalsIgnoreCase(type);
    }

    /**
     * @return Path for reading; falls back to {@link #jsonPath}.
     */
    public String getEffectiveReadPath() {
        // readOnly does not affect reading; a readPath takes precedence over jsonPath.
        if (readPath != null) {
            return readPath;
        }
        return jsonPath;
    }

    /**
     * @return Path for writing; {@code null} when read-only or the write path is disabled,
     *         otherwise falls back to {@link #jsonPath}.
     */
    public String getEffectiveWritePath() {
        // Checked before writePath, so read-only or disabled columns return null even when a write
        // path is configured.
        if (readOnly || writePathDisabled) {
            return null;
        }
        if (writePath != null) {
            return writePath;
        }
        return jsonPath;
    }

    /**
     * Ignores writeOnly and does not need a path: with no writePath and no jsonPath this is true
     * while getEffectiveWritePath() is null.
     */
    public boolean isWritable() {
        return !readOnly && !writePathDisabled;
    }

    public static RestColumnDefinition fromMap(Map<String, Object> map) {
        RestColumnDefinition column = new RestColumnDefinition();
        // A missing name becomes the string "null", not null.
        column.setName(String.valueOf(map.get("name")));
        // Without a type the column keeps VARCHAR.
        if (map.get("type") != null) {
            column.setType(String.valueOf(map.get("type")));
        }
        Object pk = map.get("primaryKey");
        // A Boolean is taken as is; anything else is parsed from its text, so only "true" in any
        // case counts, and "yes" or 1 become false.
        if (pk instanceof Boolean) {
            column.setPrimaryKey((Boolean) pk);
        } else if (pk != null) {
            column.setPrimaryKey(Boolean.parseBoolean(String.valueOf(pk)));
        }
        if (map.get("jsonPath") != null) {
            column.setJsonPath(String.valueOf(map.get("jsonPath")));
        }
        if (map.get("readPath") != null) {
            column.setReadPath(String.valueOf(map.get("readPath")));
        }
        // containsKey tells an explicit null (writing disabled) apart from an absent key (write
        // path falls back to jsonPath as usual).
        if (map.containsKey("writePath")) {
            Object writePathObj = map.get("writePath");
            if (writePathObj == null) {
                column.setWritePathDisabled(true);
            } else {
                column.setWritePath(String.valueOf(writePathObj));
            }
        }
        Object readOnly = map.get("readOnly");
        if (readOnly instanceof Boolean) {
            column.setReadOnly((Boolean) readOnly);
        } else if (readOnly != null) {
            column.setReadOnly(Boolean.parseBoolean(String.valueOf(readOnly)));
        }
        Object writeOnly = map.get("writeOnly");
        if (writeOnly instanceof Boolean) {
            column.setWriteOnly((Boolean) writeOnly);
        } else if (writeOnly != null) {
            column.setWriteOnly(Boolean.parseBoolean(String.valueOf(writeOnly)));
        }
        if (map.get("defaultWrite") != null) {
            column.setDefaultWrite(String.valueOf(map.get("defaultWrite")));
        }
        if (map.get("selectName") != null) {
            column.setSelectName(String.valueOf(map.get("selectName")));
        }
        return column;
    }

    /**
     * Trimming is only used for the blank test; a non-blank value is kept with its surrounding
     * spaces.
     */
    private static String emptyToNull(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value;
    }
}
