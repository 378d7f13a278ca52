/*
 * Holds one row of a primary-key listing (catalog, schema, table, column, key position and key
 * name). A shared unmodifiable list of six JdbcColumnDescription entries gives the column layout
 * such rows are reported with, following the shape of JDBC DatabaseMetaData.getPrimaryKeys
 * results. getJdbcResultSetMetaData wraps that list in a new JdbcResultSetMetaData on each call.
 */
package de.galvevel.jdbc.rest.base;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JdbcPkListDescription {
    
    /**
     * Passed for every VARCHAR column in the list; key_seq gets 10 instead.
     */
    private static final int IDENTIFIER_LENGTH = 100;


    /**
     * The last argument numbers the columns 1 to 6 in list order. Wrapping the list with
     * unmodifiableList makes add, set and remove throw UnsupportedOperationException, so all rows
     * share one fixed layout.
     */
    public static final List<JdbcColumnDescription> JDBC_COLUMN_DESCRIPTION_LIST =
            Collections.unmodifiableList(Arrays.asList(
                    new JdbcColumnDescription("system", null, "table_cat", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "table catalog (may be null)", 1),
                    new JdbcColumnDescription("system", null, "table_schem", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "table schema (may be null)", 2),
                    new JdbcColumnDescription(null, null, "table_name", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "table name", 3),
                    new JdbcColumnDescription(null, null, "column_name", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "column name", 4),
                    new JdbcColumnDescription(null, null, "key_seq", JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, null, null, 0, "sequence number within primary key"
                            + "( a value of 1 represents the first column of the primary key)", 5),
                    new JdbcColumnDescription(null, null, "pk_name", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "primary key name (may be null)", 6)
                    ));

    private String tableCat;

    private String tableSchem;

    private String tableName;

    private String columnName;

    /**
     * Integer rather than int, so a row can carry null. As the column description states, 1 marks
     * the first key column.
     */
    private Integer keySeq;

    private String pkName;


    public JdbcPkListDescription(String tableCat, String tableSchem, String tableName, String columnName, Integer keySeq, String pkName) {
        this.tableCat = tableCat;
        this.tableSchem = tableSchem;
        this.tableName = tableName;
        this.columnName = columnName;
        this.keySeq = keySeq;
        this.pkName = pkName;
    }
    
    /**
     * Fills the catalog and schema with JdbcConnection's defaults "datasqill" and "public",
     * matching what getCatalog and getSchema report.
     */
    public JdbcPkListDescription(String tableName, String columnName, Integer keySeq, String pkName) {
        tableCat = JdbcConnection.DEFAULT_CATALOG_NAME;
        tableSchem = JdbcConnection.DEFAULT_SCHEMA_NAME;
        this.tableName = tableName;
        this.columnName = columnName;
        this.keySeq = keySeq;
        this.pkName = pkName;
    }
    
    public void setTableCat(String tableCat) {
        this.tableCat = tableCat;
    }

    public String getTableCat() {
        return tableCat;
    }

    public void setTableSchem(String tableSchem) {
        this.tableSchem = tableSchem;
    }

    public String getTableSchem() {
        return tableSchem;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setKeySeq(Integer keySeq) {
        this.keySeq = keySeq;
    }

    public Integer getKeySeq() {
        return keySeq;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getPkName() {
        return pkName;
    }

    public static JdbcResultSetMetaData getJdbcResultSetMetaData() {
        // Each call builds a fresh metadata object over the same shared list.
        return new JdbcResultSetMetaData(JDBC_COLUMN_DESCRIPTION_LIST);
    }
}
