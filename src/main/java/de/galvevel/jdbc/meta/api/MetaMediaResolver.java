package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.meta.config.MetaConfig;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ermittelt alle Medien (Photos/Videos) eines Instagram-Business-Accounts.
 *
 * <p>Liefert ausschliesslich Medien, deren Veroeffentlichungstag
 * innerhalb der optionalen Datumsgrenzen liegt.</p>
 */
public final class MetaMediaResolver {

	/** Utility-Klasse. */
	private MetaMediaResolver () {
	}

	/**
	 * Sammelt alle gueltigen Medien fuer eine Seite
	 * (Paging + Datumsfilter).
	 *
	 * <p>Ergebnis: {@link MetaMedia}-Objekte inkl. Seitentoken fuer
	 * spaetere Insights-Aufrufe. Ist {@link MetaPage#hasInstagramAccount()}
	 * {@code false}, wird eine leere Liste geliefert.</p>
	 *
	 * @param httpClient   Meta-HTTP-Client
	 * @param page         Seite mit {@code instaUserId} und Token
	 * @param dateRange    optionale From/To-Datumsgrenzen
	 * @param config       Meta-Einstellungen (liest {@code ins_media}
	 *                     fields und limit)
	 * @param jdbcStdoutLog Protokoll-Sink
	 * @return Liste gueltiger Medien
	 * @throws MetaHttpException bei HTTP-Fehler oder fehlendem
	 *         {@code ins_media.fields}
	 */
	public static List<MetaMedia> resolve ( final MetaHttpClient httpClient, final MetaPage page, final MetaDateRange dateRange, final MetaConfig config, final JdbcStdoutLog jdbcStdoutLog ) throws MetaHttpException {
		// Pages without a linked Instagram account contribute nothing and send no request.
		if ( !page.hasInstagramAccount () )
			return ( List.of () );
		// fields has no default here and is required; limit defaults to 100.
		final String fields = config.getSectionValue ( "ins_media", "fields" );
		if ( fields == null || fields.isEmpty () )
			throw new MetaHttpException ( "Missing ins_media.fields in meta.ini" );
		String limit = config.getSectionValue ( "ins_media", "limit" );
		if ( limit == null || limit.isEmpty () )
			limit = "100";
		final List<MetaMedia> media = new ArrayList<> ();
		String nextUrl = null;
		int requestCount = 0;
		// The first request sends path and parameters. Later requests follow paging.next, with its
		// token replaced by the page token. The loop ends when the next link is missing or empty.
		do {
			requestCount++;
			final JsonNode response;
			if ( nextUrl == null ) {
				jdbcStdoutLog.log ( "meta", "GET /" + page.getInstaUserId () + "/media request=" + requestCount );
				final Map<String, String> params = new LinkedHashMap<> ();
				params.put ( "fields", fields );
				params.put ( "limit", limit );
				response = httpClient.getWithToken ( "/" + page.getInstaUserId () + "/media", params, page.getAccessToken () );
			}
			else {
				jdbcStdoutLog.log ( "meta", "GET /" + page.getInstaUserId () + "/media pagination request=" + requestCount );
				response = httpClient.getAbsoluteWithToken ( nextUrl, page.getAccessToken () );
			}
			final JsonNode data = response.get ( "data" );
			if ( data != null && data.isArray () ) {
				for ( final JsonNode node: data ) {
					final MetaMedia item = toMedia ( page, node );
					// Items without an id are dropped; all others are filtered by publication day.
					if ( item != null && matchesDateRange ( item, dateRange ) )
						media.add ( item );
				}
			}
			// The date filter does not stop paging, so every page is read even when all its media
			// fall outside the range.
			nextUrl = MetaJsonSupport.textValue ( response.at ( "/paging/next" ) );
		} while ( nextUrl != null && !nextUrl.isEmpty () );
		jdbcStdoutLog.log ( "meta", "resolved " + media.size () + " media item(s) for insta_user_id " + page.getInstaUserId () );
		return ( media );
	}

	/**
	 * Baut ein Medien-Domainobjekt aus einem Graph-API-Datenknoten auf.
	 *
	 * @param page Seite (fuer InstaUserId und Token)
	 * @param node JSON-Knoten aus {@code /{instaUserId}/media}
	 * @return Medien-Domainobjekt oder {@code null}, wenn {@code id} fehlt
	 */
	private static MetaMedia toMedia ( final MetaPage page, final JsonNode node ) {
		// An empty id counts as missing.
		final String mediaId = MetaJsonSupport.textValue ( node.get ( "id" ) );
		if ( mediaId == null || mediaId.isEmpty () )
			return ( null );
		// The page's access token is kept with each item for later insights calls.
		return ( new MetaMedia ( page.getInstaUserId (), mediaId, MetaJsonSupport.textValue ( node.get ( "media_type" ) ), MetaJsonSupport.textValue ( node.get ( "caption" ) ), MetaJsonSupport.parseTimestamp ( node.get ( "timestamp" ) ), MetaJsonSupport.textValue ( node.get ( "permalink" ) ), MetaJsonSupport.longValue ( node.get ( "like_count" ) ), MetaJsonSupport.longValue ( node.get ( "comments_count" ) ), page.getAccessToken () ) );
	}

	/**
	 * Datumsfilter auf den Veroeffentlichungstag.
	 *
	 * <p>Ist kein {@code dateRange} gegeben, werden alle Medien
	 * durchgereicht. Ohne einen Zeitstempel werden Medien ebenfalls
	 * durchgereicht.</p>
	 *
	 * @param media Medienobjekt
	 * @param dateRange {@code null} oder Datumsbereich
	 * @return {@code true} bei Aufnahme in die Ergebnisliste
	 */
	private static boolean matchesDateRange ( final MetaMedia media, final MetaDateRange dateRange ) {
		if ( dateRange == null )
			return ( true );
		// Media without a timestamp are kept, not filtered out.
		if ( media.getTimestamp () == null )
			return ( true );
		final LocalDate published = media.getTimestamp ().toLocalDateTime ().toLocalDate ();
		// Both range ends are inclusive.
		return ( !published.isBefore ( dateRange.getFromDate () ) && !published.isAfter ( dateRange.getToDate () ) );
	}

}
