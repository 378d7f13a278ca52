/*
 * JUnit tests that run the salesforce JDBC driver over HTTP against a SalesforceStandInServer. The
 * server is started once on a port the operating system picks, loads the org.json resource, and is
 * stopped after all tests. Every test goes through two helpers. connect sets the OAuth client
 * properties and, if given, a user and password. rows runs a query and turns each row into its
 * column texts joined by '|'. The server's job count is shared by all tests, so the job test
 * compares counts against the value it reads first rather than against a fixed number.
 */
package de.galvevel.jdbc.salesforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.galvevel.jdbc.client.JdbcSimpleClientTest;
import de.galvevel.jdbc.stubs.salesforce.SalesforceStandInServer;

/**
 * The salesforce driver against the stand-in Salesforce server of stubs/.
 */
public class SalesforceDriverTest {

	private static SalesforceStandInServer server;

	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 makes the operating system choose a free port, so the URL has to be built from
		// the port the server reports after start.
		server = new SalesforceStandInServer(0, new File(SalesforceDriverTest.class.getResource("/salesforce/org.json").getPath()));
		server.start();
		url = "jdbc:salesforce:http://127.0.0.1:" + server.getPort() + "/services";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * With user null only client_id and client_secret are sent, which the tests use for the
	 * client-credentials grant. With a user, the password is sent as well, for the password grant.
	 */
	private static Connection connect(String clientSecret, String user, String password) throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("client_id", "jdbc-client");
		properties.setProperty("client_secret", clientSecret);
		if (user != null) {
			properties.setProperty("user", user);
			properties.setProperty("password", password);
		}
		return DriverManager.getConnection(url, properties);
	}

	/**
	 * A fetch size of 1 asks the driver for the smallest batches, so results of several rows cross
	 * fetch boundaries. String.join writes a null column as the text null.
	 */
	private static List<String> rows(Connection connection, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement()) {
			statement.setFetchSize(1);
			try (ResultSet rs = statement.executeQuery(sql)) {
				while (rs.next()) {
					List<String> values = new ArrayList<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						values.add(rs.getString(i));
					}
					rows.add(String.join("|", values));
				}
			}
		}
		return rows;
	}

	@Test
	void clientCredentialsAndPasswordGrant() throws SQLException {
		try (Connection connection = connect("client-secret", null, null)) {
			assertEquals(List.of("001A1", "001A2"), rows(connection, "select id from account"));
		}
		try (Connection connection = connect("client-secret", "ann@example.com", "ann-password")) {
			assertEquals(List.of("Acme, Inc."), rows(connection, "select name from account where id = '001A1'"));
		}
		// A wrong client secret must fail at connect with a message that names HTTP code 400. A
		// wrong password must fail with a message containing invalid_grant.
		assertTrue(assertThrows(SQLException.class, () -> connect("wrong", null, null)).getMessage().contains("HttpCode=400"));
		assertTrue(assertThrows(SQLException.class, () -> connect("client-secret", "ann@example.com", "wrong")).getMessage().contains("invalid_grant"));
	}

	@Test
	void systemTables() throws SQLException {
		try (Connection connection = connect("client-secret", null, null)) {
			assertEquals(List.of("account|Table from Salesforce for Accounts", "opportunity|Table from Salesforce for Opportunities"),
					rows(connection, "select table_name, remarks from system.table_list"));
			assertEquals(List.of("id|VARCHAR", "name|VARCHAR"), rows(connection, "select column_name, type_name from system.column_list where table_name = 'account'"));
			List<String> matched = new ArrayList<>();
			// The column pattern uses LIKE syntax, where % matches any tail, so of id and name
			// only name matches. Column 4 of a getColumns result is COLUMN_NAME.
			for (ResultSet rs = connection.getMetaData().getColumns(null, null, "account", "na%"); rs.next();) {
				matched.add(rs.getString(4));
			}
			assertEquals(List.of("name"), matched);
			assertEquals(List.of("account|id", "opportunity|id"), rows(connection, "select table_name, column_name from system.primary_key_list"));
			// The third column marks Prospecting as the default value and Closed Won as not the
			// default.
			assertEquals(List.of("stagename|Prospecting|true", "stagename|Closed Won|false"),
					rows(connection, "select column_name, value, default_value from system.picklist_list where valid_for is null"));
		}
	}

	@Test
	void queryOverSeveralPagesWithTypesAndFilter() throws SQLException {
		try (Connection connection = connect("client-secret", null, null); Statement statement = connection.createStatement()) {
			// A constant select gives one 'x' per record, which shows that opportunity holds three
			// records.
			assertEquals(List.of("x", "x", "x"), rows(connection, "select 'x' from opportunity"));
			statement.setFetchSize(1);
			try (ResultSet rs = statement.executeQuery("select id, name, amount, closedate, iswon, quantity__c, lastmodifieddate, stagename from opportunity")) {
				assertTrue(rs.next());
				assertEquals(new BigDecimal("1000.5"), rs.getBigDecimal("amount"));
				assertEquals(Date.valueOf("2024-01-31"), rs.getDate("closedate"));
				assertEquals(Boolean.TRUE, rs.getObject("iswon"));
				// The values come back typed: amount as an exact BigDecimal 1000.5, iswon as a
				// Boolean and quantity__c as a Long.
				assertEquals(3L, rs.getObject("quantity__c"));
				assertEquals(Timestamp.valueOf("2024-02-01 10:15:30"), rs.getTimestamp("lastmodifieddate"));
				// The same timestamp is read twice; getDate drops the time of day, which leaves
				// 2024-02-01.
				assertEquals(Date.valueOf("2024-02-01"), rs.getDate("lastmodifieddate"));
				assertTrue(rs.next());
				assertEquals("Say \"hi\", again", rs.getString("name"));
				// The second record has no amount, so wasNull must report SQL NULL. Its name holds
				// quotes and a comma, and these must arrive unchanged.
				rs.getString("amount");
				assertTrue(rs.wasNull());
				assertEquals(Boolean.FALSE, rs.getObject("iswon"));
				// An empty stagename reads as null, not as an empty string.
				assertEquals(null, rs.getString("stagename"));
				assertTrue(rs.next());
				assertEquals("006A3", rs.getString("id"));
				assertTrue(!rs.next());
			}
			assertEquals(List.of("Small deal"), rows(connection, "select name from opportunity filter WHERE name = 'Small deal'"));
			statement.setFetchSize(10);
			try (ResultSet rs = statement.executeQuery("select id, stagename from opportunity")) {
				// All three records fit into one fetch of 10. The last field of a record,
				// stagename, may be empty and must still close that record, so exactly three rows
				// are read.
				assertTrue(rs.next() && rs.next() && rs.next() && !rs.next(), "an empty last field ends its record");
			}
		}
	}

	@Test
	void closingTheResultSetDeletesTheQueryJob() throws Exception {
		// The count is taken first because the server's jobs are shared with the other tests.
		int jobs = server.getJobCount();
		try (Connection connection = connect("client-secret", null, null); Statement statement = connection.createStatement()) {
			ResultSet rs = statement.executeQuery("select id from account");
			assertTrue(rs.next());
			// Running the query adds exactly one job. Closing only the result set, while the
			// statement stays open, must remove that job again.
			assertEquals(jobs + 1, server.getJobCount());
			rs.close();
			assertEquals(jobs, server.getJobCount());
		}
		// The command-line client gets its client properties after a '|' in the connect string.
		// Once it has printed 001A2, its job must be gone too.
		String output = JdbcSimpleClientTest.run("connect '" + url + "|client_id=jdbc-client,client_secret=client-secret'",
				"select id from account ;");
		assertTrue(output.contains("001A2"), output);
		assertEquals(jobs, server.getJobCount());
	}

	@Test
	void errorsTheCodeChecks() throws SQLException {
		// The driver rejects each query with the quoted text: an order by clause, a COLUMNS
		// section and a schema other than its own.
		try (Connection connection = connect("client-secret", null, null)) {
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select name from opportunity order by name")).getMessage()
					.contains("Order by clause is not supported"));
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select name from opportunity columns(name)")).getMessage()
					.contains("COLUMNS section is not supported"));
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select name from other.opportunity")).getMessage()
					.contains("Schema \"other\" does not exist"));
		}
	}
}
