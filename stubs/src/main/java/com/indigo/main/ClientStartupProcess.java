/*
 * Stand-in for the client application that the client launcher starts after a login. It reports
 * what it was handed, on standard output and in the login frame's status line, and nothing more.
 */
package com.indigo.main;

import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.IClientStartupProcess;
import com.aldavio.clientstartup.ILoginFrame;
import com.aldavio.clientstartup.Profile;

import java.net.URL;

public class ClientStartupProcess implements IClientStartupProcess {

    public void startup(String[] hosts, int[] ports, ILoginFrame loginFrame, boolean downloadFromServer,
            URL[] jarURLs, boolean rmiSslEnabled, boolean startLocate, AuthenticationResult authenticationResult) {
        String report = "ClientStartupProcess started: " + describe(hosts, ports, downloadFromServer, jarURLs,
                authenticationResult);
        System.out.println(report);
        loginFrame.setStatusMessage(report);
    }

    /** Shared with the configuration client's stand-in. */
    public static String describe(String[] hosts, int[] ports, boolean downloadFromServer, URL[] jarURLs,
            AuthenticationResult authenticationResult) {
        StringBuilder sb = new StringBuilder();
        Profile profile = authenticationResult.getUserProfile();
        if (profile != null) {
            sb.append("user ").append(profile.getFirstName()).append(' ').append(profile.getLastName())
                    .append(" (").append(profile.getSubId()).append(", mode ").append(profile.getRunMode()).append("), ");
        }
        sb.append("basket servers");
        for (int i = 0; i < hosts.length; i++) {
            sb.append(' ').append(hosts[i]).append(':').append(ports[i]);
        }
        sb.append(", downloaded ").append(downloadFromServer);
        sb.append(", jars ").append(jarURLs == null ? 0 : jarURLs.length);
        sb.append(", thread ").append(Thread.currentThread().getName());
        return sb.toString();
    }
}
