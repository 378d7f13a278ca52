package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Basis-Visitor fuer die vom SqlClientParser erzeugten Parse-Baeume; besucht standardmaessig alle Kindknoten.
 */
public class SqlClientBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements SqlClientVisitor<T> {

	/**
	 * Standardimplementierung
	 */
	public T visitStatement(SqlClientParser.StatementContext ctx) {
		// By default visitChildren returns the result of the last child visited.
		return visitChildren(ctx);
	};

	/**
	 * Standardimplementierung
	 */
	public T visitCommand(SqlClientParser.CommandContext ctx) {
		return visitChildren(ctx);
	};

}
