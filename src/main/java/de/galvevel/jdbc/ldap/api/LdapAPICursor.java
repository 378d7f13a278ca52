/*
 * Runs one LDAP subtree search per cursor and hands its results back one row at a time as maps
 * from lowercase attribute name to string. open takes the connection from the shared LdapAPI,
 * builds a filter from the object class and WHERE text, limits the returned attributes to the
 * referenced columns and starts the search. nextRow then takes one entry from that search per
 * call, and close releases it. Calling nextRow before open returns null, and once closed the
 * cursor cannot be reopened.
 */
package de.galvevel.jdbc.ldap.api;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapAPICursor {
    private LdapAPI ldapAPI;
    private DirContext dirContext;
    private NamingEnumeration<SearchResult> searchResults;
    private boolean closed;
    private int fetchSize = 1000;

    public LdapAPICursor(LdapAPI ldapAPI) {
        this.ldapAPI = ldapAPI;
        this.dirContext = null;
    }

    /**
     * Open a cursor on a specific table with a specific WHERE clause set.
     *
     * The WHERE clause is combined with the objectClass into an LDAP filter.
     * Projection is done via SearchControls.setReturningAttributes()
     */
    public void open(String objectClass, List<JdbcColumnDescription> tableColumnList, String whereCondition, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
        if (this.closed) {
            throw new SQLException("Cursor already closed");
        }

        // getDirContext throws if the LdapAPI has been closed, so open fails here before any
        // search is sent.
        this.dirContext = this.ldapAPI.getDirContext();

        // Build LDAP filter from objectClass and WHERE condition
        String filter;
        // The WHERE text is inserted verbatim and must itself be a parenthesized LDAP filter:
        // class "person" with "(cn=a*)" gives "(&(objectClass=person)(cn=a*))", while a null,
        // empty or blank condition gives "(objectClass=person)".
        if (whereCondition != null && !whereCondition.trim().isEmpty()) {
            // WHERE condition is expected to be in LDAP filter format already
            filter = "(&(objectClass=" + objectClass + ")" + whereCondition + ")";
        } else {
            filter = "(objectClass=" + objectClass + ")";
        }

        // Configure search controls
        SearchControls searchControls = new SearchControls();
        // Subtree scope covers the base entry and everything below it, and a count limit of 0
        // means JNDI applies no limit on the number of results.
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchControls.setCountLimit(0); // No limit

        // Set attributes to return (projection)
        String[] attributeList = new String[tableColumnList.size()];
        int idx = 0;
        // dn is left out because it is not an LDAP attribute; nextRow takes it from the entry name
        // instead.
        for (JdbcColumnDescription col : tableColumnList) {
            if (col.getIsReferenced() && !"dn".equalsIgnoreCase(col.getColumnName())) {
                attributeList[idx++] = col.getColumnName();
            }
        }
        // Shrinks the array to the filled slots, e.g. five columns with two referenced non-dn
        // columns leave idx at 2 and a copy of length 2.
        if (idx < attributeList.length) {
            String[] tmp = new String[idx];
            System.arraycopy(attributeList, 0, tmp, 0, idx);
            attributeList = tmp;
        }

        // With no attributes selected (for example only dn referenced), the returning attributes
        // stay unset, and JNDI then returns every attribute of each entry.
        if (attributeList.length > 0) {
            searchControls.setReturningAttributes(attributeList);
        }

        try {
            ioPerformanceLogger.startIOTimer();
            // Perform search
            this.searchResults = this.dirContext.search("", filter, searchControls);
        } catch (NamingException e) {
            throw new SQLException("LDAP search failed: " + e.getMessage(), e);
        } finally {
            ioPerformanceLogger.stopIOTimer();
        }
    }

    /**
     * Read and return the next available row from the cursor.
     */
    public Map<String, Object> nextRow() throws SQLException {
        if (this.closed) {
            throw new SQLException("Cursor already closed");
        }

        // A cursor that was never opened behaves as if it has no rows.
        if (this.searchResults == null) {
            return null;
        }

        try {
            IOPerformanceLogger ioLogger = this.ldapAPI.getIoPerformanceLogger();
            ioLogger.startIOTimer();

            // null tells the caller that no rows are left.
            if (!this.searchResults.hasMore()) {
                return null;
            }

            SearchResult result = this.searchResults.next();
            Map<String, Object> row = new HashMap<>();

            // Always add DN as special column
            String dn = result.getNameInNamespace();
            // The dn key is always present and holds the entry's full name in the directory
            // namespace.
            row.put("dn", dn);

            // Get all attributes
            Attributes attrs = result.getAttributes();
            NamingEnumeration<? extends Attribute> attrEnum = attrs.getAll();

            while (attrEnum.hasMore()) {
                Attribute attr = attrEnum.next();
                // Keys are lowercased so they match the lowercase column names that LdapAPI
                // produces.
                String attrName = attr.getID().toLowerCase();

                // Handle multi-valued attributes
                if (attr.size() > 1) {
                    // Multi-valued: concatenate with separator
                    StringBuilder sb = new StringBuilder();
                    NamingEnumeration<?> values = attr.getAll();
                    boolean first = true;
                    while (values.hasMore()) {
                        if (!first) sb.append("; ");
                        sb.append(values.next().toString());
                        first = false;
                    }
                    row.put(attrName, sb.toString());
                } else if (attr.size() == 1) {
                    // Single-valued
                    Object value = attr.get();
                    row.put(attrName, value != null ? value.toString() : null);
                }
            }

            ioLogger.stopIOTimer();
            return row;

        } catch (NamingException e) {
            throw new SQLException("Failed to read LDAP result: " + e.getMessage(), e);
        }
    }

    /**
     * Set the fetch size for this cursor.
     */
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    /**
     * Close the cursor
     */
    public void close() throws SQLException {
        // Only the first call has an effect; afterwards open and nextRow throw SQLException.
        if (!this.closed) {
            this.closed = true;
            if (this.searchResults != null) {
                try {
                    this.searchResults.close();
                } catch (NamingException e) {
                    // Ignore
                }
                this.searchResults = null;
            }
        }
    }
}
