package de.galvevel.jdbc.rest.api;

import de.galvevel.jdbc.rest.adapter.RestAdapter;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.spec.RestBindingSupport;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;
import de.galvevel.jdbc.rest.spec.RestPaginationDefinition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Result set wrapper for rows that are returned by the API.
 */
public class RestAPICursor {

    /**
     * Used unless the entity's pagination sets a positive default limit or setFetchSize is called.
     */
    private static final int DEFAULT_PAGE_SIZE = 100;

    private final RestAPI restAPI;

    private RestEntityDefinition entity;
    private List<JdbcColumnDescription> tableColumnList;
    private String filter;
    private String orderBy;
    private List<String> selectedColumns;
    /**
     * Starts as an empty map so it is never null before open.
     */
    private Map<String, String> boundValues = Collections.emptyMap();

    /**
     * pageSize is not reset on reopen. A positive pagination default limit set in open replaces a
     * fetch size set earlier.
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int offset;
    private String nextPageUrl;

    private List<Map<String, Object>> rowBuffer = new ArrayList<>();
    private int bufferPos;

    private boolean isOpen;
    private boolean exhausted;

    private int totalRowsReceived;

    private final JdbcStdoutLog jdbcStdoutLog;

    /**
     * Creates a cursor for the given API connection.
     *
     * @param restAPI REST API client
     * @param jdbcStdoutLog Console logger for JDBC activity
     */
    public RestAPICursor(RestAPI restAPI, JdbcStdoutLog jdbcStdoutLog) {
        this.restAPI = restAPI;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * Opens the cursor and fetches the first page of rows.
     *
     * @param table            Entity name
     * @param tableColumnList  Referenced columns, or empty for all
     * @param filter           WHERE clause without the WHERE keyword
     * @param orderBy          ORDER BY clause without the ORDER BY keyword, may be null
     * @throws SQLException If the API is closed or the request fails
     */
    public void open(String table, List<JdbcColumnDescription> tableColumnList, String filter, String orderBy)
            throws SQLException {
        this.entity = restAPI.getEntity(table);
        this.tableColumnList = tableColumnList;
        this.filter = filter;
        this.orderBy = orderBy;
        this.selectedColumns = resolveSelectedColumns();
        this.boundValues = RestBindingSupport.boundValuesFromFilter(entity, filter);
        // All paging state is reset here, so a cursor can be opened again for another query.
        this.offset = 0;
        this.nextPageUrl = null;
        this.bufferPos = 0;
        this.exhausted = false;
        this.totalRowsReceived = 0;
        this.rowBuffer = new ArrayList<>();
        RestPaginationDefinition pagination = entity.getPagination();
        if (pagination != null && pagination.getDefaultLimit() > 0) {
            pageSize = pagination.getDefaultLimit();
        }
        // The cursor must be marked open first, because fetchNextPage goes through callGET and
        // nextRow checks this flag.
        this.isOpen = true;
        fetchNextPage();
    }

    /**
     * Sets the page size for offset pagination.
     *
     * @param fetchSize Maximum rows per page
     */
    public void setFetchSize(int fetchSize) {
        if (fetchSize > 0) {
            this.pageSize = fetchSize;
        }
    }

    /**
     * Returns the next row from the current or next fetched page.
     *
     * @return Row map keyed by column name, or null when exhausted
     * @throws SQLException If the cursor is closed or the request fails
     */
    public Map<String, Object> nextRow() throws SQLException {
        checkOpen();
        // Pages are fetched lazily, only once the buffer is drained. An empty page returns null
        // even while more pages are possible.
        if (bufferPos >= rowBuffer.size()) {
            if (exhausted) {
                return null;
            }
            fetchNextPage();
            if (bufferPos >= rowBuffer.size()) {
                return null;
            }
        }
        return rowBuffer.get(bufferPos++);
    }

    private void fetchNextPage() throws SQLException {
        RestAdapter adapter = restAPI.getAdapter();
        // A next link is used verbatim, so the filter, order, offset and page size are not
        // reapplied to later pages.
        boolean usedNextLink = nextPageUrl != null;
        String url = usedNextLink
                ? nextPageUrl
                : adapter.buildRequestUrl(entity, filter, orderBy, offset, pageSize, selectedColumns);
        String body = restAPI.callGET(url);
        if (entity.isTabularRowFormat()) {
            rowBuffer = JsonTabularRowExtractor.extractRows(body, entity, boundValues,
                    message -> jdbcStdoutLog.log("warn", message));
        } else {
            rowBuffer = JsonRowExtractor.extractRows(body, entity.getDataPath(), entity.getColumns());
        }
        RestBindingSupport.applyBoundValues(rowBuffer, boundValues);
        bufferPos = 0;
        logRowsFetched(rowBuffer.size(), filter, usedNextLink);
        RestPaginationDefinition pagination = entity.getPagination();
        // Without pagination, or with type "none", exactly one request is made.
        if (pagination == null || "none".equalsIgnoreCase(pagination.getType())) {
            exhausted = true;
            return;
        }
        if (pagination.isNextLinkType()) {
            String nextLink = JsonRowExtractor.extractNextLink(body, pagination.getNextLinkPath());
            nextPageUrl = nextLink;
            // nextPageUrl is stored even when null. An empty page ends paging even if a link is
            // present.
            if (rowBuffer.isEmpty() || nextLink == null) {
                exhausted = true;
            }
            return;
        }
        if (rowBuffer.isEmpty()) {
            exhausted = true;
            return;
        }
        // The offset advances by the rows received, not by pageSize. With pageSize 100, pages of
        // 100, 100 and 37 are requested at offsets 0, 100 and 200, and the short page ends paging.
        offset += rowBuffer.size();
        if (rowBuffer.size() < pageSize) {
            exhausted = true;
        }
    }

    /**
     * Closes the cursor and marks it as unusable.
     */
    public void close() {
        // The total is logged only on the first close after open.
        if (isOpen && entity != null) {
            jdbcStdoutLog.log("rows", "total " + totalRowsReceived + " table=" + entity.getName());
        }
        isOpen = false;
    }

    private void logRowsFetched(int count, String filter, boolean usedNextLink) {
        totalRowsReceived += count;
        StringBuilder message = new StringBuilder("fetched ").append(count)
                .append(" table=").append(entity.getName());
        if (usedNextLink) {
            message.append(" pagination=nextLink");
        } else {
            // This logs the offset of the page just fetched, because fetchNextPage advances it
            // only after logging.
            message.append(" offset=").append(offset);
        }
        if (filter != null && !filter.isEmpty()) {
            message.append(" filter=").append(filter);
        }
        jdbcStdoutLog.log("rows", message.toString());
    }

    private List<String> resolveSelectedColumns() {
        if (tableColumnList != null && !tableColumnList.isEmpty()) {
            List<String> selected = new ArrayList<>();
            for (JdbcColumnDescription column : tableColumnList) {
                if (column.getIsReferenced()) {
                    selected.add(column.getColumnName());
                }
            }
            // Null means no column restriction. This also covers the case where no listed column
            // is referenced.
            return selected.isEmpty() ? null : selected;
        }
        return null;
    }

    private void checkOpen() throws SQLException {
        if (!isOpen) {
            throw new SQLException("Cursor not open");
        }
    }

}
