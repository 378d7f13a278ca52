/*
 * Holds one table's title and its columns keyed by name, read by Jackson from the
 * TableColumns.json classpath resource; load parses that whole resource into a list with one entry
 * per table.
 */
package de.galvevel.jdbc.eloqua.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * A List of Table Columns loaded from a JSON resource file.
 */
public class EloquaTableColumn
{
  @JsonProperty("title")
  String title;

  @JsonProperty("properties")
  Map<String, EloquaColumn> properties;

  public static List<EloquaTableColumn> load() throws SQLException
  {
    try {

      ObjectMapper mapper = new ObjectMapper();
      // Any exception while opening or parsing the resource is rethrown as an SQLException that
      // keeps the original as its cause.
      InputStream in = EloquaTableColumn.class.getClassLoader().getResourceAsStream("TableColumns.json");
      List<EloquaTableColumn> x = mapper.readValue(in, new TypeReference<List<EloquaTableColumn>>() {
      });

      return x;
    } catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  public String getTitle()
  {
    return title;
  }

  public Map<String, EloquaColumn> getProperties()
  {
    return properties;
  }

}
