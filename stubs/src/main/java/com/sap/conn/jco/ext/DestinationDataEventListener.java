/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco.ext;

/**
 * Told by a destination data provider when a destination changes.
 */
public interface DestinationDataEventListener {

    void updated(String destinationName);

    void deleted(String destinationName);
}
