/*
 * A fixed, case-insensitive catalog of table definitions, built once in the static initializer and
 * served as JDBC metadata. getTable finds a definition by its lowercased name. getTableList,
 * getColumns and getPrimaryKeys turn definitions into JdbcTableDescription, JdbcColumnDescription
 * and JdbcPkListDescription objects. For three table types, a non-null MetaConfig lets the
 * "fields" value in the table's config section replace the default metric columns. Without a
 * config, or with a missing or blank value, the registered column lists are used unchanged.
 */
package de.galvevel.jdbc.meta.config;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Registry of fixed meta tables with column-spec model.
 * Supports dynamic column generation for daily insight tables
 * based on the "fields" property in the config.
 */
public final class MetaTableRegistry {

	/** Known meta table types for dynamic column resolution. */
	public enum MetaTableType {
		/**
		 * Only FBK_PAGE_INSIGHTS_DAILY, INS_PAGE_INSIGHTS_DAILY and INS_MEDIA_INSIGHTS get
		 * config-driven columns (see usesDynamicMetricColumns); META_AD_ACCOUNT_ENTITY is shared
		 * by three tables, so a type does not identify a single table.
		 */
		FBK_PAGE_INSIGHTS,
		FBK_PAGE_INSIGHTS_DAILY,
		INS_PAGE_INSIGHTS,
		INS_PAGE_INSIGHTS_DAILY,
		INS_MEDIA,
		INS_MEDIA_INSIGHTS,
		META_AD_ACCOUNT,
		META_AD_ACCOUNT_ENTITY,
		META_AD_STATS,
		META_CONVERSION_STATS
	}

	/**
	 * Complete database table definition.
	 */
	public static final class MetaTableDefinition {

		private final String name;
		private final String description;
		private final MetaTableType type;
		/**
		 * The section looked up in MetaConfig for the "fields" value; for the ads tables it
		 * differs from the table name, e.g. "ad_stats" for meta_ad_stats.
		 */
		private final String configSection;
		/**
		 * Default column order, which becomes the reported ordinal positions and the key sequence;
		 * lists built with columns(...) are immutable, while the metric builders return
		 * ArrayLists.
		 */
		private final List<ColumnSpec> columns;

		public MetaTableDefinition(String name, String description, MetaTableType type, String configSection, List<ColumnSpec> columns) {
			this.name = name;
			this.description = description;
			this.type = type;
			this.configSection = configSection;
			this.columns = columns;
		}

		public String getName() { return name; }
		public String getDescription() { return description; }
		public MetaTableType getType() { return type; }
		public String getConfigSection() { return configSection; }
		public List<ColumnSpec> getColumns() { return columns; }

	}

	/**
	 * Column specification: name, JDBC SQL type, type name, primary key flag.
	 */
	public static final class ColumnSpec {

		private final String name;
		private final int sqlType;
		/**
		 * Type name reported next to sqlType; the factories below always pair it with the matching
		 * java.sql.Types constant.
		 */
		private final String typeName;
		/**
		 * Columns flagged true are the ones getPrimaryKeys reports, in column order.
		 */
		private final boolean primaryKey;

		public ColumnSpec(String name, int sqlType, String typeName, boolean primaryKey) {
			this.name = name;
			this.sqlType = sqlType;
			this.typeName = typeName;
			this.primaryKey = primaryKey;
		}

		public String getName() { return name; }
		public int getSqlType() { return sqlType; }
		public String getTypeName() { return typeName; }
		public boolean isPrimaryKey() { return primaryKey; }

	}

	/**
	 * Keyed by lowercased table name; LinkedHashMap keeps registration order, which getTableList
	 * reports, and the map is written only from the static initializer through register.
	 */
	private static final Map<String, MetaTableDefinition> TABLES = new LinkedHashMap<>();

