package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class implements a JDBC ResultSet for a list of primary keys list.
 *
 */
public class JdbcResultSetForPkList extends JdbcAbstractResultSet {

    /**
     * List of JDBC PK list cursor resultset.
     */
    private List<JdbcPkListDescription> jdbcPkListDescriptionList;

    /**
     * This resultset's metadata.
     */
    private JdbcResultSetMetaData metaData;

    /**
     * The current position.
     */
    private int position;

    /**
     * Create a resultset over the given list of primary keys list.
     * 
     * @param jdbcPkListDescriptionList The list of JDBC primary keys list to create a resultset.
     * @throws SQLException An error occurred creating this resultset.
     */
    public JdbcResultSetForPkList(List<JdbcPkListDescription> jdbcPkListDescriptionList) throws SQLException {
        this.jdbcPkListDescriptionList = jdbcPkListDescriptionList;
        this.metaData = JdbcPkListDescription.getJdbcResultSetMetaData();
        // Starts before the first row. An empty list makes the first next() return false.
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
        // Pre-increment means position keeps growing after the end. Each further call still
        // returns false.
        return ++position < jdbcPkListDescriptionList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int)
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        checkClosed();
        // Reads after next() has returned false are rejected here.
        if (position >= jdbcPkListDescriptionList.size()) {
            throw new SQLException("Cannot read past end of cursor");
        }
        JdbcPkListDescription jdbcPkListDescription = jdbcPkListDescriptionList.get(position);
        // The order of the six cases must match the order of the metadata, because label lookups
        // resolve to these indexes.
        switch (columnIndex) {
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
        // Labels are lowercased first, so lookup ignores the caller's case.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
