/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

/**
 * A call of a function module with its import and table parameters.
 */
public class JCoFunction {

    private final StandInSapSystem system;

    private final String name;

    private final JCoParameterList importParameterList = new JCoParameterList();

    private final JCoParameterList tableParameterList = new JCoParameterList();

    JCoFunction(StandInSapSystem system, String name) {
        this.system = system;
        this.name = name;
    }

    public JCoParameterList getImportParameterList() {
        return importParameterList;
    }

    public JCoParameterList getTableParameterList() {
        return tableParameterList;
    }

    /**
     * Runs the function module in the stand-in system.
     *
     * @param destination the destination to run it on
     * @throws JCoException when the module raises an exception
     */
    public void execute(JCoDestination destination) throws JCoException {
        if ("RFC_READ_TABLE".equals(name)) {
            system.readTable(importParameterList, tableParameterList);
        }
    }
}
