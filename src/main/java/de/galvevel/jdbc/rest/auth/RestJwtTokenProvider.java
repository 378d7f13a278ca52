package de.galvevel.jdbc.rest.auth;

import java.sql.SQLException;
import java.time.Clock;
import java.util.Properties;

/**
 * Issues and caches JWT access tokens.
 *
 * <p>
 * Tokens are cached and re-issued only when the cached token is missing or about to expire, so requests are only
 * delayed by the signing operation when a (new) token really has to be generated.
 *
 */
public class RestJwtTokenProvider {

	/**
	 * The default lifetime (in seconds) of a generated JWT when "jwtttl" is not provided.
	 */
	static final int DEFAULT_TTL_SECONDS = 60;

	/**
	 * A new token is issued, when the cached one expires within this margin.
	 */
	private static final long REFRESH_MARGIN_MILLIS = 5000L;

	/**
	 * The issuer of the JWT.
	 */
	private final String issuer;

	/**
	 * The subject of the JWT (may be {@code null}).
	 */
	private final String subject;

	/**
	 * The key of the JWT.
	 */
	private final String key;

	/**
	 * The secret used to sign the JWT.
	 */
	private final String secret;

	/**
	 * The lifetime of a generated JWT in seconds.
	 */
	private final int ttlSeconds;

	/**
	 * The clock used to determine the current time.
	 */
	private final Clock clock;

	/**
	 * The currently cached access token.
	 */
	private String token;

	/**
	 * The expiration time of {@link #token} in epoch milliseconds.
	 */
	private long expiresAtMillis;

	/**
	 * Constructor.
	 *
	 * @param info The connection properties - must contain "jwtissuer", "jwtkey" and "jwtsecret". May contain
	 *             "jwtsubject" and "jwtttl".
	 * @throws SQLException Thrown when a mandatory property is missing or "jwtttl" is invalid.
	 */
	public RestJwtTokenProvider(final Properties info) throws SQLException
	{
		// Delegate to the package private constructor (parameterizing the system clock)
		this(info, Clock.systemUTC());
	}

	/**
	 * Constructor (package private - parameterizing the clock).
	 *
	 * @param info  The connection properties.
	 * @param clock The clock used to determine the current time.
	 * @throws SQLException Thrown when a mandatory property is missing or "jwtttl" is invalid.
	 */
	RestJwtTokenProvider(final Properties info, final Clock clock) throws SQLException
	{
		// Validate the presence of all mandatory properties and resolve the optional ones
		this.issuer = RestJwtTokenProvider.require(info, "jwtissuer");
		// Required properties are checked in this order, so only the first missing one of issuer,
		// key and secret is reported. Values are trimmed, and a blank value counts as missing.
		this.key = RestJwtTokenProvider.require(info, "jwtkey");
		this.secret = RestJwtTokenProvider.require(info, "jwtsecret");
		// The subject stays null when absent or blank, and is passed to the signer as is.
		this.subject = RestJwtTokenProvider.optional(info, "jwtsubject");
		// The lifetime is parsed here so that an invalid "jwtttl" fails at construction rather
		// than on the first token request.
		this.ttlSeconds = RestJwtTokenProvider.resolveTtlSeconds(info);
		// Apply a default in case no clock was provided
		this.clock = clock != null ? clock : Clock.systemUTC();
	}

	/**
	 * Returns a valid access token - a new one is only issued when the cached token is missing or about to
	 * expire (see {@link #REFRESH_MARGIN_MILLIS}).
	 *
	 * @return The access token.
	 * @throws SQLException Thrown when signing the JWT failed.
	 */
	public synchronized String getAccessToken() throws SQLException
	{
		// Grab the current time
		final long nowMillis = this.clock.millis();
		// Only issue a new token when there is none cached, yet, or when the cached one is about to expire
		if (this.token == null || nowMillis + RestJwtTokenProvider.REFRESH_MARGIN_MILLIS >= this.expiresAtMillis) {
			// Issue and cache a new access token
			this.issue(nowMillis);
		}
		// Return the (still valid) cached access token
		return this.token;
	}

