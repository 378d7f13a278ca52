package de.galvevel.jdbc.rest.base;

/**
 * SQLStatment type to differentiate between select,insert,delete & update
 * used to assign the resultset or update counts properly 
 */
public enum SQLStatementType {SQL_SELECT, SQL_DELETE, SQL_INSERT, SQL_UPDATE}
