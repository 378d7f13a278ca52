/*
 * Stand-in Meta Graph API server (the Graph API cannot be had here): it serves, from a data file, only
 * the requests that the Meta driver makes, so that the driver's code can run in tests and tries. It is
 * compiled with the build and left out of the driver jar.
 */
package de.galvevel.jdbc.stubs.meta;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static de.galvevel.jdbc.stubs.StandInHttp.params;
import static de.galvevel.jdbc.stubs.StandInHttp.send;

/**
 * Serves {@code /<version>/...} on the loopback interface from a JSON data file:
 * <pre>
 * { "token": "&lt;user token&gt;",
 *   "pages": [ { "id": "p1", "name": "...", "access_token": "&lt;page token&gt;", "instagram_business_account": { "id": "ig1" } } ],
 *   "pageInsights": { "p1": { "page_follows": { "2024-01-01": 3 } } },
 *   "instagram": { "ig1": { "name": "...", "followers_count": 100 } },
 *   "instagramInsights": { "ig1": { "reach": { "2024-01-01": 7 } } },
 *   "media": { "ig1": [ { "id": "m1", "media_type": "IMAGE", "timestamp": "2024-01-01T10:00:00+0000" } ] },
 *   "mediaInsights": { "m1": { "reach": 10 } },
 *   "adAccounts": [ { "id": "act_1", "name": "...", "currency": "EUR" } ],
 *   "adEntities": { "act_1": { "campaigns": [ ... ], "adsets": [ ... ], "ads": [ ... ] } },
 *   "adInsights": { "act_1": [ { "ad_id": "a1", "date_start": "2024-01-01", "impressions": "100" } ] } }
 * </pre>
 * Lists are paged by {@code limit} with {@code paging.next} links back to this server. The
 * {@code access_token} parameter must be the user token or a page token. An unknown insights metric is
 * answered like the Graph API: HTTP 400 with error code 100. Start:
 * {@code java ... MetaGraphStandInServer <port> <data file>}; the driver's URL is then
 * {@code jdbc:meta:http://127.0.0.1:<port>/v21.0}.
 */
public class MetaGraphStandInServer {

    private final ObjectMapper mapper = new ObjectMapper();

    private final JsonNode data;

    private final HttpServer server;

    private final AtomicInteger reportIds = new AtomicInteger(900);

    /** Asynchronous report runs: their ad account and the time range, null for all days. */
    private final Map<String, String[]> reports = new ConcurrentHashMap<>();

