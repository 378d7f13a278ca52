package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link SqlClientParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface SqlClientParserVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#statement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStatement(SqlClientParser.StatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#command}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCommand(SqlClientParser.CommandContext ctx);
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#propertiesClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPropertiesClause(SqlClientParser.PropertiesClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#propertyList}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPropertyList(SqlClientParser.PropertyListContext ctx);
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#property}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitProperty(SqlClientParser.PropertyContext ctx);
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#propertyValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPropertyValue(SqlClientParser.PropertyValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link SqlClientParser#propertyAtom}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPropertyAtom(SqlClientParser.PropertyAtomContext ctx);
}
