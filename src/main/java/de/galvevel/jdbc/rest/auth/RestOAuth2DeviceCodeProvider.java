/*
 * Obtains bearer tokens through the device authorization flow, reusing a cached access token until
 * shortly before expiry and exchanging a stored refresh token when one exists. Only when no
 * refresh token is held does getAccessToken request a device challenge, pass sign-in instructions
 * to the prompt consumer and poll the token endpoint. Polling stops when the user approves, the
 * server rejects, or the challenge lifetime runs out. Every successful path ends in
 * applyTokenResponse, which updates the three cache fields; because getAccessToken is
 * synchronized, other callers block for the whole polling period.
 */
package de.galvevel.jdbc.rest.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpClient;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * OAuth2 device code flow provider with in-memory access and refresh token caching.
 * <p>
 * When no refresh token is available, a device authorization is started and the provider blocks until the user
 * completes sign-in (or the challenge expires). A custom {@code Consumer<String>} can print the verification URL and
 * user code to the user.
 */
public class RestOAuth2DeviceCodeProvider implements RestOAuth2TokenProvider {

    public static final String DEVICE_CODE_URL_PROPERTY = RestOAuth2Properties.DEVICE_CODE_URL_PROPERTY;
    public static final String GRANT_TYPE_PROPERTY = RestOAuth2Properties.GRANT_TYPE_PROPERTY;

    private static final String DEVICE_CODE_GRANT = "urn:ietf:params:oauth:grant-type:device_code";
    private static final String REFRESH_GRANT = "refresh_token";
    private static final long EXPIRY_BUFFER_MS = 60_000L;
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private final HttpClient httpClient;
    private final String deviceCodeUrl;
    private final String tokenUrl;
    private final String clientId;
    private final String clientSecret;
    private final String scope;
    private final Consumer<String> userPrompt;

    /**
     * Mutable cache state; refreshToken outlives the access token and survives responses that omit
     * a new one.
     */
    private String accessToken;
    private String refreshToken;
    private long expiresAtMillis;

    /**
     * Creates a new provider that prints device-code prompts to {@code System.err}.
     */
    public RestOAuth2DeviceCodeProvider(HttpClient httpClient, Properties properties) throws SQLException {
        this(httpClient, properties, message -> System.err.println(message));
    }

    /**
     * Creates a new device-code provider with a custom user prompt callback.
     *
     * @param httpClient shared HTTP client
     * @param properties connection properties containing OAuth2 device code settings
     * @param userPrompt consumer for verification instructions (URL and user code)
     */
    RestOAuth2DeviceCodeProvider(
            HttpClient httpClient,
            Properties properties,
            Consumer<String> userPrompt) throws SQLException {
        this.httpClient = httpClient;
        // A null callback becomes a no-op so promptUser can call accept without a null check.
        this.userPrompt = userPrompt != null ? userPrompt : message -> { /* no-op */ };
        this.deviceCodeUrl = RestOAuth2Properties.resolveDeviceCodeUrl(properties);
        this.tokenUrl = RestOAuth2Properties.resolveTokenUrl(properties);
        this.clientId = RestOAuth2Properties.requireProperty(properties, RestOAuth2Properties.CLIENT_ID_PROPERTY, "client_id");
        // The secret is optional here and is added to token requests only when non-empty; scope,
        // by contrast, is mandatory because the device authorization request always sends it.
        this.clientSecret = RestOAuth2Properties.optionalProperty(
                properties, RestOAuth2Properties.CLIENT_SECRET_PROPERTY, "client_secret");
        this.scope = RestOAuth2Properties.requireProperty(properties, RestOAuth2Properties.SCOPE_PROPERTY);
        if (deviceCodeUrl == null || deviceCodeUrl.isEmpty()) {
            throw new SQLException(
                    "OAuth2 device code requires connection property \"" + RestOAuth2Properties.DEVICE_CODE_URL_PROPERTY
                            + "\" or \"" + RestOAuth2Properties.TENANT_PROPERTY + "\"");
        }
        if (tokenUrl == null || tokenUrl.isEmpty()) {
            throw new SQLException(
                    "OAuth2 device code requires connection property \"" + RestOAuth2Properties.TOKEN_URL_PROPERTY
                            + "\" or \"" + RestOAuth2Properties.TENANT_PROPERTY + "\"");
        }
    }

