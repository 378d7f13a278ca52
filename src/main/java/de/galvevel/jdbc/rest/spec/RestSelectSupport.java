package de.galvevel.jdbc.rest.spec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves REST SELECT projections.
 */
public final class RestSelectSupport {

  private RestSelectSupport() {
  }

  /**
   * Builds the SELECT column list for {@code selectParam}. Returns null for SELECT * or when
   * no select field remains.
   *
   * @param entity REST entity definition
   * @param selectedColumnNames column names used in native SQL SELECT (empty means SELECT *)
   * @return comma-separated select values for the API, or null
   */
  public static String buildSelectList(final RestEntityDefinition entity, final List<String> selectedColumnNames) {
    // Null tells the caller to leave selectParam out, as for SELECT *.
    if (entity == null || selectedColumnNames == null || selectedColumnNames.isEmpty()) {
      return null;
    }

    // Keeps first-seen order and drops duplicates: columns reading /address/city and /address/zip
    // both yield "address", which is sent once.
    Set<String> selectFields = new LinkedHashSet<>();
    for (String columnName : selectedColumnNames) {
      RestColumnDefinition column = findColumn(entity, columnName);
      // A name the entity does not define is passed through unchanged.
      if (column == null) {
        selectFields.add(columnName);
        continue;
      }
      if (RestBindingSupport.isRequestParameter(entity, column)) {
        continue;
      }
      if (column.isWholeDocumentPointer()) {
        continue;
      }
      selectFields.add(resolveSelectName(column));
    }

    if (selectFields.isEmpty()) {
      return null;
    }
    return String.join(",", selectFields);
  }

  private static RestColumnDefinition findColumn(final RestEntityDefinition entity, final String columnName) {
    for (RestColumnDefinition column : entity.getColumns()) {
      if (column.getName().equalsIgnoreCase(columnName)) {
        return column;
      }
    }
    return null;
  }

  /**
   * Order of preference: selectName, then the first segment of the read path, then the column
   * name. A read path of "/" gives an empty segment and falls back to the name.
   */
  static String resolveSelectName(final RestColumnDefinition column) {
    if (column.getSelectName() != null) {
      return column.getSelectName();
    }
    String readPath = column.getEffectiveReadPath();
    if (readPath != null && readPath.startsWith("/")) {
      String[] segments = readPath.substring(1).split("/");
      if (segments.length > 0 && !segments[0].isEmpty()) {
        return segments[0];
      }
    }
    return column.getName();
  }
}
