package de.galvevel.jdbc.dummydriver;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.sql.JDBCType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dummy Implementation of a Cursor. This pretends to deliver two
 * Rows with a generated value for every source column.
 *
 */
public class DummyCursor implements LowLevelCursorInterface {


    /**
     * Set once by close and never cleared here, so a second close returns early.
     */
    private boolean				closed;
    /**
     * Rows handed out since the last open. nextRow and read share this counter, so together they
     * return at most two rows per open.
     */
    private int				count;
    /**
     * This is the caller's own list, kept from getSourceColumns and walked on every read call.
     */
    private List<JdbcColumnDescription> sourceColumnList; // The columns of the table we read from
 
    

    /**
     * Constructor.
     */
    public DummyCursor(){
    }
  

    /**
     * The dummy driver supports SELECT, INSERT, UPDATE and DELETE only.
     *
     */
    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        // A null type fails every comparison, so it is rejected as well.
        if (sqlStatementType != SQLStatementType.SQL_SELECT
                && sqlStatementType != SQLStatementType.SQL_INSERT
                && sqlStatementType != SQLStatementType.SQL_UPDATE
                && sqlStatementType != SQLStatementType.SQL_DELETE) {
            throw new SQLException("Dummy jdbc supports SELECT, INSERT, UPDATE and DELETE only");
        }
        // just ignore that
    }
    

    /**
     * Opens the cursor. Must be called before any read-operations.
     *
     * @param ioPerformanceLogger The logger to use for cursor specific I/O logs
     */
    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException{
        // Resetting the counter lets the same cursor deliver its two rows again after another
        // open.
        count = 0;
    }


    /**
     * Closes the cursor. To be called, when no other action is expected.
     *
     */
    @Override
    public void close() throws SQLException {
        if (closed)
        	return;
        closed = true;
    }


    /**
     * Reads the next row
     *
     */
    public List<String> nextRow() throws SQLException{
        List<String> row = null;
        
        // The third and later calls return null, which marks the end of data.
        if (count < 2){
            count++;
            row = new ArrayList<String>();
            // Yields ["1","xxxx"] on the first call, then ["2","xxxx"].
            row.add("" + count);
            row.add("xxxx");
        }
        return row;
    }


    /**
	 * Sets the descriptor of the table to read data from.
	 * Ignored by the dummy driver.
     */
    @Override
   public void setTable(boolean isSystemTable, String schema, String table) throws SQLException{
   }
   
	   
    /**
     * Table options are ignored by the dummy driver.
     */
    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException{
    }
	
   
   /**
    * Reads the names and types of the source columns.
    *
    * @param sourceColumnList Filled with the columns of the table; defined columns missing there are added.
    * @param definedColumnList The columns defined via COLUMNS. Null if not used
    * @param headerRow The number of the line containing the header names. Null if not used
    * @exception SQLException in case of error
    */
   @Override
   public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow) throws SQLException {
	   // getSourceColumns must run before read, since read iterates this list.
	   this.sourceColumnList = sourceColumnList;
	   if (definedColumnList == null)
		   return;
	   // Matching is exact and case-sensitive. A name listed twice is added only once, because the
	   // second pass finds the column appended by the first.
	   for (String colName: definedColumnList) {
		   boolean found = false;
		   for (JdbcColumnDescription col: sourceColumnList) {
			   if (colName.equals(col.getColumnName())) {
				   found = true;
				   break;
			   }
		   }
		   if (!found) {
			   // Defined columns not found in the source are appended to the caller's list as
			   // VARCHAR.
			   sourceColumnList.add(new JdbcColumnDescription(colName, JDBCType.VARCHAR));
		   }
	   }
   }
   
   
   
    /**
     * This is not supported by the dummy driver, as it does not respect data at all.
     */
    @Override
    public void setWhereCondition(String whereCondition) throws SQLException{
        // not supported, ignore that
    }


    /**
     * This is not supported by the dummy driver, as it does not respect data at all.
     */
    @Override
    public void setOrderBy(String orderby) throws SQLException{
    	//ignore
    }
    
    
    

    /**
     * Reads the next row
     *
     */
    @Override
    public Map<String, JdbcValue> read() throws SQLException{
    	
        Map<String, JdbcValue> row = null;

        if (count < 2){
            count++;
            row = new HashMap<String, JdbcValue>();
            // A column named ID yields "ID_1" on the first row and "ID_2" on the second. Repeated
            // column names collapse into one map entry.
            for (int i = 0; i < sourceColumnList.size(); i++) {
                JdbcColumnDescription columnName = sourceColumnList.get(i);
                row.put(columnName.getColumnName(), JdbcValue.from(columnName.getColumnName() + "_" + count));
            }
        }
        return row;
    }
    
    
    


    /**
     * Improve performance when many data are fetched.
     *
     * @param fetchSize the number of rows (lines) to fetch in one call
     * @exception SQLException in case of error
     */
    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        // not supported
    }

    /**
     * Insert is not supported by the dummy driver, but must return an informative result
     *
     */
    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
    	// The values are not looked at; one affected row is always reported.
    	return 1;
    }

    /**
     * Update is not supported by the dummy driver, but must return an informative result
     *
     */
    @Override
    public int executeUpdate(List<String> columnNames, List<JdbcValue> values) throws SQLException {
    	// Column names and values are not looked at; one affected row is always reported.
    	return 1;
    }

 }
