package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcPkListDescription;
import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ResultSetInterface to supply the list of primary keys
 * described by their JdbcPkListDescription object.
 */
public class JdbcResultSetForPkList extends JdbcAbstractResultSet {

    //Array of JdbcPkListDescription objects
    private List<JdbcPkListDescription> jdbcPkListDescriptionList;

    //PkList cursor metadata
    private JdbcResultSetMetaData metaData;

    //Internal row cursor
    private int position;

    /**
     * Constructor
     *
     * @param jdbcPkListDescriptionList List of JdbcPkListDescription objects
     *
     * @throws SQLException On error
     */
    public JdbcResultSetForPkList(List<JdbcPkListDescription> jdbcPkListDescriptionList) throws SQLException {
        //Save reference to list
        this.jdbcPkListDescriptionList = jdbcPkListDescriptionList;

        //Create metadata
        this.metaData = JdbcPkListDescription.getJdbcResultSetMetaData();

        //Init internal cursor
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // With an empty list, the first call returns false. Each call advances the position by
        // one.
        return ++position < jdbcPkListDescriptionList.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Reading after next() has returned false throws here instead of hitting an index error in
        // the list.
        if (position >= jdbcPkListDescriptionList.size()) {
            throw new SQLException("Cannot read past end of cursor");
        }

        //Get the relevant JdbcPkListDescription object
        JdbcPkListDescription jdbcPkListDescription = jdbcPkListDescriptionList.get(position);

        //Return given field of primary key description
        switch (columnIndex) {
            // Indexes follow the DatabaseMetaData.getPrimaryKeys layout: TABLE_CAT, TABLE_SCHEM,
            // TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME. They must match the metadata from
            // JdbcPkListDescription.
            case 1:
                return jdbcPkListDescription.getTableCat();
            case 2:
                return jdbcPkListDescription.getTableSchem();
            case 3:
                return jdbcPkListDescription.getTableName();
            case 4:
                return jdbcPkListDescription.getColumnName();
            case 5:
                return jdbcPkListDescription.getKeySeq();
            case 6:
                return jdbcPkListDescription.getPkName();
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
        // Lowercased so that labels in any case, such as "KEY_SEQ", find the metadata entry.
        return this.metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
