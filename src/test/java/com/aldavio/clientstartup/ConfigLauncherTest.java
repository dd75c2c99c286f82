/*
 * Runs the configuration launcher against an authenticator started once in a temporary folder,
 * checking its window, automatic login, refusals, expired-password change and resource download.
 * The server is given two jars, one marked for extraction into bin, and the launcher is pointed at
 * it through LoginHost and remoteAuthenticationPort. java.io.tmpdir is redirected into the test
 * folder, so the configuration root becomes tmp/configwebstart inside it and its contents can be
 * checked. Windows are disposed and LoginDownloadJars cleared after each test.
 */
package com.aldavio.clientstartup;

import static com.aldavio.clientstartup.LauncherTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.configstartup.ConfigLoginFrame;
import com.aldavio.configstartup.ConfigLoginFrameMediator;

import java.io.File;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration launcher against the stand-in server's ConfigUserAuthenticator.
 */
public class ConfigLauncherTest {

    @TempDir
    static File dir;
    static String configRoot;

    @BeforeAll
    static void startServer() throws Exception {
        jar(new File(dir, "a.jar"), "a.txt", "configuration client");
        jar(new File(dir, "natives.jar"), "libconfig.so", "native library");
        // The second resource carries extractPath, so its entry is unpacked into bin under the
        // root after download.
        String resources = "[{file: 'a.jar', path: 'lib/a.jar'}, {file: 'natives.jar', path: 'lib/natives.jar', extractPath: 'bin'}]";
        // The settings' root "/unused" is expected to be replaced; the paths asserted later sit
        // under configRoot instead.
        int port = LauncherTestSupport.startServer(dir, settingsJson(false, "/unused", resources));
        System.setProperty("LoginHost", "127.0.0.1");
        // This launcher reads the port from remoteAuthenticationPort, not LoginPort.
        System.setProperty("remoteAuthenticationPort", String.valueOf(port));
        // Changing java.io.tmpdir here decides where configRoot lies, so it must be set before any
        // launch.
        System.setProperty("java.io.tmpdir", new File(dir, "tmp").getPath());
        configRoot = new File(dir, "tmp").getPath() + File.separator + "configwebstart";
    }

    @AfterEach
    void closeWindows() throws Exception {
        disposeAll();
        System.clearProperty("LoginDownloadJars");
    }

    static LoginFrame launch(String options) throws Throwable {
        return LauncherTestSupport.launch(ConfigLoginFrameMediator::main, options);
    }

    @Test
    void startShowsConfigurationWindow() throws Throwable {
        LoginFrame frame = launch(null);
        assertTrue(frame instanceof ConfigLoginFrame);
        assertEquals("Aldavio Configuration Management", frame.getTitle());
        assertEquals("Enter user name and password to login.", status(frame));
        assertEquals("\u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " Aldavio", onEdt(() -> frame.copyrightLabel.getText()));
        assertNotNull(frame.getIconImage());
        assertSame(frame.backgroundImage, onEdt(() -> frame.backgroundLabel.getIcon()));

        // The upper-case TITLE key and "true" for HIDE_LOGIN_FIELDS are both accepted.
        LoginFrame hidden = launch("TITLE=Config Desk,HIDE_LOGIN_FIELDS=true");
        assertEquals("Config Desk", hidden.getTitle());
        assertFalse(onEdt(() -> hidden.controlPanel.isVisible()));
        assertSame(hidden.backgroundImageWithoutLogin, onEdt(() -> hidden.backgroundLabel.getIcon()));
    }

    @Test
    void initializationFailureIsShown() throws Throwable {
        assertTrue(launchWithUnreadableTrustStore(ConfigLoginFrameMediator::main, dir) instanceof ConfigLoginFrame);
    }

    @Test
    void automaticLoginOnlyWithBothCredentials() throws Throwable {
        // Either credential alone must neither log in nor fill the user name field.
        for (String options : new String[] { "USERNAME=jdoe", "PASSWORD=Secret12" }) {
            LoginFrame frame = launch(options);
            // Waits long enough for an automatic login to have changed the status if one had
            // started.
            Thread.sleep(1500);
            assertEquals("Enter user name and password to login.", status(frame), options);
            assertEquals("", onEdt(() -> frame.controlPanel.getRegularPasswordPanel().getUserNameTextField().getText()));
        }
        LoginFrame frame = launch("USERNAME=jdoe,PASSWORD=Secret12");
        awaitStatus(frame, "ConfigWebStartUpProcess started: user John Doe");
    }

    @Test
    void loginStartsConfigurationClientWithRebasedResources() throws Throwable {
        LoginFrame frame = launch(null);
        login(frame, "nobody", "Secret12");
        awaitStatus(frame, "Invalid user name and/or password");
        login(frame, "jdoe", "wrong");
        awaitStatus(frame, "Invalid user name and/or password");
        assertTrue(fieldsEnabled(frame));

        login(frame, "jdoe", "Secret12");
        // mode null and jars 0 because nothing is downloaded in this test; the resource paths are
        // still reported under configRoot.
        awaitStatus(frame, "ConfigWebStartUpProcess started: user John Doe (S100, mode null), basket servers "
                + "127.0.0.1:9001 127.0.0.1:9002, downloaded false, jars 0");
        assertTrue(status(frame).endsWith(", root " + configRoot + ", " + configRoot + File.separator + "lib/a.jar, "
                + configRoot + File.separator + "lib/natives.jar"), status(frame));
    }

    @Test
    void expiredPasswordIsChangedAndUsedToLogIn() throws Throwable {
        changeExpiredPassword(launch(null), "ConfigWebStartUpProcess started");
    }

    @Test
    void downloadsUnderTemporaryRootAndLaunches() throws Throwable {
        // Cleared again in closeWindows so later tests log in without downloading.
        System.setProperty("LoginDownloadJars", "true");
        LoginFrame frame = launch(null);
        login(frame, "jdoe", "Secret12");
        awaitStatus(frame, "downloaded true, jars 2, thread WebStartupProcessThread");
        assertTrue(new File(configRoot, "lib/a.jar").isFile());
        // natives.jar's entry was extracted into bin, as its extractPath asks.
        assertTrue(new File(configRoot, "bin/libconfig.so").isFile());
    }
}
