/*
 * Serves a schema list of at most one row, ("public", "datasqill"), or no rows at all when
 * includePublic is false.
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
 * Implementiert die JdbcAbstractResultSet für die Abfrage der Liste aller zur Verfügung stehenden Schemas.
 * Das Result Set liefert höchstens eine Zeile (Schema "public"), sofern includePublic gesetzt ist.
 */
public class JdbcResultSetForSchemaList extends JdbcAbstractResultSet {

    private static final List<JdbcColumnDescription> COLUMNS = List.of(
        new JdbcColumnDescription("table_schem", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()),
        new JdbcColumnDescription("table_catalog", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()));

    /**
     * Fixed at construction; decides whether the single row exists.
     */
    private final boolean includePublic;
    private final JdbcResultSetMetaData metaData;
    private int position;

    public JdbcResultSetForSchemaList(boolean includePublic) {
        this.includePublic = includePublic;
        metaData = new JdbcResultSetMetaData(COLUMNS);
        position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // When includePublic is false the && stops before ++position, so position stays -1 and
        // every call returns false; otherwise the first call is the only one that returns true.
        return includePublic && ++position < 1;
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // A read needs includePublic to be set and next() to have landed on row 0.
        if (!includePublic || position != 0) {
            throw new SQLException("Cannot read past end of cursor");
        }
        // Column 1 is the schema name and column 2 the catalog name.
        switch (columnIndex) {
            case 1:
                return "public";
            case 2:
                return "datasqill";
            default:
                throw new SQLException("Column index \"" + columnIndex + "\" out of bounds");
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Lower-cases the label, so "TABLE_SCHEM" matches.
        return metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
