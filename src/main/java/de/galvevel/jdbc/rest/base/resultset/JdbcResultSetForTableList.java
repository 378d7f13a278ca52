/*
 * Presents a list of table descriptions as a result set, one row per entry with ten columns. The
 * metadata comes from JdbcTableDescription, next() advances a position over the list, and
 * readObject() maps the 1-based column index to the matching getter of the current entry.
 */
package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementiert die JdbcAbstractResultSet für die Abfrage der Liste aller erreichbaren Tabellen
 * auf Basis von JdbcTableDescription.
 */
public class JdbcResultSetForTableList extends JdbcAbstractResultSet {

    /**
     * The caller's list is kept by reference, and next() checks its live size, so entries added
     * later show up as further rows.
     */
    private List<JdbcTableDescription> jdbcTableDescriptionList;
    private JdbcResultSetMetaData metaData;
    /**
     * -1 before the first next().
     */
    private int position;

    public JdbcResultSetForTableList(List<JdbcTableDescription> jdbcTableDescriptionList) throws SQLException {
        this.jdbcTableDescriptionList = jdbcTableDescriptionList;
        this.metaData = JdbcTableDescription.getJdbcResultSetMetaData();
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // An empty list gives false on the first call; position keeps rising on later calls, so
        // reads after the end stay rejected.
        return ++position < jdbcTableDescriptionList.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        if (position < 0 || position >= jdbcTableDescriptionList.size()) {
            throw new SQLException("Cannot read past end of cursor");
        }
        JdbcTableDescription jdbcTableDescription = jdbcTableDescriptionList.get(position);
        // Index 4 gives the table type and 10 the reference generation; anything outside 1 to 10
        // reaches the exception below.
        switch (columnIndex) {
            case 1:
                return jdbcTableDescription.getTableCat();
            case 2:
                return jdbcTableDescription.getTableSchem();
            case 3:
                return jdbcTableDescription.getTableName();
            case 4:
                return jdbcTableDescription.getTableType();
            case 5:
                return jdbcTableDescription.getRemarks();
            case 6:
                return jdbcTableDescription.getTypeCat();
            case 7:
                return jdbcTableDescription.getTypeSchem();
            case 8:
                return jdbcTableDescription.getTypeName();
            case 9:
                return jdbcTableDescription.getSelfReferencingCol();
            case 10:
                return jdbcTableDescription.getRefGeneration();
        }
        throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Lower-cases the label before the lookup.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
