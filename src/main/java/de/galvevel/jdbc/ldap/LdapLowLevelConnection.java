/*
 * Bridges an LDAP access layer to a JDBC-style low-level connection. open strips the "jdbc:"
 * prefix and initialises an LdapAPI that every later call relies on, so open must run first. The
 * metadata methods filter the API's table list, fetched once and cached, with SQL LIKE patterns
 * converted to regular expressions, then wrap the matches in result sets. Cursors receive this
 * connection and share its API instance.
 */
package de.galvevel.jdbc.ldap;

import de.galvevel.jdbc.ldap.api.LdapAPI;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelConnectionInterface;
import de.galvevel.jdbc.rest.base.intrfc.LowLevelCursorInterface;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForColumnList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForPkList;
import de.galvevel.jdbc.rest.base.resultset.JdbcResultSetForTableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class LdapLowLevelConnection implements LowLevelConnectionInterface {

	private LdapAPI ldapAPI;

	/**
	 * Filled from the API on the first pattern lookup and reused afterwards, so tables added later
	 * are not seen by this connection.
	 */
	private List<JdbcTableDescription> ldapTables;
	
	public LdapAPI getLdapAPI() {
		return ldapAPI;
	}
	
	@Override
	public void open(String url, Properties properties, IOPerformanceLogger ioPerformanceLogger) throws SQLException {
		// The API object exists before the URL is checked, so close still reaches it when open
		// throws.
		ldapAPI = new LdapAPI();
		if (!url.startsWith("jdbc:")) {
			throw new SQLException("Invalid JDBC URL: "+url);
		}
		// Cut off the jdbc: part
		String urlWithoutJdbc=url.substring("jdbc:".length());
		ldapAPI.init(urlWithoutJdbc, properties, ioPerformanceLogger);
	}

	@Override
	public void close() throws SQLException {
		if (ldapAPI != null) {
			ldapAPI.close();
		}
	}

	@Override
	public LowLevelCursorInterface createCursor() throws SQLException {
		// The cursor is handed this connection, through which getLdapAPI exposes the same API
		// instance.
		return new LdapCursor(this);
	}
	
    private List<JdbcTableDescription> getMatchedTables(String tableNamePattern) throws SQLException {
    	if (ldapTables == null) {
    		ldapTables=ldapAPI.getTableList();
    	}
    	List<JdbcTableDescription> foundTables=new ArrayList<JdbcTableDescription>();
		if (tableNamePattern == null) {
			// With no pattern the cached list itself is returned, not a filtered copy.
			return ldapTables;
		}
		
		// Convert pattern to regular expression
		String pattern = tableNamePattern.toLowerCase()
		        			.replaceAll("%", "\\\\E.*\\\\Q")
		        			.replaceAll("_", "\\\\E.\\\\Q");
		
		pattern="\\Q"+pattern+"\\E";
		// Empty quote pairs appear when a wildcard starts or ends the pattern.
		pattern=pattern.replace("\\Q\\E", "");
		
		try {
    		Pattern pat=Pattern.compile(pattern);
    		
    		for (int i=0; i<ldapTables.size(); i++) {
    			if (pat.matcher(ldapTables.get(i).getTableName()).matches()) {
    				foundTables.add(ldapTables.get(i));
    			}
    		}
    		
    		return foundTables;
		} catch (Exception e) { 
			// Compile errors surface as SQLException, keeping the JDBC contract.
			throw new SQLException("Invalid regular expression pattern", e);
		}
    }
	
    public List<JdbcTableDescription> getTableDescriptionList(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    	List<JdbcTableDescription> foundTables;
		// Only a null, "%" or "public" schema yields tables; any other schema gives an empty list.
		if (schemaPattern != null && !"%".equals(schemaPattern) && !"public".equals(schemaPattern)) {
			// No tables found for the wrong schema
			foundTables=new ArrayList<JdbcTableDescription>();
			return foundTables;
		}
		foundTables=getMatchedTables(tableNamePattern);
		return foundTables;
    }
    
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		return new JdbcResultSetForTableList(getTableDescriptionList(catalog, schemaPattern, tableNamePattern, types));
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    	List<JdbcTableDescription> foundTables=getMatchedTables(tableNamePattern);
    	
    	List<JdbcColumnDescription> foundColumns=new ArrayList<JdbcColumnDescription>();
		for (int i=0; i<foundTables.size(); i++) {
			foundColumns.addAll(ldapAPI.getTableColumns(foundTables.get(i).getTableName()));
		}
		if (columnNamePattern != null) {
			// Same LIKE-to-regex conversion as for tables, but here the column name is lowercased
			// before matching too.
			String pattern = ("\\Q" + columnNamePattern.toLowerCase().replaceAll("%", "\\\\E.*\\\\Q").replaceAll("_", "\\\\E.\\\\Q") + "\\E").replace("\\Q\\E", "");
			foundColumns.removeIf(column -> !column.getColumnName().toLowerCase().matches(pattern));
		}
		
		return new JdbcResultSetForColumnList(foundColumns);
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String tableNamePattern) throws SQLException {
    	List<JdbcTableDescription> foundTables=getMatchedTables(tableNamePattern);
    	
    	List<JdbcPkListDescription> foundPks=new ArrayList<JdbcPkListDescription>();
		for (int i=0; i<foundTables.size(); i++) {
			List<JdbcPkListDescription> pks=ldapAPI.getTablePkList(foundTables.get(i).getTableName());
			// A null key list from the API counts as a table without primary keys.
			if (pks != null) {
				foundPks.addAll(pks);
			}
		}

		return new JdbcResultSetForPkList(foundPks);
	}

	@Override
	public ResultSet getViewDependency() throws SQLException {
		// Callers get an unchecked exception here, not an SQLException.
		throw new UnsupportedOperationException("Unimplemented method 'getViewDependency'");
	}

}
