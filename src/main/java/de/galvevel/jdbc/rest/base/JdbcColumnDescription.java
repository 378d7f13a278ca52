/*
 * Holds one row of column metadata in the layout of DatabaseMetaData.getColumns(). The row has 24
 * standard values, and three more fields sit outside it: an isReferenced flag, an isSystemColumn
 * flag and an internal name. The constructors differ in how much of the row they fill, and every
 * constructor that takes no catalog fixes it to "datasqill"; setters let callers fill or change
 * any value afterwards. The static JDBC_COLUMN_DESCRIPTION_LIST describes the 24 row columns
 * themselves, ordinal 1 to 24, and getJdbcResultSetMetaData wraps that list in a
 * JdbcResultSetMetaData. copyFrom transfers only the 24 row values from one instance to another.
 */
package de.galvevel.jdbc.rest.base;

import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class describes a JDBC result set column (column according to DatabaseMetaData.getColumns() method)
 */
public class JdbcColumnDescription {
	
	/**
	 * Column size of identifier columns
	 */
	private static final int IDENTIFIER_LENGTH = 100;
	/**
	 * Describes the columns of a JdbcColumnDescription
	 */
	public static final List<JdbcColumnDescription> JDBC_COLUMN_DESCRIPTION_LIST =
		Collections.unmodifiableList(Arrays.asList(new JdbcColumnDescription[] {
			new JdbcColumnDescription("datasqill", "system", "table_cat",
				JDBCType.VARCHAR.getVendorTypeNumber(),
				JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0,
				"table catalog (may be null)", 1),

			new JdbcColumnDescription("datasqill", "system", "table_schem",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0,
				"table schema (may be null)", 2),

			new JdbcColumnDescription("datasqill", "system", "table_name",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0,
				"table name", 3),

			new JdbcColumnDescription("datasqill", "system", "column_name",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0,
				"column name", 4),

			new JdbcColumnDescription("datasqill", "system", "data_type",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0,
				"SQL type from java.sql.Types", 5),

			new JdbcColumnDescription("datasqill", "system", "type_name",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0,
				"Data source dependent type name, for a UDT the type name is fully qualified", 6),

			new JdbcColumnDescription("datasqill", "system", "column_size",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0, "column size", 7),

			new JdbcColumnDescription("datasqill", "system", "buffer_length",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0, "is not used", 8),

			new JdbcColumnDescription("datasqill", "system", "decimal_digits",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0, "the number of fractional digits. Null is returned for data types where DECIMAL_DIGITS is not applicable",
				9),

			new JdbcColumnDescription("datasqill", "system", "num_prec_radix",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0, "Radix (typically either 10 or 2)",
				10),

			new JdbcColumnDescription("datasqill", "system", "nullable",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0, "is NULL allowed",
				11),

			new JdbcColumnDescription("datasqill", "system", "remarks",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), 4000, null, null, 0,
				"comment describing column (may be null)", 12),

			new JdbcColumnDescription("datasqill", "system", "column_def",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), 4000, 10, 0, 0,
				"default value for the column, which should be interpreted as a string when the value is enclosed in single quotes (may be null)",
				13),

			new JdbcColumnDescription("datasqill", "system", "sql_data_type",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0,
				"unused", 14),

			new JdbcColumnDescription("datasqill", "system", "sql_datetime_sub",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0,
				"unused", 15),

			new JdbcColumnDescription("datasqill", "system", "char_octet_length",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0,
				"unused", 16),

			new JdbcColumnDescription("datasqill", "system", "ordinal_position",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 10, 10, 0, 0,
				"index of column in table (starting at 1)", 17),

			new JdbcColumnDescription("datasqill", "system", "is_nullable",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), 10, null, null, 0, "ISO rules are used to determine the nullability for a column. YES, NO, <empty string>",
				18),

			new JdbcColumnDescription("datasqill", "system", "scope_catalog",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "catalog of table that is the scope of a reference attribute (null if DATA_TYPE isn't REF)",
				19),

			new JdbcColumnDescription("datasqill", "system", "scope_schema",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "schema of table that is the scope of a reference attribute (null if the DATA_TYPE isn't REF)",
				20),

