package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link SqlClientParserVisitor}, which can be extended to create a
 * visitor which only needs to handle a subset of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for operations with no return type.
 */
public class SqlClientParserBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements SqlClientParserVisitor<T> {
	/** {@inheritDoc} */
	@Override
	public T visitStatement(SqlClientParser.StatementContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override
	public T visitCommand(SqlClientParser.CommandContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override
	public T visitPropertiesClause(SqlClientParser.PropertiesClauseContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override
	public T visitPropertyList(SqlClientParser.PropertyListContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override
	public T visitProperty(SqlClientParser.PropertyContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override
	public T visitPropertyValue(SqlClientParser.PropertyValueContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override
	public T visitPropertyAtom(SqlClientParser.PropertyAtomContext ctx) { return visitChildren(ctx); }
}
