package de.galvevel.jdbc.ldap.api;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;

/**
 * The LdapAPI abstracts the directory server communication (LDAP).<br/>
 * It provides functions to access an LDAP directory server and
 * represent the LDAP structure as SQL tables and columns.
 * 
 * Table and column structure is cached to avoid remote requests
 * where it's not necessary.
 *
 * This LDAP API implementation uses JNDI (Java Naming and Directory Interface).
 *
 */
public class LdapAPI {

    /**
     * Keys read from the connection Properties.
     */
    private static final String BIND_DN = "bindDN";
    private static final String PASSWORD = "password";
    private static final String OBJECT_CLASS = "objectclass";

    private String ldapUrl;
    private String baseDN;
    private DirContext dirContext;
    private boolean closed;
    private List<JdbcTableDescription> tableList;
    private Map<String, List<JdbcColumnDescription>> columnMapList = new HashMap<String, List<JdbcColumnDescription>>();
    private Map<String, List<JdbcPkListDescription>> pkMapList = new HashMap<String, List<JdbcPkListDescription>>();
    private IOPerformanceLogger ioPerformanceLogger;

    /**
     * Initialize an LdapAPI instance.
     * Format: ldap://host:port/baseDN or ldaps://host:port/baseDN
     *
     * @param connectionUrl The LDAP URL to the directory server and base DN.
     * @param info Driver properties of the connection (bindDN, password)
     * @param ioPerformanceLogger For gathering performance related information
     * @throws SQLException when the API initialization failed.
     */
    public void init(String connectionUrl, Properties info, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        this.ioPerformanceLogger = ioPerformanceLogger;

        // Parse LDAP URL: ldap://host:port/baseDN or ldaps://host:port/baseDN
        if (!connectionUrl.startsWith("ldap://") && !connectionUrl.startsWith("ldaps://")) {
            throw new SQLException("Invalid LDAP URL format. Expected: ldap://server:port/baseDN or ldaps://server:port/baseDN, got: " + connectionUrl);
        }

        // Extract base DN from URL
        int protocolEnd = connectionUrl.indexOf("://") + 3;
        int baseDNStart = connectionUrl.indexOf('/', protocolEnd);
        // A URL with no '/' after the host part is rejected.
        if (baseDNStart == -1) {
            throw new SQLException("BaseDN not specified in URL");
        }

        this.ldapUrl = connectionUrl.substring(0, baseDNStart);
        this.baseDN = connectionUrl.substring(baseDNStart + 1);

        // Get bind credentials
        String bindDN = info.getProperty(BIND_DN);
        String password = info.getProperty(PASSWORD);

        // Set up JNDI environment
        Hashtable<String, Object> env = new Hashtable<>();
        // The LDAP provider shipped with the JDK.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // The base DN is part of the provider URL, so names in this context are relative to it.
        env.put(Context.PROVIDER_URL, ldapUrl + "/" + baseDN);

        // Configure SSL/TLS if using ldaps://
        if (ldapUrl.startsWith("ldaps://")) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            // JNDI creates this factory from the class name, through a static getDefault() method.
            env.put("java.naming.ldap.factory.socket", LdapSSLSocketFactory.class.getName());
        }

