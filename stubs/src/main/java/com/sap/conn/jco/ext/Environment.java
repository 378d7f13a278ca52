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
     * Registers the provider; one provider can be registered per JVM.
     *
     * @param destinationDataProvider the provider
     * @throws IllegalStateException if a provider is already registered
     */
    public static synchronized void registerDestinationDataProvider(DestinationDataProvider destinationDataProvider) {
        if (provider != null) {
            throw new IllegalStateException("A DestinationDataProvider is already registered");
        }
        provider = destinationDataProvider;
    }

    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return provider;
    }
}
