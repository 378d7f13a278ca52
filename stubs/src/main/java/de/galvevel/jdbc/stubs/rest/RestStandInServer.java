/*
 * Stand-in REST server: any REST API can be behind the REST driver and none can be had here, so this
 * small server serves JSON collections from a data file, with paging, equality filters, writes and an
 * OAuth2 token endpoint, for the driver's tests and tries. It is compiled with the build and left out
 * of the driver jar.
 */
package de.galvevel.jdbc.stubs.rest;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
 * { "clients": { "&lt;client id&gt;": "&lt;secret&gt;" }, "users": { "&lt;user&gt;": "&lt;password&gt;" },
 *   "tokens": [ "&lt;bearer token&gt;" ], "apikeys": [ "&lt;key&gt;" ], "jwt": { "issuer": "...", "secret": "..." },
 *   "redirects": { "/old": "/new" },
 *   "collections": { "/users": { "protected": true, "tabular": false, "rateLimited": 1,
 *                                "rows": [ { "id": 1, "name": "Ann" } ] } } }
 * </pre>
 * A collection path may hold {@code {placeholders}} that filter by the field of that name; its rows
 * are served as {@code {"data": [...], "total": n, "next": url}} (tabular collections as
 * {@code {"columns": [...], "rows": [[...]], ...}}), paged by {@code limit} with {@code offset} or
 * {@code page}; {@code filter} (field='value' AND ...) and every other query parameter filter by
 * equality, {@code sort} orders ({@code name} or {@code name desc}). POST adds a row, PUT and PATCH
 * change and DELETE removes the row {@code <collection>/<id>}. Protected collections want one of the
 * credentials of the data file: Basic, a bearer token, an OAuth2 token of {@code /oauth2/token}, a JWT
 * signed with the jwt secret, or an API key (header {@code X-API-Key} or query parameter
 * {@code api_key}). {@code rateLimited} answers the first n requests with 429 and Retry-After.
 * Start: {@code java ... RestStandInServer <port> <data file>}.
 */
public class RestStandInServer {

    private static final Set<String> CONTROL_PARAMS = Set.of("limit", "offset", "page", "sort", "fields", "expand", "filter", "api_key");

    private final ObjectMapper mapper = new ObjectMapper();

    private final JsonNode data;

    private final Map<String, List<ObjectNode>> collections = new LinkedHashMap<>();

    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    private final Map<String, String> deviceCodes = new ConcurrentHashMap<>();

    private final HttpServer server;

