/*
 * Presents a list of primary-key descriptions as a result set, one row per entry with six columns.
 * next() advances a position over the list, and readObject() maps the 1-based column index to the
 * entry's getters, from the catalog through the key sequence to the key name.
 */
package de.galvevel.jdbc.rest.base.resultset;

import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementiert die JdbcAbstractResultSet für die Abfrage der Liste aller für die Tabelle definierten Primary Key
 * auf Basis von JdbcPkListDescription.
 */
public class JdbcResultSetForPkList extends JdbcAbstractResultSet {

    private List<JdbcPkListDescription> jdbcPkListDescriptionList;
    private JdbcResultSetMetaData metaData;
    /**
     * -1 before the first next(); equal to or past the list size once the rows run out.
     */
    private int position;

    public JdbcResultSetForPkList(List<JdbcPkListDescription> jdbcPkListDescriptionList) throws SQLException {
        this.jdbcPkListDescriptionList = jdbcPkListDescriptionList;
        this.metaData = JdbcPkListDescription.getJdbcResultSetMetaData();
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        return ++position < jdbcPkListDescriptionList.size();
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // Guards against reads both before the first row and after the last.
        if (position < 0 || position >= jdbcPkListDescriptionList.size()) {
            throw new SQLException("Cannot read past end of cursor");
        }
        JdbcPkListDescription jdbcPkListDescription = jdbcPkListDescriptionList.get(position);
        // Index 5 gives the key's sequence number and 6 its name; 0, or 7 and above, fall through
        // to the exception.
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
        // Lower-cases the label so lookups ignore case.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
