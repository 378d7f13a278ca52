package de.galvevel.jdbc.rest.api;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;

/**
 * Reads the {@code Retry-After} header of an HTTP 429 response.
 */
public final class RestRetryAfter {

    private RestRetryAfter() {
    }

    /**
     * @param response   HTTP response
     * @param fallbackMs wait time if the header is missing or unreadable
     * @return the wait time in milliseconds: the header in seconds or until its HTTP date, else the fallback
     */
    public static long parseRetryAfterMs(HttpResponse<String> response, long fallbackMs) {
        // Only the first Retry-After value is read.
        Optional<String> header = response.headers().firstValue("Retry-After");
        if (header.isEmpty() || header.get().trim().isEmpty()) {
            return fallbackMs;
        }
        String value = header.get().trim();
        try {
            // Seconds form: "120" gives 120000. Negative values clamp to 0.
            return Math.max(0L, Long.parseLong(value) * 1000L);
        } catch (NumberFormatException e) {
            try {
                // Date form in the RFC_1123_DATE_TIME format. A date already past gives 0.
                ZonedDateTime date = ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME);
                return Math.max(0L, Duration.between(ZonedDateTime.now(date.getZone()), date).toMillis());
            } catch (DateTimeParseException dateException) {
                return fallbackMs;
            }
        }
    }
}
