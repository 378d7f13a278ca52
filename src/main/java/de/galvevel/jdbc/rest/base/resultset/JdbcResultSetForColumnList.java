/*
 * Presents a list of column descriptions as a result set, one row per list entry, with 24 columns
 * read from the entry's getters. next() walks a position index over the list, readObject() picks
 * the getter by the 1-based column index, and the metadata comes from
 * JdbcColumnDescription.getJdbcResultSetMetaData(). The list passed in is kept itself rather than
 * copied, so changes to it show in rows read later.
 */
package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementiert die JdbcAbstractResultSet für die Abfrage der Liste aller für diese Spalte zur Verfügung stehenden
 * relavanten Daten
 */
public class JdbcResultSetForColumnList extends JdbcAbstractResultSet {

    private List<JdbcColumnDescription> jdbcColumnDescriptionList;
    private JdbcResultSetMetaData metaData;
    /**
     * Index into the list of the current row; -1 before the first next().
     */
    private int position;

    public JdbcResultSetForColumnList(List<JdbcColumnDescription> jdbcColumnDescriptionList) throws SQLException {
        this.jdbcColumnDescriptionList = jdbcColumnDescriptionList;
        // The metadata is taken from the static description and not built from the list, so it
        // exists even for an empty list.
        this.metaData = JdbcColumnDescription.getJdbcResultSetMetaData();
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // With an empty list the first call returns false; after the end, position keeps growing,
        // so reads stay refused.
        return ++position < jdbcColumnDescriptionList.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Rejects reads both before the first next() and after next() has returned false.
        if (position < 0 || position >= jdbcColumnDescriptionList.size()) {
            throw new SQLException("Cannot read past end of resultset");
        }
        JdbcColumnDescription jdbcColumnDescription = jdbcColumnDescriptionList.get(position);
        // Column numbers are 1-based as in JDBC: index 1 is the catalog, 4 the column name and 24
        // the generated-column flag.
        switch (columnIndex) {
            case 1:
                return jdbcColumnDescription.getTableCat();
            case 2:
                return jdbcColumnDescription.getTableSchem();
            case 3:
                return jdbcColumnDescription.getTableName();
            case 4:
                return jdbcColumnDescription.getColumnName();
            case 5:
                return jdbcColumnDescription.getDataType();
            case 6:
                return jdbcColumnDescription.getTypeName();
            case 7:
                return jdbcColumnDescription.getColumnSize();
            case 8:
                return jdbcColumnDescription.getBufferLength();
            case 9:
                return jdbcColumnDescription.getDecimalDigits();
            case 10:
                return jdbcColumnDescription.getNumPrecRadix();
            case 11:
                return jdbcColumnDescription.getNullable();
            case 12:
                return jdbcColumnDescription.getRemarks();
            case 13:
                return jdbcColumnDescription.getColumnDef();
            case 14:
                return jdbcColumnDescription.getSqlDataType();
            case 15:
                return jdbcColumnDescription.getSqlDatetimeSub();
            case 16:
                return jdbcColumnDescription.getCharOctedLength();
            case 17:
                return jdbcColumnDescription.getOrdinalPosition();
            case 18:
                return jdbcColumnDescription.getIsNullableString();
            case 19:
                return jdbcColumnDescription.getScopeCatalog();
            case 20:
                return jdbcColumnDescription.getScopeSchema();
            case 21:
                return jdbcColumnDescription.getScopeTable();
            case 22:
                return jdbcColumnDescription.getSourceDataType();
            case 23:
                return jdbcColumnDescription.getIsAutoincrement();
            case 24:
                return jdbcColumnDescription.getIsGeneratedcolumn();
        }
        // Any index outside 1 to 24, including 0, ends here.
        throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Labels are lower-cased before the lookup, so "COLUMN_NAME" and "column_name" find the
        // same column.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
