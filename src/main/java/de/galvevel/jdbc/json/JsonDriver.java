/*
 * JDBC entry point for the JSON driver. Loading the class registers one instance with
 * DriverManager. Its metadata and info text come from a JsonDetails object that each constructor
 * call creates.
 */
package de.galvevel.jdbc.json;

import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractDriver;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JsonDriver extends JdbcAbstractDriver
{
  private static final Logger PARENT_LOGGER;
 
  // Get the parent package name as the parent logger name to enable log entries
  static
  {
    // Package-named logger that getParentLogger hands out.
    PARENT_LOGGER = Logger.getLogger( JsonDriver.class.getPackage().getName());
  }

  private JdbcDetailsInterface details;


  static
  {
    try
    {
      // Registration happens at class load; a failure becomes a RuntimeException, so class
      // initialisation fails.
      DriverManager.registerDriver( new JsonDriver());
    }
    catch( SQLException e)
    {
      throw new RuntimeException (e);
    }
  }

  public JsonDriver()
  {
    details = new JsonDetails();
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo( String url, Properties info)
                                      throws SQLException
  {
    // No property descriptions are offered.
    return null;
  }


  @Override
  public JdbcDetailsInterface getJdbcDetails()
  {
    return details;
  }
  
  @Override
  public Logger getParentLogger()
          throws SQLFeatureNotSupportedException
  {
    return PARENT_LOGGER;
  }

  @Override
  public String getDriverInfo()
  {
    // Yields, for example, datasqill json driver, 5.3.1 [jdbc:json:].
    return details.getDriverName()+", "+details.getDriverVersion()+" ["+details.getUrl()+"]";
  }

}
