/*
 * Tests the csv driver through plain JDBC on files in a temporary directory. Each test gets its
 * own connection, writes its input with the file helpers, and compares results flattened by rows
 * into '|'-joined strings. Two tests go further: one counts open file handles through /proc, which
 * needs Linux, and one starts a client JVM with another default charset.
 */
package de.galvevel.jdbc.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galvevel.jdbc.client.JdbcSimpleClient;

/**
 * The csv driver on files written by the test.
 */
public class CsvDriverTest {

	@TempDir
	Path dir;

	private Connection connection;

	@BeforeEach
	void connect() throws SQLException {
		connection = DriverManager.getConnection("jdbc:csv:");
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	private Path file(String name, byte[] content) throws Exception {
		Path file = dir.resolve(name);
		Files.write(file, content);
		return file;
	}

	private Path file(String name, String content) throws Exception {
		return file(name, content.getBytes(StandardCharsets.UTF_8));
	}

	/** All rows of a query, columns separated by '|'. */
	private List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getString(i));
				}
				// String.join writes a SQL NULL as the text "null", and the expectations rely on
				// that.
				rows.add(String.join("|", values));
			}
		}
		return rows;
	}

	/** The handles this process holds open on a file, as /proc lists them. */
	private static long handles(Path file) throws IOException {
		// The real path resolves symlinks such as a linked temp directory, so it can equal the
		// link targets under /proc/self/fd.
		Path target = file.toRealPath();
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	private String error(String sql) {
		return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
	}

	@Test
	void readsByPositionAndByHeaderTitle() throws Exception {
		Path file = file("people.csv", "\uFEFFId,Name,Note\n1,\"Smith, John\",\"say \"\"hi\"\"\"\n2,Doe,\"two\nlines\"\n3,Short\n");
		// Without a header option the title line is row one and columns go by position; the
		// leading byte-order mark does not end up in "Id".
		assertEquals(List.of("Id|Name", "1|Smith, John", "2|Doe", "3|Short"), rows("select a, b from \"" + file + "\" columns(a, b)"));
		// With header 1 columns are found by title regardless of case (NOTE, id). Row 3 has no
		// Note field, so it reads as null.
		assertEquals(List.of("say \"hi\"|1", "two\nlines|2", "null|3"),
				rows("select note, id from \"" + file + "\" columns(NOTE, id) header 1"));
	}

	@Test
	void tableOptions() throws Exception {
		Path file = file("latin.csv", "k;v\n'a;b';Gr\u00f6\u00dfe\n".getBytes(StandardCharsets.ISO_8859_1));
		// The SQL literal '''' is a single quote, so 'a;b' is a quoted field whose ; is not a
		// separator.
		assertEquals(List.of("a;b|Gr\u00f6\u00dfe"),
				rows("select k, v from \"" + file + "\" separated by ';' quoted by '''' encoding 'ISO-8859-1' columns(k, v) header 1"));
	}

	@Test
	void whereExpressionsAndSystemColumns() throws Exception {
		Path file = file("plain.csv", "x,1\ny,2\nz,3\n");
		// Only row y,2 passes the filter: upper gives Y and length('2') + 2 gives 3, and directory
		// is the file's absolute parent.
		assertEquals(List.of("Y|3|plain.csv|" + dir.toAbsolutePath() + "|true"),
				rows("select upper(a), length(b) + 2, filename, directory, filedate is not null from \"" + file
						+ "\" columns(a, b) where b = '2' or a = 'nothing'"));
	}

	@Test
	void listsTheDirectory() throws Exception {
		file("b.csv", "1\n");
		file("a.csv", "1\n");
		Files.createDirectory(dir.resolve("sub"));
		// Files come back sorted by name though b.csv was written first, and the sub directory is
		// not listed.
		assertEquals(List.of(dir + "|a.csv|true", dir + "|b.csv|true"),
				rows("select directory, filename, filedate is not null from files \"" + dir + "\""));
	}

	@Test
	void insertAppendsAndDeleteRemovesTheFile() throws Exception {
		Path file = file("new.csv", "a,b\n");
		try (Statement statement = connection.createStatement()) {
			assertEquals(1, statement.executeUpdate("insert into \"" + file + "\" (a, b) values ('x,1', 'say \"hi\"')"));
			assertEquals(1, statement.executeUpdate("insert into \"" + file + "\" (a, b) values ('plain', '')"));
			// A value with a comma or quote is quoted with its quotes doubled, and an empty string
			// is written as nothing.
			assertEquals("a,b\n\"x,1\",\"say \"\"hi\"\"\"\nplain,\n", Files.readString(file));
			// The header line a,b reads back as data since no header option is given.
			assertEquals(List.of("a|b", "x,1|say \"hi\"", "plain|"), rows("select a, b from \"" + file + "\" columns(a, b)"));
			assertEquals(0, handles(file), "select and insert leave no handle open on the file");
			statement.executeUpdate("delete from \"" + file + "\"");
			assertFalse(Files.exists(file));
		}
	}

	@Test
	void insertWritesWhatSelectReadsWhateverThePlatformCharset() throws Exception {
		Path file = file("names.csv", "");
		// The child JVM defaults to ISO-8859-1, yet the file must hold UTF-8 as Files.readString
		// expects, and the select must find the value it inserted.
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), JdbcSimpleClient.class.getName())
				.redirectErrorStream(true).start();
		// chr(252) builds ü inside the SQL so the command text stays pure ASCII.
		process.getOutputStream().write(("connect 'jdbc:csv:'\ninsert into \"" + file + "\" (a) values ('M' || chr(252) || 'ller') ;\n"
				+ "select a = 'M' || chr(252) || 'ller' from \"" + file + "\" columns(a) ;\nquit\n").getBytes(StandardCharsets.US_ASCII));
		process.getOutputStream().close();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// The child prints in its own default charset, so its output is decoded as ISO-8859-1.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(output.contains("\ntrue\n"), output);
		assertEquals("M\u00fcller\n", Files.readString(file));
	}

	@Test
	void errorsTheCodeChecks() throws Exception {
		Path file = file("plain.csv", "a,b\n");
		assertTrue(error("select a from \"" + file + "\"").contains("Missing required COLUMNS Section"));
		assertTrue(error("select a from other.\"" + file + "\" columns(a)").contains("Only Schema 'public' is supported"));
		assertTrue(assertThrows(SQLException.class, () -> connection.createStatement()
				.executeUpdate("update \"" + file + "\" set a = 'x' filter a = 1")).getMessage().contains("only implemented for delete, insert and select"));
		assertTrue(error("select zz from \"" + file + "\" columns(zz) header 1").contains("required column name \"zz\" not found"));
		assertTrue(error("select a from \"" + dir.resolve("missing.csv") + "\" columns(a)").contains("does not exist"));
	}

	@Test
	void splitCsvRejectsBrokenQuoting() throws Exception {
		Path outside = file("outside.csv", "\"a\"b,c\n");
		// Positions count from 1: in "a"b the b after the closing quote is character 4.
		assertTrue(error("select a from \"" + outside + "\" columns(a)").contains("unexpected character outside quotes at character position 4"));
		Path open = file("open.csv", "x,\"never closed\nstill open\n");
		assertTrue(error("select a from \"" + open + "\" columns(a)").contains("missing closing quote at end of file"));
		Path empty = file("empty.csv", ",\"\",x\n");
		// An empty unquoted field and an empty quoted field both read as empty strings, not NULL,
		// giving "||x".
		assertEquals(List.of("||x"), rows("select a, b, c from \"" + empty + "\" columns(a, b, c)"));
	}
}
