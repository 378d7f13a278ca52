/*
 * Exposes the rows of an executed statement: the metadata is built once from the JdbcSQL column
 * list, and each next() fetches one row as a list of JdbcValue. readObject() then turns a cell
 * into the Object handed to the caller, adjusted by the connection's NullToEmptyStrings client
 * info. Closing the result also closes the JdbcSQL.
 */
package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;
import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.JdbcStatementInterface;
import de.galvevel.jdbc.rest.sql.JdbcSQL;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementiert die JdbcAbstractResultSet für die Ergebnisse eines Statements.
 * Die Metadaten werden bei der Erzeugung aus der Spaltenliste von JdbcSQL übernommen.
 * Die Zeilen werden von next() über JdbcSQL.fetch() gelesen.
 */
public class JdbcResultSetForStatement extends JdbcAbstractResultSet {

    /**
     * Current row; null before the first fetch and after the last.
     */
    private List<JdbcValue> row;
    private JdbcSQL jdbcSQL;
    private JdbcStatementInterface statement;
    private JdbcResultSetMetaData metaData;

    public JdbcResultSetForStatement(JdbcSQL jdbcSQL, JdbcStatementInterface statement) throws SQLException {
        this.jdbcSQL = jdbcSQL;
        this.statement = statement;
        this.metaData = new JdbcResultSetMetaData(jdbcSQL.getMetadataColumnList());
    }

    @Override
    public boolean next() throws SQLException {
        try {
            // The timer stops in finally, so it ends even when checkClosed() or fetch() throws;
            // the row count goes up on every call, including the last one that returns null.
            statement.getConnection().startTotalTimer();
            checkClosed();
            row = jdbcSQL.fetch();
            statement.getConnection().incRowCount();
            return row != null;
        } finally {
            statement.getConnection().stopTotalTimer();
        }
    }

    private JdbcValue getCell(int columnIndex) throws SQLException {
        checkClosed();
        if (row == null) {
            throw new JdbcSQLException("Cannot read past end of cursor");
        }
        // Column indexes are 1-based and checked against the metadata column count, then shifted
        // by one into the row list.
        if (columnIndex <= 0 || columnIndex > getMetaData().getColumnCount()) {
            throw new JdbcSQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
        JdbcValue value = row.get(columnIndex - 1);
        if (value == null) {
            value = JdbcValue.NULL;
        }
        return value;
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        JdbcValue v = getCell(columnIndex);
        // "true" or "empty" turn missing values into ""; "true" also returns Boolean and Double
        // values as text, e.g. 1.5 as "1.5"; "null" turns values with empty text into null.
        String nullToEmpty = statement.getConnection().getClientInfo("NullToEmptyStrings");
        if (v == JdbcValue.NULL || v.getValue() == null) {
            if ("true".equalsIgnoreCase(nullToEmpty) || "empty".equalsIgnoreCase(nullToEmpty)) {
                return "";
            }
            return null;
        }

        /*
         * Bei NullToEmptyStrings=true werden Boolean- und Double-Werte als Text geliefert
         */
        if ((v.getValue() instanceof Boolean || v.getValue() instanceof Double) && "true".equalsIgnoreCase(nullToEmpty)) {
            return v.getValue().toString();
        }
        if ("null".equalsIgnoreCase(nullToEmpty)) {
            if (v.getValue().toString().length() == 0) {
                return null;
            }
        }
        return v.getValue();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Unlike the list result sets, the label is passed on without lower-casing.
        return metaData.getColumnIndex(columnLabel);
    }

    @Override
    public void close() throws SQLException {
        // The JdbcSQL is closed only while this result still reports itself open.
        if (!isClosed()) {
            jdbcSQL.close();
        }
        super.close();
    }
}
