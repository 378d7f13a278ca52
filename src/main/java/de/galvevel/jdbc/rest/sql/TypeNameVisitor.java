/*
 * Works out the JDBC type and column name of each node of a parsed select-clause expression by
 * visiting the tree bottom-up. Literals and built-in columns map to fixed types, while column and
 * parameter references are resolved through the shared JdbcSQL object. Each operator or function
 * node visits its operands first, checks their types, and returns a new descriptor with the result
 * type. Most checks use isEqualType as the compatibility rule. When a check fails,
 * getIllegalConversionMessage quotes the failing expression's source text and JdbcSQL builds the
 * exception that is thrown. visitSelectExpression then attaches the alias or the inferred name to
 * the computed type.
 */
package de.galvevel.jdbc.rest.sql;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser;
import de.galvevel.jdbc.rest.base.sql.SqlDSParserBaseVisitor;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Objects;

/**
 * A visitor operating on the expression of the select clause determination returned columns an the statement parameter structure. If the select clause has columns whose data
 * structure or name cannot be determined the vistor throws an exception.
 */
public class TypeNameVisitor extends SqlDSParserBaseVisitor<JdbcColumnDescription> {

    /**
     * The main visitor object. Through it the semantic rules are checked and parameter or returned column structures are added.
     */
    protected JdbcSQL jdbcSQL;

    /**
     * Creates an visitor object for get the structure of the returned columns of the specified expression
     */
    TypeNameVisitor(JdbcSQL jdbcSQL) {
        // Every lookup of columns, every parameter registration and every error is routed through
        // this object, so one instance must serve the whole statement.
        this.jdbcSQL = jdbcSQL;
    }

    /**
     * Produces the final descriptor of one select item, and an alias takes precedence over the
     * name inferred from the expression. For "a + 1 AS total" with a BIGINT column a, the result
     * is named "total" with type BIGINT. For a plain "a" the column's own name is kept, and for a
     * bare "1" the name stays null.
     */
    @Override
    public JdbcColumnDescription visitSelectExpression(SqlDSParser.SelectExpressionContext ctx) {
        JdbcColumnDescription column;
        column = visit(ctx.expression());
        String aliasName = null;
        if (ctx.identifier() != null) {
            // visitIdentifier returns a NULL-typed descriptor whose only purpose here is to carry
            // the normalised alias text.
            JdbcColumnDescription alias = visit(ctx.identifier());
            aliasName = alias.getColumnName();
        }
        String columnName = aliasName;
        if (columnName == null) {
            columnName = column.getColumnName();
        }
        // A new descriptor is built instead of renaming the visited one, so a descriptor handed
        // out by getColumnDescription is not modified by this method; data type and type name are
        // copied unchanged.
        column = new JdbcColumnDescription(columnName, column.getDataType(), column.getTypeName());
        return column;
    }

    /**
     * The NULL type is treated by isEqualType as compatible with every type, so a NULL literal
     * passes the operand checks of arithmetic, comparisons and CASE branches.
     */
    @Override
    public JdbcColumnDescription visitLitNull(SqlDSParser.LitNullContext ctx) {
        return new JdbcColumnDescription(null, JDBCType.NULL);
    }

    @Override
    public JdbcColumnDescription visitLitString(SqlDSParser.LitStringContext ctx) {
        return new JdbcColumnDescription(null, JDBCType.VARCHAR);
    }

    /**
     * Integer literals are typed BIGINT and decimal literals DOUBLE; mixing them in arithmetic
     * widens the result to DOUBLE.
     */
    @Override
    public JdbcColumnDescription visitLitInt(SqlDSParser.LitIntContext ctx) {
        return new JdbcColumnDescription(null, JDBCType.BIGINT);
    }

    @Override
    public JdbcColumnDescription visitLitDouble(SqlDSParser.LitDoubleContext ctx) {
        return new JdbcColumnDescription(null, JDBCType.DOUBLE);
    }

