package de.galvevel.jdbc.ldap.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory JNDI uses for ldaps:// connections.
 * JNDI instantiates it by name through the static getDefault() method; it hands on to
 * the JDK's default SSL socket factory.
 */
public class LdapSSLSocketFactory extends SocketFactory {

    /**
     * Fetched once per instance. Every createSocket overload passes its arguments straight to it.
     */
    private final SocketFactory delegate = SSLSocketFactory.getDefault();

    /**
     * Called by JNDI to obtain the factory.
     *
     * @return a new factory
     */
    public static SocketFactory getDefault() {
        // Returns a new instance on each call, not a shared one.
        return new LdapSSLSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
