/*
 * Tests how the client launcher connects to the authenticator: RMI over SSL, in-process creation
 * when no LoginHost is given, and an HTTPS tunnel. The methods run in a fixed order because the
 * tunnel installs a process-wide RMI socket factory that cannot be removed afterwards, so it must
 * come last. After every test the cached connection, the SSL flag and the LoginHost, LoginPort and
 * LoginProtocol properties are reset, so each case starts from the same state.
 */
package com.aldavio.clientstartup;

import static com.aldavio.clientstartup.LauncherTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.clientstartup.rmi.RMIUtil;
import com.indigo.basketserver.UserAuthenticator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.server.RMISocketFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import sun.rmi.transport.proxy.RMIHttpToCGISocketFactory;

/**
 * The client launcher's connections: RMI over SSL, the in-process authenticator, and the HTTPS
 * tunnel, which sets the process-wide RMI socket factory and so runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ConnectionTest {

    @TempDir
    static File dir;

    @AfterEach
    void reset() throws Exception {
        disposeAll();
        LoginFrameUtil.removeInvalidRMIConnection();
        RMIUtil.setRmiSslEnabled(false);
        System.clearProperty("LoginHost");
        System.clearProperty("LoginPort");
        System.clearProperty("LoginProtocol");
    }

    @Test
    @Order(1)
    void loginOverSsl() throws Throwable {
        File keyStore = new File(dir, "rmi.jks");
        // keytool makes a self-signed RSA key for localhost valid two days, enough for the
        // server's SSL socket factory.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        RMIUtil.setSslKeystore(keyStore.getPath(), "changeit");
        RMIUtil.setRmiSslEnabled(true);
        // The server is started while SSL is on, so its registry and exports use SSL sockets.
        int port = startServer(dir, settingsJson(false, dir.getPath(), "[]"));
        // As in a client process of its own, the launcher turns SSL on from LoginProtocol.
        RMIUtil.setRmiSslEnabled(false);

        System.setProperty("LoginHost", "127.0.0.1");
        System.setProperty("LoginPort", String.valueOf(port));
        System.setProperty("LoginProtocol", "ssl");
        LoginFrame frame = launch(LoginFrameMediator::main, "USERNAME=jdoe,PASSWORD=Secret12");
        awaitStatus(frame, "ClientStartupProcess started: user John Doe");
        // Confirms the launcher enabled SSL itself after SSL was turned off just above.
        assertTrue(LoginFrameUtil.isRmiSslEnabled());
    }

    @Test
    @Order(2)
    void loginInProcessWithoutLoginHost() throws Throwable {
        useSettings(dir, settingsJson(false, dir.getPath(), "[]"));
        LoginFrame frame = launch(LoginFrameMediator::main, null);
        // Without LoginHost the authenticator is built in this JVM instead of looked up remotely.
        assertTrue(LoginFrameUtil.prepareRMIConnection() instanceof UserAuthenticator);
        login(frame, "jdoe", "Secret12");
        awaitStatus(frame, "ClientStartupProcess started: user John Doe (S100, mode DEFAULT)");
    }

    @Test
    @Order(3)
    void httpsTunnelCarriesRegistryCalls() throws Throwable {
        System.setProperty("LoginHost", "127.0.0.1");
        // Both ports are free, so nothing answers and the lookup must fail.
        System.setProperty("LoginPort", String.valueOf(freePort()));
        System.setProperty("LoginProtocol", "https");
        System.setProperty("LoginHttpsPort", String.valueOf(freePort()));
        Throwable failure = assertThrows(Throwable.class, LoginFrameUtil::prepareRMIConnection);
        assertTrue(LoginFrameUtil.isInitializedRMIOverHttps());
        // Once set, this factory cannot be replaced for the rest of the JVM, which is why this
        // test is ordered last.
        assertTrue(RMISocketFactory.getSocketFactory() instanceof RMIHttpToCGISocketFactory);
        StringWriter trace = new StringWriter();
        failure.printStackTrace(new PrintWriter(trace));
        // The stack trace shows the failed call went through the HTTPS send path, not a plain
        // socket.
        assertTrue(trace.toString().contains("HttpsSendSocket.writeNotify"), trace.toString());
    }
}