    /**
     * Built-in pseudo-columns carry a fixed name, so they get a column name even without an alias.
     */
    @Override
    public JdbcColumnDescription visitColRownumber(SqlDSParser.ColRownumberContext ctx) {
        return new JdbcColumnDescription("rownumber", JDBCType.BIGINT);
    }

    @Override
    public JdbcColumnDescription visitColCurrentDate(SqlDSParser.ColCurrentDateContext ctx) {
        return new JdbcColumnDescription("current_date", JDBCType.DATE);
    }

    @Override
    public JdbcColumnDescription visitColCurrentTimestamp(SqlDSParser.ColCurrentTimestampContext ctx) {
        return new JdbcColumnDescription("current_timestamp", JDBCType.TIMESTAMP);
    }

    @Override
    public JdbcColumnDescription visitLitFalse(SqlDSParser.LitFalseContext ctx) {
        return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
    }

    @Override
    public JdbcColumnDescription visitLitTrue(SqlDSParser.LitTrueContext ctx) {
        return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
    }

    /**
     * Pass-through nodes add no type information and return the descriptor of their single child.
     */
    @Override
    public JdbcColumnDescription visitLiteralEx(SqlDSParser.LiteralExContext ctx) {
        return visit(ctx.literal());
    }

    @Override
    public JdbcColumnDescription visitBrackEx(SqlDSParser.BrackExContext ctx) {
        return visit(ctx.expression());
    }

    /**
     * Compatibility rule used by most operand checks: an operand with no type or with the NULL
     * type matches anything, and BIGINT and DOUBLE match each other; otherwise the two codes must
     * be equal. Examples: (BIGINT, DOUBLE) gives true, (null, VARCHAR) gives true, (VARCHAR,
     * BIGINT) gives false. Because of the numeric branch, a check against Types.BIGINT also
     * accepts DOUBLE.
     */
    protected boolean isEqualType(Integer type1, Integer type2) {
        if (type1 == null || type2 == null || type1 == JDBCType.NULL.getVendorTypeNumber() || type2 == JDBCType.NULL.getVendorTypeNumber()) {
            return true;
        } else if (((type1 == Types.BIGINT) || (type1 == Types.DOUBLE)) && ((type2 == Types.BIGINT) || (type2 == Types.DOUBLE))) {
            return true;
        }
        return Objects.equals(type1, type2);
    }

