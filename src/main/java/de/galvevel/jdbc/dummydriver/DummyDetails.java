package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.intrfc.JdbcDetailsInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;

import java.sql.SQLException;

/**
 * Implementation of the JdbcDetailsInterface used to create the jdbc driver for Dummy.
 *
 */

public class DummyDetails  implements JdbcDetailsInterface{

   /**
    * Reported by getDriverName.
    */
   private static final String DRIVER_NAME = "datasqill dummy driver";
   /**
    * acceptsURL matches this prefix case-sensitively, so "jdbc:dummy:anything" is accepted. getUrl
    * returns only the bare prefix.
    */
   private static final String URL_LEADIN = "jdbc:dummy:";
   /**
    * Reports JDBC API level 3.0.
    */
   private static final int JDBC_MAJOR_VERSION = 3;
   private static final int JDBC_MINOR_VERSION = 0;
   



   /**
    * Constructor.
    */
   public DummyDetails(){
 }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getDatabaseProductName(){
      return "datasqill basejdbc";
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
      // Reported as not JDBC compliant.
      return false;
   }



   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public boolean acceptsURL(String url){
      return url.startsWith(URL_LEADIN);
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public LowLevelConnectionInterface createConnection() throws SQLException{
      return new DummyLowLevelConnection();
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public boolean isReadOnly(){
      // Reported as writable, so callers may issue INSERT, UPDATE and DELETE.
      return false;
   }




   /**
    * Implements the interface JdbcDetailsInterface.
    */
   @Override
   public String getUrl(){
      return URL_LEADIN;
   }
}
