package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link SqlClientParser}.
 */
public interface SqlClientParserListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#statement}.
	 * @param ctx the parse tree
	 */
	void enterStatement(SqlClientParser.StatementContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#statement}.
	 * @param ctx the parse tree
	 */
	void exitStatement(SqlClientParser.StatementContext ctx);
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#command}.
	 * @param ctx the parse tree
	 */
	void enterCommand(SqlClientParser.CommandContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#command}.
	 * @param ctx the parse tree
	 */
	void exitCommand(SqlClientParser.CommandContext ctx);
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#propertiesClause}.
	 * @param ctx the parse tree
	 */
	void enterPropertiesClause(SqlClientParser.PropertiesClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#propertiesClause}.
	 * @param ctx the parse tree
	 */
	void exitPropertiesClause(SqlClientParser.PropertiesClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#propertyList}.
	 * @param ctx the parse tree
	 */
	void enterPropertyList(SqlClientParser.PropertyListContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#propertyList}.
	 * @param ctx the parse tree
	 */
	void exitPropertyList(SqlClientParser.PropertyListContext ctx);
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#property}.
	 * @param ctx the parse tree
	 */
	void enterProperty(SqlClientParser.PropertyContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#property}.
	 * @param ctx the parse tree
	 */
	void exitProperty(SqlClientParser.PropertyContext ctx);
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#propertyValue}.
	 * @param ctx the parse tree
	 */
	void enterPropertyValue(SqlClientParser.PropertyValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#propertyValue}.
	 * @param ctx the parse tree
	 */
	void exitPropertyValue(SqlClientParser.PropertyValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link SqlClientParser#propertyAtom}.
	 * @param ctx the parse tree
	 */
	void enterPropertyAtom(SqlClientParser.PropertyAtomContext ctx);
	/**
	 * Exit a parse tree produced by {@link SqlClientParser#propertyAtom}.
	 * @param ctx the parse tree
	 */
	void exitPropertyAtom(SqlClientParser.PropertyAtomContext ctx);
}
