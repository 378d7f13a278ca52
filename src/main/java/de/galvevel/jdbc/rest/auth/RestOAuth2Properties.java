/*
 * Maps JDBC connection properties onto the OAuth2 settings shared by both token providers. Every
 * lookup goes through optionalProperty, which tries a primary key and then aliases in order,
 * matching each key exactly first and then case-insensitively, and returns the trimmed value.
 * requireProperty adds an SQLException when nothing is set. Endpoint URLs prefer an explicit
 * property and are otherwise built from a tenant name, and the grant type defaults to client
 * credentials when unset.
 */
package de.galvevel.jdbc.rest.auth;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Shared connection property names and resolution for OAuth2 provider implementations.
 */
public final class RestOAuth2Properties {

    public static final String TOKEN_URL_PROPERTY = "tokenurl";
    public static final String DEVICE_CODE_URL_PROPERTY = "devicecodeurl";
    public static final String TENANT_PROPERTY = "tenant";
    public static final String CLIENT_ID_PROPERTY = "clientid";
    public static final String CLIENT_SECRET_PROPERTY = "clientsecret";
    public static final String SCOPE_PROPERTY = "scope";
    public static final String GRANT_TYPE_PROPERTY = "oauth2granttype";

    public static final String GRANT_CLIENT_CREDENTIALS = "client_credentials";
    public static final String GRANT_DEVICE_CODE = "device_code";

    private RestOAuth2Properties() {
    }

    /**
     * Resolves the configured OAuth2 grant type.
     */
    public static String resolveGrantType(Properties properties) {
        String grantType = optionalProperty(properties, GRANT_TYPE_PROPERTY, "grantType", "grant_type");
        if (grantType == null || grantType.isEmpty()) {
            return GRANT_CLIENT_CREDENTIALS;
        }
        // Matching ignores case and surrounding whitespace, so " Device_Code " resolves to
        // device_code; any other value fails with IllegalArgumentException rather than
        // SQLException.
        String normalized = grantType.trim().toLowerCase();
        if (GRANT_CLIENT_CREDENTIALS.equals(normalized) || GRANT_DEVICE_CODE.equals(normalized)) {
            return normalized;
        }
        throw new IllegalArgumentException("Unsupported OAuth2 grant type \"" + grantType
                + "\" in connection property \"" + GRANT_TYPE_PROPERTY
                + "\" (allowed: " + GRANT_CLIENT_CREDENTIALS + ", " + GRANT_DEVICE_CODE + ")");
    }

    /**
     * Resolves the token endpoint URL from connection properties.
     */
    public static String resolveTokenUrl(Properties properties) {
        String tokenUrl = optionalProperty(properties, TOKEN_URL_PROPERTY, "token_url");
        // An explicit token URL wins over the tenant; when both are absent, null is returned and
        // the calling provider decides how to fail.
        if (tokenUrl != null) {
            return tokenUrl;
        }
        String tenant = optionalProperty(properties, TENANT_PROPERTY);
        if (tenant == null || tenant.isEmpty()) {
            return null;
        }
        // The tenant is inserted verbatim between a fixed host prefix and the v2.0 token path,
        // with no escaping applied.
        return "https://login.microsoftonline.com/" + tenant.trim() + "/oauth2/v2.0/token";
    }

    /**
     * Resolves the device authorization endpoint URL from connection properties.
     */
    public static String resolveDeviceCodeUrl(Properties properties) {
        String deviceCodeUrl = optionalProperty(properties, DEVICE_CODE_URL_PROPERTY, "device_code_url");
        if (deviceCodeUrl != null) {
            return deviceCodeUrl;
        }
        String tenant = optionalProperty(properties, TENANT_PROPERTY);
        if (tenant == null || tenant.isEmpty()) {
            return null;
        }
        return "https://login.microsoftonline.com/" + tenant.trim() + "/oauth2/v2.0/devicecode";
    }

    /**
     * Returns the first non-empty value among the given property keys (case-insensitive),
     * or throws when none is set.
     */
    public static String requireProperty(Properties properties, String primary, String... aliases) throws SQLException {
        String value = optionalProperty(properties, primary, aliases);
        if (value == null || value.isEmpty()) {
            // The message names only the primary key, even when aliases were also consulted.
            throw new SQLException("OAuth2 requires connection property \"" + primary + "\"");
        }
        return value;
    }

    /**
     * Returns a trimmed property value or null when absent.
     */
    public static String optionalProperty(Properties properties, String primary, String... aliases) {
        String value = getProperty(properties, primary);
        // Whitespace-only values count as absent, so a blank primary falls through to the aliases;
        // e.g. clientid="  " with client_id="abc" yields abc.
        if (value != null && !value.trim().isEmpty()) {
            return value.trim();
        }
        for (String alias : aliases) {
            value = getProperty(properties, alias);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return null;
    }

    private static String getProperty(Properties properties, String name) {
        if (properties == null || name == null) {
            return null;
        }
        // Exact-case lookup comes first and also consults the defaults of the Properties object.
        String value = properties.getProperty(name);
        if (value != null) {
            return value;
        }
        // Fallback scan: if several keys differ only in case, whichever the name set yields first
        // is used.
        for (String key : properties.stringPropertyNames()) {
            if (key.equalsIgnoreCase(name)) {
                return properties.getProperty(key);
            }
        }
        return null;
    }
}