	static {
		// Facebook page insights (non-daily)
		register(new MetaTableDefinition("fbk_page_insights", "Facebook pages and linked Instagram accounts",
				MetaTableType.FBK_PAGE_INSIGHTS, "fbk_page_insights", columns(
				varcharPk("page_id"),
				varchar("name"),
				varchar("insta_user_id"),
				varchar("link"),
				integer("followers_count"),
				integer("fan_count"),
				integer("rating_count"),
				integer("talking_about_count"))));

		// Facebook page insights daily — default columns are overridden by "fields" config
		register(new MetaTableDefinition("fbk_page_insights_daily", "Facebook page insights per day",
				MetaTableType.FBK_PAGE_INSIGHTS_DAILY, "fbk_page_insights_daily", dailyMetricColumns(
				"page_total_media_view_unique",
				"page_media_view",
				"page_actions_post_reactions_like_total",
				"page_actions_post_reactions_love_total",
				"page_actions_post_reactions_wow_total",
				"page_actions_post_reactions_haha_total",
				"page_actions_post_reactions_sorry_total",
				"page_actions_post_reactions_anger_total",
				"page_video_views",
				"page_views_total",
				"page_total_actions",
				"page_post_engagements",
				"page_follows")));

		// Instagram follower snapshot
		register(new MetaTableDefinition("ins_page_insights", "Instagram follower snapshot",
				MetaTableType.INS_PAGE_INSIGHTS, "ins_page_insights", columns(
				varcharPk("insta_user_id"),
				varchar("name"),
				integer("follower_bestand"),
				date("dat"))));

		// Instagram page insights daily — default columns are overridden by "fields" config
		register(new MetaTableDefinition("ins_page_insights_daily", "Instagram page insights per day",
				MetaTableType.INS_PAGE_INSIGHTS_DAILY, "ins_page_insights_daily", insDailyColumns(
				"reach",
				"total_interactions",
				"accounts_engaged",
				"likes",
				"comments",
				"shares",
				"profile_views",
				"follows_and_unfollows",
				"views",
				"follower_count")));

		// Instagram media list
		register(new MetaTableDefinition("ins_media", "Instagram media objects",
				MetaTableType.INS_MEDIA, "ins_media", columns(
				varcharPk("insta_user_id"),
				varcharPk("media_id"),
				varchar("media_type"),
				varchar("caption"),
				timestamp("timestamp"),
				varchar("permalink"),
				bigint("like_count"),
				bigint("comments_count"))));

		// Instagram media insights snapshot — default columns are overridden by "fields" config
		register(new MetaTableDefinition("ins_media_insights", "Instagram media insights snapshot",
				MetaTableType.INS_MEDIA_INSIGHTS, "ins_media_insights", insMediaInsightsColumns(
				"reach",
				"likes",
				"comments",
				"shares",
				"saved",
				"total_interactions",
				"views",
				"total_likes",
				"total_comments",
				"total_views",
				"profile_visits",
				"profile_activity",
				"follows",
				"reposts")));

		// Meta ads: structure metadata
		register(new MetaTableDefinition("meta_ad_account", "Meta ad accounts",
				MetaTableType.META_AD_ACCOUNT, "ad_account", columns(
				varcharPk("ad_account_id"),
				varchar("name"),
				varchar("business_id"),
				varchar("business_name"),
				varchar("currency"),
				timestamp("created_time"))));

		// Campaign, ad set and ad share one type and differ only by name and config section, so
		// lookups must go by name.
		register(new MetaTableDefinition("meta_campaign", "Meta campaigns",
				MetaTableType.META_AD_ACCOUNT_ENTITY, "campaign", columns(
				varcharPk("campaign_id"),
				varchar("ad_account_id"),
				varchar("name"),
				timestamp("created_time"),
				varchar("status"),
				varchar("effective_status"),
				varchar("configured_status"),
				varchar("objective"),
				varchar("primary_attribution"),
				timestamp("start_time"),
				timestamp("stop_time"),
				varchar("buying_type"))));

		register(new MetaTableDefinition("meta_adset", "Meta ad sets",
				MetaTableType.META_AD_ACCOUNT_ENTITY, "adset", columns(
				varcharPk("adset_id"),
				varchar("ad_account_id"),
				varchar("name"),
				varchar("campaign_id"),
				timestamp("created_time"),
				varchar("status"),
				varchar("effective_status"),
				varchar("configured_status"),
				varchar("destination_type"),
				varchar("optimization_goal"),
				timestamp("start_time"),
				timestamp("end_time"))));

		register(new MetaTableDefinition("meta_ad", "Meta ads",
				MetaTableType.META_AD_ACCOUNT_ENTITY, "ad", columns(
				varcharPk("ad_id"),
				varchar("ad_account_id"),
				varchar("adset_id"),
				varchar("name"),
				varchar("status"),
				varchar("effective_status"),
				varchar("preview_shareable_link"))));

		// Meta ads: activity data
		register(new MetaTableDefinition("meta_ad_stats", "Meta ad performance statistics",
				MetaTableType.META_AD_STATS, "ad_stats", columns(
				varchar("ad_account_id"),
				varchar("ad_id"),
				bigint("impressions"),
				bigint("clicks"),
				bigint("outbound_clicks"),
				bigint("inline_link_clicks"),
				bigint("video_play_actions"),
				bigint("video_p25_watched_actions"),
				bigint("video_p50_watched_actions"),
				bigint("video_p75_watched_actions"),
				bigint("video_p100_watched_actions"),
				bigint("video_thruplay_watched_actions"),
				bigint("video_avg_time_watched_actions"),
				varchar("spend"),
				datePk("datum"),
				varchar("impression_device"),
				varchar("publisher_platform"))));

		// As in meta_ad_stats, only datum carries the key flag, so getPrimaryKeys reports the
		// single column datum under the key name meta_conversion_stats_pk.
		register(new MetaTableDefinition("meta_conversion_stats", "Meta conversion statistics",
				MetaTableType.META_CONVERSION_STATS, "conversion_stats", columns(
				varchar("ad_account_id"),
				varchar("ad_id"),
				bigint("conversions"),
				varchar("action_type"),
				datePk("datum"),
				varchar("impression_device"),
				varchar("publisher_platform"))));
	}

