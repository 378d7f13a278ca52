/*
 * Turns Graph API ad insights into row maps for two tables. Both public loaders call runReport
 * with their config section. runReport builds the request from that section's fields, breakdowns
 * and limit, posts it, waits in awaitReport until the job completes, then collects every page of
 * results. Each loader then maps the collected insights to LinkedHashMap rows that begin with the
 * columns from baseRow. Failures surface as MetaHttpException, either thrown here or passed up
 * from the HTTP client.
 */
package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;
import de.galvevel.jdbc.meta.config.MetaConfig;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads ad insights through the Graph API's asynchronous report: it starts a report run on
 * {@code /{ad account}/insights}, polls {@code /{report run}} until the job is completed and reads
 * {@code /{report run}/insights} page by page (config sections {@code ad_stats} and {@code conversion_stats}).
 */
public class MetaAsyncInsightsLoader {

    /**
     * Metrics that arrive as single numbers and are copied into columns of the same name.
     */
    private static final String[] AD_STATS_COUNTS = { "impressions", "clicks", "inline_link_clicks" };
    /**
     * Metrics that arrive as arrays of action entries; sumActions collapses each array into one
     * total column.
     */
    private static final String[] AD_STATS_ACTIONS = { "outbound_clicks", "video_play_actions", "video_p25_watched_actions",
            "video_p50_watched_actions", "video_p75_watched_actions", "video_p100_watched_actions",
            "video_thruplay_watched_actions", "video_avg_time_watched_actions" };
    /**
     * With 600 polls and a 2000 ms sleep after each unfinished poll, awaitReport waits about 20
     * minutes plus request time before giving up.
     */
    private static final int MAX_POLLS = 600;
    private static final long POLL_INTERVAL_MS = 2000L;

    private final MetaHttpClient httpClient;
    private final MetaConfig config;
    private final JdbcStdoutLog jdbcStdoutLog;

