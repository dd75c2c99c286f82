/*
 * Checks the client launcher's run modes. ModeManager.getMode is given property maps directly in
 * modeRules, while the other tests run LoginFrameMediator.main against one of two servers started
 * in @BeforeAll, one with external authentication. LoginHost is set once; each launch picks its
 * server through LoginPort. The entitlement.file property names a JSON file written by
 * entitlement, and @AfterEach clears it, disposes every frame and calls
 * LoginFrameUtil.removeInvalidRMIConnection so that no test inherits another's state.
 */
package com.aldavio.clientstartup;

import static com.aldavio.clientstartup.LauncherTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.clientstartup.factset.FactSetEntitlementManager;
import com.aldavio.clientstartup.mode.ModeManager;
import com.aldavio.clientstartup.mode.ModeManager.AldavioMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client launcher's run modes: PRO from the entitlement that the COM stand-in reads,
 * BYPASS_PM and DEFAULT.
 */
public class ModeTest {

    @TempDir
    static File dir;
    static int port;
    static int externalAuthenticationPort;

    @BeforeAll
    static void startServers() throws Exception {
        port = startServer(dir, settingsJson(false, dir.getPath(), "[]"));
        // The second call points standin.settings at a new file, so each server depends on the
        // settings it loaded when it started.
        externalAuthenticationPort = startServer(dir, settingsJson(true, dir.getPath(), "[]"));
        System.setProperty("LoginHost", "127.0.0.1");
    }

    @AfterEach
    void reset() throws Exception {
        disposeAll();
        System.clearProperty("entitlement.file");
        LoginFrameUtil.removeInvalidRMIConnection();
    }

    static void entitlement(String json) throws Exception {
        File file = new File(dir, "entitlement.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("entitlement.file", file.getPath());
    }

    static LoginFrame launch(int serverPort) throws Throwable {
        System.setProperty("LoginPort", String.valueOf(serverPort));
        return LauncherTestSupport.launch(LoginFrameMediator::main, null);
    }

    static AldavioMode mode(String... keysAndValues) throws Exception {
        Map<String, String> properties = new HashMap<String, String>();
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ModeManager.getMode(properties);
    }

    @Test
    void modeRules() throws Exception {
        assertEquals(AldavioMode.DEFAULT, mode());
        assertEquals(AldavioMode.DEFAULT, mode("USERNAME", "jdoe"));
        // Any of external authentication, hidden login fields, or a user name given with a
        // password gives BYPASS_PM; a user name alone stays DEFAULT.
        assertEquals(AldavioMode.BYPASS_PM, mode("IS_EXTERNAL_AUTHENTICATION_ENABLED", "true"));
        assertEquals(AldavioMode.BYPASS_PM, mode("HIDE_LOGIN_FIELDS", "on"));
        assertEquals(AldavioMode.BYPASS_PM, mode("USERNAME", "jdoe", "PASSWORD", "pw"));

        // An access list holding this code gives PRO when no credentials are passed, but
        // credentials still win, as the next check shows. Another code, a top-level array or a
        // missing file falls back to DEFAULT.
        entitlement("{\"someone\": {\"accessList\": [\"00PWP\"]}}");
        assertEquals(AldavioMode.PRO, mode());
        assertEquals(AldavioMode.BYPASS_PM, mode("USERNAME", "jdoe", "PASSWORD", "pw"));
        entitlement("{\"someone\": {\"accessList\": [\"00ABC\"]}}");
        assertEquals(AldavioMode.DEFAULT, mode());
        entitlement("[]");
        assertEquals(AldavioMode.DEFAULT, mode());
        System.setProperty("entitlement.file", new File(dir, "missing.json").getPath());
        assertEquals(AldavioMode.DEFAULT, mode());
    }

    @Test
    void proModeLogsInAsEntitledUser() throws Throwable {
        // The entitlement names the settings user whose password is empty; the window logs in with
        // its control panel hidden, and the status gives the full name, the subID and the mode.
        entitlement("{\"ACME-FDS\": {\"accessList\": []}}");
        LoginFrame frame = launch(port);
        assertEquals("FactSet EMS", frame.getTitle());
        assertFalse(onEdt(() -> frame.controlPanel.isVisible()));
        awaitStatus(frame, "ClientStartupProcess started: user Pro User (S300, mode PRO)");
        assertEquals(" ", onEdt(() -> frame.copyrightLabel.getText()));
        assertEquals("ACME-FDS", FactSetEntitlementManager.getInstance().getFactSetEntitlement().getUserName());

        // A name the server does not know ends in the error status rather than a login.
        entitlement("{\"GHOST-FDS\": {\"accessList\": []}}");
        LoginFrame unknown = launch(port);
        awaitStatus(unknown, "There was an error logging in, please contact your firm administrator");
    }

    @Test
    void bypassModeOffersNoPasswordChange() throws Throwable {
        // Against the external-authentication server the expired password is reported, but the
        // regular panel stays with its fields enabled, so no forced change is offered.
        LoginFrame frame = launch(externalAuthenticationPort);
        login(frame, "asmith", "Expired1");
        awaitStatus(frame, "Password Expired");
        assertEquals(ControlPanel.REGULAR_PASSWORD_PANEL, frame.getControlCode());
        assertTrue(fieldsEnabled(frame));
    }
}
