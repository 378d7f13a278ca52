package de.galvevel.jdbc.rest.auth;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Authentication of the REST requests, chosen by the connection property {@code auth}:
 * <ul>
 * <li>none (default): no authentication</li>
 * <li>{@code basic}: HTTP Basic with {@code user} and {@code password}</li>
 * <li>{@code bearer}: the static token of {@code token}</li>
 * <li>{@code apikey}: the key of {@code apikey} in the header {@code apikeyheader} (default X-API-Key),
 * or as the query parameter {@code apikeyparam} when that is set</li>
 * <li>{@code jwt}: an HS256 JWT signed by {@link RestJwtTokenProvider} as Bearer token</li>
 * <li>{@code oauth2}: a Bearer token of an OAuth2 token provider</li>
 * </ul>
 */
public class RestAuthConfig {

    public static final String AUTH_PROPERTY = "auth";

    private static final String NONE = "none";
    private static final String BASIC = "basic";
    private static final String BEARER = "bearer";
    private static final String APIKEY = "apikey";
    private static final String JWT = "jwt";
    private static final String OAUTH2 = "oauth2";

    private final String mode;
    /**
     * Created on the first jwt header build and reused for later calls.
     */
    private RestJwtTokenProvider jwtTokenProvider;

    /**
     * @param info connection properties
     * @throws IllegalArgumentException for an unknown auth mode
     */
    public RestAuthConfig(Properties info) {
        String value = RestOAuth2Properties.optionalProperty(info, AUTH_PROPERTY);
        // The mode is lower-cased, so "Basic" and "BASIC" both select basic. No value selects
        // none.
        this.mode = value == null ? NONE : value.toLowerCase();
        // Checked here so an unknown mode fails when the config is built, before any request is
        // sent.
        if (!NONE.equals(mode) && !BASIC.equals(mode) && !BEARER.equals(mode) && !APIKEY.equals(mode)
                && !JWT.equals(mode) && !OAUTH2.equals(mode)) {
            throw new IllegalArgumentException("Unsupported auth \"" + value + "\" in connection property \""
                    + AUTH_PROPERTY + "\" (allowed: none, basic, bearer, apikey, jwt, oauth2)");
        }
    }

    public boolean isOAuth2() {
        return OAUTH2.equals(mode);
    }

    /**
     * @param info connection properties
     * @return the authorization headers of the mode (empty for none, oauth2 and an API key sent as query parameter)
     * @throws SQLException if a required property is missing
     */
    public Map<String, String> buildAuthorizationHeaders(Properties info) throws SQLException {
        // A new map is built on each call. The modes none and oauth2 add nothing here.
        Map<String, String> headers = new HashMap<>();
        if (BASIC.equals(mode)) {
            // User and password are joined with ':' and Base64-encoded from UTF-8. A missing one
            // raises the SQLException.
            String credentials = RestOAuth2Properties.requireProperty(info, "user") + ":"
                    + RestOAuth2Properties.requireProperty(info, "password");
            headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        } else if (BEARER.equals(mode)) {
            headers.put("Authorization", "Bearer " + RestOAuth2Properties.requireProperty(info, "token"));
        } else if (APIKEY.equals(mode) && RestOAuth2Properties.optionalProperty(info, "apikeyparam") == null) {
            String header = RestOAuth2Properties.optionalProperty(info, "apikeyheader");
            headers.put(header != null ? header : "X-API-Key", RestOAuth2Properties.requireProperty(info, "apikey"));
        } else if (JWT.equals(mode)) {
            if (jwtTokenProvider == null) {
                jwtTokenProvider = new RestJwtTokenProvider(info);
            }
            headers.put("Authorization", "Bearer " + jwtTokenProvider.getAccessToken());
        }
        return headers;
    }

    /**
     * @param info connection properties
     * @return the query parameters of the mode (the API key for {@code apikeyparam}, else empty)
     */
    public Map<String, String> buildAuthQueryParams(Properties info) {
        Map<String, String> params = new HashMap<>();
        String param = RestOAuth2Properties.optionalProperty(info, "apikeyparam");
        if (APIKEY.equals(mode) && param != null) {
            String key = RestOAuth2Properties.optionalProperty(info, "apikey");
            // A missing apikey here gives an empty value, not an exception.
            params.put(param, key != null ? key : "");
        }
        return params;
    }
}
