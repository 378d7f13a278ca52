package de.galvevel.jdbc.salesforce;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

/**
 * base driver specific details
 * <br/>
 * 
 * @version 5.3.1
 */
public class SalesforceDetails implements JdbcDetailsInterface
{
  /**
   * Reported as the database product name. The driver name below is a separate string, so rename
   * both together.
   */
  private static final String PRODUCT_NAME="datasqill Salesforce";

  /** The low level driver and product name */
  private static final String DRIVER_NAME="datasqill salesforce driver";

  /** URL lead in string */
  public static final String URL_LEADIN="jdbc:salesforce:";

  /** The JDBC major version the driver fits to */
  private static final int JDBC_MAJOR_VERSION=4;

  /** The JDBC minor version the driver fits to */
  private static final int JDBC_MINOR_VERSION=2;

  /**
   * Get datbase product name
   * 
   * @return databaseProductName The database product name
   */
  @Override
  public String getDatabaseProductName()
  {
    return(PRODUCT_NAME);
  }

  /**
   * Get database version
   * 
   * @return databaseProductVersion The Database product version
   */
  @Override
  public String getDatabaseProductVersion()
  {
    // Must agree with getDatabaseMajorVersion and getDatabaseMinorVersion, which parse "5" and
    // "3". Change all three together.
    return("5.3");
  }

  /**
   * Get major version of database
   * 
   * @return majorVersion The major version of the database
   */
  @Override
  public int getDatabaseMajorVersion()
  {
    return(Integer.parseInt("5"));
  }

  /**
   * Get minor version of database
   * 
   * @return minorVersion The minor version of the database
   */
  @Override
  public int getDatabaseMinorVersion()
  {
    return(Integer.parseInt("3"));
  }

  /**
   * Gets the name of this JDBC driver.
   * This method returns the name of this JDBC driver.
   *
   * @return driverName The name of this JDBC driver
   */
  @Override
  public String getDriverName()
  {
    return(SalesforceDetails.DRIVER_NAME);
  }

  /**
   * Gets the version number of this JDBC driver as a String.
   * This method returns the version number of this JDBC driver as a String.
   * 
   * @return driverVersion The driver version
   */
  @Override
  public String getDriverVersion()
  {
    // Must agree with the major version 5 and minor version 3 returned below.
    return("5.3.1");
  }

  /**
   * Gets the major version number of this JDBC driver.
   * This method gets the major version number of this JDBC driver.
   * 
   * @return majorVersion The driver major version
   */
  @Override
  public int getDriverMajorVersion()
  {
    // Parsing a constant literal cannot fail, so the 0 fallback only applies if the literal is
    // edited into something non-numeric.
    int rtrn;
    try
    {
      rtrn=Integer.parseInt("5");
    }
    catch (NumberFormatException e)
    {
      rtrn=0;
    }
    return(rtrn);
  }

  /**
   * Gets the minor version number of this JDBC driver.
   * This method gets the minor version number of this JDBC driver.
   * 
   * @return minorVersion The driver minor version
   */
  @Override
  public int getDriverMinorVersion()
  {
    int rtrn;
    try
    {
      rtrn=Integer.parseInt("3");
    }
    catch (NumberFormatException e)
    {
      rtrn=0;
    }
    return(rtrn);
  }

  /**
   * Get major version of JDBC specification this driver fits to
   * 
   * @return majorVersion The major version of the JDBC specification this driver fits to
   */
  @Override
  public int getJdbcMajorVersion()
  {
    return(JDBC_MAJOR_VERSION);
  }

  /**
   * Get minor version of JDBC specification this driver fits to
   * 
   * @return minorVersion The minor version of the JDBC specification this driver fits to
   */
  @Override
  public int getJdbcMinorVersion()
  {
    return(JDBC_MINOR_VERSION);
  }

  /**
   * Reports whether this driver is a genuine JDBC Compliant TM driver.
   * This method is allowed to return false for minor JDBC 4.0 features stated in the official Java documentation in java.sql.Driver.
   *
   * @return true if this driver is JDBC Compliant; false otherwise
   */
  @Override
  public boolean jdbcCompliant()
  {
    // Always false, so callers must not assume full JDBC behaviour from this driver.
    return(false);
  }

  /**
   * Check if URL is one this driver can connect to
   * 
   * @param url JDBC URL
   * @return True if URL is for this driver and false otherwise
   */
  @Override
  public boolean acceptsURL(String url)
  {
    // Return true if the url starts with the lead in, otherwise false
    return(url.startsWith(URL_LEADIN));
  }

  /**
   * Create connection object
   * 
   * @return newly created connection object
   * @throws SQLException if something went wrong
   */
  @Override
  public LowLevelConnectionInterface createConnection() throws SQLException
  {
    // The connection comes back unopened. The caller must call open with the URL and properties
    // before using it.
    return(new SalesforceLowLevelConnection());
  }

  /**
   * Does database report it's read only?
   * 
   * @return True if it's reported and false otherwise
   */
  @Override
  public boolean isReadOnly()
  {
    // The salesforce driver cannot open insert statements, therefore it's treated as read only
    return(true);
  }

  /**
   * Get JDBC URL lead in - e.g. "jdbc:postgresql:"
   * 
   * @return URL_LEADIN The JDBC URL lead in
   */
  @Override
  public String getUrl()
  {
    // SalesforceLowLevelConnection.open strips this lead-in using its own copy of the literal, so
    // any change here must be repeated there.
    return(URL_LEADIN);
  }
}
