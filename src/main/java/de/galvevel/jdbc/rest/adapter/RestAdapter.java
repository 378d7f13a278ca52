package de.galvevel.jdbc.rest.adapter;

import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.spec.RestEntityDefinition;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Access-strategy boundary between the connection layer and the REST backend.
 */
public interface RestAdapter
{
    /**
     * Returns all virtual tables backed by this adapter.
     *
     * @return list of exposed JDBC tables
     * @throws SQLException on adapter errors
     */
    List<JdbcTableDescription> getTables() throws SQLException;

    /**
     * Returns all columns of a table.
     *
     * @param tableName table name
     * @return list of column descriptions
     * @throws SQLException if the table is unknown
     */
    List<JdbcColumnDescription> getColumns(String tableName) throws SQLException;

    /**
     * Returns primary key columns of a table.
     *
     * @param tableName table name
     * @return list of primary key columns
     * @throws SQLException if the table is unknown
     */
    List<JdbcPkListDescription> getPrimaryKeys(String tableName) throws SQLException;

    /**
     * Returns the entity definition of a table.
     *
     * @param tableName table name
     * @return entity definition
     * @throws SQLException if the table is unknown
     */
    RestEntityDefinition getEntity(String tableName) throws SQLException;

    /**
     * Builds the request URL for an entity and filter/limit options.
     *
     * @param entity entity definition
     * @param filter raw FILTER clause from the SELECT statement
     * @param orderBy comma separated order columns, may be null
     * @param offset offset value, 0 if not set
     * @param limit limit value, 0 if not set
     * @param selectedColumns projected column names, null or empty for all columns
     * @return full request URL including query string for pagination and filters
     * @throws SQLException if the URL cannot be built
     */
    String buildRequestUrl(RestEntityDefinition entity, String filter, String orderBy, int offset, int limit, List<String> selectedColumns) throws SQLException;

    /**
     * Builds the URL for an entity insert (without path template parameters).
     *
     * @param entity entity definition
     * @return request URL
     * @throws SQLException if the URL cannot be built
     */
    String buildInsertUrl(RestEntityDefinition entity) throws SQLException;

    /**
     * Builds the URL for an entity insert, substituting path template parameters.
     *
     * @param entity entity definition
     * @param pathValues path parameter values by name
     * @return request URL
     * @throws SQLException if the URL cannot be built
     */
    String buildInsertUrl(RestEntityDefinition entity, java.util.Map<String, String> pathValues) throws SQLException;

    /**
     * Builds the DELETE URL for an entity delete.
     *
     * @param entity entity definition
     * @param keyValue FILTER clause binding the path parameters
     * @return request URL
     * @throws SQLException if the URL cannot be built
     */
    String buildDeleteUrl(RestEntityDefinition entity, String keyValue) throws SQLException;

    /**
     * Builds the UPDATE URL for an entity update.
     *
     * @param entity entity definition
     * @param keyValue FILTER clause binding the path parameters
     * @return request URL
     * @throws SQLException if the URL cannot be built
     */
    String buildUpdateUrl(RestEntityDefinition entity, String keyValue) throws SQLException;

    /**
     * Builds HTTP headers used for every request.
     *
     * @return header map
     * @throws SQLException if headers cannot be built
     */
    Map<String, String> buildRequestHeaders() throws SQLException;

    /**
     * Builds HTTP headers used for write operations.
     *
     * @return header map including content type
     * @throws SQLException if headers cannot be built
     */
    Map<String, String> buildWriteRequestHeaders() throws SQLException;
}
