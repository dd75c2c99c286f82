/*
 * Helpers for the launcher tests that start an authenticator server, open a login window and drive
 * it. A settings JSON is written to a file and named by the standin.settings property, the
 * UserAuthenticatorServer is started on a freshly chosen port, and a launcher main is run until
 * its new login window shows. Every read or action on Swing components goes through onEdt, which
 * runs the work on the event dispatch thread and rethrows its exception on the caller. await polls
 * a condition every 100 ms for up to 30 seconds. Callers start a server before launch, launch
 * before status, login or saveNewPassword, and call disposeAll afterwards; system properties set
 * here are JVM-wide and reach later launches.
 */
package com.aldavio.clientstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.indigo.basketserver.Settings;
import com.indigo.basketserver.UserAuthenticatorServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JToolTip;

/**
 * Starts the stand-in server on a free port with test settings, launches a login window as the
 * launchers' main does, and reads and drives it on the event dispatch thread.
 */
public class LauncherTestSupport {

    /**
     * Users: jdoe (good), asmith (password expired); a policy of 8 to 20 characters with alpha,
     * numeric, upper and lower case or special characters.
     */
    public static String settingsJson(boolean externalAuthentication, String rootDirectory, String resources) {
        // The text is not strict JSON, with unquoted keys and single quotes. Backslashes in
        // rootDirectory become forward slashes, so a path such as C:\tmp\x arrives as C:/tmp/x
        // with no escape sequences. resources is inserted as raw text, so callers pass an array
        // literal such as "[]". The policy of 8 to 20 characters is the source of the length
        // sentence that awaitRules looks for.
        return "{externalAuthentication: " + externalAuthentication + ", users: ["
                + "{name: 'jdoe', subID: 'S100', password: 'Secret12', firstName: 'John', lastName: 'Doe'},"
                + "{name: 'asmith', subID: 'S200', password: 'Expired1', status: 'PASSWORD_EXPIRED', firstName: 'Anna', lastName: 'Smith'},"
                + "{name: 'ACME-FDS', subID: 'S300', password: '', firstName: 'Pro', lastName: 'User'}],"
                + "policy: {minPasswordLength: 8, maxPasswordLength: 20, minAlphaLength: 1, minNumericLength: 1,"
                + " minUppercaseLength: 1, minLowercaseLength: 1, minSpecialCharacterLength: 1, specialCharacterOption: 'Or'},"
                + "basketServers: ['127.0.0.1:9001', '127.0.0.1:9002'], rootDirectory: '" + rootDirectory.replace('\\', '/')
                + "', httpPort: 0, resources: " + resources + "}";
    }

    /** Starts the server with these settings, written to dir, and returns its registry port. */
    public static int startServer(File dir, String settingsJson) throws Exception {
        // The settings file and property are in place before Settings.load is called below.
        useSettings(dir, settingsJson);
        int port = freePort();
        UserAuthenticatorServer.start(port, Settings.load());
        return port;
    }

    /** Points the stand-in authenticator at these settings, written to dir. */
    public static void useSettings(File dir, String settingsJson) throws Exception {
        // System.nanoTime in the name gives each call its own file, so two servers started in one
        // directory, as in ModeTest, do not overwrite each other's settings.
        File settingsFile = new File(dir, "settings-" + System.nanoTime() + ".json");
        Files.write(settingsFile.toPath(), settingsJson.getBytes(StandardCharsets.UTF_8));
        // The property is JVM-wide, so the last call decides which file it names.
        System.setProperty("standin.settings", settingsFile.getPath());
    }