			new JdbcColumnDescription("datasqill", "system", "scope_table",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), IDENTIFIER_LENGTH, null, null, 0, "table name that this the scope of a reference attribute (null if the DATA_TYPE isn't REF)",
				21),

			new JdbcColumnDescription("datasqill", "system", "source_data_type",
				JDBCType.INTEGER.getVendorTypeNumber(), JDBCType.INTEGER.getName(), 6, 10, 0, 0, "source type of a distinct type or user-generated Ref type, SQL type from java.sql.Types (null if DATA_TYPE isn't DISTINCT or user-generated REF)",
				22),

			new JdbcColumnDescription("datasqill", "system", "is_autoincrement",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), 10, null, null, 0, "Indicates whether this column is auto incremented. YES, NO, <empty string>",
				23),

			new JdbcColumnDescription("datasqill", "system", "is_generatedcolumn",
				JDBCType.VARCHAR.getVendorTypeNumber(), JDBCType.VARCHAR.getName(), 10, null, null, 0, "Indicates whether this is a generated column. YES, NO, <empty string>",
				24)

		}));



	/**
	 * Value 1 (TABLE_CAT). Every constructor but the 23-argument one sets it to "datasqill".
	 */
	private String tableCat;
	/**
	 * Value 2. The constructors without a schema parameter default it to "public".
	 */
	private String tableSchem;
	private String tableName;
	private String columnName;
	/**
	 * Value 5, a java.sql.Types code. Constructors taking a JDBCType derive it with
	 * getVendorTypeNumber, so VARCHAR gives 12. The two constructors with a Boolean nullable leave
	 * it null.
	 */
	private Integer dataType;
	/**
	 * Value 6, kept beside dataType. Only the JDBCType constructors guarantee that the two agree,
	 * because they take both from the same constant.
	 */
	private String typeName;
	/**
	 * Value 7. The entries of the static list use 100 for identifier columns, 10 for most integer
	 * columns and 4000 for remarks and column_def.
	 */
	private Integer columnSize;
	/**
	 * Value 8. The ten- and eleven-argument constructors set it to 0.
	 */
	private Integer bufferLength;
	private Integer decimalDigits;
	private Integer numPrecRadix;
	/**
	 * Value 11, meant to hold DatabaseMetaData.columnNoNulls (0), columnNullable (1) or
	 * columnNullableUnknown (2). Every entry of JDBC_COLUMN_DESCRIPTION_LIST passes 0.
	 */
	private Integer nullable;
	private String remarks;
	/**
	 * Value 13. Every constructor except the 23-argument one leaves it null.
	 */
	private String columnDef;
	private Integer sqlDataType;
	private Integer sqlDatetimeSub;
	/**
	 * Value 16. The eight-argument constructor copies columnSize into it; every other constructor
	 * except the 23-argument one leaves it null.
	 */
	private Integer charOctedLength;
	/**
	 * Value 17, a 1-based position. The two- and three-argument constructors leave it null.
	 */
	private Integer ordinalPosition;
	/**
	 * Value 18, the text form "YES", "NO" or empty string. No constructor or setter derives it
	 * from nullable, so nothing in this class keeps the two in step.
	 */
	private String isNullableString;
	private String scopeCatalog;
	private String scopeSchema;
	private String scopeTable;
	/**
	 * Value 22. Only the 23-argument constructor or setSourceDataType gives it a value.
	 */
	private Integer sourceDataType;
	private String isAutoincrement;
	private String isGeneratedcolumn;
	/**
	 * Extra flag outside the 24 row values. It defaults to false, is set only through
	 * setIsReferenced and is not transferred by copyFrom.
	 */
	private boolean isReferenced;
	/**
	 * Extra flag outside the row, defaulting to false. It is set only through setIsSystemColumn
	 * and is not transferred by copyFrom.
	 */
	private boolean isSystemColumn;
	/**
	 * Extra name kept beside columnName. It starts null and, like the two flags above, copyFrom
	 * leaves it untouched.
	 */
	private String columnInternalName;



	/**
	 * Elementary constructor
	 * @param tableCat
	 * @param tableSchem
	 * @param tableName
	 * @param columnName
	 * @param jdbcType
	 * @param columnSize
	 * @param bufferLength
	 * @param decimalDigits
	 * @param numPrecRadix
	 * @param nullable
	 * @param remarks
	 * @param columnDef
	 * @param sqlDataType
	 * @param sqlDatetimeSub
	 * @param charOctedLength
	 * @param ordinalPosition
	 * @param isNullableString
	 * @param scopeCatalog
	 * @param scopeSchema
	 * @param scopeTable
	 * @param sourceDataType
	 * @param isAutoincrement
	 * @param isGeneratedcolumn
	 */

	public JdbcColumnDescription(final String tableCat, final String tableSchem, final String tableName,
			final String columnName, JDBCType jdbcType, final Integer columnSize, final Integer bufferLength,
			final Integer decimalDigits, final Integer numPrecRadix, final Integer nullable, final String remarks,
			final String columnDef, final Integer sqlDataType, final Integer sqlDatetimeSub,
			final Integer charOctedLength, final Integer ordinalPosition, final String isNullableString,
			final String scopeCatalog, final String scopeSchema, final String scopeTable,
			final Integer sourceDataType, final String isAutoincrement, final String isGeneratedcolumn) {
		// Fills all 24 values as given. jdbcType is dereferenced, so a null type throws
		// NullPointerException; the three extra fields keep their defaults.
		super();
		this.tableCat = tableCat;
		this.tableSchem = tableSchem;
		this.tableName = tableName;
		this.columnName = columnName;
		// Both type values come from one constant, so they cannot disagree: JDBCType.INTEGER
		// yields 4 and "INTEGER".
		this.dataType = jdbcType.getVendorTypeNumber();
		this.typeName = jdbcType.getName();
		this.columnSize = columnSize;
		this.bufferLength = bufferLength;
		this.decimalDigits = decimalDigits;
		this.numPrecRadix = numPrecRadix;
		this.nullable = nullable;
		this.remarks = remarks;
		this.columnDef = columnDef;
		this.sqlDataType = sqlDataType;
		this.sqlDatetimeSub = sqlDatetimeSub;
		this.charOctedLength = charOctedLength;
		this.ordinalPosition = ordinalPosition;
		this.isNullableString = isNullableString;
		this.scopeCatalog = scopeCatalog;
		this.scopeSchema = scopeSchema;
		this.scopeTable = scopeTable;
		this.sourceDataType = sourceDataType;
		this.isAutoincrement = isAutoincrement;
		this.isGeneratedcolumn = isGeneratedcolumn;
	}


	/**
	 * Simple Constructor with table schema name given.
	 * @param tableSchem
	 * @param tableName
	 * @param columnName
	 * @param jdbcType
	 * @param columnSize
	 * @param decimalDigits
	 * @param numPrecRadix
	 * @param nullable
	 * @param remarks
	 * @param ordinalPosition
	 */
	JdbcColumnDescription(final String tableSchem, final String tableName, final String columnName,
			final JDBCType jdbcType, final Integer columnSize, final Integer decimalDigits,
			final Integer numPrecRadix, final Integer nullable, final String remarks, final Integer ordinalPosition) {
		// Package-private variant of the eleven-argument constructor. It takes a JDBCType in place
		// of a separate code and name, and a null type throws NullPointerException.
		super();
		this.tableCat = "datasqill";
		this.tableSchem = tableSchem;
		this.tableName = tableName;
		this.columnName = columnName;
		this.dataType = jdbcType.getVendorTypeNumber();
		this.typeName = jdbcType.getName();
		this.columnSize = columnSize;
		this.bufferLength = 0; // is not used
		this.decimalDigits = decimalDigits;
		this.numPrecRadix = numPrecRadix;
		this.nullable = nullable;
		this.remarks = remarks;
		// Unused numeric values are null, while the YES/NO and scope text values below become
		// empty strings rather than null.
		this.columnDef = null;
		this.sqlDataType = null;
		this.sqlDatetimeSub = null;
		this.charOctedLength = null;
		this.ordinalPosition = ordinalPosition;
		// An empty string here is the "unknown" answer that the getColumns convention allows for
		// IS_NULLABLE, as the description of value 18 in the static list states.
		this.isNullableString = "";
		this.scopeCatalog = "";
		this.scopeSchema = "";
		this.scopeTable = "";
		this.sourceDataType = null;
		this.isAutoincrement = "";
		this.isGeneratedcolumn = "";
	}


	/**
	 * Simple Constructor with table schema name given.
	 * @param tableSchem
	 * @param tableName
	 * @param columnName
	 * @param dataType
	 * @param typeName
	 * @param columnSize
	 * @param decimalDigits
	 * @param numPrecRadix
	 * @param nullable
	 * @param remarks
	 * @param ordinalPosition
	 */
	public JdbcColumnDescription(final String tableSchem, final String tableName, final String columnName,
			final Integer dataType, final String typeName, final Integer columnSize, final Integer decimalDigits,
			final Integer numPrecRadix, final Integer nullable, final String remarks, final Integer ordinalPosition) {
		// Stores the type code and name as passed, without checking them against each other. The
		// static list uses this constructor. Its table_cat entry, for instance, gives schema
		// "datasqill", table "system", VARCHAR's code 12, name "VARCHAR", size 100, null digits
		// and radix, nullable 0 and ordinal 1.
		super();
		this.tableCat = "datasqill";
		this.tableSchem = tableSchem;
		this.tableName = tableName;
		this.columnName = columnName;
		this.dataType = dataType;
		this.typeName = typeName;
		this.columnSize = columnSize;
		this.bufferLength = 0; // is not used
		this.decimalDigits = decimalDigits;
		this.numPrecRadix = numPrecRadix;
		this.nullable = nullable;
		this.remarks = remarks;
		this.columnDef = null;
		this.sqlDataType = null;
		this.sqlDatetimeSub = null;
		this.charOctedLength = null;
		this.ordinalPosition = ordinalPosition;
		this.isNullableString = "";
		this.scopeCatalog = "";
		this.scopeSchema = "";
		this.scopeTable = "";
		this.sourceDataType = null;
		this.isAutoincrement = "";
		this.isGeneratedcolumn = "";
	}


	/**
	 * Simple Constructor without table schema and table name.
	 * @param columnName
	 * @param dataType
	 * @param typeName
	 */
	public JdbcColumnDescription(final String columnName, final Integer dataType, final String typeName) {
		// Minimal column built from name and type only, with schema "public" and nullability
		// unknown (2). Table name, size, ordinal and all other values stay null, so readers of
		// this object must allow for null.
		super();
		this.tableCat = "datasqill";
		this.tableSchem = "public";
		this.columnName = columnName;
		this.dataType = dataType;
		this.typeName = typeName;
		this.nullable = DatabaseMetaData.columnNullableUnknown;
	}

	/**
	 * Same as the three-argument form, but takes code and name from one JDBCType: BIGINT gives -5
	 * and "BIGINT". A null type throws NullPointerException.
	 */
	public JdbcColumnDescription(final String columnName, JDBCType jdbcType) {
		super();
		this.tableCat = "datasqill";
		this.tableSchem = "public";
		this.columnName = columnName;
		this.dataType = jdbcType.getVendorTypeNumber();
		this.typeName = jdbcType.getName();
		this.nullable = DatabaseMetaData.columnNullableUnknown;
	}


	/**
	 * Simple Constructor with table schema name given.
	 * @param tableSchem
	 * @param tableName
	 * @param columnName
	 * @param typeName
	 * @param columnRemarks
	 * @param nullable
	 * @param ordinalPosition
	 * @param columnSize
	 */
	public JdbcColumnDescription(final String tableSchem, final String tableName, final String columnName,
			final String typeName, final String columnRemarks, final Boolean nullable, final Integer ordinalPosition,
			final Integer columnSize) {
		// Only typeName is set here, so dataType stays null unless setDataType is called later.
		super();
		this.tableCat = "datasqill";
		this.tableSchem = tableSchem;
		this.tableName = tableName;
		this.columnName = columnName;
		this.typeName = typeName;
		this.remarks = columnRemarks;
		// Maps the three Boolean states onto the DatabaseMetaData constants: null gives
		// columnNullableUnknown (2), true gives columnNullable (1) and false gives columnNoNulls
		// (0). Unboxing in the inner test is reached only after the null check.
		if ((nullable == null)) {
			this.nullable = DatabaseMetaData.columnNullableUnknown;
		} else {
			if (nullable) {
				this.nullable = DatabaseMetaData.columnNullable;
			} else {
				this.nullable = DatabaseMetaData.columnNoNulls;
			}
		}
		this.ordinalPosition = ordinalPosition;
		this.columnSize = columnSize;
		// Character octet length is taken to equal the column size, so a size of 50 gives 50 for
		// both values.
		this.charOctedLength = columnSize;
	}


	/**
	 * Simple Constructor without table schema name.
	 * @param tableName
	 * @param columnName
	 * @param typeName
	 * @param columnRemarks
	 * @param nullable
	 * @param ordinalPosition
	 */
	public JdbcColumnDescription(final String tableName, final String columnName, final String typeName,
			final String columnRemarks, final Boolean nullable, final Integer ordinalPosition) {
		// Schema defaults to "public". Unlike the eight-argument form, size and octet length stay
		// null, as does dataType.
		super();
		this.tableCat = "datasqill";
		this.tableSchem = "public";
		this.tableName = tableName;
		this.columnName = columnName;
		this.typeName = typeName;
		this.remarks = columnRemarks;
		// Same null, true and false mapping onto 2, 1 and 0 as in the eight-argument constructor.
		if (nullable == null) {
			this.nullable = DatabaseMetaData.columnNullableUnknown;
		} else {
			if (nullable) {
				this.nullable = DatabaseMetaData.columnNullable;
			} else {
				this.nullable = DatabaseMetaData.columnNoNulls;
			}
		}
		this.ordinalPosition = ordinalPosition;
	}

	/**
	 * Overwrites this instance's 24 row values with those of from, sharing the same String and
	 * Integer objects. isReferenced, isSystemColumn and columnInternalName keep their current
	 * values. A null argument throws NullPointerException on the first read.
	 */
	public void copyFrom(final JdbcColumnDescription from) {
		this.tableCat = from.tableCat;
		this.tableSchem = from.tableSchem;
		this.tableName = from.tableName;
		this.columnName = from.columnName;
		this.dataType = from.dataType;
		this.typeName = from.typeName;
		this.columnSize = from.columnSize;
		this.bufferLength = from.bufferLength;
		this.decimalDigits = from.decimalDigits;
		this.numPrecRadix = from.numPrecRadix;
		this.nullable = from.nullable;
		this.remarks = from.remarks;
		this.columnDef = from.columnDef;
		this.sqlDataType = from.sqlDataType;
		this.sqlDatetimeSub = from.sqlDatetimeSub;
		this.charOctedLength = from.charOctedLength;
		this.ordinalPosition = from.ordinalPosition;
		this.isNullableString = from.isNullableString;
		this.scopeCatalog = from.scopeCatalog;
		this.scopeSchema = from.scopeSchema;
		this.scopeTable = from.scopeTable;
		this.sourceDataType = from.sourceDataType;
		this.isAutoincrement = from.isAutoincrement;
		this.isGeneratedcolumn = from.isGeneratedcolumn;
		return;
	}


	/*
	 * Getters and setters for metadata column values
	 */

	/**
	 * Column 1
	 * @param String tableCat
	 */
	public void setTableCat(final String tableCat) {
		this.tableCat = tableCat;
	}

	/**
	 * Column 1
	 * @return String tableCat
	 */
	public String getTableCat() {
		return tableCat;
	}

	/**
	 * Column 2
	 * @param String tableSchem
	 */
	public void setTableSchem(final String tableSchem) {
		this.tableSchem = tableSchem;
	}

	/**
	 * Column 2
	 * @return String tableSchem
	 */
	public String getTableSchem() {
		return tableSchem;
	}


	/**
	 * Column 3
	 * @param String tableName
	 */
	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Column 3
	 * @return String tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Column 4
	 * @param String columnName
	 */
	public void setColumnName(final String columnName) {
		this.columnName = columnName;
	}

	/**
	 * Column 4
	 * @return String columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Column 5
	 * @return Integer dataType
	 */
	public Integer getDataType() {
		return dataType;
	}

	/**
	 * Column 5
	 * @param Integer dataType
	 */
	public void setDataType(final Integer dataType) {
		// Changes only the code. typeName is not updated, so the two can disagree unless
		// setTypeName is also called.
		this.dataType = dataType;
	}

	/**
	 * Column 6
	 * @return String typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Column 6
	 * @param String typeName
	 */
	public void setTypeName(final String typeName) {
		// Changes only the name; dataType keeps its previous code.
		this.typeName = typeName;
	}


	public void setColumnSize(final Integer columnSize) {
		this.columnSize = columnSize;
	}

	public Integer getColumnSize() {
		return columnSize;
	}

	public void setDecimalDigits(final Integer decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public Integer getDecimalDigits() {
		return decimalDigits;
	}

	public void setNumPrecRadix(final Integer numPrecRadix) {
		this.numPrecRadix = numPrecRadix;
	}

	public Integer getNumPrecRadix() {
		return numPrecRadix;
	}

	public void setNullable(final Integer nullable) {
		// Stores any Integer without a range check, and isNullableString is not changed to match.
		this.nullable = nullable;
	}

	public Integer getNullable() {
		return nullable;
	}

	public void setRemarks(final String remarks) {
		this.remarks = remarks;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setOrdinalPosition(final Integer ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public Integer getOrdinalPosition() {
		return ordinalPosition;
	}

	public void setSourceDataType(final Integer sourceDataType) {
		this.sourceDataType = sourceDataType;
	}

	public Integer getSourceDataType() {
		return sourceDataType;
	}

	public void setCharOctedLength(final Integer charOctedLength) {
		// Independent of columnSize after construction; setting one does not update the other.
		this.charOctedLength = charOctedLength;
	}

	public Integer getCharOctedLength() {
		return charOctedLength;
	}

	public void setSqlDatetimeSub(final Integer sqlDatetimeSub) {
		this.sqlDatetimeSub = sqlDatetimeSub;
	}

	public Integer getSqlDatetimeSub() {
		return sqlDatetimeSub;
	}

	public void setSqlDataType(final Integer sqlDataType) {
		this.sqlDataType = sqlDataType;
	}

	public Integer getSqlDataType() {
		return sqlDataType;
	}

	public void setBufferLength(final Integer bufferLength) {
		this.bufferLength = bufferLength;
	}

	public Integer getBufferLength() {
		return bufferLength;
	}

	public void setIsGeneratedcolumn(final String isGeneratedcolumn) {
		this.isGeneratedcolumn = isGeneratedcolumn;
	}

	public String getIsGeneratedcolumn() {
		return isGeneratedcolumn;
	}

	public void setIsAutoincrement(final String isAutoincrement) {
		this.isAutoincrement = isAutoincrement;
	}

	public String getIsAutoincrement() {
		return isAutoincrement;
	}

	public void setScopeTable(final String scopeTable) {
		this.scopeTable = scopeTable;
	}

	public String getScopeTable() {
		return scopeTable;
	}

	public void setScopeSchema(final String scopeSchema) {
		this.scopeSchema = scopeSchema;
	}

	public String getScopeSchema() {
		return scopeSchema;
	}

	public void setScopeCatalog(final String scopeCatalog) {
		this.scopeCatalog = scopeCatalog;
	}

	public String getScopeCatalog() {
		return scopeCatalog;
	}


	public void setIsNullableString(final String isNullableString) {
		// Stored as given, with no check against "YES", "NO" or the empty string.
		this.isNullableString = isNullableString;
	}

	public String getIsNullableString() {
		return isNullableString;
	}


	public void setColumnDef(final String columnDef) {
		this.columnDef = columnDef;
	}

	public String getColumnDef() {
		return columnDef;
	}

	public void setIsReferenced(boolean isReferenced) {
		this.isReferenced = isReferenced;
	}

	public boolean getIsReferenced() {
		return isReferenced;
	}

	public void setIsSystemColumn(boolean isSystemColumn) {
		this.isSystemColumn = isSystemColumn;
	}

	public boolean getIsSystemColumn() {
		return isSystemColumn;
	}

	/**
	 * Builds a new JdbcResultSetMetaData over the unmodifiable JDBC_COLUMN_DESCRIPTION_LIST on
	 * every call, describing the 24 row columns in order 1 to 24.
	 */
	public static JdbcResultSetMetaData getJdbcResultSetMetaData() {
		return new JdbcResultSetMetaData(JDBC_COLUMN_DESCRIPTION_LIST);
	}

	public void setColumnInternalName(String columnInternalName) {
		// Not part of the row values, and not copied by copyFrom.
		this.columnInternalName = columnInternalName;
	}

	public String getColumnInternalName() {
		return columnInternalName;
	}

}
