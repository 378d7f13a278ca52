/*
 * Keeps only an open flag. open sets it without reading the URL, properties or logger, and close
 * clears it. Every other method checks the flag first and throws JdbcSQLException while it is
 * false. Reading goes through a new CsvCursor that createCursor builds on each call.
 */
package de.galvevel.jdbc.csv;

import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class CsvLowLevelConnection implements LowLevelConnectionInterface
{
  /**
   * False until open runs. createCursor and all four metadata methods refuse to work while it is
   * false.
   */
  private boolean open;
  
  public CsvLowLevelConnection()
  { 
  }

  @Override
  public void open( String url, Properties properties, IOPerformanceLogger ioPerformanceLogger) throws SQLException
  {
    this.open = true;
  }
      
  @Override
  public void close()
              throws SQLException
  {
    // Calling close twice, or calling it before open, is a no-op rather than an error.
    if( !open)
      return;
    
    open = false;
  }
  
  @Override
  public LowLevelCursorInterface createCursor() throws SQLException
  {
    // Each call returns a fresh cursor and the connection does not keep it, so clearing the flag
    // later does not affect cursors already handed out.
    if( !open)
      throw new JdbcSQLException( "CsvConnection is closed");
    return new CsvCursor();
  }
  
  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
                   throws SQLException
  {
    // The closed check comes before anything else, so a closed connection always reports
    // JdbcSQLException from this method.
    if( !open)
      throw new JdbcSQLException( "CsvConnection is closed");
    
    throw new UnsupportedOperationException("Unimplemented method 'getTables'");
  }
  
  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
                    throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "CsvConnection is closed");
    
    throw new UnsupportedOperationException("Unimplemented method 'getColumns'");
  }
  

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schemaPattern, String tableNamePattern)
                   throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "CsvConnection is closed");
    
    throw new UnsupportedOperationException("Unimplemented method 'getPrimaryKeys'");
  }
  
  @Override
  public ResultSet getViewDependency() throws SQLException
  {
    if( !open)
      throw new JdbcSQLException( "CsvConnection is closed");
    
    // Not available for Csv
    throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");    
  }

}
