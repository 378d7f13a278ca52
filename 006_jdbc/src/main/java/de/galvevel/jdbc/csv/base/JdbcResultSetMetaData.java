/*
 * Answers JDBC result-set metadata queries from a list of column descriptions, with columns
 * numbered from 1. Each per-column getter goes through getJdbcColumnDescription, which checks the
 * range and maps the number to the 0-based list index. Where a description field is null, the
 * getters substitute a fallback: -1 for display size and precision, columnNullableUnknown for
 * nullability and 0 for scale. getColumnIndex does the reverse lookup from a name to a number.
 * Methods with no backing field throw JdbcSQLException.
 */
package de.galvevel.jdbc.csv.base;

import de.galvevel.jdbc.csv.base.exception.JdbcSQLException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Meta-Information to a ResultSet.
 *
 */
public class JdbcResultSetMetaData implements ResultSetMetaData
{
	/** Meta-Information to all columns in this ResultSet. */
	private List<JdbcColumnDescription> columns;

	/**
	 * Constructor
	 */
	public JdbcResultSetMetaData( final List<JdbcColumnDescription> columns )
	{
		// The list is kept as passed in, so its order fixes the column numbers (element 0 is
		// column 1), and later changes to the list show up in every query.
		this.columns = columns;
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return this.columns.size();
	}

	/**
	 * Returns the column index of the given column label.
	 * @param columnLabel Column label.
	 * @return The column index (starting in 1)
	 */
	public int getColumnIndex( final String columnLabel ) throws SQLException
	{
		// Linear scan with case-sensitive equals, so with duplicate names the first match wins;
		// for columns [id, name], "name" gives i=1 and returns 2, while "ID" matches nothing and
		// throws.
		for ( int i = 0; i < this.columns.size(); i++ )
		{
			if ( this.columns.get( i ).getColumnName().equals( columnLabel ) )
			{
				return i + 1;
			}
		}
		throw new SQLException( "Column label " + columnLabel + " not in result set" );
	}

	/**
	 * Returns the Meta-Information about the given column.
	 * @param column The column number, starting at 1
	 * @return Meta-Information about the given column.
	 */
	private JdbcColumnDescription getJdbcColumnDescription( final int column ) throws SQLException
	{
		// Accepts only 1..size; with three columns, 0 or 4 throws, and 3 reads list index 2.
		if ( ( column > 0 ) && ( column <= this.columns.size() ) )
		{
			final JdbcColumnDescription columnDescription = this.columns.get( column - 1 );
			return columnDescription;
		}
		throw new SQLException( "Illegal column index \"" + column + "\"" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnLabel(int)
	 */
	@Override
	public String getColumnLabel( final int column ) throws SQLException
	{
		// Label and name come from the same field, so a column has no separate alias.
		return getJdbcColumnDescription( column ).getColumnName();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnName(int)
	 */
	@Override
	public String getColumnName( final int column ) throws SQLException
	{
		return getJdbcColumnDescription( column ).getColumnName();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnType(int)
	 */
	@Override
	public int getColumnType( final int column ) throws SQLException
	{
		final JdbcColumnDescription columnDescription = getJdbcColumnDescription( column );
		final Integer dataType = columnDescription.getDataType();
		// A missing data type is raised as an error instead of being mapped to a default JDBC type
		// code.
		if ( dataType == null )
		{
			throw new SQLException( "Unknown data type \"" + null + "\"" );
		}
		return dataType.intValue();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnTypeName(int)
	 */
	@Override
	public String getColumnTypeName( final int column ) throws SQLException
	{
		return getJdbcColumnDescription( column ).getTypeName();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
	 */
	@Override
	public int getColumnDisplaySize( final int column ) throws SQLException
	{
		final Integer columnSize = getJdbcColumnDescription( column ).getColumnSize();
		// An unknown size is reported as -1, and getPrecision passes the same value on.
		return columnSize == null ? -1 : columnSize.intValue();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isNullable(int)
	 */
	@Override
	public int isNullable( final int column ) throws SQLException
	{
		final Integer nullable = getJdbcColumnDescription( column ).getNullable();
		// columnNullableUnknown is the constant inherited from ResultSetMetaData, so an unset
		// nullability is reported as unknown rather than as nullable or not null.
		return nullable == null ? columnNullableUnknown : nullable.intValue();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getCatalogName(int)
	 */
	@Override
	public String getCatalogName( final int column ) throws SQLException
	{
		return getJdbcColumnDescription( column ).getTableCat();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getSchemaName(int)
	 */
	@Override
	public String getSchemaName( final int column ) throws SQLException
	{
		return getJdbcColumnDescription( column ).getTableSchem();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getTableName(int)
	 */
	@Override
	public String getTableName( final int column ) throws SQLException
	{
		return getJdbcColumnDescription( column ).getTableName();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getPrecision(int)
	 */
	@Override
	public int getPrecision( final int column ) throws SQLException
	{
		// Precision is not stored separately; it is the display size, including the -1 fallback
		// when no size is known.
		return getColumnDisplaySize( column );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getScale(int)
	 */
	@Override
	public int getScale( final int column ) throws SQLException
	{
		final Integer scale = getJdbcColumnDescription( column ).getDecimalDigits();
		// A column without decimal digits, such as a text column, reports scale 0.
		return scale == null ? 0 : scale.intValue();
	}

	/**** not (yet) implemented ****/

	/* (non-Javadoc)
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public <T> T unwrap( final Class<T> iface ) throws SQLException
	{
		// This and every method below throw for any argument, so callers that probe these features
		// get an SQLException instead of a default answer.
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor( final Class<?> iface ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isAutoIncrement(int)
	 */
	@Override
	public boolean isAutoIncrement( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
	 */
	@Override
	public boolean isCaseSensitive( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isSearchable(int)
	 */
	@Override
	public boolean isSearchable( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isCurrency(int)
	 */
	@Override
	public boolean isCurrency( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isSigned(int)
	 */
	@Override
	public boolean isSigned( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isReadOnly(int)
	 */
	@Override
	public boolean isReadOnly( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isWritable(int)
	 */
	@Override
	public boolean isWritable( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#isDefinitelyWritable(int)
	 */
	@Override
	public boolean isDefinitelyWritable( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnClassName(int)
	 */
	@Override
	public String getColumnClassName( final int column ) throws SQLException
	{
		throw new JdbcSQLException( "Method not implemented" );
	}
}
