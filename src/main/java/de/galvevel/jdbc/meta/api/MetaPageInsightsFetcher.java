/*
 * Loads daily insights for one page over a date range, following paging links, and falls back to
 * one request per metric when the combined request is rejected for a bad metric. fetch tries
 * fetchBatch first; on an invalid-metric error it gives the same inputs to fetchIndividually,
 * which calls fetchBatch once per metric, skips rejected metrics and concatenates the data arrays
 * that come back. fetchPaginated does the HTTP work for both paths. It stops when there is no next
 * link, when the next page starts at or after the range end, or after too many pages. Both paths
 * return an object holding a single "data" array.
 */
package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.jdbc.rest.base.JdbcStdoutLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches Facebook Page Insights with per-metric fallback.
 * <p>
 * When a batched request fails with an invalid metric error, this fetcher retries each
 * metric individually and skips only the metrics that the Graph API rejects.
 * </p>
 */
public final class MetaPageInsightsFetcher {

    private MetaPageInsightsFetcher() {
    }

    /**
     * Fetches page insights for all requested metrics, using per-metric fallback when a
     * batch request is rejected due to deprecated or invalid metrics.
     */
    public static JsonNode fetch(
            MetaHttpClient httpClient,
            MetaPage page,
            List<String> metrics,
            MetaDateRange range,
            JdbcStdoutLog jdbcStdoutLog) throws MetaHttpException {
        try {
            return fetchBatch(httpClient, page, metrics, range, jdbcStdoutLog);
        } catch (MetaHttpException exception) {
            // Any other failure propagates unchanged; only errors matched by isInvalidMetricError
            // lead to the slower per-metric path, which refetches every metric, including ones the
            // batch would have accepted.
            if (!isInvalidMetricError(exception)) {
                throw exception;
            }
            jdbcStdoutLog.log("meta",
                    "batch metrics failed for page " + page.getPageId()
                            + ", retrying metrics individually");
            return fetchIndividually(httpClient, page, metrics, range, jdbcStdoutLog);
        }
    }

    private static JsonNode fetchBatch(
            MetaHttpClient httpClient,
            MetaPage page,
            List<String> metrics,
            MetaDateRange range,
            JdbcStdoutLog jdbcStdoutLog) throws MetaHttpException {
        Map<String, String> params = baseParams(metrics, range);
        jdbcStdoutLog.log("meta", "GET /" + page.getPageId() + "/insights metrics=" + metrics.size());
        return fetchPaginated(httpClient, page, params, range, jdbcStdoutLog);
    }

    private static JsonNode fetchIndividually(
            MetaHttpClient httpClient,
            MetaPage page,
            List<String> metrics,
            MetaDateRange range,
            JdbcStdoutLog jdbcStdoutLog) throws MetaHttpException {
        var merged = MetaJsonSupport.objectMapper().createArrayNode();
        int loaded = 0;
        for (String metric : metrics) {
            try {
                JsonNode response = fetchBatch(httpClient, page, List.of(metric), range, jdbcStdoutLog);
                JsonNode data = response.get("data");
                // fetchBatch always returns an object with an array under "data", so this passes
                // for every metric that was not rejected, and a metric whose array is empty still
                // counts as loaded.
                if (data != null && data.isArray()) {
                    data.forEach(merged::add);
                    loaded++;
                }
            } catch (MetaHttpException exception) {
                if (isInvalidMetricError(exception)) {
                    jdbcStdoutLog.log("meta",
                            "skip deprecated/invalid metric \"" + metric + "\" for page " + page.getPageId());
                    continue;
                }
                // Any other error aborts the whole fallback and discards the data already merged
                // for earlier metrics.
                throw exception;
            }
        }
        // Reached only when every metric was rejected or the list was empty; for example, three
        // metrics all rejected leave loaded at 0.
        if (loaded == 0) {
            throw new MetaHttpException("No valid page insights metrics returned for page " + page.getPageId());
        }
        var result = MetaJsonSupport.objectMapper().createObjectNode();
        result.set("data", merged);
        return result;
    }

    private static JsonNode fetchPaginated(
            MetaHttpClient httpClient,
            MetaPage page,
            Map<String, String> params,
            MetaDateRange range,
            JdbcStdoutLog jdbcStdoutLog) throws MetaHttpException {
        var merged = MetaJsonSupport.objectMapper().createArrayNode();
        // Null selects the first request, which uses the relative path and params; later requests
        // use the absolute next URL, which carries its own query.
        String nextUrl = null;
        int paginationLoop = 0;

        while (true) {
            JsonNode response;
            if (nextUrl == null) {
                response = httpClient.getWithToken("/" + page.getPageId() + "/insights", params, page.getAccessToken());
            } else {
                response = httpClient.getAbsoluteWithToken(nextUrl, page.getAccessToken());
            }
            JsonNode data = response.get("data");
            if (data != null && data.isArray()) {
                data.forEach(merged::add);
            }
            nextUrl = MetaJsonSupport.textValue(response.at("/paging/next"));
            if (nextUrl == null || nextUrl.isEmpty()) {
                break;
            }
            if (!shouldFollowNextPage(nextUrl, range)) {
                jdbcStdoutLog.log("meta",
                        "stop insights pagination for page " + page.getPageId() + " outside requested date range");
                break;
            }
            paginationLoop++;
            // Counts followed next links. The exception fires when a 101st link would be followed,
            // after 101 responses have already been merged.
            if (paginationLoop > 100) {
                throw new MetaHttpException("Too many pagination loops for page " + page.getPageId());
            }
        }

        var result = MetaJsonSupport.objectMapper().createObjectNode();
        result.set("data", merged);
        return result;
    }

    /**
     * A next link without a parseable since value is followed. Otherwise it is followed only if
     * its since lies before the range end: with toUnix 1000, since=999 is followed and since=1000
     * is not.
     */
    private static boolean shouldFollowNextPage(String nextUrl, MetaDateRange range) {
        Long since = parseQueryLong(nextUrl, "since");
        if (since == null) {
            return true;
        }
        return since < range.toUnix();
    }

    /**
     * Returns the value of the first query pair whose key equals name, compared and parsed as
     * written without URL decoding. For "x?a=1&since=42" and name since the result is 42. It
     * returns null when there is no '?', no matching key, or the value is not a whole number.
     * Pairs without '=' or with an empty key are skipped.
     */
    private static Long parseQueryLong(String url, String name) {
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return null;
        }
        String query = url.substring(queryStart + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            if (name.equals(key)) {
                try {
                    return Long.parseLong(pair.substring(eq + 1));
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Map<String, String> baseParams(List<String> metrics, MetaDateRange range) {
        var params = new LinkedHashMap<String, String>();
        // Metrics are comma-joined in list order; a one-element list gives just that name, which
        // is how fetchIndividually requests a single metric.
        params.put("metric", String.join(",", metrics));
        params.put("period", "day");
        params.put("since", String.valueOf(range.fromUnix()));
        params.put("until", String.valueOf(range.toUnix()));
        return params;
    }

    /**
     * Recognises invalid-metric failures only by text in the exception message: the phrase "valid
     * insights metric" or the literal "code":100 fragment. A null message never matches.
     */
    private static boolean isInvalidMetricError(MetaHttpException exception) {
        String message = exception.getMessage();
        return message != null
                && (message.contains("valid insights metric") || message.contains("\"code\":100"));
    }
}