    @Override
    public synchronized String getAccessToken() throws SQLException {
        // Cheap path: a cached token whose buffered expiry is still in the future is returned
        // without any network call.
        if (accessToken != null && System.currentTimeMillis() < expiresAtMillis) {
            return accessToken;
        }
        // A refresh token skips interactive sign-in; if the refresh request fails, its exception
        // propagates and the device flow is not attempted on this call.
        if (refreshToken != null) {
            refreshAccessToken();
            return accessToken;
        }
        acquireDeviceCodeToken();
        return accessToken;
    }

    private void acquireDeviceCodeToken() throws SQLException {
        DeviceCodeChallenge challenge = requestDeviceCodeChallenge();
        promptUser(challenge);
        // Example: expires_in 900 and interval 5 poll roughly every 5 s for up to 15 minutes; an
        // interval of 0 or less is raised to 1 s so the loop never polls without waiting.
        long deadline = System.currentTimeMillis() + (challenge.expiresInSeconds * 1000L);
        int intervalSeconds = Math.max(challenge.intervalSeconds, 1);
        while (System.currentTimeMillis() < deadline) {
            try {
                // The wait comes before each poll, giving the user time to act before the first
                // token request.
                Thread.sleep(intervalSeconds * 1000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting to SQLException, so code further
                // up can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new SQLException("OAuth2 device code flow interrupted", e);
            }
            try {
                String responseBody = RestOAuth2HttpClient.postForm(
                        httpClient, tokenUrl, buildDeviceCodeTokenParams(challenge));
                applyTokenResponse(RestOAuth2TokenResponse.parseSuccess(responseBody));
                return;
            } catch (RestOAuth2HttpClient.OAuth2HttpException e) {
                String error = e.getOAuthError();
                // authorization_pending means the user has not finished yet; polling continues at
                // the current interval.
                if ("authorization_pending".equals(error)) {
                    // Keep polling
                    continue;
                }
                if ("slow_down".equals(error)) {
                    // slow_down lengthens the wait for the rest of this challenge, e.g. 5 s
                    // becomes 10 s, then 15 s after a second slow_down.
                    intervalSeconds += 5;
                    continue;
                }
                // Denial or an expired device code ends the flow at once with the server's
                // response body in the message; any other OAuth error also aborts, using the
                // exception message instead.
                if ("access_denied".equals(error) || "expired_token".equals(error)) {
                    throw new SQLException("OAuth2 device code authorization failed: " + e.getResponseBody(), e);
                }
                throw new SQLException("OAuth2 device code token request failed: " + e.getMessage(), e);
            }
        }
        // Reached only when the deadline passes while every poll came back pending or slow_down.
        throw new SQLException("OAuth2 device code authorization timed out");
    }

    private DeviceCodeChallenge requestDeviceCodeChallenge() throws SQLException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("client_id", clientId);
        params.put("scope", scope);
        String responseBody = RestOAuth2HttpClient.postForm(httpClient, deviceCodeUrl, params);
        try {
            JsonNode root = JSON_MAPPER.readTree(responseBody);
            String deviceCode = textValue(root, "device_code");
            String userCode = textValue(root, "user_code");
            String verificationUri = textValue(root, "verification_uri");
            // textValue turns JSON null and empty strings into null, so blank required fields are
            // rejected here as well.
            if (deviceCode == null || userCode == null || verificationUri == null) {
                throw new SQLException("OAuth2 device code response missing required fields");
            }
            // A missing lifetime or interval falls back to 900 s and 5 s; asLong and asInt also
            // use these defaults when the value cannot be converted.
            long expiresIn = root.has("expires_in") ? root.get("expires_in").asLong(900L) : 900L;
            int interval = root.has("interval") ? root.get("interval").asInt(5) : 5;
            String verificationUriComplete = textValue(root, "verification_uri_complete");
            return new DeviceCodeChallenge(deviceCode, userCode, verificationUri, verificationUriComplete,
                    expiresIn, interval);
        } catch (SQLException e) {
            // Rethrown unchanged so the missing-field message is not rewrapped by the generic
            // catch below, which handles JSON parse failures.
            throw e;
        } catch (Exception e) {
            throw new SQLException("Cannot parse OAuth2 device code response: " + e.getMessage(), e);
        }
    }

