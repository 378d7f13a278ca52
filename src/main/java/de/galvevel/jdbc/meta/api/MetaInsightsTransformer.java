package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Date;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Mappt JSON-Antworten von Graph-API und Insights auf
 * zeilenbasierte Rows fuer die Tabellen {@code ins_page_insights},
 * {@code ins_page_insights_daily}, {@code ins_media} und
 * {@code ins_media_insights}.
 */
public final class MetaInsightsTransformer {

	/** Formatter fuer den Insight-{@code end_time}-Wert (Meta-API-Format). */
	private static final DateTimeFormatter END_TIME =
			DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ssZ" );

	/** Utility-Klasse. */
	private MetaInsightsTransformer () {
	}

	/**
	 * Pivotiert Page-Insights im day-Period auf Rows je Seite+Tag.
	 *
	 * <p>Inhalt von {@code metricList} kann sich dabei zur Laufzeit
	 * aendern, wenn Objekt-Werte in eigene Metric-Namen aufgesplittet werden
	 * (je Schluessel ein {@code metric_KEY}-Eintrag).</p>
	 *
	 * @param pageId         Facebook-Page-ID
	 * @param insightsData   API-Antwort der Page-Insights
	 * @param baseMetrics    konfigurierte Default-Metriken-Liste
	 * @param fromDate       frueherstes Datum, das eingetragen werden soll
	 * @param toDate         spaetestes Datum, das eingetragen werden soll
	 * @return Rows pro Page+Tag, sortiert nach page_id und dat
	 */
	public static List<Map<String, Object>> pivotPageInsightsDaily ( final String pageId, final JsonNode insightsData, final List<String> baseMetrics, final LocalDate fromDate, final LocalDate toDate ) {
		// Map<pageId, Map<metric, Map<day, value>>>
		final Map<String, Map<String, Map<String, Object>>> metricData = new LinkedHashMap<> ();
		// Wird zur Laufzeit erweitert, wenn wir mehrteilige Metriken entpacken
		final List<String> metricList = new ArrayList<> ( baseMetrics );
		// insightsData must not be null. A missing or non-array "data" yields an empty list, not
		// an error.
		final JsonNode data = insightsData.get ( "data" );
		if ( data == null || !data.isArray () )
			return List.of ();
		for ( final JsonNode dataNode: data ) {
			final String period = MetaJsonSupport.textValue ( dataNode.get ( "period" ) );
			// Only entries with period "day" are used. Any other period, or a missing one, is
			// skipped.
			if ( !"day".equals ( period ) )
				continue;
			final String metric = MetaJsonSupport.textValue ( dataNode.get ( "name" ) );
			final JsonNode values = dataNode.get ( "values" );
			if ( values == null || !values.isArray () )
				continue;
			for ( final JsonNode valueNode: values ) {
				// A null day means end_time was missing or could not be parsed. That value is
				// dropped.
				final String day = resolveInsightDay ( valueNode );
				if ( day == null )
					continue;
				// The day string comes from LocalDate.toString, so parsing it back always
				// succeeds.
				final LocalDate dayDate = LocalDate.parse ( day );
				// Both bounds are inclusive. A day equal to fromDate or toDate is kept.
				if ( dayDate.isBefore ( fromDate ) || dayDate.isAfter ( toDate ) )
					continue;
				final JsonNode value = valueNode.get ( "value" );
				// Null values are skipped. The row later holds null for that metric and day.
				if ( value == null || value.isNull () )
					continue;
				if ( value.isNumber () ) {
					// longValue truncates fractions, so 3.7 becomes 3.
					putMetric ( metricData, pageId, metric, day, value.longValue () );
					continue;
				}
				// An object value is split into one metric per key, named metric + "_" + key with
				// spaces replaced by underscores. Metric "m" with key "a b" becomes "m_a_b".
				// String, boolean and array values are ignored.
				if ( value.isObject () ) {
					value.fields ().forEachRemaining ( entryField -> {
						final String splitMetric = metric + "_" + entryField.getKey ().replace ( " ", "_" );
						// Once a day has an object value, the combined metric gets no column of
						// its own. Only the split metrics remain.
						if ( metricList.contains ( metric ) )
							metricList.remove ( metric );
						// Split metrics are appended once, in first-seen order, after the
						// configured ones. The row columns follow this order.
						if ( !metricList.contains ( splitMetric ) )
							metricList.add ( splitMetric );
						final JsonNode entryValue = entryField.getValue ();
						// Numeric entries become Long. Anything else is stored as text, or null
						// for objects and arrays.
						final Object parsed = entryValue.isNumber ()
								? Long.valueOf ( entryValue.longValue () )
								: MetaJsonSupport.textValue ( entryValue );
						// A later value for the same metric and day overwrites the earlier one.
						putMetric ( metricData, pageId, splitMetric, day, parsed );
					} );
				}
			}
		}
		// Alle Tage, die mindestens eine Metrik fuer diese Page haben
		final Set<String> allDays = new TreeSet<> ();
		// Only pageId is ever used as a key, so this map holds all collected data. If nothing was
		// collected, no rows are built.
		final Map<String, Map<String, Object>> pageMetrics = metricData.getOrDefault ( pageId, Map.of () );
		for ( final Map<String, Object> dayValues: pageMetrics.values () )
			allDays.addAll ( dayValues.keySet () );
		final List<Map<String, Object>> rows = new ArrayList<> ();
		// Each row has page_id, dat, then every metricList column. A metric with no value for that
		// day is null.
		for ( final String day: allDays ) {
			final Map<String, Object> row = new LinkedHashMap<> ();
			row.put ( "page_id", pageId );
			row.put ( "dat", MetaDateRange.toSqlDate ( day ) );
			for ( final String metric: metricList ) {
				Object metricValue = null;
				final Map<String, Map<String, Object>> pageMetric = metricData.get ( pageId );
				if ( pageMetric != null ) {
					final Map<String, Object> dayValues = pageMetric.get ( metric );
					if ( dayValues != null )
						metricValue = dayValues.get ( day );
				}
				row.put ( metric, metricValue );
			}
			rows.add ( row );
		}
		// Sortierung page_id, dat ASC
		rows.sort ( ( a, b ) -> {
			// All rows carry the same pageId, so in practice the order is decided by dat.
			final int pageCompare = String.valueOf ( a.get ( "page_id" ) ).compareTo ( String.valueOf ( b.get ( "page_id" ) ) );
			if ( pageCompare != 0 )
				return pageCompare;
			// This assumes dat holds a java.sql.Date. Any other type throws ClassCastException.
			return ( ( java.sql.Date ) a.get ( "dat" ) ).compareTo ( ( java.sql.Date ) b.get ( "dat" ) );
		} );
		return rows;
	}

