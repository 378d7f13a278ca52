/*
 * Walks a list of picklist descriptions as a forward-only JDBC result set, one row per list
 * element, with metadata taken from the shared column layout of SalesforcePicklistDescription.
 */
package de.galvevel.jdbc.salesforce;

import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class SalesforceResultSetForPicklistList extends JdbcAbstractResultSet
{
    private List<SalesforcePicklistDescription> salesforcePicklistDescriptionList;
    private JdbcResultSetMetaData metaData;
    /**
     * Index of the current row; -1 means before the first row, so the first next() moves to 0.
     */
    private int position;

    public SalesforceResultSetForPicklistList(
            List<SalesforcePicklistDescription> salesforcePicklistDescriptionList
    ) throws SQLException
    {
        this.salesforcePicklistDescriptionList = salesforcePicklistDescriptionList;
        this.metaData = SalesforcePicklistDescription.getJdbcResultSetMetaData();
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException
    {
        checkClosed();
        // Increments before comparing, so with three rows next() returns true at positions 0, 1
        // and 2 and false once position reaches 3; later calls keep returning false as position
        // keeps growing.
        return ++position < salesforcePicklistDescriptionList.size();
    }

    @Override
    public Object getObject( int columnIndex ) throws SQLException
    {
        checkClosed();
        // Rejects reads after next() has returned false.
        if( position >= salesforcePicklistDescriptionList.size() )
            throw new SQLException( "Cannot read past end of cursor" );
        SalesforcePicklistDescription salesforcePicklistDescription =
                salesforcePicklistDescriptionList.get( position );
        // Column indexes are 1-based and follow the order of JDBC_COLUMN_DESCRIPTION_LIST; any
        // index outside 1 to 9 throws SQLException.
        switch( columnIndex )
        {
            case 1: return salesforcePicklistDescription.getTableCat();
            case 2: return salesforcePicklistDescription.getTableSchem();
            case 3: return salesforcePicklistDescription.getTableName();
            case 4: return salesforcePicklistDescription.getColumnName();
            case 5: return salesforcePicklistDescription.getActive();
            case 6: return salesforcePicklistDescription.getDefaultValue();
            case 7: return salesforcePicklistDescription.getLabel();
            case 8: return salesforcePicklistDescription.getValidFor();
            case 9: return salesforcePicklistDescription.getValue();
            default: throw new SQLException(
                "Column index \""+columnIndex+"\" out of bounds" );
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex( String columnLabel ) throws SQLException
    {
        // The label is lowercased because every column name in the layout is lower case; for
        // example "TABLE_NAME" is looked up as table_name.
        return metaData.getColumnIndex( columnLabel.toLowerCase() );
    }
}
