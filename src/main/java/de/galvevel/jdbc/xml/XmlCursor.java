/*
 * Serves SELECT queries on one XML file, or lists the regular files of a directory when the table
 * is a system table. setTable picks the mode and stores either the file and row path or the
 * directory. getSourceColumns records the defined columns. open then reads everything into memory
 * at once: the whole file as rows, or the sorted file list with dates. read hands out one entry
 * per call from the index pos until it returns null. The calls must come in the order setTable,
 * getSourceColumns, open, read; filters, ordering, table options and inserts are rejected with
 * SQLException.
 */
package de.galvevel.jdbc.xml;

import de.galvevel.jdbc.excel.XmlPath;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcValue;
import de.galvevel.jdbc.rest.base.SQLStatementType;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Low level cursor on a single XML file.
 * The schema is the file, the table the absolute path of the row elements ("/orders/order").
 * A column is a path relative to the row element: "/name" is the text of the child element name,
 * "/customer/name" a nested one, "/@status" an attribute of the row element.
 * For system tables the "table" is a directory and the cursor lists the files in it.
 */
public class XmlCursor implements LowLevelCursorInterface {

    private boolean isSystemtable;
    private String directory;
    /**
     * files and filedate are parallel arrays, both filled in open: filedate[i] is the modification
     * time of files[i].
     */
    private String[] files;
    private Timestamp[] filedate;
    private String xmlFileName;
    private String rowPath;
    /**
     * These names are relative paths and serve as the lookup keys into each row's values in toRow,
     * so getSourceColumns must run before open.
     */
    private List<String> definedColumnList;
    private List<Map<String, JdbcValue>> rows;
    /**
     * Index of the next entry to hand out; open resets it and read advances it.
     */
    private int pos;

    @Override
    public void setSqlStatementType(SQLStatementType sqlStatementType) throws SQLException {
        if (sqlStatementType != SQLStatementType.SQL_SELECT) throw new SQLException("Xml jdbc is only implemented for Select statements");
    }

    @Override
    public void setTable(boolean isSystemtable, String schema, String table) throws SQLException {
        this.isSystemtable = isSystemtable;
        if (isSystemtable) {
            // In system mode the table names a directory, so a schema has no meaning there.
            if (schema != null) throw new SQLException("Schemas are not supported for system tables");
            this.directory = table;
        } else {
            // The schema carries the XML file name and the table the absolute row path, e.g.
            // schema "orders.xml" with table "/orders/order".
            if (schema == null) throw new SQLException("Missing schema");
            this.xmlFileName = schema;
            this.rowPath = table;
        }
    }

    @Override
    public void setTableOptions(String quote, String delimiter, String charset) throws SQLException {
        throw new SQLException("Table options are not supported by this driver");
    }

