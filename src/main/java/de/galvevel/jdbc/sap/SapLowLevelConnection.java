/*
 * Opens an SAP session through SapAPI from a JDBC URL and properties, hands out SapCursor objects
 * that share that SapAPI, and answers metadata queries for tables, columns and primary keys. The
 * table list is loaded from SAP once and cached for the connection's lifetime, while columns and
 * keys are fetched per call for each matching table. SQL LIKE patterns are turned into regular
 * expressions matched against lower-cased names. createCursor and the metadata calls require that
 * open has succeeded and close has not been called since.
 */
package de.galvevel.jdbc.sap;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;

import de.galvevel.jdbc.sap.api.SapAPI;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForColumnList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForPkList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForTableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * SAP connection implementation.
 *
 */
public class SapLowLevelConnection implements LowLevelConnectionInterface {

    /**
     * Set only after open has fully succeeded; close only clears it.
     */
    private boolean open;
    private SapAPI sapAPI;
    /**
     * Filled by getMatchedTables on first use and never refreshed.
     */
    private List<JdbcTableDescription> sapTables;

    /** For use by cursor when executing RFC. */
    public SapAPI getSapAPI() {
        return sapAPI;
    }

    @Override
    public void open(String url, Properties properties, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        sapAPI = new SapAPI();
        // Connection string: the part of the URL after "jdbc:sap:"
        String appDirName = url.substring(SapDetails.URL_LEADIN.length());
        // With the URL "jdbc:sap:abc" the value handed to init is "abc".
        try {
            sapAPI.init(appDirName, properties, ioPerformanceLogger);
            // The optional property sapVerifyRfc set to true makes open fail early if RFC_PING
            // cannot be run.
            if ("true".equalsIgnoreCase(properties.getProperty("sapVerifyRfc"))) {
                verifyRfcConnection();
            }
        } catch (Exception e) {
            // Any failure, from init or from the ping, is wrapped, and open stays false.
            throw new SQLException("Failed to initialize SAP connection: " + e.getMessage(), e);
        }
        open = true;
    }

    /** Verify connection via standard RFC_PING. */
    private void verifyRfcConnection() throws Exception {
        // Looks up the JCo destination whose name SapAPI reports and runs the standard function
        // there; any error propagates to open.
        JCoDestination dest = JCoDestinationManager.getDestination(sapAPI.getDestinationName());
        JCoFunction ping = dest.getRepository().getFunction("RFC_PING");
        ping.execute(dest);
        // Success is logged to standard error only when the system property sap.debug is true.
        if ("true".equalsIgnoreCase(System.getProperty("sap.debug"))) {
            System.err.println("[SAP] verifyRfc: RFC_PING OK");
        }
    }

    @Override
    public void close() throws SQLException {
        if (!open) {
            return;
        }
        // Only the flag is cleared; SapAPI and the cached table list are kept.
        open = false;
    }

    @Override
    public LowLevelCursorInterface createCursor() throws SQLException {
        if (!open) {
            throw new JdbcSQLException("SapConnection is closed");
        }
        return new SapCursor(this);
    }

    private List<JdbcTableDescription> getMatchedTables(String schemaPattern, String tableNamePattern) throws SQLException {
        if (sapTables == null) {
            try {
                sapTables = sapAPI.getTableList();
            } catch (Exception e) {
                throw new SQLException("Failed to get table list from SAP: " + e.getMessage(), e);
            }
        }
        List<JdbcTableDescription> found = new ArrayList<>();
        // Translates a LIKE pattern into a regex: the text is lower-cased, each % becomes .* and
        // each _ matches one character, with literal parts quoted by \Q and \E; e.g. "ab%" gives
        // \Qab\E.*\Q\E, which matches any lower-cased name starting with "ab". A null or empty
        // pattern disables the table filter.
        String tablePat = (tableNamePattern == null || tableNamePattern.isEmpty()) ? null : tableNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q");
        tablePat = tablePat == null ? null : "\\Q" + tablePat + "\\E".replace("\\Q\\E", "");
        // For schemas "%" also disables the filter, so tables whose schema is null are kept.
        String schemaPat = (schemaPattern == null || schemaPattern.isEmpty() || "%".equals(schemaPattern)) ? null : schemaPattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q");
        schemaPat = schemaPat == null ? null : "\\Q" + schemaPat + "\\E".replace("\\Q\\E", "");
        Pattern tablePattern = tablePat != null ? Pattern.compile(tablePat) : null;
        Pattern schemaP = schemaPat != null ? Pattern.compile(schemaPat) : null;
        for (JdbcTableDescription t : sapTables) {
            if (tablePattern != null && !tablePattern.matcher(t.getTableName().toLowerCase()).matches()) {
                continue;
            }
            // A null schema is compared as an empty string.
            if (schemaP != null && !schemaP.matcher(t.getTableSchem() != null ? t.getTableSchem().toLowerCase() : "").matches()) {
                continue;
            }
            found.add(t);
        }
        return found;
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        if (!open) {
            throw new JdbcSQLException("SapConnection is closed");
        }
        return new JdbcResultSetForTableList(getMatchedTables(schemaPattern, tableNamePattern));
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        if (!open) {
            throw new JdbcSQLException("SapConnection is closed");
        }
        List<JdbcTableDescription> tables = getMatchedTables(schemaPattern, tableNamePattern);
        List<JdbcColumnDescription> cols = new ArrayList<>();
        for (JdbcTableDescription t : tables) {
            try {
                // Columns are requested from SAP for every matched table on each call; the first
                // failure aborts the whole call.
                cols.addAll(sapAPI.getTableColumns(t.getTableSchem(), t.getTableName()));
            } catch (Exception e) {
                throw new SQLException("Failed to get columns for " + t.getTableName() + ": " + e.getMessage(), e);
            }
        }
        // The column filter is applied after fetching and uses the same LIKE-to-regex translation
        // as getMatchedTables.
        if (columnNamePattern != null && !columnNamePattern.isEmpty() && !"%".equals(columnNamePattern)) {
            String colPat = (columnNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q"));
            colPat = "\\Q" + colPat + "\\E".replace("\\Q\\E", "");
            Pattern colPattern = Pattern.compile(colPat);
            cols.removeIf(c -> !colPattern.matcher((c.getColumnName() != null ? c.getColumnName() : "").toLowerCase()).matches());
        }
        return new JdbcResultSetForColumnList(cols);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        if (!open) {
            throw new JdbcSQLException("SapConnection is closed");
        }
        List<JdbcTableDescription> tables = getMatchedTables(schemaPattern, tableNamePattern);
        List<JdbcPkListDescription> pks = new ArrayList<>();
        for (JdbcTableDescription t : tables) {
            try {
                // Failures for a single table are ignored and null lists skipped, so the result
                // holds only the keys that could be read.
                List<JdbcPkListDescription> list = sapAPI.getTablePkList(t.getTableSchem(), t.getTableName());
                if (list != null) {
                    pks.addAll(list);
                }
            } catch (Exception ignored) {
            }
        }
        return new JdbcResultSetForPkList(pks);
    }

    @Override
    public ResultSet getViewDependency() throws SQLException {
        if (!open) {
            throw new JdbcSQLException("SapConnection is closed");
        }
        throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");
    }
}
