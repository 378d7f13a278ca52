package de.galvevel.jdbc.rest;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

/**
 * Implementation of the JdbcDetailsInterface used to create the jdbc driver for REST.
 *
 */

public class RestDetails  implements JdbcDetailsInterface{

   private static final String PRODUCT_NAME = "datasqill REST";
   private static final String DRIVER_NAME = "datasqill rest driver";
   /**
    * Public, so other classes can check or build URLs with the same prefix.
    */
   public static final String URL_LEADIN = "jdbc:rest:";
   /**
    * Reports JDBC API level 4.2, unlike the dummy driver's 3.0.
    */
   private static final int JDBC_MAJOR_VERSION = 4;
   private static final int JDBC_MINOR_VERSION = 2;
   



   /**
    * Constructor.
    */
   public RestDetails(){
 }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getDatabaseProductName(){
      return PRODUCT_NAME;
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getDatabaseProductVersion(){
      // Keep this in step with the major and minor values 5 and 4 parsed below.
      return "5.4";
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public int getDatabaseMajorVersion(){
      return Integer.parseInt("5");
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public int getDatabaseMinorVersion(){
      return Integer.parseInt("4");
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getDriverName(){
      return DRIVER_NAME;
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getDriverVersion(){
      // Keep this in step with the values parsed in getDriverMajorVersion and
      // getDriverMinorVersion.
      return "5.4";
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public int getDriverMajorVersion(){
      try{
         return Integer.parseInt("5");
      }
      catch (NumberFormatException exc){
         // Returned only if the literal above is not a valid integer.
         return 0;
      }
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public int getDriverMinorVersion(){
      try{
         return Integer.parseInt("4");
      }
      catch (NumberFormatException exc){
         return 0;
      }
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public int getJdbcMajorVersion(){
      return JDBC_MAJOR_VERSION;
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public int getJdbcMinorVersion(){
      return JDBC_MINOR_VERSION;
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public boolean jdbcCompliant(){
      return false;
   }



   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public boolean acceptsURL(String url){
      // A null URL yields false rather than an exception. The prefix match is case-sensitive, so
      // "jdbc:rest:anything" is accepted.
      return url != null && url.startsWith(URL_LEADIN);
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public LowLevelConnectionInterface createConnection() throws SQLException{
      return new RestLowLevelConnection();
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public boolean isReadOnly(){
      // Reported as read-only, unlike the dummy driver.
      return true;
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getUrl(){
      // Only the prefix is returned, with nothing after it.
      return URL_LEADIN;
   }
}
