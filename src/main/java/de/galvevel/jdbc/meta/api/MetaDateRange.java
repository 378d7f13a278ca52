package de.galvevel.jdbc.meta.api;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A range of days, von_dt to bis_dt inclusive; unix times are day starts in UTC.
 */
public final class MetaDateRange {

    private final LocalDate fromDate;
    private final LocalDate toDate;

    private MetaDateRange(LocalDate fromDate, LocalDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * @param von first day (yyyy-MM-dd)
     * @param bis last day (yyyy-MM-dd)
     * @return the range
     * @throws SQLException if a day is missing or not a date
     */
    public static MetaDateRange require(String von, String bis) throws SQLException {
        // Blank or whitespace-only days are rejected before parsing. A reversed range is accepted,
        // and daysDescending then returns an empty list.
        if (von == null || von.trim().isEmpty() || bis == null || bis.trim().isEmpty()) {
            throw new SQLException("A date range is required: FILTER von_dt='yyyy-MM-dd' AND bis_dt='yyyy-MM-dd'"
                    + " or the connection properties von_dt and bis_dt");
        }
        return new MetaDateRange(parse(von, "von_dt"), parse(bis, "bis_dt"));
    }

    private static LocalDate parse(String value, String name) throws SQLException {
        try {
            // ISO yyyy-MM-dd only; surrounding whitespace is trimmed first.
            return LocalDate.parse(value.trim());
        } catch (DateTimeParseException e) {
            throw new SQLException("Invalid date \"" + value + "\" for " + name + " (expected yyyy-MM-dd)", e);
        }
    }

    public LocalDate getFromDate() {
        return fromDate;
    }

    public LocalDate getToDate() {
        return toDate;
    }

    /** Start of the first day. */
    public long fromUnix() {
        return dayStartUnix(fromDate);
    }

    /** Start of the day after the last day. */
    public long toUnix() {
        // Exclusive end at the next day's 00:00 UTC, so a one-day range gives toUnix - fromUnix =
        // 86400.
        return nextDayStartUnix(toDate);
    }

    /** The days from the last to the first. */
    public List<LocalDate> daysDescending() {
        List<LocalDate> days = new ArrayList<>();
        // Both ends are included, so a one-day range yields one entry.
        for (LocalDate day = toDate; !day.isBefore(fromDate); day = day.minusDays(1)) {
            days.add(day);
        }
        return days;
    }

    public long dayStartUnix(LocalDate day) {
        return day.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    public long nextDayStartUnix(LocalDate day) {
        return dayStartUnix(day.plusDays(1));
    }

    public static Date toSqlDate(LocalDate day) {
        return day == null ? null : Date.valueOf(day);
    }

    public static Date toSqlDate(String day) {
        // Only yyyy-MM-dd is accepted; anything else throws DateTimeParseException.
        return day == null ? null : Date.valueOf(LocalDate.parse(day));
    }

    /**
     * The Instagram API has follower_count for the last 30 days, today excluded.
     */
    public static boolean supportsInstagramFollowerCount(LocalDate day) {
        // "today" comes from the JVM default time zone, unlike the UTC unix helpers. The accepted
        // window runs from today-30 to yesterday, both inclusive.
        LocalDate today = LocalDate.now();
        return day.isBefore(today) && !day.isBefore(today.minusDays(30));
    }
}
