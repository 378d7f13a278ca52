/*
 * Parses SQL date and timestamp text into java.time values, either with a built-in ISO-style
 * formatter or with a caller's pattern, and converts Unix epoch counts. Each text parse trims the
 * input, parses it to a TemporalAccessor, then rebuilds a ZonedDateTime from whichever fields were
 * found, filling in a missing month, day or time. A parsed zone wins, else a parsed offset, else
 * the system default zone. Dates keep the parsed calendar date, while timestamps are moved to the
 * system default zone's local time.
 */
package de.galvevel.jdbc.rest.sql;

import static java.time.temporal.ChronoField.DAY_OF_MONTH;
import static java.time.temporal.ChronoField.DAY_OF_YEAR;
import static java.time.temporal.ChronoField.HOUR_OF_DAY;
import static java.time.temporal.ChronoField.MINUTE_OF_HOUR;
import static java.time.temporal.ChronoField.MONTH_OF_YEAR;
import static java.time.temporal.ChronoField.NANO_OF_SECOND;
import static java.time.temporal.ChronoField.SECOND_OF_MINUTE;
import static java.time.temporal.ChronoField.YEAR;
import static java.time.temporal.ChronoField.YEAR_OF_ERA;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;

public class SqlDateTimeParser {

    /**
     * Accepts a four-digit year, optionally followed by -MM and then -dd, then an optional time
     * introduced by 'T', a space or nothing, then an optional zone or offset id that may follow a
     * space. Missing time fields default to zero, so a bare year parses as midnight.
     */
    private static final DateTimeFormatter ISO_TIMESTAMP = new DateTimeFormatterBuilder().parseCaseInsensitive()
	    .appendValue(YEAR, 4).optionalStart().appendLiteral('-').appendValue(MONTH_OF_YEAR, 2).optionalStart()
	    .appendLiteral('-').appendValue(DAY_OF_MONTH, 2).optionalEnd().optionalEnd().optionalStart().optionalStart()
	    .appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
	    .append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
	    .optionalStart().appendZoneOrOffsetId().optionalEnd().parseDefaulting(HOUR_OF_DAY, 0)
	    .parseDefaulting(MINUTE_OF_HOUR, 0).parseDefaulting(SECOND_OF_MINUTE, 0)
	    .parseDefaulting(NANO_OF_SECOND, 0).toFormatter();

    public static LocalDate parseIsoDate(String text) {
	return toZonedDateTime(text.trim(), ISO_TIMESTAMP).toLocalDate();
    }

    static LocalDate parseDate(String text, String pattern) {
	return toZonedDateTime(text.trim(), formatterFor(pattern)).toLocalDate();
    }

    public static LocalDateTime parseIsoTimestamp(String text) {
	// Going through the instant shifts text with an explicit offset into default-zone local time,
	// while text without a zone is read in that zone and keeps its clock time.
	return LocalDateTime.ofInstant(toZonedDateTime(text.trim(), ISO_TIMESTAMP).toInstant(), ZoneId.systemDefault());
    }

    static LocalDateTime parseTimestamp(String text, String pattern) {
	return LocalDateTime.ofInstant(toZonedDateTime(text.trim(), formatterFor(pattern)).toInstant(),
		ZoneId.systemDefault());
    }

    /**
     * The count is in days from the Unix epoch, and the result has no zone.
     */
    public static LocalDate fromUnixDays(long epochDays) {
	return LocalDate.ofEpochDay(epochDays);
    }

