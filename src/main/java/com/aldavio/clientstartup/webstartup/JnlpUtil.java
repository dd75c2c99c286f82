package com.aldavio.clientstartup.webstartup;

import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.ILoginFrame;
import com.aldavio.clientstartup.ResourceDescriptor;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.UIManager;

/**
 * Common JNLP utility routines
 */
public class JnlpUtil {

  /**
   * Converts system properties prefixed with "jnlp." to non-prefixed versions.
   */
  public static void convertJnlpPrefixedSystemProperties() {
    /*
     * modifying the same collection being iterated could cause possible
     * exceptions, so we copy all first
     */
    Map<String, String> newProps = new HashMap<String, String>();

    Properties systemProperties = System.getProperties();

    Set<Object> keySet = systemProperties.keySet();

    for (Object keyObj : keySet) {
      if (!(keyObj instanceof String)) {
        continue;
      }
      String key = (String) keyObj;
      if (key.startsWith("jnlp.")) {
        String subKey = key.replaceFirst("jnlp.", " ");
        subKey = subKey.trim();
        String value = System.getProperty(key);
        // don't actually modify here, may cause exception bc of concurrent
        // modification during iteration
        newProps.put(subKey, value);
      }
    }

    // get around concurrent modification issue
    for (String key : newProps.keySet()) {
      System.setProperty(key, newProps.get(key));
    }
  }

  /**
   * Sets up the SSL connection to validate certificates against the platform's trust store.
   *
   * @throws Exception on error
   */
  public static void initializeSSLConnection() throws Exception {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(
        TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);

    // Initialize the SSLContext to work with our trust managers.
    SSLContext sc = SSLContext.getInstance("SSL");
    sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());

