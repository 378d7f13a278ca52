/*
 * Exposes a list of column descriptions as JDBC result-set metadata, with columns numbered from 1.
 * Every per-column method goes through one bounds check that maps the JDBC index to a list entry
 * and throws `SQLException` if it is out of range. Type-dependent answers (Java class name, case
 * sensitivity, signedness) come from the column's `java.sql.Types` code, which must not be null.
 * Missing size, nullability and scale are replaced by fixed defaults, and every column is reported
 * as read-only.
 */
package de.galvevel.jdbc.json.base;

import de.galvevel.jdbc.json.base.exception.JdbcSQLException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * Implementation of the JDBC driver
 * result set meta data access.
 *
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {
    /**
     * Held as given; JDBC column n is list position n-1.
     */
    private List<JdbcColumnDescription> columns;

    public JdbcResultSetMetaData(List<JdbcColumnDescription> columns) {
        this.columns = columns;

    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * The match is exact and case-sensitive on the column name, and the first match wins. For
     * columns [ID, NAME], "NAME" gives 2 and "name" throws.
     */
    public int getColumnIndex(String columnLabel) throws SQLException{
        for(int i=0; i<columns.size(); i++) {
            if(columns.get(i).getColumnName().equals(columnLabel)) {
                return i + 1;
            }
        }
        throw new SQLException("Column label " + columnLabel + " not in result set");
    }

    /**
     * Valid indexes are 1 to size. With 3 columns, index 3 reads position 2, while 0, negative
     * numbers and 4 throw.
     */
    private JdbcColumnDescription getJdbcColumnDescription(int column) throws SQLException {
        if(column > 0 && column <= columns.size()) {
            JdbcColumnDescription columnDescription = columns.get(column - 1);
            return columnDescription;
        }
        throw new SQLException("Illegal column index \"" + column + "\"");
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // Label and name are the same, because the descriptions carry only one name.
        return getJdbcColumnDescription(column).getColumnName();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return getJdbcColumnDescription(column).getColumnName();
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        JdbcColumnDescription columnDescription = getJdbcColumnDescription(column);
        Integer dataType = columnDescription.getDataType();
        // A missing type is an error here, and this also makes `isCaseSensitive`, `isSigned` and
        // `getColumnClassName` throw for that column.
        if(dataType == null) {
            throw new SQLException("Unknown data type \"null\"");
        }
        return dataType;
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return getJdbcColumnDescription(column).getTypeName();
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        Integer columnSize = getJdbcColumnDescription(column).getColumnSize();
        // -1 stands for an unknown size; `getPrecision` reuses this value, so an unknown precision
        // is also -1.
        return columnSize == null ? -1 : columnSize.intValue();
    }

    @Override
    public int isNullable(int column) throws SQLException {
        Integer nullable = getJdbcColumnDescription(column).getNullable();
        // Without stored information the column reports `columnNullableUnknown` rather than
        // guessing.
        return nullable == null ? ResultSetMetaData.columnNullableUnknown : nullable.intValue();
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return getJdbcColumnDescription(column).getTableCat();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return getJdbcColumnDescription(column).getTableSchem();
    }

    @Override
    public String getTableName(int column) throws SQLException {
        return getJdbcColumnDescription(column).getTableName();
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return getColumnDisplaySize(column);
    }

    @Override
    public int getScale(int column) throws SQLException {
        Integer scale = getJdbcColumnDescription(column).getDecimalDigits();
        // A missing decimal-digit count is reported as scale 0.
        return scale == null ? 0 : scale.intValue();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new JdbcSQLException("Method not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new JdbcSQLException("Method not implemented");
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        // True only for "YES" in any case; null, "NO" or an empty string give false.
        return "YES".equalsIgnoreCase(getJdbcColumnDescription(column).getIsAutoincrement());
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return isCharacter(getColumnType(column));
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        // Only validates the column index, every column is reported as searchable
        getJdbcColumnDescription(column);
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        // The index is still checked, so an invalid column throws instead of returning false.
        getJdbcColumnDescription(column);
        return false;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return isNumeric(getColumnType(column));
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        getJdbcColumnDescription(column);
        // All columns are read only
        return true;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        getJdbcColumnDescription(column);
        // Should be the opposite of "isReadOnly"
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        getJdbcColumnDescription(column);
        // Should be the opposite of "isReadOnly"
        return false;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        // SMALLINT and TINYINT map to `java.lang.Integer`, DECIMAL to `java.math.BigDecimal`,
        // binary types to "[B" (the name of byte[]), and any code not listed, such as ARRAY, to
        // `java.lang.Object`.
        switch (getColumnType(column)) {
            case Types.NCLOB:
            case Types.NVARCHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.NCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                return String.class.getName();
            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BLOB:
                return byte[].class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return BigDecimal.class.getName();
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class.getName();
            case Types.TIMESTAMP:
                return Timestamp.class.getName();
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.SMALLINT:
                return Integer.class.getName();
            case Types.TIME:
                return Time.class.getName();
            case Types.DATE:
                return Date.class.getName();
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return Double.class.getName();
            // All other types are mapped to Object
            case Types.OTHER:
            case Types.JAVA_OBJECT:
            case Types.ARRAY:
            case Types.DISTINCT:
            case Types.NULL:
            case Types.REF:
            case Types.STRUCT:
            default:
                return Object.class.getName();
        }
    }

    /**
     * These are the same codes that `getColumnClassName` maps to String, so only string-typed
     * columns count as case-sensitive.
     */
    private static boolean isCharacter(int sqlType) {
        return sqlType == Types.CHAR
                || sqlType == Types.VARCHAR
                || sqlType == Types.LONGVARCHAR
                || sqlType == Types.NVARCHAR
                || sqlType == Types.LONGNVARCHAR
                || sqlType == Types.NCHAR
                || sqlType == Types.CLOB
                || sqlType == Types.NCLOB;
    }

    /**
     * BIT and BOOLEAN are not included, so boolean columns are reported as unsigned.
     */
    private static boolean isNumeric(int sqlType) {
        return sqlType == Types.INTEGER
                || sqlType == Types.BIGINT
                || sqlType == Types.TINYINT
                || sqlType == Types.SMALLINT
                || sqlType == Types.NUMERIC
                || sqlType == Types.DECIMAL
                || sqlType == Types.DOUBLE
                || sqlType == Types.FLOAT
                || sqlType == Types.REAL;
    }
}
