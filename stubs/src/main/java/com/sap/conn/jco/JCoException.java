/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

/**
 * An error of a JCo call; the key names the error.
 */
public class JCoException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String key;

    public JCoException(String key, String message) {
        super(key + ": " + message);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
