package com.aldavio.clientstartup;

import java.net.URL;

/**
 * Implementations receive the login frame and the authentication result in a single call.
 */
public abstract interface IClientStartupProcess
{
  public abstract void startup(String[] args, int[] values, ILoginFrame loginFrame, boolean firstFlag, URL[] urls, boolean secondFlag, boolean thirdFlag, AuthenticationResult authenticationResult);
}
