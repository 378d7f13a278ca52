package de.galvevel.jdbc.rest.sql;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.TerminalNode;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.sql.SqlDSLexer;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.ColumnListContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.DeleteStatementContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.EncodingContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.ExpressionContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.IdentifierContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.InsertStatementContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.ParamExContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.QuotedContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.SelectExpressionContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.SelectStatementContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.SeparatedContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.SqlContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.StatementContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.TableContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.TableNameContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.TableOptionsContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.UpdateAssignmentContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.UpdateStatementContext;
import de.galvevel.jdbc.rest.base.sql.SqlDSParser.WhereContext;

import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This represents a parsed SQL and provides the next data record.
 * 
 */
public class JdbcSQL
{

	/** The ParameterColumnMap maps column descriptions to parameter expressions */
	private final Map<ParamExContext, JdbcColumnDescription> parameterColumnMap = new HashMap<>();

	/** The ParameterValueMap maps values to parameter expressions */
	private final Map<ParamExContext, JdbcValue> parameterValueMap = new HashMap<>();

	/** The parameterValueList is used for setting/retrieving parameter values by index */
	private final List<JdbcValue> parameterValueList = new ArrayList<>();

	/** The cursor used for data transfer */
	private LowLevelCursorInterface cursor;

	/** The JdbcSQL's parser */
	private SqlDSParser parser;

	/** The statement read */
	private StatementContext statement;

	/** The SelectStatement read */
	private SelectStatementContext selectStatement;

	/** The DeleteStatement read */
	private DeleteStatementContext deleteStatement;

	/** The InsertStatementContext read */
	private InsertStatementContext insertStatement;

	/** The UpdateStatementContext read */
	private UpdateStatementContext updateStatement;

	/** The Table Name read */
	private String tableName;

	/** The Schema/Database Name read */
	private String schemaName;

	/** Is this a system table? */
	private boolean isSystemTable;

	/** Is this a SELECT without a table? */
	private boolean isNoTable;

	/** The input file format: field quote char (default: "-string) */
	private String quote = "\"";

	/** The input file format: field delimiter char (default: comma) */
	private String delimiter = ",";

	/** The input file format: character encoding (default: UTF-8) */
	private String charset = "utf8";

	/** An internal list to keep track of the resulting columns */
	private List<JdbcColumnDescription> metadataColumnList;

	/** The list of input columns, filled by the cursor */
	private List<JdbcColumnDescription> sourceColumnList;

	/** A list of defined columns to be mapped (null, if nothing is defined) */
	private List<String> definedColumnList;

	/** The row number carrying the headers (null, if not given) */
	private Long headerRow;

	/** The currently processed input row */
	private Map<String, JdbcValue> dataLayerRow;

	/** The (re-used) expression visitor used for data access and dynamic type detection */
	private ExpressionVisitor expVisitor;

	/** The current row from the input (or virtual data) layer */
	private int currentRow;

	/** Counts the virtual rows returned in the no table case */
	private int currentDataRow;

	/** SELECT, INSERT, UPDATE or DELETE */
	private SQLStatementType sqlStatementType;

	/** The instance to log statistical data for IO calls */
	private IOPerformanceLogger ioPerformanceLogger;

	/** Number of records changed by an statement execution */
	private int updateCount;

	/**
	 * Constructor
	 * 
	 * @param cursor
	 *            the cursor used for data access
	 * @param ioPerformanceLogger
	 *            a class implementing the IO performance logging interface
	 */
	public JdbcSQL(LowLevelCursorInterface cursor, IOPerformanceLogger ioPerformanceLogger)
	{
		this.cursor = cursor;
		this.ioPerformanceLogger = ioPerformanceLogger;
	}

