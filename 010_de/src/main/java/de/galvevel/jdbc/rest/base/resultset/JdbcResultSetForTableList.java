package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class implements a JDBC ResultSet for a list of tables.
 *
 */
public class JdbcResultSetForTableList extends JdbcAbstractResultSet {
    /**
     * List of JDBC table list cursor resultset.
     */
    private List<JdbcTableDescription> jdbcTableDescriptionList;

    /**
     * This resultset's metadata.
     */
    private JdbcResultSetMetaData metaData;

    /**
     * The current position.
     */
    private int position;

    /**
     * Create a resultset over the given list of tables.
     * 
     * @param jdbcTableDescriptionList The list of JDBC tables to create a resultset.
     * @throws SQLException An error occurred creating this resultset.
     */
    public JdbcResultSetForTableList(List<JdbcTableDescription> jdbcTableDescriptionList) throws SQLException {
        this.jdbcTableDescriptionList = jdbcTableDescriptionList;
        this.metaData = JdbcTableDescription.getJdbcResultSetMetaData();
        // Starts before the first table. An empty list gives false on the first next().
        this.position = -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#next()
     */
    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // The position grows on every call, so calls after the end keep returning false.
        return ++position < jdbcTableDescriptionList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int)
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        checkClosed();
        // Once next() has returned false, every read fails here.
        if (position >= jdbcTableDescriptionList.size()) {
            throw new SQLException("Cannot read past end of cursor");
        }
        JdbcTableDescription jdbcTableDescription = jdbcTableDescriptionList.get(position);
        // The ten cases must keep the order of the table metadata, because label lookups resolve
        // through it.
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
        // Rejects 0, negative indexes and values above 10.
        default:
            throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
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
        // Lowercasing makes label lookup independent of the caller's case.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
