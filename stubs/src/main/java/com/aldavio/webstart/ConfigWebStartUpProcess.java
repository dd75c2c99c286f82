/*
 * Stand-in for the configuration client that the configuration launcher starts after a login. It
 * reports what it was handed, as ClientStartupProcess does, and nothing more.
 */
package com.aldavio.webstart;

import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.ILoginFrame;
import com.aldavio.clientstartup.ResourceDescriptor;
import com.aldavio.configstartup.IConfigStartUp;
import com.indigo.main.ClientStartupProcess;

import java.net.URL;

public class ConfigWebStartUpProcess implements IConfigStartUp {

    public void startup(String[] hosts, int[] ports, ILoginFrame loginFrame, boolean downloadFromServer,
            URL[] jarURLs, boolean rmiSslEnabled, boolean startLocate, AuthenticationResult authenticationResult) {
        StringBuilder report = new StringBuilder("ConfigWebStartUpProcess started: ");
        report.append(ClientStartupProcess.describe(hosts, ports, downloadFromServer, jarURLs, authenticationResult));
        report.append(", root ").append(authenticationResult.getRootDirectory());
        for (ResourceDescriptor resource : authenticationResult.getResourceDescriptors()) {
            report.append(", ").append(resource.getPath());
        }
        System.out.println(report);
        loginFrame.setStatusMessage(report.toString());
    }
}
