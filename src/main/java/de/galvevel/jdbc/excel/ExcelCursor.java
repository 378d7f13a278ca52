/*
 * Reads rows either from one worksheet of an .xlsx workbook or, for a system table, from the list
 * of files in a directory, and returns each row as a map from column name to value. The caller
 * sets the table, passes the column lists through getSourceColumns, calls open, calls read until
 * it returns null, and then calls close. For a workbook, open treats the file as a ZIP archive and
 * reads the workbook relationships, the sheet list, the cell formats and the shared strings with
 * StAX readers. It then leaves a streaming reader positioned on the chosen sheet and may consume
 * header rows to map titles to columns. Each read call pulls one row from that reader through
 * getRow, which tracks the element path and turns cell references into column indexes.
 */
package de.galvevel.jdbc.excel;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Provides excel table or directory iteration.
 */
public class ExcelCursor implements LowLevelCursorInterface {

    /**
     * Sheet name, or a 1-based index written as ":n"; unused for system tables.
     */
    private String table;
	private XMLInputFactory factory;
    private ZipFile zipFile = null;
    /**
     * Maps sheet name to the ZIP entry path of its XML; it keeps workbook order, which the ":n"
     * index lookup relies on.
     */
    private Map<String, String> tableMap;
    private Map<String, String> styleMap;
    /**
     * Indexed by the number stored in cells of type "s"; sized from the uniqueCount attribute of
     * the shared strings part.
     */
    private String[] sharedStrings;
    /**
     * Holds the defined column names until open; when a header row is read, it is replaced by the
     * titles in sheet column order, so index i names sheet column i.
     */
    private List<String> dataColumnList;
    /**
     * Stays open across read calls and is advanced one row per getRow call.
     */
    private XMLStreamReader sheetReader;
    private String schema;
    private Long headerRow;
    private String sheetPath;
    /**
     * Current element path inside the sheet XML, used to recognise rows, cells and cell values.
     */
    private XmlPath xmlPath;
    private boolean isSystemtable;
    private String directory;
    private String[] files;
    /**
     * Parallel to files: filedate[i] is the modification time of files[i].
     */
    Timestamp[] filedate;
    /**
     * Index of the next entry of files to return for a system table.
     */
    private int pos;

    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        if (sqlStatementType != SQLStatementType.SQL_SELECT) throw new SQLException("Excel jdbc is only implemented for Select statements");
        // this driver only supports select statements
    }

    @Override
    public void setTable(boolean isSystemtable, String schema, String table) throws SQLException {
        // For a system table the table argument is a directory path; otherwise the schema is the
        // workbook file path and the table names the sheet.
        this.isSystemtable = isSystemtable;
        if (isSystemtable) {
            if (schema != null) throw new SQLException("Schemas are not supported");
            this.directory = table;
        } else {
            if (schema == null) throw new SQLException("Missing schema");
            if (table == null) throw new SQLException("Missing table");	
            this.schema = schema;
            this.table = table;
        }
    }

    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
        throw new SQLException("Table options are not supported by this driver");
    }

    @Override
    public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow) throws SQLException {
        // Kept so that open can check the defined names against the header titles, and so that
        // getRow knows the minimum row width.
        dataColumnList = definedColumnList;
        this.headerRow = headerRow;
        // Add the system columns describing the file
        JdbcColumnDescription sysCol = new JdbcColumnDescription("directory", java.sql.JDBCType.VARCHAR);
        sysCol.setIsSystemColumn(true);
        // The three system columns are added before any defined column, so a defined column with
        // the same name is retyped below instead of being added twice.
        sourceColumnList.add(sysCol);
        sysCol = new JdbcColumnDescription("filename", java.sql.JDBCType.VARCHAR);
        sysCol.setIsSystemColumn(true);
        sourceColumnList.add(sysCol);
        sysCol = new JdbcColumnDescription("filedate", java.sql.JDBCType.TIMESTAMP);
        sysCol.setIsSystemColumn(true);
        sourceColumnList.add(sysCol);

        if (isSystemtable) return; // table not available
        // A worksheet has no self-describing columns, so the defined column list is the only
        // source of data column names.
        if (definedColumnList == null) throw new SQLException("Missing required COLUMNS Section");
        for (String colName : definedColumnList) {
            boolean found = false;
            for (JdbcColumnDescription col : sourceColumnList) {
                // The match is case-sensitive; a name that differs only in case is appended as a
                // new VARCHAR column.
                if (colName.equals(col.getColumnName())) {
                    col.setDataType(Types.VARCHAR);
                    col.setTypeName(java.sql.JDBCType.VARCHAR.getName());
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Every data column is reported as VARCHAR because getRow delivers each cell as
                // text.
                sourceColumnList.add(new JdbcColumnDescription(colName, java.sql.JDBCType.VARCHAR));
            }
        }
    }

    @Override
    public void setWhereCondition(String whereCondition) throws SQLException {
        throw new SQLException("Filter is not supported by this driver");
    }

    @Override
    public void setOrderBy(String orderby) throws SQLException {
        throw new SQLException("Order by clause is not supported by this driver");
    }

    @Override
    public void open(IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        try {
            // Stopped in the finally block at the end, so the timer is also closed when opening
            // fails.
            ioPerformanceLogger.startIOTimer();
        if (isSystemtable) {
            this.pos = 0;
            // reading directory
            File f = new File(this.directory);
            // Keeps only regular files, so subdirectories are never listed as rows; File.list
            // returns null when the path is not a readable directory.
            this.files = f.list(new FilenameFilter() {
                public boolean accept(File current, String name) {
                    return new File(current, name).isFile();
                }
            });
            if (this.files == null) throw new SQLException("Directory \"" + this.directory + "\" not accessible");
            // Sorts case-insensitively, so "b.xlsx" comes after "A.xlsx" and read returns files in
            // a stable order.
            Arrays.sort(this.files, String::compareToIgnoreCase);

            // create filedate column
            filedate = new Timestamp[files.length];
            for (int i = 0; i < files.length; i++) {
                File file = new File(directory, files[i]);
                // Taken once at open time; File.lastModified gives 0 for a file that has since
                // disappeared.
                filedate[i] = new Timestamp(file.lastModified());
            }
        }
        else {
            try {
                // An .xlsx workbook is a ZIP archive, so the schema path is opened as one and each
                // part is read as an entry.
                zipFile = new ZipFile(schema);
                factory = XMLInputFactory.newInstance();
                // coalescing tells the parser to return characters events in one mass
                factory.setProperty("javax.xml.stream.isCoalescing", true);
                // no DTDs or external entities in the workbook parts
                factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader sr = null;
                // extract relationship targets of the workbook
                Map<String, String> relMap = new HashMap<String, String>();
                // The relationships part is optional; without it relMap stays empty and sheet
                // paths are derived from the relationship id below.
                if (zipFile.getEntry("xl/_rels/workbook.xml.rels") != null) {
                    sr = getStreamReader("xl/_rels/workbook.xml.rels");
                    try {
                        while (sr.hasNext()) {
                            sr.next();
                            if (sr.getEventType() == XMLStreamReader.START_ELEMENT && sr.getLocalName().equals("Relationship")) {
                                Map<String, String> attributes = getAttributes(sr);
                                // Maps relationship id to target path, e.g. "rId1" to
                                // "worksheets/sheet1.xml".
                                relMap.put(attributes.get("Id"), attributes.get("Target"));
                            }
                        }
                    } finally {
                        sr.close();
                    }
                }
                // extract sheet names and sheet paths
                tableMap = new LinkedHashMap<String, String>();
                sr = getStreamReader("xl/workbook.xml");
                try {
                    while (sr.hasNext()) {
                        sr.next();
                        if (sr.getEventType() == XMLStreamReader.START_ELEMENT) {
                            String tag = sr.getLocalName();
                            if (tag.equals("sheet")) {
                                Map<String, String> attributes = getAttributes(sr);
                                String sheetName = attributes.get("name");
                                // The local name of the namespaced relationship attribute is "id",
                                // which is how getAttributes keys it.
                                String target = relMap.get(attributes.get("id"));
                                // Resolves the entry path: target "worksheets/sheet1.xml" becomes
                                // "xl/worksheets/sheet1.xml", "/xl/worksheets/sheet1.xml" loses
                                // its leading slash, and with no target the id "rId3" yields
                                // "xl/worksheets/sheet3.xml".
                                String sheetPath = target == null ? "xl/worksheets/sheet" + attributes.get("id").substring(3) + ".xml" : target.startsWith("/") ? target.substring(1) : "xl/" + target;
                                tableMap.put(sheetName, sheetPath);                        
                            }
                        }
                    }
                } finally {
                    sr.close();
                }
                // extract number formats of the cell styles
                styleMap = new HashMap<String, String>();
                sr = getStreamReader("xl/styles.xml");
                try {
                    String xfs = "";
                    Integer xfCount = 0;
                    while (sr.hasNext()) {
                        sr.next();
                        if (sr.getEventType() == XMLStreamReader.START_ELEMENT) {
                            String tag = sr.getLocalName();
                            // Entries under cellStyleXfs are skipped; only xf elements after
                            // cellXfs are numbered, because cell "s" attributes refer to that
                            // list.
                            if (tag.equals("cellStyleXfs")) xfs = "cellStyle";
                            else if (tag.equals("cellXfs")) xfs = "cell";
                            else if (tag.equals("xf") && xfs.equals("cell")) {
                                Map<String, String> attributes = getAttributes(sr);
                                // Keyed by the 0-based position as text, e.g. the third xf under
                                // cellXfs is stored under "2" with its numFmtId.
                                styleMap.put(xfCount.toString(), attributes.get("numFmtId"));
                                xfCount++;
                            } 
                        }
                    }
                } finally {
                    sr.close();
                }
                // extract shared strings
                if (zipFile.getEntry("xl/sharedStrings.xml") != null) {
                sr = getStreamReader("xl/sharedStrings.xml");
                try {
                    Integer i = 0;
                    StringBuilder sharedString = new StringBuilder();
                    while (sr.hasNext()) {
                        sr.next();
                        Integer eventType = sr.getEventType();
                        if (eventType == XMLStreamReader.START_ELEMENT) {
                            String tag = sr.getLocalName();
                            if (tag.equals("sst")) {
                                Map<String, String> attributes = getAttributes(sr);
                                Integer uniqueCount = Integer.parseInt(attributes.get("uniqueCount"));
                                sharedStrings = new String[uniqueCount];
                            }
                            else if (tag.equals("si")) sharedString = new StringBuilder();
                            else if (tag.equals("t")) {
                                // Steps onto the text of the t element; an empty t goes straight
                                // to END_ELEMENT, which has no text, so "" is appended.
                                sr.next();
                                String s = sr.hasText() ? sr.getText() : "";
                                sharedString.append(s);
                            }
                        }
                        else if (eventType == XMLStreamReader.END_ELEMENT) {
                            String tag = sr.getLocalName();
                            if (tag.equals("si")) {
                                // The string is stored only when its si closes, so all of its runs
                                // are complete; i counts si elements in document order.
                                sharedStrings[i++] = sharedString.toString();
                            }
                        }
                    }
                } finally {
                    sr.close();
                }
                }
                // determine sheet to process:
                xmlPath = new XmlPath();
                if (this.table != null && this.table.startsWith(":")) {
                    // handle sheet index (TABLE starts with ":")
                    try {
                        // ":2" selects the second sheet in workbook order, whatever its name.
                        int index = Integer.parseInt(table.substring(1)); // 1-based index
                        if (index < 1 || index > tableMap.size()) throw new SQLException("Sheet index \"" + table + "\" is out of range (1-" + tableMap.size() + ") in Excel file \"" + schema + "\"");
                        // find sheet name by index
                        int currentIndex = 1;
                        for (String sheetName : tableMap.keySet()) {
                            if (currentIndex == index) {
                                sheetPath = tableMap.get(sheetName);
                                break;
                            }
                            currentIndex++;
                        }
                    } catch (NumberFormatException e) {
                        throw new SQLException("Invalid sheet index format \"" + table + "\" in Excel file \"" + schema + "\"");
                    }
                } else {
                    // A plain sheet name must match the workbook name exactly, case included.
                    sheetPath = tableMap.get(table);
                }
                if (sheetPath == null) {
                    System.out.println("tableMap: " + tableMap);
                    throw new SQLException("Sheet \"" + table + "\" not found in Excel file \"" + schema + "\"");
                }
                // This reader is kept in sheetReader and consumed by every later getRow call, so
                // header rows read here are not returned by read.
                sheetReader = getStreamReader(sheetPath);
                // fetch header row if required:
                if (headerRow != null) {
                    Map<Integer, JdbcValue> headerRowMap = null;
                    // Reads headerRow rows and keeps only the last one, so headerRow 3 skips two
                    // leading rows and uses the third as titles.
                    for (long l = 0; l < headerRow; l++) {
                        try {
                            headerRowMap = getRow(); // read a line
                            if (headerRowMap == null) throw new SQLException("the Excel sheet has less lines than the given header line [" + this.schema + "/" + this.table + "]");
                        }
                        catch (SQLException e) {
                            throw e;
                        }
                    }
                    // resolve headerRowMap to the column name list
                    Set<Integer> keySet = headerRowMap.keySet();
                    Integer[] keys = keySet.toArray(new Integer[keySet.size()]);
                    List<JdbcValue> titles = new ArrayList<JdbcValue>();
                    for (int i = 0; i < keys.length; i++) {
                        titles.add(headerRowMap.get(keys[i]));
                    }
                    // dataColumnMap contains lowercase names of the defined columns
                    // <lowercase column name, original column name>
                    Map<String, String> dataColumnMap = new HashMap<String, String>();
                    // Maps each lowercased defined name back to its written form, so titles match
                    // case-insensitively but keep the defined spelling.
                    for (String colName : dataColumnList) {
                        dataColumnMap.put(colName.toLowerCase(), colName);
                    }
                    // Translate the titles read into the lowercase and the new column name lists
                    List<String> dataColumnListLower = new ArrayList<String>();
                    List<String> dataColumnListNew = new ArrayList<String>();
                    for (int i = 0; i < titles.size(); i++) {
                        String titleLower = titles.get(i).getString();
                        // A cell without text gets a positional name, e.g. an empty fourth title
                        // becomes "Column 3".
                        if (titleLower == null) {
                            dataColumnListLower.add("Column " + i);
                            dataColumnListNew.add("Column " + i);                            
                        }
                        else {
                            titleLower = titleLower.toLowerCase();
                            String origName = dataColumnMap.get(titleLower);
                            // A title that matches no defined column keeps its lowercased text as
                            // the column name.
                            if (origName == null) origName = titleLower;
                            dataColumnListLower.add(titleLower);
                            dataColumnListNew.add(origName);
                        }
                    }
                    // if defined column names are not available in the excel sheet - it's an error
                    for (String colName : dataColumnList) {
                        if (!dataColumnListLower.contains(colName.toLowerCase())) throw new SQLException("required column name " + colName.toLowerCase() + " not found in xlsx file [" + this.schema + "/" + this.table + "]");
                    }
                    // From now on read names each value by its position in the header row rather
                    // than by the order of the COLUMNS section.
                    dataColumnList = dataColumnListNew;
                }
            } catch (FileNotFoundException e) {
                throw new SQLException("Error when opening file: " + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
            } catch (ZipException e) {
                throw new SQLException("ZIP format error occurred: " + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
            } catch (IOException e) {
                throw new SQLException("IO error occurred: " + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
            } catch (XMLStreamException e) {
                throw new SQLException("XML stream error occurred: " + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
            } 
        }
        }
        finally {
            ioPerformanceLogger.stopIOTimer();
        }
    }

    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        // returns the rowdata in a map sorted by column name
        Map<String, JdbcValue> result = new TreeMap<String, JdbcValue>();
        if (isSystemtable) {
            // attach data columns
            result.put("directory", JdbcValue.from(directory));
            // Returns null once every listed file has been returned, which marks the end of the
            // result.
            if (pos >= files.length) return null;
            result.put("filename", JdbcValue.from(files[pos]));
            result.put("filedate", JdbcValue.from(filedate[pos++]));
        }
        else {
            Map<Integer, JdbcValue> row = getRow();
            if (row == null) return null;
            // The three system columns describe the workbook file itself, so every row of a sheet
            // carries the same directory, filename and filedate.
            File file = new File(schema);
            result.put("directory", JdbcValue.from(file.getAbsoluteFile().getParent()));
            result.put("filename", JdbcValue.from(file.getName()));
            result.put("filedate", JdbcValue.from(new Timestamp(file.lastModified())));
            // Only the first dataColumnList.size() cells are returned; getRow pads each row to at
            // least that width, so each lookup finds a value, possibly JdbcValue.NULL.
            for (int index = 0; index < dataColumnList.size(); index++) {
                JdbcValue value = row.get(index);
                result.put(dataColumnList.get(index), value);
            }
        }
        return result;
    }

    @Override
    public void close() throws SQLException {
        try {
            // Both references are cleared after closing so that a second close does nothing, and
            // getRow then reports a closed reader.
            if (sheetReader != null) sheetReader.close();
            sheetReader = null;
            if (zipFile != null) zipFile.close();
            zipFile = null;
        } catch (IOException e) {
            throw new SQLException("IO error occurred :" + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
        } catch (XMLStreamException e) {
            throw new SQLException("XML stream error occurred :" + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
        }
    }

    /**
     * Creates the map of cell values for the current row and advances the cursor.
     *
     * @return map of 0-based column index to value of the current row, or null at the end of the sheet.
     */
    private Map<Integer, JdbcValue> getRow() throws SQLException {
        // this function is closely related to method "read()" above
        Map<Integer, JdbcValue> row = new HashMap<Integer, JdbcValue>();
        XMLStreamReader sr;
        try {
            // Guards against reads after close, or on a cursor whose open never created the
            // reader.
            if (sheetReader == null) throw new SQLException("cannot fetch from closed data reader in file [" + this.schema + "/" + this.table + "]");
            sr = sheetReader;
            String ref = "";
            String type = "";
            String style = "";
            String valueString = "";
            // maxIndex is the highest column that held a value in this row; column is the index of
            // the cell currently being read.
            int maxIndex = -1;
            int column = -1;
            while (sr.hasNext()) {
                sr.next();
				Integer eventType = sr.getEventType();
                switch (eventType) {
                    case XMLStreamReader.START_ELEMENT:
                        String tag = sr.getLocalName();
                        xmlPath.addTag(tag);
                        String path = xmlPath.toString();
                        // Matches only cells directly inside sheetData rows, so elements elsewhere
                        // in the sheet cannot start a cell.
                        if (path.equals("/worksheet/sheetData/row/c")) {
                            Map<String, String> attributes = getAttributes(sr);
                            ref = getColumnRef(attributes.get("r")); // keeps the last value of the column
                            // A cell without an r attribute takes the index after the previous
                            // cell, so consecutive unreferenced cells in a row get increasing
                            // indexes.
                            column = ref == null ? column + 1 : fromExcelColumnIdentifier(ref);
                            type = attributes.get("t");
                            style = attributes.get("s");
                        }
                        break;
                    case XMLStreamReader.CHARACTERS:
                        path = xmlPath.toString();
                        // With coalescing on, the whole cell value arrives in one CHARACTERS
                        // event, so the text is not cut into pieces.
                        if (path.equals("/worksheet/sheetData/row/c/v")) {
                            // get value text
                            valueString = sr.hasText() ? sr.getText() : "";
                            // get recent cell format
                            valueString = formatCell(valueString, type, style);
                            // Only a shared-string slot that was never filled yields null here,
                            // since other values are returned as read.
                            if (valueString == null) throw new SQLException("Unexpected null value encountered in file [" + schema + "/" + table + "]");
                            int index = column;
                            if (index > maxIndex) maxIndex = index;
                            valueString = valueString.replaceAll("\u00A0", " ").replaceAll("\u00AD", "-"); // get rid of nbsp and soft hyphen
                            row.put(index, JdbcValue.from(valueString));   
                        }
                        break;
                    case XMLStreamReader.END_ELEMENT:
                        // The path is captured before the tag is removed, so the closing row
                        // element still compares as "/worksheet/sheetData/row".
                        path = xmlPath.toString();
                        tag = sr.getLocalName();
                        xmlPath.removeTag(tag);
                        if (path.equals("/worksheet/sheetData/row")) {
                            // complete
                            int last = Math.max(dataColumnList.size(), maxIndex + 1);
                            for (int i = 0; i < last; i++) {
                                if (!row.containsKey(i)) row.put(i, JdbcValue.NULL);
                            }
                            return row;
                        }
                        break;
                }
            }
            // The sheet ended without another row, which read passes on as null.
            return null;
        } catch (XMLStreamException e) {
            throw new SQLException("XML stream error occurred :" + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
        } catch (ParseException e) {
            throw new SQLException("Parsing error occurred :" + e.getMessage() +   " in file [" + this.schema + "/" + this.table + "]", e);
        }
    }
    
    private int fromExcelColumnIdentifier(String ref) {
        // base-26 letters, "A" = 1, "AA" = 27
        int value = 0;
        
        for (int i = 0; i < ref.length(); i++) {
        	// Subtracting 64 maps 'A' to 1; "AB" gives 1 * 26 + 2 = 28, which returns 27. Only
        	// upper-case letters give these values.
        	value = (value * 26) + ref.charAt(i) - 64;
        }
        
        return value - 1; // 0 based
    }

    /**
     * @param sheet path of the entry within the xlsx file
     * @return XMLStreamReader providing xml as an event stream
     */
    private XMLStreamReader getStreamReader(String sheet) throws IOException, XMLStreamException {
        // Needs zipFile and factory, so it can only be used after open has created them.
        ZipEntry entry = zipFile.getEntry(sheet);
        if (entry == null) {
            // A missing part becomes an IOException, which open turns into an SQLException naming
            // the workbook.
            throw new IOException("Cannot read sheet: " + sheet + " in file [" + this.schema + "/" + this.table + "]");
        }
        InputStream is = zipFile.getInputStream(entry);
        XMLStreamReader streamReader = factory.createXMLStreamReader(is);
        return streamReader;
    }

    /**
     * @param stream the current cursor is on START_ELEMENT
     * @return map of attributes
     */
    private Map<String, String> getAttributes(XMLStreamReader stream) {
        Map<String, String> attributes = new HashMap<String, String>();
        // Keys use local names, so a namespaced attribute such as r:id is stored as "id".
        Integer count = stream.getAttributeCount();
        for (Integer i = 0; i < count; i++) {
            String name = stream.getAttributeLocalName(i);
            String value = stream.getAttributeValue(i);
            attributes.put(name, value);
        }
        return attributes;
    }

    /**
     * Gets a column reference value from a cell reference value.
     * Everything up to the first number is a column reference.
     * <p>
     * e.g. "A1" -> "A".
     *
     * @param cellRef cell reference
     * @return column reference, or null for a missing or empty cell reference
     */
    private String getColumnRef(String cellRef) {
        // A null or empty reference makes getRow fall back to the previous cell index plus one.
        if (cellRef == null || cellRef.equals("")) return null;
        String ref = "";
        char[] chars = cellRef.toCharArray();
        for (char ch : chars) {
            // Stops at the first digit: "AB12" gives "AB"; a reference with no digits is returned
            // whole.
            if (Character.isDigit(ch)) return ref;
            ref += ch;
        }
        return ref;
    }

    /**
     * Interprets the cell value according to cell type/style information.
     *
     * @param value raw cell value
     * @param type cell type
     * @param style cell style
     * @return the shared string for string cells, otherwise the raw value
     */
    private String formatCell(String value, String type, String style) throws ParseException {
        String s = null;
        // string
        if ("s".equals(type)) {
            // need to lookup string value
            s = sharedStrings[Integer.parseInt(value)];
        }
        // raw text
        else {
            // Numbers, booleans and other types are returned as the text stored in the cell's v
            // element.
            s = value;
        }
        return s;
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        // the fetch size setting is ignored by the ExcelDriver
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        // setSqlStatementType already rejects everything except SELECT, so this is reached only if
        // that check is skipped.
        throw new SQLException("Insert for Excel not yet implemented");
    }
}
