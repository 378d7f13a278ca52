/*
 * Presents a list of table descriptions as a JDBC result set, one row per description. next()
 * advances an index into the list, and readObject() maps each 1-based column number to one getter
 * of the current description. The metadata is taken from JdbcTableDescription.
 */
package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.JdbcTableDescription;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ResultSetInterface to supply the list of tables described
 * by their JdbcTableDescription object.
 */
public class JdbcResultSetForTableList extends JdbcAbstractResultSet {

    //Array of JdbcTableDescription objects
    private List<JdbcTableDescription> jdbcTableDescriptionList;

    //TableList cursor metadata
    private JdbcResultSetMetaData metaData;

    //Internal row cursor
    private int position;

    /**
     * Constructor
     *
     * @param jdbcTableDescriptionList List of JdbcTableDescription objects
     *
     * @throws SQLException On error
     */
    public JdbcResultSetForTableList(List<JdbcTableDescription> jdbcTableDescriptionList) throws SQLException {
        //Save reference to list
        this.jdbcTableDescriptionList = jdbcTableDescriptionList;

        //Create metadata
        this.metaData = JdbcTableDescription.getJdbcResultSetMetaData();

        //Init internal cursor
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // position starts at -1; with two tables, the calls return true, true, then false from
        // then on, and an empty list gives false at once.
        return ++position < jdbcTableDescriptionList.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Reached after next() has returned false, when position equals or exceeds the list size.
        if (position >= jdbcTableDescriptionList.size()) {
            throw new SQLException("Cannot read past end of cursor");
        }

        //Get the relevant JdbcTableDescription object
        JdbcTableDescription jdbcTableDescription = jdbcTableDescriptionList.get(position);

        //Return given field of table description
        switch (columnIndex) {
            // Columns 1 to 10 follow the layout DatabaseMetaData.getTables defines, from TABLE_CAT
            // through REF_GENERATION. Column names are read from the JdbcTableDescription
            // metadata, so both orders have to match.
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
            // Numbers below 1 or above 10 end here.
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
        // Lower-casing lets a caller ask for "TABLE_NAME" or "table_name" alike.
        return this.metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
