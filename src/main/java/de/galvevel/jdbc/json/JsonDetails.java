/*
 * Provides fixed metadata for the JSON driver: names, version numbers, the jdbc:json: prefix it
 * accepts and the connection it creates.
 */
package de.galvevel.jdbc.json;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

public class JsonDetails implements JdbcDetailsInterface
{
  private static final String PRODUCT_NAME = "datasqill Json";
  private static final String DRIVER_NAME = "datasqill json driver";
  private static final String URL_LEADIN = "jdbc:json:";

  /**
   * The JDBC spec level is reported as 4.2, separate from the product version 5.3.
   */
  private static final int JDBC_MAJOR_VERSION = 4;
  private static final int JDBC_MINOR_VERSION = 2;

  public JsonDetails()
  {
  }

  @Override
  public String getDatabaseProductName()
  {
    return PRODUCT_NAME;
  }

  @Override
  public String getDatabaseProductVersion()
  {
    return "5.3";
  }

  @Override
  public int getDatabaseMajorVersion()
  {
    return Integer.parseInt( "5");
  }


  @Override
  public int getDatabaseMinorVersion()
  {
    return Integer.parseInt( "3");
  }


  @Override
  public String getDriverName()
  {
    return DRIVER_NAME;
  }


  @Override
  public String getDriverVersion()
  {
    return "5.3.1";
  }


  @Override
  public int getDriverMajorVersion()
  {
    // The literal always parses, so the fallback value 0 is never used.
    try
    {
      return Integer.parseInt( "5");
    }
    catch( NumberFormatException e)
    {
      // Just in case
      return 0;
    }
  }


  @Override
  public int getDriverMinorVersion()
  {
    try
    {
      return Integer.parseInt( "3");
    }
    catch( NumberFormatException e)
    {
      // Just in case
      return 0;
    }
  }


  @Override
  public int getJdbcMajorVersion()
  {
    return JDBC_MAJOR_VERSION;
  }


  @Override
  public int getJdbcMinorVersion()
  {
    return JDBC_MINOR_VERSION;
  }


  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }


  @Override
  public boolean acceptsURL( String url)
  {
    // Any URL beginning with jdbc:json:, e.g. jdbc:json:/data, is accepted; the rest of the URL is
    // not checked here.
    return url.startsWith( URL_LEADIN);
  }


  @Override
  public LowLevelConnectionInterface createConnection()
  {
    // Each call gives a new connection, which stays closed until its open method runs.
    return new JsonLowLevelConnection();
  }
  
  @Override
  public boolean isReadOnly()
  {
    // Read-only, which matches the cursor's rejection of inserts.
    return true;
  }

  @Override
  public String getUrl()
  {
    return URL_LEADIN;
  }
}
