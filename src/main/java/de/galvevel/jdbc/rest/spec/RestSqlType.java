package de.galvevel.jdbc.rest.spec;

/**
 * The JDBC type of a spec column, as parsed from its type text (e.g. "DECIMAL(10,2)").
 */
public final class RestSqlType {

  private final int dataType;
  private final String typeName;
  private final Integer columnSize;
  private final Integer decimalDigits;

  /**
   * @param dataType JDBC type code ({@link java.sql.Types})
   * @param typeName JDBC type name
   * @param columnSize column size, null if not given
   * @param decimalDigits decimal digits, null if not given
   */
  public RestSqlType(final int dataType, final String typeName, final Integer columnSize,
      final Integer decimalDigits) {
    // Immutable holder. Size and digits stay null when the type text gave none; for DECIMAL(10,2)
    // they would be 10 and 2.
    this.dataType = dataType;
    this.typeName = typeName;
    this.columnSize = columnSize;
    this.decimalDigits = decimalDigits;
  }

  public int getDataType() {
    return dataType;
  }

  public String getTypeName() {
    return typeName;
  }

  public Integer getColumnSize() {
    return columnSize;
  }

  public Integer getDecimalDigits() {
    return decimalDigits;
  }
}
