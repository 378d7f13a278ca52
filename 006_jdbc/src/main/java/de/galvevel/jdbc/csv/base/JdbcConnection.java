package de.galvevel.jdbc.csv.base;

import de.galvevel.jdbc.csv.base.exception.JdbcSQLException;
import de.galvevel.jdbc.csv.base.intrfc.JdbcConnectionInterface;
import de.galvevel.jdbc.csv.base.intrfc.JdbcDriverInterface;
import de.galvevel.jdbc.csv.base.intrfc.LowLevelConnectionInterface;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of Connection. Defines the interaction between Java programs and the database (actually the CSV file).
 */
public class JdbcConnection implements JdbcConnectionInterface
{
	/** The Java logger object. */
	private static final Logger LOGGER = Logger.getLogger( "de.galvevel.jdbc.performance" );

	/** A catalog name. */
	public static final String DEFAULT_CATALOG_NAME = "datasqill";

	/** The default schema. */
	public static final String DEFAULT_SCHEMA_NAME = "public";

	/** An additional default system schema. */
	public static final String DEFAULT_SYSTEM_SCHEMA_NAME = "system";

	/** True until object has been closed. */
	private boolean open;

	/** The URL of this connection. */
	private String url;

	/** The driver that created this connection object. */
	private JdbcDriverInterface driver;

	/** The connection properties. */
	private Properties info;

	/** The actual low level connection. */
	private LowLevelConnectionInterface lowLevelConnection;

	/** The meta-data belonging to this JdbcConnection. */
	private JdbcDatabaseMetaData jdbcDatabaseMetaData;

	/** The accumulated time for running the program. */
	private long totalTime;

	/** The accumulated time for I/O. */
	private long ioTime;

	/** True if performance figures are logged on close. */
	private boolean logPerformance;

	/** The clock of the total running time. */
	private long startTotalTime;

	/** The clock of the I/O time. */
	private long startIOTime;

	/** The number of rows returned. */
	private int rowCount;

	/** True while the total time is running. */
	private boolean totalRunning;

	/** True while the I/O time is running. */
	private boolean ioRunning;

	/**
	 * Constructor.
	 * @param driver The associated driver.
	 * @param url The URL of this connection.
	 * @param info The connection properties.
	 * @throws SQLException Thrown in case of an error from the lower level layers.
	 */
	public JdbcConnection( final JdbcDriverInterface driver, final String url, final Properties info ) throws SQLException
	{
		this.url = url;
		this.driver = driver;
		this.open = true;
		// The driver details supply the low-level connection, which is not opened until the
		// properties are settled below.
		this.lowLevelConnection = driver.getJdbcDetails().createConnection();
		this.jdbcDatabaseMetaData = new JdbcDatabaseMetaData( this );
		if ( info == null )
		{
			this.info = new Properties();
		}
		else
		{
			// The caller's Properties object is kept, not copied. Later changes by the caller show
			// up in getClientInfo, and getClientInfo() hands out this same object.
			this.info = info;
		}
		// The lower layer is opened only after info has been defaulted, so it never receives null
		// properties. logPerformance is still false at this point, so any timer calls made during
		// open are ignored and cannot throw.
		this.lowLevelConnection.open( url, this.info, this );
		final String s = this.info.getProperty( "logPerformance" );
		// Only the value "true", in any letter case, turns on performance logging. A missing
		// property gives null, which parses as false.
		this.logPerformance = Boolean.parseBoolean( s );
		if ( this.logPerformance )
		{
			this.totalTime = 0;
			this.ioTime = 0;
			this.rowCount = 0;
		}
	}

	/**
	 * Close connection.
	 * @throws SQLException Thrown in case of an error from the lower level layers.
	 */
	@Override
	public void close() throws SQLException
	{
		// A second close returns here, so the figures are logged at most once per connection.
		if ( isClosed() )
		{
			return;
		}
		this.open = false;
		// Output needs logPerformance and also the logger "de.galvevel.jdbc.performance" set to
		// CONFIG or finer. Checking isLoggable first avoids formatting strings that would be
		// dropped.
		if ( this.logPerformance && LOGGER.isLoggable( Level.CONFIG ) )
		{
			// Nanoseconds are printed as seconds with %g, e.g. 1500000000 ns prints as 1.50000. A
			// timer still running at close contributes nothing.
			LOGGER.config( String.format( "totalTime=%g", ( double )this.totalTime / 1000000000d ) );
			LOGGER.config( String.format( "ioTime=%g", ( double )this.ioTime / 1000000000d ) );
			LOGGER.config( String.format( "rowCount=%d", this.rowCount ) );
		}
	}

	/**
	 * The connection state.
	 */
	@Override
	public boolean isClosed() throws SQLException
	{
		return !this.open;
	}

