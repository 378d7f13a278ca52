package de.galvevel.jdbc.csv.sql;

import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser;
import de.galvevel.jdbc.rest.base.sql.SqlDSParserBaseVisitor;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.regex.Pattern;

/**
 * Visitor class to evaluate SQL expressions to values.<br>
 */
public class ExpressionVisitor
    extends SqlDSParserBaseVisitor<JdbcValue>
{
    /** Reference to the parent. */
    protected JdbcSQL jdbcSQL;

    /**
     * Create an instance and store reference to the parent.<br>
     * @param jdbcSQL Reference to the parent.
     */
    ExpressionVisitor(
        JdbcSQL jdbcSQL)
    {
        this.jdbcSQL = jdbcSQL;
    }

    /**
     * Get an instance of NULL value.<br>
     * @param ctx Parse tree node.
     * @return NULL value.
     */
    @Override 
    public JdbcValue visitLitNull(SqlDSParser.LitNullContext ctx)
    {
        return JdbcValue.NULL;
    }

    /**
     * Get an instance of string literal value.<br>
     * @param ctx Parse tree node.
     * @return String value.
     */
    @Override
    public JdbcValue visitLitString(SqlDSParser.LitStringContext ctx)
    {
        String value = ctx.getText();
        // Strips the surrounding quotes and turns each doubled quote back into one: 'it''s'
        // becomes it's.
        return JdbcValue.from(value.substring(1, value.length() - 1).replace("''", "'"));
    }

    /**
     * Get an instance of 64 bit signed integer literal value.<br>
     * @param ctx Parse tree node.
     * @return 64 bit integer value.
     */
    @Override
    public JdbcValue visitLitInt(SqlDSParser.LitIntContext ctx)
    {
        // A literal beyond the long range makes Long.valueOf throw NumberFormatException.
        return JdbcValue.from(Long.valueOf(ctx.getText()));
    }

    /**
     * Get an instance of double literal value.<br>
     * @param ctx Parse tree node.
     * @return Double value.
     */
    @Override
    public JdbcValue visitLitDouble(SqlDSParser.LitDoubleContext ctx)
    {
        return JdbcValue.from(Double.valueOf(ctx.getText()));
    }

    /**
     * Process ROWNUMBER.<br>
     * @param ctx Parse tree node.
     * @return Rownumber.
     */
    @Override
    public JdbcValue visitColRownumber(SqlDSParser.ColRownumberContext ctx)
    {
        return jdbcSQL.getRownumber();
    }

    /**
     * Process CURRENT DATE.<br>
     * @param ctx Parse tree node.
     * @return Today's date.
     */
    @Override
    public JdbcValue visitColCurrentDate(SqlDSParser.ColCurrentDateContext ctx)
    {
        // Evaluated again on every visit, using the JVM default time zone.
        return JdbcValue.from(Date.valueOf(LocalDate.now()));
    }

    /**
     * Process CURRENT TIMESTAMP.<br>
     * @param ctx Parse tree node.
     * @return Today's date and time.
     */
    @Override
    public JdbcValue visitColCurrentTimestamp(SqlDSParser.ColCurrentTimestampContext ctx)
    {
        // Like CURRENT DATE, this is read on every visit in the default time zone.
        return JdbcValue.from(Timestamp.valueOf(LocalDateTime.now()));
    }

    /**
     * Return an instance of boolean value FALSE.<br>
     * @param ctx Parse tree node.
     * @return Boolean value FALSE.
     */
    @Override
    public JdbcValue visitLitFalse(SqlDSParser.LitFalseContext ctx)
    {
        return JdbcValue.from(false);
    }

    /**
     * Return an instance of boolean value TRUE.<br>
     * @param ctx Parse tree node.
     * @return Boolean value TRUE.
     */
    @Override
    public JdbcValue visitLitTrue(SqlDSParser.LitTrueContext ctx)
    {
        return JdbcValue.from(true);
    }

    /**
     * Process multiply, divide or modulo expression.<br>
     * @param ctx Parse tree node.
     * @return Result.
     */
    @Override
    public JdbcValue visitMultEx(SqlDSParser.MultExContext ctx)
    {
        // The right operand is visited only when the left one is not NULL, so NULL / 0 returns
        // NULL without a division error.
        JdbcValue left = visit(ctx.expression(0));
        if (left == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        JdbcValue right = visit(ctx.expression(1));
        if (right == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        // Integer arithmetic is used only when both operands hold Long, so 7 / 2 is 3 but 7 / 2.0
        // is 3.5. Long results wrap on overflow as in Java.
        boolean isBothLong = (left.getValue() instanceof Long) && (right.getValue() instanceof Long);
        if (ctx.MULT() != null)
        {
            if (isBothLong)
            {
                return JdbcValue.from(left.getLong() * right.getLong());
            }
            return JdbcValue.from(left.getDouble() * right.getDouble());
        }
        else
        {
            /* Check division by zero. */
            Double r = right.getDouble();
            if (r == 0.0)
            {
                jdbcSQL.semanticError("Cannot divide by 0", ctx.expression(1));
            }
            if (ctx.DIV() != null)
            {
                if (isBothLong)
                {
                    return JdbcValue.from(left.getLong() / right.getLong());
                }
                return JdbcValue.from(left.getDouble() / right.getDouble());
            }
            else
            {
                // Modulo needs two Long operands. The sign follows the left operand as in Java, so
                // -7 % 3 is -1.
                if (!isBothLong)
                {
                    jdbcSQL.semanticError("Cannot calculate modulo with double", ctx.expression(1));
                }
                return JdbcValue.from(left.getLong() % right.getLong());
            }
        }
    }

    /**
     * Process add/subtract expression.<br>
     * @param ctx Parse tree node.
     * @return Result.
     */
    @Override
    public JdbcValue visitAddEx(SqlDSParser.AddExContext ctx)
    {
        JdbcValue left = visit(ctx.expression(0));
        if (left == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        JdbcValue right = visit(ctx.expression(1));
        if (right == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        boolean isBothLong = (left.getValue() instanceof Long) && (right.getValue() instanceof Long);
        if (ctx.ADD() != null)
        {
            if (isBothLong)
            {
                return JdbcValue.from(left.getLong() + right.getLong());
            }
            return JdbcValue.from(left.getDouble() + right.getDouble());
        }
        else
        {
            if (isBothLong)
            {
                return JdbcValue.from(left.getLong() - right.getLong());
            }
            return JdbcValue.from(left.getDouble() - right.getDouble());
        }
    }

    /**
     * Process unary minus expression.<br>
     * @param ctx Parse tree node.
     * @return Result.
     */
    @Override
    public JdbcValue visitUnaryMinusEx(SqlDSParser.UnaryMinusExContext ctx)
    {
        JdbcValue value = visit(ctx.expression());
        if (value == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        if (value.getValue() instanceof Long)
        {
            return JdbcValue.from(-value.getLong());
        }
        return JdbcValue.from(-value.getDouble());
    }

    /**
     * Process unary plus expression.<br>
     * @param ctx Parse tree node.
     * @return Result.
     */
    @Override
    public JdbcValue visitUnaryPlusEx(SqlDSParser.UnaryPlusExContext ctx)
    {
        // No type check is made. The operand is returned unchanged, so +'abc' yields 'abc'.
        JdbcValue value = visit(ctx.expression());
        return value;
    }

    /**
     * Process string concatenation expression.<br>
     * @param ctx Parse tree node.
     * @return Concatenated result.
     */
    @Override 
    public JdbcValue visitConcatEx(SqlDSParser.ConcatExContext ctx)
    {
        JdbcValue left = visit(ctx.expression(0));
        if (left == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        JdbcValue right = visit(ctx.expression(1));
        if (right == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        // Both sides are read as strings. 'a' || NULL is NULL, not 'a'.
        return JdbcValue.from(left.getString() + right.getString());
    }

    /**
     * Process pattern matching expression.<br>
     * The LIKE expression is evaluated as regular expression. LIKE pattern are translated into
     * equivalent regex pattern.
     * @param ctx Parse tree node.
     * @return TRUE if the source matches the pattern, FALSE if not. NULL if an operand is NULL.
     */
    @Override
    public JdbcValue visitLikeEx(SqlDSParser.LikeExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = jc.getString();

        jc = visit(ctx.expression(1));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String pattern = jc.getString();

        /* Check if this was a LIKE statement. If so, then translate to regex. */
        if (ctx.LIKE() != null)
        {
            // LIKE becomes a quoted regex. Each % becomes \E.*\Q and each _ becomes \E.\Q, so the
            // text between wildcards stays literal. For 'a%b_' the wrapped and cleaned result is
            // \Qa\E.*\Qb\E. and without LIKE the pattern is used as a Java regex as it stands.
            pattern = pattern
                    .replaceAll("%", "\\\\E.*\\\\Q")
                    .replaceAll("_", "\\\\E.\\\\Q");
            pattern = "\\Q" + pattern + "\\E";
            // Drops empty quote pairs, such as the trailing \Q\E left when the pattern ends with %
            // or _.
            pattern = pattern.replace("\\Q\\E", "");
        }

        try
        {
            Pattern pat = Pattern.compile(pattern);
            // matches() needs the whole source to match, so 'abc' LIKE 'a' is FALSE while 'abc'
            // LIKE 'a%' is TRUE. No DOTALL flag is set, so % and _ do not match line terminators.
            return JdbcValue.from(pat.matcher(source).matches());
        }
        catch (Exception ex)
        {
            jdbcSQL.semanticError("Invalid regular expression pattern", ctx.expression(1));
        }

        /* We should normally never get here, because execution should be aborted at this point. */
        return JdbcValue.from(false);
    }

    /**
     * Process EQUAL comparison.<br>
     * When operator is IDENTICAL (<=>) and both arguments are NULL TRUE is returned. Otherwise
     * resolution is passed to JdbcValue class for comparison. If comparison was unsuccessful and
     * operator is IDENTICAL (<=>) FALSE is returned otherwise NULL.
     * @param ctx Parse tree node.
     * @return TRUE if comparison is valid with respect to operator. NULL otherwise.
     */
    @Override
    public JdbcValue visitEqualEx(SqlDSParser.EqualExContext ctx)
    {
        JdbcValue left = visit(ctx.expression(0));
        JdbcValue right = visit(ctx.expression(1));

        if (ctx.IDENTICAL() != null)
        {
            // A value wrapping null counts as null here, as does the NULL singleton. NULL <=> NULL
            // is TRUE before compare is tried.
            if ((left.getValue() == null || left == JdbcValue.NULL)
                 && (right.getValue() == null || right == JdbcValue.NULL))
            {
                return JdbcValue.from(true);
            }
        }

        // compare returns null when the values cannot be compared. Then = gives NULL (unknown) and
        // <=> gives FALSE.
        Integer comp = left.compare(right);
        if (comp == null)
        {
            if (ctx.IDENTICAL() != null)
            {
                return JdbcValue.from(false);
            }
            return JdbcValue.NULL;
        }
        return JdbcValue.from(comp == 0);
    }

    /**
     * Process NOT EQUAL comparison.<br>
     * Resolution is passed to JdbcValue class for comparison. If comparison was unsuccessful
     * NULL is returned.
     * @param ctx Parse tree node.
     * @return TRUE if comparison is valid with respect to operator. NULL otherwise.
     */
    @Override
    public JdbcValue visitNotEqualEx(SqlDSParser.NotEqualExContext ctx)
    {
        JdbcValue left = visit(ctx.expression(0));
        JdbcValue right = visit(ctx.expression(1));
        Integer comp = left.compare(right);
        if (comp == null)
        {
            return JdbcValue.NULL;
        }
        return JdbcValue.from(comp != 0);
    }

    /**
     * Process comparison operator expression.<br>
     * Resolution is passed to JdbcValue class for comparison. If comparison was unsuccessful
     * NULL is returned.
     * @param ctx Parse tree node.
     * @return TRUE if comparison is valid with respect to operator. NULL otherwise.
     */
    @Override 
    public JdbcValue visitRelEx(SqlDSParser.RelExContext ctx)
    {
        JdbcValue left = visit(ctx.expression(0));
        JdbcValue right = visit(ctx.expression(1));
        Integer comp = left.compare(right);
        if (comp == null)
        {
            return JdbcValue.NULL;
        }
        if (ctx.LESS() != null)
        {
            return JdbcValue.from(comp < 0);
        }
        else if (ctx.LESSEQ() != null)
        {
            return JdbcValue.from(comp <= 0);
        }
        else if (ctx.GREATER() != null)
        {
            return JdbcValue.from(comp > 0);
        }
        return JdbcValue.from(comp >= 0);
    }

    /**
     * Process IS NULL and IS NOT NULL expressions.<br>
     * @param ctx Parse tree node.
     * @return TRUE or FALSE depending on value and whether IS or IS NOT was used.
     */
    @Override
    public JdbcValue visitNotNullEx(SqlDSParser.NotNullExContext ctx)
    {
        JdbcValue value = visit(ctx.expression());
        // Only identity with the NULL singleton counts as null here.
        if (ctx.NOT() != null)
        {
            return JdbcValue.from(value != JdbcValue.NULL);
        }
        return JdbcValue.from(value == JdbcValue.NULL);
    }

    /**
     * Process logical AND expression.<br>
     * If one operand is FALSE the result is FALSE. Otherwise, if one operand is NULL (unknown),
     * NULL is returned.
     * @param ctx Parse tree node.
     * @return TRUE if both are TRUE. FALSE if at least one of them is FALSE and NULL otherwise.
     */
    @Override 
    public JdbcValue visitAndEx(SqlDSParser.AndExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        Boolean left = null;
        if (jc != JdbcValue.NULL)
        {
            left = jc.getBoolean();
        }
        // Three-valued logic applies. FALSE AND x is FALSE without visiting x, TRUE AND NULL is
        // NULL, and NULL AND FALSE is FALSE.
        if (left != null && !left)
        {
            return JdbcValue.from(false);
        }
        jc = visit(ctx.expression(1));
        Boolean right = null;
        if (jc != JdbcValue.NULL)
        {
            right = jc.getBoolean();
        }
        if (right != null && !right)
        {
            return JdbcValue.from(false);
        }
        if (left != null && right != null)
        {
            return JdbcValue.from(left && right);
        }
        return JdbcValue.NULL;
    }

    /**
     * Process logical NOT expression
     * @param ctx Parse tree node.
     * @return Inverted condition.
     */
    @Override
    public JdbcValue visitUnaryNotEx(SqlDSParser.UnaryNotExContext ctx)
    {
        JdbcValue value = visit(ctx.expression());
        if (value == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        return JdbcValue.from(!value.getBoolean());
    }

    /**
     * Process logical OR expression.<br>
     * If one operand is TRUE the result is TRUE. Otherwise, if one operand is NULL (unknown),
     * NULL is returned.
     * @param ctx Parse tree node.
     * @return TRUE if at least one is TRUE. FALSE if both are FALSE and NULL otherwise.
     */
    @Override
    public JdbcValue visitOrEx(SqlDSParser.OrExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        Boolean left = null;
        if (jc != JdbcValue.NULL)
        {
            left = jc.getBoolean();
        }
        // Mirrors AND. TRUE OR x is TRUE without visiting x, FALSE OR NULL is NULL, and NULL OR
        // TRUE is TRUE.
        if (left != null && left)
        {
            return JdbcValue.from(true);
        }
        jc = visit(ctx.expression(1));
        Boolean right = null;
        if (jc != JdbcValue.NULL)
        {
            right = jc.getBoolean();
        }
        if (right != null && right)
        {
            return JdbcValue.from(true);
        }
        if (left != null && right != null)
        {
            return JdbcValue.from(left || right);
        }
        return JdbcValue.NULL;
    }

    /**
     * Process CHAR function.<br>
     * The integer value is converted to the character with the corresponding character code.
     * @param ctx Parse tree node.
     * @return Single character string.
     */
    @Override 
    public JdbcValue visitCharEx(SqlDSParser.CharExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression());
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        // The value is cut to int and then to a 16-bit char, so CHAR(65) and CHAR(65601) both give
        // 'A'.
        int val = (int) jc.getLong().longValue();
        return JdbcValue.from("" + (char) val);
    }

    /**
     * Process simple string manipulation expression such as TRIM, UPPER, LOWER.<br>
     * @param ctx Parse tree node.
     * @return Manipulated string.
     */
    @Override
    public JdbcValue visitStringEx(SqlDSParser.StringExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression());
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = jc.getString();
        String result;
        if (ctx.TRIM() != null)
        {
            result = source.trim();
        }
        else if (ctx.UPPER() != null)
        {
            // toUpperCase and toLowerCase use the default locale. trim removes every character up
            // to U+0020, not just spaces.
            result = source.toUpperCase();
        }
        else
        {
            result = source.toLowerCase();
        }
        return JdbcValue.from(result);
    }

    /**
     * Remove characters specified by a set of user criteria from the end of a string.<br>
     * @param value String to be processed.
     * @param set Criteria.
     * @return Trimmed string result.
     */
    private String rtrim(String value, String set)
    {
        if (value == null || set == null)
        {
            return null;
        }
        // The set is a set of single characters, not a substring, so RTRIM('xxabyx','xy') gives
        // 'xxab'. An empty set leaves the value unchanged.
        for (int pos = value.length() - 1; pos >= 0; pos--)
        {
            if (!set.contains("" + value.charAt(pos)))
            {
                /* Found first non trim character. Trim from end. */
                return value.substring(0, pos + 1);
            }
        }

        /* Nothing left. Return empty string. */
        return "";
    }

    /**
     * Remove characters specified by a set of user criteria from the start of a string.<br>
     * @param value String to be processed.
     * @param set Criteria.
     * @return Trimmed string result.
     */
    private String ltrim(String value, String set)
    {
        if (value == null || set == null)
        {
            return null;
        }
        // LTRIM('xxabyx','x') gives 'abyx'. A value made only of set characters gives an empty
        // string.
        for (int pos = 0; pos < value.length(); pos++)
        {
            if (!set.contains("" + value.charAt(pos)))
            {
                /* Found first non trim character. Trim from start. */
                return value.substring(pos);
            }
        }

        /* Nothing left. Return empty string. */
        return "";
    }

    /**
     * Process LTRIM, RTRIM functions.<br>
     * @param ctx Parse tree node.
     * @return Trimmed string result.
     */
    @Override
    public JdbcValue visitTrimEx(SqlDSParser.TrimExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = jc.getString();

        /* Default trim set space. */
        String set = " ";

        /* Check for user defined trim set. */
        if (ctx.expression().size() == 2)
        {
            jc = visit(ctx.expression(1));
            if (jc == JdbcValue.NULL)
            {
                return JdbcValue.NULL;
            }
            set = jc.getString();
        }

        String result;
        if (ctx.LTRIM() != null)
        {
            result = ltrim(source, set);
        }
        else
        {
            result = rtrim(source, set);
        }
        return JdbcValue.from(result);
    }

    /**
     * Return a pad String with length len.<br>
     * @param len String length.
     * @param pad Pad set.
     * @return Pad string.
     */
    private String getPadString(int len, String pad)
    {
        StringBuilder sb = new StringBuilder();
        /* An empty pad set can never fill the string. */
        if (pad.isEmpty())
        {
            return "";
        }
        // Whole copies are appended first, then a prefix fills the rest. For example, length 5
        // with 'ab' gives 'ababa'.
        while (sb.length() < len)
        {
            if (pad.length() > len - sb.length())
            {
                /* Add only a substring so that the total length will be len. */
                sb.append(pad.substring(0, len - sb.length()));
            }
            else
            {
                /* Not done yet. Append another copy of pad set. */
                sb.append(pad);
            }
        }
        return sb.toString();
    }

    /**
     * Pad characters specified by a set of user criteria at the beginning of a string.<br>
     * @param value String to be processed.
     * @param len String length.
     * @param pad Pad set.
     * @return Padded string result.
     */
    private String lpad(String value, int len, String pad)
    {
        if (value == null || pad == null)
        {
            return null;
        }
        // A target length at or below the value length returns the value untruncated, so
        // LPAD('abcdef',3) stays 'abcdef'. LPAD('7',3,'0') gives '007'. With an empty pad set the
        // value comes back shorter than len.
        int padLen = len - value.length();
        if (padLen <= 0)
        {
            return value;
        }
        return getPadString(padLen, pad) + value;
    }

    /**
     * Pad characters specified by a set of user criteria at the end of a string.<br>
     * @param value String to be processed.
     * @param len String length.
     * @param pad Pad set.
     * @return Padded string result.
     */
    private String rpad(String value, int len, String pad)
    {
        if (value == null || pad == null)
        {
            return null;
        }
        // Same rule as lpad, with padding at the end: RPAD('7',3,'0') gives '700'.
        int padLen = len - value.length();
        if (padLen <= 0)
        {
            return value;
        }
        return value + getPadString(padLen, pad);
    }

    /**
     * Process PAD function.<br>
     * @param ctx Parse tree node.
     * @return Pad string result.
     */
    @Override
    public JdbcValue visitPadEx(SqlDSParser.PadExContext ctx)
    {
        JdbcValue res = visit(ctx.expression(0));
        if (res == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = res.getString();

        res = visit(ctx.expression(1));
        if (res == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        // The long-to-int cast keeps only the low 32 bits.
        int len = (int) res.getLong().longValue();

        /* Default pad set: space. */
        String pad = " ";

        /* If a different pad set was provided read it. */
        if (ctx.expression().size() == 3)
        {
            res = visit(ctx.expression(2));
            if (res == JdbcValue.NULL)
            {
                return JdbcValue.NULL;
            }
            pad = res.getString();
        }

        String result;
        if (ctx.LPAD() != null)
        {
            result = lpad(source, len, pad);
        }
        else
        {
            result = rpad(source, len, pad);
        }
        return JdbcValue.from(result);
    }

    /**
     * Process string literal replacement.<br>
     * @param ctx Parse tree node.
     * @return Replaced string result.
     */
    @Override
    public JdbcValue visitReplaceEx(SqlDSParser.ReplaceExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = jc.getString();

        jc = visit(ctx.expression(1));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String pattern = jc.getString();

        jc = visit(ctx.expression(2));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String replacement = jc.getString();

        String result;
        // REPLACE treats the pattern as literal text. An empty pattern inserts the replacement
        // around every character, so REPLACE('ab','','-') gives '-a-b-'. The other branch uses a
        // regex, where $ and \ in the replacement refer to groups and escapes.
        if (ctx.REPLACE() != null)
        {
            result = source.replace(pattern, replacement);
        }
        else
        {
            /* REGEXP_REPLACE: replace using the regex pattern. */
            result = source.replaceAll(pattern, replacement);
        }
        return JdbcValue.from(result);
    }

    /**
     * Process INSTR function. This finds the position of a pattern in a string.
     * @param ctx Parse tree node.
     * @return 1-based position of the pattern, 0 if not found.
     */
    @Override
    public JdbcValue visitInstrEx(SqlDSParser.InstrExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = jc.getString();

        jc = visit(ctx.expression(1));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String pattern = jc.getString();

        int start;
        if (ctx.expression().size() > 2)
        {
            jc = visit(ctx.expression(2));
            if (jc == JdbcValue.NULL)
            {
                return JdbcValue.NULL;
            }
            start = (int) jc.getLong().longValue();
            if (start < 1)
            {
                jdbcSQL.semanticError("Start position out of range", ctx.expression(2));
            }
        }
        else
        {
            start = 1;
        }

        int occurence = 1;
        if (ctx.expression().size() == 4)
        {
            jc = visit(ctx.expression(3));
            if (jc == JdbcValue.NULL)
            {
                return JdbcValue.NULL;
            }
            occurence = (int) jc.getLong().longValue();
            if (occurence < 1)
            {
                jdbcSQL.semanticError("Occurence must be positive", ctx.expression(3));
            }
        }

        /* Find pattern. */
        int pos = start - 1;
        // Runs once per wanted occurrence. pos++ turns the 0-based hit into the 1-based result and
        // moves the next search one past the hit's start. Overlapping hits therefore count:
        // INSTR('aaa','aa',1,2) is 2 and INSTR('abcabc','c',1,2) is 6.
        while (occurence-- > 0)
        {
            pos = source.indexOf(pattern, pos);
            if (pos == -1)
            {
                /* Pattern not found. */
                return JdbcValue.from(0L);
            }

            /* Set next start position after current position. */
            pos++;
        }
        return JdbcValue.from((long) pos);
    }

    /**
     * Process substring operation.<br>
     * @param ctx Parse tree node.
     * @return Manipulated string.
     */
    @Override
    public JdbcValue visitSubstrEx(SqlDSParser.SubstrExContext ctx)
    {
        JdbcValue jc = visit(ctx.expression(0));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        String source = jc.getString();

        jc = visit(ctx.expression(1));
        if (jc == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        int start = (int) jc.getLong().longValue();
        // Start is 1-based and must point inside the string, so SUBSTR on an empty string always
        // fails here.
        if (start <= 0 || start > source.length())
        {
            jdbcSQL.semanticError("Index out of bounds", ctx.expression(1));
        }

        String result;
        if (ctx.expression().size() == 3)
        {
            jc = visit(ctx.expression(2));
            if (jc == JdbcValue.NULL)
            {
                return JdbcValue.NULL;
            }
            int len = (int) jc.getLong().longValue();
            // A length running past the end is clipped, so SUBSTR('hello',2,10) gives 'ello'.
            if (start - 1 + len > source.length())
            {
                len = source.length() - start + 1;
            }
            result = source.substring(start - 1, start - 1 + len);
        }
        else
        {
            result = source.substring(start - 1);
        }
        return JdbcValue.from(result);
    }

    /**
     * Process DATE conversion.<br>
     * The string is converted to date according to the Java date format pattern. If no format
     * pattern was given, no string was given or the string is blank NULL is returned. A string
     * that does not match the pattern is reported as semantic error.
     * @param ctx Parse tree node.
     * @return Date value.
     */
    @Override
    public JdbcValue visitDateEx(SqlDSParser.DateExContext ctx)
    {
        JdbcValue value = visit(ctx.expression(0));
        // Blank input yields NULL before any pattern is read. Without a pattern argument the
        // result is always NULL.
        if (value == JdbcValue.NULL || value.getString().trim().length() == 0)
        {
            return JdbcValue.NULL;
        }
        if (ctx.expression().size() == 2)
        {
            JdbcValue pattern = visit(ctx.expression(1));
            if (pattern == JdbcValue.NULL)
            {
                return JdbcValue.NULL;
            }
            try
            {
                // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
                // next month. parse may stop before the end of the text, ignoring trailing
                // characters. The time is midnight in the default time zone.
                SimpleDateFormat format = new SimpleDateFormat(pattern.getString());
                Date date = new java.sql.Date(format.parse(value.getString()).getTime());
                return JdbcValue.from(date);
            }
            catch (Exception ex)
            {
                jdbcSQL.semanticError(
                        String.format("Invalid date value [%s] for pattern [%s]",
                                      value.getString(),
                                      pattern),
                        ctx.expression(1));
            }
        }

        return JdbcValue.NULL;
    }

    /**
     * Process conversion to number operation.<br>
     * ASCII returns the code of the first character, LENGTH the string length, DOUBLE converts
     * the string to a double value and otherwise the string is converted to a bigint value.
     * @param ctx Parse tree node.
     * @return Numeric value.
     */
    @Override
    public JdbcValue visitNumberEx(SqlDSParser.NumberExContext ctx)
    {
        JdbcValue value = visit(ctx.expression());
        if (value == JdbcValue.NULL)
        {
            return JdbcValue.NULL;
        }
        if (ctx.ASCII() != null)
        {
            // The code is the first UTF-16 unit. An empty string has no first character and gives
            // NULL.
            if (value.getString().length() > 0)
            {
                return JdbcValue.from((long) value.getString().charAt(0));
            }

            return JdbcValue.NULL;

        }

        if (ctx.LENGTH() != null)
        {
            // Counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as
            // 2.
            return JdbcValue.from((long) value.getString().length());
        }

        if (ctx.DOUBLE() != null)
        {
            try
            {
                // Double.valueOf ignores surrounding whitespace and accepts forms like 1e3.
                return JdbcValue.from(Double.valueOf(value.getString()));
            }
            catch (NumberFormatException e)
            {
                throw jdbcSQL.createSematicError(String.format("Invalid double value [%s]", value.getString()),
                                            ctx.expression());
            }
        }
        
        /* Use bigint as default. */
        try
        {
            // Long.valueOf rejects surrounding spaces and decimals, so ' 12' and '1.5' both raise
            // an error.
            return JdbcValue.from(Long.valueOf(value.getString()));
        }
        catch (NumberFormatException e)
        {
            throw jdbcSQL.createSematicError(String.format("Invalid big int value [%s]", value.getString()),
                                        ctx.expression());
        }
    }

    /**
     * Process CASE expression.<br>
     * All CASE expressions are evaluated from left to right. If the ELSE clause is part of the case
     * expression its result will be the final fallback if no other CASE has returned TRUE.
     * @param ctx Parse tree node.
     * @return Destination value.
     */
    @Override
    public JdbcValue visitCaseEx(SqlDSParser.CaseExContext ctx)
    {
        // Expressions alternate condition and result, with an optional trailing ELSE, so an odd
        // count means ELSE is present. For example, five expressions give two WHEN clauses and
        // ELSE at index 4.
        int whenClauses = ctx.expression().size() / 2;
        for (int i = 0; i < whenClauses; i++)
        {
            JdbcValue condition = visit(ctx.expression(i * 2));
            boolean condValue = false;
            // A NULL condition counts as false. Only the result of the first true condition is
            // visited.
            if (condition != JdbcValue.NULL)
            {
                condValue = condition.getBoolean();
            }
            if (condValue)
            {
                return visit(ctx.expression(i * 2 + 1));
            }
        }

        /* No when clause was true so return ELSE. */
        if (ctx.expression().size() % 2 == 1)
        {
            // ELSE sits right after the last condition/result pair.
            return visit(ctx.expression(whenClauses * 2));
        }

        /* No ELSE clause at all. */
        return JdbcValue.NULL;
    }

    /**
     * Process brackets.<br>
     * Resolve primary expression in expression level.
     * @param ctx Parse tree node.
     * @return Content of the bracket expression.
     */
    @Override 
    public JdbcValue visitBrackEx(SqlDSParser.BrackExContext ctx)
    {
        return visit(ctx.expression());
    }

    /**
     * Process column references.<br>
     * @param ctx Parse tree node.
     * @return A JdbcValue corresponding to the column.
     */
    @Override 
    public JdbcValue visitColEx(SqlDSParser.ColExContext ctx)
    {
        // Only the last identifier is used, so a qualified reference such as t.name looks up name.
        String colname = jdbcSQL.fromIdentifierContext(ctx.identifier(ctx.identifier().size() - 1));
        return jdbcSQL.getDataValue(colname);
    }

    /**
     * Process parameters.<br>
     * @param ctx Parse tree node.
     * @return Parameter value.
     */
    @Override
    public JdbcValue visitParamEx(SqlDSParser.ParamExContext ctx)
    {
        return jdbcSQL.getParamValue(ctx);
    }
}
