/*
 * Stand-in for the JACOB COM bridge (com.jacob.com), which needs Windows COM. See Dispatch.
 */
package com.jacob.com;

public class ComException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ComException(String message) {
        super(message);
    }
}
