package de.galvevel.jdbc.salesforce;

import de.galvevel.jdbc.salesforce.api.SalesforceAPI;
import de.galvevel.jdbc.salesforce.api.SalesforceAPICursor;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Salesforce cursor
 * <br/>
 * 
 * @version 5.3.1
 */
public class SalesforceCursor implements LowLevelCursorInterface
{
  /**
   * Tables of the "system" schema that are served from connection metadata instead of the API.
   * Their names are matched without regard to case.
   */
  private static final String TABLE_NAME_TABLES="table_list";
  private static final String TABLE_NAME_COLUMNS="column_list";
  private static final String TABLE_NAME_PKS="primary_key_list";
  private static final String TABLE_NAME_PICKLISTS="picklist_list";

  /** Link to lower level connection */
  private SalesforceLowLevelConnection levelConnection;

  /** Internal cursor */
  private SalesforceAPICursor salesforceAPICursor;

  /** Flag if cursor is already closed (used to prevent multiple close tries) */
  private boolean closed;

  /** List of all table columns (unfiltered) */
  private List<JdbcColumnDescription> tableColumnList;

  /** ResultSet for access to system table content */
  private ResultSet systemTableResultSet;

  /** The table name */
  private String table;

  /** The where condition */
  private String whereCondition;

  /** true if it's a system table */
  private boolean isSystemTable;

  /** Type of statement */
  private SQLStatementType sqlStatementType;

  private JdbcStdoutLog jdbcStdoutLog;

  /**
   * Constructor
   * 
   * @param jdbcStdoutLog The stdout logging class
   * @param levelConnection Lower level Connection Object to create cursor for
   */
  public SalesforceCursor(JdbcStdoutLog jdbcStdoutLog,SalesforceLowLevelConnection levelConnection)
  {
    this.jdbcStdoutLog=jdbcStdoutLog;
    this.levelConnection=levelConnection;
    SalesforceAPI salesforceAPI=levelConnection.getSalesforceAPI();
    salesforceAPICursor=new SalesforceAPICursor(jdbcStdoutLog,salesforceAPI,salesforceAPI.getJobQueryEndpoint(),null,salesforceAPI.getToken());
  }

