/*
 * Turns type strings from the spec into RestSqlType values that carry a java.sql.Types code, a
 * type name, an optional length or precision, and a scale. parse splits the text at the first
 * parenthesis. Bare names go to parseBareType, which sends unknown names to an unbounded VARCHAR.
 * Names with parentheses go to parseParameterizedType, which accepts only CHAR, VARCHAR, VARBINARY
 * and DECIMAL/NUMERIC. The numeric helpers check how many arguments there are and their sign.
 * Every rejected form throws IllegalArgumentException, and the message quotes the original string.
 */
package de.galvevel.jdbc.rest.spec;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Parses logical column type strings from the mapping spec (YAML {@code type} values).
 */
public final class RestSqlTypeParser {

    private RestSqlTypeParser() {
    }

    /**
     * Parses a logical type reference such as {@code VARCHAR(11)} or {@code DECIMAL(10,2)}.
     *
     * @param pTypeSpec type string from the spec (case-insensitive)
     *
     * @return parsed type descriptor
     */
    public static RestSqlType parse(final String pTypeSpec) {
        // Null or blank input is not an error; it yields VARCHAR with no length.
        if ((pTypeSpec == null) || pTypeSpec.trim().isEmpty()) {
            return varchar(null);
        }
        final String trimmed = pTypeSpec.trim();
        // The split uses only the first '('. For "DECIMAL(10,2)", parenIdx is 7, the base is
        // "DECIMAL" and the params are "10,2".
        final int parenIdx = trimmed.indexOf('(');
        if (parenIdx < 0) {
            return parseBareType(trimmed);
        }
        // Anything after the closing parenthesis makes this check fail. Both "VARCHAR(11" and
        // "VARCHAR(11) x" are rejected here.
        if (!trimmed.endsWith(")")) {
            throw new IllegalArgumentException("Invalid type \"" + pTypeSpec + "\": missing closing parenthesis");
        }
        final String baseName = trimmed.substring(0, parenIdx).trim();
        final String params = trimmed.substring(parenIdx + 1, trimmed.length() - 1).trim();
        return parseParameterizedType(baseName, params, pTypeSpec);
    }

    private static RestSqlType parseBareType(final String pBaseName) {
        // Names are matched in any case. An unknown bare name such as "TEXT" falls through to
        // VARCHAR instead of throwing.
        switch (pBaseName.toUpperCase()) {
            case "BIGINT":
                return new RestSqlType(Types.BIGINT, "BIGINT", null, null);
            case "INT":
            case "INTEGER":
                return new RestSqlType(Types.INTEGER, "INTEGER", null, null);
            case "BOOLEAN":
                return new RestSqlType(Types.BOOLEAN, "BOOLEAN", null, null);
            case "DATE":
                // DATE gets the TIMESTAMP code but keeps "DATE" as its name.
                return new RestSqlType(Types.TIMESTAMP, "DATE", null, null);
            case "DECIMAL":
                // A bare DECIMAL is reported with the DOUBLE code and no precision. DECIMAL with
                // arguments uses Types.DECIMAL instead.
                return new RestSqlType(Types.DOUBLE, "DECIMAL", null, null);
            case "DOUBLE":
                return new RestSqlType(Types.DOUBLE, "DOUBLE", null, null);
            case "JSON":
                // JSON values use the VARCHAR code, with "JSON" kept as the name.
                return new RestSqlType(Types.VARCHAR, "JSON", null, null);
            case "TIMESTAMP":
                return new RestSqlType(Types.TIMESTAMP, "TIMESTAMP", null, null);
            case "CHAR":
                return charType(null);
            case "VARBINARY":
                return varbinary(null);
            case "VARCHAR":
                return varchar(null);
            default:
                return varchar(null);
        }
    }

    private static RestSqlType parseParameterizedType(final String pBaseName, final String pParams,
            final String pOriginalSpec) {
        // Unlike bare names, an unknown base with arguments is rejected; "INT(11)" throws rather
        // than becoming VARCHAR.
        switch (pBaseName.toUpperCase()) {
            case "CHAR":
                return charType(parseSinglePositiveInt(pParams, "CHAR", pOriginalSpec));
            case "VARCHAR":
                return varchar(parseSinglePositiveInt(pParams, "VARCHAR", pOriginalSpec));
            case "VARBINARY":
                return varbinary(parseSinglePositiveInt(pParams, "VARBINARY", pOriginalSpec));
            case "DECIMAL":
            case "NUMERIC":
                return parseDecimalType(pParams, pOriginalSpec);
            default:
                throw new IllegalArgumentException(
                        "Type \"" + pOriginalSpec + "\" is not supported with length or precision");
        }
    }

