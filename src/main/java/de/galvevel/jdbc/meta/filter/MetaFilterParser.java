/*
 * Turns a FILTER clause body into a MetaFilter by repeatedly cutting a leading key=value clause
 * off the text and requiring "AND " between clauses. Keys are lowercased and gathered in a map.
 * Unknown keys, repeated keys, other separators and differing alias values raise SQLException. A
 * value is either bare text that ends at the next " AND" outside quotes, or single-quoted text
 * with '' standing for one quote. After the loop, von_dt/from_date and bis_dt/to_date are each
 * merged into one value.
 */
package de.galvevel.jdbc.meta.filter;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parses the optional {@code FILTER "param = value AND ..."} clause on Meta virtual tables.
 *
 * <p>Supported parameters:
 * <ul>
 *   <li>{@code von_dt} (alias {@code from_date}) — date range start</li>
 *   <li>{@code bis_dt} (alias {@code to_date}) — date range end</li>
 *   <li>{@code load_type} — load type filter</li>
 *   <li>{@code page_id} — page filter</li>
 *   <li>{@code insta_user_id} — Instagram account filter</li>
 * </ul>
 */
public final class MetaFilterParser {

    /**
     * Matched against the lowercased key, so VON_DT is accepted too; from_date and to_date are
     * aliases merged after parsing.
     */
    private static final Set<String> ALLOWED_PARAMS = Set.of(
            "von_dt", "bis_dt",
            "from_date", "to_date",
            "load_type",
            "page_id",
            "insta_user_id");

    private MetaFilterParser() {
    }

    /**
     * Parses a FILTER string such as {@code "von_dt = 2024-01-01 AND bis_dt = 2024-12-31"}.
     *
     * @param filterText FILTER clause body (without the {@code FILTER} keyword), or null/empty
     * @return parsed filter; empty filter when text is blank
     * @throws SQLException if the filter text is invalid or uses unsupported parameters
     */
    public static MetaFilter parse(String filterText) throws SQLException {
        if (filterText == null || filterText.trim().isEmpty()) {
            return MetaFilter.empty();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        String remaining = filterText.trim();
        while (!remaining.isEmpty()) {
            Clause clause = parseLeadingClause(remaining);
            if (clause == null) {
                throw new SQLException("Invalid FILTER syntax near: " + abbreviate(remaining)
                        + ". Expected param=value pairs combined with AND.");
            }
            // Lowercasing before the duplicate check means "Page_Id = 1 AND page_id = 2" is
            // rejected as a duplicate.
            String key = clause.key.toLowerCase(Locale.ROOT);
            if (!ALLOWED_PARAMS.contains(key)) {
                throw new SQLException("Unsupported FILTER parameter \"" + clause.key
                        + "\". Allowed: von_dt, bis_dt, from_date, to_date, load_type, page_id, "
                        + "insta_user_id");
            }
            if (params.containsKey(key)) {
                throw new SQLException("Duplicate FILTER parameter \"" + clause.key + "\"");
            }
            params.put(key, clause.value);
            remaining = clause.remaining.trim();
            if (remaining.isEmpty()) {
                break;
            }
            // The AND keyword may be in any case but must be followed by a space; a trailing lone
            // "AND" is only three characters, so it fails here, as does "OR".
            if (!remaining.regionMatches(true, 0, "AND ", 0, 4)) {
                throw new SQLException("Unsupported FILTER syntax; combine parameters with AND, got: "
                        + abbreviate(remaining));
            }
            // skip the "AND " separator
            remaining = remaining.substring(4).trim();
        }
        // An empty value such as von_dt = '' yields null; the checks below throw when both
        // spellings are given with different text, so the alias is used only when the primary key
        // is absent or both are empty.
        String vonDt = firstNonBlank(params.get("von_dt"), params.get("from_date"));
        String bisDt = firstNonBlank(params.get("bis_dt"), params.get("to_date"));
        if (params.containsKey("von_dt") && params.containsKey("from_date")
                && !params.get("von_dt").equals(params.get("from_date"))) {
            throw new SQLException("Conflicting FILTER parameters von_dt and from_date");
        }
        if (params.containsKey("bis_dt") && params.containsKey("to_date")
                && !params.get("bis_dt").equals(params.get("to_date"))) {
            throw new SQLException("Conflicting FILTER parameters bis_dt and to_date");
        }
        return new MetaFilter(vonDt, bisDt, params.get("load_type"), params.get("page_id"),
                params.get("insta_user_id"));
    }

    private static String firstNonBlank(String primary, String alias) {
        if (primary != null && !primary.isEmpty()) {
            return primary;
        }
        if (alias != null && !alias.isEmpty()) {
            return alias;
        }
        return null;
    }

    /**
     * Keeps error messages short: trimmed text over 120 characters becomes its first 117
     * characters plus "...".
     */
    private static String abbreviate(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.length() <= 120) {
            return trimmed;
        }
        return trimmed.substring(0, 117) + "...";
    }

