/*
 * JUnit tests that run the sap JDBC driver against a system whose data comes from the system.json
 * resource. The resource path is passed in the sap.standin.data system property before any test
 * runs. connect logs on as a fixed user with the given password, using a URL that holds host,
 * system number, client and language. rows turns each result row into its column texts joined by
 * '|', with null columns written as null. Table reads name their function module as the schema,
 * RFC_READ_TABLE here, and the tests send filters and row limits through FILTER and WHERE
 * sections.
 */
package de.galvevel.jdbc.sap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galvevel.jdbc.rest.base.JdbcConnection;
import de.galvevel.jdbc.sap.api.SapAPI;

/**
 * The sap driver against the JCo stand-in of stubs/ and its data file.
 */
public class SapDriverTest {

	/**
	 * The URL fields match the destination file used below: host localhost, system number 00,
	 * client 100, language EN.
	 */
	private static final String URL = "jdbc:sap:localhost:00:100:EN";

	@BeforeAll
	static void standInSystem() {
		// The data file is named before the first connection, and all tests read from it.
		System.setProperty("sap.standin.data", SapDriverTest.class.getResource("/sap/system.json").getPath());
	}

	private static Connection connect(String password) throws SQLException {
		Properties properties = new Properties();
		// The user is lower case here, while the destination file and the column test use
		// DEVELOPER; logon succeeds in both spellings.
		properties.setProperty("user", "developer");
		properties.setProperty("password", password);
		return DriverManager.getConnection(URL, properties);
	}

