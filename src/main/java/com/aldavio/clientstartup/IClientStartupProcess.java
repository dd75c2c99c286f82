package com.aldavio.clientstartup;

import java.net.URL;

/**
 * Implementations receive the login frame and the authentication result in a single call.
 */
public interface IClientStartupProcess
{
  public void startup(String[] hosts, int[] ports, ILoginFrame loginFrame, boolean downloadFromServer, URL[] jarURLs, boolean rmiSslEnabled, boolean startLocate, AuthenticationResult authenticationResult);
}
