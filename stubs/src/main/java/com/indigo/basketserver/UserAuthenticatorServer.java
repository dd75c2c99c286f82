/*
 * Stand-in for the sign-in server, which this machine lacks: publishes UserAuthenticator in an
 * RMI registry (through RMIUtil) as RemoteUserAuthenticator for the client launcher and as
 * ConfigUserAuthenticator for the configuration launcher, and serves the resources of its
 * settings over HTTP on 127.0.0.1.
 *
 * Usage: UserAuthenticatorServer [registryPort] [--ssl keyStoreFile [keyStorePassword]]
 */
package com.indigo.basketserver;

import com.aldavio.clientstartup.rmi.RMIUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.List;

public class UserAuthenticatorServer {

    private static final List<Object> served = new ArrayList<Object>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
        if (args.length > 2 && "--ssl".equals(args[1])) {
            RMIUtil.setSslKeystore(args[2], args.length > 3 ? args[3] : null);
            RMIUtil.setRmiSslEnabled(true);
        }
        start(port, Settings.load());
    }

    public static Registry start(int port, final Settings settings) throws Exception {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        }
        if (!RMIUtil.isRmiSslEnabled() && RMISocketFactory.getSocketFactory() == null) {
            // Plain RMI listens on the loopback address only (RMIUtil's SSL factory binds every
            // address).
            RMISocketFactory.setSocketFactory(new RMISocketFactory() {
                public Socket createSocket(String host, int p) throws IOException {
                    return new Socket(host, p);
                }

                public ServerSocket createServerSocket(int p) throws IOException {
                    return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
                }
            });
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.httpPort), 0);
        http.createContext("/resources/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(settings, exchange);
            }
        });
        http.start();
        settings.httpPort = http.getAddress().getPort();

        Registry registry = RMIUtil.createRegistry("127.0.0.1", port);
        UserAuthenticator remote = new UserAuthenticator(settings, false);
        UserAuthenticator config = new UserAuthenticator(settings, true);
        registry.rebind("RemoteUserAuthenticator", RMIUtil.exportObject(remote, 0));
        registry.rebind("ConfigUserAuthenticator", RMIUtil.exportObject(config, 0));
        // RMI holds exported objects weakly: these references keep them and the registry alive.
        served.add(registry);
        served.add(remote);
        served.add(config);
        System.out.println("Stand-in sign-in server: RMI registry on 127.0.0.1:" + port
                + (RMIUtil.isRmiSslEnabled() ? " over SSL" : "")
                + " with RemoteUserAuthenticator and ConfigUserAuthenticator; " + settings.users.size()
                + " users; resources on http://127.0.0.1:" + settings.httpPort + "/resources/");
        return registry;
    }

    /** Answers /resources/{index}/{name} with the file of that resource. */
    private static void serve(Settings settings, HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = null;
        try {
            file = settings.resolve(settings.resources.get(Integer.parseInt(parts[2])).file);
        } catch (RuntimeException e) {
            // not a listed resource
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        System.out.println("Serving " + file);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
