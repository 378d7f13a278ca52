/*
 * Serves a fixed two-row result for SELECT statements only, ignoring table, filter, order and
 * fetch settings. open resets a row counter that read and nextRow share. read builds each row from
 * the column list that getSourceColumns stored, so that call must come first. nextRow yields plain
 * string rows instead. After two rows from either method, both return null until open is called
 * again.
 */
package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Very trivial jdbc cursor
public class DummyCursor implements LowLevelCursorInterface
{
  private boolean closed;
  /**
   * Counts the rows handed out since open; nextRow and read both advance it, so mixing them still
   * gives two rows in total.
   */
  private int count;

  /**
   * Reference to the caller's column list; read keys each value by these column names.
   */
  private List<JdbcColumnDescription> sourceColumnList;

  public DummyCursor()
  {
  }

  @Override
  public void setSqlStatementType( SQLStatementType sqlStatementType)
                        throws SQLException
  {
    // Any non-SELECT type is rejected up front, since the cursor has no write path.
    if( sqlStatementType != SQLStatementType.SQL_SELECT)
      throw new SQLException( "Dummy jdbc is only implemented for Select statements");
  }

  @Override
  public void open( IOPerformanceLogger ioPerformanceLogger)
              throws SQLException
  {
    count = 0;
  }

  @Override
  public void close() throws SQLException
  {
    if( closed)
      return;
    closed = true;
  }

  /**
   *  This method returns a list of String values (or null if there is no next row)
   */
  public List<String> nextRow() throws SQLException
  {
    List<String> row = null;
    // Stops after two rows: the first call yields ["1", "xxxx"], the second ["2", "xxxx"] and the
    // third null.
    if( count < 2)
    {
      count++;
      row = new ArrayList<>();
      row.add( ""+count);
      row.add( "xxxx");
    }
    return row;
  }

  @Override
  public void setTable( boolean isSystemTable, String schema, String table)
                  throws SQLException
  {
    // Ignore
  }

  @Override
  public void setTableOptions( String quote, String delimiter, String charset)
                      throws SQLException
  {
    // Ignore
  }

  @Override
  public void getSourceColumns( List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow)
                        throws SQLException
  {
    this.sourceColumnList = sourceColumnList;
  }

  @Override
  public void setWhereCondition( String whereCondition)
                      throws SQLException
  {
    //Ignore
  }

  @Override
  public void setOrderBy( String orderby)
                 throws SQLException
  {
    //Ignore
  }

  /**
   *  This method returns a map of JdbcValues (or null if there is no next row)
   */
  @Override
  public Map<String,JdbcValue> read() throws SQLException
  {
    Map<String,JdbcValue> row = null;
    if( count < 2)
    {
      count++;
      row = new HashMap<>();
      // Set the return values according to the source column list
      for( int i=0; i < sourceColumnList.size();i++)
      {
        JdbcColumnDescription columnName = sourceColumnList.get(i);
        // Each value is the column name plus the row number, e.g. column CITY gives CITY_1 on the
        // first row and CITY_2 on the second; duplicate names collapse into one map entry.
        row.put( columnName.getColumnName(), JdbcValue.from( columnName.getColumnName() + "_" + count));
      }
    }
    return row;
  }

  @Override
  public void setFetchSize( int fetchSize)
                   throws SQLException
  {
    // Ignore
  }

  @Override
  public int executeInsert( List<JdbcValue> values)
                   throws SQLException
  {
    // Inserts always fail, in line with the SELECT-only check above.
    throw new SQLException( "Insert for Dummy not yet implemented");
  }
}
