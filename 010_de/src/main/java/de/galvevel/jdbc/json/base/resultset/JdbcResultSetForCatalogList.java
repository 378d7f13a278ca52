/*
 * Serves the catalog list as a fixed result set of one row with one column, table_cat, whose value
 * is "datasqill". The position counter starts before the row, next() moves it forward, and
 * readObject() answers only while it sits on row 0.
 */
package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcColumnDescription;
import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ResultSetInterface to supply a one row ResultSet for access
 * to the JDBC datasqill catalog.
 */
public class JdbcResultSetForCatalogList extends JdbcAbstractResultSet {

    private final static List<JdbcColumnDescription> COLUMNS = List.of(
            new JdbcColumnDescription("table_cat", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()));
    private final JdbcResultSetMetaData metaData = new JdbcResultSetMetaData(COLUMNS);
    /**
     * -1 means before the first row, and 0 is the only readable row.
     */
    private int position = -1;

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // The first call gives 0 < 1, so true; every later call leaves position at 1 or more, so
        // false.
        return ++position < 1;
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        if (position != 0) {
            throw new SQLException("Cannot read past end of cursor");
        }
        switch (columnIndex) {
            case 1:
                return "datasqill";
            default:
                throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // The label is lower-cased before lookup, so "TABLE_CAT" and "table_cat" both use the key
        // "table_cat".
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
