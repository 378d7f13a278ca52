/*
 * Stand-in Eloqua server (a vendor's whole platform is not rebuilt here): it serves, from a data file,
 * only the REST, OData and Bulk API calls that the Eloqua driver makes, so that the driver's code can
 * run in tests and tries. It is compiled with the build and left out of the driver jar.
 */
package de.galvevel.jdbc.stubs.eloqua;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static de.galvevel.jdbc.stubs.StandInHttp.params;
import static de.galvevel.jdbc.stubs.StandInHttp.send;

/**
 * Serves on the loopback interface, from a JSON data file:
 * <pre>
 * { "credentials": "Company\\User:Password",
 *   "rest": { "/campaigns": [ { "id": "1", "name": "Spring", "createdAt": "1700000000" } ] },
 *   "customObjects": [ { "name": "Event", "uri": "/customObjects/1" } ],
 *   "bulk": { "/accounts": { "fields": [ { "name": "Company", "internalName": "M_CompanyName", "dataType": "string",
 *                                          "statement": "{{Account.Field(M_CompanyName)}}" } ],
 *                            "items": [ { "M_CompanyName": "Acme" } ] } },
 *   "odata": { "accountactivity": { "AccountActivity": { "key": [ "ActivityId" ],
 *                 "properties": { "ActivityId": "Edm.Int32" }, "rows": [ { "ActivityId": 1 } ] } } } }
 * </pre>
 * Start: {@code java ... EloquaStandInServer <port> <data file>}; the driver's URL is then
 * {@code jdbc:eloqua:http://127.0.0.1:<port>}.
 */
public class EloquaStandInServer {

    private final ObjectMapper mapper = new ObjectMapper();

    private final JsonNode data;

    private final HttpServer server;

    private final AtomicInteger ids = new AtomicInteger();

    /** Bulk exports and syncs: uri to the bulk table, the fields and the filter of the export. */
    private final Map<String, JsonNode> exports = new ConcurrentHashMap<>();

    private final Map<String, JsonNode> syncs = new ConcurrentHashMap<>();

