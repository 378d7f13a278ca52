/*
 * Generic in-memory result set: each Object[] in rows is one row with its values in column order,
 * and the column descriptions only feed the metadata. The list is held by reference, so it is read
 * as it stands whenever next() and readObject() run.
 */
package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcColumnDescription;
import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class JdbcResultSetForRows extends JdbcAbstractResultSet {

    private final List<Object[]> rows;
    private final JdbcResultSetMetaData metaData;
    private int position;

    public JdbcResultSetForRows(List<JdbcColumnDescription> columns, List<Object[]> rows) {
        this.rows = rows;
        this.metaData = new JdbcResultSetMetaData(columns);
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        return ++position < rows.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Rejects reads both before the first next() (position -1) and after the last row.
        if (position < 0 || position >= rows.size()) {
            throw new SQLException("Cannot read past end of resultset");
        }
        Object[] row = rows.get(position);
        // Bounds come from the row's own length, not from the metadata; column 1 maps to row[0].
        if (columnIndex <= 0 || columnIndex > row.length) {
            throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
        return row[columnIndex - 1];
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