    public static LocalDateTime fromUnixSeconds(long epochSeconds) {
	// The epoch second is rendered as local time in the system default zone, so the result depends
	// on the JVM's zone.
	return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault());
    }

    private static DateTimeFormatter formatterFor(String pattern) {
	// A new formatter is built on every call from the normalized pattern. Lenient parsing relaxes
	// the width and strictness checks on the parsed fields.
	return new DateTimeFormatterBuilder().parseCaseInsensitive().parseLenient()
		.appendPattern(normalizeOptionalSections(pattern)).toFormatter();
    }

    /**
     * Moves a space that precedes an optional section into that section, so the space is only expected when the
     * optional part is present.
     * 
     * @param pattern date/time pattern
     * @return normalized date/time pattern
     */
    static String normalizeOptionalSections(String pattern) {
	// Every occurrence is moved, so "yyyy-MM-dd [HH:mm]" becomes "yyyy-MM-dd[ HH:mm]" and a
	// date-only text no longer needs a trailing space.
	return pattern.replace(" [", "[ ");
    }

    private static ZonedDateTime toZonedDateTime(String text, DateTimeFormatter formatter) {
	return toZonedDateTime(formatter.parse(text));
    }

    private static ZonedDateTime toZonedDateTime(TemporalAccessor acc) {
	LocalDate date = extractDate(acc);
	LocalTime time = extractTime(acc);
	ZoneId zone = acc.query(TemporalQueries.zone());
	if (zone != null) {
	    return ZonedDateTime.of(date, time, zone);
	}
	ZoneOffset offset = acc.query(TemporalQueries.offset());
	if (offset != null) {
	    return OffsetDateTime.of(date, time, offset).toZonedDateTime();
	}
	// Text with neither a zone nor an offset is taken as local to the system default zone.
	return ZonedDateTime.of(date, time, ZoneId.systemDefault());
    }

    private static LocalDate extractDate(TemporalAccessor acc) {
	LocalDate date = acc.query(TemporalQueries.localDate());
	if (date != null) {
	    return date;
	}
	int year;
	if (acc.isSupported(YEAR)) {
	    year = acc.get(YEAR);
	} else if (acc.isSupported(YEAR_OF_ERA)) {
	    year = acc.get(YEAR_OF_ERA);
	} else {
	    // No date can be built without a year. The exception carries an empty parsed text and
	    // index 0.
	    throw new DateTimeParseException("Year is missing", "", 0);
	}
	// Day-of-year is used only when no month was parsed, so a "yyyy-DDD" pattern with day 60
	// resolves through ofYearDay.
	if (acc.isSupported(DAY_OF_YEAR) && !acc.isSupported(MONTH_OF_YEAR)) {
	    return LocalDate.ofYearDay(year, acc.get(DAY_OF_YEAR));
	}
	int month;
	if (acc.isSupported(MONTH_OF_YEAR)) {
	    month = acc.get(MONTH_OF_YEAR);
	} else {
	    // A missing month or day falls back to 1, so text holding only a year yields the first of
	    // January.
	    month = 1;
	}
	int day;
	if (acc.isSupported(DAY_OF_MONTH)) {
	    day = acc.get(DAY_OF_MONTH);
	} else {
	    day = 1;
	}
	return LocalDate.of(year, month, day);
    }

    private static LocalTime extractTime(TemporalAccessor acc) {
	LocalTime time = acc.query(TemporalQueries.localTime());
	if (time != null) {
	    return time;
	}
	// With neither an hour nor a minute, the time is midnight. Otherwise each absent part is zero,
	// so an hour of 14 alone gives 14:00:00.
	if (!acc.isSupported(HOUR_OF_DAY) && !acc.isSupported(MINUTE_OF_HOUR)) {
	    return LocalTime.MIDNIGHT;
	}
	int hour;
	if (acc.isSupported(HOUR_OF_DAY)) {
	    hour = acc.get(HOUR_OF_DAY);
	} else {
	    hour = 0;
	}
	int minute;
	if (acc.isSupported(MINUTE_OF_HOUR)) {
	    minute = acc.get(MINUTE_OF_HOUR);
	} else {
	    minute = 0;
	}
	int second;
	if (acc.isSupported(SECOND_OF_MINUTE)) {
	    second = acc.get(SECOND_OF_MINUTE);
	} else {
	    second = 0;
	}
	int nanos;
	if (acc.isSupported(NANO_OF_SECOND)) {
	    nanos = acc.get(NANO_OF_SECOND);
	} else {
	    nanos = 0;
	}
	return LocalTime.of(hour, minute, second, nanos);
    }
}
