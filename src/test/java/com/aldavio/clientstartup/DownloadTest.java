/*
 * Tests the client launcher's download path against a server offering two jars, the second
 * unpacked into bin. Web Start services are replaced by dynamic proxies whose calls go to webStart
 * and are recorded in webStartCalls. The methods run in order on one shared root folder: a first
 * download, then a cache pass that keeps, refetches and removes files, then refusals for a basket
 * server root and a missing resource, and last a native entry whose path leads out of its folder.
 * Each later step depends on the files and cache list the earlier ones left.
 */
package com.aldavio.clientstartup;

import static com.aldavio.clientstartup.LauncherTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.clientstartup.webstartup.NativeLibraryUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.jnlp.DownloadService2;
import javax.jnlp.DownloadService2.ResourceSpec;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Download and launch: the client launcher with LoginDownloadJars=true fetches the server's
 * resources into the root directory and starts the client from them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DownloadTest {

    @TempDir
    static File dir;
    static File root;
    static File servedClient;
    static File servedNatives;

    @BeforeAll
    static void startServer() throws Exception {
        // The root is not created here; the first login must create it and everything under it.
        root = new File(dir, "root");
        File served = new File(dir, "served");
        served.mkdirs();
        servedClient = jar(new File(served, "client.jar"), "client.txt", "client 1");
        servedNatives = jar(new File(served, "natives.jar"), "libdemo.so", "native library");
        // Each resource maps a file in the server folder to a path under the root; extractPath
        // makes the natives jar unpack into bin.
        String resources = "[{file: 'served/client.jar', path: 'lib/client.war/client.jar'},"
                + " {file: 'served/natives.jar', path: 'lib/client.war/natives.jar', extractPath: 'bin'}]";
        int port = LauncherTestSupport.startServer(dir, settingsJson(false, root.getPath(), resources));
        System.setProperty("LoginHost", "127.0.0.1");
        System.setProperty("LoginPort", String.valueOf(port));
        System.setProperty("LoginDownloadJars", "true");
        // Any javax.jnlp service name is answered with a proxy implementing that interface; a name
        // that is not a loadable class gives UnavailableServiceException.
        ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
            public Object lookup(String name) throws UnavailableServiceException {
                try {
                    return Proxy.newProxyInstance(DownloadTest.class.getClassLoader(), new Class[] { Class.forName(name) }, DownloadTest::webStart);
                } catch (ClassNotFoundException e) {
                    throw new UnavailableServiceException(name);
                }
            }

            public String[] getServiceNames() {
                return null;
            }
        });
    }

    /**
     * One entry per Web Start call, method name then its argument, shared across the ordered
     * tests.
     */
    static final List<String> webStartCalls = new ArrayList<String>();

    /** Web Start's services, with the application's code base at the root of its server. */
    static Object webStart(Object proxy, Method method, Object[] args) throws Exception {
        // No arguments record an empty string, a ResourceSpec records its URL, and any other first
        // argument is recorded as it is.
        Object arg = args == null ? "" : args[0] instanceof ResourceSpec ? ((ResourceSpec) args[0]).getUrl() : args[0];
        webStartCalls.add(method.getName() + " " + arg);
        switch (method.getName()) {
            case "getCodeBase": return new URL("http://127.0.0.1:8080/");
            // Reports one cached jar, old.jar, so the launcher's removal of resources it no longer
            // lists can be checked.
            case "getCachedResources": return new ResourceSpec[] { new ResourceSpec("http://127.0.0.1:8080/old.jar", null, DownloadService2.JAR) };
            case "isResourceCached": return true;
            default: return null;
        }
    }

    @AfterEach
    void closeWindows() throws Exception {
        disposeAll();
    }

    static LoginFrame launchAndLogin() throws Throwable {
        return launch(LoginFrameMediator::main, "USERNAME=jdoe,PASSWORD=Secret12");
    }

    static File local(String path) {
        return new File(root, path);
    }

    @Test
    @Order(1)
    void firstLoginDownloadsExtractsAndLaunches() throws Throwable {
        LoginFrame frame = launchAndLogin();
        awaitStatus(frame, "ClientStartupProcess started: user John Doe (S100, mode BYPASS_PM), basket servers "
                + "127.0.0.1:9001 127.0.0.1:9002, downloaded true, jars 2, thread WebStartupProcessThread");

        assertEquals(servedClient.length(), local("lib/client.war/client.jar").length());
        assertEquals(servedNatives.length(), local("lib/client.war/natives.jar").length());
        // The cache list holds one line per downloaded resource; the natives line ends with its
        // local path, length, modification time and extraction folder.
        List<String> cache = Files.readAllLines(local("conf/resourcecache.txt").toPath());
        assertEquals(2, cache.size());
        assertTrue(cache.get(1).endsWith("lib/client.war/natives.jar," + servedNatives.length() + ","
                + servedNatives.lastModified() + "," + local("bin").getPath()), cache.get(1));

        File library = local("bin/libdemo.so");
        assertEquals("native library", new String(Files.readAllBytes(library.toPath()), StandardCharsets.UTF_8));
        // The library is looked up by name without its file suffix.
        assertEquals(library.getCanonicalPath(), NativeLibraryUtils.getLibraryPath("libdemo"));
        assertEquals("com.jgoodies.looks.plastic.PlasticXPLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
        // The launcher asked Web Start for all cached resources under its code base and removed
        // the old one.
        assertTrue(webStartCalls.contains("getCachedResources http://127.0.0.1:8080/.*"), webStartCalls.toString());
        assertTrue(webStartCalls.contains("removeResource http://127.0.0.1:8080/old.jar"), webStartCalls.toString());
    }

    @Test
    @Order(2)
    void cacheKeepsUnchangedFetchesChangedAndRemovesUnlisted() throws Throwable {
        // A fixed timestamp far from now shows which local files were rewritten.
        long old = 1000000000000L;
        local("lib/client.war/client.jar").setLastModified(old);
        local("lib/client.war/natives.jar").setLastModified(old);
        File unlisted = local("lib/unlisted.jar");
        Files.write(unlisted.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        // Adds a cache line for a file that the server does not list, so the next login should
        // delete it.
        Files.write(local("conf/resourcecache.txt").toPath(),
                ("http://127.0.0.1:1/unlisted.jar," + unlisted.getPath() + ",5,1\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // Rewriting the served client changes its size and time, so only that jar should be
        // fetched again.
        jar(servedClient, "client.txt", "client 2, changed");

        LoginFrame frame = launchAndLogin();
        awaitStatus(frame, "downloaded true, jars 2, thread WebStartupProcessThread");

        assertNotEquals(old, local("lib/client.war/client.jar").lastModified());
        assertEquals(servedClient.length(), local("lib/client.war/client.jar").length());
        // The unchanged natives jar kept its old timestamp, so it was not downloaded again.
        assertEquals(old, local("lib/client.war/natives.jar").lastModified());
        assertFalse(unlisted.exists());
        // The unlisted line is dropped, leaving one line per served resource.
        assertEquals(2, Files.readAllLines(local("conf/resourcecache.txt").toPath()).size());
    }

    @Test
    @Order(3)
    void basketServerRootAndMissingResourceAreRefused() throws Throwable {
        File basketServerText = local("conf/basketserver.txt");
        // An empty file is enough: its presence alone marks the root as a basket server root.
        Files.write(basketServerText.toPath(), new byte[0]);
        LoginFrame frame = launchAndLogin();
        awaitStatus(frame, "Client cannot be started with same root as Basket Server.");
        assertTrue(basketServerText.delete());

        // With the natives jar gone from the server folder, the download of that resource fails.
        assertTrue(servedNatives.delete());
        LoginFrame failed = launchAndLogin();
        awaitStatus(failed, "Failed to download resources.");
    }

    @Test
    @Order(4)
    void nativeEntryOutsideItsFolderIsRefused() throws Throwable {
        // The entry's path climbs out of bin, so extraction would land at the root itself.
        jar(servedNatives, "../escaped.so", "native library");
        LoginFrame frame = launchAndLogin();
        awaitStatus(frame, "ERROR: Authentication connection failure.");
        // The login fails and no file is written outside the extraction folder.
        assertFalse(local("escaped.so").exists());
    }
}
