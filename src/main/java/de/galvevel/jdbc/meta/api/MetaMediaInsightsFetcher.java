package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.galvevel.jdbc.rest.base.JdbcStdoutLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holt Media-Insights mit Batch-Request und Ein-Metrik-Fallback.
 *
 * <p>Aktuelles Verhalten:</p>
 * <ol>
 *   <li>Zuerst wird immer ein Batch-Request mit allen konfigurierten
 *       Metriken gesendet.</li>
 *   <li>Erst wenn die Fehlermeldung {@code (#100)}, {@code "code":100}
 *       oder {@code valid insights metric} enthaelt,
 *       wird auf Einzelaufrufe pro Metrik umgeschaltet.</li>
 *   <li>Im Einzelfallmodus werden ungueltige Metriken geloggt und
 *       uebersprungen; zurueck kommen die validen Metriken.</li>
 * </ol>
 */
public final class MetaMediaInsightsFetcher {

	/** Utility-Klasse. */
	private MetaMediaInsightsFetcher () {
	}

	/**
	 * Holt Insights fuer ein Medium, nutzt bevorzugt den Batch-Request
	 * und faellt bei ungueltigen Metriken auf Einzelaufrufe zurueck.
	 *
	 * @param httpClient Meta-HTTP-Client
	 * @param media      Medienobjekt
	 * @param metrics    konfigurierte Metrik-Liste
	 * @param jdbcStdoutLog Protokoll-Sink
	 * @return JSON-Antwort mit {@code data[]}
	 * @throws MetaHttpException bei endgueltigem HTTP-Fehler
	 */
	public static JsonNode fetch ( final MetaHttpClient httpClient, final MetaMedia media, final List<String> metrics, final JdbcStdoutLog jdbcStdoutLog ) throws MetaHttpException {
		// One request with all metrics is tried first. Only an invalid-metric error switches to
		// one request per metric; any other error propagates unchanged.
		try {
			return fetchBatch ( httpClient, media, metrics, jdbcStdoutLog );
		}
		catch ( final MetaHttpException batchError ) {
			if ( !isInvalidMetricError ( batchError ) )
				throw batchError;
			jdbcStdoutLog.log ( "meta", "batch metrics failed for media " + media.getMediaId () + ", retrying metrics individually" );
			// The fallback returns the same data[] shape as the batch answer.
			return fetchIndividually ( httpClient, media, metrics, jdbcStdoutLog );
		}
	}

	/**
	 * Batch-Aufruf aller uebergebenen Metriken auf einem Medium.
	 *
	 * @param httpClient    Meta-HTTP-Client
	 * @param media         Medienobjekt
	 * @param metrics       konfigurierte Metrik-Liste
	 * @param jdbcStdoutLog Protokoll-Sink
	 * @return JSON-Antwort
	 * @throws MetaHttpException bei HTTP-Fehler
	 */
	private static JsonNode fetchBatch ( final MetaHttpClient httpClient, final MetaMedia media, final List<String> metrics, final JdbcStdoutLog jdbcStdoutLog ) throws MetaHttpException {
		final Map<String, String> params = new LinkedHashMap<> ();
		// All metrics travel as one comma-separated metric parameter. No paging link is followed
		// for media insights.
		params.put ( "metric", String.join ( ",", metrics ) );
		jdbcStdoutLog.log ( "meta", "GET /" + media.getMediaId () + "/insights metrics=" + metrics.size () );
		// Uses the token stored with the media, not the connection token.
		return ( httpClient.getWithToken ( "/" + media.getMediaId () + "/insights", params, media.getAccessToken () ) );
	}

	/**
	 * Fallback-Strategie fuer Media-Insights:
	 * metric-einzeln statt Batch.
	 *
	 * <p>Jede Metrik wird mit eigenem Aufruf geholt, ungueltige
	 * Metriken werden geloggt und uebersprungen. Ergebnis ist wieder ein
	 * {@code data[]}-Array analog zur Batch-Antwort.</p>
	 *
	 * @param httpClient    Meta-HTTP-Client
	 * @param media         Medienobjekt
	 * @param metrics       konfigurierte Metrik-Liste
	 * @param jdbcStdoutLog Protokoll-Sink
	 * @return gesammelte JSON-Antwort
	 * @throws MetaHttpException bei endgueltigem HTTP-Fehler oder wenn
	 *         keine Metrik Daten geliefert hat (ungueltige Metriken werden
	 *         uebersprungen)
	 */
	private static JsonNode fetchIndividually ( final MetaHttpClient httpClient, final MetaMedia media, final List<String> metrics, final JdbcStdoutLog jdbcStdoutLog ) throws MetaHttpException {
		final ArrayNode merged = MetaJsonSupport.objectMapper ().createArrayNode ();
		int loaded = 0;
		for ( final String metric: metrics ) {
			try {
				// Each metric goes through the same request, with a one-element list.
				final JsonNode response = fetchBatch ( httpClient, media, List.of ( metric ), jdbcStdoutLog );
				final JsonNode data = response.get ( "data" );
				if ( data != null && data.isArray () ) {
					data.forEach ( merged::add );
					// Counts every metric whose answer had a data array, even an empty one.
					loaded++;
				}
			}
			catch ( final MetaHttpException metricError ) {
				// Invalid metrics are skipped; any other error aborts the whole fallback.
				if ( isInvalidMetricError ( metricError ) ) {
					jdbcStdoutLog.log ( "meta", "skip invalid metric \"" + metric + "\" for media " + media.getMediaId () + " type=" + media.getMediaType () );
					continue;
				}
				throw metricError;
			}
		}
		// Fails if every metric was rejected or none returned a data array, so an all-invalid list
		// is not returned as an empty result.
		if ( loaded == 0 )
			throw new MetaHttpException ( "No valid media insights metrics returned for media " + media.getMediaId () );
		final ObjectNode result = MetaJsonSupport.objectMapper ().createObjectNode ();
		result.set ( "data", merged );
		return ( result );
	}

	/**
	 * Erkennt Graph-API-Antworten, die ungueltige Metriken markieren.
	 *
	 * @param error vom httpClient geworfene Exception
	 * @return {@code true}, wenn die Antwort eine ungueltige Metrik
	 *         signalisiert und der Einzelfallmodus sinnvoll ist
	 */
	private static boolean isInvalidMetricError ( final MetaHttpException error ) {
		// Matches the Graph error text carried in the message: "valid insights metric", a JSON
		// "code":100, or "(#100)". Any error with code 100 matches, not only metric errors.
		final String message = error.getMessage ();
		return ( message != null && ( message.contains ( "valid insights metric" ) || message.contains ( "\"code\":100" ) || message.contains ( "(#100)" ) ) );
	}

}
