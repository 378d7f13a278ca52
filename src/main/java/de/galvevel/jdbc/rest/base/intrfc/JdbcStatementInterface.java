package de.galvevel.jdbc.rest.base.intrfc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This interface defines additional methods for getting certain JDBC objects and attributes of JDBC objects.
 *
 */
public interface JdbcStatementInterface extends Statement {

    /**
     * Get the connection of this statement as <code>JdbcConnectionInterface</code>.
     * 
     * @return The connection of this statement.
     * @throws SQLException An error occurred getting the connection.
     */
    @Override
    JdbcConnectionInterface getConnection() throws SQLException;

}