    public EloquaStandInServer(int port, File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "application/json", "{\"error\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        EloquaStandInServer server = new EloquaStandInServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Eloqua stand-in listening on http://127.0.0.1:" + server.getPort());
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
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = authorization == null || !authorization.startsWith("Basic ") ? ""
                : new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        // Only HTTP Basic credentials equal to the data file's string pass. Eloqua also accepts
        // OAuth 2 bearer tokens, which get 401 here.
        if (!credentials.equals(data.path("credentials").asText())) {
            send(exchange, 401, "application/json", "{\"error\":\"Unauthorized\"}");
            return;
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        Matcher odata = Pattern.compile("/api/odata/(\\w+)/1/(\\$metadata|\\w+)").matcher(path);
        if ("GET".equals(method) && path.startsWith("/api/rest/2.0/assets/")) {
            rest(exchange, data.path("rest").get(path.substring("/api/rest/2.0/assets".length())), query);
        } else if ("GET".equals(method) && odata.matches()) {
            if ("$metadata".equals(odata.group(2))) {
                metadata(exchange, data.path("odata").path(odata.group(1)));
            } else {
                odata(exchange, entity(data.path("odata").path(odata.group(1)), odata.group(2)), query);
            }
        } else if (path.startsWith("/api/bulk/2.0/")) {
            bulk(exchange, method, path.substring("/api/bulk/2.0".length()), query);
        } else {
            send(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
        }
    }

    /** REST assets: pages of {@code count} elements, {@code search} as name='value', {@code orderBy} a field. */
    private void rest(HttpExchange exchange, JsonNode elements, Map<String, String> query) throws IOException {
        if (elements == null) {
            send(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
            return;
        }
        List<JsonNode> rows = new ArrayList<>();
        elements.forEach(rows::add);
        String search = query.get("search");
        if (search != null) {
            Matcher m = Pattern.compile("(\\w+)='?((?:[^']|'')*?)'?").matcher(search);
            if (!m.matches()) {
                send(exchange, 400, "application/json", "{\"error\":\"Invalid search " + search.replace("\"", "'") + "\"}");
                return;
            }
            String value = m.group(2).replace("''", "'");
            rows.removeIf(row -> !Pattern.compile(Pattern.quote(value).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE)
                    .matcher(row.path(m.group(1)).asText()).matches());
        }
        String orderBy = query.get("orderBy");
        if (orderBy != null) {
            Matcher m = Pattern.compile("(?i)(\\w+?)\\s*(ASC|DESC)?").matcher(orderBy);
            if (m.matches()) {
                Comparator<JsonNode> order = Comparator.comparing(row -> row.path(m.group(1)).asText());
                rows.sort("DESC".equalsIgnoreCase(m.group(2)) ? order.reversed() : order);
            }
        }
        int count = Integer.parseInt(query.getOrDefault("count", "1000"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        ObjectNode result = mapper.createObjectNode();
        result.set("elements", page(rows, (page - 1) * count, count));
        result.put("page", page).put("pageSize", count).put("total", rows.size());
        sendJson(exchange, result);
    }

    /** The EDMX document of an OData group: its entity types with keys and property types. */
    private void metadata(HttpExchange exchange, JsonNode group) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\"><edmx:DataServices>"
                + "<Schema Namespace=\"Eloqua\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">");
        for (Iterator<Map.Entry<String, JsonNode>> it = group.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entity = it.next();
            xml.append("<EntityType Name=\"").append(entity.getKey()).append("\"><Key>");
            entity.getValue().path("key").forEach(key -> xml.append("<PropertyRef Name=\"").append(key.asText()).append("\"/>"));
            xml.append("</Key>");
            entity.getValue().path("properties").fields().forEachRemaining(property -> xml.append("<Property Name=\"")
                    .append(property.getKey()).append("\" Type=\"").append(property.getValue().asText()).append("\"/>"));
            xml.append("</EntityType>");
        }
        send(exchange, 200, "application/xml", xml.append("</Schema></edmx:DataServices></edmx:Edmx>").toString());
    }

    /** OData rows: {@code $top}, {@code $skip}, {@code $select} and {@code $count=true}. */
    private void odata(HttpExchange exchange, JsonNode entity, Map<String, String> query) throws IOException {
        if (entity == null || query.containsKey("$filter") || query.containsKey("$orderby")) {
            send(exchange, entity == null ? 404 : 400, "application/json", "{\"error\":\"Not supported by the stand-in\"}");
            return;
        }
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : entity.path("rows")) {
            ObjectNode selected = mapper.createObjectNode();
            for (String name : query.getOrDefault("$select", "").split(",")) {
                if (row.has(name)) {
                    selected.set(name, row.get(name));
                }
            }
            rows.add(selected);
        }
        ObjectNode result = mapper.createObjectNode();
        if ("true".equals(query.get("$count"))) {
            result.put("@odata.count", rows.size());
        }
        result.set("value", page(rows, Integer.parseInt(query.getOrDefault("$skip", "0")), Integer.parseInt(query.getOrDefault("$top", "1000"))));
        sendJson(exchange, result);
    }

    /** Bulk API: custom objects, fields, exports, syncs and the data of a finished sync. */
    private void bulk(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        Matcher fields = Pattern.compile("(/.+)/fields").matcher(path);
        Matcher export = Pattern.compile("(/.+)/exports").matcher(path);
        Matcher sync = Pattern.compile("(/syncs/\\d+)(/data)?").matcher(path);
        if ("GET".equals(method) && path.equals("/customObjects")) {
            sendJson(exchange, mapper.createObjectNode().set("items", data.path("customObjects")));
        } else if ("GET".equals(method) && fields.matches() && data.path("bulk").has(fields.group(1))) {
            sendJson(exchange, mapper.createObjectNode().set("items", data.path("bulk").get(fields.group(1)).path("fields")));
        } else if ("POST".equals(method) && export.matches() && data.path("bulk").has(export.group(1))) {
            JsonNode definition = mapper.readTree(exchange.getRequestBody());
            // one comparison of a field with a value: '{{field statement}}' = 'value'
            Matcher filter = Pattern.compile("'(\\{\\{.+?}})' *= *'((?:[^']|'')*)'").matcher(definition.path("filter").asText());
            String filterField = null;
            for (JsonNode f : data.path("bulk").get(export.group(1)).path("fields")) {
                if (filter.matches() && f.path("statement").asText().equals(filter.group(1))) {
                    filterField = f.path("internalName").asText();
                }
            }
            if (definition.has("filter") && filterField == null) {
                send(exchange, 400, "application/json", "{\"error\":\"Invalid filter " + definition.path("filter").asText().replace("\"", "'") + "\"}");
                return;
            }
            String uri = export.group(1) + "/exports/" + ids.incrementAndGet();
            ObjectNode exported = mapper.createObjectNode().put("table", export.group(1));
            exported.set("fields", definition.path("fields"));
            if (filterField != null) {
                exported.put("filterField", filterField).put("filterValue", filter.group(2).replace("''", "'"));
            }
            exports.put(uri, exported);
            sendJson(exchange, mapper.createObjectNode().put("uri", uri).put("name", definition.path("name").asText()));
        } else if ("POST".equals(method) && path.equals("/syncs")) {
            JsonNode exported = exports.get(mapper.readTree(exchange.getRequestBody()).path("syncedInstanceUri").asText());
            if (exported == null) {
                send(exchange, 400, "application/json", "{\"error\":\"Unknown export\"}");
                return;
            }
            String uri = "/syncs/" + ids.incrementAndGet();
            syncs.put(uri, exported);
            sendJson(exchange, mapper.createObjectNode().put("uri", uri).put("status", "pending"));
        } else if ("GET".equals(method) && sync.matches() && syncs.containsKey(sync.group(1))) {
            if (sync.group(2) == null) {
                // A known sync reports success the first time it is asked. In Eloqua a sync can
                // stay pending or active for a while before it reaches success.
                sendJson(exchange, mapper.createObjectNode().put("uri", sync.group(1)).put("status", "success"));
                return;
            }
            JsonNode exported = syncs.get(sync.group(1));
            JsonNode table = data.path("bulk").get(exported.path("table").asText());
            List<JsonNode> items = new ArrayList<>();
            for (JsonNode record : table.path("items")) {
                if (exported.has("filterField")
                        && !record.path(exported.path("filterField").asText()).asText().equals(exported.path("filterValue").asText())) {
                    continue;
                }
                ObjectNode item = mapper.createObjectNode();
                exported.path("fields").fields().forEachRemaining(field -> {
                    for (JsonNode f : table.path("fields")) {
                        if (f.path("statement").asText().equals(field.getValue().asText())) {
                            item.put(field.getKey(), record.path(f.path("internalName").asText()).asText(""));
                        }
                    }
                });
                items.add(item);
            }
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "1000"));
            ObjectNode result = mapper.createObjectNode();
            result.set("items", page(items, offset, limit));
            result.put("totalResults", items.size()).put("hasMore", offset + limit < items.size());
            sendJson(exchange, result);
        } else {
            send(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
        }
    }

    private static JsonNode entity(JsonNode group, String name) {
        for (Iterator<String> it = group.fieldNames(); it.hasNext();) {
            String entity = it.next();
            if (entity.equalsIgnoreCase(name)) {
                return group.get(entity);
            }
        }
        return null;
    }

    private ArrayNode page(List<JsonNode> rows, int from, int size) {
        ArrayNode page = mapper.createArrayNode();
        for (int i = Math.max(from, 0); i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private void sendJson(HttpExchange exchange, JsonNode body) throws IOException {
        send(exchange, 200, "application/json", mapper.writeValueAsString(body));
    }
}
