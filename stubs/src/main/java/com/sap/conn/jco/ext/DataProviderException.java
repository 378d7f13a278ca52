/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco.ext;

/**
 * A destination data provider cannot supply a destination.
 */
public class DataProviderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Why the provider failed. */
    public enum Reason {
        INVALID_CONFIGURATION
    }

    public DataProviderException(Reason reason, String message, Throwable cause) {
        super(reason + ": " + message, cause);
    }
}