    /**
     * Both factors must be numeric or untyped. The result is DOUBLE if either side is exactly
     * DOUBLE, otherwise BIGINT: 2 * 1.5 gives DOUBLE, NULL * 2 gives BIGINT. For 'a' * 2 the
     * message lists "1. operand type is" and "2. operand type is" with each operand's type name.
     */
    @Override
    public JdbcColumnDescription visitMultEx(SqlDSParser.MultExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), Types.BIGINT) && isEqualType(right.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, (left.getDataType() == Types.DOUBLE || right.getDataType() == Types.DOUBLE) ? JDBCType.DOUBLE : JDBCType.BIGINT);
        }
        String message = getIllegalConversionMessage(ctx, left, right);
        throw jdbcSQL.createSematicError(message, ctx);
    }

    /**
     * Same typing as multiplication: numeric or untyped operands, widened to DOUBLE when either
     * side is DOUBLE.
     */
    @Override
    public JdbcColumnDescription visitAddEx(SqlDSParser.AddExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), Types.BIGINT) && isEqualType(right.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, (left.getDataType() == Types.DOUBLE || right.getDataType() == Types.DOUBLE) ? JDBCType.DOUBLE : JDBCType.BIGINT);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * A sign applied to a DOUBLE stays DOUBLE; any other accepted operand, including an untyped or
     * NULL one, yields BIGINT.
     */
    @Override
    public JdbcColumnDescription visitUnaryMinusEx(SqlDSParser.UnaryMinusExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression());
        if (isEqualType(value.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, (value.getDataType() == Types.DOUBLE) ? JDBCType.DOUBLE : JDBCType.BIGINT);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    @Override
    public JdbcColumnDescription visitUnaryPlusEx(SqlDSParser.UnaryPlusExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression());
        if (isEqualType(value.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, (value.getDataType() == Types.DOUBLE) ? JDBCType.DOUBLE : JDBCType.BIGINT);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Operands are visited only so that column lookups and parameter registration happen and their
     * errors surface; any operand types are accepted and the result is always VARCHAR.
     */
    @Override
    public JdbcColumnDescription visitConcatEx(SqlDSParser.ConcatExContext ctx) {
        visit(ctx.expression(0));
        visit(ctx.expression(1));
        return new JdbcColumnDescription(null, JDBCType.VARCHAR);
    }

    /**
     * Both the value and the pattern must be VARCHAR-compatible, so a numeric operand is rejected
     * rather than converted.
     */
    @Override
    public JdbcColumnDescription visitLikeEx(SqlDSParser.LikeExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), Types.VARCHAR) && isEqualType(right.getDataType(), Types.VARCHAR)) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Unlike arithmetic, the operands are checked against each other rather than against a fixed
     * type. a = 1.0 with a BIGINT column passes through the numeric rule, while a = 'x' fails.
     */
    @Override
    public JdbcColumnDescription visitEqualEx(SqlDSParser.EqualExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), right.getDataType())) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    @Override
    public JdbcColumnDescription visitNotEqualEx(SqlDSParser.NotEqualExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), right.getDataType())) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Relational comparisons use the same pairwise rule as equality, so ordering strings against
     * strings is allowed but strings against numbers is not.
     */
    @Override
    public JdbcColumnDescription visitRelEx(SqlDSParser.RelExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), right.getDataType())) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * The operand may have any type; it is visited only to resolve and validate it.
     */
    @Override
    public JdbcColumnDescription visitNotNullEx(SqlDSParser.NotNullExContext ctx) {
        visit(ctx.expression());
        return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
    }

    /**
     * Both sides must be BOOLEAN or untyped; a comparison or another logical node satisfies this
     * because those return BOOLEAN.
     */
    @Override
    public JdbcColumnDescription visitAndEx(SqlDSParser.AndExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), Types.BOOLEAN) && isEqualType(right.getDataType(), Types.BOOLEAN)) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Negation follows the same BOOLEAN-or-untyped rule as the binary logical operators.
     */
    @Override
    public JdbcColumnDescription visitUnaryNotEx(SqlDSParser.UnaryNotExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression());
        if (isEqualType(value.getDataType(), Types.BOOLEAN)) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    @Override
    public JdbcColumnDescription visitOrEx(SqlDSParser.OrExContext ctx) {
        JdbcColumnDescription left = visit(ctx.expression(0));
        JdbcColumnDescription right = visit(ctx.expression(1));
        if (isEqualType(left.getDataType(), Types.BOOLEAN) && isEqualType(right.getDataType(), Types.BOOLEAN)) {
            return new JdbcColumnDescription(null, JDBCType.BOOLEAN);
        } else {
            String message = getIllegalConversionMessage(ctx, left, right);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Uses Objects.equals instead of isEqualType, so only an operand typed exactly BIGINT passes;
     * DOUBLE, NULL-typed and untyped operands are all rejected here.
     */
    @Override
    public JdbcColumnDescription visitCharEx(SqlDSParser.CharExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression());
        if (Objects.equals(value.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, JDBCType.VARCHAR);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * The operand must be VARCHAR-compatible; a BIGINT or DOUBLE argument is rejected, not
     * converted.
     */
    @Override
    public JdbcColumnDescription visitStringEx(SqlDSParser.StringExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression());
        if (isEqualType(value.getDataType(), Types.VARCHAR)) {
            return new JdbcColumnDescription(null, JDBCType.VARCHAR);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * When the optional second operand is present it is checked first, so an error for a
     * non-string second argument reports both operands before the first one's own type is
     * examined.
     */
    @Override
    public JdbcColumnDescription visitTrimEx(SqlDSParser.TrimExContext ctx) {
        JdbcColumnDescription value1 = visit(ctx.expression(0));
        if (ctx.expression().size() >= 2) {
            JdbcColumnDescription value2 = visit(ctx.expression(1));
            if (!isEqualType(value2.getDataType(), Types.VARCHAR)) {
                String message = getIllegalConversionMessage(ctx, value1, value2);
                throw jdbcSQL.createSematicError(message, ctx);
            }
        }
        if (isEqualType(value1.getDataType(), Types.VARCHAR)) {
            return new JdbcColumnDescription(null, JDBCType.VARCHAR);
        } else {
            String message = getIllegalConversionMessage(ctx, value1);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * The optional start and occurrence operands must be exactly BIGINT and are checked before
     * value and pattern, so their errors take priority. The occurrence operand is only visited
     * when exactly four operands are given. The result is the BIGINT position.
     */
    @Override
    public JdbcColumnDescription visitInstrEx(SqlDSParser.InstrExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression(0));
        JdbcColumnDescription pattern = visit(ctx.expression(1));
        if (ctx.expression().size() >= 3) {
            JdbcColumnDescription start = visit(ctx.expression(2));
            if (!Objects.equals(start.getDataType(), Types.BIGINT)) {
                String message = getIllegalConversionMessage(ctx, value, pattern, start);
                throw jdbcSQL.createSematicError(message, ctx);
            } else if (ctx.expression().size() == 4) {
                JdbcColumnDescription occurence = visit(ctx.expression(3));
                if (!Objects.equals(occurence.getDataType(), Types.BIGINT)) {
                    String message = getIllegalConversionMessage(ctx, value, pattern, start, occurence);
                    throw jdbcSQL.createSematicError(message, ctx);
                }
            }
        }
        if (isEqualType(value.getDataType(), Types.VARCHAR) && isEqualType(pattern.getDataType(), Types.VARCHAR)) {
            return new JdbcColumnDescription(null, JDBCType.BIGINT);
        } else {
            String message = getIllegalConversionMessage(ctx, value, pattern);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Index and optional length need an exact BIGINT type, while the source string only needs to
     * be VARCHAR-compatible. SUBSTR(name, 1.5) is therefore rejected although 1.5 is numeric.
     */
    @Override
    public JdbcColumnDescription visitSubstrEx(SqlDSParser.SubstrExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression(0));
        JdbcColumnDescription index = visit(ctx.expression(1));
        if (ctx.expression().size() >= 3) {
            JdbcColumnDescription length = visit(ctx.expression(2));
            if (!Objects.equals(length.getDataType(), Types.BIGINT)) {
                String message = getIllegalConversionMessage(ctx, value, index, length);
                throw jdbcSQL.createSematicError(message, ctx);
            }
        }
        if (isEqualType(value.getDataType(), Types.VARCHAR) && Objects.equals(index.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, JDBCType.VARCHAR);
        } else {
            String message = getIllegalConversionMessage(ctx, value, index);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * The optional third operand is checked first and must be VARCHAR-compatible; the length must
     * be exactly BIGINT.
     */
    @Override
    public JdbcColumnDescription visitPadEx(SqlDSParser.PadExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression(0));
        JdbcColumnDescription len = visit(ctx.expression(1));
        if (ctx.expression().size() == 3) {
            JdbcColumnDescription padString = visit(ctx.expression(2));
            if (!isEqualType(padString.getDataType(), Types.VARCHAR)) {
                String message = getIllegalConversionMessage(ctx, value, len, padString);
                throw jdbcSQL.createSematicError(message, ctx);
            }
        }
        if (isEqualType(value.getDataType(), Types.VARCHAR) && Objects.equals(len.getDataType(), Types.BIGINT)) {
            return new JdbcColumnDescription(null, JDBCType.VARCHAR);
        } else {
            String message = getIllegalConversionMessage(ctx, value, len);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * All three operands are checked together, so the error message lists source, pattern and
     * replacement types in that order.
     */
    @Override
    public JdbcColumnDescription visitReplaceEx(SqlDSParser.ReplaceExContext ctx) {
        JdbcColumnDescription source = visit(ctx.expression(0));
        JdbcColumnDescription pattern = visit(ctx.expression(1));
        JdbcColumnDescription value = visit(ctx.expression(2));
        if (isEqualType(source.getDataType(), Types.VARCHAR) && isEqualType(pattern.getDataType(), Types.VARCHAR) && isEqualType(value.getDataType(), Types.VARCHAR)) {
            return new JdbcColumnDescription(null, JDBCType.VARCHAR);
        } else {
            String message = getIllegalConversionMessage(ctx, source, pattern, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Any operand type is accepted; the node always yields VARCHAR.
     */
    @Override
    public JdbcColumnDescription visitBinstrEx(SqlDSParser.BinstrExContext ctx) {
        visit(ctx.expression());
        return new JdbcColumnDescription(null, JDBCType.VARCHAR);
    }

    /**
     * A format pattern, when present, must be VARCHAR-compatible. A single operand may be a string
     * or an exact BIGINT, but with a pattern only a string is accepted. TIMESTAMP(123) passes,
     * TIMESTAMP(123, 'x') fails.
     */
    @Override
    public JdbcColumnDescription visitTimestampEx(SqlDSParser.TimestampExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression(0));
        if (ctx.expression().size() == 2) {
            JdbcColumnDescription pattern = visit(ctx.expression(1));
            if (!isEqualType(pattern.getDataType(), Types.VARCHAR)) {
                String message = getIllegalConversionMessage(ctx, value, pattern);
                throw jdbcSQL.createSematicError(message, ctx);
            }
        }
        // The null check before == guards the unboxing of the Integer data type, which would throw
        // a NullPointerException for an untyped operand.
        if (isEqualType(value.getDataType(), Types.VARCHAR) || (ctx.expression().size() == 1 && value.getDataType() != null && value.getDataType() == Types.BIGINT)) {
            return new JdbcColumnDescription(null, JDBCType.TIMESTAMP);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Same operand rules as the timestamp conversion, but the result type is DATE.
     */
    @Override
    public JdbcColumnDescription visitDateEx(SqlDSParser.DateExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression(0));
        if (ctx.expression().size() == 2) {
            JdbcColumnDescription pattern = visit(ctx.expression(1));
            if (!isEqualType(pattern.getDataType(), Types.VARCHAR)) {
                String message = getIllegalConversionMessage(ctx, value, pattern);
                throw jdbcSQL.createSematicError(message, ctx);
            }
        }
        if (isEqualType(value.getDataType(), Types.VARCHAR) || (ctx.expression().size() == 1 && value.getDataType() != null && value.getDataType() == Types.BIGINT)) {
            return new JdbcColumnDescription(null, JDBCType.DATE);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * The operand must be VARCHAR-compatible. The presence of the DOUBLE token in the syntax
     * selects a DOUBLE result; without it the result is BIGINT.
     */
    @Override
    public JdbcColumnDescription visitNumberEx(SqlDSParser.NumberExContext ctx) {
        JdbcColumnDescription value = visit(ctx.expression());
        if (isEqualType(value.getDataType(), Types.VARCHAR)) {
            if (ctx.DOUBLE() != null) {
                return new JdbcColumnDescription(null, JDBCType.DOUBLE);
            }
            return new JdbcColumnDescription(null, JDBCType.BIGINT);
        } else {
            String message = getIllegalConversionMessage(ctx, value);
            throw jdbcSQL.createSematicError(message, ctx);
        }
    }

    /**
     * Only the last identifier of a dotted name is used for the lookup, so a qualifier before the
     * column name does not take part in resolving it. An unknown name is reported through
     * semanticError with the column name quoted.
     */
    @Override
    public JdbcColumnDescription visitColEx(SqlDSParser.ColExContext ctx) {
        String colname = jdbcSQL.fromIdentifierContext(ctx.identifier(ctx.identifier().size() - 1));
        JdbcColumnDescription colDesc = jdbcSQL.getColumnDescription(colname);
        if (colDesc == null) {
            jdbcSQL.semanticError("Undefined Column \"" + colname + "\"", ctx);
        }
        return colDesc;
    }

    /**
     * JdbcSQL creates and records the parameter's descriptor; a null result means a parameter is
     * not allowed in this position and is reported as a semantic error.
     */
    @Override
    public JdbcColumnDescription visitParamEx(SqlDSParser.ParamExContext ctx) {
        JdbcColumnDescription colDesc = jdbcSQL.addParamDescription(ctx);
        if (colDesc == null) {
            jdbcSQL.semanticError("statement parameter not expected", ctx);
        }
        return colDesc;
    }

    /**
     * Identifiers are visited only for their text, so the NULL type acts as a placeholder that
     * isEqualType accepts everywhere.
     */
    @Override
    public JdbcColumnDescription visitIdentifier(SqlDSParser.IdentifierContext ctx) {
        return new JdbcColumnDescription(jdbcSQL.fromIdentifierContext(ctx), JDBCType.NULL);
    }

    /**
     * The expression list alternates condition and THEN value, with an odd count meaning a
     * trailing ELSE. For CASE WHEN a THEN 1 WHEN b THEN 2.5 ELSE NULL END there are five
     * expressions and two WHEN clauses: conditions at 0 and 2, values at 1 and 3, ELSE at 4. The
     * result takes the first branch's type, BIGINT here, without widening to DOUBLE.
     */
    @Override
    public JdbcColumnDescription visitCaseEx(SqlDSParser.CaseExContext ctx) {
        JdbcColumnDescription firstThen = null;
        int whenClauses = ctx.expression().size() / 2;
        for (int i = 0; i < whenClauses; i++) {
            JdbcColumnDescription condition = visit(ctx.expression(i * 2));
            if (!isEqualType(condition.getDataType(), Types.BOOLEAN)) {
                String message = getIllegalConversionMessage(ctx, condition);
                throw jdbcSQL.createSematicError(message, ctx);
            }
            JdbcColumnDescription thenValue = visit(ctx.expression((i * 2) + 1));
            // The reference branch is replaced while it has no data type, so the first typed THEN
            // value decides which type the later branches are compared with.
            if (firstThen == null || firstThen.getDataType() == null) {
                firstThen = thenValue;
            } else if (!isEqualType(firstThen.getDataType(), thenValue.getDataType())) {
                jdbcSQL.semanticError("values must have same datatype", ctx);
            }
        }
        if (ctx.expression().size() % 2 == 1) {
            JdbcColumnDescription elseValue = visit(ctx.expression(whenClauses * 2));
            if (!isEqualType(firstThen.getDataType(), elseValue.getDataType())) {
                jdbcSQL.semanticError("values must have same datatype", ctx);
            }
            // When the reference branch has the NULL type, the ELSE branch supplies both the data
            // type and the type name, so CASE WHEN c THEN NULL ELSE 'x' END is typed VARCHAR.
            return new JdbcColumnDescription(null, firstThen.getDataType() == JDBCType.NULL.getVendorTypeNumber() ? elseValue.getDataType() : firstThen.getDataType(),
                firstThen.getDataType() == JDBCType.NULL.getVendorTypeNumber() ? elseValue.getTypeName() : firstThen.getTypeName());
        }
        return new JdbcColumnDescription(null, firstThen.getDataType(), firstThen.getTypeName());
    }

    /**
     * Builds the error text from the exact source characters between the node's first and last
     * token, so spacing and case appear as written. A single operand adds ", operand type is
     * VARCHAR", while several are numbered, as in ", 1. operand type is BIGINT, 2. operand type is
     * VARCHAR".
     */
    private String getIllegalConversionMessage(SqlDSParser.ExpressionContext ctx, JdbcColumnDescription... operands) {
        Token startToken = ctx.getStart();
        String originalExpression = startToken.getInputStream().getText(Interval.of(startToken.getStartIndex(), ctx.getStop().getStopIndex()));
        String operandMessage = "";
        for (int i = 0; i < operands.length; i++) {
            operandMessage += String.format(", %soperand type is %s", operands.length == 1 ? "" : (i + 1) + ". ", operands[i].getTypeName());
        }
        String message = String.format("Implicit Conversion not yet implemented \"%s\"%s", originalExpression, operandMessage);
        return message;
    }
}