	private MetaTableRegistry() { /* util */ }

	private static void register(MetaTableDefinition definition) {
		// Lowercasing here and in getTable makes lookups case-insensitive; a second definition
		// with the same lowercased name would replace the first but keep its original position in
		// the map.
		TABLES.put(definition.getName().toLowerCase(), definition);
	}

	/** Returns the table definition, or null if not found. */
	public static MetaTableDefinition getTable(String tableName) {
		// tableName must be non-null; it is lowercased the same way register lowercases keys, so
		// "META_AD" finds meta_ad.
		return TABLES.get(tableName.toLowerCase());
	}

	/** Builds a table list for metadata introspection. */
	public static List<JdbcTableDescription> getTableList() {
		List<JdbcTableDescription> tables = new ArrayList<>();
		for (MetaTableDefinition definition : TABLES.values()) {
			// Every table is reported under schema "public" with type "TABLE", in registration
			// order.
			tables.add(new JdbcTableDescription("public", definition.getName(), "TABLE", definition.getDescription()));
		}
		return tables;
	}

	/** Returns column descriptions according to the fixed default schema. */
	public static List<JdbcColumnDescription> getColumns(String tableName) {
		// A null config makes resolveColumnSpecs return the registered defaults for every table
		// type.
		return getColumns(tableName, null);
	}