	/**
	 * This procedure handles errors that also require information from the
	 * tableOptions section of the parser tree.
	 * 
	 * @param table
	 *            The parsed table section (may be null).
	 * @param tabID
	 *            The identifier of the table.
	 * @param columnList
	 *            The list of defined columns (may be null).
	 * @throws SQLException
	 *             In case of a semantic error
	 */
	private void exploreTableSection(TableContext table, IdentifierContext tabID,
			ColumnListContext columnList) throws SQLException
	{
		// 0. Get File Format
		headerRow = null;
		// headerRow is reset on every call. The quote, delimiter and charset fields keep their
		// defaults or the values from earlier parses.
		if (table != null)
		{
			TableOptionsContext tableOptions = table.tableOptions();
			if (tableOptions != null)
			{
				SeparatedContext separated = tableOptions.separated();
				if (separated != null)
				{
					delimiter = fromString(separated.LITERAL_STRING());
				}

				QuotedContext quoted = tableOptions.quoted();
				if (quoted != null)
				{
					quote = fromString(quoted.LITERAL_STRING());
				}

				EncodingContext encoding = tableOptions.encoding();
				if (encoding != null)
				{
					charset = fromString(encoding.LITERAL_STRING());
				}

				// Validate options here
				try
				{
					// The options are validated only when a tableOptions section exists. The
					// cursor receives all three values, including the unchanged ones.
					cursor.setTableOptions(quote, delimiter, charset);
				} catch (Exception e)
				{
					semanticError(e.getMessage(), table);
				}

			}

			if (table.tableColumns() != null && table.tableColumns().LITERAL_INT() != null)
			{
				// The header row is taken from the integer literal text.
				headerRow = Long.valueOf(table.tableColumns().LITERAL_INT().getText());
			}
		}

		// 1. extract a list of defined columns to be mapped (null, if nothing is defined)
		if (columnList != null)
		{
			// With no column list this stays as it was, so the cursor gets either null or the list
			// built for UPDATE.
			definedColumnList = new ArrayList<>();
			for (int i = 0; i < columnList.identifier().size(); i++)
			{
				definedColumnList.add(fromIdentifierContext(columnList.identifier(i)));
			}
		}

		// 2. Get Source Columns
		try
		{
			cursor.getSourceColumns(sourceColumnList, definedColumnList, headerRow);
		} catch (Exception e)
		{
			// The error points at the column section when it exists, otherwise at the table
			// identifier. A null context reports position 0:0.
			semanticError(e.getMessage(),
					table != null ? table.tableColumns() != null ? table.tableColumns() : tabID
							: null);
		}
	}

	/**
	 * This procedure handles errors that also require information from the source list result
	 * columns.
	 * 
	 * @param selectExpression
	 *            The parsed selectExpression section.
	 */
	private void exploreSelectlistSection(List<SelectExpressionContext> selectExpression)
	{
		TypeNameVisitor visitor = new TypeNameVisitor(this);
		int currentExpression = 0;
		for (SelectExpressionContext expression : selectExpression)
		{
			// MULT marks a * entry, which expands to all non-system source columns.
			if (expression.MULT() == null)
			{
				// The default nameing needs to increase the expression numbering
				// to avoid setting the same column name twice
				currentExpression++;
				JdbcColumnDescription column = visitor.visit(expression);
				if (column.getColumnName() == null)
				{
					column = new JdbcColumnDescription(String.format("column_%d", currentExpression),
							column.getDataType(), column.getTypeName());
				}
				addMetadataColumn(column);
				continue;
			} else
			{
				// just add all source columns
				for (JdbcColumnDescription sourceColumn : sourceColumnList)
				{
					if (sourceColumn.getIsSystemColumn())
					{
						continue;
					}
					currentExpression++;
					// Columns pulled in by * count as referenced, in the same way as columns named
					// in expressions.
					sourceColumn.setIsReferenced(true);
					addMetadataColumn(sourceColumn);
				}
			}
		}
	}

	/**
	 * This procedure handles expression list that also require information from the source list
	 * result columns. This can be a insert or an update list.
	 * 
	 * @param expressions
	 *            The parsed expressions.
	 */
	private void exploreExpressionList(List<ExpressionContext> expressions)
	{
		TypeNameVisitor visitor = new TypeNameVisitor(this);
		int currentExpression = 0;
		for (ExpressionContext expression : expressions)
		{
			JdbcColumnDescription column = visitor.visit(expression);

			// find the corresponding source column
			final String colDef = definedColumnList.get(currentExpression);
			JdbcColumnDescription fndCol = null;
			for (JdbcColumnDescription srcCol : sourceColumnList)
			{
				if (colDef.equals(srcCol
						.getColumnName()))
				{
					fndCol = srcCol;
					break;
				}
			}

			// semanticError always throws, so fndCol is non-null after this block.
			if (fndCol == null)
			{
				semanticError("The listed column before the VALUES clause cannot be found in the source",
						expression);
			}

			// The result datatype must match the source datatype
			if (column.getDataType() != null && !column.getDataType().equals(fndCol.getDataType()))
			{
				semanticError(
						"The listed column before the VALUES clause has a differnd data type to the coresponding expression",
						expression);
			}

			currentExpression++;
		}
	}

