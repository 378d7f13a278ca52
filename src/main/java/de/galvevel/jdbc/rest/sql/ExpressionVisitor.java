package de.galvevel.jdbc.rest.sql;

import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.*;
import de.galvevel.jdbc.rest.base.sql.SqlDSParserBaseVisitor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

/**
 * This visitor traverses a parsed expression and evaluates
 * the expression tree to a single value.
 */
public class ExpressionVisitor extends SqlDSParserBaseVisitor<JdbcValue> {

	// Reference to our "outer" JdbcSQL instance
	protected JdbcSQL jdbcSQL;
	// Reference to low-level cursor implementation (for date/time parsing)
	protected LowLevelCursorInterface dateFormatter;

	/**
	 * Constructor with outer JdbcSQL reference
	 * @param jdbcSQL Referencing JdbcSQL instance for variable lookup
	 * @param dateFormatter Underlying date/time formatter
	 */
	ExpressionVisitor(JdbcSQL jdbcSQL, LowLevelCursorInterface dateFormatter) {
		// jdbcSQL supplies column, parameter and row-number values and reports semantic errors;
		// dateFormatter converts DATE and TIMESTAMP text when no pattern is given.
		super();
		this.jdbcSQL = jdbcSQL;
		this.dateFormatter = dateFormatter;
	}

	/**
	 * NULL is one shared instance; every NULL check in this class compares by identity with it.
	 */
	@Override
	public JdbcValue visitLitNull(LitNullContext ctx) {
		// Return NULL value
		return JdbcValue.NULL;
	}

	/**
	 * The token includes its single quotes, and a doubled quote inside is the escape: 'it''s'
	 * yields it's.
	 */
	@Override
	public JdbcValue visitLitString(LitStringContext ctx) {
		// Get string value (include quotes)
		String value = ctx.getText();
		// Return String value (remove quotes, resolve escaped)
		return JdbcValue.from(value.substring(1, value.length() - 1).replace("''", "'"));
	}

	/**
	 * Integer literals always become Long, which selects integer arithmetic below; Long.valueOf
	 * throws for literals beyond the long range.
	 */
	@Override
	public JdbcValue visitLitInt(LitIntContext ctx) {
		// Return Long value
		return JdbcValue.from(Long.valueOf(ctx.getText()));
	}

	@Override
	public JdbcValue visitLitDouble(LitDoubleContext ctx) {
		// Return Double value
		return JdbcValue.from(Double.valueOf(ctx.getText()));
	}

	@Override
	public JdbcValue visitColRownumber(ColRownumberContext ctx) {
		// Return rownumber
		return jdbcSQL.getRownumber();
	}

	/**
	 * Read from the clock in the JVM default time zone on every evaluation, so two evaluations can
	 * differ.
	 */
	@Override
	public JdbcValue visitColCurrentDate(ColCurrentDateContext ctx) {
		// Return current date
		return JdbcValue.from(LocalDate.now());
	}

	@Override
	public JdbcValue visitColCurrentTimestamp(ColCurrentTimestampContext ctx) {
		// Return current timestamp
		return JdbcValue.from(LocalDateTime.now());
	}

	@Override
	public JdbcValue visitLitFalse(LitFalseContext ctx) {
		// Return FALSE value
		return JdbcValue.from(false);
	}

	@Override
	public JdbcValue visitLitTrue(LitTrueContext ctx) {
		// Return TRUE value
		return JdbcValue.from(true);
	}

