/*
 * Tests the excel driver on .xlsx files that the test writes itself, as zip archives of minimal
 * XML parts in a JUnit temp directory. Before each test a fresh connection and workbook are made,
 * and the connection is closed after it. rows joins each row's column strings with '|', and error
 * returns the message of the SQLException a query throws. The tests cover reading columns by
 * letter or by header title, choosing a sheet by name, by ":n" index or through the relationships
 * part, listing the directory, and the checks the driver makes on the SQL.
 */
package de.galvevel.jdbc.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The excel driver on a small workbook that the test writes.
 */
public class ExcelDriverTest {

	@TempDir
	Path dir;

	private Connection connection;

	private Path book;

	/**
	 * In the People sheet, row 1 holds two header strings, row 2 a string and the number 42, and
	 * row 3 only B3 = 7.5, so A3 reads as null. The Other sheet holds only C1.
	 */
	@BeforeEach
	void connect() throws Exception {
		connection = DriverManager.getConnection("jdbc:excel:");
		book = dir.resolve("book.xlsx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book.toFile()))) {
			entry(zip, "xl/workbook.xml", "<workbook xmlns:r=\"urn:r\"><sheets><sheet name=\"People\" sheetId=\"1\" r:id=\"rId1\"/>"
					+ "<sheet name=\"Other\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>");
			entry(zip, "xl/styles.xml", "<styleSheet><cellXfs><xf numFmtId=\"0\"/></cellXfs></styleSheet>");
			// Cells marked t="s" hold an index into this list, not the text itself: index 2 is the
			// person name in A2.
			entry(zip, "xl/sharedStrings.xml", "<sst uniqueCount=\"3\"><si><t>Name</t></si><si><t>Age</t></si><si><t>Ann</t></si></sst>");
			entry(zip, "xl/worksheets/sheet1.xml", "<worksheet><sheetData>"
					+ "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c></row>"
					+ "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>2</v></c><c r=\"B2\"><v>42</v></c></row>"
					+ "<row r=\"3\"><c r=\"B3\"><v>7.5</v></c></row></sheetData></worksheet>");
			entry(zip, "xl/worksheets/sheet2.xml", "<worksheet><sheetData><row r=\"1\"><c r=\"C1\"><v>3</v></c></row></sheetData></worksheet>");
		}
	}

	/**
	 * Writes each part as one zip entry in UTF-8. closeEntry ends the entry before the next
	 * putNextEntry.
	 */
	private static void entry(ZipOutputStream zip, String name, String xml) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(xml.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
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
	void readsByPositionAndByHeaderTitle() throws SQLException {
		// Without a header clause, columns a and b are letters A and B, and row 1 is read as data.
		// With "header 1", names are matched against the titles in row 1 regardless of case (NAME
		// to Name), and that row is skipped.
		assertEquals(List.of("Name|Age", "Ann|42", "null|7.5"), rows("select a, b from \"" + book + "\".\"People\" columns(a, b)"));
		assertEquals(List.of("42|Ann", "7.5|null"), rows("select age, name from \"" + book + "\".\"People\" columns(NAME, age) header 1"));
	}

	@Test
	void sheetByIndex() throws SQLException {
		// ":2" picks the second sheet, counting from 1. Its only cell is C1, so a and b come back
		// null.
		assertEquals(List.of("null|null|3"), rows("select a, b, c from \"" + book + "\".\":2\" columns(a, b, c)"));
		// The range in the message is 1 to the number of sheets, here two.
		assertTrue(error("select a from \"" + book + "\".\":3\" columns(a)").contains("Sheet index \":3\" is out of range (1-2)"));
		assertTrue(error("select a from \"" + book + "\".\"Nope\" columns(a)").contains("Sheet \"Nope\" not found in Excel file"));
	}

	@Test
	void sheetByRelationshipWithoutSharedStringsOrCellReferences() throws Exception {
		Path other = dir.resolve("other.xlsx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(other.toFile()))) {
			// rId3 does not match the sheet file's number, so the driver has to follow
			// workbook.xml.rels to find it. The cells have no r attributes, so positions come from
			// their order, and there is no sharedStrings part.
			entry(zip, "xl/workbook.xml", "<workbook xmlns:r=\"urn:r\"><sheets><sheet name=\"Data\" sheetId=\"1\" r:id=\"rId3\"/></sheets></workbook>");
			entry(zip, "xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId3\" Target=\"worksheets/sheet1.xml\"/></Relationships>");
			entry(zip, "xl/styles.xml", "<styleSheet><cellXfs><xf numFmtId=\"0\"/></cellXfs></styleSheet>");
			entry(zip, "xl/worksheets/sheet1.xml", "<worksheet><sheetData><row><c><v>1</v></c><c><v>2</v></c></row></sheetData></worksheet>");
		}
		assertEquals(List.of("1|2"), rows("select a, b from \"" + other + "\".\"Data\" columns(a, b)"));
	}

	@Test
	void listsTheDirectory() throws SQLException {
		// A @TempDir field gives each test its own directory, so only book.xlsx is listed here.
		assertEquals(List.of(dir + "|book.xlsx"), rows("select directory, filename from files \"" + dir + "\""));
		// Data rows also carry directory, filename and filedate columns, which can be used in
		// WHERE next to sheet columns.
		assertEquals(List.of("Ann|" + dir + "|book.xlsx|true"), rows("select name, directory, filename, filedate is not null from \"" + book
				+ "\".\"People\" columns(name) header 1 where filename = 'book.xlsx' and name = 'Ann'"));
	}

	@Test
	void errorsTheCodeChecks() {
		// The table is given as a file only, with no sheet part after the dot.
		assertTrue(error("select a from \"" + book + "\" columns(a)").contains("Missing schema"));
		assertTrue(error("select a from \"" + book + "\".\"People\" separated by ';' columns(a)").contains("Table options are not supported"));
		assertTrue(error("select a from \"" + book + "\".\"People\"").contains("Missing required COLUMNS Section"));
		// Only SELECT is accepted. Here a DELETE through executeUpdate fails.
		assertTrue(assertThrows(SQLException.class, () -> connection.createStatement().executeUpdate("delete from \"" + book + "\".\"People\""))
				.getMessage().contains("only implemented for Select statements"));
	}

}
