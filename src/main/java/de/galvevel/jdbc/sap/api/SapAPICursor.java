package de.galvevel.jdbc.sap.api;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SapAPICursor follows the ResultSet cursor pattern to serve the result data row by row.
 */
public class SapAPICursor
{
    /** Delimiter the RFC uses to separate the fields within a returned DATA row. */
    private static final String SAP_DELIMITER = "\u0006";

    private final String destinationName;

    private JCoFunction readTab;

    private JCoTable dataTable;

    private int rowIndex;

    private int rowCount;

    private List<String> fieldNames;

    private boolean executed;
    /** default if no row limit (rownumber &lt; 10 etc.) is specified in the WHERE clause */
    private static final int DEFAULT_ROWCOUNT = 1000000;

    public SapAPICursor(SapAPI sapAPI)
    {
        destinationName = sapAPI.getDestinationName();
    }

    /** Gets the part of the WHERE condition that is a valid RFC OPTIONS expression (excludes rownumber-only parts).
     * WHERE NR_CUA_EXT in ('2100048','2100047') and rownumber &lt; 10 =&gt; NR_CUA_EXT in ('2100048','2100047') */
    private static String filterOutRowLimitFromWhere(String whereCondition)
    {
        if (whereCondition == null || whereCondition.isEmpty())
            return null;
        // the conditions joined by "and" are removed first so that no dangling "and" remains
        String result = whereCondition
            .replaceAll("(?i)\\s*and\\s*rownumber\\s*(<=?|<)\\s*\\d+", "")
            .replaceAll("(?i)rownumber\\s*(<=?|<)\\s*\\d+\\s*and\\s*", "")
            .replaceAll("(?i)rownumber\\s*(<=?|<)\\s*\\d+\\s*", "")
            .trim();
        if ( result.isEmpty() )
            return null;
        return result;
    }

    /** Gets the row limit from WHERE. Supports rownumber &lt; n and rownumber &lt;= n. */
    private static int parseRowLimitFromWhere(String whereCondition)
    {
        if (whereCondition == null || whereCondition.isEmpty())
            return DEFAULT_ROWCOUNT;
        Pattern p = Pattern.compile("rownumber\\s*(<=?|<)\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(whereCondition);
        if (m.find())
        {
            int n = Integer.parseInt(m.group(2));
            return m.group(1).contains("=") ? n : n - 1;
        }
        return DEFAULT_ROWCOUNT;
    }

    /** Opens a cursor. Always runs the RFC call: - filters the RFC call based on the where conditions to avoid
     * transferring huge unnecessary tables - data are requested compressed (except for RFC_READ_TABLE)
     * @param functionModule SAP function module for reading a table like ZRFC_READ_TABLE.
     * @param tableName Table to be read via the RFC.
     * @param whereCondition WHERE clause for the RFC_READ_TABLE call
     * @param fieldNames Field names to be passed in the FIELDS table of the RFC call.
     * @param ioPerformanceLogger Times the SAP call; a null value can be passed to skip the timing.
     * @throws SQLException if the function module is missing or the RFC call fails */
    public void open(String functionModule, String tableName, String whereCondition, List<String> fieldNames,
        IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        this.fieldNames = (fieldNames != null) ? fieldNames : new ArrayList<>();
        this.executed = false;
        try {
            if (ioPerformanceLogger != null) {
                ioPerformanceLogger.startIOTimer();
            }
            int rowLimit = parseRowLimitFromWhere(whereCondition);
            String optionsForRfc = filterOutRowLimitFromWhere(whereCondition);
            if ("true".equalsIgnoreCase(System.getProperty("sap.debug"))) {
                System.err.println("[SAP] ROWCOUNT=" + rowLimit + ", whereCondition=" + whereCondition);
            }
            JCoDestination destination = JCoDestinationManager.getDestination(this.destinationName);
            this.readTab = destination.getRepository().getFunction(functionModule);
            if (this.readTab == null) {
                throw new SQLException("SAP function module \"" + functionModule + "\" not found");
            }
            if ("ZRFC_READ_TABLE".equals(functionModule) || "RFC_READ_TABLE".equals(functionModule)
                    || "ZRFC_READ_TABLE_TEXT".equals(functionModule)) {
                this.readTab.getImportParameterList().setValue("QUERY_TABLE", tableName);
            }
            this.readTab.getImportParameterList().setValue("DELIMITER", SAP_DELIMITER);
            if (!"RFC_READ_TABLE".equals(functionModule)) {
                this.readTab.getImportParameterList().setValue("COMPRESS", "X");
            }
            this.readTab.getImportParameterList().setValue("ROWCOUNT", rowLimit);
            if (optionsForRfc != null && !optionsForRfc.isEmpty()) {
                String optionsTableName = "ZRFC_READ_TABLE_BSAD".equals(functionModule)
                        || "ZRFC_READ_TABLE_BSEG".equals(functionModule) ? "OPTIONS_BKPF" : "OPTIONS";
                JCoTable optionsTable = this.readTab.getTableParameterList().getTable(optionsTableName);
                for (String line : optionsForRfc.split("\\r?\\n")) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty()) {
                        optionsTable.appendRow();
                        optionsTable.setValue("TEXT", trimmed);
                    }
                }
            }
            if (!"DAUERBELEG_POSTEN".equalsIgnoreCase(tableName) && !this.fieldNames.isEmpty()) {
                JCoTable fieldsTable = this.readTab.getTableParameterList().getTable("FIELDS");
                for (String fieldName : this.fieldNames) {
                    fieldsTable.appendRow();
                    fieldsTable.setValue("FIELDNAME", fieldName);
                }
            }
            if (rowLimit < 1) {
                this.dataTable = null;
                this.rowCount = 0;
                this.rowIndex = 0;
                this.executed = true;
                return;
            }
            this.readTab.execute(destination);
            this.dataTable = this.readTab.getTableParameterList().getTable("DATA");
            this.rowCount = (this.dataTable != null) ? this.dataTable.getNumRows() : 0;
            this.rowIndex = 0;
            this.executed = true;
        }
        catch (AbapException e)
        {
            if ("TABLE_WITHOUT_DATA".equals(e.getKey())
                && !"true".equalsIgnoreCase(System.getProperty("sap.throwTableWithoutData")))
            {
                this.dataTable = null;
                this.rowCount = 0;
                this.rowIndex = 0;
                this.executed = true;
            }
            else
            {
                throw new SQLException("SAP RFC execution failed: " + e.getMessage(), e);
            }
        }
        catch (Exception e) {
            throw new SQLException("SAP RFC execution failed: " + e.getMessage(), e);
        }
        finally
        {
            if (ioPerformanceLogger != null)
                ioPerformanceLogger.stopIOTimer();
        }
    }

    /** Gets the next row of data; same logic and same calling conditions like for "java.sql.ResultSet.next()".
     * @return The string values of a row (split up into the string values for each column of the row). If the row
     *         has no data an empty list is returned; if no rows are left null is returned.
     * @throws SQLException declared for callers */
    public List<String> nextRow() throws SQLException {
        if (!this.executed || this.dataTable == null || this.rowIndex >= this.rowCount) {
            return null;
        }
        this.dataTable.setRow(this.rowIndex++);
        String raw = this.dataTable.getString(0);
        if (raw == null) {
            return new ArrayList<>();
        }
        String[] values = raw.split(SAP_DELIMITER, -1);
        return Arrays.asList(values);
    }

    /** Has to be executed to free resources after a cursor is not of any further use anymore. It can be called
     * multiple times without harm. */
    public void close() {
        this.readTab = null;
        this.dataTable = null;
        this.executed = false;
    }
}
