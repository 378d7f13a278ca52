/*
 * Tests the json driver on files written into a JUnit temp directory, and also tests JsonTable
 * directly. A table is a JSON pointer, or several pointers joined by commas, into a file. Columns
 * are pointers relative to each row, and the rows carry id and parentid pointers. Before each test
 * a new connection is opened and shop.json is written; after each test the connection is closed.
 * rows joins each row's column strings with '|'.
 */
package de.galvevel.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.jdbc.rest.base.JdbcValue;

/**
 * The json driver on files written by the test, and the rules of JsonTable.
 */
public class JsonDriverTest {

	/**
	 * Two orders: the first has a customer, two items and two tags; the second has a null
	 * customer, one item and no tags.
	 */
	private static final String SHOP = "{\"orders\": ["
			+ "{\"id\": 1, \"customer\": {\"name\": \"Ann\"}, \"items\": [{\"sku\": \"a\"}, {\"sku\": \"b\"}], \"tags\": [\"x\", \"y\"]},"
			+ "{\"id\": 2, \"customer\": null, \"items\": [{\"sku\": \"c\"}]}]}";

	@TempDir
	Path dir;

	private Connection connection;

	private Path shop;

	@BeforeEach
	void connect() throws Exception {
		connection = DriverManager.getConnection("jdbc:json:");
		shop = Files.writeString(dir.resolve("shop.json"), SHOP);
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

	@Test
	void rowsAtAPointerWithColumnsRelativeToTheRow() throws SQLException {
		// select * puts the row's pointer and an empty parentid before the listed columns. A null
		// customer and a missing tags member both read as null, and an array value comes back as
		// JSON text.
		assertEquals(List.of("/orders/0||1|Ann|[\"x\",\"y\"]", "/orders/1||2|null|null"),
				rows("select * from \"" + shop + "\".\"/orders\" columns(\"/id\", \"/customer/name\", \"/tags\")"));
	}

	@Test
	void nestedPointersFlatten() throws SQLException {
		// Each pointer after a comma is read under each row of the one before it, so the items of
		// both orders flatten into three rows. Each row's parentid is its order's pointer.
		assertEquals(List.of("/orders/0/items/0|/orders/0|a", "/orders/0/items/1|/orders/0|b", "/orders/1/items/0|/orders/1|c"),
				rows("select id, parentid, \"/sku\" from \"" + shop + "\".\"/orders,/items\" columns(\"/sku\")"));
	}

	@Test
	void readsHjson() throws Exception {
		// The text uses Hjson features: comments, unquoted keys, and an unquoted string that runs
		// to the end of the line.
		Path hjson = Files.writeString(dir.resolve("shop.hjson"),
				"# comment\n{\n  orders: [\n    {\n      id: 7 // trailing\n      name: Bob the builder\n    }\n  ]\n}\n");
		assertEquals(List.of("7|Bob the builder"), rows("select \"/id\", \"/name\" from \"" + hjson + "\".\"/orders\" columns(\"/id\", \"/name\")"));
	}

	@Test
	void listsTheDirectory() throws Exception {
		Files.writeString(dir.resolve("a.json"), "{}");
		// Files are listed by name, so a.json comes before shop.json.
		assertEquals(List.of(dir + "|a.json", dir + "|shop.json"), rows("select directory, filename from files \"" + dir + "\""));
	}

	@Test
	void errorsTheCodeChecks() {
		assertTrue(assertThrows(SQLException.class, () -> rows("select \"/id\" from \"" + shop + "\".\"/orders\""))
				.getMessage().contains("Missing required COLUMNS Section"));
		assertTrue(assertThrows(SQLException.class, () -> connection.createStatement()
				.executeUpdate("insert into \"" + shop + "\".\"/orders\" (\"/id\") values ('3')"))
				.getMessage().contains("only implemented for Select statements"));
		assertTrue(assertThrows(SQLException.class, () -> rows("select \"/id\" from \"" + shop + "\".\"/orders\" separated by ';' columns(\"/id\")"))
				.getMessage().contains("Table options are not supported"));
	}

	@Test
	void jsonTableRules() throws Exception {
		JsonNode root = new ObjectMapper().readTree(SHOP);
		// When the pointer leads to an array, each element is a row. The "/" column is the element
		// itself, and the second row's id ends in /1. A third call returns null.
		JsonTable array = new JsonTable(root, "/orders/0/tags", List.of("/"));
		assertEquals("x", array.getNext().get("/").getString());
		assertEquals("/orders/0/tags/1", array.getNext().get(JsonTable.ID).getString());
		assertNull(array.getNext());

		// When the pointer leads to an object, it gives a single row. A member that is missing
		// maps to the shared JdbcValue.NULL instance, as assertSame checks.
		JsonTable object = new JsonTable(root, "/orders/0/customer", List.of("/name", "/missing"));
		Map<String, JdbcValue> row = object.getNext();
		assertEquals("Ann", row.get("/name").getString());
		assertSame(JdbcValue.NULL, row.get("/missing"));
		assertNull(object.getNext());

		assertNull(new JsonTable(root, "/orders/0/id", List.of("/")).getNext(), "a scalar gives no rows");
		assertNull(new JsonTable(root, "/nothing", List.of("/")).getNext(), "a missing pointer gives no rows");

		// The "/" pointer yields the whole document as one row, with an empty string as its
		// parentid.
		Map<String, JdbcValue> whole = new JsonTable(root, "/", List.of("/")).getNext();
		assertEquals(root.toString(), whole.get("/").getString());
		assertEquals("", whole.get(JsonTable.PARENTID).getString());

		// A pointer that does not start with '/' is rejected already by the constructor.
		assertThrows(SQLException.class, () -> new JsonTable(root, "no-slash", List.of("/")));
	}
}
