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
 * Internal API class encapsulating all REST data provider communication.
 *
 * <p>The class is generic and data provider agnostic.</p>
 *
 * <p>Tables, columns, and query operators are defined by a JSON specification
 * loaded from the connection properties.</p>
 */
public class RestAPI {

    /** JDBC connection property key for the REST spec JSON file path. */
    public static final String SPEC_PROPERTY = "spec";

    /**
     * init must run before any other method; until then these fields are null and the call methods
     * fail with NullPointerException.
     */
    private RestAdapter adapter;
    private RestSslConfig sslConfig;
    private HttpClient httpClient;
    private boolean closed;
    private IOPerformanceLogger ioPerformanceLogger;
    private RestRateLimitConfig rateLimitConfig;
    private RestRequestThrottle requestThrottle;
    private JdbcStdoutLog jdbcStdoutLog;

    /**
     * Initializes the connection by loading the spec JSON file.
     *
     * @param url URL from JDBC connection
     * @param info connection parameters
     * @param ioPerformanceLogger optional I/O performance logger
     * @throws SQLException if configuration fails
     */
    public void init(String url, Properties info, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        this.ioPerformanceLogger = ioPerformanceLogger;
        this.jdbcStdoutLog = new JdbcStdoutLog(info);
        try {
            // Property parsing reports bad settings as IllegalArgumentException; rethrowing as
            // SQLException keeps JDBC callers to one exception type.
            this.rateLimitConfig = new RestRateLimitConfig(info);
        } catch (IllegalArgumentException e) {
            throw new SQLException(e.getMessage(), e);
        }
        // The same interval spaces out every request and is the minimum wait after a 429 in
        // sleepForRateLimit.
        this.requestThrottle = new RestRequestThrottle(rateLimitConfig.getRequestIntervalMs());
        RestSpec spec = RestSpecLoader.load(info);
        RestBaseUrlResolver.apply(spec, url);
        try {
            sslConfig = RestSslConfig.from(info);
        } catch (Exception e) {
            throw new SQLException("Failed to configure client certificate SSL: " + e.getMessage(), e);
        }
        // This limit covers only connection setup; no request timeout is set, so a slow response
        // blocks send.
        HttpClient.Builder clientBuilder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(30));
        // Without a client certificate config the builder keeps its default SSL context.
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
                // The provider receives the client built above, so it carries the same SSL
                // context.
                oauth2Provider = RestOAuth2ProviderFactory.create(httpClient, info);
            } catch (IllegalArgumentException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
        // The adapter is assigned last, so if any earlier step throws it stays null.
        this.adapter = new SpecRestAdapter(spec, info, oauth2Provider);
    }

    /**
     * Returns the list of entity names defined in the spec JSON file.
     *
     * @return list of table descriptions
     * @throws SQLException if retrieval fails
     */
    public List<JdbcTableDescription> getTableList() throws SQLException {
        checkOpen();
        return adapter.getTables();
    }

    /**
     * Returns column DDL for the requested table from the spec.
     *
     * @param tableName table name
     * @return list of column descriptions
     * @throws SQLException if retrieval fails
     */
    public List<JdbcColumnDescription> getTableColumns(String tableName) throws SQLException {
        checkOpen();
        return adapter.getColumns(tableName);
    }

    /**
     * Returns primary key columns from the spec.
     *
     * @param tableName table name
     * @return list of primary key descriptions
     * @throws SQLException if retrieval fails
     */
    public List<JdbcPkListDescription> getTablePkList(String tableName) throws SQLException {
        checkOpen();
        return adapter.getPrimaryKeys(tableName);
    }

    /**
     * Returns the entity definition for the given table.
     *
     * @param tableName table/entity name from SQL
     * @return the entity definition from the spec
     * @throws SQLException if the entity cannot be retrieved
     */
    public RestEntityDefinition getEntity(String tableName) throws SQLException {
        checkOpen();
        return adapter.getEntity(tableName);
    }

    /**
     * Calls the REST data provider with a GET request of the URL string.
     *
     * @param urlString URL string; must already contain all required query parameters.
     * @return resultset as a JSON string from the server response body.
     * @throws SQLException is thrown, if there is any problem with fetching the data.
     */
    public String callGET(String urlString) throws SQLException {
        // Logging and header building happen before callHttp checks closed, so a closed API still
        // logs the attempt before throwing.
        jdbcStdoutLog.log("http", "GET " + urlString);
        return callHttp("GET", urlString, null, adapter.buildRequestHeaders());
    }

    /**
     * Calls the REST data provider with a request to insert data.
     *
     * @param urlString URL
     * @param method HTTP method
     * @param jsonBody JSON object with column values to insert
     * @throws SQLException if the request fails
     */
    public void callInsert(String urlString, String method, String jsonBody) throws SQLException {
        // The full JSON body is written to the log.
        jdbcStdoutLog.log("http", method + " " + urlString + " body=" + jsonBody);
        // Writes use the write header set; reads and deletes use buildRequestHeaders.
        callHttp(method, urlString, jsonBody, adapter.buildWriteRequestHeaders());
    }

    /**
     * Calls the REST data provider with a request to delete data.
     *
     * @param urlString URL including identification parameters
     * @param method HTTP method
     * @throws SQLException if the request fails
     */
    public void callDelete(String urlString, String method) throws SQLException {
        jdbcStdoutLog.log("http", method + " " + urlString);
        callHttp(method, urlString, null, adapter.buildRequestHeaders());
    }

    /**
     * Calls the REST data provider with a request to update data.
     *
     * @param urlString URL including identification parameters
     * @param method HTTP method
     * @param jsonBody JSON object with column values to update
     * @throws SQLException if the request fails
     */
    public void callUpdate(String urlString, String method, String jsonBody) throws SQLException {
        jdbcStdoutLog.log("http", method + " " + urlString + " body=" + jsonBody);
        callHttp(method, urlString, jsonBody, adapter.buildWriteRequestHeaders());
    }

    /**
     * Sends one request and returns the body. A 429 is retried while retries are enabled and
     * remain; any other status of 400 or more throws SQLException with the response body.
     */
    private String callHttp(String method, String urlString, String body, Map<String, String> headers) throws SQLException {
        checkOpen();
        // The retry count is local to this call; every call starts again at zero.
        int rateLimitRetries = 0;
        while (true) {
            try {
                // Start and stop run once per attempt because finally also runs on continue. The
                // throttle wait and the 429 sleep fall inside the measured time.
                if (ioPerformanceLogger != null) {
                    ioPerformanceLogger.startIOTimer();
                }
                awaitRequestSlot();

                HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(URI.create(urlString));
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    requestBuilder.header(header.getKey(), header.getValue());
                }
                HttpRequest.BodyPublisher publisher = body != null
                        ? HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)
                        : HttpRequest.BodyPublishers.noBody();
                // The generic method call accepts any verb, such as PATCH, which has no shortcut
                // on the builder.
                requestBuilder.method(method, publisher);

                HttpResponse<String> response = httpClient.send(requestBuilder.build(),
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

                // Once retries are used up or disabled, a 429 falls through to the error branch
                // below. With maxRetries 3, at most 4 requests are sent.
                if (response.statusCode() == 429 && shouldRetryOnRateLimit(rateLimitRetries)) {
                    rateLimitRetries++;
                    sleepForRateLimit(response);
                    continue;
                }

                if (response.statusCode() >= 400) {
                    throw new SQLException("HTTP " + response.statusCode()
                            + " for " + method + " " + urlString + ": " + response.body());
                }
                return response.body();

            } catch (SQLException e) {
                // Rethrown as is, so the generic catch below does not wrap SQLExceptions thrown
                // above.
                throw e;
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching InterruptedException clears.
                Thread.currentThread().interrupt();
                throw new SQLException("Request interrupted for " + method + " " + urlString, e);
            } catch (Exception e) {
                // Covers IOException and IllegalArgumentException from URI.create on a malformed
                // URL; the message may be null.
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
        return rateLimitConfig.isRetryOn429()
                && rateLimitRetries < rateLimitConfig.getMaxRetries();
    }

    private void sleepForRateLimit(HttpResponse<String> response) throws InterruptedException {
        // The fallback is the configured interval if positive, otherwise 1000 ms.
        long fallbackMs = rateLimitConfig.getRequestIntervalMs() > 0
                ? rateLimitConfig.getRequestIntervalMs()
                : 1000L;
        long waitMs = RestRetryAfter.parseRetryAfterMs(response, fallbackMs);
        if (rateLimitConfig.getRequestIntervalMs() > 0L) {
            // Never waits less than the interval. With Retry-After worth 200 ms and an interval of
            // 500 ms, the wait is 500 ms.
            waitMs = Math.max(waitMs, rateLimitConfig.getRequestIntervalMs());
        }
        // A parsed wait of zero or less sends the retry without sleeping.
        if (waitMs > 0L) {
            Thread.sleep(waitMs);
        }
    }

    public RestAdapter getAdapter() throws SQLException {
        checkOpen();
        return adapter;
    }

    /**
     * Only marks the API closed; repeated calls are harmless. Afterwards every method that calls
     * checkOpen throws SQLException.
     */
    public void close() {
        closed = true;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("API already closed");
        }
    }

    /**
     * Returns form-encoded pairs without a leading "?", in the map's iteration order; a null map
     * gives "". Spaces become "+", e.g. {a="x y"} gives "a=x+y".
     */
    public static String buildParams(Map<String, String> params) throws SQLException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return sb.toString();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                // The charset-name overload declares UnsupportedEncodingException, which UTF-8
                // never triggers but must still be caught.
                sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException ex) {
                throw new SQLException(ex.getMessage(), ex);
            }
        }
        return sb.toString();
    }
}
