package de.galvevel.jdbc.meta.api;

import java.sql.Timestamp;

/**
 * Medien-Eintrag einer Seite (Domainobjekt).
 *
 * <p>Wird aus {@code /{instaUserId}/media} aufgebaut und traegt alle
 * Felder fuer {@code ins_media} und {@code ins_media_insights}. Das
 * {@code accessToken} der Seite wird mitgefuehrt, damit Insights-
 * Aufrufe direkt den Seitentoken benutzen.</p>
 */
public final class MetaMedia {

	/** Instagram Business Account ID. */
	private final String instaUserId;

	/** Graph-API-Media-ID. */
	private final String mediaId;

	/** API-Feld {@code media_type}. */
	private final String mediaType;

	/** Beitragstext / Caption. */
	private final String caption;

	/** Veroeffentlichungszeitpunkt (aus ISO-8601-{@code timestamp}). */
	private final Timestamp timestamp;

	/** Permalink URL. */
	private final String permalink;

	/** Anzahl "gefaellt mir"-Angaben. */
	private final Long likeCount;

	/** Anzahl Kommentare. */
	private final Long commentsCount;

	/** Gueltiger Access-Token der Seite (fuer Insights-Aufrufe). */
	private final String accessToken;

	/**
	 * Erzeugt ein neues Medien-Objekt.
	 *
	 * @param instaUserId    Instagram Business Account ID
	 * @param mediaId        Graph-API-Media-ID
	 * @param mediaType      API-Feld {@code media_type}
	 * @param caption        Beitragstext / Caption
	 * @param timestamp      Veroeffentlichungszeitpunkt
	 * @param permalink      Permalink URL
	 * @param likeCount      Anzahl "gefaellt mir"
	 * @param commentsCount  Anzahl Kommentare
	 * @param accessToken    Gueltiger Access-Token der Seite
	 */
	public MetaMedia ( final String instaUserId, final String mediaId, final String mediaType, final String caption, final Timestamp timestamp, final String permalink, final Long likeCount, final Long commentsCount, final String accessToken ) {
		// No argument is checked, so any field may be null. The row builders pass nulls through
		// as-is.
		this.instaUserId = instaUserId;
		this.mediaId = mediaId;
		this.mediaType = mediaType;
		this.caption = caption;
		// The Timestamp is kept by reference. Later changes to the passed object show through
		// getTimestamp().
		this.timestamp = timestamp;
		this.permalink = permalink;
		this.likeCount = likeCount;
		this.commentsCount = commentsCount;
		this.accessToken = accessToken;
	}

	/** @return Instagram Business Account ID */
	public String getInstaUserId () {
		return ( instaUserId );
	}

	/** @return Graph-API-Media-ID */
	public String getMediaId () {
		return ( mediaId );
	}

	/** @return API-Feld {@code media_type} */
	public String getMediaType () {
		return ( mediaType );
	}

	/** @return Beitragstext / Caption */
	public String getCaption () {
		return ( caption );
	}

	/** @return Veroeffentlichungszeitpunkt */
	public Timestamp getTimestamp () {
		return ( timestamp );
	}

	/** @return Permalink URL */
	public String getPermalink () {
		return ( permalink );
	}

	/** @return Anzahl "gefaellt mir" oder {@code null} */
	public Long getLikeCount () {
		// This value goes unchanged into the like_count column of ins_media, including null.
		return ( likeCount );
	}

	/** @return Anzahl Kommentare oder {@code null} */
	public Long getCommentsCount () {
		return ( commentsCount );
	}

	/** @return Gueltiger Access-Token der Seite */
	public String getAccessToken () {
		// The token is not written to any row built by MetaInsightsTransformer. It is only carried
		// along with the media entry.
		return ( accessToken );
	}

}