	/**
	 * Erzeugt die Row fuer {@code ins_page_insights} aus einer
	 * Profil-Antwort mit {@code followers_count}.
	 *
	 * @param instaUserId  Instagram-Business-Account-ID
	 * @param data         API-Antwort inkl. {@code followers_count}
	 * @param snapshotDate Snapshot-Datum
	 * @return Row fuer {@code ins_page_insights}
	 */
	public static Map<String, Object> toInsPageInsightsRow ( final String instaUserId, final JsonNode data, final Date snapshotDate ) {
		final Map<String, Object> row = new LinkedHashMap<> ();
		row.put ( "insta_user_id", instaUserId );
		// data must not be null. A missing name gives null. A missing or non-numeric
		// followers_count gives null.
		row.put ( "name", MetaJsonSupport.textValue ( data.get ( "name" ) ) );
		row.put ( "follower_bestand", MetaJsonSupport.longValue ( data.get ( "followers_count" ) ) );
		row.put ( "dat", snapshotDate );
		return row;
	}

	/**
	 * Erzeugt die Row fuer {@code ins_page_insights_daily} aus
	 * day-Metrics und follower_count-Response.
	 *
	 * @param instaUserId     Instagram-Business-Account-ID
	 * @param day             Insight-Tag
	 * @param metricsResponse Insights-Response mit den Tagesmetriken
	 * @param followerResponse Insights-Response mit {@code follower_count} oder {@code null}
	 * @param metrics         konfigurierte Metriken-Liste
	 * @return Row fuer {@code ins_page_insights_daily}
	 */
	public static Map<String, Object> toInsPageInsightsDailyRow ( final String instaUserId, final LocalDate day, final JsonNode metricsResponse, final JsonNode followerResponse, final List<String> metrics ) {
		final Map<String, Object> row = new LinkedHashMap<> ();
		row.put ( "insta_user_id", instaUserId );
		row.put ( "dat", MetaDateRange.toSqlDate ( day ) );
		// Configured metrics default to 0, so a metric absent from the response reads 0, not null.
		for ( final String metric: metrics )
			row.put ( metric, Long.valueOf ( 0L ) );
		final JsonNode metricData = metricsResponse.get ( "data" );
		if ( metricData != null && metricData.isArray () ) {
			for ( final JsonNode entry: metricData ) {
				final String metric = MetaJsonSupport.textValue ( entry.get ( "name" ) );
				if ( metric == null )
					continue;
				// Only total_value.value is read. Names not in metrics add extra columns. An
				// unparsable value replaces the 0 with null.
				final JsonNode totalValue = entry.get ( "total_value" );
				if ( totalValue != null && totalValue.has ( "value" ) )
					row.put ( metric, MetaJsonSupport.longValue ( totalValue.get ( "value" ) ) );
			}
		}
		// ── follower_count eintragen ──────────────────────────────────────────
		long followerCount = 0;
		final JsonNode followerData = followerResponse != null ? followerResponse.get ( "data" ) : null;
		// Only the first data entry and its first values element are read. Further entries are
		// ignored.
		if ( followerData != null && followerData.isArray () && followerData.size () > 0 ) {
			final JsonNode firstEntry = followerData.get ( 0 );
			final JsonNode values = firstEntry.get ( "values" );
			if ( values != null && values.isArray () && values.size () > 0 ) {
				final Long followerCountValue = MetaJsonSupport.longValue ( values.get ( 0 ).get ( "value" ) );
				followerCount = followerCountValue != null ? followerCountValue.longValue () : 0L;
			}
		}
		// Null means no follower response was given. 0 means a response was given but it had no
		// usable value.
		row.put ( "follower_count", followerResponse == null ? null : Long.valueOf ( followerCount ) );
		return row;
	}

