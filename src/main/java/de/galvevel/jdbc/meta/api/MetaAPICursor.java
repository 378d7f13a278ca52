/*
 * Streams the rows of one Meta table query as column-keyed maps, loaded from remote API responses
 * one batch at a time. open resets the cursor, lets prepareCursor choose the date range and build
 * the page or ad-account iterator the table type needs, then loads a first batch through
 * fetchNextBatch, which hands off to one fetch method per type. nextRow returns buffered rows and
 * calls fetchNextBatch again whenever the buffer is used up and exhausted is still false. Each
 * fetch method replaces rowBuffer, resets bufferPos, sets exhausted and reports its count through
 * logFetched, whose running total close prints.
 */
package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.meta.config.MetaConfig;
import de.galvevel.jdbc.meta.config.MetaTableRegistry;
import de.galvevel.jdbc.meta.filter.MetaFilter;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Buffered row cursor for Meta table queries.
 *
 * <p>Responsible for {@link JdbcStdoutLog#log(String, String) fetched} lines and the
 * terminal {@link JdbcStdoutLog#log(String, String) total} line on {@link #close()}.
 */
public class MetaAPICursor {

    /**
     * Source of table definitions, page and ad-account resolvers, the HTTP client, config and the
     * connection-level date and load settings.
     */
    private final MetaAPI metaAPI;
    private final JdbcStdoutLog jdbcStdoutLog;

    private MetaTableRegistry.MetaTableDefinition tableDefinition;
    private List<JdbcColumnDescription> tableColumnList;

    /**
     * Holds the current batch only; each fetch replaces the list instead of appending, so rows are
     * read once through bufferPos and never revisited.
     */
    private List<Map<String, Object>> rowBuffer = new ArrayList<>();
    private int bufferPos;
    private boolean open;
    /**
     * True once no batch can follow the current one; nextRow returns null only when this is set
     * and the buffer has been read to its end.
     */
    private boolean exhausted;
    /**
     * Sum of every logFetched count since open, printed by close.
     */
    private int totalRowsReceived;

    /**
     * Set only for the ad stats, conversion stats and ad-account entity tables; each element is
     * one ad account id, read as its own batch or series of batches.
     */
    private Iterator<String> adAccountIterator;
    /**
     * Pages to visit for the page-based table types, already narrowed by filterPages.
     */
    private Iterator<MetaPage> pageIterator;
    private String currentAdAccountId;
    /**
     * Absolute URL of the next entity page of currentAdAccountId, or null when the next call must
     * start a new ad account.
     */
    private String nextPageUrl;
    /**
     * 1 for meta_campaign, 2 for meta_adset, 3 otherwise; set once in prepareCursor and turned
     * back into the id column name for each entity row.
     */
    private int adAccountEntityIdColumn;
    /**
     * Required range for the daily insight and media insight tables, while optionalDateRange is
     * used only by INS_MEDIA and may stay null.
     */
    private MetaDateRange dateRange;
    private MetaDateRange optionalDateRange;
    /**
     * Created on the first ad or conversion stats batch and reused for every later ad account.
     */
    private MetaAsyncInsightsLoader asyncInsightsLoader;
    /**
     * Media of the page INS_MEDIA_INSIGHTS is reading; null or drained means the next page must be
     * resolved first.
     */
    private Iterator<MetaMedia> mediaIterator;
    /**
     * Never null: open replaces a null argument with the empty filter, so the resolve methods can
     * call its getters directly.
     */
    private MetaFilter queryFilter = MetaFilter.empty();

    /**
     * Create a cursor bound to the owning {@link MetaAPI}.
     *
     * @param metaAPI connection context
     * @param jdbcStdoutLog STDOUT logger
     */
    public MetaAPICursor(MetaAPI metaAPI, JdbcStdoutLog jdbcStdoutLog) {
        this.metaAPI = metaAPI;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * Open a cursor for a table with an optional query filter.
     *
     * @param table Meta table name
     * @param tableColumnList requested columns
     * @param queryFilter query filter, or {@code null}
     * @throws SQLException if the table is unknown or API calls fail
     */
    public void open(String table, List<JdbcColumnDescription> tableColumnList, MetaFilter queryFilter) throws SQLException {
        tableDefinition = metaAPI.getTableDefinition(table);
        this.tableColumnList = tableColumnList;
        this.queryFilter = queryFilter != null ? queryFilter : MetaFilter.empty();
        // Batch, paging, iterator and date state is reset here so the same instance can be
        // reopened for another query without rows or iterators of the previous one leaking in.
        bufferPos = 0;
        exhausted = false;
        totalRowsReceived = 0;
        rowBuffer = new ArrayList<>();
        adAccountIterator = null;
        pageIterator = null;
        currentAdAccountId = null;
        nextPageUrl = null;
        dateRange = null;
        optionalDateRange = null;
        mediaIterator = null;
        open = true;
        // Order matters: prepareCursor builds the iterators and date ranges the fetch methods
        // read. Fetching eagerly makes config and HTTP errors surface from open rather than from
        // the first nextRow.
        prepareCursor();
        fetchNextBatch();
    }

    /**
     * Fetch the next row from the cursor buffer.
     *
     * @return row values keyed by column name, or {@code null} when exhausted
     * @throws SQLException if the cursor is closed or fetch fails
     */
    public Map<String, Object> nextRow() throws SQLException {
        // A closed cursor throws instead of returning null, so callers can tell misuse from end of
        // data.
        checkOpen();
        // A loop, not an if, because a batch can be empty while more remain. For example, an
        // Instagram page with no media gives zero rows in INS_MEDIA, but exhausted stays false
        // while pages follow, so fetching repeats until rows appear or exhausted is set.
        while (bufferPos >= rowBuffer.size()) {
            if (exhausted) {
                return null;
            }
            fetchNextBatch();
        }
        // The post-increment returns the current row and then advances, so a fresh batch starts at
        // row 0.
        return rowBuffer.get(bufferPos++);
    }

    /**
     * Close the cursor and log the total row count.
     */
    public void close() {
        // Logs only for a cursor that was opened, so a second close prints nothing.
        if (open && tableDefinition != null) {
            jdbcStdoutLog.log("rows", "total " + totalRowsReceived + " table=" + tableDefinition.getName());
        }
        open = false;
    }

    /**
     * Prepares per-type state before the first fetch: a required or optional date range, a page
     * iterator narrowed by the query filter, or an ad-account iterator. FBK_PAGE_INSIGHTS and
     * META_AD_ACCOUNT are not listed because their fetch methods load everything in one batch.
     */
    private void prepareCursor() throws SQLException {
        MetaTableRegistry.MetaTableType type = tableDefinition.getType();
        try {
            switch (type) {
                case FBK_PAGE_INSIGHTS_DAILY -> {
                    dateRange = requireDateRange(type);
                    // true allows a page_id filter; the Instagram types below pass false and
                    // accept only insta_user_id.
                    pageIterator = filterPages(metaAPI.getPageResolver().resolvePages(), true).iterator();
                }
                case INS_PAGE_INSIGHTS_DAILY -> {
                    dateRange = requireDateRange(type);
                    pageIterator = filterPages(metaAPI.getPageResolver().getInstagramPages(), true).iterator();
                }
                case INS_MEDIA -> {
                    // INS_MEDIA is the only type whose range may be absent; see
                    // parseOptionalDateRange.
                    optionalDateRange = parseOptionalDateRange();
                    pageIterator = filterPages(metaAPI.getPageResolver().getInstagramPages(), false).iterator();
                }
                case INS_MEDIA_INSIGHTS -> {
                    dateRange = requireDateRange(type);
                    pageIterator = filterPages(metaAPI.getPageResolver().getInstagramPages(), false).iterator();
                    mediaIterator = null;
                }
                case INS_PAGE_INSIGHTS -> pageIterator = filterPages(metaAPI.getPageResolver().getInstagramPages(), false).iterator();
                case META_AD_STATS, META_CONVERSION_STATS, META_AD_ACCOUNT_ENTITY ->
                    adAccountIterator = metaAPI.getAdAccountResolver().resolveAdAccountIds().iterator();
                default -> {
                }
            }
        } catch (MetaHttpException e) {
            // HTTP failures while resolving pages or accounts are rethrown as SQLException with
            // the original as cause, the same wrapping the fetch methods use.
            throw new SQLException(e.getMessage(), e);
        }
        // The id column is fixed here, before fetchMetaAdAccountEntityPage builds its first row.
        if (type == MetaTableRegistry.MetaTableType.META_AD_ACCOUNT_ENTITY) {
            adAccountEntityIdColumn = resolveEntityIdColumn(tableDefinition.getName());
        }
    }

    /**
     * Each bound comes from the filter when the filter sets it, otherwise from the connection, and
     * MetaDateRange.require builds the range from the pair.
     */
    private MetaDateRange requireDateRange(MetaTableRegistry.MetaTableType type) throws SQLException {
        return MetaDateRange.require(resolveVonDt(), resolveBisDt());
    }

    /**
     * Resolve von_dt from the query filter or the connection.
     *
     * @return von_dt
     * @throws SQLException if only half the filter range is set
     */
    private String resolveVonDt() throws SQLException {
        // Checked on each call, so a half-set filter fails no matter which bound is resolved
        // first.
        validateDateFilterPair();
        // An empty filter value counts as unset, so the connection value is used.
        if (queryFilter.getVonDt() != null && !queryFilter.getVonDt().isEmpty()) {
            return queryFilter.getVonDt();
        }
        return metaAPI.getVonDt();
    }

    /**
     * Resolve bis_dt from the query filter or the connection.
     *
     * @return bis_dt
     * @throws SQLException if only half the filter range is set
     */
    private String resolveBisDt() throws SQLException {
        validateDateFilterPair();
        if (queryFilter.getBisDt() != null && !queryFilter.getBisDt().isEmpty()) {
            return queryFilter.getBisDt();
        }
        return metaAPI.getBisDt();
    }

    /**
     * Filter bounds must be set together. von_dt alone or bis_dt alone throws, neither means the
     * connection range is used, and both means the filter range is used.
     */
    private void validateDateFilterPair() throws SQLException {
        boolean hasFilterVon = queryFilter.getVonDt() != null && !queryFilter.getVonDt().isEmpty();
        boolean hasFilterBis = queryFilter.getBisDt() != null && !queryFilter.getBisDt().isEmpty();
        if (hasFilterVon != hasFilterBis) {
            throw new SQLException("FILTER requires both von_dt and bis_dt together");
        }
    }

    /**
     * Resolve load_type from the query filter or the connection.
     *
     * @return load_type (for example {@code full})
     */
    private String resolveLoadType() {
        // Same precedence as the dates: a non-empty filter value overrides the connection's
        // load_type.
        if (queryFilter.getLoadType() != null && !queryFilter.getLoadType().isEmpty()) {
            return queryFilter.getLoadType();
        }
        return metaAPI.getLoadType();
    }

    /**
     * Narrows pages by the query filter. page_id is checked before insta_user_id, so when both are
     * set only page_id applies. A filter that matches nothing throws instead of returning an empty
     * list, so a mistyped id does not look like a table without data.
     */
    private List<MetaPage> filterPages(List<MetaPage> pages, boolean matchFacebookPageId) throws SQLException {
        if (queryFilter.getPageId() != null && !queryFilter.getPageId().isEmpty()) {
            // Callers pass false for the Instagram-based tables, where page_id is rejected with a
            // hint to use insta_user_id.
            if (!matchFacebookPageId) {
                throw new SQLException(
                        "FILTER page_id is not supported for table \"" + tableDefinition.getName() + "\"; use insta_user_id");
            }
            List<MetaPage> filtered = pages.stream()
                    .filter(page -> queryFilter.getPageId().equals(page.getPageId()))
                    .toList();
            if (filtered.isEmpty()) {
                throw new SQLException("No page found for FILTER page_id=" + queryFilter.getPageId());
            }
            return filtered;
        }
        if (queryFilter.getInstaUserId() != null && !queryFilter.getInstaUserId().isEmpty()) {
            List<MetaPage> filtered = pages.stream()
                    .filter(page -> queryFilter.getInstaUserId().equals(page.getInstaUserId()))
                    .toList();
            if (filtered.isEmpty()) {
                throw new SQLException("No page found for FILTER insta_user_id=" + queryFilter.getInstaUserId());
            }
            return filtered;
        }
        return pages;
    }

    private void fetchNextBatch() throws SQLException {
        switch (tableDefinition.getType()) {
            case FBK_PAGE_INSIGHTS -> fetchFbkPageInsights();
            case FBK_PAGE_INSIGHTS_DAILY -> fetchFbkPageInsightsDaily();
            case INS_PAGE_INSIGHTS -> fetchInsPageInsights();
            case INS_PAGE_INSIGHTS_DAILY -> fetchInsPageInsightsDaily();
            case INS_MEDIA -> fetchInsMedia();
            case INS_MEDIA_INSIGHTS -> fetchInsMediaInsights();
            case META_AD_ACCOUNT -> fetchMetaAdAccounts();
            case META_AD_STATS -> fetchMetaAdStats();
            case META_CONVERSION_STATS -> fetchMetaConversionStats();
            case META_AD_ACCOUNT_ENTITY -> fetchMetaAdAccountEntityPage();
            default -> {
            }
        }
    }

    /**
     * Builds all rows in one batch, one per page, from the data the page resolver returns, with no
     * further call per page; exhausted is set at once.
     */
    private void fetchFbkPageInsights() throws SQLException {
        try {
            List<MetaPage> pages = filterPages(metaAPI.getPageResolver().resolvePages(), true);
            rowBuffer = new ArrayList<>();
            for (MetaPage page : pages) {
                rowBuffer.add(toFbkPageInsightsRow(page));
            }
            bufferPos = 0;
            exhausted = true;
            logFetched(rowBuffer.size());
        } catch (MetaHttpException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * One page per batch: the pivoted daily rows of the next page, with exhausted set when that
     * page was the last one.
     */
    private void fetchFbkPageInsightsDaily() throws SQLException {
        // Reached when the iterator is missing or drained; the empty list together with exhausted
        // makes nextRow return null.
        if (pageIterator == null || !pageIterator.hasNext()) {
            exhausted = true;
            rowBuffer = List.of();
            bufferPos = 0;
            return;
        }
        MetaPage page = pageIterator.next();
        try {
            String fields = requireSectionValue("fbk_page_insights_daily", "fields");
            // The configured fields are comma-separated, and splitCsv drops blanks, so "a, ,b"
            // becomes [a, b].
            List<String> baseMetrics = splitCsv(fields);
            JsonNode response = MetaPageInsightsFetcher.fetch(
                    metaAPI.getHttpClient(), page, baseMetrics, dateRange, jdbcStdoutLog);
            // The response is pivoted into rows for this page id, bounded by the range's from and
            // to dates.
            rowBuffer = MetaInsightsTransformer.pivotPageInsightsDaily(
                    page.getPageId(), response, baseMetrics, dateRange.getFromDate(), dateRange.getToDate());
            bufferPos = 0;
            exhausted = !pageIterator.hasNext();
            logFetched(rowBuffer.size());
        } catch (MetaHttpException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Unlike the other Instagram types, reads every page in one batch. It makes one GET per
     * Instagram user with the configured fields and stamps each row with yesterday's date as the
     * snapshot.
     */
    private void fetchInsPageInsights() throws SQLException {
        if (pageIterator == null || !pageIterator.hasNext()) {
            exhausted = true;
            rowBuffer = List.of();
            bufferPos = 0;
            return;
        }
        rowBuffer = new ArrayList<>();
        // Computed once, so all rows in the batch share one snapshot date even if the loop runs
        // past midnight.
        Date snapshotDate = MetaDateRange.toSqlDate(LocalDate.now().minusDays(1));
        String fields = requireSectionValue("ins_page_insights", "fields");
        while (pageIterator.hasNext()) {
            MetaPage page = pageIterator.next();
            try {
                jdbcStdoutLog.log("meta", "GET /" + page.getInstaUserId() + " fields=" + fields);
                JsonNode response = metaAPI.getHttpClient().getWithToken(
                        "/" + page.getInstaUserId(),
                        Map.of("fields", fields),
                        page.getAccessToken());
                rowBuffer.add(MetaInsightsTransformer.toInsPageInsightsRow(page.getInstaUserId(), response, snapshotDate));
            } catch (MetaHttpException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
        bufferPos = 0;
        exhausted = true;
        logFetched(rowBuffer.size());
    }

    /**
     * One page per batch, with one row per day of the range, newest day first. Each day costs one
     * metrics request and, where the day allows it, one follower_count request.
     */
    private void fetchInsPageInsightsDaily() throws SQLException {
        if (pageIterator == null || !pageIterator.hasNext()) {
            exhausted = true;
            rowBuffer = List.of();
            bufferPos = 0;
            return;
        }
        MetaPage page = pageIterator.next();
        try {
            String fields = requireSectionValue("ins_page_insights_daily", "fields");
            List<String> metrics = splitCsv(fields);
            rowBuffer = new ArrayList<>();
            for (LocalDate day : dateRange.daysDescending()) {
                Map<String, String> dayParams = new LinkedHashMap<>();
                dayParams.put("metric", String.join(",", metrics));
                dayParams.put("period", "day");
                // since and until cover exactly one day: the day's start and the next day's start
                // as Unix timestamps.
                dayParams.put("since", String.valueOf(dateRange.dayStartUnix(day)));
                dayParams.put("until", String.valueOf(dateRange.nextDayStartUnix(day)));
                dayParams.put("metric_type", "total_value");
                JsonNode metricsResponse = metaAPI.getHttpClient().getWithToken(
                        "/" + page.getInstaUserId() + "/insights", dayParams, page.getAccessToken());
                JsonNode followerResponse = null;
                // follower_count is requested only for days
                // MetaDateRange.supportsInstagramFollowerCount accepts; for other days null is
                // passed on to the transformer and the skip is logged.
                if (MetaDateRange.supportsInstagramFollowerCount(day)) {
                    Map<String, String> followerParams = Map.of(
                            "metric", "follower_count",
                            "period", "day",
                            "since", String.valueOf(dateRange.dayStartUnix(day)),
                            "until", String.valueOf(dateRange.nextDayStartUnix(day)));
                    followerResponse = metaAPI.getHttpClient().getWithToken(
                            "/" + page.getInstaUserId() + "/insights", followerParams, page.getAccessToken());
                } else {
                    jdbcStdoutLog.log("meta", "skip follower_count for " + day
                            + " (Instagram API: last 30 days excluding today)");
                }
                rowBuffer.add(MetaInsightsTransformer.toInsPageInsightsDailyRow(
                        page.getInstaUserId(), day, metricsResponse, followerResponse, metrics));
            }
            bufferPos = 0;
            exhausted = !pageIterator.hasNext();
            logFetched(rowBuffer.size());
        } catch (MetaHttpException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * One page per batch, listing its media as rows; optionalDateRange may be null and is passed
     * to the resolver as it is. A page with no media gives an empty batch that nextRow steps past.
     */
    private void fetchInsMedia() throws SQLException {
        if (pageIterator == null || !pageIterator.hasNext()) {
            exhausted = true;
            rowBuffer = List.of();
            bufferPos = 0;
            return;
        }
        MetaPage page = pageIterator.next();
        try {
            List<MetaMedia> media = MetaMediaResolver.resolve(
                    metaAPI.getHttpClient(), page, optionalDateRange, metaAPI.getConfig(), jdbcStdoutLog);
            rowBuffer = new ArrayList<>();
            for (MetaMedia item : media) {
                rowBuffer.add(MetaInsightsTransformer.toInsMediaRow(item));
            }
            bufferPos = 0;
            exhausted = !pageIterator.hasNext();
            logFetched(rowBuffer.size());
        } catch (MetaHttpException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Returns exactly one media row per batch, walking through the pages and, within each page,
     * its media. The loop moves to the next page when a page has no media or its media are used
     * up, and moves to the next media when one media's insights request fails.
     */
    private void fetchInsMediaInsights() throws SQLException {
        while (true) {
            if (mediaIterator == null || !mediaIterator.hasNext()) {
                if (pageIterator == null || !pageIterator.hasNext()) {
                    exhausted = true;
                    rowBuffer = List.of();
                    bufferPos = 0;
                    return;
                }
                MetaPage page = pageIterator.next();
                try {
                    List<MetaMedia> media = MetaMediaResolver.resolve(
                            metaAPI.getHttpClient(), page, dateRange, metaAPI.getConfig(), jdbcStdoutLog);
                    mediaIterator = media.iterator();
                } catch (MetaHttpException e) {
                    throw new SQLException(e.getMessage(), e);
                }
                // A page with no media is skipped at once instead of becoming an empty batch.
                if (!mediaIterator.hasNext()) {
                    continue;
                }
            }
            MetaMedia media = mediaIterator.next();
            try {
                String fields = requireSectionValue("ins_media_insights", "fields");
                List<String> metrics = splitCsv(fields);
                JsonNode response = MetaMediaInsightsFetcher.fetch(
                        metaAPI.getHttpClient(), media, metrics, jdbcStdoutLog);
                // The snapshot date is yesterday, taken when each media row is built.
                Date snapshotDate = MetaDateRange.toSqlDate(LocalDate.now().minusDays(1));
                rowBuffer = List.of(MetaInsightsTransformer.toInsMediaInsightsRow(
                        media, response, metrics, snapshotDate));
                bufferPos = 0;
                // This is the last row only when both the current page's media and the pages are
                // drained.
                exhausted = !mediaIterator.hasNext() && !pageIterator.hasNext();
                logFetched(rowBuffer.size());
                return;
            } catch (MetaHttpException e) {
                // An insights failure for one media is logged and skipped so the remaining media
                // still load, while failures listing a page's media still throw.
                jdbcStdoutLog.log("meta", "skip media insights for media " + media.getMediaId() + ": " + e.getMessage());
            }
        }
    }

    /**
     * When the filter reports a date range, it is resolved like the required ranges, including the
     * both-or-neither check; otherwise the connection dates are tried.
     */
    private MetaDateRange parseOptionalDateRange() throws SQLException {
        if (!queryFilter.hasDateRange()) {
            return parseConnectionOptionalDateRange();
        }
        return requireDateRange(tableDefinition.getType());
    }

    private MetaDateRange parseConnectionOptionalDateRange() throws SQLException {
        String vonDt = metaAPI.getVonDt();
        String bisDt = metaAPI.getBisDt();
        // Whitespace-only values count as missing here, so a blank von_dt or bis_dt gives null
        // instead of an error.
        if (vonDt == null || vonDt.trim().isEmpty() || bisDt == null || bisDt.trim().isEmpty()) {
            return null;
        }
        return MetaDateRange.require(vonDt, bisDt);
    }

    /**
     * The resolver returns finished rows, which become the single batch as they are.
     */
    private void fetchMetaAdAccounts() throws SQLException {
        try {
            rowBuffer = metaAPI.getAdAccountResolver().loadAdAccounts();
            bufferPos = 0;
            exhausted = true;
            logFetched(rowBuffer.size());
        } catch (MetaHttpException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private void fetchMetaAdStats() throws SQLException {
        fetchAsyncInsights(true);
    }

    private void fetchMetaConversionStats() throws SQLException {
        fetchAsyncInsights(false);
    }

    /**
     * One ad account per batch. For load_type full, matched case-insensitively, no range is built,
     * so von_dt and bis_dt are not needed. Any other load_type needs both dates, so a non-full
     * load_type with only the filter's von_dt set throws.
     */
    private void fetchAsyncInsights(boolean adStats) throws SQLException {
        if (adAccountIterator == null || !adAccountIterator.hasNext()) {
            exhausted = true;
            rowBuffer = List.of();
            bufferPos = 0;
            return;
        }
        currentAdAccountId = adAccountIterator.next();
        try {
            // Created lazily on first use and then shared by the following accounts of this
            // cursor.
            if (asyncInsightsLoader == null) {
                asyncInsightsLoader = new MetaAsyncInsightsLoader(metaAPI.getHttpClient(), metaAPI.getConfig(), jdbcStdoutLog);
            }
            String loadType = resolveLoadType();
            MetaDateRange range = "full".equalsIgnoreCase(loadType)
                    ? null
                    : MetaDateRange.require(resolveVonDt(), resolveBisDt());
            rowBuffer = adStats
                    ? asyncInsightsLoader.loadAdStats(currentAdAccountId, loadType, range)
                    : asyncInsightsLoader.loadConversionStats(currentAdAccountId, loadType, range);
            bufferPos = 0;
            // exhausted is set after the last account; an account with no rows gives an empty
            // batch that nextRow steps past.
            exhausted = !adAccountIterator.hasNext();
            logFetched(rowBuffer.size());
        } catch (MetaHttpException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Streams entity rows one API page at a time across all ad accounts. A new account is taken
     * only when nextPageUrl is null; otherwise the stored next-page URL of the current account is
     * followed. Empty pages never become a batch, because the loop fetches again until it finds
     * rows or runs out of accounts.
     */
    private void fetchMetaAdAccountEntityPage() throws SQLException {
        while (true) {
            if (nextPageUrl == null) {
                if (adAccountIterator == null || !adAccountIterator.hasNext()) {
                    exhausted = true;
                    rowBuffer = List.of();
                    bufferPos = 0;
                    return;
                }
                currentAdAccountId = adAccountIterator.next();
            }
            try {
                JsonNode response = fetchCurrentAdAccountEntityResponse();
                rowBuffer = extractEntityRows(response);
                bufferPos = 0;
                // When paging.next gives null, the current account is finished and the next pass
                // through the loop takes the next account.
                nextPageUrl = MetaJsonSupport.textValue(response.at("/paging/next"));
                exhausted = nextPageUrl == null && !adAccountIterator.hasNext();
                if (!rowBuffer.isEmpty()) {
                    logFetched(rowBuffer.size());
                    return;
                }
                if (nextPageUrl == null) {
                    continue;
                }
            } catch (MetaHttpException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
    }

    /**
     * Reads and checks the section config on every call, including follow-up pages. The first page
     * of an account goes to /{account}/{endpoint} with fields, limit and optional filtering, and
     * later pages use the absolute next URL without adding these parameters again.
     */
    private JsonNode fetchCurrentAdAccountEntityResponse() throws MetaHttpException, SQLException {
        MetaConfig config = metaAPI.getConfig();
        String section = tableDefinition.getConfigSection();
        String endpoint = config.getSectionValue(section, "endpoint");
        String fields = config.getSectionValue(section, "fields");
        String filtering = config.getSectionValue(section, "filtering");
        String limit = config.getSectionValue(section, "limit");
        if (endpoint == null || endpoint.isEmpty()) {
            throw new SQLException("Missing " + section + ".endpoint in meta.ini");
        }
        if (fields == null || fields.isEmpty()) {
            throw new SQLException("Missing " + section + ".fields in meta.ini");
        }
        if (limit == null || limit.isEmpty()) {
            // When unset, limit defaults to 500 rows per page.
            limit = "500";
        }
        if (nextPageUrl != null) {
            return metaAPI.getHttpClient().getAbsolute(nextPageUrl);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fields", fields);
        params.put("limit", limit);
        if (filtering != null && !filtering.isEmpty()) {
            params.put("filtering", filtering);
        }
        jdbcStdoutLog.log("meta", "GET /" + currentAdAccountId + "/" + endpoint);
        return metaAPI.getHttpClient().get("/" + currentAdAccountId + "/" + endpoint, params);
    }

    /**
     * A missing or non-array data node gives an empty list, which the paging loop treats as an
     * empty page.
     */
    private List<Map<String, Object>> extractEntityRows(JsonNode response) {
        List<Map<String, Object>> rows = new ArrayList<>();
        JsonNode data = response.get("data");
        if (data == null || !data.isArray()) {
            return rows;
        }
        for (JsonNode node : data) {
            rows.add(toEntityRow(node));
        }
        return rows;
    }

    /**
     * The columns shared by campaign, ad set and ad rows come first, then the table name adds its
     * own columns. LinkedHashMap keeps this insertion order in each row.
     */
    private Map<String, Object> toEntityRow(JsonNode node) {
        Map<String, Object> row = new LinkedHashMap<>();
        // The account id comes from cursor state, not from the node, so it is the account whose
        // page is being read.
        row.put("ad_account_id", currentAdAccountId);
        // The id key depends on the table, so for meta_campaign it is campaign_id, for meta_adset
        // adset_id, and otherwise ad_id.
        row.put(adAccountEntityIdColumnName(), MetaJsonSupport.textValue(node.get("id")));
        row.put("name", MetaJsonSupport.textValue(node.get("name")));
        row.put("created_time", MetaJsonSupport.parseTimestamp(node.get("created_time")));
        row.put("status", MetaJsonSupport.textValue(node.get("status")));
        row.put("effective_status", MetaJsonSupport.textValue(node.get("effective_status")));
        row.put("configured_status", MetaJsonSupport.textValue(node.get("configured_status")));
        if ("meta_campaign".equals(tableDefinition.getName())) {
            row.put("objective", MetaJsonSupport.textValue(node.get("objective")));
            row.put("primary_attribution", MetaJsonSupport.textValue(node.get("primary_attribution")));
            row.put("start_time", MetaJsonSupport.parseTimestamp(node.get("start_time")));
            row.put("stop_time", MetaJsonSupport.parseTimestamp(node.get("stop_time")));
            row.put("buying_type", MetaJsonSupport.textValue(node.get("buying_type")));
        } else if ("meta_adset".equals(tableDefinition.getName())) {
            row.put("campaign_id", MetaJsonSupport.textValue(node.get("campaign_id")));
            row.put("destination_type", MetaJsonSupport.textValue(node.get("destination_type")));
            row.put("optimization_goal", MetaJsonSupport.textValue(node.get("optimization_goal")));
            row.put("start_time", MetaJsonSupport.parseTimestamp(node.get("start_time")));
            row.put("end_time", MetaJsonSupport.parseTimestamp(node.get("end_time")));
        } else if ("meta_ad".equals(tableDefinition.getName())) {
            row.put("adset_id", MetaJsonSupport.textValue(node.get("adset_id")));
            row.put("preview_shareable_link", MetaJsonSupport.textValue(node.get("preview_shareable_link")));
        }
        return row;
    }

    /**
     * A missing or empty value throws SQLException naming the section and key, for example
     * ins_media_insights.fields.
     */
    private String requireSectionValue(String section, String key) throws SQLException {
        String value = metaAPI.getConfig().getSectionValue(section, key);
        if (value == null || value.isEmpty()) {
            throw new SQLException("Missing " + section + "." + key + " in meta.ini");
        }
        return value;
    }

    /**
     * Example: " reach, ,likes " becomes [reach, likes], and an all-blank string gives an empty
     * list.
     */
    private static List<String> splitCsv(String csv) {
        return Arrays.stream(csv.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Maps the code from resolveEntityIdColumn back to a column name: 1 gives campaign_id, 2 gives
     * adset_id, and anything else gives ad_id.
     */
    private String adAccountEntityIdColumnName() {
        return switch (adAccountEntityIdColumn) {
            case 1 -> "campaign_id";
            case 2 -> "adset_id";
            default -> "ad_id";
        };
    }

    /**
     * Any name other than meta_campaign or meta_adset, including meta_ad, maps to 3.
     */
    private static int resolveEntityIdColumn(String tableName) {
        return switch (tableName) {
            case "meta_campaign" -> 1;
            case "meta_adset" -> 2;
            default -> 3;
        };
    }

    /**
     * Uses only values already held by MetaPage, so building a row makes no request.
     */
    private static Map<String, Object> toFbkPageInsightsRow(MetaPage page) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("page_id", page.getPageId());
        row.put("name", page.getName());
        row.put("insta_user_id", page.getInstaUserId());
        row.put("link", page.getLink());
        row.put("followers_count", page.getFollowersCount());
        row.put("fan_count", page.getFanCount());
        row.put("rating_count", page.getRatingCount());
        row.put("talking_about_count", page.getTalkingAboutCount());
        return row;
    }

    /**
     * Adds each batch's size to the running total before logging it, so close reports the sum of
     * all logged batches.
     */
    private void logFetched(int count) {
        totalRowsReceived += count;
        jdbcStdoutLog.log("rows", "fetched " + count + " table=" + tableDefinition.getName());
    }

    private void checkOpen() throws SQLException {
        if (!open) {
            throw new SQLException("Meta cursor is not open");
        }
    }
}
