package de.galvevel.jdbc.json;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.exception.JdbcSQLException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class converts a (possibly given in nested form) Json structure into a table form
 * 
 * For this purpose, the array at fragment of a Json pointer has to be
 * iterated.
 * 
 * This might produce simple list...
 * <pre>
 * "rows": [ { "rad": 1 }, { "rad": 2 }, { "rad": 3 } ]
 * will produce 3 rows with rad=1, rad=2 and rad=3
 * A set of pre defined columns determines the result set.
 * All values will be converted using their textual representation!
 * Therefore there is no need for data type conversion (12, VARCHAR) will be chosen statically
 * </pre>
 * 
 * ... or a list of objects
 * <pre>
 * "complex": [ { "genre": "action" },
 *              { "genre": "drama" } ]
 * will produce 2 rows with genre=action and genre=drama
 * A set of pre defined columns selects the portions of the objects to be added
 * </pre>
 */
public class JsonTable
{
  // Constants
  public static final String ID = "id";
  public static final String PARENTID = "parentid";

  // Resolved json pointer list 
  private String[] pointerList; // The pointer list to resolve
  private int pointerIndex; // The actual pointer index
  private Iterator<JsonNode> children;
  private int childIndex;
  private JsonTable childTable;
  private String parentPath;
  
  // the list of column names to select
  private List<String>definedColumnList;
  
  // Create a new table, as resolved from the given node and pointer list
  public JsonTable( JsonNode parent, String pointerList, List<String> definedColumnList) throws JdbcSQLException
  {
    // Each comma-separated entry is one nesting level, resolved relative to the node found by the
    // entry before it. For example, "/rows,/complex" gives two levels.
    this( parent, "", pointerList.split( ","), 0, definedColumnList);
  }
  
  private JsonTable( JsonNode parent, String parentPath, String[] pointerList, int pointerIndex, List<String> definedColumnList) throws JdbcSQLException
  {
    // NOTE: A leading "/" is treated as the root node (empty pointer),
    //       not as a tree element with an empty name!
    
    if( pointerList.length == 0)
      throw new JdbcSQLException( "Missing Json pointer list");

    // This rewrites the caller's array in place. It runs again in every nested constructor, but
    // only entry 0 is ever changed.
    if( pointerList[0].equals( "/"))
      pointerList[0] = "";

    this.parentPath = parentPath;
    this.pointerList = pointerList;
    this.pointerIndex = pointerIndex;
    this.definedColumnList = definedColumnList;

    // Get the json pointer and resolve the current path into the node set
    String jsonPtrExpr = pointerList[pointerIndex];
    
    try
    {
      // A malformed expression throws IllegalArgumentException. A path that does not exist, or one
      // that ends at a scalar, leaves children null, so the table yields no rows.
      JsonNode node = parent.at( jsonPtrExpr);
      
      if( node.isArray())
      {
        // Array
        children = node.elements();
      }
      else
      if( node.isObject())
      {
        // Object
        children = new Iterator<JsonNode>() // Emulate an iterator for an object
                        {
                          // Yields the object exactly once, so a single object behaves like a
                          // one-element array.
                          private boolean hasNext = true;
                          @Override
                          public boolean hasNext() { return hasNext;}
                          @Override
                          public JsonNode next() { hasNext = false; return node;}
                        };
      }
    }
    catch( IllegalArgumentException e)
    {
      // Invalid json pointer expression
      throw new JdbcSQLException( e.getMessage(), e);
    }
  }
  
  // Get the next complete row or null, if there are no further rows
  public Map<String,JdbcValue> getNext() throws JdbcSQLException
  {
    // The pointer resolved to neither an array nor an object.
    if( children == null)
    {
      // Nothing to do
      return null;
    }
    
    while( true)
    {
      if( childTable == null)
      {
        // No child table. Create new table for the next child and prepare.
        if( children.hasNext())
        {
          // There are child(ren)
          JsonNode child = children.next();
          
          // Builds a row path unique within the tree. For example, "" + "/rows" + "/" + 0 gives
          // "/rows/0", and one level deeper "/rows/0/complex/1".
          String currPath = parentPath+pointerList[pointerIndex]+"/"+childIndex;
          // Counts per table instance, so numbering restarts at 0 under every parent element.
          childIndex++;
          
          // At the last pointer level each child is a row; above it, each child becomes a nested
          // table.
          if( pointerIndex == pointerList.length-1)
          {
            // We consume the last pointer part. The child will contain a complete table row
            return buildRow( currPath, parentPath, child);
          }
          else
          {
            childTable = new JsonTable( child, currPath, pointerList, pointerIndex+1, definedColumnList);
          }
        }
        else
        {
          // Done
          return null;
        }
      }
      
      // ChildTable exists. Get the next
      Map<String, JdbcValue> next = childTable.getNext();
      
      // A null means the nested table is exhausted. It is dropped so the next sibling gets a fresh
      // nested table.
      if( next != null)
      {
        // The child delivered a row. Return with the row (at this level)
        return next;
      }
      else
      {
        // no more data from child
        childTable = null;
        // Continue to next sibling (while loop)
      }
    }
  }
  
  private Map<String, JdbcValue> buildRow( String currPath, String parentPath, JsonNode node) throws JdbcSQLException
  {
    Map<String,JdbcValue> map = new HashMap<>();
    
    int count = definedColumnList.size();
    try
    {
      for( int i =0; i< count;i++)
      {
        String columnName = definedColumnList.get(i);
        // Column names are JSON pointers relative to the row node, for example "/genre". A lone
        // "/" selects the row node itself.
        JsonNode childElement = node.at( columnName.equals( "/") ? "" : columnName);
        if( childElement.isMissingNode() || childElement.isNull())
        {
          // No valid column information
          map.put( columnName, JdbcValue.NULL);
        }
        else
        {
          // Scalars use their unquoted text. Objects and arrays are stored as their JSON
          // serialization.
          if( childElement.isValueNode())
            map.put( columnName, JdbcValue.from( childElement.asText()));
          else
            map.put( columnName, JdbcValue.from( childElement.toString()));
        }
      }

      // Put after the defined columns, so these two keys overwrite any defined column named "id"
      // or "parentid".
      map.put( ID, JdbcValue.from( currPath)); // Unique row identifier
      map.put( PARENTID, JdbcValue.from( parentPath)); // Id of the parent node (to enable "partial tree" querying)

      return map;
    }
    catch( IllegalArgumentException e)
    {
      throw new JdbcSQLException( e.getMessage(), e);
    }
  }
}
