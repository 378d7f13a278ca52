/*
 * Exposes the rows of a parsed SQL statement through JDBC. next() pulls one row at a time from
 * JdbcSQL.fetch(), getCell() picks a value from the cached row, and readObject() adjusts null and
 * empty values according to the connection's "NullToEmptyStrings" client info. The statement
 * supplies the row limit and the connection, which times each next() call and counts fetches.
 * Metadata is built once from the statement's column list.
 */
package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.JdbcValue;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;
import de.galvevel.jdbc.json.base.exception.JdbcSQLException;
import de.galvevel.jdbc.json.base.intrfc.JdbcStatementInterface;
import de.galvevel.jdbc.json.sql.JdbcSQL;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ResultSetInterface to Query and suchlike
 */
public class JdbcResultSetForStatement extends JdbcAbstractResultSet {

    //Row cache
    private List<JdbcValue> row;

    //Parsed SQL statement
    private JdbcSQL jdbcSQL;

    //JdbcStatment
    private JdbcStatementInterface statement;

    //Statement cursor metadata
    private JdbcResultSetMetaData metaData;

    //Number of fetched rows
    private int returnedRows;

    /**
     * Constructor
     *
     * @param jdbcSQL Parsed SQL statement
     * @param statement JdbcStatement to count rows
     * @throws SQLException On error
     */
    public JdbcResultSetForStatement(JdbcSQL jdbcSQL, JdbcStatementInterface statement) throws SQLException {
        this.jdbcSQL = jdbcSQL;
        this.statement = statement;

        //Create metadata
        this.metaData = new JdbcResultSetMetaData(jdbcSQL.getMetadataColumnList());
    }

    @Override
    public boolean next() throws SQLException {
        // The timer is stopped in finally, so it stays balanced even when checkClosed() or fetch()
        // throws.
        try {
            statement.getConnection().startTotalTimer();
            checkClosed();

            int maxRows = statement.getMaxRows();
            // A maxRows of 0 or less means no limit. With maxRows 2, the third call returns false
            // without fetching and clears the cached row.
            if (maxRows > 0 && returnedRows >= maxRows) {
                row = null;
                return false;
            }

            //Get next row from jdbcSQL
            row = jdbcSQL.fetch();
            // The count rises for every fetch, including the last one that yields null.
            statement.getConnection().incRowCount();

            if (row != null) {
                returnedRows++;
            }

            return row != null;
        } finally {
            statement.getConnection().stopTotalTimer();
        }
    }

    /**
     * Get cell based on column index.
     *
     * @param columnIndex 1-based column index
     *
     * @return JDBCValue
     *
     * @throws SQLException On error
     */
    private JdbcValue getCell(int columnIndex) throws SQLException {
        checkClosed();

        // row is null both before the first next() and after the end, so both cases land here.
        if (row == null) {
            throw new JdbcSQLException("Cannot read past end of cursor");
        }
        if (columnIndex <= 0 || columnIndex > this.getMetaData().getColumnCount()) {
            throw new JdbcSQLException("Column index \"" + columnIndex + "\" out of bounds");
        }

        //Get value
        JdbcValue jdbcValue = row.get(columnIndex - 1);

        //Return
        return (jdbcValue == null) ? JdbcValue.NULL : jdbcValue;
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        JdbcValue jdbcValue = getCell(columnIndex);
        // The setting "true" turns null into "" and Boolean or Double values into strings, "empty"
        // only turns null into "", and "null" turns empty strings into null. Any other setting
        // returns values as they are.
        String nullStringsToEmptyStrings = statement.getConnection().getClientInfo("NullToEmptyStrings");

        //NULL or non null values
        if (jdbcValue == JdbcValue.NULL || jdbcValue.getValue() == null) {
            return ("true".equalsIgnoreCase(nullStringsToEmptyStrings) || ("empty".equalsIgnoreCase(nullStringsToEmptyStrings))) ? "" : null;
        } else if (jdbcValue.getValue() instanceof Boolean || jdbcValue.getValue() instanceof Double) {
            return ("true".equalsIgnoreCase(nullStringsToEmptyStrings)) ? jdbcValue.getValue().toString() : jdbcValue.getValue();
        } else {
            //Return empty strings as NULL
            if (("null".equalsIgnoreCase(nullStringsToEmptyStrings)) && jdbcValue.getValue().toString().length() == 0) {
                return null;
            }
            return jdbcValue.getValue();
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return this.metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Unlike the other result sets, this one passes the label on without lower-casing it.
        return metaData.getColumnIndex(columnLabel);
    }
}
