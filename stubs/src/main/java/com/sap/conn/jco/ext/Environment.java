/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco.ext;

/**
 * Holds the registered destination data provider.
 */
public final class Environment {

    private static DestinationDataProvider provider;

    private Environment() {
    }

    /**
     * Registers the provider; a later registration replaces an earlier one.
     *
     * @param destinationDataProvider the provider
     */
    public static synchronized void registerDestinationDataProvider(DestinationDataProvider destinationDataProvider) {
        provider = destinationDataProvider;
    }

    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return provider;
    }
}
