package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Listener fuer die vom SqlClientParser erzeugten Parse-Baeume.
 */
public interface SqlClientListener  extends ParseTreeListener {

	  /**
	   * Enter a parse tree produced by {@link SqlClientParser.StatementContext}.
	   * @param ctx the parse tree
	   */
	  void enterStatement(SqlClientParser.StatementContext ctx);
	  /**
	   * Exit a parse tree produced by {@link SqlClientParser.StatementContext}.
	   * @param ctx the parse tree
	   */
	  void exitStatement(SqlClientParser.StatementContext ctx);

	  /**
	   * Enter a parse tree produced by {@link SqlClientParser.CommandContext}.
	   * @param ctx the parse tree
	   */
	  void enterCommand(SqlClientParser.CommandContext ctx);
	  /**
	   * Exit a parse tree produced by {@link SqlClientParser.CommandContext}.
	   * @param ctx the parse tree
	   */
	  void exitCommand(SqlClientParser.CommandContext ctx);
}