	/** Returns column descriptions, dynamically resolving metric columns from config. */
	public static List<JdbcColumnDescription> getColumns(String tableName, MetaConfig config) {
		MetaTableDefinition definition = getTable(tableName);
		if (definition == null) {
			// Unknown names yield an empty immutable list rather than null, so callers can iterate
			// without a check.
			return List.of();
		}
		List<JdbcColumnDescription> columns = new ArrayList<>();
		// Positions start at 1, as JDBC expects: for ins_page_insights, insta_user_id is 1, name
		// 2, follower_bestand 3 and dat 4.
		int ordinal = 1;
		for (ColumnSpec column : resolveColumnSpecs(definition, config)) {
			// Apart from the names, SQL type, type name and position, every argument is the same
			// fixed value for each column whatever its type.
			columns.add(new JdbcColumnDescription("public", definition.getName(), column.getName(),
					Integer.valueOf(column.getSqlType()), column.getTypeName(), Integer.valueOf(255),
					Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(2), null, Integer.valueOf(ordinal++)));
		}
		return columns;
	}

	/** Returns primary-key info according to the fixed default schema. */
	public static List<JdbcPkListDescription> getPrimaryKeys(String tableName) {
		return getPrimaryKeys(tableName, null);
	}

	/** Returns primary keys, dynamically resolving metric columns from config. */
	public static List<JdbcPkListDescription> getPrimaryKeys(String tableName, MetaConfig config) {
		MetaTableDefinition definition = getTable(tableName);
		if (definition == null) {
			return List.of();
		}
		List<JdbcPkListDescription> pks = new ArrayList<>();
		// seq counts only key columns: for ins_media_insights it gives insta_user_id 1, media_id 2
		// and dat 3, all under the key name ins_media_insights_pk.
		int seq = 1;
		for (ColumnSpec column : resolveColumnSpecs(definition, config)) {
			if (column.isPrimaryKey()) {
				pks.add(new JdbcPkListDescription(definition.getName(), column.getName(),
						Integer.valueOf(seq++), definition.getName() + "_pk"));
			}
		}
		return pks;
	}

	/**
	 * Resolves column specifications for a table definition.
	 * Daily and media-insights tables derive columns from the "fields" property in config.
	 */
	private static List<ColumnSpec> resolveColumnSpecs(MetaTableDefinition definition, MetaConfig config) {
		// The null check comes first, so tables without dynamic columns never touch the config.
		if (config == null || !usesDynamicMetricColumns(definition.getType())) {
			return definition.getColumns();
		}
		String fields = config.getSectionValue(definition.getConfigSection(), "fields");
		// A value such as ",," is not blank, passes this check and splits to an empty list, so
		// only the fixed columns remain.
		if (fields == null || fields.isBlank()) {
			return definition.getColumns();
		}
		// For example, " reach , likes" becomes ["reach", "likes"], and each name becomes a BIGINT
		// column in that order.
		List<String> metricNames = splitCsv(fields);
		switch (definition.getType()) {
			// Yields page_id and dat as keys followed by the configured metrics, e.g. fields
			// "page_views_total" gives three columns in all.
			case FBK_PAGE_INSIGHTS_DAILY:
				return dailyMetricColumns(metricNames);
			case INS_PAGE_INSIGHTS_DAILY: {
				// Instagram daily columns are derived from the "fields" config;
				// follower_count is always present as a column.
				List<ColumnSpec> specs = insDailyColumns(metricNames);
				// follower_count is appended last as BIGINT when absent; contains is an exact,
				// case-sensitive match on the trimmed names. The add needs the mutable ArrayList
				// that insDailyColumns returns.
				if (!metricNames.contains("follower_count")) {
					specs.add(bigint("follower_count"));
				}
				return specs;
			}
			case INS_MEDIA_INSIGHTS:
				return insMediaInsightsColumns(metricNames);
			default:
				return definition.getColumns();
		}
	}

	/**
	 * Must stay in step with the switch in resolveColumnSpecs: a type admitted here but missing
	 * there falls to the default branch and keeps its registered columns.
	 */
	private static boolean usesDynamicMetricColumns(MetaTableType type) {
		return type == MetaTableType.FBK_PAGE_INSIGHTS_DAILY
				|| type == MetaTableType.INS_PAGE_INSIGHTS_DAILY
				|| type == MetaTableType.INS_MEDIA_INSIGHTS;
	}

