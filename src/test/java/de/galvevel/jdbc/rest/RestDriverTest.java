/*
 * Runs the rest driver against a local RestStandInServer loaded from data.json, with the sample
 * spec.yaml describing the entities. The server is started once for all tests on a free port, and
 * connect always sets the spec property and then applies name and value pairs, so each test can
 * change auth or other options. Temporary spec files are written to a per-test directory. The
 * tests compare '|'-joined rows for the spec formats and base URLs, the system tables, selects
 * with paging, filter and order, writes, the auth modes, retries and redirects, and the errors
 * checked at connect or query time.
 */
package de.galvevel.jdbc.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galvevel.jdbc.stubs.rest.RestStandInServer;

/**
 * The rest driver against the stand-in REST server of stubs/ with the sample spec.
 */
public class RestDriverTest {

	private static RestStandInServer server;

	private static String base;

	/**
	 * Resolved once from the classpath; the driver opens it as a plain file path.
	 */
	private static final String SPEC = RestDriverTest.class.getResource("/rest/spec.yaml").getPath();

	/**
	 * JUnit gives each test method a fresh empty directory and removes it afterwards.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		server = new RestStandInServer(0, new File(RestDriverTest.class.getResource("/rest/data.json").getPath()));
		server.start();
		base = "http://127.0.0.1:" + server.getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** A connection to the stand-in with the sample spec and the given properties (name, value, ...). */
	private static Connection connect(String... properties) throws SQLException {
		Properties info = new Properties();
		// Set before the pairs, so a pair named "spec" replaces the sample spec.
		info.setProperty("spec", SPEC);
		for (int i = 0; i < properties.length; i += 2) {
			info.setProperty(properties[i], properties[i + 1]);
		}
		// The URL here is just the server base, and the spec supplies the paths.
		return DriverManager.getConnection("jdbc:rest:" + base, info);
	}

