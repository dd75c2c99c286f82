package com.aldavio.clientstartup;

/**
 * Lets Enter on a container press whichever default button is currently showing.
 */
public interface DoClickable
{
  public void doClick();
}
