package com.aldavio.clientstartup;

import java.awt.Image;
import java.util.List;

import javax.swing.Icon;

public abstract interface ILoginFrame
{
  public static final String CHANGE_PASSWORD_LINK_TEXT = "Change Password";
  /**
   * Values for setBackgroundImage(int). ControlPanel passes 1 when showing the forced-change panel
   * and 2 when showing the regular panel.
   */
  public static final int PLAIN_BACKGROUND = 1;
  public static final int PROMPT_BACKGROUND = 2;

  public abstract void setFrameIcon(Image image);

  public abstract void setBackgroundImage(Icon icon);

  public abstract void setBackgroundImage(int backgroundType);

  public abstract void setStatusMessage(String message);

  public abstract void setCopyright(String copyright);

  public abstract void setProgress(int progress);

  public abstract void setMinimumProgress(int minimum);

  public abstract void setMaximumProgress(int maximum);

  public abstract void setProgressBarIndeterminate(boolean indeterminate);

  public abstract void setLoginButtonEnabled(boolean enabled);

  public abstract void setUserName(String userName);

  public abstract void setPassword(String password);

  public abstract void setLocateGoingToStart(boolean startLocate);

  public abstract void reset();

  public abstract void disposeLoginFrame();

  public abstract void displayMessage(String title, String message, int messageType);

  public abstract void setLoginControlVisible(boolean visible);

  public abstract void goToRegularScreen();

  public abstract void goToForceScreen();

  public abstract void goToForceExitState();

  public abstract void stayAndEnableAll();

  public abstract int getControlCode();

  public abstract boolean isBubbleOn();

  public abstract void switchOnBubbleTip(List<String> messages);

  public abstract void switchOffBubbleTip();
}
