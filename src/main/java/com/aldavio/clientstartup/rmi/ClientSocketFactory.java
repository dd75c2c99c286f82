package com.aldavio.clientstartup.rmi;

import javax.rmi.ssl.SslRMIClientSocketFactory;

/**
 * The serializable SSL client socket factory that pairs with RMIUtil's SslRMIServerSocketFactory.
 */
public class ClientSocketFactory extends SslRMIClientSocketFactory {
    private static final long serialVersionUID = 1L;
}
