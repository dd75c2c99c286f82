/*
 * Stand-in for the Java 8 JDK class sun.rmi.transport.proxy.RMIHttpToCGISocketFactory, which
 * Java 9 and later dropped. Only what LoginFrameUtil uses: plain client and server sockets, which
 * LoginFrameUtil's subclass replaces on the client side with its HTTPS tunnel.
 */
package sun.rmi.transport.proxy;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class RMIHttpToCGISocketFactory extends RMISocketFactory {

    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }
}
