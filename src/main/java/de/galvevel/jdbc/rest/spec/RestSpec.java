/*
 * Turns a parsed root map into a base URL plus a list of validated entity definitions. fromMap
 * reads the optional "defaults" map and the "structures" catalogue first. It then passes each map
 * in "entities" to parseEntity. parseEntity lays the defaults under the entity's own keys, builds
 * the entity through RestEntityDefinition.fromMap, takes columns either inline or from a named
 * structure, and runs validate. Problems found by the entity normalizers come as
 * IllegalArgumentException and are rethrown as SQLException, so callers only handle SQLException.
 */
package de.galvevel.jdbc.rest.spec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * REST database spec.
 */
public class RestSpec {

  /**
   * Keys of {@code defaults} that are not copied to entities. Every other key is a default
   * applied to each entity unless overridden per entity.
   */
  private static final Set<String> DEFAULTS_SKIP =
      Set.of("baseUrl", "entities", "structures", "defaults", "name", "columns", "structure");

  /** Base URL of the API (e.g. https://api.example.com/v1). */
  private String baseUrl;

  /** Entity definitions. */
  private List<RestEntityDefinition> entities = new ArrayList<RestEntityDefinition>();

  /**
   * Gets the REST API base URL.
   *
   * @return base URL, may be null until parsed
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Sets the REST API base URL.
   *
   * @param baseUrl base URL
   */
  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  /**
   * Gets entity definitions in spec order.
   *
   * @return mutable list of entities
   */
  public List<RestEntityDefinition> getEntities() {
    return entities;
  }

  /**
   * Sets entity definitions.
   *
   * @param entities list of entities, null becomes empty list
   */
  public void setEntities(final List<RestEntityDefinition> entities) {
    this.entities = entities != null ? entities : new ArrayList<>();
  }

  /**
   * Builds a spec from a map. Expects keys "baseUrl" and "entities" (list of maps), optionally a
   * map-valued "defaults" (applied to every entity) and "structures" (name to column list,
   * referenced by an entity's "structure").
   *
   * @param map root document map
   * @return parsed spec
   * @throws SQLException if the spec or an entity definition is invalid
   */
  public static RestSpec fromMap(final Map<String, Object> map) throws SQLException {
    if (map == null) {
      throw new SQLException("Invalid spec: root must be a map");
    }
    RestSpec spec = new RestSpec();
    // stringValue keeps a missing baseUrl as null instead of the text "null" that
    // String.valueOf(null) would produce.
    spec.setBaseUrl(stringValue(map.get("baseUrl")));
    // Defaults and structures are resolved before any entity because every parseEntity call needs
    // both; structures is never null, defaults may be.
    Map<String, Object> defaults = parseDefaults(map.get("defaults"));
    Map<String, List<Map<String, Object>>> structures = parseStructures(map.get("structures"));
    Object entitiesObj = map.get("entities");
    // A missing or non-list "entities" yields a spec with no entities, and list items that are not
    // maps are skipped without error.
    if (entitiesObj instanceof List) {
      for (Object entObj : (List<?>) entitiesObj){
        if (entObj instanceof Map) {
          spec.getEntities()
              .add(parseEntity((Map<String, Object>) entObj, defaults, structures));
        }
      }
    }
    return spec;
  }

  private static Map<String, Object> parseDefaults(final Object defaultsObj) throws SQLException {
    if (defaultsObj == null) {
      return null;
    }
    if (!(defaultsObj instanceof Map)) {
      throw new SQLException("Spec \"defaults\" must be a map");
    }
    // The caller's map is returned as is, not copied.
    return (Map<String, Object>) defaultsObj;
  }

  private static Map<String, List<Map<String, Object>>> parseStructures(final Object structuresObj)
      throws SQLException {
    Map<String, List<Map<String, Object>>> structures = new LinkedHashMap<>();
    if (structuresObj == null) {
      return structures;
    }
    if (!(structuresObj instanceof Map)) {
      throw new SQLException("Spec \"structures\" must be a map of name to column list");
    }
    // Each structure must have a non-blank name and a non-empty list whose every element is a map;
    // the first violation aborts the whole spec.
    for (Map.Entry<String, Object> e : ((Map<String, Object>) structuresObj).entrySet()) {
      String name = e.getKey();
      if (name == null || name.trim().isEmpty()) {
        throw new SQLException("Spec structure name must not be empty");
      }
      if (!(e.getValue() instanceof List)) {
        throw new SQLException("Spec structure \"" + name + "\" must be a list of columns");
      }
      List<?> rawColumns = (List<?>) e.getValue();
      if (rawColumns.isEmpty()) {
        throw new SQLException("Spec structure \"" + name + "\" must not be empty");
      }
      List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
      for (Object colObj : rawColumns) {
        if (!(colObj instanceof Map)) {
          throw new SQLException(
              "Spec structure \"" + name + "\" contains a column that is not a map");
        }
        columns.add((Map<String, Object>) colObj);
      }
      structures.put(name, columns);
    }
    return structures;
  }

