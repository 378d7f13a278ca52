package de.galvevel.jdbc.rest.auth;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Signs JSON Web Tokens with HMAC SHA-256 (HS256).
 */
public final class RestJwtSigner {

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private RestJwtSigner() {
    }

    /**
     * @param issuer     iss claim
     * @param key        key id (kid header)
     * @param subject    sub claim (omitted when null)
     * @param secret     shared secret
     * @param nowSeconds iat claim (epoch seconds)
     * @param ttlSeconds lifetime; exp is iat plus ttl
     * @return the signed JWT
     * @throws SQLException if signing fails
     */
    public static String sign(String issuer, String key, String subject, String secret, long nowSeconds, int ttlSeconds)
            throws SQLException {
        ObjectNode header = JSON_MAPPER.createObjectNode().put("alg", "HS256").put("typ", "JWT").put("kid", key);
        ObjectNode payload = JSON_MAPPER.createObjectNode().put("iss", issuer);
        if (subject != null) {
            payload.put("sub", subject);
        }
        // exp is iat plus ttl: iat 1000 and ttl 300 give exp 1300.
        payload.put("iat", nowSeconds).put("exp", nowSeconds + ttlSeconds);
        // JWT parts are Base64url without '=' padding.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String signingInput = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The secret's UTF-8 bytes are the HMAC key. A null secret fails inside the try and
            // becomes the SQLException.
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The token is header.payload.signature. The signature covers the first two parts
            // together with their dot.
            return signingInput + "." + encoder.encodeToString(mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new SQLException("Cannot sign JWT: " + e.getMessage(), e);
        }
    }
}
