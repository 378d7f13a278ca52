/*
 * Runs SQL through the driver registered for "jdbc:dummy:" and compares each result, turned into
 * text, with an expected string. Each test gets a new connection in connect, and close shuts it
 * afterwards, so tests share no connection. The helper row turns a query that must return exactly
 * one row into column values joined by '|'. The helper error returns the message of the
 * SQLException that such a query must throw. One test skips the driver: it gives a JdbcSQL a
 * DummyCursor subclass that records the filter and order-by strings it receives.
 */
package de.galvevel.jdbc.rest.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.galvevel.jdbc.dummydriver.DummyCursor;

/**
 * The SQL engine (grammar, JdbcSQL, TypeNameVisitor, ExpressionVisitor) through the dummy driver.
 */
public class SqlEngineTest {

	private Connection connection;

	@BeforeEach
	void connect() throws SQLException {
		connection = DriverManager.getConnection("jdbc:dummy:");
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	/** The single row of a query as text, columns separated by '|'. */
	private String row(String sql) throws SQLException {
		// The result-set metadata decides the column count, so the helper works for any select
		// list without knowing its width.
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			// Asserting one row before and no row after makes any query that returns zero or
			// several rows fail, with the SQL text as the failure message.
			assertTrue(rs.next(), sql);
			List<String> values = new ArrayList<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// A SQL NULL arrives here as a Java null, and String.join writes it as "null"; the
				// expected strings below depend on this.
				values.add(rs.getString(i));
			}
			assertFalse(rs.next(), sql);
			return String.join("|", values);
		}
	}

	private String error(String sql) {
		// Fails the test if the statement runs without an SQLException, so callers only need to
		// check the message text.
		return assertThrows(SQLException.class, () -> row(sql)).getMessage();
	}

	@Test
	void selectWithWhereAliasesAndFunctions() throws SQLException {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select a, upper(b) as big, rownumber n from t columns(a, b) where a <> 'a_1'")) {
			// The AS alias becomes the column label, and getString("big") finds the column by it.
			// The value of rownumber n is 2 for a_2 even though the where clause drops a_1. So
			// rownumber counts rows read from t, not rows returned.
			assertEquals("big", rs.getMetaData().getColumnLabel(2));
			assertTrue(rs.next());
			assertEquals("a_2", rs.getString("a"));
			assertEquals("B_2", rs.getString("big"));
			assertEquals(2, rs.getLong(3));
			assertFalse(rs.next());
		}
		// Worked values: instr('huhu', 'uh', 1) is 2 and substr('hello', 2, 3) is 'ell', so
		// positions start at 1. ltrim removes only the leading 'x' characters and keeps the space,
		// which gives " a". rpad and lpad fill to length 2 on the right and on the left.
		assertEquals("A|b| a|x*|x-|aya|a-b|2|ell|A|65|3|1.5|42",
				row("select upper('a'), lower('B'), ltrim('xx a', 'x'), rpad('x', 2, '*'), lpad('-', 2, 'x'),"
						+ " replace('aXa', 'X', 'y'), regexp_replace('a1b', '[0-9]', '-'), instr('huhu', 'uh', 1),"
						+ " substr('hello', 2, 3), chr(65), ascii('A'), length('abc'), double('1.5'), int('42')"));
		// The first true WHEN wins, and with no true WHEN the ELSE value is used.
		// date('2024-01-31') prints as an ISO date.
		assertEquals("b|c|" + LocalDate.now() + "|2024-01-31",
				row("select case when 1 = 2 then 'a' when 2 = 2 then 'b' else 'c' end,"
						+ " case when 1 = 2 then 'a' else 'c' end, current_date, date('2024-01-31') d"));
		// binstr writes an integer in base 2: 5 gives 101, and int('12') gives 1100. A null
		// argument passes through as null.
		assertEquals("101|1100|null", row("select binstr(5), binstr(int('12')), binstr(null)"));
		// Without a start argument, instr starts at position 1. It finds 'uh' at 2, and 2 + 1 = 3.
		assertEquals("3", row("select instr('huhu', 'uh') + 1"));
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("select 1, 2")) {
			// A select item with no alias gets the name column_N, where N is its position starting
			// at 1.
			assertEquals("column_2", rs.getMetaData().getColumnName(2));
		}
	}

	@Test
	void preparedStatementParameters() throws SQLException {
		// The ? markers are numbered from left to right over the whole statement, so marker 3 is
		// the one in the where clause.
		try (PreparedStatement statement = connection.prepareStatement("select a, upper(?), length(?) from t columns(a, b) where a = ?")) {
			statement.setObject(1, "x");
			statement.setObject(2, "four");
			statement.setObject(3, "a_2");
			try (ResultSet rs = statement.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("a_2", rs.getString(1));
				assertEquals("X", rs.getString(2));
				assertEquals(4, rs.getInt(3));
				assertFalse(rs.next());
			}
		}
		// The where clause a || 'x' = 'a_1x' keeps only row a_1, so p is a_1 || 'y'.
		try (PreparedStatement statement = connection.prepareStatement("select a, a || ? p from t columns(a, b) where a || ? = 'a_1x'")) {
			statement.setObject(1, "y");
			statement.setObject(2, "x");
			try (ResultSet rs = statement.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("a_1y", rs.getString("p"));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void filterAndOrderByReachTheCursorAsTyped() throws SQLException {
		// Strings are recorded in call order, so the single list check below also checks the order
		// across all three statements.
		List<String> seen = new ArrayList<>();
		// Only the two setters are overridden; all other cursor behaviour stays that of
		// DummyCursor.
		DummyCursor cursor = new DummyCursor() {
			@Override
			public void setWhereCondition(String whereCondition) {
				seen.add(whereCondition);
			}

			@Override
			public void setOrderBy(String orderby) {
				seen.add(orderby);
			}
		};
		JdbcSQL sql = new JdbcSQL(cursor, null);
		// parseSQL is called directly, so only the text the parser passes to the cursor is
		// checked, and no rows are read.
		sql.parseSQL("SELECT a FROM t COLUMNS(a) FILTER  (uid=jdoe) AND name = 'x;  y'  ENDFILTER ORDER BY a  DESC, b");
		sql.parseSQL("select a from t columns(a) filter Name=\"A\"\n  or x<1;");
		sql.parseSQL("update t set a = 'b' filter id=1");
		// The FILTER text reaches the cursor unchanged: inner spaces, quotes, the ';' inside
		// quotes and the newline are kept. Only the surrounding keywords and spaces are dropped.
		// Without ENDFILTER the filter runs to the end of the statement, minus the closing ';'.
		assertEquals(List.of("(uid=jdoe) AND name = 'x;  y'", "a  DESC, b", "Name=\"A\"\n  or x<1", "id=1"), seen);
		// An UPDATE without FILTER is rejected already by parseSQL.
		SQLException missing = assertThrows(SQLException.class, () -> sql.parseSQL("update t set a = 'b'"));
		assertTrue(missing.getMessage().contains("UPDATE requires FILTER"), missing.getMessage());
	}

	@Test
	void syntaxErrorCarriesLineAndPosition() {
		String message = error("select a\nfrom t columns(a) where a = = 1");
		assertTrue(message.startsWith("[position=2:"), message);
		// Only names listed in COLUMNS are known; any other name is an error.
		assertTrue(error("select b from t columns(a)").contains("Undefined Column \"b\""));
	}

	@Test
	void operatorPrecedence() throws SQLException {
		// Worked values: 2 + 3 * 4 = 14 because * binds tighter than +. 7 / 2 = 3 with integers,
		// but 3.5 with a double operand. .5 and 1e3 are doubles. AND binds tighter than OR, so
		// true OR (false AND false) is true. NOT binds tighter than AND, and || is applied before
		// =.
		assertEquals("14|20|-1|3|3.5|1|0.5|1000.0|true|true",
				row("select 2 + 3 * 4, (2 + 3) * 4, -3 - -2, 7 / 2, 7.0 / 2, 7 % 3, .5, 1e3,"
						+ " 1 = 1 or 1 = 2 and 1 = 2, not 1 = 2 and 'a' || 'b' = 'ab'"));
	}

	@Test
	void nullInComparisonsAndFunctions() throws SQLException {
		// Comparing with = or < against null gives null, while <=> always gives true or false. The
		// string functions and || return null when an argument is null.
		assertEquals("null|true|false|null|true|true|null|null|null",
				row("select null = null, null <=> null, 1 <=> null, 1 < null, null is null, 1 is not null,"
						+ " upper(null), null || 'a', substr(null, 1)"));
		// Three-valued logic: null AND false is false, null AND true is null, null OR true is
		// true, and NOT null is null.
		assertEquals("false|null|true|null", row("select null and 1 = 2, null and 1 = 1, null or 1 = 1, not null"));
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select a from t columns(a) where null = null")) {
			// A condition that evaluates to null drops every row.
			assertFalse(rs.next(), "a NULL condition counts as false");
		}
	}

	@Test
	void likeWildcardsVersusRegularExpressions() throws SQLException {
		// In LIKE, % matches any run of characters, _ matches one character, and a backslash
		// escapes the next one. '.' and '+' are plain characters in LIKE. In REGEXP, '.' matches
		// any character. The Java text a\\.c is the SQL text a\.c.
		assertEquals("true|true|false|false|true|true",
				row("select 'abc' like 'a%', 'abc' like '_b_', 'a.c' like 'a\\.c', 'abc' like 'a.c',"
						+ " 'abc' regexp 'a.c', 'a+c' like 'a+c'"));
		assertTrue(error("select 'a' regexp '('").contains("Invalid regular expression pattern"));
	}

	@Test
	void typeMismatchesAndRuntimeErrors() {
		// No implicit conversion exists between string and number, and a WHERE condition must be
		// boolean. Modulo takes integers only. CASE branches must share one type. A failed number
		// parse or a substring start past the end raises an SQLException.
		assertTrue(error("select 'a' + 1").contains("Implicit Conversion not yet implemented \"'a' + 1\""));
		assertTrue(error("select a from t columns(a) where 1").contains("Where Condition must be boolean"));
		assertTrue(error("select upper(1)").contains("Implicit Conversion"));
		assertTrue(error("select 1 / 0").contains("Cannot divide by 0"));
		assertTrue(error("select 1.5 % 2").contains("Cannot calculate modulo with double"));
		assertTrue(error("select int('x')").contains("Invalid big int value [x]"));
		assertTrue(error("select binstr('x')").contains("Invalid big int value [x]"));
		assertTrue(error("select substr('abc', 5)").contains("Index out of bounds"));
		assertTrue(error("select case when 1 = 1 then 'a' else 1 end").contains("values must have same datatype"));
	}

	@Test
	void emptyPadStringEndsTheLoop() throws SQLException {
		// Padding with an empty string returns the input unchanged. The preemptive timeout makes a
		// loop that never ends fail the test instead of hanging the build.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertEquals("a|a", row("select lpad('a', 5, ''), rpad('a', 5, '')")));
	}

	@Test
	void insertUpdateDeleteCountOneRow() throws SQLException {
		try (Statement statement = connection.createStatement()) {
			// Each statement reports one affected row. A schema-qualified table such as s.t is
			// accepted. An INSERT whose value count differs from its column count is rejected.
			assertEquals(1, statement.executeUpdate("insert into t (a, b) values ('x', 'y')"));
			assertEquals(1, statement.executeUpdate("update t set a = 'z' filter id = 1"));
			assertEquals(1, statement.executeUpdate("delete from s.t filter id = 1"));
			SQLException count = assertThrows(SQLException.class, () -> statement.executeUpdate("insert into t (a, b) values ('x')"));
			assertTrue(count.getMessage().contains("Amount of insert columns must match"), count.getMessage());
		}
	}
}
