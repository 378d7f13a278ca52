package de.galvevel.jdbc.rest.base.exception;

import java.sql.SQLException;

/**
 * This class implements a JDBC SQL exception.
 *
 */
public class JdbcSQLException extends SQLException {

    /**
     * Serialization ID.
     */
    private static final long serialVersionUID = -7899303198461447269L;

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>reason</code>, <code>SQLState</code>, <code>vendorCode</code> and <code>cause</code>.
     * 
     * @param reason A description of the exception
     * @param sqlState An XOPEN or SQL 2003 code identifying the exception
     * @param vendorCode A database vendor specific exception code
     * @param cause The underlying reason for this <code>SQLException</code> (which is saved for later retrieval by the <code>getCause()</code> method); may be null indicating the cause is non-existent or unknown.
     */
    public JdbcSQLException(String reason, String sqlState, int vendorCode, Throwable cause) {
        // All constructors only delegate to SQLException, which keeps the reason, state, code and
        // cause.
        super(reason, sqlState, vendorCode, cause);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>reason</code>, <code>SQLState</code>  and  <code>vendorCode</code>.
     * 
     * @param reason A description of the exception
     * @param SQLState An XOPEN or SQL 2003 code identifying the exception
     * @param vendorCode A database vendor specific exception code
     */
    public JdbcSQLException(String reason, String SQLState, int vendorCode) {
        super(reason, SQLState, vendorCode);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>reason</code>, <code>SQLState</code> and <code>cause</code>.
     * 
     * @param reason A description of the exception
     * @param sqlState An XOPEN or SQL 2003 code identifying the exception
     * @param cause The underlying reason for this <code>SQLException</code> (which is saved for later retrieval by the <code>getCause()</code> method); may be null indicating the cause is non-existent or unknown.
     */
    public JdbcSQLException(String reason, String sqlState, Throwable cause) {
        // The vendor code stays at the SQLException default of 0.
        super(reason, sqlState, cause);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>reason</code> and <code>SQLState</code>.
     * 
     * @param reason A description of the exception
     * @param SQLState An XOPEN or SQL 2003 code identifying the exception
     */
    public JdbcSQLException(String reason, String SQLState) {
        // There is no cause, and the vendor code is 0.
        super(reason, SQLState);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>reason</code> and <code>cause</code>.
     * 
     * @param reason A description of the exception
     * @param cause The underlying reason for this <code>SQLException</code> (which is saved for later retrieval by the <code>getCause()</code> method); may be null indicating the cause is non-existent or unknown.
     */
    public JdbcSQLException(String reason, Throwable cause) {
        // The SQLState stays null and the vendor code stays 0, so callers that branch on the state
        // see null.
        super(reason, cause);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>reason</code>.
     * 
     * @param reason A description of the exception
     */
    public JdbcSQLException(String reason) {
        // The SQLState, cause and vendor code all keep the SQLException defaults of null, null and
        // 0.
        super(reason);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object initialized with a given <code>cause</code>.
     * 
     * @param cause The underlying reason for this <code>SQLException</code> (which is saved for later retrieval by the <code>getCause()</code> method); may be null indicating the cause is non-existent or unknown.
     */
    public JdbcSQLException(Throwable cause) {
        // SQLException takes the reason from cause.toString() when the cause is not null, and uses
        // a null reason otherwise.
        super(cause);
    }

    /**
     * Constructs a <code>JdbcSQLException</code> object.
     */
    public JdbcSQLException() {
        // empty constructor
    }
}
