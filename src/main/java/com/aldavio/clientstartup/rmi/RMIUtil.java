package com.aldavio.clientstartup.rmi;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * Registers and locates RMI objects. When SSL is enabled, the class uses an SSL
 * socket thus enabling SSL for RMI communication.
 */
public final class RMIUtil {

    /**
     * Created once and shared, so every secure export and registry call uses the same factory
     * instances, and exports on one port can share its listener.
     */
    private static ClientSocketFactory clientSocketFactory;
    private static SslRMIServerSocketFactory serverSocketFactory;
    /**
     * Chooses the SSL or plain path for every export, lookup and registry creation; set it before
     * any of them so both ends agree.
     */
    private static boolean rmiSslEnabled;

    private RMIUtil() { }

    public synchronized static boolean isRmiSslEnabled() {
        return rmiSslEnabled;
    }

    public synchronized static void setRmiSslEnabled(boolean rmiSslEnabled) {
        RMIUtil.rmiSslEnabled = rmiSslEnabled;
    }

    // the same file serves as key store and trust store for RMI connections
    public synchronized static void setSslKeystore(String sslKeyStoreFile, String sslKeyStorePassword) throws Exception {
        // A null or blank password falls back to the fixed default. An empty file name never
        // exists and so throws FileNotFoundException.
        if (sslKeyStorePassword != null) {
            sslKeyStorePassword = sslKeyStorePassword.trim();
        }
        if (sslKeyStorePassword == null || sslKeyStorePassword.length() == 0) {
            sslKeyStorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
        }
        if (!new File(sslKeyStoreFile).exists()) {
            throw new FileNotFoundException("SSL Key Store not found: " + sslKeyStoreFile);
        }
        // These JSSE properties are read when the default SSL context is first built, so they must
        // be set before the first SSL socket is opened.
        System.setProperty("javax.net.ssl.keyStore", sslKeyStoreFile);
        System.setProperty("javax.net.ssl.keyStorePassword", sslKeyStorePassword);
        System.setProperty("javax.net.ssl.trustStore", sslKeyStoreFile);
        System.setProperty("javax.net.ssl.trustStorePassword", sslKeyStorePassword);
    }

    private synchronized static ClientSocketFactory getClientSocketFactory() throws Exception {
        if (clientSocketFactory == null) {
            clientSocketFactory = new ClientSocketFactory();
        }
        return clientSocketFactory;
    }

    private synchronized static SslRMIServerSocketFactory getServerSocketFactory() throws Exception {
        if (serverSocketFactory == null) {
            // Null cipher suites and protocols mean the JSSE defaults; false means clients are not
            // asked for certificates.
            serverSocketFactory = new SslRMIServerSocketFactory(null, null, false);
        }
        return serverSocketFactory;
    }

    public synchronized static Remote exportObject(Remote object, int port) throws Exception {
        // unexport first so the object can be exported again
        try {
            // With force set to true, the object is unexported even while calls to it are pending
            // or running.
            UnicastRemoteObject.unexportObject(object, true);
        } catch (Throwable e) {
            // The object is not exported, so just continue
        }

        if (rmiSslEnabled) {
            return exportObjectSecurely(object, port);
        } else {
            return exportObjectNonsecurely(object, port);
        }
    }

    private synchronized static Remote exportObjectSecurely(Remote object, int port) throws Exception {
        // the socket factories are kept in static fields rather than local variables
        return UnicastRemoteObject.exportObject(object, port, getClientSocketFactory(), getServerSocketFactory());
    }

    private synchronized static Remote exportObjectNonsecurely(Remote object, int port) throws Exception {
        return UnicastRemoteObject.exportObject(object, port);
    }

    /**
     * Retrieves a RMI registry object.
     * 
     * @param rmiHost
     *            the RMI host.
     * @param rmiPort
     *            the RMI port.
     * @return the RMI registry object.
     * @throws Exception
     *             a generic exception.
     */
    public synchronized static Registry getRegistry(String rmiHost, int rmiPort) throws Exception {
        Registry registry;
        if (rmiSslEnabled) {
            registry = getSecureRegistry(rmiHost, rmiPort);
        } else {
            registry = getNonsecureRegistry(rmiHost, rmiPort);
        }
        return registry;
    }

