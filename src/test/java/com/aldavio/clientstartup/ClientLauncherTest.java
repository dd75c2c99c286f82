/*
 * Drives the client launcher end to end through LauncherTestSupport: a server started once in a
 * temporary folder with an RMI registry, a login window opened per test, and the status line
 * polled for the expected text. Connection settings are given only as jnlp.-prefixed system
 * properties, so the tests also check that the launcher reads them. The cases cover launch
 * options, typed and automatic logins, refusals, restricted class loading, expired-password
 * change, one reconnect after a stale remote stub, and an unreachable server. Windows are disposed
 * after every test because each launch opens a new frame.
 */
package com.aldavio.clientstartup;

import static com.aldavio.clientstartup.LauncherTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.clientstartup.rmi.RMIUtil;
import com.aldavio.clientstartup.security.RestrictiveClassLoader;
import com.indigo.basketserver.Settings;
import com.indigo.basketserver.UserAuthenticator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.Permission;
import java.util.Calendar;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client launcher against the stand-in server over plain RMI, found through jnlp.-prefixed
 * properties, in DEFAULT mode.
 */
public class ClientLauncherTest {

    /**
     * Static so the single server started in startServer can keep its settings and files there for
     * the whole class.
     */
    @TempDir
    static File dir;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // settingsJson(false, folder, "[]") gives the server no resources to serve, so logins here
        // never download.
        port = LauncherTestSupport.startServer(dir, settingsJson(false, dir.getPath(), "[]"));
        System.setProperty("jnlp.LoginHost", "127.0.0.1");
        System.setProperty("jnlp.LoginPort", String.valueOf(port));
    }

    @AfterEach
    void closeWindows() throws Exception {
        disposeAll();
    }

    static LoginFrame launch(String options) throws Throwable {
        return LauncherTestSupport.launch(LoginFrameMediator::main, options);
    }

    @Test
    void startShowsLoginWindow() throws Throwable {
        LoginFrame frame = launch(null);
        // The launcher must have copied jnlp.LoginPort into the unprefixed LoginPort property.
        assertEquals(String.valueOf(port), System.getProperty("LoginPort"));
        assertEquals("Enter user name and password to login.", status(frame));
        assertEquals("\u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " Aldavio", onEdt(() -> frame.copyrightLabel.getText()));
        assertNotNull(frame.getIconImage());
        assertSame(frame.backgroundImage, onEdt(() -> frame.backgroundLabel.getIcon()));
        assertTrue(fieldsEnabled(frame));
    }

    @Test
    void launchOptionsSetTitleHideFieldsAndSplashScreen() throws Throwable {
        // A lower-case title key is accepted and malformed entries such as "junk" and "a=b=c" do
        // not stop the other options being applied.
        LoginFrame titled = launch("title=Trading Desk, junk, a=b=c");
        assertEquals("Trading Desk", titled.getTitle());
        assertTrue(onEdt(() -> titled.controlPanel.isVisible()));

        LoginFrame hidden = launch("HIDE_LOGIN_FIELDS=yes");
        assertFalse(onEdt(() -> hidden.controlPanel.isVisible()));
        assertSame(hidden.backgroundImageWithoutLogin, onEdt(() -> hidden.backgroundLabel.getIcon()));

        // The given splash image replaces the background, so the icon must be neither of the two
        // built-in ones.
        LoginFrame splash = launch("SPLASHSCREEN=images/login_dialog_factset_ems.png");
        Object icon = onEdt(() -> splash.backgroundLabel.getIcon());
        assertNotSame(splash.backgroundImage, icon);
        assertNotSame(splash.backgroundImageWithoutLogin, icon);
    }

    @Test
    void loginStartsClientWithBasketServers() throws Throwable {
        LoginFrame frame = launch(null);
        login(frame, "jdoe", "Secret12");
        // downloaded false because LoginDownloadJars is not set in this class; the user's display
        // name and both basket servers come from the server's reply.
        awaitStatus(frame, "ClientStartupProcess started: user John Doe (S100, mode DEFAULT), basket servers 127.0.0.1:9001 127.0.0.1:9002, downloaded false");
    }

    @Test
    void enterKeyLogsIn() throws Throwable {
        LoginFrame frame = launch(null);
        onEdt(() -> {
            frame.setUserName("jdoe");
            frame.setPassword("Secret12");
            // The test treats controlPanel.doClick as the Enter key; it must lead to the same
            // login as the login button.
            frame.controlPanel.doClick();
            return null;
        });
        awaitStatus(frame, "ClientStartupProcess started: user John Doe");
    }

    @Test
    void refusedLoginsLeaveWindowUsable() throws Throwable {
        LoginFrame frame = launch(null);
        // Each row is user name, password and expected status; a single space counts as no user
        // name.
        String[][] cases = {
                { " ", "Secret12", "User name is required" },
                { "jdoe", "", "Password is required" },
                { "nobody", "Secret12", "Invalid user name and/or password" },
                { "jdoe", "wrong", "Invalid user name and/or password" } };
        for (String[] c : cases) {
            onEdt(() -> {
                // The status is cleared first so awaitStatus cannot match the message left by the
                // previous row.
                frame.setStatusMessage("");
                return null;
            });
            login(frame, c[0], c[1]);
            awaitStatus(frame, c[2]);
            assertTrue(fieldsEnabled(frame), c[2]);
            // A refusal keeps the regular panel, unlike an expired password, which moves to the
            // forced-change screen.
            assertEquals(ControlPanel.REGULAR_PASSWORD_PANEL, frame.getControlCode());
        }
    }

    @Test
    void automaticLoginWithGivenCredentials() throws Throwable {
        LoginFrame frame = launch("USERNAME=jdoe,PASSWORD=Secret12");
        // Credentials given as options log in with mode BYPASS_PM, while typed ones log in with
        // DEFAULT.
        awaitStatus(frame, "ClientStartupProcess started: user John Doe (S100, mode BYPASS_PM)");

        // Fields that were given cannot be corrected, so a refusal leaves them disabled.
        LoginFrame refused = launch("USERNAME=jdoe,PASSWORD=wrong");
        awaitStatus(refused, "Invalid user name and/or password");
        assertFalse(fieldsEnabled(refused));
        // The progress bar must also leave indeterminate mode after the refusal.
        assertFalse(onEdt(() -> refused.progressBar.isIndeterminate()));
    }

    @Test
    void initializationFailureIsShown() throws Throwable {
        launchWithUnreadableTrustStore(LoginFrameMediator::main, dir);
    }

    /** Loads its classes itself and grants them nothing when ClassLoaderPolicy asks. */
    static class RestrictedLoader extends URLClassLoader implements RestrictiveClassLoader {
        RestrictedLoader() {
            // With a null parent only the bootstrap loader is asked first, so test classes such as
            // LocalAccess are defined again by this loader under its own protection domain.
            super(new URL[] { ClientLauncherTest.class.getProtectionDomain().getCodeSource().getLocation() }, null);
        }

        public boolean implies(Permission permission) {
            // Refusing every permission lets the tests confirm that code from such a loader gets
            // none of the listed access.
            return false;
        }
    }

    /** The local access that an action names: exec, read, write, delete, connect or listen. */
    public static class LocalAccess implements Function<String[], Object> {
        public Object apply(String[] action) {
            try {
                switch (action[0]) {
                    case "exec": return Runtime.getRuntime().exec(action[1]);
                    case "read": return new FileInputStream(action[1]);
                    case "write": return new FileOutputStream(action[1], true);
                    case "delete": return new File(action[1]).delete();
                    case "connect": return new Socket("127.0.0.1", Integer.parseInt(action[1]));
                    // Any other action, here "listen", opens a server socket on a free port.
                    default: return new ServerSocket(0);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void restrictedCodeIsRefusedProcessesFilesAndSockets() throws Throwable {
        // The refusals below are expected only after a launch has run in this JVM.
        launch(null);
        File file = new File(dir, "local.txt");
        Files.write(file.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        // Backlog 1 on loopback gives the "connect" action a real listener, so a refusal cannot
        // come from a closed port.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                URLClassLoader loader = new RestrictedLoader()) {
            // The cast works because Function comes from the bootstrap loader and is shared, while
            // LocalAccess itself is the restricted loader's copy.
            Function<String[], Object> restricted = (Function<String[], Object>) loader.loadClass(LocalAccess.class.getName()).newInstance();
            String[][] actions = { { "exec", "true" }, { "read", file.getPath() }, { "write", file.getPath() },
                    { "delete", file.getPath() }, { "connect", String.valueOf(server.getLocalPort()) }, { "listen" } };
            for (String[] action : actions) {
                // All six actions must throw SecurityException; the action name labels the failing
                // case.
                assertThrows(SecurityException.class, () -> restricted.apply(action), action[0]);
            }
            // The same class from the test's own loader may delete the file, which also shows the
            // restricted delete left it in place.
            assertEquals(true, new LocalAccess().apply(new String[] { "delete", file.getPath() }));
        }
    }

    @Test
    void expiredPasswordIsChangedAndUsedToLogIn() throws Throwable {
        changeExpiredPassword(launch(null), "ClientStartupProcess started");
    }

    /** Kept so that RMI, which holds exported objects weakly, keeps it. */
    static UserAuthenticator reexported;

    @Test
    void failedRemoteCallReconnectsOnce() throws Throwable {
        // The authenticator is created in this JVM and bound over the name the launcher looks up,
        // so the test controls when it is exported again.
        reexported = new UserAuthenticator(Settings.load(), false);
        Registry registry = LocateRegistry.getRegistry("127.0.0.1", port);
        registry.rebind("RemoteUserAuthenticator", RMIUtil.exportObject(reexported, 0));
        // Clears the launcher's cached connection so the next launch looks up the stub bound just
        // above.
        LoginFrameUtil.removeInvalidRMIConnection();
        LoginFrame frame = launch(null);
        // This account's password is expired, which moves the window to the forced-change screen.
        login(frame, "asmith", "Expired1");
        awaitStatus(frame, "Password Expired");

        // Exported anew, the object is no longer reached through the launcher's cached stub.
        registry.rebind("RemoteUserAuthenticator", RMIUtil.exportObject(reexported, 0));
        onEdt(() -> {
            // Asking for the rules goes through the now stale stub; the launcher must retry once
            // and still receive the rules.
            frame.controlPanel.getForcedPasswordChangePanel().questionButtonActionPerformed(null);
            return null;
        });
        awaitRules(frame);
        assertEquals("Problem with remote call, reconnecting one more time.", status(frame));
    }

    @Test
    void unreachableServerIsReported() throws Throwable {
        LoginFrame frame = launch(null);
        LoginFrameUtil.removeInvalidRMIConnection();
        // A free port has nothing listening, so the login's lookup fails; LoginPort is restored in
        // finally so later tests reach the server again.
        System.setProperty("LoginPort", String.valueOf(freePort()));
        try {
            login(frame, "jdoe", "Secret12");
            awaitStatus(frame, "Unable to obtain connection");
            assertTrue(fieldsEnabled(frame));
        } finally {
            System.setProperty("LoginPort", String.valueOf(port));
        }
    }
}
