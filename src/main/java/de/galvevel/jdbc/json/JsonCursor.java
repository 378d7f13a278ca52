/*
 * Reads rows for SELECT statements, either from a directory listing or from an Hjson/JSON file.
 * setTable picks the mode: a system table names a directory and yields one row per regular file,
 * while otherwise the schema is the file path and the table is a comma-separated list of JSON
 * pointers. getSourceColumns fixes the column set and keeps the user's COLUMNS list. open then
 * lists the files or parses the document into a JsonTable, and read returns one row map per call
 * until it returns null. Filters, ordering, table options and inserts are rejected with
 * SQLException.
 */
package de.galvevel.jdbc.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hjson.JsonValue;

public class JsonCursor implements LowLevelCursorInterface
{
  /**
   * Set in setTable; getSourceColumns, open and read consult it to choose between the two modes.
   */
  private boolean isSystemtable;
  // Object for systemtables
  private String dirName;
  /**
   * File names and their modification times, index-aligned, filled by open in directory mode.
   */
  private String[] files;
  private Timestamp[] filedate;
  /**
   * Next index into files; open resets it to 0.
   */
  private int pos;
  
  // Object for JSON tables
  private String jsonFileName;
  /**
   * Comma-separated pointer list, which JsonTable splits and resolves.
   */
  private String jsonPointerList;
  private JsonTable jsonTable;
  private List<String> definedColumnList;
  

  public JsonCursor()
  {
  }

  @Override
  public void setSqlStatementType(SQLStatementType sqlStatementType)
          throws SQLException
  {
    if( sqlStatementType != SQLStatementType.SQL_SELECT)
      throw new SQLException( "Json jdbc is only implemented for Select statements");
  }

  @Override
  public void setTable(boolean isSystemtable, String schema, String table)
          throws SQLException
  {
    this.isSystemtable = isSystemtable;
    if( isSystemtable)
    {
      if( schema != null)
        throw new JdbcSQLException( "Schemas are not supported for system tables");
      // In directory mode the table name is the directory path.
      this.dirName = table;
    }
    else
    {
      // For JSON the schema carries the file path and the table the pointer list, e.g. schema
      // data.json with table /rows.
      this.jsonFileName = schema;
      this.jsonPointerList = table;
    }
  }

  @Override
  public void setTableOptions(String quote, String delimiter, String charset)
          throws SQLException
  {
    throw new SQLException( "Table options are not supported by this driver");
  }