    /**
     * Retrieves a RMI registry over SSL.
     * 
     * @param rmiHost
     *            the RMI host.
     * @param rmiPort
     *            the RMI port.
     * @return the RMI registry object over SSL.
     * @throws Exception
     *             a generic exception.
     */
    private synchronized static Registry getSecureRegistry(String rmiHost, int rmiPort) throws Exception {
        // getRegistry opens no connection; list() forces a round trip so an unreachable or non-SSL
        // registry fails here rather than at the first lookup.
        Registry rmiRegistry = LocateRegistry.getRegistry(rmiHost, rmiPort, getClientSocketFactory());
        rmiRegistry.list();
        return rmiRegistry;

    }

    /**
     * Retrieves a RMI registry non-secure.
     * 
     * @param rmiHost
     *            the RMI host.
     * @param rmiPort
     *            the RMI port.
     * @return the RMI registry.
     * @throws Exception
     *             a generic exception.
     */
    private synchronized static Registry getNonsecureRegistry(String rmiHost, int rmiPort) throws Exception {
        // list() forces a round trip so an unreachable registry fails here.
        Registry rmiRegistry = LocateRegistry.getRegistry(rmiHost, rmiPort);
        rmiRegistry.list();
        return rmiRegistry;
    }

    /**
     * Creates a RMI registry.
     * 
     * @param rmiHost
     *            the RMI Host.
     * @param rmiPort
     *            the RMI Port.
     * @return the RMI registry.
     * @throws Exception
     *             a generic exception.
     */
    public synchronized static Registry createRegistry(String rmiHost, int rmiPort) throws Exception {
        Registry registry;
        if (rmiSslEnabled) {
            registry = createSecureRegistry(rmiHost, rmiPort);
        } else {
            registry = createNonsecureRegistry(rmiHost, rmiPort);
        }
        return registry;
    }

    /**
     * Creates a RMI registry over secure Socket factory.
     * 
     * @param rmiHost
     *            the RMI host.
     * @param rmiPort
     *            the RMI port.
     * @return the RMI registry.
     * @throws Exception
     *             a generic exception.
     */
    private synchronized static Registry createSecureRegistry(String rmiHost, int rmiPort) throws Exception {
        // rmiHost is used only to look up a running registry; a new registry always listens on
        // rmiPort of this host. If the port is taken by something other than a registry,
        // createRegistry throws and the exception propagates.
        Registry rmiRegistry = null;

        ClientSocketFactory clientSocketFactory = getClientSocketFactory();
        SslRMIServerSocketFactory serverSocketFactory = getServerSocketFactory();

        try {
            // reuse a running registry; list() throws if none is reachable
            rmiRegistry = LocateRegistry.getRegistry(rmiHost, rmiPort, clientSocketFactory);
            if (rmiRegistry == null) {
                rmiRegistry = LocateRegistry.createRegistry(rmiPort, clientSocketFactory, serverSocketFactory);
            }
            rmiRegistry.list();
        } catch (Throwable t) {
            // registry doesn't exist yet, start it
            rmiRegistry = LocateRegistry.createRegistry(rmiPort, clientSocketFactory, serverSocketFactory);
            // Confirms that the new registry answers through the same SSL factories.
            rmiRegistry.list();
        }
        return rmiRegistry;
    }

    /**
     * Creates a non secure RMI registry.
     * 
     * @param rmiHost
     *            the RMI host.
     * @param rmiPort
     *            the RMI port.
     * @return the RMI registry.
     * @throws Exception
     *             a generic exception
     */
    private synchronized static Registry createNonsecureRegistry(String rmiHost, int rmiPort) throws Exception {
        // Same lookup-then-create order as the secure variant, using default sockets; a failed
        // createRegistry propagates to the caller.
        Registry rmiRegistry = null;
        
        try {
            // reuse a running registry; list() throws if none is reachable
            rmiRegistry = LocateRegistry.getRegistry(rmiHost, rmiPort);
            if (rmiRegistry == null) {
                rmiRegistry = LocateRegistry.createRegistry(rmiPort);
            }
            rmiRegistry.list();
        } catch (Throwable t) {
            // registry doesn't exist yet, start it
            rmiRegistry = LocateRegistry.createRegistry(rmiPort);
            rmiRegistry.list();
        }
        return rmiRegistry;
    }

}
