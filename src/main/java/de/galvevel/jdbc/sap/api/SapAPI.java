package de.galvevel.jdbc.sap.api;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * SAP API Integration
 *
 */
public class SapAPI {

  private static final String SAP_DEST_NAME = "SAP_JDBC";
  private static final String SAP_DEST_NAME_FROM_FILE = "SAP_TEST";
  private static final String DEFAULT_FUNCTION_MODULE = "RFC_READ_TABLE";

  /** JCo allows only one destination data provider per JVM; it is shared by all instances. */
  private static SapDestinationDataProvider sharedDestinationProvider;

  private SapDestinationDataProvider destinationProvider;
  private Properties connectProperties;
  private IOPerformanceLogger ioPerformanceLogger;
  private String destinationName;
  /** If true, table columns are read from SAP RFC_READ_TABLE with NO_DATA=X instead of DD03L. */
  private boolean useRfcNoDataForColumns;

  public void init(String connectionUrl, Properties info, IOPerformanceLogger ioPerformanceLogger) throws Exception {
    this.ioPerformanceLogger = ioPerformanceLogger;
    String destFile = info != null ? info.getProperty("destFile") : null;
    if (destFile != null && !destFile.isEmpty()) {
      // destFile is a path to a JCo destination file or a classpath resource name
      connectProperties = loadJcoDestinationFromFile(destFile);
      destinationName = SAP_DEST_NAME_FROM_FILE;
    } else {
      destinationName = SAP_DEST_NAME;
      String[] words = connectionUrl.split(":");
      if (words.length < 4) {
        throw new IllegalArgumentException("SAP URL must be host:systemNr:client:language, got: " + connectionUrl);
      }
      connectProperties = new Properties();
      connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, words[0]);
      connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR, words[1]);
      connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, words[2]);
      connectProperties.setProperty(DestinationDataProvider.JCO_LANG, words[3]);
      String user = info != null ? info.getProperty("user") : null;
      String password = info != null ? info.getProperty("password") : null;
      if (user != null) {
        connectProperties.setProperty(DestinationDataProvider.JCO_USER, user);
      }
      if (password != null) {
        connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, password);
      }
    }
    // Use RFC_READ_TABLE (NO_DATA=X) for table structure when sapColumnSource=RFC; otherwise DD03L
    useRfcNoDataForColumns = "RFC".equalsIgnoreCase(info != null ? info.getProperty("sapColumnSource") : null);
    synchronized (SapAPI.class) {
      if (sharedDestinationProvider == null) {
        SapDestinationDataProvider provider = new SapDestinationDataProvider();
        Environment.registerDestinationDataProvider(provider);
        sharedDestinationProvider = provider;
      }
    }
    destinationProvider = sharedDestinationProvider;
    destinationProvider.changeProperties(destinationName, connectProperties);
  }

  /**
   * Loads JCo connection properties from a destination file.
   * If the path is not an existing file, it is looked up as a resource on the classpath.
   */
  private static Properties loadJcoDestinationFromFile(String path) throws Exception {
    Path filePath = Paths.get(path).toAbsolutePath().normalize();
    if (Files.isRegularFile(filePath)) {
      if ("true".equalsIgnoreCase(System.getProperty("sap.debug"))) {
        System.err.println("[SAP] destFile: " + filePath);
      }
      try (InputStream in = Files.newInputStream(filePath)) {
        Properties p = new Properties();
        p.load(in);
        return p;
      }
    }
    try (InputStream in = SapAPI.class.getClassLoader().getResourceAsStream(path)) {
      if (in == null) {
        throw new IllegalArgumentException("JCo destination file not found: " + path);
      }
      if ("true".equalsIgnoreCase(System.getProperty("sap.debug"))) {
        System.err.println("[SAP] destFile (classpath): " + path);
      }
      Properties p = new Properties();
      p.load(in);
      return p;
    }
  }

  public String getDestinationName() {
    return destinationName;
  }

  public JCoTable executeRfcReadTable(String tableName, int rowCount, List<String> fieldNames) throws Exception {
    JCoDestination dest = JCoDestinationManager.getDestination(destinationName);
    JCoFunction readTab = dest.getRepository().getFunction("RFC_READ_TABLE");
    readTab.getImportParameterList().setValue("QUERY_TABLE", tableName);
    readTab.getImportParameterList().setValue("DELIMITER", "\u0006");
    readTab.getImportParameterList().setValue("ROWCOUNT", rowCount);
    // Restrict to the connection's client (MANDT) if configured and the table has a client field
    String client = connectProperties != null ? connectProperties.getProperty(DestinationDataProvider.JCO_CLIENT) : null;
    if (client != null && !client.trim().isEmpty()
        && getTableColumns(DEFAULT_FUNCTION_MODULE, tableName).stream().anyMatch(c -> "MANDT".equalsIgnoreCase(c.getColumnName()))) {
      JCoTable options = readTab.getTableParameterList().getTable("OPTIONS");
      options.appendRow();
      options.setValue("TEXT", "MANDT = '" + client.trim() + "'");
    }
    JCoTable fields = readTab.getTableParameterList().getTable("FIELDS");
    for (String fn : fieldNames) {
      fields.appendRow();
      fields.setValue("FIELDNAME", fn);
    }
    readTab.execute(dest);
    return readTab.getTableParameterList().getTable("DATA");
  }

  public List<List<String>> executeReadTable(String ddicTable, String options, List<String> fieldNames) throws Exception {
    SapAPICursor cursor = new SapAPICursor(this);
    cursor.open(DEFAULT_FUNCTION_MODULE, ddicTable, options, fieldNames, ioPerformanceLogger);
    List<List<String>> rows = new ArrayList<>();
    List<String> row;
    while ((row = cursor.nextRow()) != null) {
      rows.add(row);
    }
    cursor.close();
    return rows;
  }

  /** Text language for DD* tables; derived from connection lang (e.g. DE -> D). */
  private String getMetadataLanguage() {
    String lang = connectProperties != null ? connectProperties.getProperty(DestinationDataProvider.JCO_LANG) : null;
    if (lang == null || lang.trim().isEmpty()) {
      return "D";
    }
    lang = lang.trim().toUpperCase();
    if (lang.length() == 1) {
      return lang;
    }
    switch (lang) {
      case "DE": return "D";
      case "EN": return "E";
      case "FR": return "F";
      case "ES": return "S";
      case "IT": return "I";
      case "NL": return "N";
      case "PT": return "P";
      case "PL": return "L";
      case "ZH": return "1";
      case "JA": return "J";
      default: return lang.substring(0, 1);
    }
  }

  /**
   * List of tables from DD02L (WHERE AS4LOCAL = 'A') with TABCLASS, remarks from DD02T DDTEXT.
   * TABCLASS: TRANSP -> TABLE; other values kept (e.g. VIEW, CLUSTER).
   * Sort: TABCLASS != TABLE after TABCLASS == TABLE, then TABNAME ascending.
   */
  public List<JdbcTableDescription> getTableList() throws Exception {
    List<String> fieldsDD02L = Arrays.asList("TABNAME", "TABCLASS");
    String optionsDD02L = "AS4LOCAL = 'A'";
    List<List<String>> rowsDD02L = executeReadTable("DD02L", optionsDD02L, fieldsDD02L);

    List<String> fieldsDD02T = Arrays.asList("TABNAME", "DDTEXT");
    Map<String, String> ddtextByTabname = new HashMap<>();
    // If reading DD02T fails, remarks stay empty for all tables
    try {
      String optionsDD02T = "DDLANGUAGE EQ '" + getMetadataLanguage() + "'\nAND AS4LOCAL = 'A'";
      List<List<String>> rowsDD02T = executeReadTable("DD02T", optionsDD02T, fieldsDD02T);
      for (List<String> row : rowsDD02T) {
        String tabname = get(row, 0);
        String ddtext = get(row, 1);
        if (tabname != null && ddtext != null) {
          ddtextByTabname.put(tabname, ddtext);
        }
      }
    } catch (Exception e) {
      if ("true".equalsIgnoreCase(System.getProperty("sap.debug"))) {
        System.err.println("[SAP] DD02T für Remarks fehlgeschlagen: " + e.getMessage());
      }
    }

    Set<String> seen = new HashSet<>();
    List<JdbcTableDescription> result = new ArrayList<>();
    int tabnameIdx = 0, tabclassIdx = 1;
    for (List<String> row : rowsDD02L) {
      String tabname = get(row, tabnameIdx);
      if (tabname == null || !seen.add(tabname)) {
        continue;
      }
      String tabclass = get(row, tabclassIdx);
      String tableType = "TRANSP".equals(tabclass) ? "TABLE" : tabclass;
      String remarks = ddtextByTabname.getOrDefault(tabname, "");
      result.add(new JdbcTableDescription(DEFAULT_FUNCTION_MODULE, tabname, tableType, remarks));
    }
    result.sort((a, b) -> {
      int c = Boolean.compare(!"TABLE".equals(a.getTableType()), !"TABLE".equals(b.getTableType()));
      return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(a.getTableName(), b.getTableName());
    });
    return result;
  }

  /**
   * Metadata for a table/view: structure fields.
   * Either via SAP DD03L (useRfcNoDataForColumns=false) or via RFC_READ_TABLE with NO_DATA=X (useRfcNoDataForColumns=true).
   */
  public List<JdbcColumnDescription> getTableColumns(String functionModule, String tableName) throws Exception {
    if (useRfcNoDataForColumns) {
      return getTableColumnsViaNoData(functionModule, tableName);
    }
    return getTableColumnsFromDD03L(functionModule, tableName);
  }

  /**
   * Reads table structure from DD03L with AS4LOCAL = 'A', sorted by POSITION.
   */
  private List<JdbcColumnDescription> getTableColumnsFromDD03L(String functionModule, String tableName) throws Exception {
    List<String> fieldNames = Arrays.asList("FIELDNAME", "POSITION", "KEYFLAG", "INTTYPE", "LENG", "DECIMALS", "AS4LOCAL");
    String options = "TABNAME = '" + String.valueOf(tableName).replace("'", "''") + "'";
    List<List<String>> rows = executeReadTable("DD03L", options, fieldNames);
    int asLocalIdx = 6;
    rows.removeIf(row -> !"A".equalsIgnoreCase(get(row, asLocalIdx)));
    rows.sort((a, b) -> {
      int posA = parseInt(get(a, 1), Integer.MAX_VALUE);
      int posB = parseInt(get(b, 1), Integer.MAX_VALUE);
      return Integer.compare(posA, posB);
    });

    List<JdbcColumnDescription> result = new ArrayList<>();
    int ordinal = 1;
    for (List<String> row : rows) {
      String fieldname = get(row, 0);
      if (fieldname == null || fieldname.isEmpty()) {
        continue;
      }
      String inttype = get(row, 3);
      String lengStr = get(row, 4);
      String decStr = get(row, 5);
      int leng = parseInt(lengStr, 255);
      int decimals = parseInt(decStr, 0);
      int jdbcType = sapDataTypeToJdbc(inttype != null ? inttype : "C", leng, decimals);
      String typeName = sapDataTypeToTypeName(inttype != null ? inttype : "C", leng, decimals);

      result.add(new JdbcColumnDescription(
        functionModule, tableName, fieldname,
        jdbcType,
        typeName,
        leng,      // column_size
        decimals,  // decimal_digits
        10,        // num_prec_radix
        2,         // nullable = columnNullableUnknown
        "",        // no field text
        ordinal++  // ordinal_position
      ));
    }
    return result;
  }

  /**
   * Reads table structure via RFC_READ_TABLE with NO_DATA=X (FIELDS returns FIELDNAME, TYPE, LENGTH, FIELDTEXT).
   */
  private List<JdbcColumnDescription> getTableColumnsViaNoData(String functionModule, String tableName) throws Exception {
    JCoDestination dest = JCoDestinationManager.getDestination(getDestinationName());
    JCoFunction func = dest.getRepository().getFunction("RFC_READ_TABLE");
    if (func == null) {
      throw new SQLException("Function module RFC_READ_TABLE not found");
    }
    func.getImportParameterList().setValue("QUERY_TABLE", tableName);
    func.getImportParameterList().setValue("NO_DATA", "X");
    func.getImportParameterList().setValue("DELIMITER", "\u0006");
    func.execute(dest);
    JCoTable fieldsTable = func.getTableParameterList().getTable("FIELDS");
    int rowCount = fieldsTable.getNumRows();
    List<JdbcColumnDescription> result = new ArrayList<>();
    for (int i = 0; i < rowCount; i++) {
      fieldsTable.setRow(i);
      String fieldname = fieldsTable.getString("FIELDNAME");
      if (fieldname == null || fieldname.isEmpty()) {
        continue;
      }
      String type = fieldsTable.getString("TYPE");
      String lengthStr = fieldsTable.getString("LENGTH");
      String fieldtext = fieldsTable.getString("FIELDTEXT");
      int leng = parseInt(lengthStr, 255);
      int jdbcType = sapDataTypeToJdbc(type, leng, 0);
      String typeName = sapDataTypeToTypeName(type, leng, 0);
      result.add(new JdbcColumnDescription(
        functionModule, tableName, fieldname,
        jdbcType,
        typeName,
        leng,      // column_size
        0,         // decimal_digits
        10,        // num_prec_radix
        2,         // nullable = columnNullableUnknown
        fieldtext != null ? fieldtext : "",
        i + 1      // ordinal_position
      ));
    }
    return result;
  }

  public List<JdbcPkListDescription> getTablePkList(String functionModule, String tableName) throws Exception {
    JCoDestination dest = JCoDestinationManager.getDestination(getDestinationName());
    JCoFunction func = dest.getRepository().getFunction("RFC_READ_TABLE");
    if (func == null) {
      throw new SQLException("Function module RFC_READ_TABLE not found");
    }
    func.getImportParameterList().setValue("QUERY_TABLE", tableName);
    func.getImportParameterList().setValue("NO_DATA", "X");
    func.getImportParameterList().setValue("DELIMITER", "\u0006");
    func.execute(dest);
    // Primary keys are not determined; the list stays empty
    List<JdbcPkListDescription> result = new ArrayList<>();
    return result;
  }

  private static String get(List<String> row, int idx) {
    if (idx >= row.size()) {
      return null;
    }
    String s = row.get(idx);
    return s == null || s.trim().isEmpty() ? null : s.trim();
  }

  private static int parseInt(String s, int defaultVal) {
    if (s == null || s.trim().isEmpty()) {
      return defaultVal;
    }
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return defaultVal;
    }
  }

  /** Map SAP INTTYPE to JDBC type */
  private static int sapDataTypeToJdbc(String sapType, int length, int decimals) {
    if (sapType == null) {
      return java.sql.Types.VARCHAR;
    }
    switch (sapType.toUpperCase()) {
      case "C": case "STRING": return java.sql.Types.VARCHAR;
      case "D": return java.sql.Types.DATE;
      case "T": return java.sql.Types.TIME;
      case "P": case "DEC": return java.sql.Types.DECIMAL;
      case "N": case "I": case "INT": case "INT1": case "INT2": case "INT4": case "INT8":
        return decimals > 0 ? java.sql.Types.DECIMAL : java.sql.Types.BIGINT;
      case "F": return java.sql.Types.DOUBLE;
      case "X": case "RAW": return java.sql.Types.VARBINARY;
      default: return java.sql.Types.VARCHAR;
    }
  }

  /** Map SAP INTTYPE to JDBC type name (e.g. for TYPE_NAME column) */
  private static String sapDataTypeToTypeName(String sapType, int length, int decimals) {
    if (sapType == null) {
      return "VARCHAR";
    }
    switch (sapType.toUpperCase()) {
      case "C": case "STRING": return "VARCHAR(" + length + ")";
      case "D": return "DATE";
      case "T": return "TIME";
      case "P": case "DEC": return "DECIMAL(" + length + "," + decimals + ")";
      case "N": case "I": case "INT": case "INT1": case "INT2": case "INT4": case "INT8":
        return decimals > 0 ? "DECIMAL(" + length + "," + decimals + ")" : "BIGINT";
      case "F": return "DOUBLE";
      case "X": case "RAW": return "VARBINARY(" + length + ")";
      default: return "VARCHAR(" + length + ")";
    }
  }

  public IOPerformanceLogger getIoPerformanceLogger() {
    return ioPerformanceLogger;
  }

  static class SapDestinationDataProvider implements DestinationDataProvider {
    private DestinationDataEventListener eventListener;
    private final HashMap<String, Properties> storage = new HashMap<>();

    @Override
    public Properties getDestinationProperties(String destinationName) throws DataProviderException {
      Properties p = storage.get(destinationName);
      if (p != null && p.isEmpty()) {
        throw new DataProviderException(
            DataProviderException.Reason.INVALID_CONFIGURATION,
            "destination configuration is incorrect",
            null);
      }
      return p;
    }

    @Override
    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
      this.eventListener = eventListener;
    }

    @Override
    public boolean supportsEvents() {
      return true;
    }

    void changeProperties(String destName, Properties properties) {
      synchronized (storage) {
        if (properties == null) {
          if (storage.remove(destName) != null && eventListener != null) {
            eventListener.deleted(destName);
          }
        } else {
          storage.put(destName, properties);
          if (eventListener != null) {
            eventListener.updated(destName);
          }
        }
      }
    }
  }
}
