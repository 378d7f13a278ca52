/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

/**
 * A logged-on destination of the stand-in system.
 */
public class JCoDestination {

    private final StandInSapSystem system;

    JCoDestination(StandInSapSystem system) {
        this.system = system;
    }

    public JCoRepository getRepository() {
        return new JCoRepository(system);
    }
}
