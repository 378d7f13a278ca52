/*
 * Parses JSON bodies from an OAuth2 token endpoint. parseSuccess builds an immutable value holding
 * the access token, an optional refresh token and a positive lifetime in seconds. parseError pulls
 * the error code from a failure body without throwing. Both share one ObjectMapper.
 */
package de.galvevel.jdbc.rest.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.SQLException;

final class RestOAuth2TokenResponse
{
    /**
     * Fallback lifetime, used when expires_in is absent, not convertible to a number, or not
     * positive.
     */
    private static final long DEFAULT_EXPIRES_IN_SECONDS = 3600L;

    /**
     * Shared across calls; ObjectMapper can be used concurrently for reading once configured.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private final String accessToken;
    private final String refreshToken;
    private final long expiresInSeconds;

    private RestOAuth2TokenResponse(String accessToken, String refreshToken, long expiresInSeconds)
    {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresInSeconds = expiresInSeconds;
    }

    static RestOAuth2TokenResponse parseSuccess(String jsonBody) throws SQLException
    {
        try
        {
            JsonNode root = JSON_MAPPER.readTree(jsonBody);
            JsonNode tokenNode = root.get("access_token");

            // An absent field, a JSON null and an empty string are all rejected.
            if (tokenNode == null || tokenNode.isNull() || tokenNode.asText().isEmpty())
            {
                throw new SQLException("OAuth2 token response missing access_token");
            }

            String refreshToken = null;
            JsonNode refreshNode = root.get("refresh_token");

            if (refreshNode != null && !refreshNode.isNull() && !refreshNode.asText().isEmpty())
            {
                refreshToken = refreshNode.asText();
            }

            // asLong also converts numeric strings: "1800" gives 1800, "abc" gives 3600, and 0 or
            // -5 are reset to 3600 below.
            long expiresIn = root.has("expires_in") ? root.get("expires_in").asLong(DEFAULT_EXPIRES_IN_SECONDS)
                    : DEFAULT_EXPIRES_IN_SECONDS;

            if (expiresIn <= 0)
            {
                expiresIn = DEFAULT_EXPIRES_IN_SECONDS;
            }

            return new RestOAuth2TokenResponse(tokenNode.asText(), refreshToken, expiresIn);
        }
        catch (SQLException e)
        {
            // Rethrown as-is so the missing-token message is not re-wrapped by the generic handler
            // below.
            throw e;
        }
        catch (Exception e)
        {
            // Malformed JSON and other runtime failures become SQLException, keeping the parser
            // message and cause.
            throw new SQLException("Cannot parse OAuth2 token response: " + e.getMessage(), e);
        }
    }

    /**
     * Returns null for a body that is not JSON or has no non-null error field, so it never throws.
     */
    static String parseError(String jsonBody)
    {
        try
        {
            JsonNode root = JSON_MAPPER.readTree(jsonBody);
            JsonNode error = root.get("error");

            if (error == null || error.isNull())
            {
                return null;
            }

            return error.asText();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    String getAccessToken()
    {
        return accessToken;
    }

    String getRefreshToken()
    {
        return refreshToken;
    }

    long getExpiresInSeconds()
    {
        return expiresInSeconds;
    }
}