    public MetaAsyncInsightsLoader(MetaHttpClient httpClient, MetaConfig config, JdbcStdoutLog jdbcStdoutLog) {
        this.httpClient = httpClient;
        this.config = config;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * @param adAccountId ad account ({@code act_...})
     * @param loadType    {@code full} for all days, else the date range
     * @param range       date range, null for a full load
     * @return rows keyed by the columns of meta_ad_stats
     * @throws MetaHttpException if the report fails
     */
    public List<Map<String, Object>> loadAdStats(String adAccountId, String loadType, MetaDateRange range) throws MetaHttpException {
        List<Map<String, Object>> rows = new ArrayList<>();
        // One row per insight; the map holds the base columns, then counts, then action totals,
        // then spend, in that order.
        for (JsonNode insight : runReport(adAccountId, "ad_stats", range)) {
            Map<String, Object> row = baseRow(adAccountId, insight);
            for (String count : AD_STATS_COUNTS) {
                row.put(count, MetaJsonSupport.longValue(insight.get(count)));
            }
            for (String action : AD_STATS_ACTIONS) {
                row.put(action, sumActions(insight.get(action)));
            }
            // spend is kept as text rather than parsed into a number.
            row.put("spend", MetaJsonSupport.textValue(insight.get("spend")));
            rows.add(row);
        }
        return rows;
    }

    /**
     * @param adAccountId ad account ({@code act_...})
     * @param loadType    {@code full} for all days, else the date range
     * @param range       date range, null for a full load
     * @return one row per action type, keyed by the columns of meta_conversion_stats
     * @throws MetaHttpException if the report fails
     */
    public List<Map<String, Object>> loadConversionStats(String adAccountId, String loadType, MetaDateRange range) throws MetaHttpException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonNode insight : runReport(adAccountId, "conversion_stats", range)) {
            JsonNode actions = insight.get("actions");
            // Insights without an actions array add no row at all.
            if (actions == null || !actions.isArray()) {
                continue;
            }
            for (JsonNode action : actions) {
                // A fresh base row per action keeps each row a separate map; an insight with two
                // action entries yields two rows that share ad_id, datum and breakdowns but differ
                // in action_type and conversions.
                Map<String, Object> row = baseRow(adAccountId, insight);
                row.put("conversions", MetaJsonSupport.longValue(action.get("value")));
                row.put("action_type", MetaJsonSupport.textValue(action.get("action_type")));
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, Object> baseRow(String adAccountId, JsonNode insight) {
        // LinkedHashMap keeps the columns in the order they are put.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ad_account_id", adAccountId);
        row.put("ad_id", MetaJsonSupport.textValue(insight.get("ad_id")));
        String day = MetaJsonSupport.textValue(insight.get("date_start"));
        // date_start is parsed as yyyy-MM-dd into a java.sql.Date; a missing date_start leaves
        // datum null.
        row.put("datum", day != null ? MetaDateRange.toSqlDate(day) : null);
        row.put("impression_device", MetaJsonSupport.textValue(insight.get("impression_device")));
        row.put("publisher_platform", MetaJsonSupport.textValue(insight.get("publisher_platform")));
        return row;
    }

    private static Long sumActions(JsonNode actions) {
        // Null, not zero, when the field is absent or not an array, so a missing metric stays
        // distinct from a zero total.
        if (actions == null || !actions.isArray()) {
            return null;
        }
        long sum = 0;
        for (JsonNode action : actions) {
            Long value = MetaJsonSupport.longValue(action.get("value"));
            // An entry whose value reads as null counts as zero; entries with values 3 and 5 give
            // 8.
            sum += value != null ? value : 0;
        }
        return sum;
    }

    private List<JsonNode> runReport(String adAccountId, String section, MetaDateRange range) throws MetaHttpException {
        String fields = config.getSectionValue(section, "fields");
        // fields is mandatory; breakdowns and limit below are optional.
        if (fields == null || fields.isEmpty()) {
            throw new MetaHttpException("Missing " + section + ".fields in meta.ini");
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("level", "ad");
        params.put("fields", fields);
        // time_increment 1 asks for one row per day, which is why baseRow takes date_start as the
        // row's day.
        params.put("time_increment", "1");
        String breakdowns = config.getSectionValue(section, "breakdowns");
        if (breakdowns != null && !breakdowns.isEmpty()) {
            params.put("breakdowns", breakdowns);
        }
        // Without a range the report uses the maximum preset; with one it sends since and until,
        // written from LocalDate in yyyy-MM-dd form.
        if (range == null) {
            params.put("date_preset", "maximum");
        } else {
            params.put("time_range", "{\"since\":\"" + range.getFromDate() + "\",\"until\":\"" + range.getToDate() + "\"}");
        }
        jdbcStdoutLog.log("meta", "POST /" + adAccountId + "/insights " + section);
        // The POST only starts the job; its answer carries the report_run_id that the polling and
        // paging below address.
        String reportRunId = MetaJsonSupport.textValue(httpClient.post("/" + adAccountId + "/insights", params).get("report_run_id"));
        if (reportRunId == null) {
            throw new MetaHttpException("No report_run_id returned for " + adAccountId + " " + section);
        }
        awaitReport(reportRunId);
        String limit = config.getSectionValue(section, "limit");
        List<JsonNode> insights = new ArrayList<>();
        // The first page uses the section's limit, or 500 when none is set; later pages follow
        // paging.next URLs, which carry their own query.
        JsonNode response = httpClient.get("/" + reportRunId + "/insights", Map.of("limit", limit == null || limit.isEmpty() ? "500" : limit));
        while (true) {
            JsonNode data = response.get("data");
            if (data != null && data.isArray()) {
                data.forEach(insights::add);
            }
            // The loop ends on the first page without a next link, so all pages are held in memory
            // before returning.
            String nextUrl = MetaJsonSupport.textValue(response.at("/paging/next"));
            if (nextUrl == null || nextUrl.isEmpty()) {
                return insights;
            }
            response = httpClient.getAbsolute(nextUrl);
        }
    }

    private void awaitReport(String reportRunId) throws MetaHttpException {
        for (int poll = 0; poll < MAX_POLLS; poll++) {
            // Any status other than the three named below, including none, leads to another sleep
            // and poll.
            JsonNode status = httpClient.get("/" + reportRunId, Map.of("fields", "async_status,async_percent_completion"));
            String asyncStatus = MetaJsonSupport.textValue(status.get("async_status"));
            if ("Job Completed".equals(asyncStatus)) {
                return;
            }
            if ("Job Failed".equals(asyncStatus) || "Job Skipped".equals(asyncStatus)) {
                throw new MetaHttpException("Insights report " + reportRunId + " ended with status " + asyncStatus);
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before throwing so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new MetaHttpException("Interrupted while waiting for insights report " + reportRunId, e);
            }
        }
        // Reached after MAX_POLLS unfinished polls; the last of them also sleeps before this
        // throw.
        throw new MetaHttpException("Insights report " + reportRunId + " did not complete");
    }
}
