package com.aldavio.clientstartup;

import java.awt.Image;
import java.util.List;

import javax.swing.Icon;

public interface ILoginFrame
{
  public static final String CHANGE_PASSWORD_LINK_TEXT = "Change Password";
  /**
   * Values for setBackgroundImage(int). ControlPanel passes 1 when showing the forced-change panel
   * and 2 when showing the regular panel.
   */
  public static final int PLAIN_BACKGROUND = 1;
  public static final int PROMPT_BACKGROUND = 2;

  public void setFrameIcon(Image image);

  public void setBackgroundImage(Icon icon);

  public void setBackgroundImage(int backgroundType);

  public void setStatusMessage(String message);

  public void setCopyright(String copyright);

  public void setProgress(int progress);

  public void setMinimumProgress(int minimum);

  public void setMaximumProgress(int maximum);

  public void setProgressBarIndeterminate(boolean indeterminate);

  public void setLoginButtonEnabled(boolean enabled);

  public void setUserName(String userName);

  public void setPassword(String password);

  public void setLocateGoingToStart(boolean startLocate);

  public void reset();

  public void disposeLoginFrame();

  public void displayMessage(String title, String message, int messageType);

  public void setLoginControlVisible(boolean visible);

  public void goToRegularScreen();

  public void goToForceScreen();

  public void goToForceExitState();

  public void stayAndEnableAll();

  public int getControlCode();

  public boolean isBubbleOn();

  public void switchOnBubbleTip(List<String> messages);

  public void switchOffBubbleTip();
}
