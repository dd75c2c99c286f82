/*
 * Stand-in for the JACOB COM bridge (com.jacob.com), which needs Windows COM. See Dispatch.
 */
package com.jacob.com;

public class ComThread {

    /** No COM resources are held by the stand-in, so there is nothing to release. */
    public static void Release() {
    }
}
