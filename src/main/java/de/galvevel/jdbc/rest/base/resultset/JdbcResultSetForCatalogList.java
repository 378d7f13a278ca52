/*
 * Serves a metadata result of exactly one row with a single VARCHAR column, table_cat, whose value
 * is the fixed text "datasqill".
 */
package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementiert die JdbcAbstractResultSet für die Abfrage der Liste aller zur Verfügung stehenden Catalogs.
 * Das Result Set liefert genau eine Zeile.
 */
public class JdbcResultSetForCatalogList extends JdbcAbstractResultSet {

    private static final List<JdbcColumnDescription> COLUMNS = List.of(
        new JdbcColumnDescription("table_cat", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()));

    private final JdbcResultSetMetaData metaData = new JdbcResultSetMetaData(COLUMNS);
    /**
     * -1 means before the first row; next() moves it to 0 for the one row, then past it.
     */
    private int position = -1;

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // The first call gives 0 < 1, which is true; every later call gives false.
        return ++position < 1;
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Only position 0 holds data, so reads before next() or after the end fail.
        if (position != 0) {
            throw new SQLException("Cannot read past end of cursor");
        }
        if (columnIndex != 1) {
            throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
        return "datasqill";
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // The label is lower-cased first, so "TABLE_CAT" finds the column.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
