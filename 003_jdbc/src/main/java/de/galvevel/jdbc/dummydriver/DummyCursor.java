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

/**
 * Dummy driver cursor
 * <br/>
 * 
 * @version 5.3.1
 */
public class DummyCursor implements LowLevelCursorInterface
{
  /** Flag if cursor is already closed (used to prevent multiple close tries) */
  private boolean closed;
  /**
   * Rows handed out since the last open(). nextRow() and read() share this counter, so together
   * they deliver two rows per open.
   */
  private int count;
  /**
   * Set by getSourceColumns(). read() iterates it, so that call must come before the first read().
   */
  private List<JdbcColumnDescription> sourceColumnList;

  /**
   * Set type of statement
   * 
   * @param sqlStatementType
   */
  @Override
  public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException
  {
    // Only selects are accepted, so insert cursors fail here before executeInsert() is ever
    // reached.
    if (sqlStatementType!=SQLStatementType.SQL_SELECT)
      throw new SQLException("Dummy jdbc is only implemented for Select statements");
  }

  /**
   * Open the Reader
   * 
   * @param ioPerformanceLogger IO performance logger or null if performance logging is disabled
   * @throws SQLException if something went wrong
   */
  @Override
  public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException
  {
    // Resetting the counter lets a reopened cursor deliver its two rows again. The closed flag is
    // not reset here.
    count=0;
  }

  /**
   * Close the Cursor
   * 
   * @throws SQLException if something went wrong
   */
  @Override
  public void close() throws SQLException
  {
    // A repeated close returns at once.
    if (closed)
      return;
    // Cleanup stuff
    closed=true;
  }

  /**
   * Read next row
   * 
   * @return row - list of all values or null if no more rows available
   * @throws SQLException if something went wrong
   */
  public List<String> nextRow() throws SQLException
  {
    List<String> row=null;
    // At most two rows per open. The third call returns null, which marks the end.
    if (count<2)
    {
      count++;
      row=new ArrayList<String>();
      // Row number after the increment, so the first column is "1" and then "2".
      row.add(""+count);
      row.add("xxxx");
    }
    return row;
  }

  /**
   * Set table name
   * 
   * @param isSystemTable System table flag (ignored)
   * @param schema The schema name
   * @param table The table name
   * @throws SQLException if something went wrong
   */
  @Override
  public void setTable(boolean isSystemTable, String schema, String table) throws SQLException
  {
  }

  /**
   * Set the table options
   * 
   * @param quote Quote character
   * @param delimiter delimiter character
   * @param charset Charset name
   * @throws SQLException if something went wrong
   */
  @Override
  public void setTableOptions(String quote, String delimiter, String charset) throws SQLException
  {
  }

  /**
   * Get list of source columns
   * 
   * @param sourceColumnList The source column list
   * @param definedColumnList Column filter list or null if not used
   * @param headerRow Row Number of Header line or null if not used
   * @throws SQLException if something went wrong
   */
  @Override
  public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList,List<String> definedColumnList,Long headerRow) throws SQLException
  {
    // Keeps the caller's list as given. No columns are added to it, so rows contain only columns
    // the caller supplied.
    this.sourceColumnList=sourceColumnList;
  }

  /**
   * Set where condition
   * 
   * @param whereCondition The where condition
   * @throws SQLException if something went wrong
   */
  @Override
  public void setWhereCondition(String whereCondition) throws SQLException
  {
  }

  /**
   * Set order by clause
   * 
   * @param orderby The order by clause
   * @throws SQLException if something went wrong
   */
  @Override
  public void setOrderBy(String orderby) throws SQLException
  {
  }

  /**
   * Read next row
   * 
   * @return row - map of all values or null if no more rows available - if a field contains a null value there is no entry for this field in the map
   * @throws SQLException if something went wrong
   */
  @Override
  public Map<String,JdbcValue> read() throws SQLException
  {
    Map<String,JdbcValue> row=null;
    // This uses the same counter as nextRow(), so two calls of either kind end the data.
    if (count<2)
    {
      count++;
      row=new HashMap<String,JdbcValue>();
      for (int i=0;i<sourceColumnList.size();i++)
      {
        JdbcColumnDescription columnName=sourceColumnList.get(i);
        // Each value is the column name plus "_" plus the row number, e.g. column ID gives "ID_1"
        // and then "ID_2". Every column gets a non-null entry. A duplicate column name keeps only
        // its last put.
        row.put(columnName.getColumnName(),JdbcValue.from(columnName.getColumnName()+"_"+count));
      }
    }
    return row;
  }

  /**
   * Set number of rows to fetch in one block
   * 
   * @param fetchSize The number of rows to fetch in one block
   * @throws SQLException if something went wrong
   */
  @Override
  public void setFetchSize(int fetchSize) throws SQLException
  {
  }

  /**
   * Execute an insert statement
   * 
   * @param values The values to insert as the cursor was opened as an insert cursor. If it was opened as query cursor the values must be null
   * @return Number of inserted rows or -1 if not available
   * @throws SQLException if something went wrong
   */
  @Override
  public int executeInsert(List<JdbcValue> values) throws SQLException
  {
    // This always fails, whatever the values.
    throw new SQLException("Insert for Dummy not yet implemented");
  }
}
