package de.galvevel.jdbc.rest.spec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds {@code select} column lists for read requests.
 */
public final class RestSelectSupport {

    private RestSelectSupport() {
    }

    /**
     * Builds a {@code select} query parameter value from SQL column names, mapping each column to its
     * {@link RestColumnDefinition#getSelectName() selectName} (or the first segment of its read path).
     *
     * @param pEntity definition for column lookup
     * @param pSelectedColumnNames SQL column names requested by the query
     *
     * @return comma-separated select list, or {@code null} when all columns should be fetched
     */
    public static String buildSelectList(final RestEntityDefinition pEntity, final List<String> pSelectedColumnNames) {
        if ((pEntity != null) && (pSelectedColumnNames != null) && !pSelectedColumnNames.isEmpty()) {
            // LinkedHashSet keeps the requested column order and drops repeats, so two columns
            // that share the select name "address" produce it only once.
            final Set<String> selectFields = new LinkedHashSet<>();
            for (final String columnName : pSelectedColumnNames) {
                final RestColumnDefinition column = findColumn(pEntity, columnName);
                // Column names with no definition are passed through unchanged rather than
                // rejected.
                if (column == null) {
                    selectFields.add(columnName);
                    continue;
                }
                selectFields.add(resolveSelectName(column));
            }
            if (selectFields.isEmpty()) {
                return null;
            }
            return String.join(",", selectFields);
        }
        return null;
    }

    private static RestColumnDefinition findColumn(final RestEntityDefinition pEntity, final String pColumnName) {
        for (final RestColumnDefinition column : pEntity.getColumns()) {
            // Matching ignores case, and the first matching definition wins.
            if (column.getName().equalsIgnoreCase(pColumnName)) {
                return column;
            }
        }
        return null;
    }

    static String resolveSelectName(final RestColumnDefinition pColumn) {
        if (pColumn.getSelectName() != null) {
            return pColumn.getSelectName();
        }
        final String readPath = pColumn.getEffectiveReadPath();
        // A read path of "/address/city" yields "address"; a path of "/" or one not starting with
        // "/" falls back to the column name.
        if ((readPath != null) && readPath.startsWith("/")) {
            final String[] segments = readPath.substring(1).split("/");
            if ((segments.length > 0) && !segments[0].isEmpty()) {
                return segments[0];
            }
        }
        return pColumn.getName();
    }
}