    /**
     * Result of one step of the loop in parse: the key as written, the unquoted value, and the
     * text still to parse.
     */
    private static final class Clause {
        private final String key;
        private final String value;
        private final String remaining;

        private Clause(String key, String value, String remaining) {
            this.key = key;
            this.value = value;
            this.remaining = remaining;
        }
    }

    private static Clause parseLeadingClause(String filterText) {
        if (filterText == null || filterText.trim().isEmpty()) {
            return null;
        }
        String trimmed = filterText.trim();
        int eqIndex = indexOfEqualsOutsideQuotes(trimmed);
        // -1 means there is no '=' outside quotes, and 0 means the text starts with '='; both
        // leave no key.
        if (eqIndex <= 0) {
            return null;
        }
        String key = trimmed.substring(0, eqIndex).trim();
        if (key.isEmpty()) {
            return null;
        }
        String valuePart = trimmed.substring(eqIndex + 1).trim();
        int valueEnd = endIndexOfValue(valuePart);
        String valueRaw = valuePart.substring(0, valueEnd).trim();
        // For "a = 1 AND b = 2", valuePart is "1 AND b = 2" and valueEnd is 1, so the value is "1"
        // and remaining is "AND b = 2", which parse then accepts as a separator.
        String remaining = valuePart.substring(valueEnd).trim();
        return new Clause(key, unquoteValue(valueRaw), remaining);
    }

    /**
     * For a quoted value, the end is just past the first lone quote. In "'it''s' AND x", the pair
     * at 3 and 4 is skipped and the quote at 6 gives an end of 7.
     */
    private static int endIndexOfValue(String valuePart) {
        if (valuePart.startsWith("'")) {
            for (int i = 1; i < valuePart.length(); i++) {
                if (valuePart.charAt(i) == '\'' && (i + 1 >= valuePart.length()
                        || valuePart.charAt(i + 1) != '\'')) {
                    return i + 1;
                }
                if (valuePart.charAt(i) == '\'' && i + 1 < valuePart.length()
                        && valuePart.charAt(i + 1) == '\'') {
                    i++;
                }
            }
            // With no closing quote the value runs to the end of the text and keeps its opening
            // quote, because unquoteValue strips quotes only when both ends have one.
            return valuePart.length();
        }
        int andIndex = indexOfAndOutsideQuotes(valuePart);
        return andIndex >= 0 ? andIndex : valuePart.length();
    }

    /**
     * Finds " AND" outside quotes that is followed by a space or by the end of the text, so
     * "2024-01-01 AND b=1" gives 10, while " ANDROID" does not match. Each quote flips the state,
     * so an escaped '' leaves it unchanged.
     */
    private static int indexOfAndOutsideQuotes(String text) {
        boolean inSingleQuote = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'' && !inSingleQuote) {
                inSingleQuote = true;
            } else if (ch == '\'' && inSingleQuote) {
                inSingleQuote = false;
            } else if (!inSingleQuote && i + 4 <= text.length()
                    && text.regionMatches(true, i, " AND", 0, 4)
                    && (i + 4 == text.length() || text.charAt(i + 4) == ' ')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the first '=' outside single quotes, so an '=' inside a quoted key is skipped.
     */
    private static int indexOfEqualsOutsideQuotes(String text) {
        boolean inSingleQuote = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'' && !inSingleQuote) {
                inSingleQuote = true;
            } else if (ch == '\'' && inSingleQuote) {
                inSingleQuote = false;
            } else if (ch == '=' && !inSingleQuote) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Strips one quote from each end and turns each '' into ', so 'it''s' becomes it's. Unquoted
     * text is returned unchanged.
     */
    private static String unquoteValue(String value) {
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }
}
