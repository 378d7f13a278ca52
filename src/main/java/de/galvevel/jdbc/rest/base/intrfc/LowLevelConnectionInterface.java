package de.galvevel.jdbc.rest.base.intrfc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This interface defines the connection to the database system.
 *
 */
public interface LowLevelConnectionInterface {

    /**
     * Open a connection.
     * 
     * @param url The URL.
     * @param localAttributes The local attributes if set.
     * @param ioPerformanceLogger Logger for I/O performance logging.
     * @throws SQLException An error occurred opening the connection.
     */
    void open(String url, Properties localAttributes, IOPerformanceLogger ioPerformanceLogger) throws SQLException;

    /**
     * Closing of the connection.
     * 
     * @throws SQLException An error occurred closing the connection.
     */
    void close() throws SQLException;

    /**
     * Create a low level connection cursor for API queries.
     * 
     * @return The created cursor.
     * @throws SQLException The cursor could not be created.
     */
    LowLevelCursorInterface createCursor() throws SQLException;

    /**
     * Get the tables available on this connection.
     * 
     * @param catalog A catalog name; must match the catalog name as it is stored in the database; "" retrieves those without a catalog; null means that the catalog name should not be used to narrow the search.
     * @param schemaPattern A schema name pattern; must match the schema name as it is stored in the database; "" retrieves those without a schema; null means that the schema name should not be used to narrow the search.
     * @param tableNamePattern A table name pattern; must match the table name as it is stored in the database.
     * @param types A list of table types, which must be from the list of table types optionally returned by getTableTypes(). null returns all types.
     * @return The list of tables available on this connection as <code>ResultSet</code>.
     * @throws SQLException An error occurred getting the list of tables available on this connection.
     */
    ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException;

    /**
     * Get the columns of a table.
     * 
     * @param catalog A catalog name; must match the catalog name as it is stored in the database; "" retrieves those without a catalog; null means that the catalog name should not be used to narrow the search.
     * @param schemaPattern A schema name pattern; must match the schema name as it is stored in the database; "" retrieves those without a schema; null means that the schema name should not be used to narrow the search.
     * @param tableNamePattern A table name pattern; must match the table name as it is stored in the database.
     * @param columnNamePattern A column name pattern; must match the column name as it is stored in the database.
     * @return The columns of a table as <code>ResultSet</code>.
     * @throws SQLException An error occurred getting the columns of a table.
     */
    ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException;

    /**
     * Get the primay keys of a table.
     * 
     * @param catalog A catalog name; must match the catalog name as it is stored in the database; "" retrieves those without a catalog; null means that the catalog name should not be used to narrow the search.
     * @param schema A schema name; must match the schema name as it is stored in the database; "" retrieves those without a schema; null means that the schema name should not be used to narrow the search.
     * @param table A table name; must match the schema name as it is stored in the database.
     * @return The primary keys of a table as <code>ResultSet</code>.
     * @throws SQLException An error occurred getting the primay keys of a table.
     */
    ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException;

    /**
     * Get the view dependencides.
     * 
     * @return The view dependencides as <code>ResultSet</code>.
     * @throws SQLException An error occurred getting the view dependencides.
     */
    ResultSet getViewDependency() throws SQLException;
}
