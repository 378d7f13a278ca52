/*
 * Checks the dummy driver reached through DriverManager with a "jdbc:dummy:" URL. Its metadata
 * must report fixed product and driver names, exactly one catalog, a schema result set with at
 * least one column, and no tables. A second test captures what two command-line entry points print
 * by swapping System.out through printed, then looks for expected lines in that text.
 */
package de.galvevel.jdbc.dummydriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import de.galvevel.jdbc.rest.base.sql.LexerDebugger;

/**
 * The dummy driver's connection metadata, and the programs that print version and token lists.
 */
public class DummyDriverTest {

	@Test
	void databaseMetaData() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:dummy:")) {
			DatabaseMetaData metaData = connection.getMetaData();
			assertEquals("datasqill basejdbc", metaData.getDatabaseProductName());
			assertEquals("datasqill dummy driver", metaData.getDriverName());
			assertEquals("5.4", metaData.getDriverVersion());
			assertEquals(3, metaData.getJDBCMajorVersion());
			try (ResultSet catalogs = metaData.getCatalogs()) {
				assertTrue(catalogs.next());
				assertEquals("datasqill", catalogs.getString("TABLE_CAT"));
				assertFalse(catalogs.next());
			}
			try (ResultSet schemas = metaData.getSchemas()) {
				assertTrue(schemas.getMetaData().getColumnCount() >= 1);
			}
			try (ResultSet tables = metaData.getTables(null, null, "%", null)) {
				assertFalse(tables.next());
			}
		}
	}

	/**
	 * Runs the program with System.out pointed at an in-memory buffer and returns everything it
	 * printed. The finally block puts the previous stream back even when the program throws, so
	 * later tests print normally. System.out is global, so anything other threads print during the
	 * run also lands in the buffer.
	 */
	static String printed(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream encodes as UTF-8, which matches the decoding at the return, so non-ASCII
		// output survives the round trip.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void versionAndLexerDebuggerPrint() {
		String version = printed(() -> de.galvevel.jdbc.jsonjdbc.Version.main(new String[0]));
		assertTrue(version.contains("name: jsonjdbc") && version.contains("version: 5.4"), version);
		String tokens = printed(() -> LexerDebugger.main(new String[0]));
		// The expected lines include the fixed-width padding of the token-name column, so any
		// change to that padding breaks these checks.
		assertTrue(tokens.contains("CURRENT_DATE         -> 'current_date'"), tokens);
		assertTrue(tokens.contains("QUOTED_IDENTIFIER    -> '\"chinook.Track.csv\"'"), tokens);
	}
}
