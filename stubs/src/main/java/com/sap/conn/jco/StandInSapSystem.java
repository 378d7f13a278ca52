/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A plain stand-in SAP system: users and tables (DD02L, DD02T, DD03L and data tables) from the JSON
 * data file that the system property {@value #DATA_FILE_PROPERTY} names, read by RFC_READ_TABLE.
 * <pre>
 * { "users": { "DEVELOPER": "secret" },
 *   "tables": { "MARA": { "fields": [ { "name": "MATNR", "type": "C", "length": 18, "text": "Material" } ],
 *                         "rows": [ [ "M-01" ] ] } } }
 * </pre>
 */
final class StandInSapSystem {

    static final String DATA_FILE_PROPERTY = "sap.standin.data";

    private static final Pattern CONDITION = Pattern.compile("(?i)\\s*(\\w+)\\s*(=|\\bEQ\\b|\\bLIKE\\b)\\s*'((?:[^']|'')*)'\\s*");

    private final JsonNode data;

    private StandInSapSystem(JsonNode data) {
        this.data = data;
    }

    /** The system of the data file that the system property names. */
    static StandInSapSystem get() throws JCoException {
        String file = System.getProperty(DATA_FILE_PROPERTY);
        if (file == null) {
            throw new JCoException("JCO_ERROR_COMMUNICATION", "No SAP system: set the system property " + DATA_FILE_PROPERTY);
        }
        try {
            return new StandInSapSystem(new ObjectMapper().readTree(new File(file)));
        } catch (IOException e) {
            throw new JCoException("JCO_ERROR_COMMUNICATION", "Cannot read " + file + ": " + e.getMessage());
        }
    }

    /** Refuses an unknown user or a wrong password. */
    void logon(Properties properties) throws JCoException {
        String user = properties.getProperty("jco.client.user", "");
        JsonNode password = data.path("users").get(user.toUpperCase());
        if (password == null || !password.asText().equals(properties.getProperty("jco.client.passwd"))) {
            throw new JCoException("JCO_ERROR_LOGON_FAILURE", "Name or password is incorrect (repeat logon)");
        }
    }

    /** RFC_READ_TABLE: QUERY_TABLE, DELIMITER, ROWCOUNT, NO_DATA; tables OPTIONS, FIELDS and DATA. */
    void readTable(JCoParameterList imports, JCoParameterList tables) throws JCoException {
        String tableName = imports.getString("QUERY_TABLE");
        JsonNode table = data.path("tables").get(tableName);
        if (table == null) {
            throw new AbapException("TABLE_NOT_AVAILABLE", "Table " + tableName + " not available");
        }
        List<JsonNode> allFields = new ArrayList<>();
        table.path("fields").forEach(allFields::add);

        // the requested fields, all of them when none is named
        JCoTable fields = tables.getTable("FIELDS");
        List<Integer> selected = new ArrayList<>();
        for (Map<String, String> row : fields.rows()) {
            selected.add(fieldIndex(allFields, row.get("FIELDNAME")));
        }
        if (selected.isEmpty()) {
            for (int i = 0; i < allFields.size(); i++) {
                selected.add(i);
            }
        }
        fields.clear();
        int offset = 0;
        for (int i : selected) {
            JsonNode field = allFields.get(i);
            fields.appendRow();
            fields.setValue("FIELDNAME", field.path("name").asText());
            fields.setValue("OFFSET", String.valueOf(offset));
            fields.setValue("LENGTH", field.path("length").asText());
            fields.setValue("TYPE", field.path("type").asText("C"));
            fields.setValue("FIELDTEXT", field.path("text").asText(""));
            offset += field.path("length").asInt();
        }

        // the condition: the OPTIONS lines joined into one
        StringBuilder text = new StringBuilder();
        for (Map<String, String> row : tables.getTable("OPTIONS").rows()) {
            text.append(row.get("TEXT")).append(' ');
        }
        List<Integer> conditionFields = new ArrayList<>();
        List<Pattern> values = new ArrayList<>();
        String condition = text.toString().trim();
        if (!condition.isEmpty()) {
            for (String part : condition.split("(?i)\\s+AND\\s+")) {
                Matcher m = CONDITION.matcher(part);
                if (!m.matches()) {
                    throw new AbapException("OPTION_NOT_VALID", "Syntax error in the condition \"" + condition + "\"");
                }
                String value = m.group(3).replace("''", "'");
                boolean like = "LIKE".equalsIgnoreCase(m.group(2));
                conditionFields.add(fieldIndex(allFields, m.group(1)));
                values.add(Pattern.compile(like ? Pattern.quote(value).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q")
                        : Pattern.quote(value)));
            }
        }

        if ("X".equals(imports.getString("NO_DATA"))) {
            return;
        }
        if (!table.path("rows").elements().hasNext()) {
            throw new AbapException("TABLE_WITHOUT_DATA", "Table " + tableName + " has no data");
        }
        JCoTable result = tables.getTable("DATA");
        int rowCount = Integer.parseInt(imports.getString("ROWCOUNT") == null ? "0" : imports.getString("ROWCOUNT"));
        String delimiter = imports.getString("DELIMITER") == null ? "" : imports.getString("DELIMITER");
        for (JsonNode row : table.path("rows")) {
            boolean matches = true;
            for (int c = 0; c < conditionFields.size(); c++) {
                matches &= values.get(c).matcher(row.path(conditionFields.get(c)).asText().trim()).matches();
            }
            if (!matches) {
                continue;
            }
            if (rowCount > 0 && result.getNumRows() >= rowCount) {
                break;
            }
            StringBuilder line = new StringBuilder();
            for (int i : selected) {
                if (line.length() > 0) {
                    line.append(delimiter);
                }
                String value = row.path(i).asText();
                line.append(value);
                for (int pad = value.length(); pad < allFields.get(i).path("length").asInt(); pad++) {
                    line.append(' ');
                }
            }
            result.appendRow();
            result.setValue("WA", line.toString());
        }
    }

    private static int fieldIndex(List<JsonNode> fields, String name) throws AbapException {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).path("name").asText().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new AbapException("FIELD_NOT_VALID", "Field " + name + " not valid");
    }
}
