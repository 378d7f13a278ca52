package de.galvevel.jdbc.rest.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Map;

/**
 * Posts OAuth2 form requests (token and device code endpoints).
 */
public final class RestOAuth2HttpClient {

    private RestOAuth2HttpClient() {
    }

    /**
     * Posts the form and returns the response body.
     *
     * @param httpClient HTTP client
     * @param url        endpoint URL
     * @param form       form fields
     * @return response body
     * @throws OAuth2HttpException for an HTTP error status
     * @throws SQLException        if the request fails
     */
    public static String postForm(HttpClient httpClient, String url, Map<String, String> form) throws SQLException {
        // The message names the token URL property for every endpoint posted here.
        if (url == null || url.isEmpty()) {
            throw new SQLException("OAuth2 requires connection property \"" + RestOAuth2Properties.TOKEN_URL_PROPERTY + "\"");
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // Null values are skipped, so optional fields can go into the map without checks.
            if (field.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            // Key and value are UTF-8 form-encoded. Fields follow the map's iteration order.
            body.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();
        HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Catching the interrupt clears the flag. It is set again so callers still see it.
            Thread.currentThread().interrupt();
            throw new SQLException("OAuth2 request interrupted: " + url, e);
        } catch (Exception e) {
            throw new SQLException("OAuth2 request failed: " + url + ": " + e.getMessage(), e);
        }
        // Any status from 400 up is an error. Lower statuses return the body unchecked.
        if (response.statusCode() >= 400) {
            // Carries the OAuth error code and the raw body so callers can react, e.g. keep
            // polling on authorization_pending.
            throw new OAuth2HttpException("OAuth2 request to " + url + " failed with HTTP " + response.statusCode()
                    + ": " + response.body(), RestOAuth2TokenResponse.parseError(response.body()), response.body());
        }
        return response.body();
    }

    /**
     * An HTTP error answer of an OAuth2 endpoint.
     */
    public static class OAuth2HttpException extends SQLException {

        /**
         * SQLException is Serializable, so the subclass declares its own version id.
         */
        private static final long serialVersionUID = 1L;

        private final String oauthError;
        private final String responseBody;

        public OAuth2HttpException(String message, String oauthError, String responseBody) {
            super(message);
            this.oauthError = oauthError;
            this.responseBody = responseBody;
        }

        /**
         * @return the OAuth {@code error} field (e.g. authorization_pending), or null
         */
        public String getOAuthError() {
            return oauthError;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }
}
