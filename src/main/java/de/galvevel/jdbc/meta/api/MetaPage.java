package de.galvevel.jdbc.meta.api;

/**
 * Konto-Zeile des Meta-Accounts (Datenklasse).
 */
public final class MetaPage {

	/** Graph-API-ID der Seite. */
	private final String pageId;

	/** Anzeigename der Seite. */
	private final String name;

	/** Gueltiger Access-Token der Seite. */
	private final String accessToken;

	/** Verknuepfter Instagram Business Account ID oder {@code null}. */
	private final String instaUserId;

	/** Permalink der Seite. */
	private final String link;

	/** Facebook followers_count. */
	private final Long followersCount;

	/** Fan-Zaehler. */
	private final Long fanCount;

	/** Bewertungen. */
	private final Long ratingCount;

	/** talking_about_count. */
	private final Long talkingAboutCount;

	/**
	 * Erzeugt ein neues Seite-Objekt.
	 *
	 * @param pageId            Page-ID
	 * @param name              Anzeigename
	 * @param accessToken       Gueltiger Access-Token der Seite
	 * @param instaUserId       Instagram Business Account ID oder {@code null}
	 * @param link              Permalink
	 * @param followersCount    Facebook followers_count
	 * @param fanCount          Fan-Zaehler
	 * @param ratingCount       Bewertungen
	 * @param talkingAboutCount talking_about_count
	 */
	public MetaPage ( final String pageId, final String name, final String accessToken, final String instaUserId, final String link, final Long followersCount, final Long fanCount, final Long ratingCount, final Long talkingAboutCount ) {
		// No argument is checked. Every field, including the counters, may be null.
		this.pageId = pageId;
		this.name = name;
		this.accessToken = accessToken;
		// This may be null or empty. Use hasInstagramAccount() rather than a plain null check.
		this.instaUserId = instaUserId;
		this.link = link;
		this.followersCount = followersCount;
		this.fanCount = fanCount;
		this.ratingCount = ratingCount;
		this.talkingAboutCount = talkingAboutCount;
	}

	/** @return Graph-API-ID der Seite */
	public String getPageId () {
		return ( pageId );
	}

	/** @return Anzeigename der Seite */
	public String getName () {
		return ( name );
	}

	/** @return Gueltiger Access-Token der Seite */
	public String getAccessToken () {
		return ( accessToken );
	}

	/** @return Instagram Business Account ID oder {@code null} */
	public String getInstaUserId () {
		return ( instaUserId );
	}

	/** @return Permalink der Seite */
	public String getLink () {
		return ( link );
	}

	/** @return Facebook followers_count oder {@code null} */
	public Long getFollowersCount () {
		// These counters are Long and may be null. Unboxing them into long throws
		// NullPointerException.
		return ( followersCount );
	}

	/** @return Fan-Zaehler oder {@code null} */
	public Long getFanCount () {
		return ( fanCount );
	}

	/** @return Bewertungen oder {@code null} */
	public Long getRatingCount () {
		return ( ratingCount );
	}

	/** @return talking_about_count oder {@code null} */
	public Long getTalkingAboutCount () {
		return ( talkingAboutCount );
	}

	/**
	 * Ob ein Instagram-Business-Account verknuepft ist.
	 *
	 * @return {@code true}, wenn {@link #getInstaUserId()} nicht leer ist
	 */
	public boolean hasInstagramAccount () {
		// An empty string counts as no account, the same as null. So "" gives false.
		return ( instaUserId != null && !instaUserId.isEmpty () );
	}

}
