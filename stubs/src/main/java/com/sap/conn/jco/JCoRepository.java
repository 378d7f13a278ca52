/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

/**
 * The function modules of the stand-in system: RFC_READ_TABLE and RFC_PING.
 */
public class JCoRepository {

    private final StandInSapSystem system;

    JCoRepository(StandInSapSystem system) {
        this.system = system;
    }

    /**
     * @param functionName name of the function module
     * @return the function, or null for an unknown module
     */
    public JCoFunction getFunction(String functionName) {
        if ("RFC_READ_TABLE".equals(functionName) || "RFC_PING".equals(functionName)) {
            return new JCoFunction(system, functionName);
        }
        return null;
    }
}