    public RestStandInServer(int port, File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
        for (Iterator<Map.Entry<String, JsonNode>> it = data.path("collections").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> collection = it.next();
            List<ObjectNode> rows = new ArrayList<>();
            collection.getValue().path("rows").forEach(row -> rows.add((ObjectNode) row.deepCopy()));
            collections.put(collection.getKey(), rows);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "{\"error\":\"" + e.toString().replace("\"", "'") + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        RestStandInServer server = new RestStandInServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("REST stand-in listening on http://127.0.0.1:" + server.getPort());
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
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = params(rawQuery);
        if ("POST".equals(method) && path.startsWith("/oauth2/")) {
            oauth2(exchange, path, params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            return;
        }
        String redirect = data.path("redirects").path(path).asText(null);
        if (redirect != null) {
            exchange.getResponseHeaders().set("Location", redirect + (rawQuery != null ? "?" + rawQuery : ""));
            exchange.sendResponseHeaders(307, -1);
            return;
        }
        for (Map.Entry<String, List<ObjectNode>> collection : collections.entrySet()) {
            Matcher item = pattern(collection.getKey() + "/{id}").matcher(path);
            Matcher all = pattern(collection.getKey()).matcher(path);
            if (!item.matches() && !all.matches()) {
                continue;
            }
            JsonNode config = data.path("collections").path(collection.getKey());
            if (config.path("protected").asBoolean() && !authorized(exchange, query)) {
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            int count = requestCounts.merge(collection.getKey(), 1, Integer::sum);
            if (count <= config.path("rateLimited").asInt()) {
                exchange.getResponseHeaders().set("Retry-After", "1");
                send(exchange, 429, "{\"error\":\"too many requests\"}");
                return;
            }
            Map<String, String> placeholders = item.matches() ? placeholders(collection.getKey() + "/{id}", item)
                    : placeholders(collection.getKey(), all);
            if (all.matches() && "GET".equals(method)) {
                list(exchange, config, collection.getValue(), placeholders, query, rawQuery);
            } else if (all.matches() && "POST".equals(method)) {
                ObjectNode row = (ObjectNode) mapper.readTree(exchange.getRequestBody());
                placeholders.forEach(row::put);
                if (!row.has("id")) {
                    row.put("id", collection.getValue().stream().mapToLong(r -> r.path("id").asLong()).max().orElse(0) + 1);
                }
                collection.getValue().add(row);
                send(exchange, 201, row.toString());
            } else if (item.matches()) {
                ObjectNode row = find(collection.getValue(), placeholders);
                if (row == null) {
                    send(exchange, 404, "{\"error\":\"not found\"}");
                } else if ("GET".equals(method)) {
                    send(exchange, 200, row.toString());
                } else if ("PUT".equals(method) || "PATCH".equals(method)) {
                    row.setAll((ObjectNode) mapper.readTree(exchange.getRequestBody()));
                    send(exchange, 200, row.toString());
                } else if ("DELETE".equals(method)) {
                    collection.getValue().remove(row);
                    exchange.sendResponseHeaders(204, -1);
                } else {
                    send(exchange, 405, "{\"error\":\"method not allowed\"}");
                }
            } else {
                send(exchange, 405, "{\"error\":\"method not allowed\"}");
            }
            return;
        }
        send(exchange, 404, "{\"error\":\"not found\"}");
    }

    /** A page of the rows that match the path placeholders and the filters, in the requested order. */
    private void list(HttpExchange exchange, JsonNode config, List<ObjectNode> all, Map<String, String> placeholders,
            Map<String, String> query, String rawQuery) throws IOException {
        Map<String, String> conditions = new LinkedHashMap<>(placeholders);
        query.forEach((name, value) -> {
            if (!CONTROL_PARAMS.contains(name)) {
                conditions.put(name, value);
            }
        });
        if (query.containsKey("filter")) {
            for (String part : query.get("filter").split("(?i)\\s+AND\\s+")) {
                Matcher m = Pattern.compile("\\s*(\\w+)\\s*=\\s*'?([^']*)'?\\s*").matcher(part);
                if (!m.matches()) {
                    send(exchange, 400, "{\"error\":\"invalid filter " + part.replace("\"", "'") + "\"}");
                    return;
                }
                conditions.put(m.group(1), m.group(2));
            }
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : all) {
            if (conditions.entrySet().stream().allMatch(c -> row.path(c.getKey()).asText().equals(c.getValue()))) {
                rows.add(row);
            }
        }
        if (query.containsKey("sort")) {
            String[] sort = query.get("sort").trim().split("\\s+");
            Comparator<ObjectNode> order = Comparator.comparing(row -> row.path(sort[0]).asText());
            rows.sort(sort.length > 1 && "desc".equalsIgnoreCase(sort[1]) ? order.reversed() : order);
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        int offset = query.containsKey("page") ? (Integer.parseInt(query.get("page")) - 1) * limit
                : Integer.parseInt(query.getOrDefault("offset", "0"));
        List<ObjectNode> page = rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()));
        ObjectNode result = mapper.createObjectNode();
        if (config.path("tabular").asBoolean()) {
            ArrayNode columns = result.putArray("columns");
            ArrayNode values = result.putArray("rows");
            if (!all.isEmpty()) {
                all.get(0).fieldNames().forEachRemaining(columns::add);
            }
            for (ObjectNode row : page) {
                ArrayNode line = values.addArray();
                columns.forEach(column -> line.add(row.get(column.asText())));
            }
        } else {
            result.putArray("data").addAll(new ArrayList<>(page));
        }
        result.put("total", rows.size());
        if (offset + limit < rows.size()) {
            String others = rawQuery == null ? "" : rawQuery.replaceAll("(^|&)(offset|page)=[^&]*", "").replaceAll("^&", "");
            result.put("next", "http://127.0.0.1:" + getPort() + exchange.getRequestURI().getPath() + "?"
                    + (others.isEmpty() ? "" : others + "&") + "offset=" + (offset + limit));
        } else {
            result.putNull("next");
        }
        send(exchange, 200, result.toString());
    }

    /** OAuth2: client credentials and device code grants (the device is approved at once). */
    private void oauth2(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        // The client is identified only from form fields; OAuth2 also lets a client authenticate
        // with a Basic Authorization header, which this stub never reads. A request that leaves
        // out client_secret passes this check on its client id alone.
        String secret = data.path("clients").path(form.getOrDefault("client_id", "")).asText(null);
        if (secret == null || (form.containsKey("client_secret") && !secret.equals(form.get("client_secret")))) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        if (path.equals("/oauth2/devicecode")) {
            String deviceCode = UUID.randomUUID().toString();
            deviceCodes.put(deviceCode, form.get("client_id"));
            // The user code is fixed and nothing is served at the verification URI. The expires_in
            // of 60 is never enforced, and unlike RFC 8628 the token endpoint never answers
            // authorization_pending or slow_down.
            send(exchange, 200, mapper.createObjectNode().put("device_code", deviceCode).put("user_code", "WDJB-MJHT")
                    .put("verification_uri", "http://127.0.0.1:" + getPort() + "/device").put("expires_in", 60)
                    .put("interval", 1).toString());
            return;
        }
        String grant = form.getOrDefault("grant_type", "");
        // Any grant type ending in device_code is taken, where RFC 8628 names
        // urn:ietf:params:oauth:grant-type:device_code. Removing the code makes it good for one
        // token only.
        boolean granted = "client_credentials".equals(grant) && secret.equals(form.get("client_secret"))
                || grant.endsWith("device_code") && form.get("client_id").equals(deviceCodes.remove(form.getOrDefault("device_code", "")));
        if (!path.equals("/oauth2/token") || !granted) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        // Issued tokens stay valid as long as the server runs, although expires_in says 3600
        // seconds, and no refresh token is given.
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        send(exchange, 200, mapper.createObjectNode().put("access_token", token).put("token_type", "Bearer")
                .put("expires_in", 3600).toString());
    }

    private boolean authorized(HttpExchange exchange, Map<String, String> query) {
        String apiKey = exchange.getRequestHeaders().getFirst("X-API-Key");
        for (JsonNode key : data.path("apikeys")) {
            if (key.asText().equals(apiKey) || key.asText().equals(query.get("api_key"))) {
                return true;
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            return false;
        }
        if (authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            return credentials.length == 2 && credentials[1].equals(data.path("users").path(credentials[0]).asText(null));
        }
        // The Bearer prefix is matched case-sensitively, while HTTP treats scheme names
        // case-insensitively. A header with any other scheme is compared whole, scheme included,
        // against the known tokens.
        String token = authorization.replaceFirst("^Bearer ", "");
        for (JsonNode known : data.path("tokens")) {
            if (known.asText().equals(token)) {
                return true;
            }
        }
        return issuedTokens.contains(token) || validJwt(token);
    }

    /** An HS256 JWT of the data file's issuer, signed with its secret and not expired. */
    private boolean validJwt(String token) {
        // Unlike a full JWT check, the header part is never read, so its alg is not checked, and
        // nbf and aud are ignored. A token without exp reads as 0 and is refused, though RFC 7519
        // makes exp optional.
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !data.has("jwt")) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(data.path("jwt").path("secret").asText().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
            JsonNode claims = mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return signature.equals(parts[2]) && data.path("jwt").path("issuer").asText().equals(claims.path("iss").asText())
                    && claims.path("exp").asLong() > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    private static ObjectNode find(List<ObjectNode> rows, Map<String, String> placeholders) {
        for (ObjectNode row : rows) {
            if (placeholders.entrySet().stream().allMatch(p -> row.path(p.getKey()).asText().equals(p.getValue()))) {
                return row;
            }
        }
        return null;
    }

    private static Pattern pattern(String template) {
        return Pattern.compile(Pattern.quote(template).replaceAll("\\{\\w+\\}", "\\\\E([^/]+)\\\\Q"));
    }

    private static Map<String, String> placeholders(String template, Matcher matcher) {
        Map<String, String> values = new LinkedHashMap<>();
        Matcher names = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        for (int group = 1; names.find(); group++) {
            values.put(names.group(1), URLDecoder.decode(matcher.group(group), StandardCharsets.UTF_8));
        }
        return values;
    }
}
