package com.aldavio.clientstartup.webstartup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains a mapping of native library system names to their absolute path names
 */
public class NativeLibraryUtils {

  private static Map<String, String> dllToAbsolutePathMap = Collections.synchronizedMap(new HashMap<String, String>());
  
  public static void addToMap(String libraryName, String path) {
    dllToAbsolutePathMap.put(libraryName, path);
  }
  
  public static String getLibraryPath(String libraryName) {
    return dllToAbsolutePathMap.get(libraryName);
  }
}
