package de.galvevel.jdbc.excel.base.exception;

import java.sql.SQLException;

/**
 * The class JdbcSQLException.
 */
public class JdbcSQLException extends SQLException {

	/** The constant serialVersionUID. */
	private static final long serialVersionUID = -7899303198461447269L;

	/**
	 * Instantiates a new exception.
	 */
	public JdbcSQLException() {
		// The reason and SQLState stay null and the vendor code is 0.
		super();
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param reason
	 *            a description of the exception
	 * @param sqlState
	 *            an XOPEN or SQL 99 code identifying the exception
	 * @param vendorCode
	 *            a database vendor-specific errorCode
	 * @param cause
	 *            the exception's cause
	 */
	public JdbcSQLException(final String reason, final String sqlState, final int vendorCode, final Throwable cause) {
		// Every constructor passes its arguments unchanged to the matching SQLException
		// constructor.
		super(reason, sqlState, vendorCode, cause);
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param reason
	 *            a description of the exception
	 * @param sqlState
	 *            an XOPEN or SQL 99 code identifying the exception
	 * @param vendorCode
	 *            a database vendor-specific errorCode
	 */
	public JdbcSQLException(final String reason, final String sqlState, final int vendorCode) {
		super(reason, sqlState, vendorCode);
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param reason
	 *            a description of the exception
	 * @param sqlState
	 *            an XOPEN or SQL 99 code identifying the exception
	 * @param cause
	 *            the exception's cause
	 */
	public JdbcSQLException(final String reason, final String sqlState, final Throwable cause) {
		super(reason, sqlState, cause);
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param reason
	 *            a description of the exception
	 * @param sqlState
	 *            an XOPEN or SQL 99 code identifying the exception
	 */
	public JdbcSQLException(final String reason, final String sqlState) {
		// The vendor code defaults to 0.
		super(reason, sqlState);
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param reason
	 *            a description of the exception
	 * @param cause
	 *            the exception's cause
	 */
	public JdbcSQLException(final String reason, final Throwable cause) {
		// The SQLState stays null and the vendor code is 0.
		super(reason, cause);
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param reason
	 *            a description of the exception
	 */
	public JdbcSQLException(final String reason) {
		// The SQLState stays null and the vendor code is 0.
		super(reason);
	}

	/**
	 * Instantiates a new exception.
	 *
	 * @param cause
	 *            the exception's cause
	 */
	public JdbcSQLException(final Throwable cause) {
		// SQLException sets the reason to cause.toString(), or to null when the cause is null.
		super(cause);
	}
}
