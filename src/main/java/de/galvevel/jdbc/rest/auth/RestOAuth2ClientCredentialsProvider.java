/*
 * Supplies bearer tokens by posting the client credentials grant to a token endpoint and caching
 * each result until shortly before it expires. The constructor reads and validates every setting
 * up front, and getAccessToken is the only entry point. On a cache miss it calls fetchToken, which
 * builds the form parameters, posts them and stores the parsed token and its expiry. The two cache
 * fields are only touched under getAccessToken's lock, so concurrent callers share one token and
 * wait for a single refresh.
 */
package de.galvevel.jdbc.rest.auth;

import java.net.http.HttpClient;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * OAuth2 client credentials grant provider with in-memory token caching.
 */
public class RestOAuth2ClientCredentialsProvider implements RestOAuth2TokenProvider {

    public static final String TOKEN_URL_PROPERTY = RestOAuth2Properties.TOKEN_URL_PROPERTY;
    public static final String TENANT_PROPERTY = RestOAuth2Properties.TENANT_PROPERTY;
    public static final String CLIENT_ID_PROPERTY = RestOAuth2Properties.CLIENT_ID_PROPERTY;
    public static final String CLIENT_SECRET_PROPERTY = RestOAuth2Properties.CLIENT_SECRET_PROPERTY;
    public static final String SCOPE_PROPERTY = RestOAuth2Properties.SCOPE_PROPERTY;

    private static final String GRANT_TYPE = "client_credentials";
    /** Milliseconds subtracted from expires_in when caching to avoid using nearly expired tokens. */
    private static final long EXPIRY_BUFFER_MS = 60_000L;

    private final HttpClient httpClient;
    private final String tokenUrl;
    private final String clientId;
    private final String clientSecret;
    private final String scope;

    /**
     * Cached token and its absolute expiry in epoch milliseconds; a null token means nothing has
     * been fetched yet.
     */
    private String accessToken;
    private long expiresAtMillis;

    /**
     * Creates a new provider from JDBC connection properties.
     *
     * @param httpClient shared HTTP client
     * @param properties connection properties containing OAuth2 settings
     */
    public RestOAuth2ClientCredentialsProvider(HttpClient httpClient, Properties properties) throws SQLException {
        this.httpClient = httpClient;
        this.tokenUrl = resolveTokenUrl(properties);
        this.clientId = RestOAuth2Properties.requireProperty(properties, CLIENT_ID_PROPERTY, "client_id");
        this.clientSecret = RestOAuth2Properties.requireProperty(properties, CLIENT_SECRET_PROPERTY, "client_secret");
        this.scope = RestOAuth2Properties.optionalProperty(properties, SCOPE_PROPERTY);
        // Checked after client id and secret, so a missing client_id or client_secret is reported
        // before a missing token URL.
        if (tokenUrl == null || tokenUrl.isEmpty()) {
            throw new SQLException(
                    "OAuth2 client credentials requires connection property \"" + TOKEN_URL_PROPERTY
                            + "\" or \"" + TENANT_PROPERTY + "\"");
        }
    }

    @Override
    public synchronized String getAccessToken() throws SQLException {
        // The comparison uses the buffered expiry, so the token is replaced about a minute before
        // the server's own deadline.
        if (accessToken == null || System.currentTimeMillis() >= expiresAtMillis) {
            fetchToken();
        }
        return accessToken;
    }

    private void fetchToken() throws SQLException {
        String responseBody = RestOAuth2HttpClient.postForm(httpClient, tokenUrl, buildTokenRequestParams());
        applyTokenResponse(RestOAuth2TokenResponse.parseSuccess(responseBody));
    }

    private Map<String, String> buildTokenRequestParams() {
        // LinkedHashMap keeps the form fields in insertion order; scope is left out entirely when
        // blank rather than sent empty.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", GRANT_TYPE);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        if (scope != null && !scope.isEmpty()) {
            params.put("scope", scope);
        }
        return params;
    }

    private void applyTokenResponse(RestOAuth2TokenResponse tokenResponse) {
        this.accessToken = tokenResponse.getAccessToken();
        // Example: expires_in 3600 gives now + 3,600,000 − 60,000 ms, so the token is reused for
        // 59 minutes; an expires_in of 60 or less yields an expiry at or before now, so the next
        // call fetches again.
        this.expiresAtMillis = System.currentTimeMillis()
                + (tokenResponse.getExpiresInSeconds() * 1000L)
                - EXPIRY_BUFFER_MS;
    }

    static String resolveTokenUrl(Properties properties) {
        return RestOAuth2Properties.resolveTokenUrl(properties);
    }
}
