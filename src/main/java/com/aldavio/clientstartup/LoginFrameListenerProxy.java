package com.aldavio.clientstartup;

import java.awt.EventQueue;

/**
 * Keeps listener work off the event dispatch thread. Calls made there run on a new thread and
 * return at once; calls from other threads run synchronously.
 */
public class LoginFrameListenerProxy
  implements ILoginFrameListener
{
  private ILoginFrameListener loginFrameListener;

  public LoginFrameListenerProxy(ILoginFrameListener loginFrameListener)
  {
    this.loginFrameListener = loginFrameListener;
  }

  public void questionForRule()
  {
    if (EventQueue.isDispatchThread()) {
      // Each call gets its own thread, so two calls from the event thread may finish in either
      // order.
      new Thread() {
        public void run() {
          LoginFrameListenerProxy.this.loginFrameListener.questionForRule();
        }
      }
      .start();
    }
    else
      this.loginFrameListener.questionForRule();
  }

  public void changePassword(String userName, String oldPassword, String newPassword)
  {
    if (EventQueue.isDispatchThread()) {
      new Thread() {
        public void run() {
          LoginFrameListenerProxy.this.loginFrameListener.changePassword(userName, oldPassword, newPassword);
        }
      }
      .start();
    }
    else
      this.loginFrameListener.changePassword(userName, oldPassword, newPassword);
  }

  public void exit()
  {
    if (EventQueue.isDispatchThread()) {
      new Thread() {
        public void run() {
          LoginFrameListenerProxy.this.loginFrameListener.exit();
        }
      }
      .start();
    }
    else
      this.loginFrameListener.exit();
  }

  public void login(String userName, String password, boolean startLocate)
  {
    if (EventQueue.isDispatchThread()) {
      new Thread() {
        public void run() {
          LoginFrameListenerProxy.this.loginFrameListener.login(userName, password, startLocate);
        }
      }
      .start();
    }
    else
      this.loginFrameListener.login(userName, password, startLocate);
  }
}