    /**
     * Binding port 0 lets the operating system pick an unused port, and the socket closes when the
     * try block ends, so the number is handed back unbound for the caller to use.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds a jar with one UTF-8 text entry; closing the stream at the end of the try block
     * finishes the archive before the file is returned.
     */
    public static File jar(File file, String entryName, String content) throws Exception {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new JarEntry(entryName));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Runs main and returns the new login window once it shows. */
    public static LoginFrame launch(MainMethod main, String options) throws Throwable {
        // Snapshot of the frames that exist before main runs, so a window left showing by an
        // earlier launch is not taken for the new one.
        final java.util.Set<Frame> before = new java.util.HashSet<Frame>(java.util.Arrays.asList(Frame.getFrames()));
        // With null options main gets an empty array; otherwise it gets two arguments, "launcher"
        // and the options string.
        main.run(options == null ? new String[0] : new String[] { "launcher", options });
        final AtomicReference<LoginFrame> found = new AtomicReference<LoginFrame>();
        // Polls because main may create the window later than it returns; a frame counts only if
        // it is a LoginFrame, is showing and was absent from the snapshot.
        await("a new login window", () -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof LoginFrame && frame.isShowing() && !before.contains(frame)) {
                    found.set((LoginFrame) frame);
                    return true;
                }
            }
            return false;
        });
        // An empty task sent through invokeAndWait returns only after every event queued before it
        // has run.
        onEdt(() -> null); // lets the launcher's queued start-up finish
        return found.get();
    }

    /**
     * Lets a launcher's static main be passed as LoginFrameMediator::main, with any Throwable
     * allowed through.
     */
    public interface MainMethod {
        void run(String[] args) throws Throwable;
    }

    /**
     * Disposes every frame in the JVM, not only those opened by these helpers, on the event
     * dispatch thread.
     */
    public static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
            return null;
        });
    }

    /**
     * Only Exception is caught inside the task; an Error thrown there leaves invokeAndWait wrapped
     * in an InvocationTargetException.
     */
    public static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            // The caught exception object itself is rethrown, so callers see its own type and
            // message rather than a wrapper.
            throw failure.get();
        }
        return result.get();
    }

    public static void await(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once;
        // otherwise the wait gives up after 30000 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an assertion error, which is what ends the loop on timeout.
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    public static String status(LoginFrame frame) throws Exception {
        return onEdt(() -> frame.statusLabel.getText());
    }

    /** Waits until the status line holds the text and the frame's queued updates have run. */
    public static void awaitStatus(LoginFrame frame, String text) throws Exception {
        // The description reads the status once, before waiting, so a timeout message shows the
        // status as it was at the start.
        await("status '" + text + "', last '" + status(frame) + "'", () -> {
            try {
                // contains allows a longer status text to match; an exception counts as "not yet"
                // and the poll goes on.
                return status(frame).contains(text);
            } catch (Exception e) {
                return false;
            }
        });
        // The pause and the empty task that follows let updates queued after the text appeared,
        // such as a panel switch, finish before the caller asserts.
        Thread.sleep(200);
        onEdt(() -> null);
    }

    /**
     * Filling both fields and clicking happen in one task on the event dispatch thread; the
     * server's answer arrives later, so callers follow with awaitStatus.
     */
    public static void login(LoginFrame frame, String userName, String password) throws Exception {
        onEdt(() -> {
            frame.controlPanel.getRegularPasswordPanel().getUserNameTextField().setText(userName);
            frame.controlPanel.getRegularPasswordPanel().getPasswordField().setText(password);
            frame.controlPanel.getRegularPasswordPanel().getLoginButton().doClick();
            return null;
        });
    }

    public static void saveNewPassword(LoginFrame frame, String newPassword, String confirmation) throws Exception {
        onEdt(() -> {
            ForcedPasswordChangePanel panel = frame.controlPanel.getForcedPasswordChangePanel();
            panel.getNewPasswordTextField().setText(newPassword);
            panel.getConfirmNewPasswordField().setText(confirmation);
            panel.doClick();
            return null;
        });
    }

    /** Waits for the balloon with the server's password rules. */
    public static void awaitRules(LoginFrame frame) throws Exception {
        await("the rules balloon", () -> {
            try {
                // Needs both the balloon flag and a showing tool tip holding the length sentence
                // produced by the 8 to 20 policy in settingsJson.
                return onEdt(() -> frame.isBubbleOn() && bubbleText().contains("The password must contain from 8 to 20 characters."));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Walks every window, shown or not; collectTips keeps only tool tips that are showing, joined
     * without separators.
     */
    static String bubbleText() {
        StringBuilder text = new StringBuilder();
        for (Window window : Window.getWindows()) {
            collectTips(window, text);
        }
        return text.toString();
    }

    /**
     * Depth-first walk of the component tree, appending each showing tool tip's text.
     */
    private static void collectTips(Component component, StringBuilder text) {
        if (component instanceof JToolTip && component.isShowing()) {
            text.append(((JToolTip) component).getTipText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectTips(child, text);
            }
        }
    }

    /**
     * The user name field stands for all the input fields of the regular panel.
     */
    public static boolean fieldsEnabled(LoginFrame frame) throws Exception {
        return onEdt(() -> frame.controlPanel.getRegularPasswordPanel().getUserNameTextField().isEnabled());
    }

    /** A trust store that is no key store makes the SSL set-up fail at start: the window says so. */
    public static LoginFrame launchWithUnreadableTrustStore(MainMethod main, File dir) throws Throwable {
        File notAKeyStore = new File(dir, "not-a-key-store");
        Files.write(notAKeyStore.toPath(), "no key store".getBytes(StandardCharsets.UTF_8));
        // Set before launch so the SSL set-up reads this file; the finally block clears it even
        // when an assertion fails, so later launches in the JVM do not inherit it.
        System.setProperty("javax.net.ssl.trustStore", notAKeyStore.getPath());
        try {
            LoginFrame frame = launch(main, null);
            awaitStatus(frame, "ERROR: Initialization failure.");
            // The window stays open, but its fields are disabled.
            assertFalse(fieldsEnabled(frame));
            return frame;
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
        }
    }

    /**
     * The forced password change as a user makes it: "?" shows the rules, a broken rule is
     * refused and keeps the panel, a good password is saved and the login is made again.
     */
    public static void changeExpiredPassword(LoginFrame frame, String startedText) throws Exception {
        // The expired user's current password from settingsJson; the server answers that it has
        // expired.
        login(frame, "asmith", "Expired1");
        awaitStatus(frame, "Password Expired");
        assertEquals(ControlPanel.FORCED_PASSWORD_CHANGE_PANEL, (int) onEdt(() -> frame.getControlCode()));

        onEdt(() -> {
            frame.controlPanel.getForcedPasswordChangePanel().questionButtonActionPerformed(null);
            return null;
        });
        awaitRules(frame);

        // The two entries differ only in the last digit, so the mismatch is reported before any
        // rule is checked.
        saveNewPassword(frame, "Newpass12", "Newpass13");
        awaitStatus(frame, "New password and confirmation do not match.");

        // "abcdefgh" has 8 characters, meeting the length rule, but holds no digit and no upper
        // case letter, so it is refused and the panel stays open with its field enabled for
        // another try.
        saveNewPassword(frame, "abcdefgh", "abcdefgh");
        awaitStatus(frame, "Password does not meet requirements. See tool tip for errors.");
        assertEquals(ControlPanel.FORCED_PASSWORD_CHANGE_PANEL, (int) onEdt(() -> frame.getControlCode()));
        assertTrue(onEdt(() -> frame.controlPanel.getForcedPasswordChangePanel().getNewPasswordTextField().isEnabled()));

        // "Newpass12" has 9 characters with upper case, lower case and digits; it is saved, the
        // login is made again, and the status shows startedText followed by the user's full name.
        saveNewPassword(frame, "Newpass12", "Newpass12");
        awaitStatus(frame, startedText + ": user Anna Smith");
    }
}
