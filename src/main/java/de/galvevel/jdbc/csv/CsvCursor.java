/*
 * Reads, appends to or deletes a single delimited text file, or lists the regular files of a
 * directory when the table is a system table. Callers set the statement type first, because
 * setTable checks it. Then come the table and options, then getSourceColumns, then open. Depending
 * on the type, open deletes the file, opens an append stream, or opens a reader and maps header
 * titles onto the defined columns. Each read call returns one row map with directory, file name
 * and file date columns added, until it returns null. Each executeInsert call writes one line, and
 * close releases both streams.
 */
package de.galvevel.jdbc.csv;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Low level cursor on a single csv file.
 * For system tables the "table" is a directory and the cursor lists the files in it.
 * Supports select, insert (append) and delete (removes the file) statements.
 */
public class CsvCursor implements LowLevelCursorInterface {

    String table;
    String directory;
    /**
     * Last-modified time captured in open and returned as the filedate column of every data row.
     */
    Timestamp tabledate;					// set if isSystemtable = false
    boolean isSystemtable;
    char quote;
    char delimiter;
    String charset;
    /**
     * Replaced in open by the header titles in file order when a header row is given, so entry i
     * names cell i of each parsed record.
     */
    private List<String> dataColumnList;	// data columns without system columns
    
    Long headerRow;

    /**
     * Index of the next file in files for system tables; for data files it only counts rows read.
     */
    int pos;
    String[] files;							// set if isSystemtable = true
    Timestamp[] filedate;					// set if isSystemtable = true
    BufferedReader reader;
    FileOutputStream writer;

    SQLStatementType sqlStatementType;
    
    private IOPerformanceLogger ioPerformanceLogger;

