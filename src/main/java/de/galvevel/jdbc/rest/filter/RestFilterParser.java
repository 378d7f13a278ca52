package de.galvevel.jdbc.rest.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Parsing for query-parameter style filters ({@code param=value AND ...}).
 *
 * <pre>
 * {@code customerId=C12345 AND period=2024-01}
 * </pre>
 *
 * <p><strong>AND-only:</strong> do <em>not</em> use {@code OR} between parameters.
 * Parameters whose names are path parameters can be taken from the leading
 * {@code param=value AND ...} segment; the remaining parameters stay in the filter.
 */
public final class RestFilterParser {

    private RestFilterParser() {}

    /**
     * Parsed filter condition of the form {@code key=value}.
     */
    public static final class ParsedFilter {
        private final String columnName;
        private final String value;
        private final boolean columnValue;

        public ParsedFilter(String columnName, String value, boolean columnValue) {
            this.columnName = columnName;
            this.value = value;
            this.columnValue = columnValue;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getValue() {
            return value;
        }

        public boolean isColumnValue() {
            return columnValue;
        }
    }

    /**
     * Result of splitting leading {@code param=value AND ...} clauses that match path parameter names.
     */
    public static final class PathFilterSplit {
        private final Map<String, String> pathValues;
        private final String remainingFilter;

        public PathFilterSplit(Map<String, String> pathValues, String remainingFilter) {
            this.pathValues = pathValues;
            this.remainingFilter = remainingFilter;
        }

        /** Values for path parameters removed from the leading filter. */
        public Map<String, String> getPathValues() {
            return pathValues;
        }

        /** Remaining filter expression (non-path parameters), may be empty. */
        public String getRemainingFilter() {
            return remainingFilter;
        }
    }

    /**
     * Parses a single-column simple filter like {@code id=10}.
     */
    public static Optional<ParsedFilter> parse(String filterText) {
        // Empty when parsing fails or the filter has zero or several distinct names. "id=1 AND
        // id=2" is accepted as id=2, because repeats collapse to the last value.
        Optional<Map<String, String>> parsed = parseQueryParams(filterText);
        if (parsed.isPresent() && parsed.get().size() == 1) {
            Map.Entry<String, String> entry = parsed.get().entrySet().iterator().next();
            return Optional.of(new ParsedFilter(entry.getKey(), entry.getValue(), true));
        }
        return Optional.empty();
    }

    /**
     * Parses {@code param=value [AND param=value ...]} into a map of unique parameter names.
     *
     * <p>When a parameter appears more than once, the last value is used.
     */
    public static Optional<Map<String, String>> parseQueryParams(String filterText) {
        Optional<Map<String, List<String>>> parsed = parseQueryParamValues(filterText);
        if (!parsed.isPresent()) {
            return Optional.empty();
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : parsed.get().entrySet()) {
            List<String> values = entry.getValue();
            // Each list holds at least one value, so the last one is always present.
            params.put(entry.getKey(), values.get(values.size() - 1));
        }
        return Optional.of(params);
    }

    /**
     * Parses all {@code param=value [AND param=value ...]} clauses from a filter expression.
     * Repeated parameters are returned in clause order.
     *
     * @param filterText expression such as {@code customerId=C12345 AND period=2024-01}
     * @return ordered multimap-like parameter values
     */
    public static Optional<Map<String, List<String>>> parseQueryParamValues(String filterText) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        // A null or blank filter gives a present, empty map; Optional.empty() only ever means a
        // syntax error.
        if (filterText == null || filterText.trim().isEmpty()) {
            return Optional.of(params);
        }
        String remaining = filterText.trim();
        while (!remaining.isEmpty()) {
            LeadingClause clause = parseLeadingClause(remaining);
            if (clause == null) {
                return Optional.empty();
            }
            params.computeIfAbsent(clause.columnName, key -> new ArrayList<>()).add(clause.value);
            remaining = clause.remaining.trim();
            if (remaining.isEmpty()) {
                return Optional.of(params);
            }
            // Only "AND " in any case may follow a clause. OR or anything else fails the whole
            // parse, and so does a trailing "AND" with nothing after it, since the space is
            // required.
            if (!remaining.regionMatches(true, 0, "AND ", 0, 4)) {
                return Optional.empty();
            }
            remaining = remaining.substring(4).trim();
        }
        return Optional.of(params);
    }

    /**
     * Explains why query-parameter style filter parsing failed (when there is a specific reason).
     */
    public static Optional<String> explainQueryParamParseFailure(String filterText) {
        // Walks clauses exactly like parseQueryParamValues; keep both loops in step so the message
        // matches the actual failure.
        if (filterText == null || filterText.trim().isEmpty()) {
            return Optional.empty();
        }
        String remaining = filterText.trim();
        boolean firstClause = true;
        while (!remaining.isEmpty()) {
            LeadingClause clause = parseLeadingClause(remaining);
            if (clause == null) {
                // "missing '='" is reported only when the first clause has no '=' anywhere in the
                // remaining text.
                if (firstClause && !remaining.contains("=")) {
                    return Optional.of("missing '=' in param=value pair");
                }
                return Optional.of("invalid clause near: " + abbreviate(remaining));
            }
            remaining = clause.remaining.trim();
            if (remaining.isEmpty()) {
                return Optional.empty();
            }
            if (remaining.regionMatches(true, 0, "AND ", 0, 4)) {
                remaining = remaining.substring(4).trim();
                firstClause = false;
                continue;
            }
            if (remaining.regionMatches(true, 0, "OR ", 0, 3)) {
                return Optional.of("OR is not supported; combine parameters with AND");
            }
            return Optional.of("unsupported syntax after parameter; use AND between clauses, got: "
                    + abbreviate(remaining));
        }
        return Optional.empty();
    }

