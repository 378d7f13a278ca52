/*
 * Serves the schema list as a fixed result set, chosen at construction. It holds either one row,
 * with table_schem "public" and table_catalog "datasqill", or no rows at all. The cursor works
 * like the catalog list, with includePublic switching the single row on or off.
 */
package de.galvevel.jdbc.json.base.resultset;

import de.galvevel.jdbc.json.base.JdbcColumnDescription;
import de.galvevel.jdbc.json.base.JdbcResultSetMetaData;
import de.galvevel.jdbc.json.base.abstrct.JdbcAbstractResultSet;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ResultSetInterface to supply a one row ResultSet for access
 * to the JDBC datasqill schemas table "table_schem".
 */
public class JdbcResultSetForSchemaList extends JdbcAbstractResultSet {

    private final static List<JdbcColumnDescription> COLUMNS = List.of(
            new JdbcColumnDescription("table_schem", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()),
            new JdbcColumnDescription("table_catalog", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName()));
    private final boolean includePublic;
    private final JdbcResultSetMetaData metaData;
    private int position;

    /**
     * Constructor
     *
     * @param includePublic if set, there is one row with the "public" schema; otherwise there are no rows
     */
    public JdbcResultSetForSchemaList(boolean includePublic) {
        this.includePublic = includePublic;
        this.metaData = new JdbcResultSetMetaData(COLUMNS);
        this.position = -1;
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // When includePublic is false, the && short-circuits, so position stays at -1 and every
        // call returns false.
        return includePublic && ++position < 1;
    }

    @Override
    protected Object readObject(int columnIndex) throws SQLException {
        checkClosed();
        // A row is readable only when it is switched on and the cursor sits on it, which means
        // position 0 after exactly one successful next().
        if (!includePublic || position != 0) {
            throw new SQLException("Cannot read past end of cursor");
        }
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
        return this.metaData;
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Lower-casing the label lets "TABLE_SCHEM" and "table_schem" find the same column.
        return this.metaData.getColumnIndex(columnLabel.toLowerCase());
    }
}