	/**
	 * This procedure checks the resulting datatype of the where expression (if any).
	 * 
	 * @param where
	 *            The parsed where section.
	 */
	private void exploreWhereSection(WhereContext where)
	{
		if (where != null)
		{
			TypeNameVisitor visitor = new TypeNameVisitor(this);
			JdbcColumnDescription column = visitor.visit(where.expression());
			// WHERE must type as BOOLEAN at parse time, before any row is read.
			if (column.getDataType() != Types.BOOLEAN)
			{
				semanticError("Where Condition must be boolean", where.expression());
			}
		}
	}

	/**
	 * This procedure parses the SQL The output is not produced
	 * 
	 * @param sqlString
	 *            A string with the SQL code
	 * @return The type of the parsed statement
	 * @throws SQLException
	 *             In case of a syntax error
	 */
	public SQLStatementType parseSQL(String sqlString) throws SQLException
	{
		// Create the processing pipeline
		CharStream stream = CharStreams.fromString(sqlString);
		SqlDSLexer lexer = new SqlDSLexer(stream);
		CommonTokenStream tokens = new CommonTokenStream(lexer);

		parser = new SqlDSParser(tokens);
		// This is better that the default ConsoleErrorListener.INSTANCE listener
		parser.removeErrorListeners();
		parser.addErrorListener(new ThrowingErrorListener());

		metadataColumnList = new ArrayList<>();
		try
		{
			// Start parsing
			SqlContext sql = parser.sql();
			statement = sql.statement();
			selectStatement = statement.selectStatement();
			insertStatement = statement.insertStatement();
			updateStatement = statement.updateStatement();
			deleteStatement = statement.deleteStatement();
			if (selectStatement != null)
			{
				sqlStatementType = SQLStatementType.SQL_SELECT;
			} else if (insertStatement != null)
			{
				sqlStatementType = SQLStatementType.SQL_INSERT;
			} else if (updateStatement != null)
			{
				sqlStatementType = SQLStatementType.SQL_UPDATE;
			} else
			{
				// Any statement that is not SELECT, INSERT or UPDATE is treated as DELETE.
				sqlStatementType = SQLStatementType.SQL_DELETE;
			}
			try
			{
				// The cursor calls follow a fixed order: statement type, then table, then table
				// options, then source columns, then filter and order.
				cursor.setSqlStatementType(sqlStatementType);
			} catch (Exception e)
			{
				semanticError(e.getMessage(), statement);
			}

			// We add rownumber here to avoid multiple selection from the source name space
			sourceColumnList = new ArrayList<>();
			if (selectStatement != null)
			{
				// rownumber is a source column for SELECT only, so expressions can reference it by
				// name. Because it is flagged as a system column, the * expansion in both
				// exploreSelectlistSection and fetch skips it.
				JdbcColumnDescription col = new JdbcColumnDescription("rownumber", JDBCType.BIGINT);
				col.setIsSystemColumn(true);
				sourceColumnList.add(col);
			}

			// Get Table Name
			isSystemTable = false;
			isNoTable = false;
			IdentifierContext tabID = null;
			TableContext table = null;
			TableNameContext tableNameContext = null;
			schemaName = null;
			if (selectStatement != null)
			{
				isSystemTable = selectStatement.systemtable() != null;
				table = selectStatement.table();
				if (isSystemTable)
				{
					tabID = selectStatement.systemtable().identifier();
				} else if (table == null)
				{
					isNoTable = true;
				} else
				{
					tableNameContext = table.tableName();
				}
			} else if (insertStatement != null)
			{
				tableNameContext = insertStatement.tableName();
			} else if (updateStatement != null)
			{
				tableNameContext = updateStatement.tableName();
			} else if (deleteStatement != null)
			{
				tableNameContext = deleteStatement.tableName();
			}
			if (tableNameContext != null)
			{
				// Two identifiers mean schema.table; with one identifier, schemaName stays null.
				if (tableNameContext.identifier().size() == 2)
				{
					schemaName = fromIdentifierContext(tableNameContext.identifier(0));
					tabID = tableNameContext.identifier(1);
				} else
				{
					tabID = tableNameContext.identifier(0);
				}
			}

			// In the no-table case the cursor is never given a table, never opened and never
			// closed.
			if (!isNoTable)
			{
				tableName = fromIdentifierContext(tabID);

				try
				{
					cursor.setTable(isSystemTable, schemaName, tableName);
				} catch (Exception e)
				{
					semanticError(e.getMessage(), tabID);
				}

				ColumnListContext columnList = null;
				if (table != null && table.tableColumns() != null)
				{
					columnList = table.tableColumns().columnList();
				}
				if (insertStatement != null)
				{
					// For INSERT the column list in front of VALUES replaces any table column
					// list.
					columnList = insertStatement.columnList();
				}
				if (updateStatement != null)
				{
					// an updateStatement has a different grammar, transfer to definedColumnList
					definedColumnList = new ArrayList<>();
					for (UpdateAssignmentContext assignment : updateStatement.updateAssignment())
					{
						definedColumnList.add(fromIdentifierContext(assignment.identifier()));
					}
				}

				exploreTableSection(table, tabID, columnList);
			}

			// Explore the select list -> Metadata Columns
			if (selectStatement != null)
			{
				exploreSelectlistSection(selectStatement.selectExpression());
				exploreWhereSection(selectStatement.where());
				if (selectStatement.filterBlock() != null)
				{
					String filterText = selectStatement.filterBlock().filterContent().getText();
					try
					{
						cursor.setWhereCondition(filterText);
					} catch (Exception e1)
					{
						semanticError(filterText + "\n" + e1.getMessage(),
								selectStatement.filterBlock());
					}
				}

				if (selectStatement.orderbyBlock() != null)
				{
					String orderText = selectStatement.orderbyBlock().orderbyContent().getText();
					try
					{
						cursor.setOrderBy(orderText);
					} catch (Exception e1)
					{
						semanticError(orderText + "\n" + e1.getMessage(),
								selectStatement.orderbyBlock());
					}
				}
			} else if (insertStatement != null)
			{
				// We don't have any insert source columns. We are lokking into metdata instead.
				if (insertStatement.expression().size() != definedColumnList.size())
				{
					semanticError("Amount of insert columns must match amount of value columns",
							insertStatement);
				}
				exploreExpressionList(insertStatement.expression());
			} else if (updateStatement != null)
			{
				if (updateStatement.updateAssignment().size() != definedColumnList.size())
				{
					semanticError("Amount of update columns must match amount of value expressions",
							updateStatement);
				}
				// transform updateAssignment to a List<ExpressionContext>
				List<ExpressionContext> updateExpressions = new ArrayList<>();
				for (UpdateAssignmentContext assignment : updateStatement.updateAssignment())
				{
					updateExpressions.add(assignment.expression());
				}
				exploreExpressionList(updateExpressions);

				if (updateStatement.filterBlock() == null)
				{
					// semanticError throws, so the filter is read below only when it exists. An
					// UPDATE without FILTER never reaches the cursor.
					semanticError(
							"UPDATE requires FILTER param=value to identify the resource",
							updateStatement);
				}
				String filterText = updateStatement.filterBlock().filterContent().getText();
				try
				{
					cursor.setWhereCondition(filterText);
				} catch (Exception e1)
				{
					semanticError(filterText + "\n" + e1.getMessage(),
							updateStatement.filterBlock());
				}
			} else if (deleteStatement != null && deleteStatement.filterBlock() != null)
			{
				String filterText = deleteStatement.filterBlock().filterContent().getText();
				try
				{
					cursor.setWhereCondition(filterText);
				} catch (Exception e1)
				{
					semanticError(filterText + "\n" + e1.getMessage(),
							deleteStatement.filterBlock());
				}
			}

		} catch (ParseCancellationException e)
		{
			throw new SQLException(e.getMessage(), e);
		}

		// Re-use this visitor for data access
		expVisitor = new ExpressionVisitor(this, cursor);
		return sqlStatementType;
	}