    // override System defaults with our SSL Context
    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
  }

  /**
   * Loads an image from the class path.
   *
   * @param resourceName the resource to load
   * @return the image, or null if it is missing or cannot be read
   */
  public static Image loadImage(String resourceName) {
    URL url = JnlpUtil.class.getClassLoader().getResource(resourceName);
    if (url == null) {
      return null;
    }

    try {
      return ImageIO.read(url);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Returns true if the HIDE_LOGIN_FIELDS property is on.
   * @return
   */
  public static boolean isHideLoginFields(Map<String, String> propertiesMap) {
	  boolean returnvalue = false;
	  String hideloginfieldsString = propertiesMap.get("HIDE_LOGIN_FIELDS");
	  if (hideloginfieldsString != null) {
		  hideloginfieldsString = hideloginfieldsString.trim();
		  if (isTrue(hideloginfieldsString)) {
			  returnvalue = true;
		  }
	  }
	  
	  return returnvalue;
  }

  /**
   * Returns true if both the USERNAME and PASSWORD properties are specified.
   * @return
   */
  public static boolean isLoginFieldsDisabled(Map<String, String> propertiesMap) {
	  boolean returnvalue = false;
	  String username = propertiesMap.get("USERNAME");
	  String password = propertiesMap.get("PASSWORD");
	  if ( (username != null) && (password != null) ) {
		  returnvalue = true;
	  }
	  return returnvalue;
  }
  
  /**
   * Returns true for "YES", "TRUE" or "ON", ignoring case.
   */
  public static boolean isTrue(String value) {
    return "YES".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value)
        || "ON".equalsIgnoreCase(value);
  }

  /**
   * Registers the UI delegates and installs the look and feel.
   */
  public static void initLookAndFeel(ClassLoader classLoader) {
    try {
      UIManager.put("ComboBoxUI", "com.indigo.ui.plaf.SteppedComboBoxUI");
      UIManager.put("AldavioInternalFrameUI",
          "com.indigo.ui.plaf.AldavioInternalFrameUI");
      UIManager.put("TabbedPaneUI", "com.indigo.ui.plaf.AldavioTabbedPaneUI");
      UIManager.put("PopupListUI", "com.indigo.ui.plaf.PopupListUI");
      UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

      UIManager.put("ClassLoader", classLoader);
      UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
    }
    catch (Throwable t) {
      System.out.println("JnlpUtil initLookAndFeel " + t.getMessage());
      t.printStackTrace();
    }
  }

  public static Set getLocalIpSet() throws UnknownHostException {
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    InetAddress[] localInets = InetAddress.getAllByName(localHostName);
    
    return new HashSet<InetAddress>(Arrays.asList(localInets));
  }
  
  public static String getLocalHostName() throws UnknownHostException{
	  return InetAddress.getLocalHost().getHostName();
  }

  /**
   * Creates the directory and any missing parents.
   */
  static void makeDirectory(File dir) {
    if (dir == null) {
      return;
    }

    if (dir.exists()) {
      return;
    }

    makeDirectory(dir.getParentFile());

    boolean result = dir.mkdir();
    if (!result) {
      throw new RuntimeException("Folder " + dir + " not accessible");
    }
  }

  /**
   * Returns true if conf/basketserver.txt exists below the given root.
   */
  static boolean basketServerTextFileExists(String rootDir) {
    return new File(rootDir + File.separator + "conf" + File.separator
        + "basketserver.txt").exists();
  }
  
  /**
   * Downloads the given resource from the network and stores it in the local machine.
   * 
   * @param startTime - The time the download started
   * @param readSoFar - Number of bytes downloaded so far
   * @param totalSize - Total size of all bytes to be downloaded
   * @param serverResourceDescriptor - The resource to download
   * @param loginFrame - The login frame used by the UI
   * @param downloadBuffer - The buffer to use while downloading resources
   * @return true if successful, false otherwise
   */
  public static boolean downloadResource(final long startTime, final long readSoFar,
          final long totalSize, final ResourceDescriptor serverResourceDescriptor,
          final ILoginFrame loginFrame, final byte[] downloadBuffer) {
    
    InputStream is = null;
    OutputStream os = null;
    
    try {
      File outputFile = new File(serverResourceDescriptor.getPath());

      // make sure file does not exist
      if (outputFile.exists()) {
        outputFile.delete();
      }

      File parentFile = outputFile.getParentFile();
      if (parentFile != null) {
        parentFile.mkdirs();
      }

      os = new FileOutputStream(outputFile);
      URL url = new URL(serverResourceDescriptor.getURL());
      is = url.openStream();
      
      long currentSize = 0;

      final long fileSize = serverResourceDescriptor.getSize();

      int bytesRead = 0;
      final String fileName = extractFileName(serverResourceDescriptor.getURL());

      while (true) {
        bytesRead = is.read(downloadBuffer);
        if (bytesRead < 0) break;
        if (bytesRead > 0) {
          os.write(downloadBuffer, 0, bytesRead);

          currentSize += bytesRead;

          double totalPercent = ((double) (readSoFar + currentSize) / totalSize);
          int currentPercent = (int) (100 * currentSize / fileSize);
          
          loginFrame.setProgress((int) (1024.0 * totalPercent));

          StringBuilder sb = new StringBuilder();
          appendDuration(startTime, totalPercent, sb);

          sb.append(" [").append(currentPercent).append("%] ").append(fileName);

          loginFrame.setStatusMessage(sb.toString());
        }
      }

      return true;
    } catch (Throwable t) {
      System.out.println("JnlpUtil downloadResource " + t.getMessage());
      t.printStackTrace();

      return false;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Throwable ignore) {
        }
      }

      if (os != null) {
        try {
          os.close();
        } catch (Throwable ignore) {
        }
      }
    }
  }
  
  static String extractFileName(String url) {
    int end = url.lastIndexOf("/");
    if ((end < 0) || (end + 1 >= url.length())) return url.trim();
    
    return url.substring(end + 1).trim();
  }
  
  public static void appendDuration(long startTime, double totalPercent, StringBuilder sb) {
    // estimate the time remaining from the elapsed time and the progress
    double durationSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
    long totalSeconds = (long) (durationSeconds / totalPercent);
    long secondsRemaining = Math.max(0, totalSeconds - ((long) durationSeconds));

    long seconds = secondsRemaining % 60;
    long minutes = secondsRemaining / 60;

    sb.append("[");
    if (minutes < 10) sb.append("0");
    sb.append(minutes).append(":");
    if (seconds < 10) sb.append("0");
    sb.append(seconds).append("]");    
  }
  
  static void extractNativeJars(AuthenticationResult authenticationResult) throws Throwable {
    // extract native dll's from jars
    StringBuilder javaLibraryPath = new StringBuilder();
    List<ResourceDescriptor> serverResourceDescriptors = authenticationResult.getResourceDescriptors();

    for (ResourceDescriptor serverResourceDescriptor : serverResourceDescriptors) {
      if (serverResourceDescriptor.getExtractPath() != null) {
        if (javaLibraryPath.length() > 0)
          javaLibraryPath.append(";");
        javaLibraryPath.append(serverResourceDescriptor.getExtractPath());
        extractNativeJar(serverResourceDescriptor);
      }
    }
    
    System.setProperty("java.library.path", javaLibraryPath.toString());
    // reset the cached library path so the new java.library.path is picked up; Java 9 and later
    // keep no such field, and the extracted libraries stay reachable through NativeLibraryUtils
    try {
      Field field = ClassLoader.class.getDeclaredField("sys_paths");
      if (!field.isAccessible()) {
        field.setAccessible(true);
      }
      field.set(ClassLoader.class, null);
    } catch (NoSuchFieldException e) {
      System.out.println("JnlpUtil extractNativeJars: no sys_paths to reset");
    }
  }

  private static void extractNativeJar(ResourceDescriptor serverResourceDescriptor)
      throws Throwable {
    File extractPath = new File(serverResourceDescriptor.getExtractPath());
    if (!extractPath.exists()) {
      extractPath.mkdirs();
    }

    File file = new File(serverResourceDescriptor.getPath());
    if (!file.exists()) {
      return;
    }

    try (JarInputStream jarInputStream = new JarInputStream(new FileInputStream(file))) {
      JarEntry entry = null;
      while ((entry = jarInputStream.getNextJarEntry()) != null) {
        File f = extractFileFromNativeJar(serverResourceDescriptor.getExtractPath(),
            jarInputStream, entry);
        if (f != null) {
          try {
            String name = f.getName(); // assume no ./ in jar entry name

            int extensionIndex = name.indexOf(".");
            if (extensionIndex >= 0) {
              name = name.substring(0, extensionIndex);
              // assume no arch prefix in native library name
            }

            NativeLibraryUtils.addToMap(name, f.getCanonicalPath());
            System.out.println(name + "=" + f.getCanonicalPath());
          }
          catch (Exception e) {
            System.out.println("Unable to process library " + f.getCanonicalPath());
            e.printStackTrace();
          }
        }
      }
    }
  }

  private static File extractFileFromNativeJar(String extractDir,
      JarInputStream inputStream, JarEntry entry) throws Throwable {
    if (entry.getName().indexOf("META-INF") >= 0) {
      return null;
    }
    if (!new File(extractDir, entry.getName()).getCanonicalFile().toPath()
        .startsWith(new File(extractDir).getCanonicalFile().toPath())) {
      throw new IOException("Jar entry " + entry.getName() + " lies outside " + extractDir);
    }

    createExtractedFilePath(extractDir, entry.getName());

    File file = new File(extractDir, entry.getName());
    file.createNewFile();
    if (file.isDirectory()) {
      return file;
    }

    try {
      try (FileOutputStream outputStream = new FileOutputStream(file)) {
        byte[] bytes = new byte[1024 * 1024];
        int length = 0;
        while ((length = inputStream.read(bytes)) >= 0) {
          outputStream.write(bytes, 0, length);
        }
      }
    } finally {
      inputStream.closeEntry();
    }

    return file;
  }

  private static void createExtractedFilePath(String extractDir, String entryName) throws Throwable {
    int slashIdx = entryName.lastIndexOf('/');
    if (slashIdx >= 0) {
      String firstPath = entryName.substring(0, slashIdx);
      File dir = new File(extractDir, firstPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
    }
  }  
}