	/**
	 * Issues (and caches) a new access token.
	 *
	 * @param nowMillis The current time in epoch milliseconds.
	 * @throws SQLException Thrown when signing the JWT failed.
	 */
	private void issue(final long nowMillis) throws SQLException
	{
		// Grab the current system time in seconds
		final long nowSeconds = nowMillis / 1000L;
		// Sign a new JWT with the issuer, key and secret of the connection
		this.token = RestJwtSigner.sign(this.issuer, this.key, this.subject, this.secret, nowSeconds, this.ttlSeconds);
		// Remember its expiration time
		this.expiresAtMillis = (nowSeconds + this.ttlSeconds) * 1000L;
	}

	/**
	 * Resolves the lifetime (in seconds) of a generated JWT from the "jwtttl" property.
	 *
	 * @param info The connection properties.
	 * @return The lifetime in seconds ({@value #DEFAULT_TTL_SECONDS} when not provided).
	 * @throws SQLException Thrown when the value is not a positive number.
	 */
	private static int resolveTtlSeconds(final Properties info) throws SQLException
	{
		// Grab the lifetime (if provided)
		final String value = RestJwtTokenProvider.getProperty(info, "jwtttl");
		// When it is missing, the default lifetime applies
		if (value == null || value.trim().isEmpty()) {
			return RestJwtTokenProvider.DEFAULT_TTL_SECONDS;
		}
		// Integer.parseInt rejects decimals such as "1.5" and values beyond the int range. The
		// catch only covers NumberFormatException, so the SQLException for a non-positive value
		// passes through unchanged.
		try {
			// Convert it to its numeric representation
			final int seconds = Integer.parseInt(value.trim());
			// Zero and negative lifetimes are rejected here, but 1 to 5 seconds are accepted.
			if (seconds <= 0) {
				throw new SQLException("Connection property \"jwtttl\" must be a positive number of seconds");
			}
			// A lifetime must exceed the 5 s refresh margin for caching to take effect. With 5 s,
			// expiresAtMillis is floor(now / 1000) * 1000 + 5000, which is never after now + 5000,
			// so every call signs a new token. With 6 s, the token is reused for up to 1 s.
			return seconds;
		}
		catch (final NumberFormatException exception) {
			throw new SQLException("Invalid numeric value \"" + value.trim() + "\" for connection property \"jwtttl\"", exception);
		}
	}

	/**
	 * Returns the value of a mandatory connection property.
	 *
	 * @param info The connection properties.
	 * @param name The name of the connection property.
	 * @return The value of the connection property.
	 * @throws SQLException Thrown when the connection property is missing.
	 */
	private static String require(final Properties info, final String name) throws SQLException
	{
		// Grab the value of the connection property (case insensitive)
		final String value = RestJwtTokenProvider.optional(info, name);
		// Null covers both an absent and a blank value, because optional() trims and maps empty to
		// null.
		if (value == null) {
			throw new SQLException("JWT auth requires connection property \"" + name + "\"");
		}
		return value;
	}

	/**
	 * Returns the (trimmed) value of an optional connection property.
	 *
	 * @param info The connection properties.
	 * @param name The name of the connection property.
	 * @return The value of the connection property or {@code null} when it is missing or empty.
	 */
	private static String optional(final Properties info, final String name)
	{
		// Grab the value of the connection property (case insensitive)
		final String value = RestJwtTokenProvider.getProperty(info, name);
		if (value == null) {
			return null;
		}
		// Apply a trim on the provided argument
		final String trimmed = value.trim();
		// A whitespace-only value such as "  " becomes null rather than an empty string.
		return trimmed.isEmpty() ? null : trimmed;
	}

	/**
	 * Looks up a connection property - first by its exact name, then in a case insensitive way.
	 *
	 * @param info The connection properties.
	 * @param name The name of the connection property.
	 * @return The value of the connection property or {@code null}.
	 */
	private static String getProperty(final Properties info, final String name)
	{
		// Handle the case where no properties were provided
		if (info == null || name == null) {
			// A null map or name yields null, so require() reports a missing property instead of
			// failing with a NullPointerException.
			return null;
		}
		// Try an exact match, first
		final String value = info.getProperty(name);
		// An exact key wins over keys that differ only in case.
		if (value != null) {
			return value;
		}
		// Otherwise ignore the case of the key
		for (final String key : info.stringPropertyNames()) {
			// When several keys match ignoring case, the first one returned by
			// stringPropertyNames() wins, and that set has no defined order.
			if (key.equalsIgnoreCase(name)) {
				// stringPropertyNames() also includes default keys, and getProperty resolves those
				// defaults.
				return info.getProperty(key);
			}
		}
		return null;
	}

}