  private static RestEntityDefinition parseEntity(final Map<String, Object> entityMap,
      final Map<String, Object> defaults,
      final Map<String, List<Map<String, Object>>> structures) throws SQLException {
    String entityName = stringValue(entityMap.get("name"));
    boolean hasColumns = entityMap.containsKey("columns");
    boolean hasStructure = entityMap.containsKey("structure");
    // Only the entity's own keys count here, so an entity with inline "columns" and a "structure"
    // inherited from defaults is accepted and uses its columns.
    if (hasColumns && hasStructure) {
      throw new SQLException("Spec entity \"" + entityName
          + "\" has both \"structure\" and \"columns\"");
    }
    RestEntityDefinition entity;
    try {
      // Row format and unknownColumns normalization throw IllegalArgumentException for values such
      // as rowFormat "grid", which is wrapped here.
      entity = RestEntityDefinition.fromMap(overlayDefaults(defaults, entityMap));
    } catch (IllegalArgumentException ex) {
      throw new SQLException(ex.getMessage(), ex);
    }
    if (hasColumns) {
      // A "columns" key that is an empty list, not a list, or holds no maps leaves the entity
      // without columns and fails here.
      if (entity.getColumns().isEmpty()) {
        throw new SQLException("Spec entity \"" + entityName
            + "\" has no columns (provide \"columns\" or \"structure\")");
      }
      entity.validate();
      return entity;
    }
    String structureName = resolveStructureName(entityMap, defaults, entityName);
    List<Map<String, Object>> columnMaps = structures.get(structureName);
    if (columnMaps == null) {
      throw new SQLException("Spec entity \"" + entityName
          + "\" references unknown structure \"" + structureName + "\"");
    }
    List<RestColumnDefinition> columns = new ArrayList<RestColumnDefinition>();
    try {
      for (Map<String, Object> cm : columnMaps) {
        columns.add(RestColumnDefinition.fromMap(cm));
      }
    } catch (IllegalArgumentException ex) {
      throw new SQLException(ex.getMessage(), ex);
    }
    // Columns must be in place before validate, because the tabular and object checks walk every
    // column.
    entity.setColumns(columns);
    entity.validate();
    return entity;
  }

  /**
   * Example: defaults {rowFormat: "tabular", structure: "std", columns: [...]} and entity {name:
   * "users", rowFormat: "object"} merge to {rowFormat: "object", name: "users"}. "columns" and
   * "structure" are skipped from the defaults, and entity values overwrite any default.
   */
  private static Map<String, Object> overlayDefaults(final Map<String, Object> defaults,
      final Map<String, Object> entity) {
    Map<String, Object> merged = new LinkedHashMap<String, Object>();
    if (defaults != null) {
      for (Map.Entry<String, Object> e : defaults.entrySet()) {
        if (!DEFAULTS_SKIP.contains(e.getKey())) {
          merged.put(e.getKey(), e.getValue());
        }
      }
    }
    merged.putAll(entity);
    // "structure" is resolved separately by resolveStructureName, so it is dropped from the map
    // handed to RestEntityDefinition.fromMap.
    merged.remove("structure");
    return merged;
  }

  private static String resolveStructureName(final Map<String, Object> entityMap,
      final Map<String, Object> defaults, final String entityName) throws SQLException {
    Object ref;
    // containsKey lets an entity's explicit "structure": null block the default, and that null
    // then fails the String check below.
    if (entityMap.containsKey("structure")) {
      ref = entityMap.get("structure");
    } else if (defaults != null && defaults.containsKey("structure")) {
      ref = defaults.get("structure");
    } else {
      throw new SQLException("Spec entity \"" + entityName
          + "\" has neither \"columns\" nor \"structure\"");
    }
    // Non-string references such as numbers are rejected rather than converted, and the returned
    // name is not trimmed, so it must match the structure key exactly.
    if (!(ref instanceof String) || ((String) ref).trim().isEmpty()) {
      throw new SQLException("Spec entity \"" + entityName
          + "\" \"structure\" must be a non-empty name");
    }
    return (String) ref;
  }

  private static String stringValue(final Object value) {
    return value == null ? null : String.valueOf(value);
  }
}
