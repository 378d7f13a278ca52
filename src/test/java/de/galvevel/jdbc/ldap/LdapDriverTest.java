/*
 * Runs the ldap driver against an UnboundID in-memory directory that is started once for all tests
 * on a free loopback port. The directory uses the base DN dc=example,dc=com, gets an extra bind
 * user for the admin connection and is filled from example.ldif. The JDBC URL carries the base DN
 * as its path, and admin binds with the bindDN and password properties, while a connection without
 * properties binds anonymously. Results are compared as '|'-joined rows covering binding, the
 * system tables built from the server schema, filters and multi-valued attributes, and the errors
 * the driver checks.
 */
package de.galvevel.jdbc.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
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

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The ldap driver against an in-memory LDAP server on the loopback interface.
 */
public class LdapDriverTest {

	private static InMemoryDirectoryServer server;

	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Lets the admin DN bind with "secret"; any other password is refused, which
		// errorsTheCodeChecks relies on.
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
		// Port 0 picks a free port on the loopback address; the null leaves the listener with
		// plain LDAP and no StartTLS.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		// true clears the directory before importing, so only the LDIF entries exist.
		server.importFromLDIF(true, LdapDriverTest.class.getResource("/ldap/example.ldif").getPath());
		server.startListening();
		// The base DN after the last '/' is required; errorsTheCodeChecks cuts it off to provoke
		// the error.
		url = "jdbc:ldap://127.0.0.1:" + server.getListenPort() + "/dc=example,dc=com";
	}

	@AfterAll
	static void stopServer() {
		// true also closes connections still open.
		server.shutDown(true);
	}

	private static Connection admin(String password) throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("bindDN", "cn=admin,dc=example,dc=com");
		properties.setProperty("password", password);
		return DriverManager.getConnection(url, properties);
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
	void boundAndAnonymousConnect() throws SQLException {
		try (Connection connection = admin("secret")) {
			// A LIKE pattern on cn keeps only John Doe of the two people.
			assertEquals(List.of("John Doe"), rows(connection, "select cn from inetorgperson where cn like 'J%'"));
		}
		try (Connection connection = DriverManager.getConnection(url)) {
			// Without properties the connection binds anonymously and still reads both people.
			assertEquals(2, rows(connection, "select cn from inetorgperson").size());
		}
	}

	@Test
	void systemTablesFromTheServerSchema() throws SQLException {
		try (Connection connection = admin("secret")) {
			List<String> tables = rows(connection, "select table_name from system.table_list");
			// Tables are object classes from the server schema, so containsAll allows the many
			// other classes the schema defines.
			assertTrue(tables.containsAll(List.of("inetorgperson", "groupofnames", "organizationalunit", "domain")), tables.toString());
			List<String> columns = rows(connection, "select column_name from system.column_list where table_name = 'inetorgperson'");
			assertTrue(columns.containsAll(List.of("dn", "cn", "mail", "uid")), columns.toString());
			List<String> matched = new ArrayList<>();
			// Column 4 of the standard getColumns result is COLUMN_NAME; a pattern without
			// wildcards must match just that one attribute.
			for (ResultSet rs = connection.getMetaData().getColumns(null, null, "inetorgperson", "mail"); rs.next();) {
				matched.add(rs.getString(4));
			}
			assertEquals(List.of("mail"), matched);
			// dn is reported as the only key column of inetorgperson.
			assertEquals(List.of("inetorgperson|dn"), rows(connection, "select table_name, column_name from system.primary_key_list where table_name = 'inetorgperson'"));
		}
	}

	@Test
	void entriesFilterMultiValuesAndWhere() throws SQLException {
		try (Connection connection = admin("secret")) {
			assertEquals(List.of("x", "x"), rows(connection, "select 'x' from inetorgperson"));
			// The two mail values of jdoe come back as one string joined with "; ", and dn is a
			// regular column.
			assertEquals(List.of("uid=asmith,ou=people,dc=example,dc=com|Anna Smith|asmith@example.com",
					"uid=jdoe,ou=people,dc=example,dc=com|John Doe|jdoe@example.com; john.doe@example.com"),
					rows(connection, "select dn, cn, mail from inetorgperson"));
			// The text after filter is an LDAP filter in its own syntax, not SQL.
			assertEquals(List.of("John Doe"), rows(connection, "select cn from inetorgperson filter (uid=jdoe)"));
			assertEquals(List.of("admins|uid=jdoe,ou=people,dc=example,dc=com"), rows(connection, "select cn, member from groupofnames"));
			// The multi-valued objectclass attribute is joined with "; " in the same way.
			assertEquals(List.of("example|top; domain"), rows(connection, "select dc, objectclass from domain"));
		}
	}

	@Test
	void errorsTheCodeChecks() throws SQLException {
		// Without the base DN path, getConnection itself must fail before any query runs.
		assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection(url.substring(0, url.lastIndexOf('/'))))
				.getMessage().contains("BaseDN not specified in URL"));
		// The bind happens at connect time, so a wrong password fails in getConnection with the
		// LDAP result code 49 for invalid credentials.
		assertTrue(assertThrows(SQLException.class, () -> admin("wrong")).getMessage().contains("error code 49"));
		try (Connection connection = admin("secret")) {
			// order by is rejected for LDAP queries.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select cn from inetorgperson order by cn"))
					.getMessage().contains("Order by clause is not supported"));
		}
	}
}
