package de.galvevel.jdbc.rest.spec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves the expand/include list of a REST request.
 */
public final class RestExpandSupport {

  /**
   * Static helpers only; never instantiated.
   */
  private RestExpandSupport() {
  }

  /**
   * Builds the value for {@code expandParam}: the entity's static {@code expand} values and the
   * {@code expand} of the selected columns (all columns for SELECT *).
   *
   * @param entity REST entity definition
   * @param selectedColumnNames column names used in native SQL SELECT (null or empty means SELECT *)
   * @return comma-separated expand values, or null if there are none
   */
  public static String buildExpandList(final RestEntityDefinition entity, final List<String> selectedColumnNames) {
    if (entity == null) {
      return null;
    }
    // Entity-level values come first. LinkedHashSet keeps first-seen order and drops duplicates,
    // so entity "a,b" plus a column expand "a" stays "a,b".
    Set<String> values = new LinkedHashSet<>(entity.getExpand());
    for (RestColumnDefinition column : entity.getColumns()) {
      if (column.getExpand() == null) {
        continue;
      }
      // Column names match case-insensitively. A null or empty selection takes the expand of every
      // column.
      if (selectedColumnNames == null || selectedColumnNames.isEmpty()
          || selectedColumnNames.stream().anyMatch(name -> name.equalsIgnoreCase(column.getName()))) {
        values.add(column.getExpand());
      }
    }
    // Null rather than an empty string when there is nothing to expand.
    return values.isEmpty() ? null : String.join(",", values);
  }
}
