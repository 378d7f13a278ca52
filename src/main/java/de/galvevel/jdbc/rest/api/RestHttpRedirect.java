package de.galvevel.jdbc.rest.api;

import java.net.URI;
import java.net.http.HttpResponse;
import java.sql.SQLException;

/**
 * Resolves HTTP 3xx redirects: 301/302/307/308 preserve the request method; 303 switches to GET (except HEAD).
 */
final class RestHttpRedirect {

    /** Maximum number of redirect hops per logical request. */
    static final int MAX_HOPS = 5;

    private RestHttpRedirect() {
    }

    /**
     * Only these five statuses count as redirects; 300, 304 and every other 3xx return false.
     */
    static boolean isRedirect(int statusCode) {
        return statusCode == 301
                || statusCode == 302
                || statusCode == 303
                || statusCode == 307
                || statusCode == 308;
    }

    /**
     * Resolves the redirect target URL from {@code response}.
     *
     * @param currentUrl the URL that produced the redirect response
     * @param response   the redirect response (status 3xx)
     * @return absolute target URL
     */
    static String resolveTargetUrl(String currentUrl, HttpResponse<?> response) throws SQLException {
        // A missing header becomes null, so the overload below reports it as a missing Location.
        String location = response.headers().firstValue("Location").orElse(null);
        return resolveTargetUrl(currentUrl, location);
    }

    /**
     * Resolves a {@code Location} header value against {@code currentUrl}.
     */
    static String resolveTargetUrl(String currentUrl, String location) throws SQLException {
        // A blank or whitespace-only Location is treated the same as no header.
        if (location == null || location.trim().isEmpty()) {
            throw new SQLException("HTTP redirect without Location header for " + currentUrl);
        }
        URI current;
        try {
            current = URI.create(currentUrl);
        } catch (IllegalArgumentException e) {
            throw new SQLException("Invalid request URL for redirect: " + currentUrl, e);
        }
        URI resolved;
        try {
            // A relative Location such as "/v1/items?page=2" keeps the scheme and host of
            // currentUrl; the value is trimmed first.
            resolved = current.resolve(location.trim());
        } catch (IllegalArgumentException e) {
            throw new SQLException("Invalid redirect Location \"" + location + "\" for " + currentUrl, e);
        }
        // Rejects targets without a scheme or host, for example when currentUrl itself is relative
        // or Location is an opaque URI.
        if (resolved.getScheme() == null || resolved.getHost() == null) {
            throw new SQLException("Redirect Location is not an absolute URL: " + location);
        }
        // Refuses a downgrade from HTTPS to HTTP; an upgrade from HTTP to HTTPS and other scheme
        // pairs pass.
        if ("https".equalsIgnoreCase(current.getScheme()) && "http".equalsIgnoreCase(resolved.getScheme())) {
            throw new SQLException("Refusing HTTP redirect from HTTPS to " + resolved);
        }
        // The ASCII form percent-encodes any non-ASCII characters, so the result can be used
        // directly as a request URL.
        return resolved.toASCIIString();
    }

    /**
     * Returns the HTTP method to use for the next request after a redirect.
     *
     * @param method       method used for the redirect source request
     * @param statusCode   HTTP status from the redirect response
     * @return {@code GET} for 303 when not HEAD; otherwise {@code method}
     */
    static String methodAfterRedirect(String method, int statusCode) {
        // Only 303 changes the method, and HEAD stays HEAD. 301, 302, 307 and 308 keep POST as
        // POST, and a null method passes through unchanged.
        if (statusCode == 303 && method != null && !"HEAD".equalsIgnoreCase(method)) {
            return "GET";
        }
        return method;
    }
}
