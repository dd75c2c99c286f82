/*
 * Runs RMIUtil on a free local port. createRegistry on a port that already has a registry returns
 * one that sees the same bindings, and getRegistry reaches it too. getRegistry on a port with no
 * registry throws RemoteException itself, before any lookup. Echo and EchoImpl give an object to
 * export and call through the registry.
 */
package com.aldavio.clientstartup.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static com.aldavio.clientstartup.LauncherTestSupport.freePort;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

import org.junit.jupiter.api.Test;

/**
 * Creating or finding a registry and exporting an object, plain RMI.
 */
public class RMIUtilTest {

    /**
     * Public, extending Remote, and with each method declaring RemoteException, as RMI requires of
     * a remote interface.
     */
    public interface Echo extends Remote {
        String echo(String text) throws RemoteException;
    }

    static class EchoImpl implements Echo {
        public String echo(String text) {
            return "echo " + text;
        }
    }

    @Test
    void createdRegistryIsFoundAgainAndServesExportedObject() throws Exception {
        int port = freePort();
        Registry created = RMIUtil.createRegistry("127.0.0.1", port);
        EchoImpl echo = new EchoImpl();
        // Port 0 exports the object on an anonymous port.
        created.rebind("echo", RMIUtil.exportObject(echo, 0));
        // a second export of the same object replaces the first
        created.rebind("echo", RMIUtil.exportObject(echo, 0));

        // The registry already runs on this port, so this call finds it rather than failing on the
        // bound port.
        Registry found = RMIUtil.createRegistry("127.0.0.1", port);
        assertEquals("echo hi", ((Echo) found.lookup("echo")).echo("hi"));
        assertEquals("echo again", ((Echo) RMIUtil.getRegistry("127.0.0.1", port).lookup("echo")).echo("again"));
    }

    @Test
    void missingRegistryFailsAtOnce() throws Exception {
        int port = freePort();
        assertThrows(RemoteException.class, () -> RMIUtil.getRegistry("127.0.0.1", port));
    }
}
