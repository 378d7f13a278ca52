/*
 * Reads OAuth2 connection settings from a Properties object, trying a primary key and then any
 * aliases, trimming values and treating blank ones as absent. The grant type defaults to client
 * credentials and is normalized before it is checked. The token and device-code URLs come from an
 * explicit property or are built from the tenant, and are null when neither is set.
 * requireProperty turns an absent value into an SQLException.
 */
package de.galvevel.jdbc.rest.auth;

import java.sql.SQLException;
import java.util.Properties;

public final class RestOAuth2Properties
{
    public static final String TOKEN_URL_PROPERTY = "tokenUrl";
    public static final String DEVICE_CODE_URL_PROPERTY = "deviceCodeUrl";
    public static final String TENANT_PROPERTY = "tenant";
    public static final String CLIENT_ID_PROPERTY = "clientId";
    public static final String CLIENT_SECRET_PROPERTY = "clientSecret";
    public static final String SCOPE_PROPERTY = "scope";
    public static final String GRANT_TYPE_PROPERTY = "oauth2GrantType";

    public static final String GRANT_CLIENT_CREDENTIALS = "client_credentials";
    public static final String GRANT_DEVICE_CODE = "device_code";

    private RestOAuth2Properties()
    {
    }

    /**
     * A value such as " Device_Code " is trimmed by optionalProperty to "Device_Code" and
     * lower-cased to "device_code", which is accepted; an unknown value throws the unchecked
     * IllegalArgumentException rather than SQLException.
     */
    public static String resolveGrantType(Properties properties)
    {
        String explicit = optionalProperty(properties, GRANT_TYPE_PROPERTY, "grantType", "grant_type");

        if (explicit == null || explicit.isEmpty())
        {
            return GRANT_CLIENT_CREDENTIALS;
        }

        String normalized = explicit.trim().toLowerCase();

        if (GRANT_CLIENT_CREDENTIALS.equals(normalized) || GRANT_DEVICE_CODE.equals(normalized))
        {
            return normalized;
        }

        // The message quotes the raw value and names only the primary key, even when an alias
        // supplied the value.
        throw new IllegalArgumentException("Unsupported OAuth2 grant type \""
                + explicit
                + "\" in connection property \""
                + GRANT_TYPE_PROPERTY + "\" (allowed: " + GRANT_CLIENT_CREDENTIALS
                + ", " + GRANT_DEVICE_CODE + ")");
    }

    public static String resolveTokenUrl(Properties properties)
    {
        // An explicit URL takes precedence over any tenant, so setting both ignores the tenant.
        String explicit = optionalProperty(properties, TOKEN_URL_PROPERTY, "token_url");

        if (explicit != null)
        {
            return explicit;
        }

        String tenant = optionalProperty(properties, TENANT_PROPERTY);

        if (tenant != null && !tenant.isEmpty())
        {
            // Tenant "abc" with surrounding spaces becomes ".../abc/oauth2/v2.0/token" on the
            // fixed host.
            return "https://login.microsoftonline.com/" + tenant.trim() + "/oauth2/v2.0/token";
        }

        // Null means no token endpoint could be determined; callers must handle it.
        return null;
    }

    /**
     * Same precedence as resolveTokenUrl, with the device-code path appended instead of the token
     * path.
     */
    public static String resolveDeviceCodeUrl(Properties properties)
    {
        String explicit = optionalProperty(properties, DEVICE_CODE_URL_PROPERTY, "device_code_url");

        if (explicit != null)
        {
            return explicit;
        }

        String tenant = optionalProperty(properties, TENANT_PROPERTY);

        if (tenant != null && !tenant.isEmpty())
        {
            return "https://login.microsoftonline.com/" + tenant.trim() + "/oauth2/v2.0/devicecode";
        }

        return null;
    }

    /**
     * Aliases are searched as in optionalProperty, but the error message names only the primary
     * key.
     */
    public static String requireProperty(Properties properties, String primary, String... aliases)
            throws SQLException
    {
        String value = optionalProperty(properties, primary, aliases);

        if (value != null && !value.isEmpty())
        {
            return value;
        }

        throw new SQLException("OAuth2 requires connection property \"" + primary + "\"");
    }

    /**
     * The primary key wins over aliases, and aliases are tried in the given order; whitespace-only
     * values count as missing. For example, primary "  " with an alias holding "x " yields "x".
     * Properties.getProperty also consults the default properties.
     */
    public static String optionalProperty(Properties properties, String primary, String... aliases)
    {
        String value = properties.getProperty(primary);

        if (value != null && !value.trim().isEmpty())
        {
            return value.trim();
        }

        for (String alias : aliases)
        {
            value = properties.getProperty(alias);

            if (value != null && !value.trim().isEmpty())
            {
                return value.trim();
            }
        }

        return null;
    }
}
