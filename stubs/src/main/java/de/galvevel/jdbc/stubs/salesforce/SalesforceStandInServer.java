/*
 * Stand-in Salesforce server (a vendor's whole platform is not rebuilt here): it serves, from a data
 * file, only the REST and Bulk API 2.0 calls that the Salesforce driver makes, so that the driver's
 * code can run in tests and tries. It is compiled with the build and left out of the driver jar.
 */
package de.galvevel.jdbc.stubs.salesforce;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
 * { "clients": { "&lt;client_id&gt;": "&lt;client_secret&gt;" }, "users": { "&lt;user&gt;": "&lt;password&gt;" },
 *   "objects": { "Opportunity": { "labelPlural": "Opportunities",
 *       "fields": [ { "name": "Id", "label": "Opportunity ID", "type": "id", "length": 18, "picklistValues": [] } ],
 *       "records": [ { "Id": "006A1", ... } ] } } }
 * </pre>
 * Start: {@code java ... SalesforceStandInServer <port> <data file>}; the driver's URL is then
 * {@code jdbc:salesforce:http://127.0.0.1:<port>/services}.
 */
public class SalesforceStandInServer {

    /**
     * Only API version 58.0 is served. Salesforce answers every version it supports, while here
     * other versions fall through to the 404 NOT_FOUND answer.
     */
    private static final String DATA = "/services/data/v58.0";

    /**
     * Only a SELECT of plain field names FROM one object is taken, with an optional WHERE of
     * quoted-string equalities joined by AND. SOQL that Salesforce runs, such as ORDER BY, LIMIT
     * or relationship fields, gets 400 INVALIDJOB here, either from this pattern or from the field
     * and condition checks.
     */
    private static final Pattern SOQL = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*");

    private static final Pattern CONDITION = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*");

    private final ObjectMapper mapper = new ObjectMapper();

    private final JsonNode data;

    private final HttpServer server;

    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();

    /** Query jobs: the CSV lines of their result, header first. */
    private final Map<String, List<String>> jobs = new ConcurrentHashMap<>();

    public SalesforceStandInServer(int port, File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "application/json", "[{\"errorCode\":\"UNKNOWN_EXCEPTION\",\"message\":\"" + e + "\"}]");
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        SalesforceStandInServer server = new SalesforceStandInServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Salesforce stand-in listening on http://127.0.0.1:" + server.getPort() + "/services");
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

    /** The query jobs that were created and not yet deleted. */
    public int getJobCount() {
        return jobs.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method) && path.equals("/services/oauth2/token")) {
            token(exchange);
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Tokens never expire here and are good for every path, unlike Salesforce sessions, which
        // time out.
        if (authorization == null || !tokens.containsKey(authorization.replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, "application/json", "[{\"errorCode\":\"INVALID_SESSION_ID\",\"message\":\"Session expired or invalid\"}]");
            return;
        }
        Matcher describe = Pattern.compile(DATA + "/sobjects/(\\w+)/describe/?").matcher(path);
        Matcher job = Pattern.compile(DATA + "/jobs/query/([\\w-]+)(/results)?").matcher(path);
        if ("GET".equals(method) && path.matches(DATA + "/sobjects/?")) {
            ArrayNode sobjects = mapper.createArrayNode();
            data.path("objects").fields().forEachRemaining(e -> sobjects.addObject().put("name", e.getKey())
                    .put("labelPlural", e.getValue().path("labelPlural").asText(e.getKey())));
            sendJson(exchange, 200, mapper.createObjectNode().set("sobjects", sobjects));
        } else if ("GET".equals(method) && describe.matches()) {
            JsonNode object = object(describe.group(1));
            if (object == null) {
                send(exchange, 404, "application/json", "[{\"errorCode\":\"NOT_FOUND\",\"message\":\"The requested resource does not exist\"}]");
                return;
            }
            ArrayNode fields = mapper.createArrayNode();
            for (JsonNode field : object.path("fields")) {
                ObjectNode f = fields.addObject();
                f.put("name", field.path("name").asText()).put("label", field.path("label").asText(field.path("name").asText()))
                        .put("type", field.path("type").asText()).put("length", field.path("length").asInt())
                        .put("byteLength", field.path("length").asInt() * 3).put("precision", field.path("precision").asInt())
                        .put("scale", field.path("scale").asInt());
                f.set("picklistValues", field.has("picklistValues") ? field.get("picklistValues") : mapper.createArrayNode());
            }
            sendJson(exchange, 200, mapper.createObjectNode().set("fields", fields));
        } else if ("POST".equals(method) && path.matches(DATA + "/jobs/query/?")) {
            createJob(exchange);
        } else if ("GET".equals(method) && job.matches() && jobs.containsKey(job.group(1))) {
            if (job.group(2) == null) {
                // A job reports JobComplete at once, skipping the InProgress state a Salesforce
                // query job passes through, so a client polling the status sees completion on the
                // first check. The answer carries only id and state.
                sendJson(exchange, 200, mapper.createObjectNode().put("id", job.group(1)).put("state", "JobComplete"));
            } else {
                results(exchange, jobs.get(job.group(1)), Integer.parseInt(query.getOrDefault("maxRecords", "10000")),
                        Integer.parseInt(query.getOrDefault("locator", "0")));
            }
        } else if ("DELETE".equals(method) && job.matches() && job.group(2) == null) {
            jobs.remove(job.group(1));
            exchange.sendResponseHeaders(204, -1);
        } else {
            send(exchange, 404, "application/json", "[{\"errorCode\":\"NOT_FOUND\",\"message\":\"The requested resource does not exist\"}]");
        }
    }

    /** OAuth 2.0 token: client credentials, or the password grant with a user as well. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean client = form.get("client_secret") != null
                && form.get("client_secret").equals(data.path("clients").path(form.getOrDefault("client_id", "")).asText(null));
        boolean granted = "client_credentials".equals(form.get("grant_type")) || ("password".equals(form.get("grant_type"))
                && form.get("password") != null && form.get("password").equals(data.path("users").path(form.getOrDefault("username", "")).asText(null)));
        if (!client || !granted) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"authentication failure\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, true);
        // Salesforce's token response also carries instance_url, id, issued_at and signature; this
        // one has only access_token and token_type.
        sendJson(exchange, 200, mapper.createObjectNode().put("access_token", token).put("token_type", "Bearer"));
    }

    /** A Bulk API 2.0 query job: projects the named fields of the records that match the conditions. */
    private void createJob(HttpExchange exchange) throws IOException {
        String soql = mapper.readTree(exchange.getRequestBody()).path("query").asText();
        Matcher m = SOQL.matcher(soql);
        JsonNode object = m.matches() ? object(m.group(2)) : null;
        if (object == null) {
            send(exchange, 400, "application/json", "[{\"errorCode\":\"INVALIDJOB\",\"message\":\"Cannot run query: " + soql.replace("\"", "'").replaceAll("\\s+", " ") + "\"}]");
            return;
        }
        List<String> fields = new ArrayList<>();
        for (String field : m.group(1).split(",")) {
            fields.add(fieldName(object, field.trim()));
        }
        Map<String, String> conditions = new HashMap<>();
        if (m.group(3) != null) {
            for (String part : m.group(3).split("(?i)\\s+AND\\s+")) {
                Matcher c = CONDITION.matcher(part);
                if (!c.matches() || fieldName(object, c.group(1)) == null) {
                    send(exchange, 400, "application/json", "[{\"errorCode\":\"INVALIDJOB\",\"message\":\"Unsupported condition: " + part.replace("\"", "'") + "\"}]");
                    return;
                }
                conditions.put(fieldName(object, c.group(1)), c.group(2).replaceAll("\\\\(.)", "$1"));
            }
        }
        if (fields.contains(null)) {
            send(exchange, 400, "application/json", "[{\"errorCode\":\"INVALIDJOB\",\"message\":\"No such column in " + m.group(1).replace("\"", "'") + "\"}]");
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add(csv(fields));
        for (JsonNode record : object.path("records")) {
            boolean matches = true;
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                matches &= condition.getValue().equals(record.path(condition.getKey()).asText());
            }
            if (matches) {
                List<String> values = new ArrayList<>();
                for (String field : fields) {
                    values.add(record.path(field).isNull() || record.path(field).isMissingNode() ? "" : record.path(field).asText());
                }
                lines.add(csv(values));
            }
        }
        String id = "750" + UUID.randomUUID().toString().replace("-", "").substring(0, 15);
        jobs.put(id, lines);
        sendJson(exchange, 200, mapper.createObjectNode().put("id", id).put("operation", "query").put("state", "UploadComplete"));
    }

    /** One page of a job's CSV result; the locator is the index of the next record. */
    private void results(HttpExchange exchange, List<String> lines, int maxRecords, int from) throws IOException {
        int to = Math.min(lines.size() - 1, from + maxRecords);
        StringBuilder body = new StringBuilder(lines.get(0)).append('\n');
        for (int i = from + 1; i <= to; i++) {
            body.append(lines.get(i)).append('\n');
        }
        exchange.getResponseHeaders().add("Sforce-Locator", to < lines.size() - 1 ? String.valueOf(to) : "null");
        exchange.getResponseHeaders().add("Sforce-NumberOfRecords", String.valueOf(to - from));
        send(exchange, 200, "text/csv", body.toString());
    }

    private JsonNode object(String name) {
        for (Iterator<String> it = data.path("objects").fieldNames(); it.hasNext();) {
            String objectName = it.next();
            if (objectName.equalsIgnoreCase(name)) {
                return data.path("objects").get(objectName);
            }
        }
        return null;
    }

    private static String fieldName(JsonNode object, String name) {
        for (JsonNode field : object.path("fields")) {
            if (field.path("name").asText().equalsIgnoreCase(name)) {
                return field.path("name").asText();
            }
        }
        return null;
    }

    private static String csv(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) {
            boolean quote = value.contains(",") || value.contains("\"") || value.contains("\n");
            quoted.add(quote ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
        }
        return String.join(",", quoted);
    }

    private void sendJson(HttpExchange exchange, int status, JsonNode body) throws IOException {
        send(exchange, status, "application/json", mapper.writeValueAsString(body));
    }
}