	private static List<String> splitCsv(String csv) {
		// Splits on commas, trims each part and drops empty ones while keeping order; duplicates
		// are not removed, so "reach,reach" yields two columns named reach.
		return Arrays.stream(csv.split(","))
			.map(String::trim)
			.filter(s -> !s.isEmpty())
			.collect(Collectors.toList());
	}

	// --- Column spec factories ---

	private static List<ColumnSpec> columns(ColumnSpec... specs) {
		// List.of gives an immutable list and rejects null elements; resolveColumnSpecs returns
		// these lists directly to callers.
		return List.of(specs);
	}

	/** Daily metric table columns: page_id + dat as PK, then all metric columns. */
	private static List<ColumnSpec> dailyMetricColumns(String... metricNames) {
		// The varargs overloads serve the static defaults; resolveColumnSpecs calls the List
		// overloads with names parsed from config.
		return dailyMetricColumns(List.of(metricNames));
	}

	private static List<ColumnSpec> dailyMetricColumns(List<String> metricNames) {
		List<ColumnSpec> specs = new ArrayList<>();
		// The two key columns come first, so they always take positions 1 and 2 and key sequence 1
		// and 2 before any metric.
		specs.add(varcharPk("page_id"));
		specs.add(datePk("dat"));
		specs.addAll(metricColumns(metricNames));
		return specs;
	}

	private static List<ColumnSpec> insDailyColumns(String... metricNames) {
		return insDailyColumns(List.of(metricNames));
	}

	private static List<ColumnSpec> insDailyColumns(List<String> metricNames) {
		// Same layout as dailyMetricColumns, but keyed by insta_user_id instead of page_id.
		List<ColumnSpec> specs = new ArrayList<>();
		specs.add(varcharPk("insta_user_id"));
		specs.add(datePk("dat"));
		specs.addAll(metricColumns(metricNames));
		return specs;
	}

	private static List<ColumnSpec> insMediaInsightsColumns(String... metricNames) {
		return insMediaInsightsColumns(List.of(metricNames));
	}

	private static List<ColumnSpec> insMediaInsightsColumns(List<String> metricNames) {
		// Three key columns, then media_type and timestamp, so configured metrics start at
		// position 6.
		List<ColumnSpec> specs = new ArrayList<>();
		specs.add(varcharPk("insta_user_id"));
		specs.add(varcharPk("media_id"));
		specs.add(datePk("dat"));
		specs.add(varchar("media_type"));
		specs.add(timestamp("timestamp"));
		specs.addAll(metricColumns(metricNames));
		return specs;
	}

	private static List<ColumnSpec> metricColumns(String... names) {
		return metricColumns(List.of(names));
	}

	private static List<ColumnSpec> metricColumns(List<String> names) {
		List<ColumnSpec> specs = new ArrayList<>();
		for (String name : names) {
			// Every metric becomes BIGINT whatever its name; only the name comes from the input.
			specs.add(bigint(name));
		}
		return specs;
	}

	// --- Individual column factories ---

	private static ColumnSpec varchar(String name) {
		// Each factory pairs a java.sql.Types constant with its type name; the Pk variants differ
		// from their plain versions only by the key flag.
		return new ColumnSpec(name, Types.VARCHAR, "VARCHAR", false);
	}

	private static ColumnSpec varcharPk(String name) {
		return new ColumnSpec(name, Types.VARCHAR, "VARCHAR", true);
	}

	private static ColumnSpec integer(String name) {
		return new ColumnSpec(name, Types.INTEGER, "INTEGER", false);
	}

	private static ColumnSpec bigint(String name) {
		return new ColumnSpec(name, Types.BIGINT, "BIGINT", false);
	}

	private static ColumnSpec timestamp(String name) {
		return new ColumnSpec(name, Types.TIMESTAMP, "TIMESTAMP", false);
	}

	private static ColumnSpec date(String name) {
		return new ColumnSpec(name, Types.DATE, "DATE", false);
	}

	private static ColumnSpec datePk(String name) {
		return new ColumnSpec(name, Types.DATE, "DATE", true);
	}

}
