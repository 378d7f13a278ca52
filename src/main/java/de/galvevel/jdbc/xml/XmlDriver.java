/*
 * JDBC driver for XML files that registers itself with DriverManager when the class loads. Each
 * instance supplies its own XmlDetails for the driver name, version and URL.
 */
package de.galvevel.jdbc.xml;

import de.galvevel.jdbc.rest.base.abstrct.JdbcAbstractDriver;
import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for XML files (jdbc:xml:)
 */
public class XmlDriver extends JdbcAbstractDriver
{
  private static final Logger PARENT_LOGGER = Logger.getLogger( XmlDriver.class.getPackage().getName());

  private JdbcDetailsInterface details;

  /**
   * Any failure to register turns into a RuntimeException, so loading the class fails instead of
   * leaving an unregistered driver.
   */
  static
  {
    try
    {
      DriverManager.registerDriver( new XmlDriver());
    }
    catch( SQLException e)
    {
      throw new RuntimeException (e);
    }
  }

  public XmlDriver()
  {
    details = new XmlDetails();
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo( String url, Properties info)
                                      throws SQLException
  {
    // No connection properties are described; callers get null rather than an empty array.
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
    return details.getDriverName()+", "+details.getDriverVersion()+" ["+details.getUrl()+"]";
  }
}