        // Configure authentication
        if (bindDN != null && !bindDN.isEmpty()) {
            // Without a bind DN no authentication settings are added. A missing password is sent
            // as an empty string.
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, bindDN);
            env.put(Context.SECURITY_CREDENTIALS, password != null ? password : "");
        }

        // Create dir context (connect to LDAP server)
        try {
            // The timer is stopped in finally, so a failed connect is still timed.
            ioPerformanceLogger.startIOTimer();
            this.dirContext = new InitialDirContext(env);
        } catch (NamingException e) {
            throw new SQLException("Failed to connect to LDAP server: " + e.getMessage(), e);
        } finally {
            ioPerformanceLogger.stopIOTimer();
        }
    }

    /**
     * Fetch the list of tables in the current dirContext.<br/>
     * by default the list is represented by the list of LDAP object classes.
     * 
     * @return returns a list containing all table entries.
     * @throws SQLException
     */
    public List<JdbcTableDescription> getTableList() throws SQLException {
        if (this.closed) {
            throw new SQLException("API already closed");
        }
        // Built once and kept for the life of this instance; close() does not clear it.
        if (this.tableList == null) {
            this.tableList = new ArrayList<JdbcTableDescription>();

            // Try to get object classes from LDAP schema
            // This is schema introspection - get available object classes
            try {
                this.ioPerformanceLogger.startIOTimer();

                // Get schema
                DirContext schemaContext = this.dirContext.getSchema("");

                // List all object classes
                DirContext classDefsContext = (DirContext) schemaContext.lookup("ClassDefinition");
                // A null filter matches every class definition in the schema context.
                NamingEnumeration<SearchResult> results = classDefsContext.search("", null);

                while (results.hasMore()) {
                    SearchResult result = results.next();
                    String className = result.getName();

                    // Skip classes whose type is given and not structural
                    Attributes attrs = result.getAttributes();
                    Attribute typeAttr = attrs.get("TYPE");
                    // Definitions without TYPE are kept. Otherwise only STRUCTURAL classes become
                    // tables, so ABSTRACT and AUXILIARY classes are skipped.
                    if (typeAttr == null || "STRUCTURAL".equals(typeAttr.get())) {
                        String description = "LDAP objectClass: " + className;
                        Attribute descAttr = attrs.get("DESC");
                        if (descAttr != null) {
                            description = descAttr.get().toString();
                        }

                        // Lowercased names keep later case-insensitive lookups consistent.
                        this.tableList.add(new JdbcTableDescription(
                            "public",  // LDAP doesn't have schemas
                            className.toLowerCase(),
                            "TABLE",
                            description
                        ));
                    }
                }
            } catch (NamingException e) {
                // If schema query fails, use common LDAP object classes
                addCommonObjectClasses();
            } finally {
                // Entries read before a NamingException stay in the list, and the fallback classes
                // are appended after them.
                this.ioPerformanceLogger.stopIOTimer();
            }

            // If no classes found, add common ones
            if (this.tableList.isEmpty()) {
                // The catch block above has already filled the list, so the fallback classes are
                // never added twice.
                addCommonObjectClasses();
            }
        }
        return this.tableList;
    }

    /**
     * Add common LDAP object classes as tables.
     */
    private void addCommonObjectClasses() {
        // Lowercase, like the names read from the schema.
        this.tableList.add(new JdbcTableDescription("public", "person", "TABLE", "LDAP person entries"));
        this.tableList.add(new JdbcTableDescription("public", "organizationalperson", "TABLE", "LDAP organizational person entries"));
        this.tableList.add(new JdbcTableDescription("public", "inetorgperson", "TABLE", "LDAP inetOrgPerson entries"));
        this.tableList.add(new JdbcTableDescription("public", "groupofnames", "TABLE", "LDAP group entries"));
        this.tableList.add(new JdbcTableDescription("public", "organizationalunit", "TABLE", "LDAP organizational unit entries"));
    }

    /**
     * Read the column descriptions of a specific table (object class).
     * 
     * The data is read from the LDAP schema via the JNDI API.
     * It is cached to avoid multiple remote schema reading.
     * 
     * @param tableName The name of the table (object class) which shall be fetched.
     * @return Returns a list containing all column descriptions of the given table.
     */
    public List<JdbcColumnDescription> getTableColumns(String tableName) throws SQLException {
        if (this.closed) {
            throw new SQLException("API already closed");
        }

        // Columns are cached under the lowercase table name
        String tableNameLower = tableName.toLowerCase();

        // Returns the cached list instance, which every caller shares.
        if (columnMapList.containsKey(tableNameLower)) {
            return this.columnMapList.get(tableNameLower);
        }

        // "dn" always comes first, at ordinal 1.
        List<JdbcColumnDescription> columnList = new ArrayList<>();

        // Always add the special 'dn' column (DN is a PK equivalent)
        columnList.add(new JdbcColumnDescription(
            "public",           // Schema name
            tableNameLower,     // Table name
            "dn",               // Column name
            Integer.valueOf(Types.VARCHAR),     // Data type
            "VARCHAR",          // Type name
            Integer.valueOf(1024),              // Size
            Integer.valueOf(0),                 // Decimal digits
            Integer.valueOf(10),                // Radix
            Integer.valueOf(DatabaseMetaData.columnNullable),  // Nullable
            "Distinguished Name",               // Remarks
            Integer.valueOf(1)                  // Ordinal position
        ));

        // Try to get attributes from LDAP schema
        try {
            this.ioPerformanceLogger.startIOTimer();

            try {
                // Get schema
                DirContext schemaContext = this.dirContext.getSchema("");
                DirContext classDefsContext = (DirContext) schemaContext.lookup("ClassDefinition");

                // Get object class definition using original table name
                Attributes classAttrs = classDefsContext.getAttributes(tableName);

                // Get MUST attributes (required)
                Attribute mustAttr = classAttrs.get("MUST");
                Attribute mayAttr = classAttrs.get("MAY");

                // Schema attributes are numbered from 2: MUST attributes first, then MAY.
                int ordinal = 2;

                if (mustAttr != null) {
                    NamingEnumeration<?> mustEnum = mustAttr.getAll();
                    while (mustEnum.hasMore()) {
                        String attrName = mustEnum.next().toString();
                        columnList.add(new JdbcColumnDescription(
                            "public",
                            tableNameLower,
                            attrName.toLowerCase(),
                            Integer.valueOf(Types.VARCHAR),
                            "VARCHAR",
                            Integer.valueOf(1024),
                            Integer.valueOf(0),
                            Integer.valueOf(10),
                            Integer.valueOf(DatabaseMetaData.columnNoNulls),  // Required
                            "Required attribute",
                            Integer.valueOf(ordinal++)
                        ));
                    }
                }

                if (mayAttr != null) {
                    NamingEnumeration<?> mayEnum = mayAttr.getAll();
                    while (mayEnum.hasMore()) {
                        String attrName = mayEnum.next().toString();
                        columnList.add(new JdbcColumnDescription(
                            "public",
                            tableNameLower,
                            attrName.toLowerCase(),
                            Integer.valueOf(Types.VARCHAR),
                            "VARCHAR",
                            Integer.valueOf(1024),
                            Integer.valueOf(0),
                            Integer.valueOf(10),
                            Integer.valueOf(DatabaseMetaData.columnNullable),  // Optional
                            "Optional attribute",
                            Integer.valueOf(ordinal++)
                        ));
                    }
                }
            } catch (NamingException e) {
                // If schema query fails, add common attributes
                addCommonAttributes(tableNameLower, columnList);
            }
        } finally {
            // The outer try only guarantees the timer stops, even when a non-naming exception
            // escapes.
            this.ioPerformanceLogger.stopIOTimer();
        }

        // Add common attributes that are not yet present
        addCommonAttributes(tableNameLower, columnList);

        // Create PK list (DN is always PK equivalent)
        List<JdbcPkListDescription> pkList = new ArrayList<>();
        pkList.add(new JdbcPkListDescription(
            tableNameLower,
            "dn",
            Integer.valueOf(1),
            "pk_" + tableNameLower
        ));
        // The PK map is filled only here. getTablePkList depends on this side effect.
        this.pkMapList.put(tableNameLower, pkList);

        this.columnMapList.put(tableNameLower, columnList);
        return columnList;
    }

    /**
     * Add common LDAP attributes based on object class.
     */
    private void addCommonAttributes(String tableName, List<JdbcColumnDescription> columnList) {
        // Continues numbering after the existing columns. For example, dn plus three schema
        // attributes gives 5.
        int ordinal = columnList.size() + 1;

        // Helper to check if column already exists
        Predicate<String> columnExists = colName -> {
            for (JdbcColumnDescription col : columnList) {
                if (col.getColumnName().equalsIgnoreCase(colName)) {
                    return true;
                }
            }
            return false;
        };

        // Common attributes for person objects
        if ("person".equalsIgnoreCase(tableName) || "organizationalperson".equalsIgnoreCase(tableName) || 
            "inetorgperson".equalsIgnoreCase(tableName)) {

            if (!columnExists.test("cn")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "cn", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNoNulls), "Common Name", Integer.valueOf(ordinal++)));
            }
            if (!columnExists.test("sn")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "sn", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNoNulls), "Surname", Integer.valueOf(ordinal++)));
            }
            if (!columnExists.test("givenname")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "givenname", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Given Name", Integer.valueOf(ordinal++)));
            }
            if (!columnExists.test("mail")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "mail", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Email Address", Integer.valueOf(ordinal++)));
            }
            if (!columnExists.test("telephonenumber")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "telephonenumber", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(128), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Telephone Number", Integer.valueOf(ordinal++)));
            }

            // The nested checks give inetorgperson the person, organizationalperson and its own
            // attributes.
            if ("organizationalperson".equalsIgnoreCase(tableName) || "inetorgperson".equalsIgnoreCase(tableName)) {
                if (!columnExists.test("title")) {
                    columnList.add(new JdbcColumnDescription("public", tableName, "title", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Title", Integer.valueOf(ordinal++)));
                }
                if (!columnExists.test("ou")) {
                    columnList.add(new JdbcColumnDescription("public", tableName, "ou", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Organizational Unit", Integer.valueOf(ordinal++)));
                }
            }

            if ("inetorgperson".equalsIgnoreCase(tableName)) {
                if (!columnExists.test("uid")) {
                    columnList.add(new JdbcColumnDescription("public", tableName, "uid", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "User ID", Integer.valueOf(ordinal++)));
                }
                if (!columnExists.test("displayname")) {
                    columnList.add(new JdbcColumnDescription("public", tableName, "displayname", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Display Name", Integer.valueOf(ordinal++)));
                }
            }
        } else if ("groupofnames".equalsIgnoreCase(tableName)) {
            if (!columnExists.test("cn")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "cn", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNoNulls), "Common Name", Integer.valueOf(ordinal++)));
            }
            if (!columnExists.test("member")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "member", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(1024), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNoNulls), "Member DN", Integer.valueOf(ordinal++)));
            }
        } else if ("organizationalunit".equalsIgnoreCase(tableName)) {
            if (!columnExists.test("ou")) {
                columnList.add(new JdbcColumnDescription("public", tableName, "ou", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNoNulls), "Organizational Unit", Integer.valueOf(ordinal++)));
            }
        } else {
            // Generic attributes for unknown object classes
            if (!columnExists.test("cn")) {
                // Any other object class gets only cn and objectclass.
                columnList.add(new JdbcColumnDescription("public", tableName, "cn", Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Common Name", Integer.valueOf(ordinal++)));
            }
            if (!columnExists.test(OBJECT_CLASS)) {
                columnList.add(new JdbcColumnDescription("public", tableName, OBJECT_CLASS, Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(256), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(DatabaseMetaData.columnNullable), "Object Class", Integer.valueOf(ordinal++)));
            }
        }
    }

    /**
     * Read the PK information of a specific table.
     * We use "dn" as a virtual PK column.
     * 
     * @param tableName The name of the table (object class) which shall be fetched.
     * @return Returns a list containing PK columns of the given table.
     */
    public List<JdbcPkListDescription> getTablePkList(String tableName) throws SQLException {
        // Need to load columns first to populate PK map
        getTableColumns(tableName);
        // Non-null after the call above, because PK and column entries are cached together under
        // the same lowercase key.
        return this.pkMapList.get(tableName.toLowerCase());
    }

    public DirContext getDirContext() throws SQLException {
        if (this.closed) {
            throw new SQLException("API already closed");
        }
        return this.dirContext;
    }

    /**
     * The text after the first '/' that follows the host, without that slash.
     */
    public String getBaseDN() {
        return this.baseDN;
    }

    public IOPerformanceLogger getIoPerformanceLogger() {
        return this.ioPerformanceLogger;
    }

    public void close() {
        // Closing twice does nothing. After closing, the table, column and context getters throw.
        if (!this.closed) {
            this.closed = true;
            if (this.dirContext != null) {
                try {
                    // A NamingException here is swallowed, so close() never fails.
                    this.dirContext.close();
                } catch (NamingException e) {
                    // Ignore
                }
            }
        }
    }
}
