package com.aldavio.clientstartup;

import com.aldavio.clientstartup.mode.ModeManager;

import java.rmi.Remote;
import java.util.List;
import java.util.Set;

/**
 * A remote interface: every method declares Exception, which covers RemoteException, and every
 * argument and result must be serializable.
 */
public interface IUserAuthenticator extends Remote
{
  /**
   * The two overloads differ only in their last parameter.
   */
  public AuthenticationResult authenticate(String subID, String password, Set localIpSet, String localHostName, boolean downloadJars, ModeManager.AldavioMode mode)
    throws Exception;

  public AuthenticationResult authenticate(String subID, String password, Set localIpSet, String localHostName, boolean downloadJars, boolean passwordManagementRequired)
    throws Exception;

  public String getSubID(String userName)
    throws Exception;

  public PMStatusMessage changePassword(String subID, String oldPassword, String newPassword)
    throws Exception;

  public boolean isExternalAuthenticationEnabled()
    throws Exception;

  public List<String> getPasswordRules(String subID)
    throws Exception;
}