	/**
	 * Returns the URL, implementation specific.
	 * @return The URL, implementation specific.
	 */
	@Override
	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Return the properties of this connection.
	 * @return The properties of this connection.
	 */
	@Override
	public Properties getClientInfo()
	{
		return this.info;
	}

	/**
	 * Returns the value of a connection property, looked up case-insensitively.
	 * @param name The property name.
	 * @param defaultValue The value returned if the property is not set.
	 * @return The property value or the default value.
	 * @throws SQLException Not thrown here.
	 */
	public String getClientInfo( final String name, final String defaultValue ) throws SQLException
	{
		// Names are matched ignoring case, and the first match in iteration order wins. If two
		// keys differ only by case, which value comes back is not fixed. stringPropertyNames also
		// includes keys from the defaults of the Properties object.
		for ( final String k : this.info.stringPropertyNames() )
		{
			if ( k.equalsIgnoreCase( name ) )
			{
				return this.info.getProperty( k );
			}
		}
		// Also reached when name is null, because equalsIgnoreCase(null) is false for every key.
		return defaultValue;
	}

	/**
	 * Returns the value of a connection property, looked up case-insensitively.
	 * @param name The property name.
	 * @return The property value or null if not set.
	 * @throws SQLException Not thrown here.
	 */
	@Override
	public String getClientInfo( final String name ) throws SQLException
	{
		return getClientInfo( name, null );
	}

	/**
	 * Return the driver associated to this connection.
	 * @return The driver associated to this connection.
	 */
	@Override
	public JdbcDriverInterface getDriver()
	{
		return this.driver;
	}

