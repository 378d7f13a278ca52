package de.galvevel.jdbc.rest.api;

import de.galvevel.jdbc.rest.adapter.RestAdapter;
import de.galvevel.jdbc.rest.adapter.SpecRestAdapter;
import de.galvevel.jdbc.rest.auth.RestAuthConfig;
import de.galvevel.jdbc.rest.auth.RestOAuth2ProviderFactory;
import de.galvevel.jdbc.rest.auth.RestOAuth2TokenProvider;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;
import de.galvevel.jdbc.rest.spec.RestSpec;
import de.galvevel.jdbc.rest.spec.RestSpecLoader;
import de.galvevel.jdbc.rest.ssl.RestSslConfig;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Low-level HTTP client that is able to call REST endpoints by using the configured spec.
 *
 * <p>Sends an HTTP request and returns the raw JSON response body.
 */
public class RestAPI {

    public static final String SPEC_PROPERTY = "spec";

    private RestAdapter adapter;
    private RestSslConfig sslConfig;
    private HttpClient httpClient;
    private boolean closed;

    private IOPerformanceLogger ioPerformanceLogger;
    private RestRateLimitConfig rateLimitConfig;
    private RestRequestThrottle requestThrottle;

    private JdbcStdoutLog jdbcStdoutLog;

    /**
     * Initializes the REST client.
     *
     * @param connectionUrl        JDBC connection URL (defines base URL and optional path prefix)
     * @param info                Driver properties
     * @param ioPerformanceLogger Performance logger for HTTP request timing
     * @throws SQLException If the client cannot be initialized
     */
    public void init(String connectionUrl, Properties info, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        // Order matters here. The SSL context must exist before the HttpClient is built, and the
        // client must exist before the OAuth2 provider that receives it.
        this.ioPerformanceLogger = ioPerformanceLogger;
        this.jdbcStdoutLog = new JdbcStdoutLog(info);
        // IllegalArgumentExceptions from the config classes are converted so that callers only
        // ever see SQLException.
        try {
            this.rateLimitConfig = new RestRateLimitConfig(info);
        } catch (IllegalArgumentException e) {
            throw new SQLException(e.getMessage(), e);
        }
        this.requestThrottle = new RestRequestThrottle(rateLimitConfig.getRequestIntervalMs());
        RestSpec spec = RestSpecLoader.load(info);
        // Applies the connection URL to the spec before the adapter is built from it.
        RestBaseUrlResolver.apply(spec, connectionUrl);
        try {
            this.sslConfig = RestSslConfig.from(info);
        } catch (Exception e) {
            throw new SQLException("Failed to configure client certificate SSL: " + e.getMessage(), e);
        }
        HttpClient.Builder clientBuilder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(30))
                .followRedirects(HttpClient.Redirect.NEVER);
        // Without client-certificate config, the JDK default SSL context is used.
        if (sslConfig != null) {
            clientBuilder.sslContext(sslConfig.getSslContext());
        }
        this.httpClient = clientBuilder.build();
        RestAuthConfig authConfig;
        try {
            authConfig = new RestAuthConfig(info);
        } catch (IllegalArgumentException e) {
            throw new SQLException(e.getMessage(), e);
        }
        RestOAuth2TokenProvider oauth2Provider = null;
        if (authConfig.isOAuth2()) {
            try {
                // The provider shares this client, so token requests use the same SSL context and
                // connect timeout.
                oauth2Provider = RestOAuth2ProviderFactory.create(httpClient, info);
            } catch (IllegalArgumentException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
        this.adapter = new SpecRestAdapter(spec, info, oauth2Provider);
    }

    /**
     * Returns table descriptions for each configured entity.
     *
     * @return List of table descriptions
     * @throws SQLException If the API is closed
     */
    public List<JdbcTableDescription> getTableList() throws SQLException {
        checkOpen();
        return adapter.getTables();
    }

    /**
     * Returns column descriptions for a configured entity.
     *
     * @param tableName Entity name
     * @return List of JDBC column descriptions
     * @throws SQLException If the API is closed
     */
    public List<JdbcColumnDescription> getTableColumns(String tableName) throws SQLException {
        checkOpen();
        return adapter.getColumns(tableName);
    }

    /**
     * Primary-key metadata for an entity.
     *
     * @param tableName Entity name
     * @return List of primary-key descriptions
     * @throws SQLException If the API is closed
     */
    public List<JdbcPkListDescription> getTablePkList(String tableName) throws SQLException {
        checkOpen();
        return adapter.getPrimaryKeys(tableName);
    }

    /**
     * Returns the spec entity definition for the given table name.
     *
     * @param tableName Entity name
     * @return REST entity definition
     * @throws SQLException If the API is closed or the entity is unknown
     */
    public RestEntityDefinition getEntity(String tableName) throws SQLException {
        checkOpen();
        return adapter.getEntity(tableName);
    }

    /**
     * Performs a GET request and returns the raw JSON response body.
     *
     * @param urlString Full request URL including query parameters
     * @return HTTP response body
     * @throws SQLException If the API is closed or the request fails
     */
    public String callGET(String urlString) throws SQLException {
        jdbcStdoutLog.log("http", "GET " + urlString);
        // Reads and deletes use the plain request headers. Inserts and updates use the write
        // headers.
        return callHttp("GET", urlString, null, adapter.buildRequestHeaders());
    }

    /**
     * Sends an insert request with optional JSON body.
     *
     * @param urlString  Full request URL
     * @param method     HTTP method
     * @param jsonBody   JSON request body, or null if none
     * @throws SQLException If the API is closed or the request fails
     */
    public void callInsert(String urlString, String method, String jsonBody) throws SQLException {
        jdbcStdoutLog.log("http", method + " " + urlString + " body=" + jsonBody);
        callHttp(method, urlString, jsonBody, adapter.buildWriteRequestHeaders());
    }

    /**
     * Sends a delete request.
     *
     * @param urlString Full request URL
     * @param method     HTTP method
     * @throws SQLException If the API is closed or the request fails
     */
    public void callDelete(String urlString, String method) throws SQLException {
        jdbcStdoutLog.log("http", method + " " + urlString);
        callHttp(method, urlString, null, adapter.buildRequestHeaders());
    }

    /**
     * Sends an update request.
     *
     * @param urlString Full request URL
     * @param method     HTTP method
     * @param jsonBody   JSON request body, or null if none
     * @throws SQLException If the API is closed or the request fails
     */
    public void callUpdate(String urlString, String method, String jsonBody) throws SQLException {
        jdbcStdoutLog.log("http", method + " " + urlString + " body=" + jsonBody);
        callHttp(method, urlString, jsonBody, adapter.buildWriteRequestHeaders());
    }

    private String callHttp(String method, String urlString, String body, Map<String, String> headers)
            throws SQLException {
        checkOpen();
        // 429 retries and redirect hops are counted independently, and neither resets the other.
        int rateLimitRetries = 0;
        int redirectHops = 0;
        String currentUrl = urlString;
        String currentMethod = method;
        String currentBody = body;
        while (true) {
            try {
                // The timer brackets each attempt, because finally also runs on continue. Its
                // interval includes the throttle wait and any 429 sleep.
                if (ioPerformanceLogger != null) {
                    ioPerformanceLogger.startIOTimer();
                }
                // The throttle applies before every send, including retries and redirect hops.
                awaitRequestSlot();
                HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(URI.create(currentUrl));
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    requestBuilder.header(header.getKey(), header.getValue());
                }
                // The body is encoded as UTF-8. A null body sends none.
                HttpRequest.BodyPublisher publisher = currentBody != null
                        ? HttpRequest.BodyPublishers.ofString(currentBody, StandardCharsets.UTF_8)
                        : HttpRequest.BodyPublishers.noBody();
                requestBuilder.method(currentMethod, publisher);
                HttpResponse<String> response = httpClient.send(
                        requestBuilder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Once retries are disabled or used up, a 429 falls through to the error branch
                // below.
                if (response.statusCode() == 429 && shouldRetryOnRateLimit(rateLimitRetries)) {
                    rateLimitRetries++;
                    sleepForRateLimit(response);
                    continue;
                }
                if (RestHttpRedirect.isRedirect(response.statusCode())) {
                    // Five redirects are followed at most, and a sixth redirect response throws.
                    if (redirectHops >= 5) {
                        throw new SQLException("Too many HTTP redirects for " + currentMethod + " " + currentUrl);
                    }
                    String nextUrl = RestHttpRedirect.resolveTargetUrl(currentUrl, response);
                    jdbcStdoutLog.log("http", response.statusCode() + " redirect " + currentUrl + " -> " + nextUrl);
                    // The same headers are sent to the new URL. The body is dropped only when the
                    // new method is GET or HEAD.
                    currentMethod = RestHttpRedirect.methodAfterRedirect(currentMethod, response.statusCode());
                    if ("GET".equalsIgnoreCase(currentMethod) || "HEAD".equalsIgnoreCase(currentMethod)) {
                        currentBody = null;
                    }
                    currentUrl = nextUrl;
                    redirectHops++;
                    continue;
                }
                // The response body is included in the exception message.
                if (response.statusCode() >= 400) {
                    throw new SQLException("HTTP " + response.statusCode() + " for " + currentMethod + " "
                            + currentUrl + ": " + response.body());
                }
                return response.body();
            } catch (SQLException e) {
                throw e;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
                throw new SQLException("Request interrupted for " + currentMethod + " " + currentUrl, e);
            } catch (Exception e) {
                // This covers I/O failures and malformed URLs from URI.create, and keeps their
                // message.
                throw new SQLException(e.getMessage(), e);
            } finally {
                if (ioPerformanceLogger != null) {
                    ioPerformanceLogger.stopIOTimer();
                }
            }
        }
    }

    private void awaitRequestSlot() throws InterruptedException {
        requestThrottle.awaitSlot();
    }

    private boolean shouldRetryOnRateLimit(int rateLimitRetries) {
        // With maxRetries 3, a request that keeps getting 429 is sent at most 4 times.
        return rateLimitConfig.isRetryOn429() && rateLimitRetries < rateLimitConfig.getMaxRetries();
    }

    private void sleepForRateLimit(HttpResponse<String> response) throws InterruptedException {
        // The 1000 ms fallback applies only when no request interval is configured. With an
        // interval of 200 ms, any shorter parsed wait is raised to 200 ms.
        long fallbackMs = rateLimitConfig.getRequestIntervalMs() > 0 ? rateLimitConfig.getRequestIntervalMs() : 1000;
        long waitMs = RestRetryAfter.parseRetryAfterMs(response, fallbackMs);
        if (rateLimitConfig.getRequestIntervalMs() > 0) {
            waitMs = Math.max(waitMs, rateLimitConfig.getRequestIntervalMs());
        }
        // A non-positive wait skips the sleep.
        if (waitMs > 0) {
            Thread.sleep(waitMs);
        }
    }

    /**
     * Returns the REST adapter for pagination and schema metadata.
     *
     * @return REST adapter
     * @throws SQLException If the API is closed
     */
    public RestAdapter getAdapter() throws SQLException {
        checkOpen();
        return adapter;
    }

    /**
     * Closes the API client and marks it as unusable.
     */
    public void close() {
        // This only sets the flag. Later calls fail in checkOpen.
        closed = true;
    }

    /**
     * Builds a URL-encoded query string from a parameter map.
     *
     * @param params Name-value pairs (may be null)
     * @return URL query string
     * @throws SQLException If UTF-8 encoding fails
     */
    public static String buildParams(Map<String, String> params) throws SQLException {
        // Keys and values are form-encoded in map iteration order. For example, {"a b": "x&y"}
        // gives "a+b=x%26y". A null or empty map gives "".
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()))
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset that is always available, so this branch does
                    // not run in practice.
                    throw new SQLException(e.getMessage(), e);
                }
            }
        }
        return sb.toString();
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("API already closed");
        }
    }

}
