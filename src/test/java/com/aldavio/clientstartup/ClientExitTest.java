/*
 * Checks, in a separate JVM, that sending WINDOW_CLOSING to the client login window ends that
 * process with status 0. CloseWindow is the child's main class: it opens the window, posts the
 * close on the event thread, then sleeps 30 seconds and exits with 3, so a result of 3 means the
 * close left the process running.
 */
package com.aldavio.clientstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Closing the login window ends the program: a second JVM opens the client launcher (in-process
 * authenticator, default settings) and closes its window.
 */
public class ClientExitTest {

    public static class CloseWindow {
        public static void main(String[] args) throws Throwable {
            LoginFrame frame = LauncherTestSupport.launch(LoginFrameMediator::main, null);
            EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            // Reached only if closing did not end the JVM; the exit code 3 then fails the parent's
            // assertion.
            Thread.sleep(30000);
            System.exit(3);
        }
    }

    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        // The child runs with the same Java installation and class path as the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), CloseWindow.class.getName())
                .inheritIO().start();
        // The 60 second limit is above the child's 30 second sleep, so a hung close still yields
        // an exit value.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }
}
