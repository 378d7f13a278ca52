/*
 * Each test writes shop.xml into a new temporary directory and opens a connection to "jdbc:xml:".
 * A table names the quoted file path as schema and an element path as the table, and each COLUMNS
 * entry is a path relative to that element. rows returns each row as '|'-joined text, and error
 * returns the message of the SQLException a query must throw.
 */
package de.galvevel.jdbc.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The xml driver on a file that the test writes.
 */
public class XmlDriverTest {

	/**
	 * JUnit creates and injects a new directory for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	private Connection connection;

	private Path shop;

	@BeforeEach
	void connect() throws Exception {
		connection = DriverManager.getConnection("jdbc:xml:");
		// Of the four order elements, only the two directly under /shop/orders match the path. The
		// nested order and the order directly under shop do not.
		shop = Files.writeString(dir.resolve("shop.xml"), "<?xml version=\"1.0\"?>\n<shop><orders>"
				+ "<order status=\"open\"><id>1</id><customer><name>Ann &amp; Co</name></customer></order>"
				+ "<order><id>2</id><note><![CDATA[a <b>]]></note><order><id>nested</id></order></order>"
				+ "</orders><order><id>elsewhere</id></order></shop>");
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	private List<String> rows(String sql) throws SQLException {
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

	private String error(String sql) {
		return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
	}

	@Test
	void rowsAndColumnsByElementPath() throws SQLException {
		// "&amp;" is read as '&', CDATA text comes back as written, /@status reads an attribute,
		// and a missing element gives null.
		assertEquals(List.of("1|Ann & Co|open|null", "2|null|null|a <b>"),
				rows("select * from \"" + shop + "\".\"/shop/orders/order\" columns(\"/id\", \"/customer/name\", \"/@status\", \"/note\")"));
	}

	@Test
	void listsTheDirectory() throws SQLException {
		// A "files" table lists the directory; its one row holds the directory and the name
		// shop.xml.
		assertEquals(List.of(dir + "|shop.xml"), rows("select directory, filename from files \"" + dir + "\""));
	}

	@Test
	void errorsTheCodeChecks() {
		String table = "\"" + shop + "\".\"/shop/orders/order\"";
		// The XML driver requires COLUMNS and a schema, and rejects table options, FILTER, ORDER
		// BY, statements other than SELECT, and an unreadable file.
		assertTrue(error("select \"/id\" from " + table).contains("Missing required COLUMNS Section"));
		assertTrue(error("select \"/id\" from \"/shop/orders/order\" columns(\"/id\")").contains("Missing schema"));
		assertTrue(error("select \"/id\" from " + table + " separated by ';' columns(\"/id\")").contains("Table options are not supported"));
		assertTrue(error("select \"/id\" from " + table + " columns(\"/id\") filter x").contains("Filter is not supported"));
		assertTrue(error("select \"/id\" from " + table + " columns(\"/id\") order by x").contains("Order by clause is not supported"));
		assertTrue(assertThrows(SQLException.class, () -> connection.createStatement().executeUpdate("delete from " + table))
				.getMessage().contains("only implemented for Select statements"));
		assertTrue(error("select \"/id\" from \"" + dir.resolve("missing.xml") + "\".\"/a\" columns(\"/id\")").contains("Error reading XML file"));
	}
}
