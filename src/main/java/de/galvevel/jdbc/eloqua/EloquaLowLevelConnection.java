/*
 * Serves JDBC connection and metadata calls for Eloqua through one EloquaAPI instance that open
 * creates and initializes from the URL and properties. Cursors are built around this connection,
 * and the table, column and primary-key lookups all go through the same API object, so open must
 * run before any of them. The table list is fetched once and cached, then filtered with regular
 * expressions built from SQL LIKE-style schema and table patterns. Columns and keys are fetched
 * separately for each matched table.
 */
package de.galvevel.jdbc.eloqua;

import de.galvevel.jdbc.eloqua.api.EloquaAPI;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForColumnList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForPkList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForTableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class EloquaLowLevelConnection implements LowLevelConnectionInterface {

  private EloquaAPI eloquaAPI;
  /**
   * Loaded on the first table lookup and reused afterwards; nothing in this class resets it.
   */
  private List<JdbcTableDescription> eloquaTables;


  public EloquaAPI getEloquaAPI() {
    return eloquaAPI;
  }


  @Override
  public void open(String baseUrl, Properties info, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
    this.eloquaAPI = new EloquaAPI();
    // The prefix length is cut off without checking, so "jdbc:eloqua:abc" passes "abc", and a URL
    // shorter than the prefix throws StringIndexOutOfBoundsException.
    this.eloquaAPI.init(baseUrl.substring("jdbc:eloqua:".length()), info, ioPerformanceLogger);
  }


  @Override
  public void close() throws SQLException {
    // noop
  }


  @Override
  public LowLevelCursorInterface createCursor() throws SQLException {
    // The cursor receives this connection rather than the API object.
    return new EloquaCursor(this);
  }


  /**
   * A null pattern is treated as "%", so it matches everything; a table is kept only when its name
   * and schema both match.
   */
  private List<JdbcTableDescription> getMatchedTables(String schemaNamePattern, String tableNamePattern) throws SQLException {
    if (eloquaTables == null) {
      eloquaTables = eloquaAPI.getTableList();
    }
    var foundTables = new ArrayList<JdbcTableDescription>();
    if (tableNamePattern == null) {
      tableNamePattern = "%";
    }
    if (schemaNamePattern == null) {
      schemaNamePattern = "%";
    }
    // Literal text is wrapped in \Q...\E quoting, each % closes the quote and inserts .*, and each
    // _ inserts a single "."; for example "ab%" becomes "\Qab\E.*\Q\E", and the cleanup then
    // leaves "\Qab\E.*".
    var tablePattern = tableNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q");
    tablePattern = "\\Q" + tablePattern + "\\E";
    tablePattern = tablePattern.replace("\\Q\\E", ""); // cleanup
    var schemaPattern = schemaNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q");
    schemaPattern = "\\Q" + schemaPattern + "\\E";
    schemaPattern = schemaPattern.replace("\\Q\\E", "");  // cleanup
    // Any failure while compiling or matching, not only a bad pattern, is rethrown as a
    // SQLException.
    try {
      Pattern tablePat = Pattern.compile(tablePattern); // validate table pattern
      Pattern schemaPat = Pattern.compile(schemaPattern); // validate schema pattern
      for (int i = 0; i < eloquaTables.size(); i++) {
        if (tablePat.matcher(eloquaTables.get(i).getTableName()).matches() && schemaPat.matcher(eloquaTables.get(i).getTableSchem()).matches()) {
          foundTables.add(eloquaTables.get(i));
        }
      }
    } catch (Exception e) {
      throw new SQLException("Invalid regular expression pattern", e);
    }
    return foundTables;
  }


  /**
   * The catalog and types arguments are ignored, so only the schema and table patterns filter the
   * result.
   */
  public List<JdbcTableDescription> getTableDescriptionList(String catalog, String schemaNamePattern, String tableNamePattern, String[] types) throws SQLException {
    return getMatchedTables(schemaNamePattern, tableNamePattern);
  }


  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    return new JdbcResultSetForTableList(getTableDescriptionList(catalog, schemaPattern, tableNamePattern, types));
  }


  @Override
  public ResultSet getColumns(String catalog, String schemaNamePattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    var foundTables = getMatchedTables(schemaNamePattern, tableNamePattern);
    List<JdbcColumnDescription> foundColumns = new ArrayList<>();
    for (int i = 0; i < foundTables.size(); i++) {
      // Each matched table costs one API call, and a null column list is skipped rather than
      // treated as an error.
      List<JdbcColumnDescription> cols = eloquaAPI.getTableColumns(foundTables.get(i).getTableSchem(), foundTables.get(i).getTableName());
      if (cols != null) {
        foundColumns.addAll(cols);
      }
    }
    if (columnNamePattern != null) {
      // This uses the same LIKE-to-regex conversion as the table patterns, applied in one
      // expression.
      var columnPattern = ("\\Q" + columnNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q") + "\\E").replace("\\Q\\E", "");
      // Both the pattern and the column name are lowercased, so this filter ignores case, and
      // matches requires the whole name to fit.
      foundColumns.removeIf(column -> !column.getColumnName().toLowerCase().matches(columnPattern));
    }
    return new JdbcResultSetForColumnList(foundColumns);
  }


  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String tableNamePattern) throws SQLException {
    var foundTables = getMatchedTables(schema, tableNamePattern);
    var foundPks = new ArrayList<JdbcPkListDescription>();
    for (int i = 0; i < foundTables.size(); i++) {
      // Keys are looked up per matched table in the same way as columns, again skipping null
      // results.
      List<JdbcPkListDescription> pks = eloquaAPI.getTablePkList(foundTables.get(i).getTableSchem(), foundTables.get(i).getTableName());
      if (pks != null) {
        foundPks.addAll(pks);
      }
    }
    return new JdbcResultSetForPkList(foundPks);
  }


  @Override
  public ResultSet getViewDependency() throws SQLException {
    // This throws an unchecked exception instead of a SQLException, so callers catching only
    // SQLException will not handle it.
    throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");
  }

}