    private void promptUser(DeviceCodeChallenge challenge) {
        StringBuilder message = new StringBuilder();
        message.append("OAuth2 device code sign-in required.\n");
        // The complete URI already carries the user code, so the code is printed only alongside
        // the plain verification URI.
        if (challenge.verificationUriComplete != null && !challenge.verificationUriComplete.isEmpty()) {
            message.append("Open ").append(challenge.verificationUriComplete).append("\n");
        } else {
            message.append("Open ").append(challenge.verificationUri)
                    .append(" and enter code ").append(challenge.userCode).append("\n");
        }
        message.append("Waiting for authorization...");
        userPrompt.accept(message.toString());
    }

    private Map<String, String> buildDeviceCodeTokenParams(DeviceCodeChallenge challenge) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", DEVICE_CODE_GRANT);
        params.put("client_id", clientId);
        params.put("device_code", challenge.deviceCode);
        if (clientSecret != null && !clientSecret.isEmpty()) {
            params.put("client_secret", clientSecret);
        }
        return params;
    }

    private void refreshAccessToken() throws SQLException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", REFRESH_GRANT);
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);
        if (clientSecret != null && !clientSecret.isEmpty()) {
            params.put("client_secret", clientSecret);
        }
        // The refresh request re-sends scope when configured, so the new token is requested for
        // the same scope as the original sign-in.
        if (scope != null && !scope.isEmpty()) {
            params.put("scope", scope);
        }
        String responseBody = RestOAuth2HttpClient.postForm(httpClient, tokenUrl, params);
        applyTokenResponse(RestOAuth2TokenResponse.parseSuccess(responseBody));
    }

    private void applyTokenResponse(RestOAuth2TokenResponse tokenResponse) {
        this.accessToken = tokenResponse.getAccessToken();
        // A response without a refresh token keeps the previous one, so later calls can still
        // refresh instead of restarting device sign-in.
        if (tokenResponse.getRefreshToken() != null && !tokenResponse.getRefreshToken().isEmpty()) {
            this.refreshToken = tokenResponse.getRefreshToken();
        }
        // Same 60 s buffer as the client credentials provider: expires_in 3600 is cached as valid
        // for 3540 s.
        this.expiresAtMillis = System.currentTimeMillis()
                + (tokenResponse.getExpiresInSeconds() * 1000L)
                - EXPIRY_BUFFER_MS;
    }

    private static String textValue(JsonNode root, String fieldName) {
        JsonNode node = root.get(fieldName);
        if (node == null || node.isNull()) {
            return null;
        }
        // asText yields an empty string for objects and arrays, which is mapped to null just like
        // a missing field.
        String value = node.asText();
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Immutable holder for one device authorization response, used only within a single
     * acquireDeviceCodeToken call.
     */
    private static final class DeviceCodeChallenge {
        private final String deviceCode;
        private final String userCode;
        private final String verificationUri;
        private final String verificationUriComplete;
        private final long expiresInSeconds;
        private final int intervalSeconds;

        private DeviceCodeChallenge(
                String deviceCode,
                String userCode,
                String verificationUri,
                String verificationUriComplete,
                long expiresInSeconds,
                int intervalSeconds) {
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.verificationUri = verificationUri;
            this.verificationUriComplete = verificationUriComplete;
            this.expiresInSeconds = expiresInSeconds;
            this.intervalSeconds = intervalSeconds;
        }
    }
}