	/**
	 * This method executes the SQL statement. The lowelevel cursor handles the input stream.
	 * For a SELECT this just opens the cursor; INSERT and UPDATE evaluate their values and
	 * pass them to the cursor.
	 * The executed code depends on the SQL type.
	 * 
	 * @throws SQLException
	 *             In case of a file operation error
	 */
	public void executeSQL() throws SQLException
	{
		// Reset so that a SELECT reports zero affected records.
		updateCount = 0;
		if (insertStatement != null)
		{
			List<JdbcValue> result = new ArrayList<>();
			for (ExpressionContext expression : insertStatement.expression())
			{
				// Processing the expression
				final JdbcValue value = expVisitor.visit(expression);
				result.add(value);
			}

			// Save result
			cursor.open(ioPerformanceLogger);
			updateCount = cursor.executeInsert(result);
		} else if (updateStatement != null)
		{
			List<String> columnNames = new ArrayList<>();
			List<JdbcValue> values = new ArrayList<>();
			for (UpdateAssignmentContext assignment : updateStatement
					.updateAssignment())
			{
				columnNames.add(fromIdentifierContext(assignment.identifier()));
				// Names and values are kept in matching order for executeUpdate.
				values.add(expVisitor.visit(assignment.expression()));
			}

			// Save result
			cursor.open(ioPerformanceLogger);
			updateCount = cursor.executeUpdate(columnNames, values);
		} else if (deleteStatement != null)
		{
			// Save result
			cursor.open(ioPerformanceLogger);
			// A delete is always counted as one record
			updateCount = 1;
		} else
		{
			if (!isNoTable)
			{
				cursor.open(ioPerformanceLogger);
			}
			// Both counters restart on each execution of a SELECT.
			currentRow = 0;
			currentDataRow = 0;
		}
	}