	/**
	 * @return the lowLevelConnection
	 */
	@Override
	public LowLevelConnectionInterface getLowLevelConnection()
	{
		return this.lowLevelConnection;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getMetaData()
	 */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
		return this.jdbcDatabaseMetaData;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createStatement()
	 */
	@Override
	public Statement createStatement() throws SQLException
	{
		// After close, creating a statement fails with JdbcSQLException instead of returning an
		// object bound to a closed connection.
		if ( isClosed() )
		{
			throw new JdbcSQLException( "Connection is closed" );
		}
		final Statement statement = new JdbcStatement( this );
		return statement;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareStatement(java.lang.String)
	 */
	@Override
	public PreparedStatement prepareStatement( final String sql ) throws SQLException
	{
		// Same closed check as createStatement. The SQL is handed to the statement unchanged.
		if ( isClosed() )
		{
			throw new JdbcSQLException( "Connection is closed" );
		}
		final PreparedStatement statement = new JdbcPreparedStatement( this, sql );
		return statement;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setAutoCommit(boolean)
	 */
	@Override
	public void setAutoCommit( final boolean autoCommit ) throws SQLException
	{
		// Ignore this - always autocommit.
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getCatalog()
	 */
	@Override
	public String getCatalog() throws SQLException
	{
		return DEFAULT_CATALOG_NAME;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#commit()
	 */
	@Override
	public void commit() throws SQLException
	{
		// Ignore this - always autocommit.
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#rollback()
	 */
	@Override
	public void rollback() throws SQLException
	{
		// Doesn't matter, no transactions.
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getSchema()
	 */
	@Override
	public String getSchema() throws SQLException
	{
		return DEFAULT_SCHEMA_NAME;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setSchema(java.lang.String)
	 */
	@Override
	public void setSchema( final String schema ) throws SQLException
	{
		// Only "public", compared ignoring case, is accepted, and accepting it changes nothing
		// because getSchema always returns that name. "system", any other name and null all throw.
		if ( !DEFAULT_SCHEMA_NAME.equalsIgnoreCase( schema ) )
		{
			throw new JdbcSQLException( "setSchema: schema \"" + schema + "\" does not exists" );
		}
	}

	/****** not yet implemented ******/

	/* (non-Javadoc)
	 * @see java.sql.Connection#abort(java.util.concurrent.Executor)
	 */
	@Override
	public void abort( final Executor executor ) throws SQLException
	{
		throw new JdbcSQLException( "abort not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#clearWarnings()
	 */
	@Override
	public void clearWarnings() throws SQLException
	{
		throw new JdbcSQLException( "clearWarnings not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createArrayOf(java.lang.String, java.lang.Object[])
	 */
	@Override
	public Array createArrayOf( final String typeName, final Object[] elements ) throws SQLException
	{
		throw new JdbcSQLException( "createArrayOf not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createBlob()
	 */
	@Override
	public Blob createBlob() throws SQLException
	{
		throw new JdbcSQLException( "createBlob not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createClob()
	 */
	@Override
	public Clob createClob() throws SQLException
	{
		throw new JdbcSQLException( "createClob not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createNClob()
	 */
	@Override
	public NClob createNClob() throws SQLException
	{
		throw new JdbcSQLException( "createNClob not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createSQLXML()
	 */
	@Override
	public SQLXML createSQLXML() throws SQLException
	{
		throw new JdbcSQLException( "createSQLXML not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createStatement(int, int)
	 */
	@Override
	public Statement createStatement( final int resultSetType, final int resultSetConcurrency ) throws SQLException
	{
		throw new JdbcSQLException( "createStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createStatement(int, int, int)
	 */
	@Override
	public Statement createStatement( final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability ) throws SQLException
	{
		throw new JdbcSQLException( "createStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
	 */
	@Override
	public Struct createStruct( final String typeName, final Object[] attributes ) throws SQLException
	{
		throw new JdbcSQLException( "createStruct not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getAutoCommit()
	 */
	@Override
	public boolean getAutoCommit() throws SQLException
	{
		throw new JdbcSQLException( "getAutoCommit not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getHoldability()
	 */
	@Override
	public int getHoldability() throws SQLException
	{
		throw new JdbcSQLException( "getHoldability not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getNetworkTimeout()
	 */
	@Override
	public int getNetworkTimeout() throws SQLException
	{
		throw new JdbcSQLException( "getNetworkTimeout not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getTransactionIsolation()
	 */
	@Override
	public int getTransactionIsolation() throws SQLException
	{
		throw new JdbcSQLException( "getTransactionIsolation not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getTypeMap()
	 */
	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		throw new JdbcSQLException( "getTypeMap not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getWarnings()
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		throw new JdbcSQLException( "getWarnings not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() throws SQLException
	{
		throw new JdbcSQLException( "isReadOnly not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#isValid(int)
	 */
	@Override
	public boolean isValid( final int timeout ) throws SQLException
	{
		throw new JdbcSQLException( "isValid not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#nativeSQL(java.lang.String)
	 */
	@Override
	public String nativeSQL( final String sql ) throws SQLException
	{
		throw new JdbcSQLException( "nativeSQL not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareCall(java.lang.String)
	 */
	@Override
	public CallableStatement prepareCall( final String sql ) throws SQLException
	{
		throw new JdbcSQLException( "prepareCall not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
	 */
	@Override
	public CallableStatement prepareCall( final String sql, final int resultSetType, final int resultSetConcurrency ) throws SQLException
	{
		throw new JdbcSQLException( "prepareCall not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
	 */
	@Override
	public CallableStatement prepareCall( final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability ) throws SQLException
	{
		throw new JdbcSQLException( "prepareCall not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int)
	 */
	@Override
	public PreparedStatement prepareStatement( final String sql, final int autoGeneratedKeys ) throws SQLException
	{
		throw new JdbcSQLException( "prepareStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
	 */
	@Override
	public PreparedStatement prepareStatement( final String sql, final int[] columnIndexes ) throws SQLException
	{
		throw new JdbcSQLException( "prepareStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
	 */
	@Override
	public PreparedStatement prepareStatement( final String sql, final int resultSetType, final int resultSetConcurrency ) throws SQLException
	{
		throw new JdbcSQLException( "prepareStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
	 */
	@Override
	public PreparedStatement prepareStatement( final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability ) throws SQLException
	{
		throw new JdbcSQLException( "prepareStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareStatement(java.lang.String, java.lang.String[])
	 */
	@Override
	public PreparedStatement prepareStatement( final String sql, final String[] columnNames ) throws SQLException
	{
		throw new JdbcSQLException( "prepareStatement not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
	 */
	@Override
	public void releaseSavepoint( final Savepoint savepoint ) throws SQLException
	{
		throw new JdbcSQLException( "releaseSavepoint not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#rollback(java.sql.Savepoint)
	 */
	@Override
	public void rollback( final Savepoint savepoint ) throws SQLException
	{
		throw new JdbcSQLException( "rollback not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setCatalog(java.lang.String)
	 */
	@Override
	public void setCatalog( final String catalog ) throws SQLException
	{
		throw new JdbcSQLException( "setCatalog not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setClientInfo(java.util.Properties)
	 */
	@Override
	public void setClientInfo( final Properties properties ) throws SQLClientInfoException
	{
		throw new SQLClientInfoException( "setClientInfo not implemented", null );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public void setClientInfo( final String name, final String value ) throws SQLClientInfoException
	{
		throw new SQLClientInfoException( "setClientInfo not implemented", null );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setHoldability(int)
	 */
	@Override
	public void setHoldability( final int holdability ) throws SQLException
	{
		throw new JdbcSQLException( "setHoldability not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setNetworkTimeout(java.util.concurrent.Executor, int)
	 */
	@Override
	public void setNetworkTimeout( final Executor executor, final int milliseconds ) throws SQLException
	{
		throw new JdbcSQLException( "setNetworkTimeout not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setReadOnly(boolean)
	 */
	@Override
	public void setReadOnly( final boolean readOnly ) throws SQLException
	{
		throw new JdbcSQLException( "setReadOnly not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setSavepoint()
	 */
	@Override
	public Savepoint setSavepoint() throws SQLException
	{
		throw new JdbcSQLException( "setSavepoint not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setSavepoint(java.lang.String)
	 */
	@Override
	public Savepoint setSavepoint( final String name ) throws SQLException
	{
		throw new JdbcSQLException( "setSavepoint not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setTransactionIsolation(int)
	 */
	@Override
	public void setTransactionIsolation( final int level ) throws SQLException
	{
		throw new JdbcSQLException( "setTransactionIsolation not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setTypeMap(java.util.Map)
	 */
	@Override
	public void setTypeMap( final Map<String, Class<?>> map ) throws SQLException
	{
		throw new JdbcSQLException( "setTypeMap not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor( final Class<?> iface ) throws SQLException
	{
		throw new JdbcSQLException( "isWrapperFor not implemented" );
	}

	/* (non-Javadoc)
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public <T> T unwrap( final Class<T> iface ) throws SQLException
	{
		throw new JdbcSQLException( "unwrap not implemented" );
	}

	/* (non-Javadoc)
	 * @see de.galvevel.jdbc.csv.base.intrfc.JdbcConnectionInterface#startTotalTimer()
	 */
	@Override
	public void startTotalTimer()
	{
		// All four timer methods do nothing unless logPerformance is set. Each timer runs once at
		// a time. Starting it twice, or stopping it while idle, throws an unchecked exception, so
		// start and stop calls must be strictly paired and never nested.
		if ( this.logPerformance )
		{
			if ( this.totalRunning )
			{
				throw new RuntimeException( "Cannot start total timer, already running" );
			}
			this.totalRunning = true;
			this.startTotalTime = System.nanoTime();
		}
	}

	/* (non-Javadoc)
	 * @see de.galvevel.jdbc.csv.base.intrfc.JdbcConnectionInterface#stopTotalTimer()
	 */
	@Override
	public void stopTotalTimer()
	{
		if ( this.logPerformance )
		{
			if ( !this.totalRunning )
			{
				throw new RuntimeException( "Cannot stop total timer, not running" );
			}
			this.totalRunning = false;
			// Adds the elapsed nanoseconds of this run. For example, a start at 1000 and a stop at
			// 251000 adds 250000. The sum covers the whole life of the connection and is never
			// reset.
			this.totalTime += System.nanoTime() - this.startTotalTime;
		}
	}

	/* (non-Javadoc)
	 * @see de.galvevel.jdbc.csv.base.intrfc.JdbcConnectionInterface#startIOTimer()
	 */
	@Override
	public void startIOTimer()
	{
		// Same pairing rule as the total timer, but with its own flag, so the I/O timer can run
		// while the total timer is running.
		if ( this.logPerformance )
		{
			if ( this.ioRunning )
			{
				throw new RuntimeException( "Cannot start i/o timer, already running" );
			}
			this.ioRunning = true;
			this.startIOTime = System.nanoTime();
		}
	}

	/* (non-Javadoc)
	 * @see de.galvevel.jdbc.csv.base.intrfc.JdbcConnectionInterface#stopIOTimer()
	 */
	@Override
	public void stopIOTimer()
	{
		if ( this.logPerformance )
		{
			if ( !this.ioRunning )
			{
				throw new RuntimeException( "Cannot stop i/o timer, not running" );
			}
			this.ioRunning = false;
			// The I/O total grows by the elapsed nanoseconds of each start/stop pair, in the same
			// way as the total time.
			this.ioTime += System.nanoTime() - this.startIOTime;
		}
	}

	/**
	 * Returns the total running time in nanoseconds.
	 * @return The number of nanoseconds the program requires for running.
	 */
	@Override
	public long getTotalTime()
	{
		return this.totalTime;
	}

	/**
	 * Returns the number of nanoseconds used for I/O
	 * @return The number of nanoseconds the program requires for I/O.
	 */
	@Override
	public long getIOTime()
	{
		return this.ioTime;
	}

	/**
	 * Increment the number of returned result set rows.
	 */
	@Override
	public void incRowCount()
	{
		// Counted whether or not logPerformance is set. As an int it wraps to a negative value
		// after Integer.MAX_VALUE rows.
		this.rowCount++;
	}

	/**
	 * Returns the number of retrieved rows from the (CSV) database.
	 * @return The number of rows retrieved from the (CSV) database.
	 */
	@Override
	public int getRowCount()
	{
		return this.rowCount;
	}
}
