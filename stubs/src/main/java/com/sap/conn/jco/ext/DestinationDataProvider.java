/*
 * Stand-in for SAP JCo 3 (a proprietary library no registry serves), written from the calls of the
 * SAP driver. It is compiled with the build for tests and tries and left out of the driver jar.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

/**
 * Supplies the properties of destinations; the keys are those of JCo destination files.
 */
public interface DestinationDataProvider {

    String JCO_ASHOST = "jco.client.ashost";

    String JCO_SYSNR = "jco.client.sysnr";

    String JCO_CLIENT = "jco.client.client";

    String JCO_LANG = "jco.client.lang";

    String JCO_USER = "jco.client.user";

    String JCO_PASSWD = "jco.client.passwd";

    Properties getDestinationProperties(String destinationName) throws DataProviderException;

    void setDestinationDataEventListener(DestinationDataEventListener eventListener);

    boolean supportsEvents();
}
