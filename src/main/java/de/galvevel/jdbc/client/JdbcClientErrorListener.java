package de.galvevel.jdbc.client;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Error listener of the client's command parser: stops parsing at the first error and hands the
 * message on to the client, which waits for more input on an incomplete command.
 */
public class JdbcClientErrorListener extends BaseErrorListener {

	@Override
	public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
			String msg, RecognitionException e) throws ParseCancellationException {
		// Throwing stops the parse at the first syntax error. The message keeps ANTLR's own text,
		// which the client searches for "mismatched input '<EOF>'" to tell an unfinished command
		// from a wrong one.
		throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
	}
}
