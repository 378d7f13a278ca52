/*
 * Holds one column of a REST entity as read from a settings map, and decides which JSON pointer is
 * read from and written to. fromMap is the usual entry point: it reads each key, turns boolean
 * values given as text into booleans, and passes strings through setters that normalize them. The
 * pointer setters store a blank value as the empty string, which means the whole document, while
 * other setters turn blank strings into null. For writing, readOnly and writePathDisabled are
 * checked first, then writePath, then jsonPointer, and a whole-document jsonPointer on its own
 * never yields a write path.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.Map;

/**
 * Column entry of a REST entity. Reading and writing may use independent
 * JSON pointer paths.
 */
public class RestColumnDefinition {

    private String name;
    /**
     * Stays VARCHAR when fromMap finds no type value.
     */
    private String type = "VARCHAR";
    private boolean primaryKey;
    private String jsonPointer;
    /**
     * When non-null, used for reading instead of jsonPointer, even when it is the empty string.
     */
    private String readPath;
    private String writePath;
    /**
     * Set when the settings map holds writePath with a null value; setWritePath clears it again,
     * so whichever call comes last decides.
     */
    private boolean writePathDisabled;
    private boolean readOnly;
    private boolean writeOnly;
    private String defaultWrite;
    /** SELECT expression, or null. */
    private String selectName;
    /** Response expansion mode, or null. */
    private String expand;
    /** Request binding: "path", "query" or null. */
    private String binding;
    /** Whether the query parameter is required. */
    private boolean required;
    /** Source column name. */
    private String sourceName;
    /** Source column position. */
    private Integer sourcePosition;
    /** Metadata source flag, currently only "columnName". */
    private String sourceMeta;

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

    public String getJsonPointer() {
        return jsonPointer;
    }

    public void setJsonPointer(String jsonPointer) {
        // Blank input is kept as the empty string rather than null, because an empty pointer
        // selects the whole document; e.g. "  " becomes "".
        this.jsonPointer = emptyPointerOrValue(jsonPointer);
    }

    public String getReadPath() {
        return readPath;
    }

    public void setReadPath(String readPath) {
        this.readPath = emptyPointerOrValue(readPath);
    }

    public String getWritePath() {
        return writePath;
    }

    public void setWritePath(String writePath) {
        // Unlike the read pointers, a blank write path becomes null, so getEffectiveWritePath
        // falls back to jsonPointer; setting a write path also turns writing back on.
        this.writePath = emptyToNull(writePath);
        this.writePathDisabled = false;
    }

    /** True when JSON key {@code "writePath": null} disables the implicit write path. */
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

    /** SELECT expression, or null when blank. */
    public String getSelectName() {
        return selectName;
    }

    public void setSelectName(String selectName) {
        this.selectName = emptyToNull(selectName);
    }

