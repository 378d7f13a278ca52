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
 * This class implements a JDBC ResultSet for a statement.
 *
 */
public class JdbcResultSetForStatement extends JdbcAbstractResultSet {
    /**
     * The current row.
     */
    private List<JdbcValue> row;

    /**
     * JDBC SQL statement implementation.
     */
    private JdbcSQL jdbcSQL;

    /**
     * The statement.
     */
    private JdbcStatementInterface statement;

    /**
     * This resultset's metadata.
     */
    private JdbcResultSetMetaData metaData;

    /**
     * Create a result set for a given JDBC SQL statement.
     * 
     * @param jdbcSQL The JDBC SQL statement implementation.
     * @param statement The statement.
     * @throws SQLException An error occurred creating this resultset.
     */
    public JdbcResultSetForStatement(JdbcSQL jdbcSQL, JdbcStatementInterface statement) throws SQLException {
        this.jdbcSQL = jdbcSQL;
        this.statement = statement;
        // The metadata is built once from the statement's column list. The column count checked in
        // getCell comes from it.
        this.metaData = new JdbcResultSetMetaData(jdbcSQL.getMetadataColumnList());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#next()
     */
    @Override
    public boolean next() throws SQLException {
        try {
            // Started before checkClosed, so the finally block stops the timer even when the set
            // is closed or fetch throws.
            statement.getConnection().startTotalTimer();
            checkClosed();
            row = jdbcSQL.fetch();
            // This runs on every successful fetch call, including the last one where fetch returns
            // null.
            statement.getConnection().incRowCount();
            // A null row marks the end. It stays null, so getCell rejects later reads.
            return row != null;
        } finally {
            statement.getConnection().stopTotalTimer();
        }
    }

    /**
     * Get a cell.
     * 
     * @param columnIndex Cells colum index.
     * @return Cells value.
     * @throws SQLException An error occurred reading the cell.
     */
    private JdbcValue getCell(int columnIndex) throws SQLException {
        checkClosed();
        if (row == null) {
            throw new JdbcSQLException("Cannot read past end of cursor");
        }
        // Indexes are 1-based against the metadata column count. With 3 columns, 1 to 3 are valid
        // and index 3 reads row.get(2).
        if ((columnIndex <= 0) || (columnIndex > getMetaData().getColumnCount())) {
            throw new JdbcSQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
        JdbcValue jdbcValue = row.get(columnIndex - 1);
        // A missing cell becomes JdbcValue.NULL, so callers never receive a Java null from here.
        if (jdbcValue == null) {
            jdbcValue = JdbcValue.NULL;
        }
        return jdbcValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int)
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        checkClosed();
        JdbcValue jdbcValue = getCell(columnIndex);
        // The NullToEmptyStrings client info selects a mode. "true" or "empty" turns SQL NULL into
        // "", and "true" also returns Boolean and Double values as strings. "null" turns empty
        // values into null. Any other setting, or none, leaves values unchanged.
        String nullStringsToEmpty = statement.getConnection().getClientInfo("NullToEmptyStrings");
        // Both the NULL constant and a wrapper holding a null value count as SQL NULL.
        if ((jdbcValue == JdbcValue.NULL) || (jdbcValue.getValue() == null)) {
            if ("true".equalsIgnoreCase(nullStringsToEmpty) || "empty".equalsIgnoreCase(nullStringsToEmpty)) {
                return "";
            }
            return null;
        }
        if (((jdbcValue.getValue() instanceof Boolean) || (jdbcValue.getValue() instanceof Double)) && "true".equalsIgnoreCase(nullStringsToEmpty)) {
            return jdbcValue.getValue().toString();
        }
        // This tests the string form, so it applies to any value type that prints as empty.
        if ("null".equalsIgnoreCase(nullStringsToEmpty) && (jdbcValue.getValue().toString().length() == 0)) {
            return null;
        }
        return jdbcValue.getValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getMetaData()
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet#getColumnIndex(java.lang.String)
     */
    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Unlike the list result sets, the label is not lowercased, so it must match the case
        // stored in the metadata.
        return metaData.getColumnIndex(columnLabel);
    }
}
