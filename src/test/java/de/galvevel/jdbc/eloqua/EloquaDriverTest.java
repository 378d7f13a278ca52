/*
 * Runs the eloqua driver end to end against a local EloquaStandInServer loaded from instance.json.
 * The server is started once on a free port before all tests, and its port becomes part of the
 * jdbc:eloqua URL that every connection uses. Each test connects through DriverManager with a
 * Base64 password built by connect and reads results through rows, which joins the columns with
 * '|' so whole rows can be compared as strings. The tests cover a failed login, the system tables
 * and getColumns, REST paging with filter and order, UTF-8 text read in a child JVM, OData and
 * bulk value types, and checked error messages.
 */
package de.galvevel.jdbc.eloqua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.galvevel.jdbc.client.JdbcSimpleClient;
import de.galvevel.jdbc.stubs.eloqua.EloquaStandInServer;

/**
 * The eloqua driver against the stand-in Eloqua server of stubs/.
 */
public class EloquaDriverTest {

	/**
	 * Shared by all tests, so any data a test relies on comes from instance.json alone.
	 */
	private static EloquaStandInServer server;

	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server pick a free port; getPath needs the resource as a plain file on
		// disk.
		server = new EloquaStandInServer(0, new File(EloquaDriverTest.class.getResource("/eloqua/instance.json").getPath()));
		server.start();
		// Built after start because the chosen port is only known then.
		url = "jdbc:eloqua:http://127.0.0.1:" + server.getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static Connection connect(String credentials) throws SQLException {
		Properties properties = new Properties();
		// The user and password string is encoded as UTF-8 bytes and then Base64, and passed as
		// the single "password" property.
		properties.setProperty("password", Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		return DriverManager.getConnection(url, properties);
	}

	/** All rows of a query read in pages of two, columns separated by '|'. */
	private static List<String> rows(Connection connection, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement()) {
			// Only a hint to the driver, but with pages of two the three campaigns need more than
			// one fetch, which brings paging into every test that uses this helper.
			statement.setFetchSize(2);
			try (ResultSet rs = statement.executeQuery(sql)) {
				while (rs.next()) {
					List<String> values = new ArrayList<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// getString turns a SQL NULL into null, and String.join then writes it as
						// the text "null".
						values.add(rs.getString(i));
					}
					rows.add(String.join("|", values));
				}
			}
		}
		return rows;
	}

	@Test
	void wrongPasswordIsAnsweredWith401() throws SQLException {
		// The connection opens without error; the bad password only shows on the first query,
		// whose message must contain HttpCode=401.
		try (Connection connection = connect("Example\\Jdbc.User:wrong")) {
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select id from campaigns")).getMessage().contains("HttpCode=401"));
		}
	}

	@Test
	void systemTables() throws SQLException {
		try (Connection connection = connect("Example\\Jdbc.User:secret")) {
			List<String> tables = rows(connection, "select table_schem, table_name from system.table_list");
			// containsAll lets the instance offer more tables than listed, and the list is printed
			// if the check fails.
			assertTrue(tables.containsAll(List.of("rest|campaigns", "rest|emails", "bulk|accounts", "bulk|event_registration", "odata|accountactivity")), tables.toString());
			assertEquals(List.of("id|VARCHAR", "name|VARCHAR", "created_at|TIMESTAMP", "updated_at|TIMESTAMP"),
					rows(connection, "select column_name, type_name from system.column_list where table_name = 'campaigns'"));
			List<String> matched = new ArrayList<>();
			// Column 4 of the standard getColumns result is COLUMN_NAME, and the LIKE pattern
			// "%_at" must keep exactly the two timestamp columns, in table order.
			for (ResultSet rs = connection.getMetaData().getColumns(null, null, "campaigns", "%_at"); rs.next();) {
				matched.add(rs.getString(4));
			}
			assertEquals(List.of("created_at", "updated_at"), matched);
			assertEquals(List.of("activity_id|BIGINT", "account_name|VARCHAR", "activity_date|TIMESTAMP", "is_web|BOOLEAN"),
					rows(connection, "select column_name, type_name from system.column_list where table_name = 'accountactivity'"));
			// Only bulk and odata tables report keys here; campaigns and the other rest tables add
			// no row.
			assertEquals(List.of("bulk|accounts|id", "bulk|campaignresponses|id", "odata|accountactivity|activity_id"),
					rows(connection, "select table_schem, table_name, column_name from system.primary_key_list"));
		}
	}

	@Test
	void restTablesOverSeveralPagesWithSearchAndOrder() throws SQLException {
		try (Connection connection = connect("Example\\Jdbc.User:secret")) {
			// A constant select still gives one row per campaign, three in all.
			assertEquals(List.of("x", "x", "x"), rows(connection, "select 'x' from campaigns"));
			assertEquals(List.of("11|Spring Launch", "12|Autumn Sale", "13|Winter Mail"), rows(connection, "select id, name from campaigns"));
			// Schema and table name are written in mixed case, and the filter value ends in '*',
			// which here matches only Autumn Sale.
			assertEquals(List.of("12|Autumn Sale"), rows(connection, "select id, name from REST.Campaigns filter name = 'Autumn*'"));
			assertEquals(List.of("31"), rows(connection, "select id from account_groups filter name = 'Sorted by updated_at'"));
			// Sorting by name gives Autumn Sale, Spring Launch, Winter Mail, hence the ids 12, 11,
			// 13.
			assertEquals(List.of("12", "11", "13"), rows(connection, "select id from campaigns order by name"));
			// Only campaign 13 has no updated_at value.
			assertEquals(List.of("13"), rows(connection, "select id from campaigns where updated_at is null"));
		}
	}

	@Test
	void textIsReadAsUtf8WhateverThePlatformCharset() throws Exception {
		// A second JVM with ISO-8859-1 as its default charset runs JdbcSimpleClient, reading
		// commands from its stdin with stderr merged into stdout.
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), JdbcSimpleClient.class.getName())
				.redirectErrorStream(true).start();
		String password = Base64.getEncoder().encodeToString("Example\\Jdbc.User:secret".getBytes(StandardCharsets.UTF_8));
		// chr builds the non-ASCII letter inside SQL, so the script itself stays ASCII, while the
		// comparison only holds if the server text was decoded as UTF-8 and not with the child's
		// default charset.
		process.getOutputStream().write(("connect '" + url + "|password=" + password + "'\nselect name = 'K' || chr(246) || 'ln' from emails ;\nquit\n")
				.getBytes(StandardCharsets.US_ASCII));
		// Closing stdin ends the command input; quit should already have made the client stop.
		process.getOutputStream().close();
		// waitFor returns false after 60 seconds, which fails the test instead of letting it hang.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// ISO-8859-1 maps every byte to a character, so the output is never cut short by bad
		// bytes; the boolean result appears on its own line.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(output.contains("\ntrue\n"), output);
	}

	@Test
	void odataAndBulkTablesWithTypes() throws SQLException {
		try (Connection connection = connect("Example\\Jdbc.User:secret"); Statement statement = connection.createStatement()) {
			// The same statement is reused for several queries, each read in pages of two.
			statement.setFetchSize(2);
			try (ResultSet rs = statement.executeQuery("select activity_id, is_web from odata.accountactivity")) {
				// The third row lies past the first page of two, so reading it needs a second
				// fetch.
				assertTrue(rs.next() && rs.next() && rs.next());
				assertEquals(3, rs.getInt(1));
				// getObject must give a real Boolean, not the text "true".
				assertEquals(Boolean.TRUE, rs.getObject(2));
			}
			try (ResultSet rs = statement.executeQuery("select id, m_companyname, m_partner, m_createdat from bulk.accounts")) {
				assertTrue(rs.next());
				// The bulk id comes back as a Long, so the expected value is 1001L; an Integer
				// would not be equal.
				assertEquals(1001L, rs.getObject("id"));
				assertEquals(Boolean.TRUE, rs.getObject("m_partner"));
				// Comparing with an Instant keeps the check independent of the JVM time zone.
				assertEquals(Timestamp.from(Instant.parse("2024-01-31T15:00:00Z")), rs.getTimestamp("m_createdat"));
				assertTrue(rs.next() && rs.next());
				assertEquals("Initech", rs.getString("m_companyname"));
				// The third account has no creation time; wasNull only reports on the value read
				// last, so getObject has to be called first.
				rs.getObject("m_createdat");
				assertTrue(rs.wasNull());
			}
			try (ResultSet rs = statement.executeQuery("select created_at from campaigns where id = '11'")) {
				assertTrue(rs.next());
				// A rest timestamp given in epoch seconds on the server must come back as that
				// same instant.
				assertEquals(Timestamp.from(Instant.ofEpochSecond(1704067200L)), rs.getTimestamp(1));
			}
			assertEquals(List.of("Summit"), rows(connection, "select event1 from bulk.event_registration"));
			assertEquals(List.of("501|11"), rows(connection, "select id, campaign_id from bulk.campaignresponses"));
			// The filter names its column in single quotes and still finds response 501 for
			// campaign 11.
			assertEquals(List.of("501"), rows(connection, "select id from bulk.campaignresponses filter 'campaign_id' = '11'"));
		}
	}

	@Test
	void errorsTheCodeChecks() throws SQLException {
		try (Connection connection = connect("Example\\Jdbc.User:secret")) {
			// Bulk queries refuse order by with a message from the driver, not from the server.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select id from bulk.accounts order by id")).getMessage()
					.contains("Order by clause is not implemented for BULK Api"));
			// A schema that is not known is rejected with its name quoted in the message.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select id from other.campaigns")).getMessage()
					.contains("Schema \"other\" does not exist"));
		}
	}
}
