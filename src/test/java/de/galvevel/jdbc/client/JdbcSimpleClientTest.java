/*
 * Tests the simple client in two ways. run feeds lines to execCommands in this JVM while capturing
 * System.out. The start-up test launches a separate JVM with the same class path to cover
 * command-file arguments, standard input and quit. The assertions match fragments of the printed
 * text, so changes to the client's message wording break them.
 */
package de.galvevel.jdbc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the simple jdbc client as a user does: command lines in, printed answers out.
 */
public class JdbcSimpleClientTest {

	@TempDir
	Path dir;

	/** Runs the given lines through a new client and returns what it printed. */
	public static String run(String... lines) throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			new JdbcSimpleClient(new String[0]).execCommands(new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			// Restoring in finally keeps a failing command from leaving later tests writing into
			// the buffer.
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void startsRunsCommandFilesThenStdinAndQuits() throws Exception {
		Path commands = dir.resolve("setup.sql");
		Files.writeString(commands, "load 'de.galvevel.jdbc.dummydriver.DummyDriver'\nconnect 'jdbc:dummy:'\n");
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), JdbcSimpleClient.class.getName(), commands.toString())
				.redirectErrorStream(true).start();
		process.getOutputStream().write("select a from t columns(a) ;\nquit\n".getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives the client end of input after quit, so it never waits for more
		// lines.
		process.getOutputStream().close();
		// waitFor returns false after 60 seconds, which fails the test instead of letting it hang.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(output.startsWith("Simple jdbc client, 5.4"), output);
		assertTrue(output.contains("Connection successfully opened."), output);
		// a_2 is the second row of the dummy driver's answer, showing that the connection from the
		// command file served the query from stdin.
		assertTrue(output.contains("a_2"), output);
		assertTrue(output.contains("Good bye"), output);
		assertEquals(0, process.exitValue());
	}

	@Test
	void plainCommands() throws Exception {
		// Covers cutting off a trailing -- comment, turning a doubled quote in a literal into one
		// quote, and answering an unknown command.
		String output = run("help", "info", "echo Hello World -- a comment", "echo 'It''s'", "-- only a comment", "trace",
				"whatever you say");
		assertTrue(output.contains("The following commands are available"), output);
		assertTrue(output.contains("version: 5.4"), output);
		assertTrue(output.contains("\nHello World\n"), output);
		assertTrue(output.contains("\nIt's\n"), output);
		assertTrue(output.contains("Sorry, I cannot understand"), output);
	}

	@Test
	void dummyDriverSession() throws Exception {
		// The first select runs before any connect, the password holds a quoted comma, and one
		// statement spans two lines up to the delimiter ;.
		String output = run("select a from t columns(a) ;",
				"load 'de.galvevel.jdbc.dummydriver.DummyDriver'",
				"connect 'jdbc:dummy:|user=me,password=\"a,b\"'",
				"status", "details",
				"select a,",
				"  b from t columns(a, b) ;",
				"delim ';'",
				"delim",
				"select a, b from t columns(a, b) where rownumber = 2 ;",
				"insert into t (a) values ('x') ;",
				"update t set a = 'y' filter id = 1 ;",
				"delete from t filter id = 1 ;",
				"select nothing from ;",
				"load 'no.such.Driver'");
		assertTrue(output.contains("Sorry, you must open a connection first."), output);
		assertTrue(output.contains("Driver \"de.galvevel.jdbc.dummydriver.DummyDriver\" loaded successfully."), output);
		assertTrue(output.contains("Connection successfully opened."), output);
		assertTrue(output.contains("Driver: datasqill dummy driver"), output);
		assertTrue(output.contains("databaseProductName ...... datasqill basejdbc"), output);
		assertTrue(output.contains("jdbcMajorVersion ......... 3"), output);
		assertTrue(output.contains("a b\n- - \na_1 b_1\na_2 b_2\n"), output);
		assertTrue(output.contains("Delimiter: ;\ndelim\nDelimiter: ;"), output);
		// With rownumber = 2 only the second row comes back, and after delim ';' its values are
		// joined by ; while the header stays space-separated.
		assertTrue(output.contains("a b\na_2;b_2\n"), output);
		// split with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces. Insert,
		// update and delete each report one row: 4 pieces, 3 matches.
		assertEquals(3, output.split("1 row\\(s\\) affected\\.", -1).length - 1, output);
		assertTrue(output.contains("Sorry, an error occured when running your query: [position=1:"), output);
		assertTrue(output.contains("Sorry, I could not load the driver for you: Class not found \"no.such.Driver\"."), output);
	}
}
