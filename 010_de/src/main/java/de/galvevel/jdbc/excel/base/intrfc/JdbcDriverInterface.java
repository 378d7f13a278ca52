package de.galvevel.jdbc.excel.base.intrfc;

import java.sql.Driver;

/**
 * Interface to the class {@link JdbcDriver}.
 */
public interface JdbcDriverInterface extends Driver {

	/**
	 * Return the static driver details.
	 *
	 * @return driver details
	 */
	JdbcDetailsInterface getJdbcDetails();

	/**
	 * Return an info string of this driver and JVM.
	 *
	 * @return info string
	 */
	String getDriverInfo();
}
