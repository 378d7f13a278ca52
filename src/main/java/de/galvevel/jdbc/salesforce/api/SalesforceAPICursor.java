/*
 * Runs a query as a Salesforce Bulk API query job over HTTP and hands its CSV results back one row
 * at a time. open posts the job, polls its state once a second until it leaves InProgress and
 * UploadComplete, then fetches the first page and keeps the lowercased header row. nextRow serves
 * records from an in-memory page of lines, fetching the next page with the Sforce-Locator value
 * when the current one is used up, and splitCsv turns one record, possibly spread over several
 * lines, into fields. close deletes the job. open must come first: it sets jobId, the performance
 * logger and the open flag that the other calls rely on.
 */
package de.galvevel.jdbc.salesforce.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SalesforceAPICursor {

    /**
     * Used for maxRecords on each result page when no fetch size, or a null one, is given.
     */
    private static final int DEFAULT_FETCH_SIZE = 10_000;

    // CSV mode variables
    private static final char QUOTE = '"';
    private static final char DELIMITER = ',';
    /**
     * Put back between physical lines of a quoted field, because readLine drops line breaks, so
     * CRLF inside a value comes back as a bare newline.
     */
    private static final char NL = '\n';
    private SalesforceAPI salesforceAPI;
    private final String jobQueryEndpoint;
    private int fetchSize;
    private String token;
    private String jobId;

    /**
     * Sforce-Locator header of the last page; the literal text "null" marks the final page, and a
     * null field means no page has been fetched yet.
     */
    private String readLocator;

    /**
     * Records on the current page plus one for its header line, so it can be compared directly
     * with rowNo.
     */
    private int numberOfRecords;

    /**
     * lineNo indexes the next physical line in lineBuffer, while rowNo counts logical records
     * taken from the current page, header included; the two drift apart when a quoted field spans
     * lines.
     */
    private int lineNo;
    private int rowNo;

    /**
     * Holds every line of the current result page; it is replaced on each fetch.
     */
    private List<String> lineBuffer;

    private List<String> headerLine;

    /**
     * Set by open just before the header is read and cleared by close; nextRow refuses to run
     * while it is false.
     */
    private boolean isOpen = false;

    private IOPerformanceLogger ioPerformanceLogger;
    private JdbcStdoutLog jdbcStdoutLog;

    /**
     * Makes no request; the token is sent as a bearer credential on every later call.
     */
    public SalesforceAPICursor(JdbcStdoutLog jdbcStdoutLog,  SalesforceAPI salesforceAPI, String jobQueryEndpoint, Integer fetchSize, String token) {
        this.jdbcStdoutLog = jdbcStdoutLog;
        this.salesforceAPI = salesforceAPI;
        this.jobQueryEndpoint = jobQueryEndpoint;
        this.fetchSize = fetchSize == null ? DEFAULT_FETCH_SIZE: fetchSize;
        this.token = token;
    }


    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * Affects only page requests made after the call; rows already buffered are unchanged.
     */
    public void setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize == null ? DEFAULT_FETCH_SIZE: fetchSize;
    }


    /**
     * The cursor is marked closed before the DELETE, so nextRow fails afterwards even if deleting
     * the job throws.
     */
    public void close() throws SQLException {
        isOpen =false;
        if (jobId == null) {
            return; // never opened: there is no query job to delete
        }

        HttpURLConnection httpConnection = null;
        try {
            // A non-null jobId means open already stored the logger, so this timer call has a
            // target.
            ioPerformanceLogger.startIOTimer();
            URL url = new URL(jobQueryEndpoint + this.jobId);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("DELETE");

            httpConnection.setRequestProperty("Authorization", "Bearer " + token);
            httpConnection.setRequestProperty("Accept-Language", "de");

            httpConnection.setDoOutput(true);
            httpConnection.connect();
            // Reading the response code makes the DELETE actually go out; the code itself is
            // ignored.
            httpConnection.getResponseCode();

            httpConnection.disconnect();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            ioPerformanceLogger.stopIOTimer();
        }
    }

    /**
     *
     * read and parse next row from salesforce query.
     *
     * @return the fields of the next row, or null if no more rows are available
     * @throws SQLException if the cursor is not open or the data cannot be fetched
     */
    public List<String> nextRow() throws SQLException {
        return nextRow(true);
    }

    /**
     * logPerformance is false when open calls this, because open already runs the I/O timer around
     * the whole setup.
     */
    private List<String> nextRow(boolean logPerformance) throws SQLException {
        checkOpen();
        try {
            // The current page is used up, or nothing is fetched yet (both counters start at 0).
            if (rowNo >= numberOfRecords) {
                String urlString = jobQueryEndpoint + this.jobId + "/results?maxRecords=" + fetchSize;

                // After the last page the service reports the locator as "null", so there are no
                // more rows and the caller gets null.
                if (rowNo != 0 && "null".equals(readLocator)) {
                    return null;
                }

                if (rowNo != 0) {
                    // we already received a prior response
                    // use locator for read more records and recalculate number of records
                    urlString += "&locator=" + readLocator;
                }

                URL url = new URL(urlString);

                try {
                    if (logPerformance) {
                        ioPerformanceLogger.startIOTimer();
                    }

                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestMethod("GET");

                    httpConnection.setRequestProperty("accept", "text/csv");
                    httpConnection.setRequestProperty("Authorization", "Bearer " + token);
                    httpConnection.setRequestProperty("Accept-Language", "de");

                    httpConnection.setDoOutput(true);
                    httpConnection.connect();

                    int responseCode = httpConnection.getResponseCode();
                    // Any non-200 reply becomes an SQLException carrying the status line and the
                    // error body.
                    if (responseCode != 200) {
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                                httpConnection.getErrorStream(), StandardCharsets.UTF_8))) {
                            throw new SQLException("Error while fetching next chunk of data. HttpCode="
                                    + responseCode + ". Message=" + httpConnection.getResponseMessage() + "\n"
                                    + br.lines().parallel().collect(Collectors.joining("\n")));
                        }
                    }

                    readLocator = httpConnection.getHeaderField("Sforce-Locator");
                    numberOfRecords = Integer.valueOf(httpConnection.getHeaderField("Sforce-NumberOfRecords"));

                    // Example: a page with 10000 records gives 10001, so the page counts as
                    // finished once the header and all 10000 rows have been consumed.
                    numberOfRecords ++; // count header line

                    try (BufferedReader rowReader
                                 = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8))) {
                        lineBuffer = new ArrayList<>();
                        String line;
                        while ((line = rowReader.readLine()) != null) {
                            lineBuffer.add(line);
                        }
                    }
                } finally {
                    if (logPerformance) {
                        ioPerformanceLogger.stopIOTimer();
                    }
                }

                if (rowNo != 0) {
                    rowNo = 1;  // in case of fetch next we read header line again, but have to ignore it, cause it already started with header line (from first query)
                }
                lineNo = rowNo;
            }
            // On the first page rowNo is 0 here, so this call returns the header line that open
            // keeps.
            return splitCsv();

        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Resets paging state so a cursor can be reopened; errors from creating the job, polling or
     * reading the first page surface as SQLException.
     */
    public void open(String query, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        this.ioPerformanceLogger = ioPerformanceLogger;

        lineNo = 0;
        rowNo = 0;
        readLocator = null;
        numberOfRecords = 0;

        HttpURLConnection httpConnection = null;
        boolean connected = false;
        try {
            ioPerformanceLogger.startIOTimer();

            URL url = new URL(jobQueryEndpoint);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("POST");

            httpConnection.setRequestProperty("Authorization", "Bearer " + token);
            httpConnection.setRequestProperty("Accept-Language", "de");
            // StandardCharsets.UTF_8 prints as "UTF-8", giving application/json;charset=UTF-8.
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=" + StandardCharsets.UTF_8);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode requestNode = mapper.createObjectNode();
            requestNode.put("operation", "query");
            requestNode.put("query", query);
            requestNode.put("contentType", "CSV");

            String request = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(requestNode);

            // send request body
            httpConnection.setDoOutput(true);
            // Writing the body opens the connection; connected is set only afterwards, so finally
            // disconnects just a connection that was used.
            httpConnection.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            connected = true;

            int responseCode = httpConnection.getResponseCode();
            if (responseCode != 200) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(
                        httpConnection.getErrorStream(), StandardCharsets.UTF_8))
                ) {
                    throw new SQLException("Error while sending query. HttpCode="
                            + responseCode + ". Message=" + httpConnection.getResponseMessage() + "\n"
                            + br.lines().parallel().collect(Collectors.joining("\n")));
                }
            }

            try (Reader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8))) {
                JsonNode jsonResponse = salesforceAPI.parseJson(in);
                if (jsonResponse != null) {
                    jdbcStdoutLog.log("cursor", "lowlevel open. state = " + jsonResponse.get("state").asText());

                    // A job that fails at creation is reported with the service's errorMessage.
                    if ("Failed".equals(jsonResponse.get("state").asText())) {
                        jdbcStdoutLog.log("cursor", "lowlevel open. response = " + jsonResponse);

                        throw new SQLException("Job creation failed. Message: " + jsonResponse.get("errorMessage").asText());
                    }

                    Set<String> jobBusy = new HashSet<>();
                    jobBusy.add("InProgress");
                    jobBusy.add("UploadComplete");

                    jobId = jsonResponse.get("id").asText();

                    // An empty id is rejected here, before any status request is made.
                    if (jobId == null || jobId.length() == 0) {
                        throw new SQLException("cannot retrieve jobId from query job execution response");
                    }


                    // Sleeps one second between polls with no upper limit; getJobStatus throws if
                    // the job reaches Failed, and an interrupt ends the wait as SQLException.
                    while(jobBusy.contains(getJobStatus())) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new SQLException(e.getMessage(), e);
                        }
                    }
                }

                // Must come before the header fetch, since nextRow checks this flag.
                isOpen = true;

                // The first page is fetched without its own timing; column names are lowercased in
                // place.
                headerLine = nextRow(false);
                for (int i = 0; i < headerLine.size(); i++) {
                    headerLine.set(i, headerLine.get(i).toLowerCase());
                }
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            if (connected) {
                httpConnection.disconnect();
            }
            // The one timed span covers job creation, every status poll and the first page
            // download.
            ioPerformanceLogger.stopIOTimer();
        }
    }

    private void checkOpen() throws SQLException {
        if (!isOpen) {
            throw new SQLException("Salesforce cursor is not initialized");
        }
    }

    /**
     * Returns the job's current state text from a GET on the job resource, throwing instead when
     * the state is Failed or the body cannot be parsed.
     */
    private String getJobStatus() throws SQLException {
        HttpURLConnection httpConnection = null;
        boolean connected = false;
        try {
            URL url = new URL(jobQueryEndpoint + this.jobId);

            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("accept", "application/json");
            httpConnection.setRequestProperty("Accept-Language", "de");
            httpConnection.setRequestProperty("Authorization", "Bearer " + token);

            httpConnection.setDoOutput(true);
            httpConnection.connect();
            connected = true;

            try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8))) {
                JsonNode jsonResponse = salesforceAPI.parseJson(in);

                if (jsonResponse == null) {
                    throw new SQLException("token cannot be found in the authorization response");
                }

                jdbcStdoutLog.log("cursor", "getJobStatus. state = " + jsonResponse.get("state").asText());

                jdbcStdoutLog.log("cursor", "getJobStatus open. response = " + jsonResponse);

                if ("Failed".equals(jsonResponse.get("state").asText())) {
                    throw new SQLException("Job creation failed. Message: " + jsonResponse.get("errorMessage").asText());
                }

                return jsonResponse.get("state").asText();
            }

        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            if (connected) {
                httpConnection.disconnect();
            }
        }
    }

    /**
     * Parses one logical CSV record starting at lineBuffer[lineNo], pulling in further lines while
     * a quoted field is open. Example: lines a,"x and y",b give ["a", "x\ny", "b"]; "a""b" gives
     * a"b.
     */
    private List<String> splitCsv() throws SQLException {
        List<String> result  = new ArrayList<>();

        StringBuilder curField = new StringBuilder();
        boolean inQuotes = false;
        boolean hasQuotes = false;
        boolean inField = false;

        // rowNo counts records, not lines, so a record spanning three lines adds one here but
        // three to lineNo.
        rowNo ++;

        do {
            // inner multiline control
            String line = lineBuffer.get(lineNo ++);

            if (inQuotes) {
                curField.append(NL);
            }

            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                // Inside quotes a doubled quote stands for one literal quote; the second one is
                // skipped.
                if (inQuotes && ch == QUOTE && i + 1 < line.length() && line.charAt(i + 1) == QUOTE) {
                    // escaped quote
                    i++;
                    curField.append(QUOTE);
                } else if (!inQuotes && ch == DELIMITER) {
                    // end of field
                    result.add(curField.toString());
                    curField.setLength(0);
                    // Cleared so the next field may be unquoted.
                    hasQuotes = false;
                    inField = false;
                } else if (!inField) {
                    // start of field
                    inField = true;
                    // Only a quote at the very start of a field opens quoted mode; a quote later
                    // in an unquoted field is kept as text.
                    if (ch == QUOTE) {
                        inQuotes = true;
                        hasQuotes = true;
                    } else {
                        curField.append(ch);
                    }
                } else if (inQuotes && ch == QUOTE) {
                    // closing quote
                    inQuotes = false;
                } else if (inQuotes || !hasQuotes) {
                    // normal char in field
                    curField.append(ch);
                } else {
                    // Reached when text follows a closing quote, e.g. "a"x; the position is
                    // 1-based within the current physical line.
                    throw new SQLException("unexpected character outside quotes at character position " + (i+1));
                }
            }
        } while (inQuotes);
        // The last field has no trailing delimiter, so it is added here; a trailing comma
        // therefore yields a final empty field and an empty line yields one empty field.
        result.add(curField.toString());

        return result;
    }

}
