/*
 * Reads the rows of one spec entity from a REST endpoint one page at a time. open resets all
 * paging state, resolves the entity and its projected columns through RestAPI, and fetches the
 * first page. nextRow hands out rows from the buffer and fetches the next page only when the
 * buffer is drained and the cursor is not marked exhausted. Each fetch either follows a stored
 * next link or builds a fresh URL from offset and page size, calls RestAPI.callGET, and extracts
 * rows with JsonRowExtractor. The pagination type then decides whether another page may exist.
 */
package de.galvevel.jdbc.rest.api;

import de.galvevel.jdbc.rest.adapter.RestAdapter;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;
import de.galvevel.jdbc.rest.spec.RestPaginationDefinition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cursor for fetching rows from a REST endpoint.
 *
 * <p>Supports pagination via three patterns: next-link, offset/limit, and none.
 * Row data is fetched in pages as needed and kept in a buffer.</p>
 */
public class RestAPICursor {

    /**
     * Starting page size, replaced by the spec's positive default limit in open or by a positive
     * setFetchSize value.
     */
    private static final int DEFAULT_PAGE_SIZE = 100;

    private final RestAPI restAPI;
    private final JdbcStdoutLog jdbcStdoutLog;
    private RestEntityDefinition entity;
    private List<JdbcColumnDescription> tableColumnList;
    private String filter;
    private String orderBy;
    private List<String> selectedColumns;
    /**
     * open does not reset this field, so a value from setFetchSize survives open unless the spec
     * defines a positive default limit, which overrides it.
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Counts rows already received in offset paging; after pages of 100 and 40 rows it is 140.
     */
    private int offset;
    /**
     * When non-null, the next fetch uses this URL exactly as given and skips building one from
     * offset and filter.
     */
    private String nextPageUrl;
    private List<Map<String, Object>> rowBuffer = new ArrayList<Map<String, Object>>();
    private int bufferPos;
    private boolean isOpen;
    private boolean exhausted;
    private int totalRowsReceived;

    public RestAPICursor(RestAPI restAPI, JdbcStdoutLog jdbcStdoutLog) {
        this.restAPI = restAPI;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * Opens the cursor and fetches the first page of results.
     *
     * @param table           table/entity name
     * @param tableColumnList requested columns (from parser); may be null
     * @param filter          pre-built filter string
     * @param orderBy         pre-built order by string
     */
    public void open(String table, List<JdbcColumnDescription> tableColumnList,
                     String filter, String orderBy) throws SQLException {
        this.entity = restAPI.getEntity(table);
        this.tableColumnList = tableColumnList;
        this.filter = filter;
        this.orderBy = orderBy;
        // This must follow the assignment of tableColumnList, which the resolution reads.
        this.selectedColumns = resolveSelectedColumns();
        this.offset = 0;
        this.nextPageUrl = null;
        this.bufferPos = 0;
        this.exhausted = false;
        this.totalRowsReceived = 0;
        this.rowBuffer = new ArrayList<Map<String, Object>>();

        RestPaginationDefinition pagination = entity.getPagination();
        if (pagination != null && pagination.getDefaultLimit() > 0) {
            this.pageSize = pagination.getDefaultLimit();
        }

        // The flag is set before the first fetch, so the cursor stays marked open even if that
        // fetch throws.
        this.isOpen = true;
        fetchNextPage();
    }

    /**
     * Sets the page size (used as limit hint).
     */
    public void setFetchSize(int fetchSize) {
        // Zero or negative sizes are ignored, keeping the current size.
        if (fetchSize > 0) {
            this.pageSize = fetchSize;
        }
    }

    /**
     * Returns the next row as a column-name → value map, or {@code null} at end.
     */
    public Map<String, Object> nextRow() throws SQLException {
        checkOpen();

        if (bufferPos >= rowBuffer.size()) {
            if (exhausted) {
                return null;
            }
            fetchNextPage();
            // An empty page marks the cursor exhausted in every pagination branch, so the end is
            // reported here without another request.
            if (bufferPos >= rowBuffer.size()) {
                return null;
            }
        }

        return rowBuffer.get(bufferPos++);
    }

    private void fetchNextPage() throws SQLException {
        RestAdapter adapter = restAPI.getAdapter();
        // This is captured before the fetch because the pagination step below overwrites
        // nextPageUrl.
        boolean usedNextLink = nextPageUrl != null;
        String url = usedNextLink
                ? nextPageUrl
                : adapter.buildRequestUrl(entity, filter, orderBy, offset, pageSize, selectedColumns);

        String body = restAPI.callGET(url);
        rowBuffer = JsonRowExtractor.extractRows(body, entity.getDataPath(), entity.getColumns());
        bufferPos = 0;
        logRowsFetched(rowBuffer.size(), filter, usedNextLink);

        RestPaginationDefinition pagination = entity.getPagination();
        // A missing or "none" pagination means the whole result arrives in this single request.
        if (pagination == null || "none".equalsIgnoreCase(pagination.getType())) {
            exhausted = true;
            return;
        }

        if (pagination.isNextLinkType()) {
            String nextLink = JsonRowExtractor.extractNextLink(body, pagination.getNextLinkPath());
            nextPageUrl = nextLink;
            // Paging stops on an empty page even if the response still carries a next link.
            if (rowBuffer.isEmpty() || nextLink == null) {
                exhausted = true;
            }
        } else {
            if (rowBuffer.isEmpty()) {
                exhausted = true;
            } else {
                offset += rowBuffer.size();
                // A short page ends paging. With pageSize 100, a page of 40 rows stops it, while a
                // full page of 100 always triggers one more request, which may come back empty.
                if (rowBuffer.size() < pageSize) {
                    exhausted = true;
                }
            }
        }
    }

    public void close() {
        if (isOpen && entity != null) {
            jdbcStdoutLog.log("rows", "total " + totalRowsReceived
                    + " table=" + entity.getName());
        }
        isOpen = false;
    }

    private void logRowsFetched(int count, String filter, boolean usedNextLink) {
        totalRowsReceived += count;
        StringBuilder message = new StringBuilder("fetched ")
                .append(count)
                .append(" table=").append(entity.getName());
        if (usedNextLink) {
            message.append(" pagination=nextLink");
        } else {
            // Logged before the offset is advanced, so this shows the offset the page was
            // requested with.
            message.append(" offset=").append(offset);
        }
        if (filter != null && !filter.isEmpty()) {
            message.append(" filter=").append(filter);
        }
        jdbcStdoutLog.log("rows", message.toString());
    }

    /**
     * Resolves which entity columns should be requested server-side.
     */
    private List<String> resolveSelectedColumns() {
        if (tableColumnList == null || tableColumnList.isEmpty()) {
            // Null means no column projection is passed to the adapter.
            return null;
        }
        List<String> selected = new ArrayList<String>();
        for (JdbcColumnDescription column : tableColumnList) {
            // Only columns flagged as referenced are requested. If none are flagged, the method
            // returns null, the same as no list.
            if (column.getIsReferenced()) {
                selected.add(column.getColumnName());
            }
        }
        if (selected.isEmpty()) {
            return null;
        }
        return selected;
    }

    private void checkOpen() throws SQLException {
        if (!isOpen) {
            throw new SQLException("Cursor not open");
        }
    }
}
