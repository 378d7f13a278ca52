/*
 * Holds one row of table metadata as ten string fields and supplies the fixed column layout that
 * describes such rows. The static column list has ten VARCHAR columns numbered 1 to 10, in the
 * same order as the full constructor's arguments: catalog, schema, name, type, remarks, the three
 * type fields, the self-referencing column and ref generation. Metadata for a result set built
 * from these rows comes from getJdbcResultSetMetaData, which wraps that shared list. Instances are
 * plain mutable holders: every field has a setter and a getter, and no value is checked.
 */
package de.galvevel.jdbc.rest.base;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JdbcTableDescription {
	/**
	 * Length given to each identifier column of the layout; remarks use 4000 and ref_generation
	 * uses 20 instead.
	 */
	private static final int IDENTIFIER_LENGTH = 100;
	
	/**
	 * JDBC column descriptions for a table description
	 */
	public static final List<JdbcColumnDescription> JDBC_COLUMN_DESCRIPTION_LIST = Collections.unmodifiableList(
		    Arrays.asList(
		    		new JdbcColumnDescription("datasqill", "system", "table_cat", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "table catalog (may be null)", 1),
		    		new JdbcColumnDescription("datasqill", "system", "table_schem", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "table schema (may be null)",  2),
		    		new JdbcColumnDescription("datasqill", "system", "table_name", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "table name",  3),
		    		new JdbcColumnDescription("datasqill", "system", "table_type", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "table type. Typical types are \"TABLE\", \"VIEW\", \"SYSTEM TABLE\", \"GLOBAL TEMPORARY\", \"LOCAL TEMPORARY\", \"ALIAS\", \"SYNONYM\"",  4),
		    		new JdbcColumnDescription("datasqill", "system", "remarks", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), 4000, null, null, 0, "explanatory comment on the table",  5),
		    		new JdbcColumnDescription("datasqill", "system", "type_cat", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "the types catalog (may be null)",  6),
		    		new JdbcColumnDescription("datasqill", "system", "type_schem", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "the types schema (may be null)",  7),
		    		new JdbcColumnDescription("datasqill", "system", "type_name", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "type name (may be null)",  8),
		    		new JdbcColumnDescription("datasqill", "system", "self_referencing_col_name", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(IDENTIFIER_LENGTH), null, null, 0, "name of the designated \"identifier\" column of a typed table (may be null)",  9),
		    		new JdbcColumnDescription("datasqill", "system", "ref_generation", JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), Integer.valueOf(20), null, null, 0, "specifies how values in SELF_REFERENCING_COL_NAME are created. Values are \"SYSTEM\", \"USER\", \"DERIVED\". (may be null)",  10)
		     ));	
	
	/**
	 * Field order matches the column list: tableCat is column 1 and refGeneration is column 10,
	 * with selfReferencingCol standing for self_referencing_col_name.
	 */
	private String tableCat;
	private String tableSchem;
	private String tableName;
	private String tableType;
	private String remarks;
	private String typeCat;
	private String typeSchem;
	private String typeName;
	private String selfReferencingCol;
	private String refGeneration;
	
	/**
	 * Stores each argument as given; any of them may be null.
	 */
	public JdbcTableDescription(String tableCat, String tableSchem, String tableName, String tableType, String remarks, String typeCat, String typeSchem, String typeName, String selfReferencingCol, String refGeneration) {
		this.tableCat = tableCat;
		this.tableSchem = tableSchem;
		this.tableName = tableName;
		this.tableType = tableType;
		this.remarks = remarks;
		this.typeCat = typeCat;
		this.typeSchem = typeSchem;
		this.typeName = typeName;
		this.selfReferencingCol = selfReferencingCol;
		this.refGeneration = refGeneration;
	}
	
	/**
	 * Short form for plain tables: the catalog is fixed to the same string constant that opens
	 * every column description, and the three type fields, the self-referencing column and ref
	 * generation stay null. For example, passing s, t, TABLE and null gives schema s, name t, type
	 * TABLE and null remarks.
	 */
	public JdbcTableDescription(String tableSchem, String tableName, String tableType, String remarks) {
		this("datasqill", tableSchem, tableName, tableType, remarks,	null, null, null, null, null);
	}

	/**
	 * The setters and getters below pair one-to-one with the fields and only assign or return
	 * them; a setter changes this object alone and never the shared column list.
	 */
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

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getTableType() {
		return tableType;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getRemarks() {
		return remarks;
	}
	
	public void setTypeCat(String typeCat) {
		this.typeCat = typeCat;
	}

	public String getTypeCat() {
		return typeCat;
	}

	public void setTypeSchem(String typeSchem) {
		this.typeSchem = typeSchem;
	}

	public String getTypeSchem() {
		return typeSchem;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setSelfReferencingCol(String selfReferencingCol) {
		this.selfReferencingCol = selfReferencingCol;
	}

	public String getSelfReferencingCol() {
		return selfReferencingCol;
	}

	public void setRefGeneration(String refGeneration) {
		this.refGeneration = refGeneration;
	}

	public String getRefGeneration() {
		return refGeneration;
	}
	
	// returns the metadata for this object
	public static JdbcResultSetMetaData getJdbcResultSetMetaData() {
		// Each call returns a new metadata object over the one shared unmodifiable list, so the
		// layout cannot be altered through it.
		return new JdbcResultSetMetaData(JDBC_COLUMN_DESCRIPTION_LIST);
	}
}
