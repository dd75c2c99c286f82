package com.aldavio.clientstartup;

/**
 * Wrapped by LoginFrameListenerProxy so that event-thread callers hand work to a new thread.
 */
public abstract interface ILoginFrameListener
{
  public abstract void login(String userName, String password, boolean startLocate);

  public abstract void changePassword(String userName, String oldPassword, String newPassword);

  public abstract void questionForRule();

  public abstract void exit();
}
