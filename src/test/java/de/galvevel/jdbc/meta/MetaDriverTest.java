/*
 * Runs the meta driver against a local MetaGraphStandInServer loaded from graph.json, started once
 * on a free port. The URL adds the API path /v21.0 to the server address. connect always sets the
 * token property first and then applies name and value pairs, so a test can replace the token or
 * add a date range as connection properties. The tests compare '|'-joined rows for the twelve
 * tables and their metadata, Facebook and Instagram data over date ranges, ad entities and
 * insights, and the checked errors.
 */
package de.galvevel.jdbc.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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

import de.galvevel.jdbc.stubs.meta.MetaGraphStandInServer;

/**
 * The meta driver against the stand-in Graph API server of stubs/.
 */
public class MetaDriverTest {

	private static MetaGraphStandInServer server;

	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		server = new MetaGraphStandInServer(0, new File(MetaDriverTest.class.getResource("/meta/graph.json").getPath()));
		server.start();
		// The API version path is part of the URL, so the driver has to keep it in front of each
		// request.
		url = "jdbc:meta:http://127.0.0.1:" + server.getPort() + "/v21.0";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static Connection connect(String... properties) throws SQLException {
		Properties info = new Properties();
		info.setProperty("token", "user-token");
		// Arguments come in name, value pairs; an odd count would fail on properties[i + 1]. A
		// later "token" pair replaces the default, which the wrong-token test uses.
		for (int i = 0; i < properties.length; i += 2) {
			info.setProperty(properties[i], properties[i + 1]);
		}
		return DriverManager.getConnection(url, info);
	}