	/**
	 * Erzeugt die Row fuer {@code ins_media}.
	 *
	 * @param media Meta-Media-Domainobjekt
	 * @return Row fuer {@code ins_media}
	 */
	public static Map<String, Object> toInsMediaRow ( final MetaMedia media ) {
		final Map<String, Object> row = new LinkedHashMap<> ();
		row.put ( "insta_user_id", media.getInstaUserId () );
		row.put ( "media_id", media.getMediaId () );
		row.put ( "media_type", media.getMediaType () );
		row.put ( "caption", media.getCaption () );
		row.put ( "timestamp", media.getTimestamp () );
		row.put ( "permalink", media.getPermalink () );
		row.put ( "like_count", media.getLikeCount () );
		row.put ( "comments_count", media.getCommentsCount () );
		return row;
	}

	/**
	 * Erzeugt die Row fuer {@code ins_media_insights} aus der
	 * Media-Insights-Response.
	 *
	 * @param media           Meta-Media-Domainobjekt
	 * @param insightsResponse Response von {@code /{mediaId}/insights}
	 * @param metrics         konfigurierte Metriken-Liste
	 * @param snapshotDate    Snapshot-Datum
	 * @return Row fuer {@code ins_media_insights}
	 */
	public static Map<String, Object> toInsMediaInsightsRow ( final MetaMedia media, final JsonNode insightsResponse, final List<String> metrics, final Date snapshotDate ) {
		final Map<String, Object> row = new LinkedHashMap<> ();
		row.put ( "insta_user_id", media.getInstaUserId () );
		row.put ( "media_id", media.getMediaId () );
		row.put ( "dat", snapshotDate );
		row.put ( "media_type", media.getMediaType () );
		row.put ( "timestamp", media.getTimestamp () );
		// Configured metrics start at 0, so absent metrics read 0 and not null.
		for ( final String metric: metrics )
			row.put ( metric, Long.valueOf ( 0L ) );
		final JsonNode data = insightsResponse.get ( "data" );
		// A missing or non-array "data" returns the row with its defaults.
		if ( data == null || !data.isArray () )
			return row;
		for ( final JsonNode entry: data ) {
			final String metric = MetaJsonSupport.textValue ( entry.get ( "name" ) );
			if ( metric == null )
				continue;
			final Long value = extractInsightValue ( entry );
			// A null value keeps the current entry, 0 for configured metrics. Names not in metrics
			// add extra columns.
			if ( value != null )
				row.put ( metric, value );
		}
		return row;
	}

