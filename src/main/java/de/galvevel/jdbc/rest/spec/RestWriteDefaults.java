package de.galvevel.jdbc.rest.spec;

/**
 * Resolves default REST write mappings (conventional paths and methods when the spec has no overrides).
 */
public final class RestWriteDefaults {

    private RestWriteDefaults() {
    }

    /**
     * Returns the resource path with identifier placeholder (e.g. {@code /players/{id}}).
     */
    public static String defaultResourcePath(final String pEntityPath) {
        // A null or empty entity path yields "/{id}".
        if ((pEntityPath == null) || pEntityPath.isEmpty()) {
            return "/{id}";
        }
        // This avoids a double slash: both "/players/" and "/players" become "/players/{id}".
        if (pEntityPath.endsWith("/")) {
            return pEntityPath + "{id}";
        }
        return pEntityPath + "/{id}";
    }

    /**
     * Resolves insert mapping from the entity's insert overrides or conventional defaults.
     */
    public static RestInsertDefinition resolveInsert(final RestEntityDefinition pEntity) {
        final RestInsertDefinition resolved = new RestInsertDefinition();
        // Insert targets the collection path itself, with no identifier placeholder, unlike update
        // and delete.
        resolved.setPath(pEntity.getPath());
        resolved.setMethod("POST");
        final RestInsertDefinition override = pEntity.getInsert();
        if (override != null) {
            // Each override field applies on its own; null or empty strings count as unset and
            // keep the default.
            if ((override.getPath() != null) && !override.getPath().isEmpty()) {
                resolved.setPath(override.getPath());
            }
            if ((override.getMethod() != null) && !override.getMethod().isEmpty()) {
                resolved.setMethod(override.getMethod());
            }
        }
        return resolved;
    }

    /**
     * Resolves update mapping from the entity's update overrides or conventional defaults.
     */
    public static RestUpdateDefinition resolveUpdate(final RestEntityDefinition pEntity) {
        final RestUpdateDefinition resolved = new RestUpdateDefinition();
        // Update and delete address a single resource, so they default to the entity path plus
        // "/{id}".
        resolved.setPath(defaultResourcePath(pEntity.getPath()));
        resolved.setMethod("PUT");
        final RestUpdateDefinition override = pEntity.getUpdate();
        if (override != null) {
            if ((override.getPath() != null) && !override.getPath().isEmpty()) {
                resolved.setPath(override.getPath());
            }
            if ((override.getMethod() != null) && !override.getMethod().isEmpty()) {
                resolved.setMethod(override.getMethod());
            }
        }
        return resolved;
    }

    /**
     * Resolves delete mapping from the entity's delete overrides or conventional defaults.
     */
    public static RestDeleteDefinition resolveDelete(final RestEntityDefinition pEntity) {
        final RestDeleteDefinition resolved = new RestDeleteDefinition();
        resolved.setPath(defaultResourcePath(pEntity.getPath()));
        resolved.setMethod("DELETE");
        final RestDeleteDefinition override = pEntity.getDelete();
        if (override != null) {
            if ((override.getPath() != null) && !override.getPath().isEmpty()) {
                resolved.setPath(override.getPath());
            }
            if ((override.getMethod() != null) && !override.getMethod().isEmpty()) {
                resolved.setMethod(override.getMethod());
            }
        }
        return resolved;
    }
}