    @Override
    public void getSourceColumns(List<JdbcColumnDescription> sourceColumnList, List<String> definedColumnList, Long headerRow) throws SQLException {
        this.definedColumnList = definedColumnList;
        if (isSystemtable) {
            // A directory listing always offers the same three system columns, whatever the
            // COLUMNS section says.
            for (String name : new String[] { "directory", "filename" }) {
                JdbcColumnDescription sysCol = new JdbcColumnDescription(name, JDBCType.VARCHAR);
                sysCol.setIsSystemColumn(true);
                sourceColumnList.add(sysCol);
            }
            JdbcColumnDescription sysCol = new JdbcColumnDescription("filedate", JDBCType.TIMESTAMP);
            sysCol.setIsSystemColumn(true);
            sourceColumnList.add(sysCol);
            return;
        }
        if (definedColumnList == null) throw new SQLException("Missing required COLUMNS Section");
        for (String colName : definedColumnList) {
            // Every defined column is reported as VARCHAR because its value is element or
            // attribute text.
            sourceColumnList.add(new JdbcColumnDescription(colName, JDBCType.VARCHAR));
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
        pos = 0;
        try {
            ioPerformanceLogger.startIOTimer();
            if (isSystemtable) {
                // Only regular files pass the filter, so subdirectories are left out of the
                // listing.
                files = new File(directory).list(new FilenameFilter() {
                    @Override
                    public boolean accept(File current, String name) {
                        return new File(current, name).isFile();
                    }
                });
                // File.list returns null when the path is not a directory or cannot be read.
                if (files == null) throw new SQLException("Directory \"" + directory + "\" not accessible");
                // The case-insensitive sort gives the order "a.xml", "B.xml", "c.xml" rather than
                // putting upper case first.
                Arrays.sort(files, String::compareToIgnoreCase);
                filedate = new Timestamp[files.length];
                for (int i = 0; i < files.length; i++) {
                    // A file that vanished since the listing gets lastModified 0, which is the
                    // epoch.
                    filedate[i] = new Timestamp(new File(directory, files[i]).lastModified());
                }
            } else {
                rows = readRows();
            }
        } finally {
            // Stopping the timer in finally keeps it balanced even when reading throws.
            ioPerformanceLogger.stopIOTimer();
        }
    }

    /**
     * Reads the file and returns one row for every element at the row path, in document order.
     */
    private List<Map<String, JdbcValue>> readRows() throws SQLException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Coalescing merges adjacent text and CDATA into fewer events; the text builders below
        // concatenate either way.
        factory.setProperty("javax.xml.stream.isCoalescing", true);
        // no DTDs or external entities
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        List<Map<String, JdbcValue>> result = new ArrayList<>();
        try (InputStream is = new FileInputStream(xmlFileName)) {
            XMLStreamReader sr = factory.createXMLStreamReader(is);
            try {
                XmlPath xmlPath = new XmlPath();
                Map<String, String> values = null;   // relative path -> value of the current row
                List<StringBuilder> texts = new ArrayList<>();  // text of the open elements in the row
                while (sr.hasNext()) {
                    int eventType = sr.next();
                    if (eventType == XMLStreamReader.START_ELEMENT) {
                        xmlPath.addTag(sr.getLocalName());
                        String path = xmlPath.toString();
                        // A row starts only at an element whose full path equals rowPath and only
                        // while no row is open. Elements nested deeper always have longer paths,
                        // so they never start a second row.
                        if (values == null && path.equals(rowPath)) {
                            values = new HashMap<>();
                        }
                        if (values != null) {
                            // Inside a row every path begins with rowPath, so the remainder is the
                            // path relative to the row element: "" for the row itself, "/customer"
                            // for a child.
                            String relative = path.substring(rowPath.length());
                            for (int i = 0; i < sr.getAttributeCount(); i++) {
                                // putIfAbsent keeps the first value when a relative key repeats,
                                // e.g. two sibling children carrying the same attribute yield only
                                // the first one's value.
                                values.putIfAbsent(relative + "/@" + sr.getAttributeLocalName(i), sr.getAttributeValue(i));
                            }
                            // One builder per element opened inside the row, forming a stack that
                            // follows the element nesting.
                            texts.add(new StringBuilder());
                        }
                    } else if (values != null && (eventType == XMLStreamReader.CHARACTERS || eventType == XMLStreamReader.CDATA)) {
                        // Text goes to the innermost open element only. A parent's value therefore
                        // holds its own text, including the whitespace between its children, but
                        // not the text of its descendants.
                        texts.get(texts.size() - 1).append(sr.getText());
                    } else if (eventType == XMLStreamReader.END_ELEMENT) {
                        // The path is taken before removeTag so that it still names the element
                        // being closed.
                        String path = xmlPath.toString();
                        xmlPath.removeTag(sr.getLocalName());
                        if (values != null) {
                            String relative = path.substring(rowPath.length());
                            // The row element's own text is stored under "/". For repeated
                            // children such as two name elements, the first one wins.
                            values.putIfAbsent(relative.isEmpty() ? "/" : relative, texts.remove(texts.size() - 1).toString());
                            if (relative.isEmpty()) {
                                // Closing the row element finishes the row. values becomes null,
                                // so text and attributes up to the next row element are ignored.
                                result.add(toRow(values));
                                values = null;
                            }
                        }
                    }
                }
            } finally {
                sr.close();
            }
        } catch (IOException | XMLStreamException e) {
            // I/O and parse errors alike surface as SQLException with the file name.
            throw new SQLException("Error reading XML file \"" + xmlFileName + "\": " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Maps the values of a row element to the defined columns; absent values are NULL.
     */
    private Map<String, JdbcValue> toRow(Map<String, String> values) {
        // Lookups are exact and case-sensitive, since values is a HashMap keyed by relative paths
        // like "/name" or "/@status".
        Map<String, JdbcValue> row = new TreeMap<>();
        for (String colName : definedColumnList) {
            row.put(colName, JdbcValue.from(values.get(colName)));
        }
        return row;
    }

    @Override
    public Map<String, JdbcValue> read() throws SQLException {
        // Requires open to have run first; rows and files are null before it and after close.
        Map<String, JdbcValue> result = new TreeMap<>();
        if (isSystemtable) {
            // A null return signals the end of the result.
            if (pos >= files.length) return null;
            result.put("directory", JdbcValue.from(directory));
            result.put("filename", JdbcValue.from(files[pos]));
            result.put("filedate", JdbcValue.from(filedate[pos]));
        } else {
            if (pos >= rows.size()) return null;
            // The stored row map itself is handed out, not a copy.
            result = rows.get(pos);
        }
        pos++;
        return result;
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
    }

    @Override
    public int executeInsert(List<JdbcValue> values) throws SQLException {
        throw new SQLException("Insert for XML not yet implemented");
    }

    @Override
    public void close() throws SQLException {
        // Releases the buffered data; a later open reloads it and resets pos.
        rows = null;
        files = null;
    }
}