	/**
	 * This method returns the number of affected records.
	 * 
	 * @return Is the number of affected records
	 */
	public int getUpdateCount()
	{
		return updateCount;
	}

	/**
	 * This method reads the next record. The lowelevel cursor handles the input stream. This just
	 * reads the very next record.
	 * While the underlying level only handles a bulk of data, this method filters the records using
	 * the where clause.
	 * 
	 * @return null if the last record is exceeded or the record
	 * @throws SQLException
	 *             In case of a file operation error
	 */
	public List<JdbcValue> fetch() throws SQLException
	{
		try
		{
			for (;;)
			{
				if (isNoTable)
				{
					// The no-table case yields exactly one row. Its data map is empty, so column
					// lookups return null.
					currentDataRow++;
					if (currentDataRow > 1)
					{
						return null;
					}
					// for now return an empty map
					dataLayerRow = new HashMap<>();
				} else
				{
					// Get the next row of data
					dataLayerRow = cursor.read();
					if (dataLayerRow == null)
					{
						return null;
					}
				}

				// Process the filter condition
				// This implementation returns only records where the WHERE-clause
				// evaluates to true.
				JdbcValue useRow = JdbcValue.from(true);
				// The row counter advances for every row read, before the WHERE test, so rownumber
				// counts input rows and not returned rows. With five input rows and a WHERE that
				// rejects the second, the returned rows carry rownumbers 1, 3, 4 and 5.
				currentRow++;
				// fetch relies on selectStatement, so it is meaningful only for a SELECT and not
				// after close.
				if (selectStatement.where() != null)
				{
					useRow = expVisitor.visit(selectStatement.where().expression());
				}

				if (useRow != null)
				{
					// null values count as false
					if (useRow.getBoolean() != null && useRow.getBoolean() == true)
					{
						break;
					}
				}
			}

			// The return value is a ArrayList of JdbcValue entries
			List<JdbcValue> result = new ArrayList<>();
			for (SelectExpressionContext expression : selectStatement.selectExpression())
			{
				if (expression.MULT() == null)
				{
					// Processing the expression
					final JdbcValue value = expVisitor.visit(expression.expression());
					result.add(value);
				} else
				{
					// add all source columns
					for (JdbcColumnDescription sourceColumn : sourceColumnList)
					{
						if (sourceColumn.getIsSystemColumn())
						{
							continue;
						}
						// A column missing from the row map yields a null entry, so the result
						// keeps its width.
						final JdbcValue value = dataLayerRow.get(sourceColumn.getColumnName());
						result.add(value);
					}
				}
			}

			return result;
		} catch (ParseCancellationException e)
		{
			throw new SQLException(e);
		}
	}

