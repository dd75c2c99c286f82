/*
 * Stand-in for the Java 8 JDK interface sun.rmi.transport.proxy.RMISocketInfo, which Java 9 and
 * later dropped. Only what HttpsSendSocket uses.
 */
package sun.rmi.transport.proxy;

public interface RMISocketInfo {
    boolean isReusable();
}
