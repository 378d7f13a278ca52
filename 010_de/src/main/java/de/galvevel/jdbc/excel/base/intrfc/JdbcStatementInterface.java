package de.galvevel.jdbc.excel.base.intrfc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Interface to the class {@link JdbcStatement}.
 */
public interface JdbcStatementInterface extends Statement {

	/**
	 * The narrowed return type lets callers use the connection's timers and counters without a
	 * cast.
	 */
	@Override
	JdbcConnectionInterface getConnection() throws SQLException;
}