  /**
   * Set type of statement
   * 
   * @param sqlStatementType
   */
  @Override
  public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException
  {
    // Only SELECT is accepted, so the stored type is SQL_SELECT whenever it is set.
    if (sqlStatementType!=SQLStatementType.SQL_SELECT)
      throw new SQLException("Salesforce jdbc is only implemented for Select statements");
    // Save it
    this.sqlStatementType=sqlStatementType;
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
    // open relies on setTable having set isSystemTable, table and tableColumnList. System tables
    // read the metadata of all objects through "%" patterns.
    if (isSystemTable)
    {
      if (TABLE_NAME_TABLES.equalsIgnoreCase(table))
        systemTableResultSet=levelConnection.getTables(null,null,"%",null);
      else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table))
        systemTableResultSet=levelConnection.getColumns(null,null,"%","%");
      else if (TABLE_NAME_PKS.equalsIgnoreCase(table))
        systemTableResultSet=levelConnection.getPrimaryKeys(null,null,"%");
      else if (TABLE_NAME_PICKLISTS.equalsIgnoreCase(table))
        systemTableResultSet=levelConnection.getPicklists(null,null,"%","%");
      else
        throw new SQLException("System table \""+table+"\" does not exist");
    }
    else
    {
      // Only referenced columns are selected, in the order of tableColumnList. read() relies on
      // this order to map CSV fields back to columns.
      String sql="";
      if (closed)
        throw new SQLException("Cursor already closed");

      // First find the columns
      for (int i=0;i<tableColumnList.size();i++)
      {
        final JdbcColumnDescription columnName=tableColumnList.get(i);
        if (columnName.getIsReferenced())
          sql=(sql.length()==0?"SELECT ":sql+", ")+tableColumnList.get(i).getColumnName();
      }
      // When no column is referenced, the first column is selected so that the query stays valid.
      // read() then fills no columns and returns empty maps.
      if (sql.length()==0)
        sql="SELECT "+tableColumnList.get(0).getColumnName();

      // The where condition is appended as given; no keyword is added here.
      sql=sql+"\r\n  FROM "+table;
      // Do we have a filter criterion?
      if (whereCondition!=null)
        sql=sql+"\r\n "+whereCondition;
      jdbcStdoutLog.log("cursor","open. sql = "+sql);
      salesforceAPICursor.open(sql,ioPerformanceLogger);
    }
  }

  /**
   * Close the Cursor
   * 
   * @throws SQLException if something went wrong
   */
  @Override
  public void close() throws SQLException
  {
    // close can be called repeatedly; only the first call closes the API cursor.
    if (closed)
      return;

    // Cleanup stuff
    closed=true;
    jdbcStdoutLog.log("cursor","close");
    salesforceAPICursor.close();
  }

  /**
   * Set table name
   * 
   * @param isSystemTable FILES keyword flag - not supported, must be false
   * @param schema The schema name - "system" for system tables, otherwise null or "public"
   * @param table The table name
   * @throws SQLException if something went wrong
   */
  @Override
  public void setTable(boolean isSystemTable,String schema,String table) throws SQLException
  {
    if (closed)
      throw new SQLException("Cursor already closed");
    // This flag is the FILES keyword and is separate from the isSystemTable field, which the
    // schema sets below.
    if (isSystemTable)
      throw new SQLException("FILES keyword not supported");

    // Set table name
    this.table=table;

    // Read column names
    if ((schema!=null)&&"system".equalsIgnoreCase(schema))
    {
      // The schema name "system" is matched without regard to case and selects the fixed column
      // lists.
      this.isSystemTable=true;
      if (TABLE_NAME_TABLES.equalsIgnoreCase(table))
        tableColumnList=JdbcTableDescription.JDBC_COLUMN_DESCRIPTION_LIST;
      else if (TABLE_NAME_COLUMNS.equalsIgnoreCase(table))
        tableColumnList=JdbcColumnDescription.JDBC_COLUMN_DESCRIPTION_LIST;
      else if (TABLE_NAME_PKS.equalsIgnoreCase(table))
        tableColumnList=JdbcPkListDescription.JDBC_COLUMN_DESCRIPTION_LIST;
      else if (TABLE_NAME_PICKLISTS.equalsIgnoreCase(table))
        tableColumnList=SalesforcePicklistDescription.JDBC_COLUMN_DESCRIPTION_LIST;
      else
        throw new SQLException("Systemtable \""+table+"\" does not exist");
    }
    else
    { // Make that an overall check of schema to bypass schema check of surrounding software
      // Only a null schema or "public" is accepted for API tables.
      if ((schema!=null)&&!("public".equalsIgnoreCase(schema)))
        throw new SQLException("Schema \""+schema+"\" does not exist");
      // The table columns are fetched from the API as soon as the table is set.
      tableColumnList=levelConnection.getSalesforceAPI().getTableColumns(table);
    }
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
  public void setTableOptions(String quote,String delimiter,String charset) throws SQLException
  {
    throw new SQLException("Table options are not supported by this driver");
  }

  /**
   * Get list of source columns
   * 
   * @param sourceColumnList The source column list - all table columns are appended on return
   * @param definedColumnList Column filter list or null if not used
   * @param headerRow Row Number of Header line or null if not used
   * @throws SQLException if something went wrong
   */
  @Override
  public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList,List<String> definedColumnList,Long headerRow) throws SQLException
  {
    // Requires setTable first. A COLUMNS list is rejected for SELECT, which is the only type this
    // cursor accepts.
    if (closed)
      throw new SQLException("Cursor already closed");

    // Check if we have a table name
    if (table==null)
      throw new SQLException("Missing Table section");

    // Do we have a columns section?
    if ((definedColumnList!=null)&&(sqlStatementType==SQLStatementType.SQL_SELECT))
      throw new SQLException("COLUMNS section is not supported by this driver");

    // Copy all columns to source column list
    for (JdbcColumnDescription tableColumn:tableColumnList)
      sourceColumnList.add(tableColumn);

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
    if (closed)
      throw new SQLException("Cursor already closed");
    if (isSystemTable)
      throw new SQLException("FILTER condition for system tables not allowed");
    this.whereCondition=whereCondition;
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
    throw new SQLException("Order by clause is not supported by this driver");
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
    throw new SQLException("Insert for salesforce not yet implemented");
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
    int j;
    Object value;
    Map<String,JdbcValue> row=new HashMap<String,JdbcValue>();

    if (closed)
      throw new SQLException("Cursor already closed");

    // Check if we have a table name
    if (table==null)
      throw new SQLException("Missing Table section");

    // Isn't that a system table we have to handle ourself
    if (isSystemTable)
    {
      // Do have any more rows?
      if (!systemTableResultSet.next())
        return null;

      // Collect data columns
      for (int i=0;i<tableColumnList.size();i++)
      {
        final JdbcColumnDescription columnName=tableColumnList.get(i);
        // JDBC result set columns count from 1, so list entry i maps to column i+1. This assumes
        // the metadata result set has the same column order as the description list.
        row.put(columnName.getColumnName(),JdbcValue.from(systemTableResultSet.getObject(i+1)));
      }
    }
    else
    {
      // Retrieve next row
      List<String> csvRow=salesforceAPICursor.nextRow();
      if (csvRow!=null)
      {
        // Now transfer data to columns
        j=0;
        // j counts CSV fields and only advances for referenced columns, matching the select list
        // built in open(). With A (referenced), B (not) and C (referenced), field 0 goes to A and
        // field 1 to C.
        for (int i=0;i<tableColumnList.size();i++)
        {
          final JdbcColumnDescription columnName=tableColumnList.get(i);
          if (columnName.getIsReferenced())
          {
            final String csvValue=csvRow.get(j);
            try
            {
              // An empty CSV field is read as null for every type, so empty strings in VARCHAR
              // columns also become null.
              if (csvValue.length()==0)
                value=null;
              else if (columnName.getDataType()==JDBCType.BIGINT.getVendorTypeNumber())
                value=Long.valueOf(csvValue);
              else if (columnName.getDataType()==JDBCType.DECIMAL.getVendorTypeNumber())
                value=Double.valueOf(csvValue);
              else if (columnName.getDataType()==JDBCType.BOOLEAN.getVendorTypeNumber())
                value="true".equals(csvValue);
              else if (columnName.getDataType()==JDBCType.DATE.getVendorTypeNumber())
                value=Date.valueOf(csvValue);
              else if (columnName.getDataType()==JDBCType.TIMESTAMP.getVendorTypeNumber())
                value=Timestamp.valueOf(csvValue.replace("T"," ").replace("Z"," ")); // Salesforce uses format 2020-01-31T16:47:00.000Z which needs to be converted to 2020-01-31 16:47:00.000
              else
                value=csvValue;
            }
            catch (Exception e)
            {
              // Parse failures are wrapped with the column name so that the offending column can
              // be found.
              throw new SQLException("Cannot convert column \""+columnName.getColumnName()+"\" Error: "+e.getMessage(),e);
            }
            j++;
            row.put(columnName.getColumnName(),JdbcValue.from(value));
          }
        }
      }
      else
        return null;
    }
    // Return the row (an empty map stands for a row of null values)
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
    // The fetch size goes straight to the API cursor; calls after close are rejected.
    if (closed)
      throw new SQLException("Cursor already closed");
    // Forward value to external cursor
    if (salesforceAPICursor!=null)
      salesforceAPICursor.setFetchSize(fetchSize);
  }

}
