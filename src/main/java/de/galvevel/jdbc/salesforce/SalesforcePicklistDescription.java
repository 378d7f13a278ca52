/*
 * Holds one picklist value of one Salesforce column as a row, and defines the static column layout
 * that describes such rows to JDBC clients. SalesforceLowLevelConnection.getPicklists collects
 * these objects from the API, and SalesforceResultSetForPicklistList reads them by position. The
 * nine layout entries, the nine fields and that class's getObject switch must therefore stay in
 * the same order. Catalog and schema start at fixed values, and the constructor supplies the other
 * fields.
 */
package de.galvevel.jdbc.salesforce;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcResultSetMetaData;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SalesforcePicklistDescription
{
    /**
     * Sizes given to the VARCHAR columns: the catalog, schema, table and column names share
     * IDENTIFIER_LENGTH, while label, valid_for and value each have their own size.
     */
    private static final int IDENTIFIER_LENGTH = 100;
    private static final int LABEL_LENGTH = 200;
    private static final int VALID_FOR_LENGTH = 100;
    private static final int VALUE_LENGTH = 8000;
    
    /**
     * Shared read-only layout of the picklist result set: Arrays.asList fixes its size and the
     * unmodifiable wrapper also blocks set, so every metadata object built from it sees the same
     * nine columns. The names are all lower case, which the result set's getColumnIndex relies on
     * when it lowercases labels. The last argument of each entry runs from 1 to 9 and equals the
     * index that getObject uses for that column; the two BOOLEAN columns take a size of 1.
     */
    public final static List<JdbcColumnDescription> JDBC_COLUMN_DESCRIPTION_LIST =
        Collections.unmodifiableList(
            Arrays.asList(
                new JdbcColumnDescription[]{
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "table_cat",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            IDENTIFIER_LENGTH,
                            null,
                            null,
                            0,
                            "table catalog (may be null)",
                            1
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "schema_name",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            IDENTIFIER_LENGTH,
                            null,
                            null,
                            0,
                            "table schema (may be null)",
                            2
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "table_name",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            IDENTIFIER_LENGTH,
                            null,
                            null,
                            0,
                            "table name",
                            3
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "column_name",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            IDENTIFIER_LENGTH,
                            null,
                            null,
                            0,
                            "column name",
                            4
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "active",
                            JDBCType.BOOLEAN.getVendorTypeNumber(),
                            JDBCType.BOOLEAN.getName(),
                            1,
                            null,
                            null,
                            0,
                            "Indicates whether the picklist value is active or not",
                            5
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "default_value",
                            JDBCType.BOOLEAN.getVendorTypeNumber(),
                            JDBCType.BOOLEAN.getName(),
                            1,
                            null,
                            null,
                            0,
                            "Indicates whether this value is the default for the picklist field. Only one value can be the default value",
                            6
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "label",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            LABEL_LENGTH,
                            null,
                            null,
                            0,
                            "The label for the picklist value",
                            7
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "valid_for",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            VALID_FOR_LENGTH,
                            null,
                            null,
                            0,
                            "A set of bits where each bit indicates a controlling value for which this picklist value is valid",
                            8
                    ),
                    new JdbcColumnDescription(
                            "datasqill",
                            "system",
                            "value",
                            JDBCType.VARCHAR.getVendorTypeNumber(),
                            JDBCType.VARCHAR.getName(),
                            VALUE_LENGTH,
                            null,
                            null,
                            0,
                            "The API name of the picklist value",
                            9
                    ),
                }
            )
        );

    /**
     * Catalog and schema are preset, so every row reports these values unless a setter changes
     * them; "public" is also one of the schema patterns that the connection accepts when it
     * filters tables.
     */
    private String tableCat = "datasqill";
    private String tableSchem = "public";
    /**
     * The remaining fields start as null and are set by the constructor; getObject passes null
     * values on unchanged.
     */
    private String tableName;
    private String columnName;
    private Boolean active;
    private Boolean defaultValue;
    private String label;
    private String validFor;
    private String value;

    /**
     * The arguments follow layout columns 3 to 9 in order; catalog and schema are not parameters
     * and keep their defaults.
     */
    public SalesforcePicklistDescription( String tableName, String columnName, Boolean active,
            Boolean defaultValue, String label, String validFor, String value )
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.active = active;
        this.defaultValue = defaultValue;
        this.label = label;
        this.validFor = validFor;
        this.value = value;
    }

    /**
     * Plain accessors with no checks; each pair backs one result set column, and getObject only
     * calls the getters.
     */
    public void setTableCat( String tableCat ) { this.tableCat = tableCat; }
    public String getTableCat() { return this.tableCat; }

    public void setTableSchem( String tableSchem ) { this.tableSchem = tableSchem; }
    public String getTableSchem() { return this.tableSchem; }

    public void setTableName( String tableName ) { this.tableName = tableName; }
    public String getTableName() { return this.tableName; }

    public void setColumnName( String columnName ) { this.columnName = columnName; }
    public String getColumnName() { return this.columnName; }

    /**
     * active and defaultValue are Boolean objects, so each can hold null as well as true or false.
     */
    public void setActive( Boolean active ) { this.active = active; }
    public Boolean getActive() { return this.active; }

    public void setDefaultValue( Boolean defaultValue ) { this.defaultValue = defaultValue; }
    public Boolean getDefaultValue() { return this.defaultValue; }

    public void setLabel( String label ) { this.label = label; }
    public String getLabel() { return this.label; }

    /**
     * validFor is stored as the string the caller passes in; nothing in this class reads or splits
     * it.
     */
    public void setValidFor( String validFor ) { this.validFor = validFor; }
    public String getValidFor() { return this.validFor; }

    public void setValue( String value ) { this.value = value; }
    public String getValue() { return this.value; }

    /**
     * Builds a new metadata object on each call, always over the one shared column list; the
     * result set calls this once in its constructor.
     */
    public static JdbcResultSetMetaData getJdbcResultSetMetaData()
    {
        return new JdbcResultSetMetaData( JDBC_COLUMN_DESCRIPTION_LIST );
    }
}