	/**
	 * This method releases the parsed statement and closes the cursor.
	 * 
	 * @throws SQLException
	 *             In case of a file close error
	 */
	public void close() throws SQLException
	{
		// Close and deallocate
		parser = null;
		selectStatement = null;
		metadataColumnList = null;
		// Matches executeSQL, which never opens the cursor in the no-table case.
		if (!isNoTable)
		{
			cursor.close();
		}
	}

	/**
	 * This method can be used by the expressionVisitor to access source data fields from the
	 * current row
	 * 
	 * @param columnName
	 *            The name of the requested column
	 * @return A JdbcValue associated with the named column
	 */
	public JdbcValue getDataValue(String columnName)
	{
		// Returns null for an unknown column.
		return dataLayerRow.get(columnName);
	}

	/**
	 * This procedure adds a parameter description for binding a parameter.
	 * It is called once at the discovery of the parameter by the ExpressionVisitor.
	 * 
	 * @param reference
	 *            A reference to identify the parameter's input expression
	 * @return JdbcColumnDescription A reference to the created column description
	 */
	public JdbcColumnDescription addParamDescription(ParamExContext reference)
	{
		// Parameters are numbered in the order the ExpressionVisitor discovers them, starting at
		// ":1". setParameterValue is zero-based, so ":1" is index 0.
		JdbcColumnDescription col = new JdbcColumnDescription(":" + (parameterColumnMap.size() + 1),
				null, null);
		parameterColumnMap.put(reference, col);

		// Add a parameter value slot
		JdbcValue x = JdbcValue.from("");
		// The slot holds null until setParameterValue is called.
		x.setValue(null);
		// The same slot object goes into the map and the list. A value set by index is therefore
		// seen by the visitor through getParamValue.
		parameterValueMap.put(reference, x);
		parameterValueList.add(x);

		return col;
	}

	/**
	 * This procedure returns the value slot of a parameter.
	 * It is called at the discovery of a parameter by the ExpressionVisitor.
	 * It is assumed that the parameter is identified by its reference.
	 * 
	 * @param reference
	 *            A reference to identify the parameter's input expression
	 * @return JdbcValue A reference to the the parameter value slot
	 */
	public JdbcValue getParamValue(ParamExContext reference)
	{
		// assumed that the col description was added before
		return parameterValueMap.get(reference);
	}

	/**
	 * Sets a parameter value
	 * 
	 * @param index
	 *            zero-based index of the parameter
	 * @param value
	 *            The value to set
	 * @return true on success
	 */
	public boolean setParameterValue(int index, Object value)
	{
		// An index outside the discovered parameters returns false instead of throwing.
		if (index >= 0 && index < parameterValueList.size())
		{
			JdbcValue val = parameterValueList.get(index);
			val.setValue(value);
			return true;
		}
		return false;
	}

	/**
	 * This method makes the source column accessible for evaluating the type of the referenced
	 * column expression based on the source column names.
	 * 
	 * @param colname
	 *            Is the name of the referenced column.
	 * @return A JdbcColumnDescription instance with the refereced column
	 */
	public JdbcColumnDescription getColumnDescription(String colname)
	{
		for (JdbcColumnDescription col : getSourceColumnList())
		{
			if (colname.equals(col.getColumnName()))
			{
				Integer dataType = col.getDataType();
				String typeName = col.getTypeName();
				// The source column is marked as referenced, but a new description is returned, so
				// callers cannot change the source entry.
				col.setIsReferenced(true);
				return new JdbcColumnDescription(colname, dataType, typeName);
			}
		}
		return null;
	}

	/**
	 * This method returns the current rownumber.
	 * It is used by the expressionVisitor to process Rownumber as an expression.
	 * 
	 * @return JdbcValue The rownumber as a JdbcValue instance
	 */
	public JdbcValue getRownumber()
	{
		return JdbcValue.from((long) currentRow);
	}