	private static List<String> rows(Connection connection, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		// Unlike the salesforce helper, this one sets no fetch size.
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
	void connectByUrlAndByDestinationFile(@TempDir Path dir) throws Exception {
		try (Connection connection = connect("secret")) {
			// Filtering MTART on ROH leaves a single material, M-02. trim removes the padding of
			// the MATNR values.
			assertEquals(List.of("M-02"), rows(connection, "select trim(matnr) from RFC_READ_TABLE.MARA filter MTART = 'ROH'"));
		}
		// The destination file holds all logon data under jco.client keys, so the URL can be the
		// bare jdbc:sap: prefix.
		Path destFile = Files.writeString(dir.resolve("dest.properties"),
				"jco.client.ashost=localhost\njco.client.sysnr=00\njco.client.client=100\njco.client.lang=EN\n"
						+ "jco.client.user=DEVELOPER\njco.client.passwd=secret\n");
		Properties properties = new Properties();
		properties.setProperty("destFile", destFile.toString());
		properties.setProperty("sapVerifyRfc", "true");
		try (Connection connection = DriverManager.getConnection("jdbc:sap:", properties)) {
			assertEquals(4, rows(connection, "select matnr from RFC_READ_TABLE.MARA").size());
		}
		// The logon failure surfaces as an SQLException carrying JCO_ERROR_LOGON_FAILURE, whether
		// it is raised by connect or by the query.
		SQLException logon = assertThrows(SQLException.class, () -> rows(connect("wrong"), "select matnr from RFC_READ_TABLE.MARA"));
		assertTrue(logon.getMessage().contains("JCO_ERROR_LOGON_FAILURE"), logon.getMessage());
	}

	@Test
	void systemTablesFromTheDictionary() throws SQLException {
		try (Connection connection = connect("secret")) {
			// The expected order is not alphabetical. ZEMPTY has an empty remark, not null, and
			// V_MAT is typed VIEW.
			assertEquals(List.of("MARA|TABLE|General Material Data", "ZEMPTY|TABLE|", "V_MAT|VIEW|Material view"),
					rows(connection, "select table_name, table_type, remarks from system.table_list"));
			// Types carry their length or scale, for example BRGEW as DECIMAL(13,3); BLANZ maps to
			// BIGINT.
			assertEquals(List.of("MANDT|VARCHAR(3)", "MATNR|VARCHAR(18)", "MTART|VARCHAR(4)", "BRGEW|DECIMAL(13,3)", "ERSDA|DATE", "BLANZ|BIGINT"),
					rows(connection, "select column_name, type_name from system.column_list filter table_name = 'MARA'"));
			// MARA reports no primary key columns, so the list is empty.
			assertEquals(List.of(), rows(connection, "select column_name from system.primary_key_list filter table_name = 'MARA'"));
		}
	}

	@Test
	void readTableWithFilterRowLimitAndBlanks() throws SQLException {
		try (Connection connection = connect("secret")) {
			// EQ works as a comparison in FILTER. M-03 has no ersda, which prints as null, and
			// brgew keeps its sign and scale, as in -99.9.
			assertEquals(List.of("M-01|FERT|2024-01-31|1.5", "M-03|FERT|null|2.0", "M-04|FERT|2024-03-01|-99.9"),
					rows(connection, "select trim(matnr), mtart, ersda, brgew from RFC_READ_TABLE.MARA FILTER MTART EQ 'FERT'"));
			// The WHERE condition blanz > 10 keeps M-01 with 12 and M-04 with 20.
			assertEquals(List.of("M-01|12", "M-04|20"), rows(connection, "select trim(matnr), blanz from RFC_READ_TABLE.MARA where blanz > 10"));
			try (Statement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery("select ersda from RFC_READ_TABLE.MARA filter MATNR = 'M-01'")) {
				assertTrue(rs.next());
				assertEquals(Date.valueOf("2024-01-31"), rs.getDate(1));
			}
			// Row numbers count from 1: rownumber < 3 keeps the first two FERT rows, and rownumber
			// < 1 keeps none.
			assertEquals(List.of("M-01", "M-03"), rows(connection, "select trim(matnr) from RFC_READ_TABLE.MARA FILTER MTART EQ 'FERT' and rownumber < 3"));
			assertEquals(List.of(), rows(connection, "select trim(matnr) from RFC_READ_TABLE.MARA FILTER rownumber < 1"));
			// The is null condition matches M-03, the row whose ersda printed as null above.
			assertEquals(List.of("M-03"), rows(connection, "select trim(matnr) from RFC_READ_TABLE.MARA where ersda is null"));
			assertEquals(List.of(), rows(connection, "select id from RFC_READ_TABLE.ZEMPTY"));
		}
	}

	@Test
	void rfcReadTableKeepsToTheClientWhereTheTableHasOne() throws Exception {
		try (Connection connection = connect("secret")) {
			// The casts reach through JdbcConnection to the SapAPI, so RFC_READ_TABLE is called
			// without SQL. Both tables answer with four rows.
			SapAPI sapAPI = ((SapLowLevelConnection) ((JdbcConnection) connection).getLowLevelConnection()).getSapAPI();
			assertEquals(4, sapAPI.executeRfcReadTable("MARA", 0, List.of("MATNR")).getNumRows());
			assertEquals(4, sapAPI.executeRfcReadTable("DD02L", 0, List.of("TABNAME")).getNumRows());
		}
	}

	@Test
	void columnsFromTheFunctionModule() throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("user", "DEVELOPER");
		properties.setProperty("password", "secret");
		// With sapColumnSource set to RFC, remarks carry the field text, here Material Number for
		// MATNR.
		properties.setProperty("sapColumnSource", "RFC");
		try (Connection connection = DriverManager.getConnection(URL, properties)) {
			assertEquals(List.of("MATNR|Material Number"),
					rows(connection, "select column_name, remarks from system.column_list filter table_name = 'MARA' and column_name = 'MATNR'"));
		}
	}

	@Test
	void errorsTheCodeChecks() throws SQLException {
		try (Connection connection = connect("secret")) {
			// A table name without a schema is rejected, since the schema names the function
			// module. An unknown module, order by, and a > comparison in FILTER fail as well; the
			// last one fails with the code OPTION_NOT_VALID rather than a text of the driver.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select matnr from MARA")).getMessage()
					.contains("Schema (SAP function module) not given"));
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select matnr from RFC_READ_TABLE.MARA order by matnr"))
					.getMessage().contains("Order by clause is not supported"));
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select matnr from Z_NOPE.MARA")).getMessage()
					.contains("SAP function module \"Z_NOPE\" not found"));
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select matnr from RFC_READ_TABLE.MARA filter MTART > 'A'"))
					.getMessage().contains("OPTION_NOT_VALID"));
		}
	}
}
