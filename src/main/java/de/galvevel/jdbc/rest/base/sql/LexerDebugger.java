package de.galvevel.jdbc.rest.base.sql;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.Token;

import java.util.List;

/**
 * Klasse, die nur dem Finden von Fehlern im Lexer dient.
 */
public class LexerDebugger {

	public static void main(String[] args) {

		String testSql = "SELECT * FROM table1 FILTER mein filter content ENDFILTER";
		// Each assignment replaces the previous string, so only the last one is lexed.
		testSql = " SELECT INSTR('huhu', 'uh', 1) , INSTR('huhuh', 'uhi', 1) , INSTR('huhuh', 'uh', 1, 2) , INSTR('huhuh', 'uh', 1, 3) WHERE rownumber = 1 ";
		testSql = "select a, filedate, current_date, 'huhu', current_TIMESTamp from \"chinook.Track.csv\" columns(a) WHERE rownumber < 10";

		System.out.println("Analysiere mit SqlDSLexer...");

		try {
			// 1. ANTLR Input Stream erzeugen
			CodePointCharStream input = CharStreams.fromString(testSql);

			// 2. Den Lexer (SqlDSLexer) instanziieren
			SqlDSLexer lexer = new SqlDSLexer(input);

			// 3. Alle Tokens holen
			List<? extends Token> tokens = lexer.getAllTokens();

			// 4. Tokens schön formatiert ausgeben
			// %-20s sorgt für eine linksbündige Spaltenbreite von 20 Zeichen
			for (Token t : tokens) {
				// Token types without a symbolic name give null and are printed as "ID_" plus the
				// number.
				String symbolicName = lexer.getVocabulary().getSymbolicName(t.getType());
				String displayName = (symbolicName != null) ? symbolicName : "ID_" + t.getType();

				// %02d pads the type to two digits, so type 7 prints as "07".
				System.out.printf("[%02d] %-20s -> '%s'%n", t.getType(), displayName, t.getText());
			}

		} catch (Exception e) {
			System.err.println("Fehler beim Lexing: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
