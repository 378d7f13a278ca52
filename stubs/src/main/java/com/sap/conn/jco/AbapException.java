/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

/**
 * An exception raised by the ABAP function module.
 */
public class AbapException extends JCoException {

    private static final long serialVersionUID = 1L;

    public AbapException(String key, String message) {
        super(key, message);
    }
}
