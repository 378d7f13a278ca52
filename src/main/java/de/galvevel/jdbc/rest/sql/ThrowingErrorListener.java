package de.galvevel.jdbc.rest.sql;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * This error listener stops parsing at the first syntax error.
 * JdbcSQL turns the ParseCancellationException into a SQLException.
 */
public class ThrowingErrorListener extends BaseErrorListener
{

	@Override
	public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
			String msg, RecognitionException e) throws ParseCancellationException
	{
		throw new ParseCancellationException("[position=" + line + ":" + (charPositionInLine + 1) + "] " + msg);
	}
}
