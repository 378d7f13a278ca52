package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * HTTP client for the Meta Graph API. The token goes as the Graph API's {@code access_token} parameter:
 * the connection token, or a page token for the page's and Instagram account's requests.
 */
public class MetaHttpClient {

    private final String graphBaseUrl;
    private final String token;
    private final JdbcStdoutLog jdbcStdoutLog;
    /**
     * One client per instance. The 30 s limit covers connecting only; each request gets its own
     * 120 s timeout in send.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .build();

    public MetaHttpClient(String graphBaseUrl, String token, JdbcStdoutLog jdbcStdoutLog) {
        this.graphBaseUrl = graphBaseUrl;
        this.token = token;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * GET of a Graph path with the connection token.
     */
    public JsonNode get(String path, Map<String, String> params) throws MetaHttpException {
        return getWithToken(path, params, token);
    }

    /**
     * GET of an absolute URL (a {@code paging.next} link) with the connection token.
     */
    public JsonNode getAbsolute(String url) throws MetaHttpException {
        return getAbsoluteWithToken(url, token);
    }

    /**
     * GET of a Graph path with the given access token.
     */
    public JsonNode getWithToken(String path, Map<String, String> params, String accessToken) throws MetaHttpException {
        return send("GET", graphBaseUrl + path + "?" + query(params, accessToken));
    }

    /**
     * GET of an absolute URL with the given access token, which replaces a token the URL carries.
     */
    public JsonNode getAbsoluteWithToken(String url, String accessToken) throws MetaHttpException {
        // Removes any access_token parameter and the trailing ? or & it leaves behind, e.g.
        // "...?a=1&access_token=x" becomes "...?a=1". The given token is then appended.
        String withoutToken = url.replaceAll("([?&])access_token=[^&]*&?", "$1").replaceAll("[?&]$", "");
        return send("GET", withoutToken + (withoutToken.contains("?") ? "&" : "?") + query(Map.of(), accessToken));
    }

    /**
     * POST of a Graph path with the connection token (starts an asynchronous insights report).
     */
    public JsonNode post(String path, Map<String, String> params) throws MetaHttpException {
        // Parameters go in the query string; the POST has no body.
        return send("POST", graphBaseUrl + path + "?" + query(params, token));
    }

    /**
     * Keys and values are URL-encoded as UTF-8. access_token always comes last, and a null token
     * becomes an empty value.
     */
    private static String query(Map<String, String> params, String accessToken) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8)).append('&');
            }
        }
        return query.append("access_token=").append(URLEncoder.encode(accessToken != null ? accessToken : "", StandardCharsets.UTF_8)).toString();
    }

    private JsonNode send(String method, String url) throws MetaHttpException {
        // The token is masked before the URL reaches the log or any exception message.
        String logUrl = url.replaceAll("access_token=[^&]*", "access_token=***");
        jdbcStdoutLog.log("http", method + " " + logUrl);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(120))
                    .header("Accept", "application/json")
                    .method(method, HttpRequest.BodyPublishers.noBody())
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status of 400 or above throws with the response body in the message. The
            // fetchers' invalid-metric checks search that text.
            if (response.statusCode() >= 400) {
                throw new MetaHttpException("HTTP " + response.statusCode() + " for " + method + " " + logUrl + ": " + response.body());
            }
            return MetaJsonSupport.objectMapper().readTree(response.body());
        } catch (MetaHttpException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new MetaHttpException("Request interrupted for " + method + " " + logUrl, e);
        } catch (Exception e) {
            throw new MetaHttpException("Request failed for " + method + " " + logUrl + ": " + e.getMessage(), e);
        }
    }
}