	@Override
	public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
		this.sqlStatementType = sqlStatementType;
    	// Only select, delete and insert pass here; setTable then runs its own check on the stored
    	// type.
    	if( sqlStatementType != SQLStatementType.SQL_SELECT && sqlStatementType != SQLStatementType.SQL_DELETE && sqlStatementType != SQLStatementType.SQL_INSERT )
    		throw new SQLException( "csv jdbc is only implemented for delete, insert and select statements" );
	}

	@Override
	public void setTable(boolean isSystemtable, String schema, String table) throws SQLException {
        // Relies on setSqlStatementType having run first: with the type still unset, a system
        // table is rejected as not writeable.
        if( isSystemtable && sqlStatementType != SQLStatementType.SQL_SELECT )
            throw new SQLException( "system tables are not writeable" );
        if( schema != null && !"public".equalsIgnoreCase(schema) )
        	throw new SQLException( "Only Schema 'public' is supported" );
		
        this.isSystemtable = isSystemtable;
        // A system table names a directory, not a file; the quote and delimiter defaults apply
        // only to data files and can be overridden by setTableOptions.
        if( isSystemtable ) {
        	this.directory = table;
    	} else {
	        this.table     = table;
	        quote = '"';
	        delimiter = ',';
        }

        reader = null;
        writer = null;
	}
	
	@Override
	public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
		// Only the first character of each option is used, so a delimiter given as ";;" acts as
		// ';'; an empty string makes charAt throw StringIndexOutOfBoundsException.
		this.quote     = quote.charAt(0);
        this.delimiter = delimiter.charAt(0);
        this.charset   = charset;
	}
	
	@Override
	public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow ) throws SQLException {
		this.dataColumnList = definedColumnList;
        this.headerRow      = headerRow;
		JdbcColumnDescription sysCol;
		// The three system columns are added first for every statement type and table kind, ahead
		// of any data column.
		sysCol = new JdbcColumnDescription( "directory", JDBCType.VARCHAR );
		sysCol.setIsSystemColumn( true );
		sourceColumnList.add(sysCol);
		sysCol = new JdbcColumnDescription( "filename" , JDBCType.VARCHAR );
		sysCol.setIsSystemColumn( true );
        sourceColumnList.add(sysCol);
		sysCol = new JdbcColumnDescription( "filedate" , JDBCType.TIMESTAMP );
		sysCol.setIsSystemColumn( true );
        sourceColumnList.add(sysCol);
		
		if( isSystemtable )
			return;
		if( sqlStatementType == SQLStatementType.SQL_DELETE )
			return;
		if( definedColumnList == null )
			throw new SQLException( "Missing required COLUMNS Section" );

		// A defined column already present in sourceColumnList is retyped to VARCHAR instead of
		// being added twice; for example a defined column "filedate" turns the TIMESTAMP system
		// column into VARCHAR. Other names are appended as VARCHAR.
		for( String colName : definedColumnList ) {
			boolean found = false;
			for( JdbcColumnDescription col : sourceColumnList ) {
				if( colName.equals(col.getColumnName()) ) {

					col.setDataType(Types.VARCHAR);
					col.setTypeName(JDBCType.VARCHAR.getName());
					
					found = true;
					break;
				}
			}
			if( !found ) {
				sourceColumnList.add(
					new JdbcColumnDescription( colName, JDBCType.VARCHAR )
				);
			}
		}        	
	}
	
	@Override
	public void setWhereCondition(String whereCondition) throws SQLException {
        throw new SQLException( "Filter is not supported by this driver" );
	}

	@Override
	public void setOrderBy(String orderby) throws SQLException {
        throw new SQLException( "Order by clause is not supported by this driver" );
	}

	/**
	 * Rows are read one line at a time, so the fetch size has no effect.
	 */
	@Override
	public void setFetchSize(int fetchSize) throws SQLException {
	}

	@Override
	public int executeInsert(List<JdbcValue> values) throws SQLException {		
		// Cells follow the order of values. A null value or null content leaves an empty cell
		// between delimiters. A value containing the delimiter, the quote or a line break is
		// wrapped in quotes with inner quotes doubled, so a"b is written as "a""b".
		StringBuffer line = new StringBuffer("");
		boolean needsColon = false;
		for( JdbcValue value : values ) {
			if( needsColon ) {
				line.append(delimiter);
			}
			if( value != null && value.getValue() != null ) {
				String raw = value.getValue().toString();
				boolean needsQuotes = raw.indexOf(delimiter) >= 0 || raw.indexOf(quote) >= 0 || raw.indexOf('\n') >= 0 || raw.indexOf('\r') >= 0;
				if( needsQuotes ) {
					line.append(quote);
					for( int i=0; i<raw.length(); ++i ) {
						char ch = raw.charAt(i);
						if( ch == quote )
							line.append(quote);
						line.append(ch);
					}
					line.append(quote);
				} else {
					line.append(raw);
				}
			}
			needsColon = true;
		}
		line.append("\n");

	    try {
		    // Requires open to have set the logger and created the append stream; the charset
		    // falls back to UTF-8 when no table option set one.
		    ioPerformanceLogger.startIOTimer();
	        writer.write( line.toString().getBytes( charset == null ? "UTF-8" : charset ) );
	    } catch (IOException e) {
	        throw new SQLException( e );
	    } finally {
		    ioPerformanceLogger.stopIOTimer();
	    }
		// Reports one row written per call.
		return 1;
	}

	@Override
	public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
		this.ioPerformanceLogger = ioPerformanceLogger;
		if( this.sqlStatementType == SQLStatementType.SQL_DELETE ) {
			// Delete removes the whole file named by table; the boolean result of File.delete is
			// ignored, so no error is raised when nothing was deleted.
			File file = new File(table);
			file.delete();
		}
    	else if( this.sqlStatementType == SQLStatementType.SQL_INSERT ) {
		    try {
		    	// A stream left from an earlier open call is reused; the true argument appends to
		    	// the end of the file instead of truncating it.
		    	if( writer == null ) {
		    		writer = new FileOutputStream( table, true );
		    	}
		    } catch (IOException e) {
		        throw new SQLException( e );
		    }
		} else {
	        if( isSystemtable ) {
	            File file = new File( directory );
	            // Only regular files are listed, so subdirectories are skipped; File.list returns
	            // null when the directory cannot be read or does not exist.
	            files = file.list(new FilenameFilter() {
					@Override
					public boolean accept(File current, String name) {
		                return new File(current, name).isFile();
					}
	            });
	            if( files == null )
	                throw new SQLException( "Directory \"" + directory + "\" not accessible" );
	            // Case is ignored, so README.txt, B.csv and a.csv sort as a.csv, B.csv,
	            // README.txt; filedate is filled in the same order, so index i of both arrays
	            // refers to one file.
	            Arrays.sort(files, String::compareToIgnoreCase);
	            filedate = new Timestamp[ files.length ];
	            for( int i=0; i<files.length; ++i ) {
	                File f = new File( directory, files[i] );
	                filedate[i] = new Timestamp(f.lastModified());
	            }
			} else {
		        if( reader != null )
		            throw new SQLException( "data reader already open" );

		        File file = new File( table );
		        if( ! file.isFile() )
		            throw new SQLException( "File \"" + table + "\" does not exist" );
	      		if( ! file.canRead() )
	    		    throw new SQLException( "File \"" + table + "\" inot readable" );
		        
		        tabledate = new Timestamp( file.lastModified() );
		        
			    try {
					reader  = new BufferedReader( new InputStreamReader( new FileInputStream(table), charset == null ? "UTF-8" : charset ) );
					
					// trying skip utf byte ordering mark
					reader.mark(1);
					// The stream is decoded as text, so a byte order mark arrives as the single
					// char U+FEFF; mark(1) lets any other first char be pushed back.
					int ch = reader.read();
				    if( ch != 0xFEFF )
				    	reader.reset();
				} catch (IOException e) {
				    throw new SQLException( e );
				}
			    
			    if( headerRow != null ) {
			    	String line = null;
			    	for( long l = 0; l < headerRow; l++ ) {
			    		try {
			    			line = reader.readLine();
			    			if( line == null )
			    				throw new SQLException( "the csv file has less lines than the given header line" );
						} catch (IOException e) {
						    throw new SQLException( e );
						}
			    	}
			    	List<String> titles = splitCsv(line);
			    	
					/*
					 * 1. differentiate for case insensitive mode
					 */
					Map<String,String> dataColumnMap = new HashMap<>();
					// Maps lower-cased defined names back to their own spelling, so titles match
					// defined columns without regard to case.
					for( String colName : dataColumnList ) {
						dataColumnMap.put(colName.toLowerCase(), colName);
					}
					List<String> dataColumnListLower = new ArrayList<>();
					List<String> dataColumnListNew   = new ArrayList<>();
					// The new list follows the header's order and length. A title matching a
					// defined column takes the defined spelling; any other title stays
					// lower-cased. With defined [Id, Name] and header NAME,id,Extra the result is
					// [Name, Id, extra].
					for( int i = 0; i < titles.size(); i++ ) {
						String titleLower = titles.get(i).toLowerCase();
						String origName = dataColumnMap.get(titleLower);
						if( origName == null )
							origName = titleLower;
						
						dataColumnListLower.add(titleLower);
						dataColumnListNew  .add(origName);
					}
					// Every defined column must appear among the titles, while extra titles are
					// allowed.
					for( String colName : dataColumnList ) {
						if( !dataColumnListLower.contains(colName.toLowerCase()) ) {
							throw new SQLException( "required column name \"" + colName.toLowerCase() + "\" not found in \"" + table + "\"" );
						}
					}
			    	dataColumnList = dataColumnListNew;
			    }
			}
		}
		// Reset for every statement type, so a directory listing starts at its first file.
		pos = 0;
	}
	
	/**
	 * A internal method to do the parsing stuff.
	 * 
	 * @param line - is the first line to parse
	 * @return a list of cell values as an list of strings
	 * @throws SQLException that signal a data related problem.
	 */
	private List<String> splitCsv(String line) throws SQLException {
        // Parses one record, reading more lines through reader while a quoted cell is still open,
        // so one cell can span several lines. A quote only opens quoting as the first character of
        // a cell. Inside quotes a doubled quote yields one quote, and text after a closing quote
        // other than the delimiter is rejected. With delimiter ',', the input a,"b,""c""", yields
        // a, then b,"c", then an empty cell.
        List<String> result = new ArrayList<>();
        StringBuilder curField = new StringBuilder();
        boolean inQuotes = false;	// true, if is between two quotes
        boolean hasQuotes = false;	// true, if is between two quotes or after one quote
        boolean inField = false;	// true, if is after any character and string
        while(true) {
        	// A null line means end of file came while a quoted cell was still open.
        	if( line == null )
                throw new SQLException( "missing closing quote at end of file" );
        	if( inQuotes ) {
        		// The previous line ended inside quotes, so the line break that readLine stripped
        		// is put back as \n; a \r\n break also becomes \n.
        		curField.append('\n');
        	}
        	for( int i=0; i<line.length(); ++i ) {
        		char ch = line.charAt(i);
        		// The bounds check makes a quote at the end of a line inside quotes close the cell
        		// instead of pairing with the next line.
        		if( inQuotes && ch == quote && i+1<line.length() && line.charAt(i+1) == quote ) {
        			++i;
        			curField.append(quote);
        			continue;
        		} else
                if( (!inQuotes) && ch == delimiter ) {
        			result.add(curField.toString());
        			curField.setLength(0);
        			hasQuotes = false;
        			inField = false;
        		}
                else if( !inField ) {
	        		inField = true;
	        		if( ch == quote ) {
	        			inQuotes = true;
	        			hasQuotes = true;
	        			continue;
	        		}
	        		curField.append(ch);
        		}
        		else if( inQuotes && ch == quote ){
        			inQuotes = false;
        			continue;
        		}
        		else {
        			// Fires on text after a closing quote: for "ab"c the position reported is 5,
        			// counted within the current line, not the record.
        			if( (!inQuotes) && hasQuotes ) {
	        			throw new SQLException( "unexpected character outside quotes at character position " + (i+1) );
        			}
	        		curField.append(ch);
        		}
        	}
        	if( !inQuotes )
        		break;
	        try {
		    	ioPerformanceLogger.startIOTimer();
	            line = reader.readLine();
	        } catch (IOException e) {
	            throw new SQLException( e );
	        } finally {
		    	ioPerformanceLogger.stopIOTimer();
	        }
        }
        // A cell that never started, as after a trailing delimiter, still yields an empty string,
        // so an empty line parses to one empty cell.
        if( inField ) {
     		result.add(curField.toString());
        }
        else {
     		result.add("");
        }
		return result;
	}
	
	/**
	 * Returns null at end of file, otherwise one parsed record that may have consumed several
	 * lines; continuation lines are read and timed inside splitCsv.
	 */
	public List<String> readRaw() throws SQLException {
		String line = null;
        try {
	    	ioPerformanceLogger.startIOTimer();
            line = reader.readLine();
        } catch (IOException e) {
            throw new SQLException( e );
        } finally {
	    	ioPerformanceLogger.stopIOTimer();
        }
		if( line == null )
            return null;
        return splitCsv(line);
	}

	@Override
    public Map<String, JdbcValue> read() throws SQLException {
        // System tables give one row per listed file until pos passes the end. Data files give one
        // row per record, with the file-level system columns repeated on each.
        Map<String, JdbcValue> result = new HashMap<>();
        if( isSystemtable ) {
            result.put( "directory", JdbcValue.from(directory) );
            if( pos >= files.length )
                return null;
            result.put( "filename",  JdbcValue.from(files[pos]) );
            result.put( "filedate",  JdbcValue.from(filedate[pos++]) );
        } else {
            if( reader == null )
                throw new SQLException( "cannot fetch from closed data reader" );
            // Parent of the absolute path, so a relative table name still reports a directory.
            result.put( "directory", JdbcValue.from(new File(table).getAbsoluteFile().getParent()) );
            result.put( "filename",  JdbcValue.from(new File(table).getName()) );
            result.put( "filedate",  JdbcValue.from(tabledate) );
            ++pos;
            List<String> srcFields = readRaw();
            if( srcFields == null )
                return null;
            for( int i=0; i<dataColumnList.size(); ++i ) {
                if( i < srcFields.size() )
                    result.put( dataColumnList.get(i), JdbcValue.from(srcFields.get(i)) );
                else
	                result.put( dataColumnList.get(i), JdbcValue.NULL );
            }
        }
		return result;
	}

	@Override
	public void close() throws SQLException {
		// Each stream is closed only if set. Clearing reader lets a later select open succeed,
		// since open rejects a reader that is still set.
		if( reader != null ) { 
			try {
				reader.close();
			} catch (IOException e) {
				throw new SQLException(e);
			}
		}
		if( writer != null ) { 
			try {
				writer.close();
			} catch (IOException e) {
				throw new SQLException(e);
			}
		}
		reader = null;
		writer = null;
		files = null;
		dataColumnList = null;
	}

}