    /**
     * A null length means unbounded; otherwise the length goes into the third slot of RestSqlType.
     */
    private static RestSqlType charType(final Integer pLength) {
        if (pLength == null) {
            return new RestSqlType(Types.CHAR, JDBCType.CHAR.getName(), null, null);
        }
        return new RestSqlType(Types.CHAR, JDBCType.CHAR.getName(), pLength, null);
    }

    private static RestSqlType varbinary(final Integer pLength) {
        if (pLength == null) {
            return new RestSqlType(Types.VARBINARY, JDBCType.VARBINARY.getName(), null, null);
        }
        return new RestSqlType(Types.VARBINARY, JDBCType.VARBINARY.getName(), pLength, null);
    }

    private static RestSqlType varchar(final Integer pLength) {
        if (pLength == null) {
            return new RestSqlType(Types.VARCHAR, JDBCType.VARCHAR.getName(), null, null);
        }
        return new RestSqlType(Types.VARCHAR, JDBCType.VARCHAR.getName(), pLength, null);
    }

    private static RestSqlType parseDecimalType(final String pParams, final String pOriginalSpec) {
        // Parts are trimmed, so "10, 2" gives ["10", "2"]. Empty params give zero parts, and
        // "10,2,1" gives three; both fail the count check.
        final String[] parts = splitParams(pParams);
        if ((parts.length == 0) || (parts.length > 2)) {
            throw new IllegalArgumentException(
                    "Invalid DECIMAL type \"" + pOriginalSpec + "\": expected DECIMAL(p[,s])");
        }
        final int precision = parsePositiveInt(parts[0], "DECIMAL precision", pOriginalSpec);
        // When the scale is omitted it is 0, so DECIMAL(10) has precision 10 and scale 0.
        int scale = 0;
        if (parts.length == 2) {
            scale = parseNonNegativeInt(parts[1], "DECIMAL scale", pOriginalSpec);
        }
        // DECIMAL(5,5) is accepted and DECIMAL(5,7) throws.
        if (scale > precision) {
            throw new IllegalArgumentException(
                    "Invalid DECIMAL type \"" + pOriginalSpec + "\": scale must not exceed precision");
        }
        return new RestSqlType(Types.DECIMAL, JDBCType.DECIMAL.getName(), precision, scale);
    }

    private static String[] splitParams(final String pParams) {
        // Returning an empty array makes "DECIMAL()" fail the part-count check in
        // parseDecimalType.
        if (pParams.isEmpty()) {
            return new String[0];
        }
        final String[] parts = pParams.split(",");
        final String[] trimmed = new String[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            trimmed[i] = parts[i].trim();
        }
        return trimmed;
    }

    private static int parseSinglePositiveInt(final String pParams, final String pTypeLabel,
            final String pOriginalSpec) {
        // Checking for a comma first gives "VARCHAR(10,2)" a message naming the expected form.
        // "VARCHAR()" passes this check and then fails parsing as an empty number.
        if (pParams.contains(",")) {
            throw new IllegalArgumentException(
                    "Invalid " + pTypeLabel + " type \"" + pOriginalSpec + "\": expected " + pTypeLabel + "(n)");
        }
        return parsePositiveInt(pParams, pTypeLabel + " length", pOriginalSpec);
    }

    private static int parsePositiveInt(final String pValue, final String pLabel, final String pOriginalSpec) {
        try {
            // Integer.parseInt rejects non-digits and values beyond the int range, such as "abc"
            // or "99999999999". Each of these becomes the same IllegalArgumentException below.
            final int parsed = Integer.parseInt(pValue.trim());
            // Zero and negative values are thrown as NumberFormatException so the catch below
            // reports them in the same way as malformed numbers.
            if (parsed <= 0) {
                throw new NumberFormatException("not positive");
            }
            return parsed;
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Invalid " + pLabel + " in type \"" + pOriginalSpec + "\": " + pValue.trim());
        }
    }

    private static int parseNonNegativeInt(final String pValue, final String pLabel, final String pOriginalSpec) {
        try {
            final int parsed = Integer.parseInt(pValue.trim());
            // Unlike precision and lengths, a scale of 0 is allowed here.
            if (parsed < 0) {
                throw new NumberFormatException("negative");
            }
            return parsed;
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Invalid " + pLabel + " in type \"" + pOriginalSpec + "\": " + pValue.trim());
        }
    }
}
