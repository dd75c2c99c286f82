package com.aldavio.clientstartup;

import java.io.FileNotFoundException;

/**
 * Subclass of FileNotFoundException, so handlers for that or for IOException also catch it.
 */
public class JarNotFoundException extends FileNotFoundException
{
  private static final long serialVersionUID = 1L;

  public JarNotFoundException(String message)
  {
    super(message);
  }
}