    /** Expansion mode, or null when blank. */
    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = emptyToNull(expand);
    }

    /** Normalized binding value ("path"/"query"), or null when unset. */
    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        // Throws IllegalArgumentException for anything other than path or query, ignoring case and
        // surrounding spaces.
        this.binding = normalizeBinding(binding);
    }

    public boolean isPathBinding() {
        return "path".equals(binding);
    }

    public boolean isQueryBinding() {
        return "query".equals(binding);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = emptyToNull(sourceName);
    }

    public Integer getSourcePosition() {
        return sourcePosition;
    }

    public void setSourcePosition(Integer sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    public String getSourceMeta() {
        return sourceMeta;
    }

    public void setSourceMeta(String sourceMeta) {
        this.sourceMeta = normalizeSourceMeta(sourceMeta);
    }

    public boolean isColumnNameMeta() {
        return "columnName".equals(sourceMeta);
    }

    /** True for columns of type JSON. */
    public boolean isJsonType() {
        // Compared without regard to case, so json and Json count too.
        return "JSON".equalsIgnoreCase(type);
    }

    /** Read pointer; {@code ""} means whole document. */
    public String getEffectiveReadPath() {
        // Only a null readPath falls back to jsonPointer; an empty readPath stays and selects the
        // whole document.
        if (readPath != null) {
            return readPath;
        }
        return jsonPointer;
    }

    /** Write pointer; null when this column is not writable via paths. */
    public String getEffectiveWritePath() {
        // Trace with both flags false: writePath "/b" returns "/b"; with writePath null,
        // jsonPointer "/a" returns "/a", and jsonPointer "" returns null.
        if (readOnly || writePathDisabled) {
            return null;
        }
        if (writePath != null) {
            return writePath;
        }
        if (isWholeDocumentPointer(jsonPointer)) {
            return null;
        }
        return jsonPointer;
    }

    public boolean isWritable() {
        // Follows the same order as getEffectiveWritePath: the two flags first, then a
        // whole-document jsonPointer with no writePath.
        if (readOnly || writePathDisabled) {
            return false;
        }
        if (writePath == null && isWholeDocumentPointer(jsonPointer)) {
            return false;
        }
        return true;
    }

    public boolean isWholeDocumentPointer() {
        // Uses the effective read path, so a non-empty readPath makes this false even when
        // jsonPointer is empty.
        return isWholeDocumentPointer(getEffectiveReadPath());
    }

    public static RestColumnDefinition fromMap(Map<String, Object> map) {
        RestColumnDefinition column = new RestColumnDefinition();
        // String.valueOf turns a missing name into the text "null" rather than null.
        column.setName(String.valueOf(map.get("name")));
        if (map.get("type") != null) {
            column.setType(String.valueOf(map.get("type")));
        }
        // A Boolean is used as is; any other value goes through Boolean.parseBoolean, so only
        // "true" in any case sets the flag and other text gives false.
        Object pk = map.get("primaryKey");
        if (pk instanceof Boolean) {
            column.setPrimaryKey(((Boolean) pk).booleanValue());
        } else if (pk != null) {
            column.setPrimaryKey(Boolean.parseBoolean(String.valueOf(pk)));
        }
        Object pointer = map.get("jsonPointer");
        if (pointer != null) {
            column.setJsonPointer(String.valueOf(pointer));
        }
        if (map.get("readPath") != null) {
            column.setReadPath(String.valueOf(map.get("readPath")));
        }
        // containsKey tells an absent writePath, which leaves the defaults, apart from an explicit
        // null, which turns off the implicit write path.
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
            column.setReadOnly(((Boolean) readOnly).booleanValue());
        } else if (readOnly != null) {
            column.setReadOnly(Boolean.parseBoolean(String.valueOf(readOnly)));
        }
        Object writeOnly = map.get("writeOnly");
        if (writeOnly instanceof Boolean) {
            column.setWriteOnly(((Boolean) writeOnly).booleanValue());
        } else if (writeOnly != null) {
            column.setWriteOnly(Boolean.parseBoolean(String.valueOf(writeOnly)));
        }
        if (map.get("defaultWrite") != null) {
            column.setDefaultWrite(String.valueOf(map.get("defaultWrite")));
        }
        if (map.get("selectName") != null) {
            column.setSelectName(String.valueOf(map.get("selectName")));
        }
        if (map.get("expand") != null) {
            column.setExpand(String.valueOf(map.get("expand")));
        }
        Object binding = map.get("binding");
        // parameterType is read only when binding is absent or null, so binding wins when both are
        // given.
        if (binding == null) {
            binding = map.get("parameterType");
        }
        if (binding != null) {
            column.setBinding(String.valueOf(binding));
        }
        Object required = map.get("required");
        if (required instanceof Boolean) {
            column.setRequired(((Boolean) required).booleanValue());
        } else if (required != null) {
            column.setRequired(Boolean.parseBoolean(String.valueOf(required)));
        }
        if (map.get("sourceName") != null) {
            column.setSourceName(String.valueOf(map.get("sourceName")));
        }
        // Only a non-null value is parsed; a value that is not an integer makes fromMap throw
        // IllegalArgumentException.
        if (map.containsKey("sourcePosition") && map.get("sourcePosition") != null) {
            column.setSourcePosition(parseSourcePosition(map.get("sourcePosition")));
        }
        if (map.get("sourceMeta") != null) {
            column.setSourceMeta(String.valueOf(map.get("sourceMeta")));
        }
        return column;
    }

    private static Integer parseSourcePosition(Object value) {
        if (value instanceof Number) {
            // Numbers are checked as double: 3.0 passes as 3, 3.5 fails because rint gives 4.0,
            // and values outside the int range fail before intValue could wrap them.
            double asDouble = ((Number) value).doubleValue();
            if (asDouble != Math.rint(asDouble) || asDouble > Integer.MAX_VALUE
                    || asDouble < Integer.MIN_VALUE) {
                throw new IllegalArgumentException("sourcePosition must be an integer");
            }
            return Integer.valueOf(((Number) value).intValue());
        }
        try {
            // Other values are parsed from their trimmed text, so " 12 " gives 12 while "12.0"
            // throws.
            return Integer.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("sourcePosition must be an integer");
        }
    }

    private static String normalizeSourceMeta(String value) {
        String trimmed = emptyToNull(value);
        if (trimmed == null) {
            return null;
        }
        // The text is not trimmed here, since emptyToNull returns it unchanged; any casing of
        // columnName is stored as columnName, and anything else throws.
        if (!"columnname".equals(trimmed.toLowerCase())) {
            throw new IllegalArgumentException("Unknown sourceMeta \"" + value
                    + "\"; expected columnName");
        }
        return "columnName";
    }

    private static String emptyToNull(String value) {
        // Returns the original string with its spaces; only null or all-blank input becomes null.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value;
    }

    private static String normalizeBinding(String value) {
        String trimmed = emptyToNull(value);
        if (trimmed == null) {
            return null;
        }
        // Trimmed here because emptyToNull keeps surrounding spaces; e.g. " Query " becomes query.
        String normalized = trimmed.trim().toLowerCase();
        if (!"path".equals(normalized) && !"query".equals(normalized)) {
            throw new IllegalArgumentException("Unknown column binding \"" + value
                    + "\"; expected path or query");
        }
        return normalized;
    }

    private static String emptyPointerOrValue(String value) {
        if (value == null) {
            return null;
        }
        if (value.trim().isEmpty()) {
            return "";
        }
        return value;
    }

    private static boolean isWholeDocumentPointer(String pointer) {
        // Only the empty string counts; null means no pointer, not the whole document.
        return pointer != null && pointer.isEmpty();
    }
}