	private static List<String> rows(Connection connection, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getString(i));
				}
				rows.add(String.join("|", values));
			}
		}
		return rows;
	}

	@Test
	void yamlAndJsonSpecWithBaseUrlFromSpecAndUrl() throws Exception {
		try (Connection connection = connect()) {
			assertEquals(List.of("1|Ann", "2|Bob", "3|Cid"), rows(connection, "select id, name from users"));
		}
		// The JSON spec carries its own baseUrl, and the posts of an entry are read from below
		// /data in the response.
		Path json = Files.writeString(dir.resolve("spec.json"), "{\"baseUrl\": \"" + base + "\", \"entities\": [{\"name\": \"posts\", "
				+ "\"path\": \"/posts\", \"dataPath\": \"/data\", \"columns\": [{\"name\": \"title\", \"type\": \"VARCHAR\"}]}]}");
		Properties info = new Properties();
		info.setProperty("spec", json.toString());
		// The URL holds only a path, which the driver combines with the spec's baseUrl; it reaches
		// user 2, whose one post is "Bob's".
		try (Connection connection = DriverManager.getConnection("jdbc:rest:/users/2", info)) {
			assertEquals(List.of("Bob's"), rows(connection, "select title from posts"));
		}
	}

	@Test
	void systemTablesFromTheSpec() throws SQLException {
		try (Connection connection = connect()) {
			// One table per entity in the sample spec, seven in all.
			assertEquals(7, rows(connection, "select table_name from system.table_list").size());
			assertEquals(List.of("id|BIGINT", "name|VARCHAR", "email|VARCHAR", "active|BOOLEAN", "created|TIMESTAMP", "city|VARCHAR"),
					rows(connection, "select column_name, type_name from system.column_list where table_name = 'users'"));
			List<String> matched = new ArrayList<>();
			// Column 4 is COLUMN_NAME, and "c%" keeps only the two columns starting with c, in
			// spec order.
			for (ResultSet rs = connection.getMetaData().getColumns(null, null, "users", "c%"); rs.next();) {
				matched.add(rs.getString(4));
			}
			assertEquals(List.of("created", "city"), matched);
			// This driver's key table is named pk_list, and users has only id as key.
			assertEquals(List.of("users|id"), rows(connection, "select table_name, column_name from system.pk_list where table_name = 'users'"));
		}
	}

	@Test
	void selectWithPagingFiltersOrderPointersAndTabularRows() throws SQLException {
		try (Connection connection = connect()) {
			assertEquals(List.of("x", "x", "x"), rows(connection, "select 'x' from users"));
			// getString renders timestamps in Timestamp.toString form with a trailing .0, and
			// Cid's missing created and city come back as null.
			assertEquals(List.of("1|Ann|true|2024-01-31 10:00:00.0|Berlin", "2|Bob|false|2024-02-01 11:30:00.0|Hamburg", "3|Cid|true|null|null"),
					rows(connection, "select id, name, active, created, city from users"));
			assertEquals(List.of("2|Bob"), rows(connection, "select id, name from users filter name='Bob'"));
			assertEquals(List.of("Cid", "Bob", "Ann"), rows(connection, "select name from users order by name desc"));
			// The double quotes keep the mixed-case column name userId in the select list, while
			// the filter names it without quotes.
			assertEquals(List.of("1|11|Hello", "1|12|Again", "1|13|Third"), rows(connection, "select \"userId\", id, title from posts filter userId=1"));
			assertEquals(List.of("1|login", "2|logout", "3|login"), rows(connection, "select id, kind from events"));
			assertEquals(List.of("1", "3"), rows(connection, "select id from events filter kind='login'"));
			// metrics rows are read from a tabular response, and day comes back as a timestamp.
			assertEquals(List.of("2024-01-01 00:00:00.0|10", "2024-01-02 00:00:00.0|12"), rows(connection, "select day, visits from metrics"));
		}
	}

	@Test
	void insertUpdateAndDeleteChangeTheServersData() throws SQLException {
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			// Each write reports one changed row.
			assertEquals(1, statement.executeUpdate("insert into users (id, name, email) values (9, 'Dan', 'dan@example.com')"));
			// update finds its row through filter, just as delete does.
			assertEquals(1, statement.executeUpdate("update users set name = 'Danny' filter id=9"));
			assertEquals(List.of("Danny|dan@example.com"), rows(connection, "select name, email from users where id = 9"));
			// Deleting the row again restores the three users, because the server and its data are
			// shared by all tests, which expect exactly Ann, Bob and Cid.
			assertEquals(1, statement.executeUpdate("delete from users filter id=9"));
			assertEquals(List.of(), rows(connection, "select name from users where id = 9"));
		}
	}

	@Test
	void authModesSendWhatTheServerChecks() throws SQLException {
		String token = base + "/oauth2/token";
		// Each row is a flat list of name, value pairs for connect; the server returns the secure
		// item only when the credentials match what it checks.
		String[][] modes = {
				{ "auth", "basic", "user", "ann", "password", "ann-password" },
				{ "auth", "bearer", "token", "static-token" },
				{ "auth", "apikey", "apikey", "key-123" },
				{ "auth", "apikey", "apikey", "key-123", "apikeyparam", "api_key" },
				{ "auth", "jwt", "jwtissuer", "datasqill", "jwtkey", "k1", "jwtsecret", "jwt-secret" },
				{ "auth", "oauth2", "tokenurl", token, "clientid", "jdbc-client", "clientsecret", "client-secret" },
				{ "auth", "oauth2", "oauth2granttype", "device_code", "devicecodeurl", base + "/oauth2/devicecode", "tokenurl", token,
						"clientid", "jdbc-client", "scope", "items" } };
		for (String[] mode : modes) {
			try (Connection connection = connect(mode)) {
				// The failure message joins the mode's pairs so it is clear which mode failed.
				assertEquals(List.of("secret"), rows(connection, "select name from secure_items"), String.join(",", mode));
			}
		}
		try (Connection connection = connect()) {
			// Without any auth the server answers 401, which the driver reports in its message.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select name from secure_items")).getMessage().contains("HTTP 401"));
		}
		try (Connection connection = connect("auth", "jwt", "jwtissuer", "datasqill", "jwtkey", "k1", "jwtsecret", "wrong")) {
			// A JWT signed with the wrong secret is refused with 401 as well.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select name from secure_items")).getMessage().contains("HTTP 401"));
		}
		try (Connection connection = connect("auth", "oauth2", "tokenurl", token, "clientid", "jdbc-client", "clientsecret", "wrong")) {
			// A wrong client secret is refused by the token endpoint with the OAuth2 error
			// invalid_client, before the data request is sent.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select name from secure_items")).getMessage().contains("invalid_client"));
		}
	}

	@Test
	void rateLimitIsRetriedAndRedirectIsFollowed() throws SQLException {
		try (Connection connection = connect()) {
			// The server first answers with a rate limit, and the driver has to retry until the
			// row arrives.
			assertEquals(List.of("patient"), rows(connection, "select name from limited"));
			// moved_users answers with a redirect to the users data, which the driver must follow.
			assertEquals(List.of("Ann", "Bob", "Cid"), rows(connection, "select name from moved_users"));
		}
	}

	@Test
	void errorsTheCodeChecks() throws Exception {
		// Without a spec, getConnection fails before any request.
		assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:rest:" + base)).getMessage()
				.contains("No spec path provided"));
		// An entity with an empty column list makes the spec invalid when connecting.
		Path empty = Files.writeString(dir.resolve("empty.json"), "{\"entities\": [{\"name\": \"nothing\", \"path\": \"/x\", \"columns\": []}]}");
		Properties info = new Properties();
		info.setProperty("spec", empty.toString());
		assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:rest:" + base, info)).getMessage()
				.contains("has no columns"));
		// An unknown auth mode is rejected at connect time.
		assertTrue(assertThrows(SQLException.class, () -> connect("auth", "magic")).getMessage().contains("Unsupported auth \"magic\""));
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			// An update without filter is refused, so it can never change every row.
			assertTrue(assertThrows(SQLException.class, () -> statement.executeUpdate("update users set name = 'x'")).getMessage()
					.contains("UPDATE requires FILTER"));
			// Filters can only combine conditions with AND.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select id from users filter name='a' OR name='b'")).getMessage()
					.contains("OR is not supported"));
		}
	}
}
