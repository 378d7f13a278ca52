/*
 * Tracks an open flag for the JSON driver's connection. open sets the flag and tells the caller to
 * require a COLUMNS clause. createCursor hands out a new JsonCursor only while the flag is set,
 * and close clears it. The metadata queries check the flag and then throw
 * UnsupportedOperationException.
 */
package de.galvevel.jdbc.json;

import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class JsonLowLevelConnection implements LowLevelConnectionInterface
{
  /**
   * False until open runs and again after close; every cursor and metadata call checks it first.
   */
  private boolean open;
  
  public JsonLowLevelConnection()
  { 
  }

  @Override
  public void open( String url, Properties properties, IOPerformanceLogger ioPerformanceLogger) throws SQLException
  {
    this.open = true;
    // Requires COLUMNS clause, as Json is an unstructured format
    properties.setProperty("requiresColumnClauseInSelect", "true");
  }
      
  @Override
  public void close()
              throws SQLException
  {
    // Repeated close calls are harmless no-ops.
    if( !open)
      return;
    
    open = false;
  }
  
  @Override
  public LowLevelCursorInterface createCursor() throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "JsonConnection is closed");
    // Each call gives a fresh cursor that shares no state with other cursors or with the
    // connection.
    return new JsonCursor();
  }
  
  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
                   throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "JsonConnection is closed");
    
    // Reached only while open: callers get JdbcSQLException on a closed connection and
    // UnsupportedOperationException otherwise.
    throw new UnsupportedOperationException("Unimplemented method 'getTables'");
  }
  
  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
                    throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "JsonConnection is closed");
    
    throw new UnsupportedOperationException("Unimplemented method 'getColumns'");
  }
  

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schemaPattern, String tableNamePattern)
                   throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "JsonConnection is closed");
    
    throw new UnsupportedOperationException("Unimplemented method 'getPrimaryKeys'");
  }
  
  @Override
  public ResultSet getViewDependency() throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "JsonConnection is closed");
    
    // Not available for Json
    throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");    
  }

}
