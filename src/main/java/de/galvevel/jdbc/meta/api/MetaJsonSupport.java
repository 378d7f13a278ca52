package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Gemeinsamer JSON- und Wert-Helfer fuer alle Meta-API-Klassen.
 *
 * <p>Teilt sich einen {@link ObjectMapper} mit Default-Konfiguration
 * und bietet Getter, die {@code JsonNode} nach
 * {@code String}, {@code Long} oder {@code Timestamp} konvertieren.</p>
 */
public final class MetaJsonSupport {

	/** Gemeinsamer Mapper. */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper ();

	/** Zielzeitzone fuer Zeitstempel im Offset-Format. */
	private static final ZoneId BERLIN = ZoneId.of ( "Europe/Berlin" );

	/** Utility-Klasse. */
	private MetaJsonSupport () {
	}

	/**
	 * Liefert den gemeinsamen {@link ObjectMapper}.
	 *
	 * @return Mapper fuer alle JSON-Strukturen im Meta-Bundle
	 */
	public static ObjectMapper objectMapper () {
		// This instance is shared by all callers. Reconfiguring it changes the behaviour for every
		// Meta API class.
		return ( OBJECT_MAPPER );
	}

	/**
	 * Liest einen JSON-Knoten als String oder {@code null}.
	 *
	 * @param node JSON-Knoten
	 * @return String-Wert oder {@code null}
	 */
	public static String textValue ( final JsonNode node ) {
		// This covers a Java null, a JSON null and a missing node alike.
		if ( node == null || node.isNull () || node.isMissingNode () )
			return ( null );
		if ( node.isTextual () )
			return ( node.asText () );
		// Numbers and booleans are rendered as text, so 42 becomes "42" and true becomes "true".
		// Objects and arrays give null.
		if ( node.isNumber () || node.isBoolean () )
			return ( node.asText () );
		return ( null );
	}

	/**
	 * Liest einen JSON-Knoten als {@link Long} oder {@code null}.
	 *
	 * @param node JSON-Knoten
	 * @return Long-Wert oder {@code null}
	 */
	public static Long longValue ( final JsonNode node ) {
		if ( node == null || node.isNull () || node.isMissingNode () )
			return ( null );
		// Fractions are truncated, so 3.9 becomes 3.
		if ( node.isNumber () )
			return ( Long.valueOf ( node.longValue () ) );
		if ( node.isTextual () ) {
			try {
				// Text must be a plain integer. "12" gives 12, while "1.5" or " 12" give null.
				return ( Long.valueOf ( node.asText () ) );
			}
			catch ( final NumberFormatException ex ) {
				return ( null );
			}
		}
		return ( null );
	}

	/**
	 * Parst einen ISO-8601-Zeitstempel in ein {@link Timestamp}.
	 *
	 * @param node JSON-Knoten mit ISO-8601-String
	 * @return Timestamp oder {@code null}
	 */
	public static java.sql.Timestamp parseTimestamp ( final JsonNode node ) {
		final String value = textValue ( node );
		// An empty string is treated like a missing value.
		if ( value == null || value.isEmpty () )
			return ( null );
		try {
			// This first path accepts ISO instants such as "...T10:00:00Z" and keeps the instant
			// unchanged.
			return ( java.sql.Timestamp.from ( Instant.parse ( value ) ) );
		}
		catch ( final Exception ignore ) {
		}
		// ── Fallback: yyyy-MM-dd'T'HH:mm:ssZ mit Offset ohne Doppelpunkt ─────
		try {
			// The fallback covers offsets without a colon, such as "+0000", which Instant.parse
			// rejects.
			final DateTimeFormatter formatter = DateTimeFormatter.ofPattern ( "yyyy-MM-dd'T'HH:mm:ssZ" );
			final ZonedDateTime zoned = ZonedDateTime.parse ( value, formatter );
			// This path converts to Berlin wall time, so 10:00 +0000 in winter becomes 11:00.
			// Timestamp.valueOf then reads that wall time in the JVM default zone. Both paths
			// agree on the instant only when that zone is Europe/Berlin.
			final LocalDateTime berlin = zoned.withZoneSameInstant ( BERLIN ).toLocalDateTime ();
			return ( java.sql.Timestamp.valueOf ( berlin ) );
		}
		catch ( final Exception ex ) {
			return ( null );
		}
	}

}
