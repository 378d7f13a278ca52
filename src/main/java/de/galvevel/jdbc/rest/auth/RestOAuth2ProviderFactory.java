/*
 * Chooses the token provider for a connection: it rejects a missing HttpClient, then returns a
 * device-code or client-credentials provider according to the resolved grant type.
 */
package de.galvevel.jdbc.rest.auth;

import java.net.http.HttpClient;
import java.sql.SQLException;
import java.util.Properties;

public final class RestOAuth2ProviderFactory
{
    private RestOAuth2ProviderFactory()
    {
    }

    public static RestOAuth2TokenProvider create(HttpClient httpClient, Properties properties)
            throws SQLException
    {
        if (httpClient == null)
        {
            throw new SQLException("HTTP client required for OAuth2");
        }

        // An unsupported grant type escapes here as IllegalArgumentException and is not wrapped.
        String grantType = RestOAuth2Properties.resolveGrantType(properties);

        if (RestOAuth2Properties.GRANT_DEVICE_CODE.equals(grantType))
        {
            return new RestOAuth2DeviceCodeProvider(httpClient, properties);
        }

        return new RestOAuth2ClientCredentialsProvider(httpClient, properties);
    }
}
