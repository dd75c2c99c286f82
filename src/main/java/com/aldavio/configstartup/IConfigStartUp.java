/*
 * Contract for the start-up class the login mediator loads by name after authentication, receiving
 * server hosts, matching ports and the login frame.
 */
package com.aldavio.configstartup;

import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.ILoginFrame;

import java.net.URL;

public interface IConfigStartUp {
    public void startup(String[] hosts, int[] ports, ILoginFrame loginFrame,
            boolean downloadFromServer, URL[] jarURLs, boolean rmiSslEnabled, boolean startLocate,
            AuthenticationResult authenticationResult);
}
