package de.galvevel.jdbc.rest.api;

import de.galvevel.jdbc.rest.spec.RestSpec;

/**
 * Applies the JDBC URL (the part after {@code jdbc:rest:}) to the spec's base URL.
 */
public final class RestBaseUrlResolver {

    private RestBaseUrlResolver() {
    }

    /**
     * An absolute URL replaces the spec's base URL, a path starting with {@code /} is appended to it
     * as a prefix, an empty value leaves it as it is.
     *
     * @param spec          REST spec
     * @param connectionUrl URL part after {@code jdbc:rest:} (may be null)
     */
    public static void apply(RestSpec spec, String connectionUrl) {
        String url = connectionUrl != null ? connectionUrl.trim() : "";
        if (url.isEmpty()) {
            return;
        }
        if (url.startsWith("/")) {
            String baseUrl = spec.getBaseUrl() != null ? spec.getBaseUrl() : "";
            // Only one trailing slash is dropped, so base "x/" and path "/v2" join as "x/v2".
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            spec.setBaseUrl(baseUrl + url);
        } else {
            // Any value not starting with "/" replaces the base URL as given, without further
            // checks.
            spec.setBaseUrl(url);
        }
    }
}
