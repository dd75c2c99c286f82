/*
 * Stand-in for the JACOB COM bridge (com.jacob.com) together with the entitlement COM object that
 * ProModeManager reaches through it; both exist only on Windows. The COM object answers from the
 * file named by the system property entitlement.file; without that property the COM class is
 * absent, as on a machine that lacks it, and the constructor throws ComException.
 */
package com.jacob.com;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Dispatch {

    private final String kind;
    private final Object state;

    public Dispatch(String progId) {
        String entitlementFile = System.getProperty("entitlement.file");
        if (entitlementFile == null) {
            throw new ComException("Can't find COM class " + progId);
        }
        this.kind = "executor";
        this.state = new File(entitlementFile);
    }

    private Dispatch(String kind, Object state) {
        this.kind = kind;
        this.state = state;
    }

    public static Variant call(Dispatch dispatch, String name, Object... args) {
        return dispatch.invoke(name, args);
    }

    private Variant invoke(String name, Object[] args) {
        if ("executor".equals(kind) && "createRequest".equals(name)) {
            return new Variant(new Dispatch("request", state));
        }
        if ("request".equals(kind) && "disallowCachedResponse".equals(name)) {
            return new Variant(null);
        }
        if ("executor".equals(kind) && "execute".equals(name)) {
            return new Variant(new Dispatch("response", read(((Dispatch) args[0]).state)));
        }
        if ("response".equals(kind)) {
            String data = (String) state;
            if ("dataAsString".equals(name)) {
                return new Variant(data == null ? "" : data);
            } else if ("requestSucceeded".equals(name)) {
                return new Variant(data != null);
            } else if ("statusCode".equals(name)) {
                return new Variant(data != null ? 200 : 404);
            } else if ("statusText".equals(name)) {
                return new Variant(data != null ? "OK" : "Not Found");
            }
        }
        throw new ComException("Unknown name " + name + " on " + kind);
    }

    /** The file's text, or null when it cannot be read. */
    private static String read(Object file) {
        try {
            return new String(Files.readAllBytes(((File) file).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
