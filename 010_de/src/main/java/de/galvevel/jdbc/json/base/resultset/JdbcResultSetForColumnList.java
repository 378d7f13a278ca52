/*
 * Presents a list of column descriptions as a JDBC result set, one row per description, in the
 * shape that column-metadata queries return. next() advances an index into the list. readObject()
 * maps a 1-based column number to one getter of the current description. The metadata comes from
 * JdbcColumnDescription, so its names and positions must stay aligned with the switch below.
 */
package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcColumnDescription;
import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ResultSetInterface to supply the list of columns described
 * by their JdbcColumnDescription object.
 */
public class JdbcResultSetForColumnList extends JdbcAbstractResultSet {

    //Array of JdbcColumnDescription objects
    private List<JdbcColumnDescription> jdbcColumnDescriptionList;

    //ColumnList cursor metadata
    private JdbcResultSetMetaData metaData;

    //Internal row cursor
    private int position;

    /**
     * Constructor
     *
     * @param jdbcColumnDescriptionList List of JdbcColumnDescription objects
     *
     * @throws SQLException On error
     */
    public JdbcResultSetForColumnList(List<JdbcColumnDescription> jdbcColumnDescriptionList) throws SQLException {
        //Save reference to list
        this.jdbcColumnDescriptionList = jdbcColumnDescriptionList;

        //Create metadata
        this.metaData = JdbcColumnDescription.getJdbcResultSetMetaData();

        //Init internal cursor
        this.position = -1;
    }

    /**
     * position starts at -1, so the first call moves to index 0; with an empty list, the first
     * call already returns false.
     */
    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // For example, with a list of size 3, the calls return true at indexes 0, 1 and 2, and
        // false from the fourth call on.
        return ++position < this.jdbcColumnDescriptionList.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Guards reads after next() has returned false, when position equals or exceeds the list
        // size.
        if (position >= jdbcColumnDescriptionList.size()) {
            throw new SQLException("Cannot read past end of resultset");
        }

        //Get the relevant JdbcColumnDescription object
        JdbcColumnDescription jdbcColumnDescription = jdbcColumnDescriptionList.get(position);

        //Return given field of column description
        switch (columnIndex) {
            // Column numbers 1 to 24 follow the order of the columns DatabaseMetaData.getColumns
            // defines, from TABLE_CAT to IS_GENERATEDCOLUMN. Changing a case here without changing
            // the metadata would put values under the wrong labels.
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
            // Any number outside 1 to 24, including 0, ends here.
            default:
                throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return this.metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // The label is lower-cased first, so upper-case JDBC names such as "COLUMN_NAME" use the
        // same key as "column_name".
        return this.metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
