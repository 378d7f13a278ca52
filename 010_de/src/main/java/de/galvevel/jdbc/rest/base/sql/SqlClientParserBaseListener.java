package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link SqlClientParserListener}, which can be extended to create a
 * listener which only needs to handle a subset of the available methods.
 */
public class SqlClientParserBaseListener implements SqlClientParserListener {
	/** {@inheritDoc} */
	@Override
	public void enterStatement(SqlClientParser.StatementContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitStatement(SqlClientParser.StatementContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void enterCommand(SqlClientParser.CommandContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitCommand(SqlClientParser.CommandContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void enterPropertiesClause(SqlClientParser.PropertiesClauseContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitPropertiesClause(SqlClientParser.PropertiesClauseContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void enterPropertyList(SqlClientParser.PropertyListContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitPropertyList(SqlClientParser.PropertyListContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void enterProperty(SqlClientParser.PropertyContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitProperty(SqlClientParser.PropertyContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void enterPropertyValue(SqlClientParser.PropertyValueContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitPropertyValue(SqlClientParser.PropertyValueContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void enterPropertyAtom(SqlClientParser.PropertyAtomContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitPropertyAtom(SqlClientParser.PropertyAtomContext ctx) {}

	/** {@inheritDoc} */
	@Override
	public void enterEveryRule(ParserRuleContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void exitEveryRule(ParserRuleContext ctx) {}
	/** {@inheritDoc} */
	@Override
	public void visitTerminal(TerminalNode node) {}
	/** {@inheritDoc} */
	@Override
	public void visitErrorNode(ErrorNode node) {}
}