	private static List<String> rows(Connection connection, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getString(i));
				}
				// A SQL NULL arrives as null and String.join writes it as "null", as the expected
				// rows below show.
				rows.add(String.join("|", values));
			}
		}
		return rows;
	}

	@Test
	void systemTablesListTheTwelveTables() throws SQLException {
		try (Connection connection = connect()) {
			assertEquals(12, rows(connection, "select table_name from system.table_list").size());
			assertEquals(List.of("page_id", "name", "insta_user_id", "link", "followers_count", "fan_count", "rating_count", "talking_about_count"),
					rows(connection, "select column_name from system.column_list where table_name = 'fbk_page_insights'"));
			List<String> matched = new ArrayList<>();
			// Through getMatchedTables and getColumns, "%_count" becomes the regex .*.\Qcount\E,
			// so every name ending in "count" after at least one character matches; these are the
			// four counters.
			for (ResultSet rs = connection.getMetaData().getColumns(null, null, "fbk_page_insights", "%_count"); rs.next();) {
				matched.add(rs.getString(4));
			}
			assertEquals(List.of("followers_count", "fan_count", "rating_count", "talking_about_count"), matched);
			// The composite key is listed in key order, and this driver's system table is named
			// pk_list.
			assertEquals(List.of("insta_user_id", "media_id", "dat"),
					rows(connection, "select column_name from system.pk_list where table_name = 'ins_media_insights'"));
		}
	}

	@Test
	void facebookPages() throws SQLException {
		try (Connection connection = connect()) {
			// Pages without a linked Instagram account give null in insta_user_id.
			assertEquals(List.of("p1|Galvevel Page|ig1|1200", "p2|Second Page|null|50", "p3|Third Page|null|10"),
					rows(connection, "select page_id, name, insta_user_id, followers_count from fbk_page_insights"));
			// von_dt and bis_dt bound the range on both ends, so each page yields two days; p1 has
			// no page_video_views, which gives null.
			assertEquals(List.of("p1|2024-01-01|130|null", "p1|2024-01-02|131|null", "p2|2024-01-01|1|1", "p2|2024-01-02|2|2"),
					rows(connection, "select page_id, dat, page_follows, page_video_views from fbk_page_insights_daily"
							+ " filter von_dt='2024-01-01' AND bis_dt='2024-01-02'"));
			// p2 has no data on that day, yet p1 before it and p3 after it are still read.
			assertEquals(List.of("p1|2024-01-04|133", "p3|2024-01-04|7"), rows(connection, "select page_id, dat, page_follows from fbk_page_insights_daily"
					+ " filter von_dt='2024-01-04' AND bis_dt='2024-01-04'"), "a page without data in the range ends no cursor");
		}
		// The date range may come from connection properties instead of a filter, and page_id then
		// limits the rows to p2.
		try (Connection connection = connect("von_dt", "2024-01-03", "bis_dt", "2024-01-03")) {
			assertEquals(List.of("p2|2024-01-03|3"), rows(connection, "select page_id, dat, page_follows from fbk_page_insights_daily filter page_id='p2'"));
		}
	}

	@Test
	void instagramAccountsAndMedia() throws SQLException {
		try (Connection connection = connect()) {
			assertEquals(List.of("ig1|galvevel|800"), rows(connection, "select insta_user_id, name, follower_bestand from ins_page_insights"));
			// Days come back newest first, as the server delivers them.
			assertEquals(List.of("ig1|2024-01-03|7|7", "ig1|2024-01-02|6|6"),
					rows(connection, "select insta_user_id, dat, reach, views from ins_page_insights_daily filter von_dt='2024-01-02' AND bis_dt='2024-01-03'"));
			assertEquals(List.of("m1|IMAGE|10", "m2|VIDEO|20", "m3|IMAGE|1"), rows(connection, "select media_id, media_type, like_count from ins_media"));
			// m3 has no insights in the range and is left out rather than given null values.
			assertEquals(List.of("m1|3|3", "m2|7|7"),
					rows(connection, "select media_id, reach, saved from ins_media_insights filter von_dt='2024-01-01' AND bis_dt='2024-01-31'"));
		}
	}

	@Test
	void adAccountsEntitiesAndAsyncInsights() throws SQLException {
		try (Connection connection = connect()) {
			assertEquals(List.of("act_1|Main Account|b1|Galvevel GmbH|EUR"),
					rows(connection, "select ad_account_id, name, business_id, business_name, currency from meta_ad_account"));
			assertEquals(List.of("c1|Spring|act_1", "c2|Summer|act_1", "c3|Autumn|act_1"), rows(connection, "select campaign_id, name, ad_account_id from meta_campaign"));
			assertEquals(List.of("s1|c1"), rows(connection, "select adset_id, campaign_id from meta_adset"));
			assertEquals(List.of("a1|s1|Spring ad"), rows(connection, "select ad_id, adset_id, name from meta_ad"));
			// Missing action counts give null, and spend keeps two decimals such as 9.00.
			assertEquals(List.of("a1|2024-01-01|1000|30|5|12.34|iphone", "a1|2024-01-02|800|null|null|9.00|desktop"),
					rows(connection, "select ad_id, datum, impressions, outbound_clicks, video_play_actions, spend, impression_device"
							+ " from meta_ad_stats filter von_dt='2024-01-01' AND bis_dt='2024-01-31'"));
			// load_type='full' replaces the date range for this table.
			assertEquals(List.of("2024-01-01|link_click|40", "2024-01-01|purchase|2", "2024-01-02|purchase|1"),
					rows(connection, "select datum, action_type, conversions from meta_conversion_stats filter load_type='full'"));
		}
	}

	@Test
	void errorsTheCodeChecks() throws SQLException {
		// Without any properties the token is missing, and getConnection fails.
		assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection(url)).getMessage().contains("Missing connection property \"token\""));
		try (Connection connection = connect()) {
			// Daily tables need a date range, either in the filter or in the connection
			// properties.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select page_id from fbk_page_insights_daily")).getMessage()
					.contains("A date range is required"));
			// Unknown filter names are rejected, with the name quoted in the message.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select page_id from fbk_page_insights filter foo='x'")).getMessage()
					.contains("Unsupported FILTER parameter \"foo\""));
			// One bound alone is an error rather than an open range.
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select page_id from fbk_page_insights_daily filter von_dt='2024-01-01'"))
					.getMessage().contains("FILTER requires both von_dt and bis_dt together"));
		}
		// A wrong token is not checked when connecting, only when the first request reaches the
		// server.
		try (Connection connection = connect("token", "wrong")) {
			assertTrue(assertThrows(SQLException.class, () -> rows(connection, "select page_id from fbk_page_insights")).getMessage()
					.contains("Invalid OAuth access token"));
		}
	}
}