  @Override
  public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow)
          throws SQLException
  {
    // Kept for open, which hands it to JsonTable to select the values of each row.
    this.definedColumnList = definedColumnList;

    if( isSystemtable)
    {
      // Directory rows always have these three system columns, matching the keys read puts into
      // each row.
      JdbcColumnDescription sysCol = new JdbcColumnDescription( "directory",  JDBCType.VARCHAR);
      sysCol.setIsSystemColumn( true);
      sourceColumnList.add( sysCol);
      sysCol = new JdbcColumnDescription( "filename", JDBCType.VARCHAR);
      sysCol.setIsSystemColumn( true);
      sourceColumnList.add( sysCol);
      sysCol = new JdbcColumnDescription( "filedate", JDBCType.TIMESTAMP);
      sysCol.setIsSystemColumn( true);
      sourceColumnList.add(sysCol);
    }
    else
    {
      // Note: There is no way, to "discover" column names in Json (see Driver Metadata in JDBC specification),
      // as this is, as the name implies, schema-less. So the user has to define columns always via a COLUMNS clause...

      if( definedColumnList == null)
        throw new SQLException( "Missing required COLUMNS Section");

      // JsonTable fills id with the row's path and parentid with its parent's path.
      sourceColumnList.add( new JdbcColumnDescription("id", JDBCType.VARCHAR));
      sourceColumnList.add( new JdbcColumnDescription("parentid", JDBCType.VARCHAR));
      
      // Just take over defined columns as they are - There is no "discovered" column list
      for( String colName : definedColumnList)
      {
        // A defined column named id or parentid reuses the existing entry, forced to VARCHAR,
        // instead of being added twice; any other name is appended as VARCHAR.
        boolean found = false;
        for( JdbcColumnDescription col: sourceColumnList)
        {
          if( colName.equals( col.getColumnName()))
          {
            // Enforce String type
            col.setDataType( java.sql.Types.VARCHAR);
            col.setTypeName( JDBCType.VARCHAR.getName());
            found = true;
            break;
          }
        }
        if( !found)
          sourceColumnList.add( new JdbcColumnDescription( colName, JDBCType.VARCHAR));
      }
    }
  }

  @Override
  public void setWhereCondition( String whereCondition)
          throws SQLException
  {
    throw new SQLException( "Filter is not supported by this driver");
  }

  @Override
  public void setOrderBy(String orderby)
          throws SQLException
  {
    throw new SQLException( "Order by clause is not supported by this driver");
  }

  @Override
  public void open( IOPerformanceLogger ioPerformanceLogger)
          throws SQLException
  {
    try
    {
      // The timer covers all file access, and finally stops it even when open throws.
      ioPerformanceLogger.startIOTimer();
      this.pos = 0;
      if( isSystemtable)
      {
        File dir = new File( dirName);
        files = dir.list( new FilenameFilter()
        {
          @Override
          public boolean accept( File dir, String name)
          {
            // Only regular files are listed; subdirectories are skipped.
            return new File( dir, name).isFile();
          }
        });
        
        // File.list returns null when the path is not a directory or cannot be read.
        if( files == null)
          throw new SQLException( "Directory \""+dirName+"\" not accessible");
          
        // A case-insensitive sort gives a stable row order, e.g. a.json before B.json before
        // c.json.
        Arrays.sort( files, String::compareToIgnoreCase);
        filedate = new Timestamp[files.length];
        for( int i=0; i < files.length;i++)
        {
          File file = new File( dirName, files[i]);
          filedate[i] = new Timestamp( file.lastModified());
        }
      }
      else
      {
        try
        {
          try( FileInputStream fir = new FileInputStream( jsonFileName);
               InputStreamReader isr = new InputStreamReader( fir, StandardCharsets.UTF_8);
               BufferedReader br = new BufferedReader(isr))
          {
            // Parsing as Hjson accepts comments and relaxed syntax; its toString output is plain
            // JSON, which Jackson then turns into a tree.
            JsonValue hjson = JsonValue.readHjson(br);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree( hjson.toString()); // Remove comments
            jsonTable = new JsonTable( node, this.jsonPointerList, this.definedColumnList);
          }
        }
        catch( IOException e)
        {
          // I/O errors, including a missing file, surface as SQLException with the original cause
          // attached.
          throw new SQLException( e.getMessage(), e);
        }
      }
    }
    finally
    {
      ioPerformanceLogger.stopIOTimer();
    }
  }

  @Override
  public Map<String, JdbcValue> read() throws SQLException
  {
    // A TreeMap keeps directory rows in column-name order.
    Map<String, JdbcValue> result = new TreeMap<>();
    if( isSystemtable)
    {
      // directory is set before the end check, but the map is dropped once the file list is
      // exhausted.
      result.put("directory", JdbcValue.from( dirName));
      if( pos >= files.length)
        return null;
      result.put("filename", JdbcValue.from( files[pos]));
      result.put("filedate", JdbcValue.from( filedate[pos]));
    }
    else
    {
      // JsonTable supplies the whole row, including id and parentid, or null once its pointers are
      // exhausted.
      result = jsonTable.getNext();
    }
    
    // pos only matters in directory mode; for JSON it merely counts rows.
    pos++;
    return result;
  }

  @Override
  public void setFetchSize( int fetchSize)
          throws SQLException
  {
    //Ignore
  }

  @Override
  public int executeInsert(List<JdbcValue> values)
          throws SQLException
  {
    throw new SQLException( "Insert for JSON not yet implemented");
  }

  /**
   * No file stays open after open completes, so close has nothing to release.
   */
  @Override
  public void close() throws SQLException
  {        
  }

}