    public MetaGraphStandInServer(int port, File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error(e.toString(), 1));
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        MetaGraphStandInServer server = new MetaGraphStandInServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Meta Graph stand-in listening on http://127.0.0.1:" + server.getPort() + "/v21.0");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (!knownToken(query.get("access_token"))) {
            send(exchange, 400, error("Invalid OAuth access token.", 190));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]+/", "").split("/");
        String node = path[0];
        String edge = path.length > 1 ? path[1] : null;
        if ("POST".equals(exchange.getRequestMethod()) && "insights".equals(edge)) {
            String id = String.valueOf(reportIds.incrementAndGet());
            reports.put(id, new String[] { node, query.get("time_range") });
            send(exchange, 200, mapper.createObjectNode().put("report_run_id", id).toString());
        } else if ("me".equals(node) && "accounts".equals(edge)) {
            page(exchange, list(data.path("pages")), query);
        } else if ("me".equals(node) && "adaccounts".equals(edge)) {
            page(exchange, list(data.path("adAccounts")), query);
        } else if (reports.containsKey(node)) {
            if (edge == null) {
                send(exchange, 200, mapper.createObjectNode().put("id", node).put("async_status", "Job Completed")
                        .put("async_percent_completion", 100).toString());
            } else {
                page(exchange, reportRows(reports.get(node)), query);
            }
        } else if (data.path("adEntities").has(node) && edge != null) {
            page(exchange, list(data.path("adEntities").path(node).path(edge)), query);
        } else if (data.path("instagram").has(node) && edge == null) {
            ObjectNode account = data.path("instagram").path(node).deepCopy();
            send(exchange, 200, account.put("id", node).toString());
        } else if (data.path("media").has(node) && "media".equals(edge)) {
            page(exchange, list(data.path("media").path(node)), query);
        } else if ("insights".equals(edge)) {
            insights(exchange, node, query);
        } else {
            send(exchange, 404, error("Unsupported get request. Object with ID '" + node + "' does not exist", 100));
        }
    }

    /** Page, Instagram account and media insights for the requested metrics. */
    private void insights(HttpExchange exchange, String node, Map<String, String> query) throws IOException {
        JsonNode source = data.path("pageInsights").has(node) ? data.path("pageInsights").path(node)
                : data.path("instagramInsights").has(node) ? data.path("instagramInsights").path(node)
                : data.path("mediaInsights").path(node);
        ArrayNode result = mapper.createArrayNode();
        for (String metric : query.getOrDefault("metric", "").split(",")) {
            if (!source.has(metric)) {
                send(exchange, 400, error("(#100) The value must be a valid insights metric: " + metric, 100));
                return;
            }
            ObjectNode entry = result.addObject().put("name", metric);
            JsonNode values = source.path(metric);
            if (!values.isObject()) {
                entry.put("period", "lifetime").putArray("values").addObject().set("value", values);
                continue;
            }
            entry.put("period", "day");
            long since = Long.parseLong(query.getOrDefault("since", "0"));
            long until = Long.parseLong(query.getOrDefault("until", String.valueOf(Long.MAX_VALUE)));
            long total = 0;
            ArrayNode dayValues = mapper.createArrayNode();
            for (Map.Entry<String, JsonNode> day : (Iterable<Map.Entry<String, JsonNode>>) values::fields) {
                long start = LocalDate.parse(day.getKey()).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
                if (start >= since && start < until) {
                    total += day.getValue().asLong();
                    dayValues.addObject().put("end_time", LocalDate.parse(day.getKey()).plusDays(1) + "T08:00:00+0000")
                            .set("value", day.getValue());
                }
            }
            if ("total_value".equals(query.get("metric_type"))) {
                entry.putObject("total_value").put("value", total);
            } else {
                entry.set("values", dayValues);
            }
        }
        send(exchange, 200, mapper.createObjectNode().set("data", result).toString());
    }

    /** The insight rows of a report run's ad account within its time range. */
    private List<JsonNode> reportRows(String[] report) throws IOException {
        JsonNode range = report[1] != null ? mapper.readTree(report[1]) : null;
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : data.path("adInsights").path(report[0])) {
            String day = row.path("date_start").asText();
            if (range == null || (day.compareTo(range.path("since").asText()) >= 0 && day.compareTo(range.path("until").asText()) <= 0)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One page of {@code limit} rows from {@code offset}, with a {@code paging.next} link to the rest. */
    private void page(HttpExchange exchange, List<JsonNode> rows, Map<String, String> query) throws IOException {
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        ObjectNode result = mapper.createObjectNode();
        result.putArray("data").addAll(rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size())));
        if (offset + limit < rows.size()) {
            String rawQuery = exchange.getRequestURI().getRawQuery().replaceAll("(^|&)offset=[^&]*", "");
            result.putObject("paging").put("next", "http://127.0.0.1:" + getPort() + exchange.getRequestURI().getPath() + "?"
                    + rawQuery.replaceAll("^&", "") + "&offset=" + (offset + limit));
        }
        send(exchange, 200, result.toString());
    }

    private boolean knownToken(String token) {
        if (token == null) {
            return false;
        }
        if (token.equals(data.path("token").asText())) {
            return true;
        }
        for (JsonNode page : data.path("pages")) {
            if (token.equals(page.path("access_token").asText())) {
                return true;
            }
        }
        return false;
    }

    private List<JsonNode> list(JsonNode array) {
        List<JsonNode> rows = new ArrayList<>();
        array.forEach(rows::add);
        return rows;
    }

    private String error(String message, int code) {
        ObjectNode error = mapper.createObjectNode();
        error.putObject("error").put("message", message).put("type", "OAuthException").put("code", code);
        return error.toString();
    }
}
