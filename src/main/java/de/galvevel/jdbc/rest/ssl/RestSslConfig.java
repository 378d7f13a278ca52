package de.galvevel.jdbc.rest.ssl;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Client certificate for HTTPS: a PKCS12 key store ({@code sslcert}) and its password
 * ({@code sslcertpassword}).
 */
public class RestSslConfig {

    public static final String CERT_PROPERTY = "sslcert";
    public static final String CERT_PASSWORD_PROPERTY = "sslcertpassword";

    private final SSLContext sslContext;

    private RestSslConfig(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * @param info connection properties
     * @return the configuration, or null when no client certificate is configured
     * @throws Exception if the key store cannot be read
     */
    public static RestSslConfig from(Properties info) throws Exception {
        String certPath = info != null ? info.getProperty(CERT_PROPERTY) : null;
        // A missing or blank path means no client certificate, and null is returned.
        if (certPath == null || certPath.trim().isEmpty()) {
            return null;
        }
        // A missing password is read as an empty one. The same password unlocks both the store and
        // its key entries.
        String password = info.getProperty(CERT_PASSWORD_PROPERTY, "");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The path is trimmed here in the same way as in the blank check above.
        try (InputStream in = Files.newInputStream(Paths.get(certPath.trim()))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source make SSLContext use the platform defaults, so
        // server certificates are checked against the default trust store.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return new RestSslConfig(sslContext);
    }

    /**
     * @return the SSL context that presents the client certificate
     */
    public SSLContext getSslContext() {
        return sslContext;
    }
}
