/*
 * Jackson-bound metadata for one column from the table column resource: its type, description,
 * read-only flag, item map and minimum depth level, with getters for all but the items.
 */
package de.galvevel.jdbc.eloqua.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class EloquaColumn
{
  @JsonProperty("type")
  String type;

  @JsonProperty("description")
  String description;

  @JsonProperty("readOnly")
  Boolean readOnly;

  @JsonProperty("items")
  Map<String, String> items;

  @JsonProperty("depthMinLevel")
  Integer depthMinLevel;

  public String getType()
  {
    return type;
  }

  public String getDescription()
  {
    return description;
  }

  public Boolean isReadOnly()
  {
    return readOnly;
  }

  public Integer getDepthMinLevel()
  {
    return depthMinLevel;
  }
}