	/**
	 * Extrahiert einen einzelnen numerischen Wert aus dem
	 * Insights-{@code data}-Entry: zuerst {@code values[0].value},
	 * sonst {@code total_value.value}.
	 *
	 * @param entry ein {@code data}-Eintrag aus der Insights-Response
	 * @return extrahiert oder {@code null}
	 */
	private static Long extractInsightValue ( final JsonNode entry ) {
		final JsonNode values = entry.get ( "values" );
		// Only values[0] is read. total_value is the fallback when values is empty or its first
		// value cannot be parsed as a number.
		if ( values != null && values.isArray () && values.size () > 0 ) {
			final Long value = MetaJsonSupport.longValue ( values.get ( 0 ).get ( "value" ) );
			if ( value != null )
				return value;
		}
		final JsonNode totalValue = entry.get ( "total_value" );
		if ( totalValue != null && totalValue.has ( "value" ) )
			return MetaJsonSupport.longValue ( totalValue.get ( "value" ) );
		return null;
	}

	/**
	 * Tragt einen Metric-Wert in die Daily-Pivot-Datenstruktur ein.
	 *
	 * @param metricData aktueller Pivot-Status
	 * @param pageId     Facebook-Page-ID
	 * @param metric     Metrikname
	 * @param day        Tag (yyyy-MM-dd)
	 * @param value      Wert
	 */
	private static void putMetric ( final Map<String, Map<String, Map<String, Object>>> metricData, final String pageId, final String metric, final String day, final Object value ) {
		// The nested maps are created on first use. The same page, metric and day overwrites the
		// stored value.
		metricData.computeIfAbsent ( pageId, ignored -> new LinkedHashMap<> () )
				.computeIfAbsent ( metric, ignored -> new LinkedHashMap<> () )
				.put ( day, value );
	}

	/**
	 * Bestimmt den fachlichen Tag eines Insight-Eintrags: {@code end_time}
	 * enthaelt das Folgedatum, fachlich aber gehoert der Wert zum Vortag.
	 *
	 * @param valueNode {@code values}-Eintrag des Insights-Datenobjekts
	 * @return Tag im ISO-Format {@code yyyy-MM-dd} oder {@code null}
	 */
	private static String resolveInsightDay ( final JsonNode valueNode ) {
		final String endTime = MetaJsonSupport.textValue ( valueNode.get ( "end_time" ) );
		if ( endTime == null )
			return null;
		try {
			// Pattern Z expects an offset without a colon, such as "+0000". "+00:00" fails here
			// and yields null.
			final ZonedDateTime end = ZonedDateTime.parse ( endTime, END_TIME );
			// One day is subtracted in the end_time's own offset, with no zone conversion. An
			// end_time of 07:00 +0000 on the 5th becomes the 4th.
			return end.minusDays ( 1 ).toLocalDate ().toString ();
		}
		catch ( final Exception ex ) {
			// Any parse error yields null, and the caller then skips the value.
			return null;
		}
	}

}
