/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco;

import java.util.Properties;

import com.sap.conn.jco.ext.Environment;

/**
 * Hands out destinations configured by the registered destination data provider.
 */
public final class JCoDestinationManager {

    private JCoDestinationManager() {
    }

    /**
     * Asks the registered provider for the destination's properties and logs on to the stand-in system.
     *
     * @param destinationName name of the destination
     * @return the destination
     * @throws JCoException for an unknown destination or a failed logon
     */
    public static JCoDestination getDestination(String destinationName) throws JCoException {
        // This stub fails without a registered provider; JCo reads a .jcoDestination file instead.
        Properties properties = Environment.getDestinationDataProvider() == null ? null
                : Environment.getDestinationDataProvider().getDestinationProperties(destinationName);
        if (properties == null) {
            throw new JCoException("JCO_ERROR_CONFIGURATION", "Destination " + destinationName + " does not exist");
        }
        StandInSapSystem system = StandInSapSystem.get();
        system.logon(properties);
        return new JCoDestination(system);
    }
}