	/**
	 * A NULL left operand returns NULL without evaluating the right one.
	 */
	@Override
	public JdbcValue visitMultEx(MultExContext ctx) {
		// Result value
		JdbcValue res;
		// Visit first operand
		JdbcValue sc = visit(ctx.expression(0));
		// If it is NULL...
		if (sc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Visit second operand
		JdbcValue sc2 = visit(ctx.expression(1));
		// If it is NULL
		if (sc2 == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Integer arithmetic only when both operands are Long; any mix such as 7 * 2.0 goes
		// through getDouble. Long results wrap on overflow.
		boolean isBothLong = sc.getValue() instanceof Long && sc2.getValue() instanceof Long;
		// If MULT...
		if (ctx.MULT() != null) {
			// If both values are integer...
			if (isBothLong) {
				// Calculate integer value
				res = JdbcValue.from(sc.getLong() * sc2.getLong());
			} else {
				// Calculate Double value
				res = JdbcValue.from(sc.getDouble() * sc2.getDouble());
			}
		} else {
			// Check for division by 0
			Double r = sc2.getDouble();
			// Checked before the type branches, so it covers division and modulo alike; -0.0 also
			// equals 0 here. Long division truncates toward zero: 7 / 2 is 3, -7 / 2 is -3.
			if (r == 0) {
				jdbcSQL.semanticError("Cannot divide by 0", ctx.expression(1));
			}
			// If divide...
			if (ctx.DIV() != null) {
				// If both values are integer...
				if (isBothLong) {
					// Calculate integer value
					res = JdbcValue.from(sc.getLong() / sc2.getLong());
				} else {
					// Calculate Double value
					res = JdbcValue.from(sc.getDouble() / sc2.getDouble());
				}
			} else {
				// This last alternative is modulo...
				// Both operands must be integer
				if (!isBothLong) {
					// Modulo accepts only Long operands. As with Java %, the sign follows the
					// dividend: -7 % 3 is -1.
					jdbcSQL.semanticError("Cannot calculate modulo with double", ctx.expression(1));
				}
				// Calculate integer value
				res = JdbcValue.from(sc.getLong() % sc2.getLong());
			}
		}
		// Return calculated value
		return res;
	}

	@Override
	public JdbcValue visitAddEx(AddExContext ctx) {
		// Result value
		JdbcValue res;
		// Visit first operand
		JdbcValue sc = visit(ctx.expression(0));
		// If it is NULL...
		if (sc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Visit second operand
		JdbcValue sc2 = visit(ctx.expression(1));
		// If it is NULL
		if (sc2 == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Same typing rule as multiplication: 1 + 2 is the Long 3, while 1 + 2.0 is the Double
		// 3.0.
		boolean isBothLong = sc.getValue() instanceof Long && sc2.getValue() instanceof Long;
		// If addition...
		if (ctx.ADD() != null) {
			// If both values are integer...
			if (isBothLong) {
				// Calculate integer value
				res = JdbcValue.from(sc.getLong() + sc2.getLong());
			} else {
				// Calculate Double value
				res = JdbcValue.from(sc.getDouble() + sc2.getDouble());
			}
		} else {
			// If both values are integer...
			if (isBothLong) {
				// Calculate integer value
				res = JdbcValue.from(sc.getLong() - sc2.getLong());
			} else {
				// Calculate Double value
				res = JdbcValue.from(sc.getDouble() - sc2.getDouble());
			}
		}
		// Return calculated value
		return res;
	}

	/**
	 * Keeps the operand type: a Long stays Long, everything else is negated as Double.
	 */
	@Override
	public JdbcValue visitUnaryMinusEx(UnaryMinusExContext ctx) {
		// Result value
		JdbcValue res;
		// Calculate expression
		JdbcValue sc = visit(ctx.expression());
		// If it is NULL...
		if (sc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// If expression result is integer...
		if (sc.getValue() instanceof Long) {
			// Calculate integer value
			res = JdbcValue.from(- sc.getLong());
		} else {
			// Calculate Double value
			res = JdbcValue.from(- sc.getDouble());
		}
		// Return calculated value
		return res;
	}

	/**
	 * The operand is returned untouched, so a string stays a string.
	 */
	@Override
	public JdbcValue visitUnaryPlusEx(UnaryPlusExContext ctx) {
		// Calculate expression
		JdbcValue sc = visit(ctx.expression());
		// Just return calculated value (if NULL too)
		return sc;
	}

	/**
	 * Both operands are taken in string form; NULL on either side yields NULL rather than the
	 * other operand.
	 */
	@Override
	public JdbcValue visitConcatEx(ConcatExContext ctx) {
		// Visit first operand
		JdbcValue sc = visit(ctx.expression(0));
		// If it is NULL...
		if (sc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Visit second operand
		JdbcValue sc2 = visit(ctx.expression(1));
		// If it is NULL
		if (sc2 == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Concatenate strings
		return JdbcValue.from(sc.getString() + sc2.getString());
	}

	@Override
	public JdbcValue visitLikeEx(LikeExContext ctx) {
		// Calculate source value
		JdbcValue jc = visit(ctx.expression(0));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		String source = jc.getString();
		// Calculate pattern value
		jc = visit(ctx.expression(1));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// With LIKE only % and _ are wildcards; the rest is quoted literally. 'a%b_' becomes
		// \Qa\E.*\Qb\E. after the empty \Q\E pairs are removed. Otherwise the text is used as a
		// Java regex as is.
		String pattern = jc.getString();
		// If LIKE expression
		if (ctx.LIKE()!=null) {
			// Replace % and _ wildcards by their regex equivalents
			pattern = pattern
					.replaceAll("%", "\\\\E.*\\\\Q")
					.replaceAll("_","\\\\E.\\\\Q");
			// Quote the whole pattern
			pattern = "\\Q" + pattern + "\\E";
			// Remove empty quotes
			pattern = pattern
					.replace("\\Q\\E", "");
		}
		// matches() needs the whole source to match: 'abc' LIKE 'a%' is true, 'abc' LIKE 'b' is
		// false.
		try {
			// Compile regex pattern
			Pattern pat = Pattern.compile(pattern);
			// Return matching result
			return JdbcValue.from(pat.matcher(source).matches());
		} catch (Exception ex) {
			// Invalid regex
			jdbcSQL.semanticError("Invalid regular expression pattern", ctx.expression(1));
		}
		// Reached only when compiling or matching threw and semanticError returned.
		return JdbcValue.from(false);
	}

	/**
	 * Both sides are always evaluated. With IDENTICAL two NULLs are equal and any other
	 * undecidable pair is FALSE, so the result is never NULL; plain equality yields NULL when
	 * compare returns null.
	 */
	@Override
	public JdbcValue visitEqualEx(EqualExContext ctx) {
		// Visit left side expression
		JdbcValue left = visit(ctx.expression(0));
		// Visit right side expression
		JdbcValue right = visit(ctx.expression(1));
		// If we use expression identical to...
		if (ctx.IDENTICAL() != null) {
			// And both values are NULL
			if ((left.getValue() == null  || left == JdbcValue.NULL) && (right.getValue() == null || right == JdbcValue.NULL)) {
				// Return TRUE
				return JdbcValue.from(true);
			}
		}
		// Compare values
		Integer comp = left.compare(right);
		// Can't compare (datatype mismatch or NULL value)?
		if (comp == null) {
			// If identical should have been used
			if (ctx.IDENTICAL() != null) {
				// Return FALSE
				return JdbcValue.from(false);
			}
			// Return NULL (means FALSE)
			return JdbcValue.NULL;
		}
		// Compare with 0 and return result
		return JdbcValue.from(comp == 0);
	}

	@Override
	public JdbcValue visitNotEqualEx(NotEqualExContext ctx) {
		// Visit left side expression
		JdbcValue left = visit(ctx.expression(0));
		// Visit right side expression
		JdbcValue right = visit(ctx.expression(1));
		// Compare values
		Integer comp = left.compare(right);
		// Can't compare (datatype mismatch or NULL value)?
		if (comp == null) {
			// Return NULL (means FALSE)
			return JdbcValue.NULL;
		}
		// Compare with 0 and return result
		return JdbcValue.from(comp != 0);
	}

	/**
	 * A negative comp means left sorts before right. When compare returns null the whole
	 * comparison is NULL.
	 */
	@Override
	public JdbcValue visitRelEx(RelExContext ctx) {
		// Visit left side expression
		JdbcValue left = visit(ctx.expression(0));
		// Visit right side expression
		JdbcValue right = visit(ctx.expression(1));
		// Compare values
		Integer comp = left.compare(right);
		// Can't compare (datatype mismatch or NULL value)?
		if (comp == null) {
			// Return NULL (means FALSE)
			return JdbcValue.NULL;
		}
		// If we use < operator
		if (ctx.LESS() != null) {
			// Compare and return result
			return JdbcValue.from(comp < 0);
		}
		// If we use <= operator
		if (ctx.LESSEQ() != null) {
			// Compare and return result
			return JdbcValue.from(comp <= 0);
		}
		// If we use > operator
		if (ctx.GREATER() != null) {
			// Compare and return result
			return JdbcValue.from(comp > 0);
		}
		// By exclusion, we use >= operator
		return JdbcValue.from(comp >= 0);
	}

	/**
	 * Always TRUE or FALSE, never NULL.
	 */
	@Override
	public JdbcValue visitNotNullEx(NotNullExContext ctx) {
		// Calculate expression
		JdbcValue val = visit(ctx.expression());
		// If negation is requested
		if (ctx.NOT() != null) {
			// Return TRUE if not NULL
			return JdbcValue.from(val != JdbcValue.NULL);
		}
		// If NULL
		return JdbcValue.from(val == JdbcValue.NULL);
	}

	/**
	 * Three-valued AND: FALSE AND NULL is FALSE, TRUE AND NULL is NULL. The right side is skipped
	 * when the left is FALSE.
	 */
	@Override
	public JdbcValue visitAndEx(AndExContext ctx) {
		// Calculate left side
		JdbcValue jc = visit(ctx.expression(0));
		// Left side value
		Boolean left = null;
		// If not NULL
		if (jc != JdbcValue.NULL) {
			// Set left side value
			left = jc.getBoolean();
		}
		// If left side is not null, and false...
		if ((left != null) && (!left)) {
			// Return FALSE
			return JdbcValue.from(false);
		}
		// Calculate right side
		jc = visit(ctx.expression(1));
		// Right side value
		Boolean right = null;
		// If not NULL
		if (jc != JdbcValue.NULL) {
			// Set right side value
			right = jc.getBoolean();
		}
		// If right side is not null, and false...
		if ((right != null) && (!right)) {
			// Return FALSE
			return JdbcValue.from(false);
		}
		// If both sides are not NULL
		if ((left != null) && (right != null)) {
			// Return AND result
			return JdbcValue.from(left && right);
		}
		// Result is NULL
		return JdbcValue.NULL;
	}

	/**
	 * NOT NULL stays NULL.
	 */
	@Override
	public JdbcValue visitUnaryNotEx(UnaryNotExContext ctx) {
		// Calculate expression
		JdbcValue val = visit(ctx.expression());
		// If NULL...
		if (val == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Negate result
		return JdbcValue.from(!val.getBoolean());
	}

	/**
	 * Three-valued OR: TRUE OR NULL is TRUE, FALSE OR NULL is NULL. The right side is skipped when
	 * the left is TRUE.
	 */
	@Override
	public JdbcValue visitOrEx(OrExContext ctx) {
		// Calculate left side
		JdbcValue jc = visit(ctx.expression(0));
		// Left side value
		Boolean left = null;
		// If not NULL
		if (jc != JdbcValue.NULL) {
			// Set left side value
			left = jc.getBoolean();
		}
		// If left side contains TRUE...
		if ((left != null) && left) {
			// Return TRUE
			return JdbcValue.from(true);
		}
		// Calculate right side
		jc = visit(ctx.expression(1));
		// Right side value
		Boolean right = null;
		// If not NULL
		if (jc != JdbcValue.NULL) {
			// Set right side value
			right = jc.getBoolean();
		}
		// If right side contains TRUE...
		if ((right != null) && right) {
			// Return TRUE
			return JdbcValue.from(true);
		}
		// If both sides are not NULL
		if ((left != null) && (right != null)) {
			// Return OR result
			return JdbcValue.from(left || right);
		}
		// Result is NULL
		return JdbcValue.NULL;
	}

	/**
	 * The integer is narrowed to one UTF-16 char, keeping its low 16 bits: 65 gives "A", and 65601
	 * also gives "A".
	 */
	@Override
	public JdbcValue visitCharEx(CharExContext ctx) {
		// Calculate value
		JdbcValue jc = visit(ctx.expression());
		// If null...
		if (jc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Get integer value to convert from
		int val = (int)(long) jc.getLong();
		// Convert to string and return result
		return JdbcValue.from("" + (char) val);
		
	}

	/**
	 * Visitor for string expressions (upper, lower and trim)
	 */
	@Override
	public JdbcValue visitStringEx(StringExContext ctx) {
		// Result string
		String result;
		// Calculate source expression
		JdbcValue jc = visit(ctx.expression());
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL...
			return JdbcValue.NULL;
		}
		// Java trim removes every leading and trailing char up to U+0020, not only spaces. UPPER
		// and LOWER use the JVM default locale.
		String source = jc.getString();
		// If trim function...
		if (ctx.TRIM() != null) {
			// Trim spaces
			result = source.trim();
		} else if (ctx.UPPER() != null) {
			// If upper function...
			// Uppercase
			result = source.toUpperCase();
		} else {
			// Must be lower function...
			// Lowercase
			result = source.toLowerCase();
		}
		// Return result
		return JdbcValue.from(result);
	}

	/**
	 * Returns input value with all trailing characters removed that are in a
	 * specified character set.
	 * Used for rtrim.
	 * @param value Value to modify
	 * @param set Character set to remove
	 * @return Modified value
	 */
	private String rtrim(String value, String set) {
		// The set is read as single characters, not as a suffix: rtrim("abcxyx", "xy") is "abc". A
		// value made only of set characters becomes "".
		if ((value != null) && (set != null)) {
			// From end to start
			for (int pos = value.length() - 1; pos >= 0; pos--) {
				// If character at current position is not remove-able...
				if (!set.contains("" + value.charAt(pos))) {
					// Return trimmed value
					return value.substring(0, pos + 1);
				}
			}
			return "";
		}
		return null;
	}

	/**
	 * Returns input value with all leading characters removed that are in a
	 * specified character set.
	 * @param value Value to modify
	 * @param set Character set to remove
	 * @return Modified value
	 */
	private String ltrim(String value, String set) {
		// ltrim("xyxabc", "xy") is "abc". A null value or set gives null.
		if ((value != null) && (set != null)) {
			// From start to end
			for (int pos = 0; pos < value.length(); pos++) {
				// If character at current position is not remove-able...
				if (!set.contains("" + value.charAt(pos))) {
					// Return trimmed value
					return value.substring(pos);
				}
			}
			return "";
		}
		return null;
	}

	@Override
	public JdbcValue visitTrimEx(TrimExContext ctx) {
		// Result string
		String result;
		// Calculate source expression
		JdbcValue jc = visit(ctx.expression(0));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL...
			return JdbcValue.NULL;
		}
		// Without a second argument only the space character is removed. A NULL set yields NULL.
		String source = jc.getString();
		// By default, remove spaces
		String set = " ";
		// If 2nd parameter exists...
		if (ctx.expression().size() == 2) {
			// Calculate set expression
			jc = visit(ctx.expression(1));
			// If NULL...
			if (jc == JdbcValue.NULL) {
				// Return NULL...
				return JdbcValue.NULL;
			}
			// Save set in set variable
			set = jc.getString();
		}
		// If LTRIM
		if (ctx.LTRIM() != null) {
			// Left trim on source
			result = ltrim(source, set);
		} else {
			// ...must be RTRIM
			// Right trim on source
			result = rtrim(source, set);
		}
		// Return result
		return JdbcValue.from(result);
	}

	/**
	 * Returns a string of special length
	 * @param len Length of padding string
	 * @param pad Pad string from where to use characters
	 * @return Padding string
	 */
	private String getPadString(int len, String pad) {
		// String buffer for value to calculate
		StringBuilder sb = new StringBuilder();
		// An empty pad would never lengthen the buffer, so the loop would not end. Otherwise pad
		// is repeated and its last copy cut: len 5, pad "ab" gives "ababa".
		if (pad.isEmpty()) {
			return "";
		}
		// While buffer length is to short...
		while (sb.length() < len) {
			// If pad string is longer than remaining length...
			if (pad.length() > len - sb.length()) {
				// Append partial pad string
				sb.append(pad.substring(0, len - sb.length()));
			} else {
				// Append full pad string
				sb.append(pad);
			}
		}
		// Return calculated string
		return sb.toString();
	}

	/**
	 * Returns a string of special length by padding size characters to the left
	 * of a value
	 * @param value Value to expand
	 * @param len Length to expand to
	 * @param pad Padding string to expand value
	 * @return Returns the left-padded value
	 */
	private String lpad(String value, int len, String pad) {
		// A value already at or over len is returned as is, never cut: lpad('abcdef', 3) stays
		// 'abcdef', lpad('7', 3, '0') is '007'. With an empty pad the value stays shorter than
		// len.
		if ((value != null) && (pad != null)) {
			int padLen = len - value.length();
			if (padLen <= 0) {
				return value;
			}
			return getPadString(padLen, pad) + value;
		}
		return null;
	}

	/**
	 * Returns a string of special length by padding size characters to the
	 * right of a value.
	 * @param value Value to expand
	 * @param len Length to expand to
	 * @param pad Padding string to expand value
	 * @return Returns the right-padded value
	 */
	private String rpad(String value, int len, String pad) {
		// rpad('ab', 5, 'xy') is 'abxyx'.
		if ((value != null) && (pad != null)) {
			int padLen = len - value.length();
			if (padLen <= 0) {
				return value;
			}
			return value + getPadString(padLen, pad);
		}
		return null;
	}

	@Override
	public JdbcValue visitPadEx(PadExContext ctx) {
		// Result value
		String result;
		// Calculate string value
		JdbcValue res = visit(ctx.expression(0));
		// if NULL...
		if (res == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Every argument NULL-propagates, and later arguments are not evaluated once one is NULL.
		String source = res.getString();
		// Calculate length value
		res = visit(ctx.expression(1));
		// if NULL...
		if (res == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		int len = (int)(long) res.getLong();
		// By default, 3rd parameter is space
		String pad = " ";
		// If 3rd parameter exists...
		if (ctx.expression().size() == 3) {
			// Calculate pad value
			res = visit(ctx.expression(2));
			// if NULL...
			if (res == JdbcValue.NULL) {
				// Return NULL
				return JdbcValue.NULL;
			}
			pad = res.getString();
		}
		if (ctx.LPAD() != null) {
			// Left pad
			result = lpad(source, len, pad);
		} else {
			// ...must be right pad operation
			result = rpad(source, len, pad);
		}
		// Return result
		return JdbcValue.from(result);
	}

	@Override
	public JdbcValue visitReplaceEx(ReplaceExContext ctx) {
		// Calculate source value
		JdbcValue jc = visit(ctx.expression(0));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		String source = jc.getString();
		// Calculate pattern value
		jc = visit(ctx.expression(1));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		String pattern = jc.getString();
		// Calculate replacement value
		jc = visit(ctx.expression(2));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// REPLACE swaps every literal occurrence; an empty pattern inserts the replacement around
		// each char, so 'ab' with '-' gives '-a-b-'. REGEX_REPLACE reads pattern as a Java regex,
		// and $1 in the replacement refers to a group.
		String replacement = jc.getString();
		// Result value
		String result;
		// If REPLACE...
		if (ctx.REPLACE() != null) {
			// Replace without regular expressions
			result = source.replace(pattern, replacement);
		} else {
			// ...must be REGEX_REPLACE
			// Replace with regular expressions
			result = source.replaceAll(pattern, replacement);
		}
		// Return result
		return JdbcValue.from(result);
	}

	/**
	 * Returns the 1-based position of the n-th match searched from start, or 0 when there are
	 * fewer matches or start is past the end.
	 */
	@Override
	public JdbcValue visitInstrEx(InstrExContext ctx) {
		// Calculate source expression
		JdbcValue jc = visit(ctx.expression(0));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL...
			return JdbcValue.NULL;
		}
		String source = jc.getString();
		// Calculate pattern expression
		jc = visit(ctx.expression(1));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL...
			return JdbcValue.NULL;
		}
		String pattern = jc.getString();
		// Start position (1-based)
		int start;
		// If 3rd parameter is used...
		if (ctx.expression().size() > 2) {
			// Calculate start position expression
			jc = visit(ctx.expression(2));
			// If NULL...
			if (jc == JdbcValue.NULL) {
				// Return NULL...
				return JdbcValue.NULL;
			}
			start = (int)(long) jc.getLong();
			// Check position value
			if (start < 1) {
				jdbcSQL.semanticError("Start position out of range", ctx.expression(2));
			}
		} else {
			// No 3rd parameter - set to default value
			start = 1;
		}
		// Default occurence is 1
		int occurence = 1;
		// If occurence expression is used...
		if (ctx.expression().size() == 4) {
			// Calculate occurence expression
			jc = visit(ctx.expression(3));
			// If NULL...
			if (jc == JdbcValue.NULL) {
				// Return NULL...
				return JdbcValue.NULL;
			}
			// After each hit pos is incremented, which makes it both the 1-based result and the
			// next 0-based search start. Matches may overlap: INSTR('aaaa','aa',1,2) is 2,
			// INSTR('abab','b') is 2.
			occurence = (int)(long) jc.getLong();
			// Check occurence value
			if (occurence < 1) {
				jdbcSQL.semanticError("Occurence must be positive", ctx.expression(3));
			}
		}
		// Current position in source value (0-based for Java)
		int pos = start - 1;
		// Iterator to find n-th match
		while (occurence-- > 0) {
			// Move to position of next match
			pos = source.indexOf(pattern, pos);
			// If not found...
			if (pos == -1) {
				// Return 0
				return JdbcValue.from(0L);
			}
			// Move to next position (0-based for Java)
			pos++;
		}
		// Return current position
		return JdbcValue.from((long) pos);
	}

	/**
	 * Start is 1-based and must lie inside the string, so an empty source rejects every start. A
	 * length running past the end is cut: SUBSTR('hello', 4, 10) is 'lo'; SUBSTR('hello', 2) is
	 * 'ello'.
	 */
	@Override
	public JdbcValue visitSubstrEx(SubstrExContext ctx) {
		// Result string
		String result;
		// Calculate source expression
		JdbcValue jc = visit(ctx.expression(0));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL...
			return JdbcValue.NULL;
		}
		String source = jc.getString();
		// Calculate position expression
		jc = visit(ctx.expression(1));
		// If NULL...
		if (jc == JdbcValue.NULL) {
			// Return NULL...
			return JdbcValue.NULL;
		}
		int start = (int)(long) jc.getLong();
		// Check start position
		if ((start <= 0) || (start > source.length())) {
			jdbcSQL.semanticError("Index out of bounds", ctx.expression(1));
		}
		// If 3rd parameter exists...
		if (ctx.expression().size() == 3) {
			// Calculate length expression
			jc = visit(ctx.expression(2));
			// If NULL...
			if (jc == JdbcValue.NULL) {
				// Return NULL...
				return JdbcValue.NULL;
			}
			// 3rd parameter has int value for length
			int len = (int)(long) jc.getLong();
			// Check length
			if (start - 1 + len > source.length()) {
				// Cut length at end of string
				len = source.length() - start + 1;
			}
			result = source.substring(start - 1, start - 1 + len);
		} else {
			result = source.substring(start - 1);
		}
		// Return result
		return JdbcValue.from(result);
	}

	/**
	 * Parses the timestamp expression
	 */
	@Override
	public JdbcValue visitTimestampEx(TimestampExContext ctx) {
		// Calculate input expression
		JdbcValue value = visit(ctx.expression(0));
		// If null or empty...
		if (isNullOrBlank(value)) {
			// Result is null
			return JdbcValue.NULL;
		}
		// If we have a 2nd parameter (parsing pattern)...
		if (ctx.expression().size() == 2) {
			// Calculate pattern expression
			JdbcValue pattern = visit(ctx.expression(1));
			// If null...
			if (pattern == JdbcValue.NULL) {
				// Result is null
				return JdbcValue.NULL;
			}
			// NULL or blank input has already returned NULL. With a pattern, any exception from
			// parseTimestamp is reported through semanticError.
			try {
				// Parse datetime value with expression and return result
				return JdbcValue.from(SqlDateTimeParser.parseTimestamp(value.getString(), pattern.getString()));
			} catch (Exception ex) {
				// If pattern is wrong...
				jdbcSQL.semanticError(String.format("Invalid timestamp value [%s] for pattern [%s]", value.getString(), pattern), ctx.expression(1));
			}
		}
		// Without a pattern, a Long goes to fromUnixSeconds and anything else to dateFormatter as
		// text; only number-format and date-parse failures are caught.
		try {
			// Is value a number (unix datetime)?
			if (value.getValue() instanceof Long) {
				// Convert to local datetime
				return JdbcValue.from(SqlDateTimeParser.fromUnixSeconds(value.getLong()));
			}
			// Format with formatter
			return JdbcValue.from(dateFormatter.formatTimestamp(value.getString()));
		} catch (NumberFormatException | DateTimeParseException ex) {
			// If value could not be parsed...
			jdbcSQL.semanticError(String.format("Invalid timestamp value [%s]", value.getString()), ctx.expression(0));
			// Reached only when semanticError returns.
			return JdbcValue.NULL;
		}
	}

	/**
	 * Parses the date expression
	 */
	@Override
	public JdbcValue visitDateEx(DateExContext ctx) {
		// Calculate input expression
		JdbcValue value = visit(ctx.expression(0));
		// If null or empty...
		if (isNullOrBlank(value)) {
			// Result is null
			return JdbcValue.NULL;
		}
		// If we have a 2nd parameter (parsing pattern)...
		if (ctx.expression().size() == 2) {
			// Calculate pattern expression
			JdbcValue pattern = visit(ctx.expression(1));
			// If null...
			if (pattern == JdbcValue.NULL) {
				// Result is null
				return JdbcValue.NULL;
			}
			// Any exception from parseDate is reported through semanticError.
			try {
				// Parse date value with expression and return result
				return JdbcValue.from(SqlDateTimeParser.parseDate(value.getString(), pattern.getString()));
			} catch (Exception ex) {
				// If pattern is wrong...
				jdbcSQL.semanticError(String.format("Invalid date value [%s] for pattern [%s]", value.getString(), pattern), ctx.expression(1));
			}
		}
		// Without a pattern, a Long goes to fromUnixDays and anything else to dateFormatter as
		// text.
		try {
			// Is value a number (unix days)?
			if (value.getValue() instanceof Long) {
				// Convert to local date and return result
				return JdbcValue.from(SqlDateTimeParser.fromUnixDays(value.getLong()));
			}
			// Format with formatter
			return JdbcValue.from(dateFormatter.formatDate(value.getString()));
		} catch (NumberFormatException | DateTimeParseException ex) {
			// If value could not be parsed...
			jdbcSQL.semanticError(String.format("Invalid date value [%s]", value.getString()), ctx.expression(0));
			// Reached only when semanticError returns.
			return JdbcValue.NULL;
		}
	}

	/**
	 * Returns true if the value is null or empty string, otherwise false
	 * @param value Input value
	 * @return True if the value is NULL or a blank string
	 */
	private static boolean isNullOrBlank(JdbcValue value) {
		// Handle NULL input
		if (value == JdbcValue.NULL) {
			return true;
		}
		// Handle integer input (can't be blank)
		if (value.getValue() instanceof Long) {
			// A Long is never blank, so 0 still converts.
			return false;
		}
		// Handle string input
		String text = value.getString();
		// Whitespace-only text counts as blank, so DATE('  ') is NULL.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Visitor for extended number functions (length, ascii and number)
	 */
	@Override
	public JdbcValue visitNumberEx(NumberExContext ctx) {
		// Calculate source
		JdbcValue value = visit(ctx.expression());
		// Handle NULL value
		if (value == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Return ASCII number
		if (ctx.ASCII()!=null) {
			// If at least 1 character...
			if (value.getString().length() > 0) {
				// Return first character ascii value
				return JdbcValue.from((long) value.getString().charAt(0));
			} else {
				// Else return NULL
				return JdbcValue.NULL;					
			}
		}
		// Return length
		if (ctx.LENGTH() != null) {
			// Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as
			// 2.
			return JdbcValue.from((long) value.getString().length());
		}
		if (ctx.DOUBLE() != null) {
			// Parsed from the string form, so DOUBLE('1e3') is 1000.0. Invalid text throws instead
			// of yielding NULL.
			try {
				// Return Double value
				return JdbcValue.from(Double.valueOf(value.getString()));
			} catch (NumberFormatException e) {
				throw jdbcSQL.createSematicError(String.format("Invalid double value [%s]", value.getString()), ctx.expression());
			}
		}
		// Must be INT
		try {
			// Return integer value
			return JdbcValue.from(Long.valueOf(value.getString()));
		} catch (NumberFormatException e) {
			// Long.valueOf accepts only an optional sign and digits: INT('12') is 12, while
			// INT('1.5') and INT(' 12') throw.
			throw jdbcSQL.createSematicError(String.format("Invalid big int value [%s]", value.getString()), ctx.expression());
		}
	}

	/**
	 * Visitor for binstr: the binary digits of an integer value
	 */
	@Override
	public JdbcValue visitBinstrEx(BinstrExContext ctx) {
		// Calculate source
		JdbcValue value = visit(ctx.expression());
		// Handle NULL value
		if (value == JdbcValue.NULL) {
			// Return NULL
			return JdbcValue.NULL;
		}
		// Negative values give 64 digits in two's complement; 5 gives "101".
		try {
			// Return binary digits
			return JdbcValue.from(Long.toBinaryString(Long.valueOf(value.getString())));
		} catch (NumberFormatException e) {
			throw jdbcSQL.createSematicError(String.format("Invalid big int value [%s]", value.getString()), ctx.expression());
		}
	}

	/**
	 * Visitor for case-expressions
	 */
	@Override
	public JdbcValue visitCaseEx(CaseExContext ctx) {
		// Number of <condition> THEN <expression> clauses
		int whenClauses = ctx.expression().size() / 2;
		// Process all WHEN clauses
		for (int i = 0; i < whenClauses; i++) {
			// Get condition expression
			JdbcValue condition = visit(ctx.expression(i * 2));
			// Expressions alternate condition and result, and an odd count leaves the last one as
			// ELSE: with 5 expressions there are 2 WHEN clauses and ELSE is index 4. A NULL
			// condition counts as not matching, and only the first matching THEN is evaluated.
			boolean condValue = false;
			// If condition is not NULL
			if (condition != JdbcValue.NULL) {
				// Get condition value
				condValue = condition.getBoolean();
			}
			// If condition is matching...
			if (condValue) {
				// Return THEN expression value
				return visit(ctx.expression(i * 2 + 1));
			}
		}
		// If we have a ELSE clause (odd number of expressions)
		if (ctx.expression().size() % 2 == 1) {
			// Return ELSE expression value
			return visit(ctx.expression(whenClauses * 2));
		}
		// Return NULL as no WHEN condition was satisfied
		return JdbcValue.NULL;
	}

	/**
	 * Returns the result of the bracketed expression inside the parenthesis
	 * @param ctx Context of expression visitor. We have 1 child ExpressionContext
	 * @return Result of sub expression
	 */
	@Override
	public JdbcValue visitBrackEx(BrackExContext ctx) {
		// Parentheses only group; the inner value is returned as is, NULL included.
		return visit(ctx.expression());
	}

	/**
	 * Visits colExpression and returns value of expression
	 * @param ctx Context of expression visitor. We have 1-2 child
	 * IdentifierContext (last is column, second last is table)
	 * @return Value of column
	 */
	@Override
	public JdbcValue visitColEx(ColExContext ctx) {
		// Extract column name (without preceding table name)
		String colname = jdbcSQL.fromIdentifierContext(ctx.identifier(ctx.identifier().size() - 1));
		// Return the value
		return jdbcSQL.getDataValue(colname);
	}

	/**
	 * Visitor for prepared statement parameters
	 */
	@Override
	public JdbcValue visitParamEx(ParamExContext ctx) {
		// Return value of prepared statement parameter
		return jdbcSQL.getParamValue(ctx);
	}

}
