package de.galvevel.jdbc.rest.base;

import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * An object that can be used to get information about the types and properties
 * of the columns in a <code>ResultSet</code> object.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData
{
    // ----------------
    // -- Attributes --
    // ----------------

    private List<JdbcColumnDescription> columns;

    // ------------------
    // -- Constructors --
    // ------------------
    /**
     * Constructor
     */
    public JdbcResultSetMetaData(List<JdbcColumnDescription> jdbcColumnDescriptions)
    {
        // The list is kept by reference, not copied. Later changes to it by the caller change the
        // count and every lookup. It must not be null, because every method goes through
        // columns.size() or columns.get().
        this.columns = jdbcColumnDescriptions;
    }

    // ------------
    // -- Methods--
    // ------------

    /**
     * Returns the number of columns in this <code>ResultSet</code> object.
     * 
     * @return the number of columns
     */
    @Override
    public int getColumnCount()
    {
        // This is the size of the description list, so an empty list yields 0 columns. Valid
        // indexes for the other methods are 1 up to this value.
        return columns.size();
    }

    /**
     * Throws an SQLException in case a label is not in the metadata
     * 
     * @return The index to a given columnLabel
     */
    public int getColumnIndex(String columnLabel) throws SQLException
    {
        for (int i = 0; i < columns.size(); i++)
        {
            // Matching uses String.equals, so it is exact and case-sensitive, and a differently
            // cased label is reported as missing. With duplicate names the first column in list
            // order wins, so later duplicates can only be reached by index. A null label equals no
            // non-null name.
            if (columns.get(i).getColumnName().equals(columnLabel))
            {
                // The loop index is 0-based but JDBC column indexes are 1-based. For example, the
                // third description (i = 2) is returned as column 3.
                return i + 1;
            }
        }

        /*
         * columnName not found
         */
        throw new SQLException("Column label " + columnLabel + " not in result set");
    }

    /**
     * Gets the JdbcColumnDescription for a given column
     * 
     * @param column is the column index starting with <b>1</b> as first column
     * @return The JdbcColumnDescription
     * @throws SQLException
     */
    private JdbcColumnDescription getJdbcColumnDescription(int column) throws SQLException
    {
        JdbcColumnDescription columnDescription;

        // Valid indexes run from 1 to the number of columns inclusive. With three columns, 0 and 4
        // are both rejected. With an empty list every index is rejected, so each per-column getter
        // then throws.
        if (column <= 0 || column > columns.size())
        {
            throw new SQLException("Illegal column index \"" + column + "\"");
        }
        // This converts the 1-based JDBC index to the 0-based list position. For example, column 1
        // reads element 0.
        columnDescription = columns.get(column - 1);

        return columnDescription;
    }

    /**
     * Get the designated column's suggested title for use in printouts and
     * displays. The suggested title is usually specified by the SQL <code>AS
     * </code> clause. If a SQL <code>AS </code> is not specified, the value
     * returned from <code>getColumnLabel</code> will be the same as the value
     * returned by the <code>getColumnName</code> method.
     * 
     * @param column the first column is 1, the second is 2...
     * @return the suggested column title
     * @throws SQLException if a database access error occurs
     */
    @Override
    public String getColumnLabel(int column) throws SQLException
    {
        // Only one name is stored per column, so the label is always the same as getColumnName. An
        // AS alias can only show up here if it was stored as the column name.
        return getJdbcColumnDescription(column).getColumnName();
    }

    /**
     * Get the designated column's name.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return column name
     * @throws SQLException if a database access error occurs
     */
    @Override
    public String getColumnName(int column) throws SQLException
    {
        // This goes through the same bounds check as every per-column getter, so an out-of-range
        // index throws SQLException instead of IndexOutOfBoundsException.
        return getJdbcColumnDescription(column).getColumnName();
    }

    /**
     * Retrieves the designated column's SQL type.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return SQL type from java.sql.Types
     * @throws SQLException if a database access error occurs
     * @see Types
     */
    @Override
    public int getColumnType(int column) throws SQLException
    {
        // The index is checked before the type is read, so a bad index fails with "Illegal column
        // index" rather than "Unknown data type".
        JdbcColumnDescription columnDescription = getJdbcColumnDescription(column);

        Integer dataType = columnDescription.getDataType();
        // A missing type is turned into an SQLException here. Returning the null Integer directly
        // would unbox it and throw a NullPointerException instead of the declared SQLException.
        if (dataType == null)
        {
            throw new SQLException("Unknown data type \"" + dataType + "\"");
        }
        return dataType;
    }

    /**
     * Retrieves the designated column's database-specific type name.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return type name used by the database. If the column type is a
     *         user-defined type, then a fully-qualified type name is returned.
     * @throws SQLException if a database access error occurs
     */
    @Override
    public String getColumnTypeName(int column) throws SQLException
    {
        return getJdbcColumnDescription(column).getTypeName();
    }

    /**
     * Indicates the designated column's normal maximum width in characters.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return the normal maximum number of characters allowed as the width of
     *         the designated column, or -1 if unknown
     * @throws SQLException if a database access error occurs
     */
    @Override
    public int getColumnDisplaySize(int column) throws SQLException
    {
        Integer columnSize = getJdbcColumnDescription(column).getColumnSize();
        // An absent size is mapped to -1, the "unknown" value this method documents. Returning the
        // null Integer directly would fail on unboxing.
        return columnSize == null ? -1 : columnSize;
    }

    /**
     * Indicates whether null values can be stored in the designated column.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return the nullability status of the designated column; one of
     *         <code>ResultSetMetaData.columnNoNulls</code>,
     *         <code>ResultSetMetaData.columnNullable</code> or
     *         <code>ResultSetMetaData.columnNullableUnknown</code>
     * @throws SQLException if a database access error occurs
     */
    @Override
    public int isNullable(int column) throws SQLException
    {
        Integer nullable = getJdbcColumnDescription(column).getNullable();
        // An absent nullability is reported as columnNullableUnknown rather than guessed as
        // nullable or not nullable. A stored value is passed through unchanged, so it is expected
        // to be one of the three ResultSetMetaData constants.
        return nullable == null ? ResultSetMetaData.columnNullableUnknown : nullable;
    }

    /**
     * Gets the designated column's table's catalog name.
     * 
     * @param column the first column is 1, the second is 2...
     * @return the name of the catalog for the table in which the given column
     *         appears
     * @throws SQLException if a database access error occurs
     */
    @Override
    public String getCatalogName(int column) throws SQLException
    {
        // The catalog is returned as stored in the description, with no fallback value.
        return getJdbcColumnDescription(column).getTableCat();
    }

    /**
     * Gets the designated column's table's schema.
     * 
     * @param column the first column is 1, the second is 2...
     * @return The designated column's table's schema
     */
    @Override
    public String getSchemaName(int column) throws SQLException
    {
        // The schema is returned as stored in the description, with no fallback value.
        return getJdbcColumnDescription(column).getTableSchem();
    }

    /**
     * Gets the designated column's table name.
     * 
     * @param column the first column is 1, the second is 2...
     * @return table name
     * @throws SQLException if a database access error occurs
     */
    @Override
    public String getTableName(int column) throws SQLException
    {
        // The table name is returned as stored in the description, with no fallback value.
        return getJdbcColumnDescription(column).getTableName();
    }

    /**
     * Get the designated column's precision, which is taken from its display
     * size.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return precision
     */
    @Override
    public int getPrecision(int column) throws SQLException
    {
        // Precision is the display size, so it inherits the -1 for an unknown size. For example, a
        // column size of 10 gives a precision of 10, and no size gives -1.
        return getColumnDisplaySize(column);
    }

    /**
     * Gets the designated column's number of digits to right of the decimal
     * point. 0 is returned for data types where the scale is not applicable.
     * 
     * @param column the first column is 1, the second is 2...
     * @return scale
     */
    @Override
    public int getScale(int column) throws SQLException
    {
        // Columns without decimal digits report a scale of 0
        Integer scale = getJdbcColumnDescription(column).getDecimalDigits();
        return scale == null ? 0 : scale;
    }

    /**
     * Returns an object that implements the given interface to allow access to
     * non-standard methods, or standard methods not exposed by the proxy. If
     * the receiver implements the interface then the result is the receiver or
     * a proxy for the receiver. If the receiver is a wrapper and the wrapped
     * object implements the interface then the result is the wrapped object or
     * a proxy for the wrapped object. Otherwise return the the result of
     * calling <code>unwrap</code> recursively on the wrapped object or a proxy
     * for that result. If the receiver is not a wrapper and does not implement
     * the interface, then an <code>SQLException </code> is thrown.
     * 
     * @param iface A Class defining an interface that the result must implement
     * @return an object that implements the interface. May be a proxy for the
     *         actual implementing object.
     * @throws java.sql.SQLException If no object found that implements the
     *             interface
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Returns true if this either implements the interface argument or is
     * directly or indirectly a wrapper for an object that does. Returns false
     * otherwise. If this implements the interface then return true, else if
     * this is a wrapper then return the result of recursively calling
     * <code>isWrapperFor</code> on the wrapped object. If this does not
     * implement the interface and is not a wrapper, return false. This method
     * should be implemented as a low-cost operation compared to
     * <code>unwrap</code> so that callers can use this method to avoid
     * expensive <code>unwrap</code> calls that may fail. If this method returns
     * true then calling <code>unwrap</code> with the same argument should
     * succeed.
     * 
     * @param iface a Class defining an interface.
     * @return true if this implements the interface or directly or indirectly
     *         wraps an object that does.
     * @throws java.sql.SQLException if an error occurs while determining
     *             whether this is a wrapper for an object with the given
     *             interface.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether the designated column is automatically numbered.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isAutoIncrement(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether a column's case matters.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isCaseSensitive(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether the designated column can be used in a where clause.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isSearchable(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether the designated column is a cash value.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isCurrency(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether values in the designated column are signed numbers.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isSigned(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether the designated column is definitely not writable.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isReadOnly(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether it is possible for a write on the designated column to
     * succeed.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isWritable(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * Indicates whether a write on the designated column will definitely
     * succeed.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @throws SQLException if a database access error occurs
     */
    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }

    /**
     * <p>
     * Returns the fully-qualified name of the Java class whose instances should
     * be passed to the method <code>ResultSet.getObject</code>.
     * 
     * <p>
     * If the value returned by the method <code>getColumnType</code> is one of
     * the standard SQL types, the driver must return the name of the class
     * whose objects will be returned by the corresponding <code>ResultSet</code>
     * get method. The type mapping is specified in Appendix B in the JDBC
     * specification.
     * 
     * <p>
     * If <code>getColumnType</code> returns a non-standard SQL type and the
     * driver supports java.sql.SQLData, then this method must return the name
     * of the class or interface that implements the java.sql.SQLData interface.
     * If the value returned by <code>getColumnType</code> is a non-standard SQL
     * type and does not implement java.sql.SQLData interface, then the
     * <code>getColumnClassName</code> can return a String containing the
     * fully-qualified name of a Java class.
     * 
     * @param column the ordinal number of the column
     * @return the fully-qualified name of the class in the Java programming
     *         language that would be used by the method
     *         <code>ResultSet.getObject</code> to retrieve the value in the
     *         specified column. This is the class name used for custom mapping.
     * @throws SQLException if a database access error occurs
     */
    @Override
    public String getColumnClassName(int column) throws SQLException
    {
        throw new JdbcSQLException("Method not implemented");
    }
}
