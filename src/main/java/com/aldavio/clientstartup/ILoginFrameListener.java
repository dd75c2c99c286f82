package com.aldavio.clientstartup;

/**
 * Wrapped by LoginFrameListenerProxy so that event-thread callers hand work to a new thread.
 */
public interface ILoginFrameListener
{
  public void login(String userName, String password, boolean startLocate);

  public void changePassword(String userName, String oldPassword, String newPassword);

  public void questionForRule();

  public void exit();
}
