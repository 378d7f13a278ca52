/*
 * Parses three connection properties once, in the constructor, into final values. Blank or missing
 * values take their defaults; other values must be a non-negative number or exactly true or false,
 * else IllegalArgumentException names the property.
 */
package de.galvevel.jdbc.rest.api;

import java.util.Properties;

/**
 * Rate limit settings of a connection: a minimum interval between requests and retries on HTTP 429.
 *
 * <p>Properties: {@code requestintervalms} (default 0), {@code retryon429} (default true),
 * {@code maxretries} (default 3).
 */
public class RestRateLimitConfig {

    /**
     * getProperty lookups are case-sensitive, so the names must match exactly.
     */
    public static final String REQUEST_INTERVAL_PROPERTY = "requestintervalms";
    public static final String RETRY_ON_429_PROPERTY = "retryon429";
    public static final String MAX_RETRIES_PROPERTY = "maxretries";

    private final long requestIntervalMs;
    private final boolean retryOn429;
    private final int maxRetries;

    /**
     * @param info connection properties
     * @throws IllegalArgumentException for a value that is not a non-negative number or boolean
     */
    public RestRateLimitConfig(Properties info) {
        this.requestIntervalMs = number(info, REQUEST_INTERVAL_PROPERTY, 0);
        this.maxRetries = (int) number(info, MAX_RETRIES_PROPERTY, 3);
        String retry = info != null ? info.getProperty(RETRY_ON_429_PROPERTY) : null;
        // A null info or a blank value keeps retries on.
        if (retry == null || retry.trim().isEmpty()) {
            this.retryOn429 = true;
        } else if ("true".equalsIgnoreCase(retry.trim()) || "false".equalsIgnoreCase(retry.trim())) {
            this.retryOn429 = Boolean.parseBoolean(retry.trim());
        } else {
            throw new IllegalArgumentException("Invalid boolean value \"" + retry + "\" for connection property \""
                    + RETRY_ON_429_PROPERTY + "\"");
        }
    }

    private static long number(Properties info, String name, long defaultValue) {
        String value = info != null ? info.getProperty(name) : null;
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            long number = Long.parseLong(value.trim());
            // Negatives raise NumberFormatException to share the catch below: "-5" and "abc" give
            // the same message, while " 250 " returns 250.
            if (number < 0) {
                throw new NumberFormatException();
            }
            return number;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid numeric value \"" + value + "\" for connection property \""
                    + name + "\"", e);
        }
    }

    public long getRequestIntervalMs() {
        return requestIntervalMs;
    }

    public boolean isRetryOn429() {
        return retryOn429;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}