	/**
	 * Add a Metadata column to the list of result columns
	 * 
	 * @param column
	 *            A columndescription to be added to the metadata list
	 */
	private void addMetadataColumn(JdbcColumnDescription column)
	{
		metadataColumnList.add(column);
	}

	/* --- Some Getters --- */
	public List<JdbcColumnDescription> getSourceColumnList()
	{
		return sourceColumnList;
	}

	public List<JdbcColumnDescription> getMetadataColumnList()
	{
		return metadataColumnList;
	}

	/**
	 * This procedure create a new Exception to be thrown by semantic errors.
	 * 
	 * @param msg
	 *            The error message
	 * @param ctx
	 *            The parsed item that is influenced by this error
	 * @return The ParseCancellationException to be thrown
	 */
	public ParseCancellationException createSematicError(String msg, ParserRuleContext ctx)
	{
		int lineNo = 0;
		int columnNo = 0;
		if (ctx != null)
		{
			lineNo = ctx.getStart().getLine();
			columnNo = ctx.getStart().getCharPositionInLine() + 1;
		}
		return new ParseCancellationException("[position=" + lineNo + ":" + columnNo + "] " + msg);
	}

	/**
	 * This procedure throws an semantic error.
	 * 
	 * @param msg
	 *            The error message
	 * @param ctx
	 *            The parsed item that is influenced by this error
	 * @exception ParseCancellationException
	 *                The raised exception
	 */
	public void semanticError(String msg, ParserRuleContext ctx) throws ParseCancellationException
	{
		throw createSematicError(msg, ctx);
	}

	/**
	 * Returns the content of a string literal
	 * 
	 * @param node
	 *            The terminal node to map
	 * @return The resulting content as a String
	 */
	private String fromString(TerminalNode node)
	{
		if (node == null)
		{
			return null;
		}

		// Trim quotes and return the string literally
		final String text = node.getText();
		// Strips the outer quotes and turns doubled single quotes into one, so 'it''s' becomes
		// it's.
		return text.substring(1, text.length() - 1).replace("''", "'");
	}

	/**
	 * This procedure returns the identifier part of an IdentifierContext
	 * 
	 * @param node
	 *            The context of an identifer or qouted identifier
	 * @return The converted identifier
	 */
	public String fromIdentifierContext(SqlDSParser.IdentifierContext node)
	{
		if (node == null)
		{
			return null;
		}

		// Plain identifiers are lower-cased, quoted ones are taken literally
		if (node.IDENTIFIER() != null)
		{
			return fromIdent(node.IDENTIFIER());
		}
		return fromQuoteIdent(node.QUOTED_IDENTIFIER());
	}

	/**
	 * This procedure returns the identifier part of a TerminalNode within an IdentifierContext
	 * 
	 * @param node
	 *            The terminal node to map
	 * @return The converted identifier
	 */
	private static String fromIdent(TerminalNode node)
	{
		if (node == null)
		{
			return null;
		}

		// Plain identifiers are lower-cased, so Foo and foo name the same column. Quoted
		// identifiers keep their case.
		return node.getText().toLowerCase();
	}

	/**
	 * This procedure returns the identifier part of a QUOTED_IDENTIFIER TerminalNode within an
	 * IdentifierContext
	 * 
	 * @param node
	 *            The terminal node to map
	 * @return The converted identifier
	 */
	private static String fromQuoteIdent(TerminalNode node)
	{
		if (node == null)
		{
			return null;
		}

		// Trim quotes and return the string literally
		final String text = node.getText();
		// Strips the outer quotes and turns doubled double quotes into one, so "My""Col" becomes
		// My"Col.
		return text.substring(1, text.length() - 1).replace("\"\"", "\"");
	}

	/**
	 * This method compares data types in order to check upcasting requests.
	 * 
	 * @param first
	 *            The first type
	 * @param second
	 *            The second type
	 * @return true if both types are equal or at least one of them is unknown
	 */
	protected boolean isEqualType(SQLType first, SQLType second)
	{
		// A null type counts as unknown and matches any type.
		if (first == null || second == null)
		{
			return true;
		}
		// Otherwise the types match only when they are the same instance.
		return first == second;
	}

}
