/*
 * Holds the base URL and the entity definitions parsed from a spec. fromMap fills a new instance
 * by adding each entity to the list returned by getEntities. The field starts as an empty list and
 * the setter never stores null, so getEntities never returns null.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Root object of the mapping specification.
 */
public class RestSpec {

    private String baseUrl;
    private List<RestEntityDefinition> entities = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(final String pBaseUrl) {
        baseUrl = pBaseUrl;
    }

    public List<RestEntityDefinition> getEntities() {
        return entities;
    }

    public void setEntities(final List<RestEntityDefinition> pEntities) {
        // A null argument becomes a fresh empty list. A non-null list is kept as passed, so later
        // changes to it also change this spec.
        entities = (pEntities != null) ? pEntities : new ArrayList<RestEntityDefinition>();
    }

    /**
     * Builds a specification from a parsed YAML/JSON map.
     */
    @SuppressWarnings("unchecked")
    public static RestSpec fromMap(final Map<String, Object> pMap) {
        final RestSpec spec = new RestSpec();
        // A missing key gives null, and a non-string value is turned into text; a YAML number 8080
        // becomes "8080".
        spec.setBaseUrl(stringValue(pMap.get("baseUrl")));

        final Object entitiesObj = pMap.get("entities");
        // If the entities key is missing or is not a list, the spec has no entities. Elements that
        // are not maps are skipped without an error.
        if (entitiesObj instanceof List) {
            for (final Object entityObj : (List<?>) entitiesObj) {
                if (entityObj instanceof Map) {
                    spec.getEntities().add(RestEntityDefinition.fromMap((Map<String, Object>) entityObj));
                }
            }
        }
        return spec;
    }

    private static String stringValue(final Object pValue) {
        return (pValue == null) ? null : String.valueOf(pValue);
    }
}