    private static String abbreviate(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.length() <= 120) {
            return trimmed;
        }
        // 117 characters plus "..." keeps the result at 120 at most.
        return trimmed.substring(0, 117) + "...";
    }

    /**
     * Splits a leading {@code param=value AND ...} segment and extracts parameters whose names are in
     * {@code pathParamNames}. The remaining text becomes the query-side filter.
     *
     * @param filterText full filter expression (may be empty)
     * @param pathParamNames path parameter names
     * @return split result; remaining filter is empty when all clauses are path parameters
     */
    public static PathFilterSplit splitLeadingPathParams(String filterText, Set<String> pathParamNames) {
        Map<String, String> pathValues = new LinkedHashMap<>();
        // Without path parameter names or filter text, everything stays in the remaining filter,
        // trimmed; null becomes "".
        if (filterText == null || filterText.trim().isEmpty() || pathParamNames == null || pathParamNames.isEmpty()) {
            return new PathFilterSplit(pathValues, filterText == null ? "" : filterText.trim());
        }
        String remaining = filterText.trim();
        while (!remaining.isEmpty()) {
            LeadingClause clause = parseLeadingClause(remaining);
            // Stops at the first clause that is unparseable or not a path parameter and leaves
            // that clause in the remaining text. With names {id}, "id=1 AND x=2 AND id=3" gives
            // id=1 and remaining "x=2 AND id=3".
            if (clause == null || !pathParamNames.contains(clause.columnName)) {
                break;
            }
            pathValues.put(clause.columnName, clause.value);
            remaining = clause.remaining.trim();
            // If no "AND " follows, whatever came after the clause is returned unchanged as the
            // remaining filter, possibly empty.
            if (!remaining.regionMatches(true, 0, "AND ", 0, 4)) {
                break;
            }
            remaining = remaining.substring(4).trim();
        }
        return new PathFilterSplit(pathValues, remaining);
    }

    private static final class LeadingClause {
        private final String columnName;
        private final String value;
        private final String remaining;

        private LeadingClause(String columnName, String value, String remaining) {
            this.columnName = columnName;
            this.value = value;
            this.remaining = remaining;
        }
    }

    private static LeadingClause parseLeadingClause(String filterText) {
        if (filterText == null || filterText.trim().isEmpty()) {
            return null;
        }
        String trimmed = filterText.trim();
        int eqIndex = indexOfEqualsOutsideQuotes(trimmed);
        // A result of 0 means '=' is the first character, so there is no name.
        if (eqIndex <= 0) {
            return null;
        }
        String column = trimmed.substring(0, eqIndex).trim();
        if (column.isEmpty()) {
            return null;
        }
        String valuePart = trimmed.substring(eqIndex + 1).trim();
        int valueEnd = endIndexOfValue(valuePart);
        String valueRaw = valuePart.substring(0, valueEnd).trim();
        // Starts at the separator, so after trimming it reads "AND ..." or is empty.
        String remaining = valuePart.substring(valueEnd).trim();
        return new LeadingClause(column, unquoteValue(valueRaw), remaining);
    }

    private static int endIndexOfValue(String valuePart) {
        if (valuePart.startsWith("'")) {
            for (int i = 1; i < valuePart.length(); i++) {
                // Inside a quoted value a doubled quote is an escaped quote and is skipped. In
                // 'O''Brien' AND x=1 the value ends after the final quote. An unclosed quote runs
                // to the end of the text.
                if (valuePart.charAt(i) == '\'' && (i + 1 >= valuePart.length() || valuePart.charAt(i + 1) != '\'')) {
                    return i + 1;
                }
                if (valuePart.charAt(i) == '\'' && i + 1 < valuePart.length() && valuePart.charAt(i + 1) == '\'') {
                    i++;
                }
            }
            return valuePart.length();
        }
        int andIndex = indexOfAndOutsideQuotes(valuePart);
        return andIndex >= 0 ? andIndex : valuePart.length();
    }

    private static int indexOfAndOutsideQuotes(String text) {
        boolean inSingleQuote = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Quotes toggle the state, so an escaped '' toggles twice and leaves it unchanged.
            if (ch == '\'' && !inSingleQuote) {
                inSingleQuote = true;
                continue;
            }
            if (ch == '\'' && inSingleQuote) {
                inSingleQuote = false;
                continue;
            }
            // " AND" in any case must be followed by a space or the end, so a value like "x
            // ANDROID" is not split.
            if (!inSingleQuote && i + 4 <= text.length()
                    && text.regionMatches(true, i, " AND", 0, 4)
                    && (i + 4 == text.length() || text.charAt(i + 4) == ' ')) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfEqualsOutsideQuotes(String text) {
        boolean inSingleQuote = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'' && !inSingleQuote) {
                inSingleQuote = true;
                continue;
            }
            if (ch == '\'' && inSingleQuote) {
                inSingleQuote = false;
                continue;
            }
            if (ch == '=' && !inSingleQuote) {
                return i;
            }
        }
        return -1;
    }

    private static String unquoteValue(String value) {
        // Only values quoted at both ends are unquoted, with '' turned into '. Others, including
        // an unclosed "'abc", are returned as written.
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }
}
