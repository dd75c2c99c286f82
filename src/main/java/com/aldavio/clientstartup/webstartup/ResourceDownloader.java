/*
 * Prepares a client install under the authentication result's root directory, brings its jar cache
 * in line with the server's resource list, and starts a startup class from those jars.
 * downloadJarsAndLaunch creates the directory tree and reads conf/resourcecache.txt into
 * descriptors. It deletes local files the server no longer lists, downloads each missing resource
 * with progress shown on the login frame, and rewrites the cache file. It then builds a class
 * loader over the server jars plus the ext directory and clears matching Web Start cache entries
 * through WebStartCacheManager. Finally it invokes the startup method reflectively on a new
 * thread, switching the JVM-wide HTTPS socket factory once before the downloads and once before
 * launch.
 */
package com.aldavio.clientstartup.webstartup;

import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.BasketServerDescriptor;
import com.aldavio.clientstartup.DynamicInvocationHandler;
import com.aldavio.clientstartup.ILoginFrame;
import com.aldavio.clientstartup.LoginFrameMediator;
import com.aldavio.clientstartup.LoginFrameUtil;
import com.aldavio.clientstartup.ResourceDescriptor;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jnlp.DownloadService2;
import javax.jnlp.DownloadService2.ResourceSpec;
import javax.net.ssl.HttpsURLConnection;

public class ResourceDownloader {
  /**
   * Single instance, created on the first getInstance call.
   */
  private static ResourceDownloader resourceDownloader = null;
  /**
   * Scratch buffer handed to JnlpUtil.downloadResource; it exists only during the download loop
   * and is released afterwards.
   */
  private byte[] downloadBuffer;

  private ResourceDownloader() {
  }

  public static ResourceDownloader getInstance () {
    if (resourceDownloader == null) {
      resourceDownloader = new ResourceDownloader();
    }
    return resourceDownloader;
  }

  /**
   * @return false if there is no classpath or a download was canceled; true otherwise.
   */
  public boolean downloadJarsAndLaunch(AuthenticationResult authenticationResult, boolean rmiSslEnabled, boolean locateStart, ILoginFrame loginFrame, boolean isDownloadJars, String startUpClass) throws Throwable {
    // Downloads use the default SSL factory; the other factory replaces it only after downloads
    // finish.
    if (LoginFrameUtil.isInitializedRMIOverHttps()) {
      // Set JVM default SslSocketFactory
      HttpsURLConnection.setDefaultSSLSocketFactory(LoginFrameUtil.getDefaultSSLSocketFactory());
    }
    String rootDir = authenticationResult.getRootDirectory();
    // Any failure here stops startup but still returns true, so the caller does not read it as a
    // cancel; the message goes to the login frame.
    try {
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"bin"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"conf"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"data"+File.separator+"workspace"+File.separator+"ext"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"lib"+File.separator+"client.war"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"lib"+File.separator+"external.war"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"lib"+File.separator+"plugin.war"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"lib"+File.separator+"hotfix.war"));
      JnlpUtil.makeDirectory(new File(rootDir+File.separator+"lib"+File.separator+"aldavio.war"));      
    } catch (Exception e) {
      loginFrame.setStatusMessage(e.getMessage());
      System.out.println("LoginFrameMediator downloadJarsAndLaunch "+e.getMessage());
      e.printStackTrace();
      return true;
    }
    // A root that JnlpUtil identifies as a basket server root is refused, again returning true.
    if (JnlpUtil.basketServerTextFileExists(rootDir)) {
      loginFrame.setStatusMessage("Client cannot be started with same root as Basket Server.");
      return true;
    }

    List<ResourceDescriptor> serverResourceDescriptors = authenticationResult.getResourceDescriptors();
    List<ResourceDescriptor> localResourceDescriptors = Collections.synchronizedList(new ArrayList<ResourceDescriptor>());
    if (serverResourceDescriptors == null || serverResourceDescriptors.size() == 0) {
      System.out.println("No classpath.");
      return false;
    } else {
      // Holds one descriptor per line in the form written by toString, parsed back through the
      // String constructor; blank lines are skipped.
      File resourceCacheFile = new File(rootDir+File.separator+"conf"+File.separator+"resourcecache.txt");
      if (resourceCacheFile.exists()) {
        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new FileReader(resourceCacheFile));
          String input = null;
          while ((input = reader.readLine()) != null) {
            System.out.println("Read: "+input);
            input = input.trim();
            if (input.length() > 0) {
              localResourceDescriptors.add(new ResourceDescriptor(input));
            }
          }
        } catch (Throwable t) {
          System.out.println("JnlpUtil downloadJarsAndLaunch "+t.getMessage());
          t.printStackTrace();
          // A read error discards everything read, so every server resource is treated as uncached
          // and downloaded again.
          localResourceDescriptors.clear();
        } finally {
          if (reader != null) try {reader.close();} catch (Throwable t2) { /* Ignore. */ }
        }
      } else System.out.println("Can't find resourcecache.txt");

      // Missing entries are collected first and removed after the loop, because removing inside a
      // for-each over the list would throw ConcurrentModificationException.
      List<ResourceDescriptor> uncachedResources = new ArrayList<ResourceDescriptor>();
      for (ResourceDescriptor localResourceDescriptor : localResourceDescriptors) {
        System.out.println("Local (1): "+localResourceDescriptor);
        File file = new File(localResourceDescriptor.getPath());
        if (!file.exists()) {
          System.out.println("Can't find: "+file);
          uncachedResources.add(localResourceDescriptor);
        }
      }
      localResourceDescriptors.removeAll(uncachedResources); // Their files are missing.
      uncachedResources = null;

      // Remove any locally cached files that aren't in the server classpath list
      for (ResourceDescriptor localResourceDescriptor : localResourceDescriptors) {
        System.out.println("Local: "+localResourceDescriptor);
        // Membership uses ResourceDescriptor.equals, so a cached entry that no longer matches any
        // server entry has its file deleted; the status message appears only if the delete
        // succeeds.
        if (!serverResourceDescriptors.contains(localResourceDescriptor)) {
          if (localResourceDescriptor.getPath() != null && new File(localResourceDescriptor.getPath()).delete()) {
            loginFrame.setStatusMessage("Removing "+JnlpUtil.extractFileName(localResourceDescriptor.getURL()));
            System.out.println("removing (1): "+new File(localResourceDescriptor.getPath()));
          }
        }
      }

      // Remove stale copies of missing files and total the size to download
      long totalSize = 0;
      for (ResourceDescriptor serverResourceDescriptor : serverResourceDescriptors) {
        System.out.println("Server: "+serverResourceDescriptor);
        // A server entry absent from the cache may still have an old file at its path, which is
        // deleted before download. Example: server lists A (100, cached), B (300) and C (200),
        // giving totalSize 500.
        if (!localResourceDescriptors.contains(serverResourceDescriptor)) {
          if (serverResourceDescriptor.getPath() != null && new File(serverResourceDescriptor.getPath()).delete()) {
            loginFrame.setStatusMessage("Removing "+JnlpUtil.extractFileName(serverResourceDescriptor.getURL()));
            System.out.println("removing (2): "+new File(serverResourceDescriptor.getPath()));
          }
          totalSize += serverResourceDescriptor.getSize();
        }
      }

      // Download any missing files from the server classpath list
      List<ResourceSpec> resourceSpecList = new ArrayList<ResourceSpec>();
      long currentSize = 0;
      // 102,400-byte buffer.
      downloadBuffer = new byte[10240*10];
      loginFrame.setMinimumProgress(0);
      // The progress bar uses a fixed 0 to 1024 range whatever totalSize is; currentSize and
      // totalSize are passed to the download call.
      loginFrame.setMaximumProgress(1024);
      long startTime = System.currentTimeMillis();
      for (ResourceDescriptor serverResourceDescriptor : serverResourceDescriptors) {
        if (!localResourceDescriptors.contains(serverResourceDescriptor)) {
          // currentSize is the amount done before this resource. A false result abandons the
          // launch with false, leaving resourcecache.txt unchanged.
          if (!JnlpUtil.downloadResource(startTime, currentSize, totalSize, serverResourceDescriptor, loginFrame, downloadBuffer)) return false;
          // Each downloaded URL is recorded as a JAR spec so its Web Start cache copy can be
          // removed below.
          resourceSpecList.add(new ResourceSpec(serverResourceDescriptor.getURL(), null, DownloadService2.JAR));
          currentSize += serverResourceDescriptor.getSize();
        }
      }
      downloadBuffer = null;

      // Rewrite the resource cache info.
      {
        PrintWriter writer = null;
        try {
          // The whole server list is written, not only new downloads; write errors are logged and
          // startup continues.
          writer = new PrintWriter(resourceCacheFile);
          for (ResourceDescriptor serverResourceDescriptor : serverResourceDescriptors)
            writer.println(serverResourceDescriptor.toString());
        } catch (Throwable t) {
          System.out.println("LoginFrameMediator downloadJarsAndLaunch "+t.getMessage());
          t.printStackTrace();
        } finally {
          if (writer != null) try {writer.close();} catch (Throwable t2) { /* Ignore. */ }
        }
      }

      // Extract the native jars
      JnlpUtil.extractNativeJars(authenticationResult);
      
      if (LoginFrameUtil.isInitializedRMIOverHttps()) {
        // Set reference sslSocketFactory as default in JVM
        HttpsURLConnection.setDefaultSSLSocketFactory(LoginFrameUtil.getSslSocketFactory());
      }
      // Collect the basket server hosts and ports
      List<BasketServerDescriptor> basketServerDescriptors = authenticationResult.getBasketServerDescriptors();
      // Parallel arrays: index i of hosts and ports come from the same descriptor, and an empty
      // descriptor list gives empty arrays.
      String[] hosts = new String[basketServerDescriptors.size()];
      int[] ports = new int[basketServerDescriptors.size()];
      for (int i = basketServerDescriptors.size() - 1; i >= 0; i--) {
        BasketServerDescriptor basketServerDescriptor = basketServerDescriptors.get(i);
        hosts[i] = basketServerDescriptor.getHost();
        ports[i] = basketServerDescriptor.getPort();
      }
      // Load local resource classpath
      List<URL> urlList = new ArrayList<URL>();
      // Class path order follows the server list, with ext files appended after it.
      for (int i = 0; i < serverResourceDescriptors.size(); i++) {
        urlList.add(new File(serverResourceDescriptors.get(i).getPath()).toURI().toURL());
      }
      // Load the ext directory.
      File[] extFiles = new File(rootDir+File.separator+"data"+File.separator+"workspace"+
          File.separator+"ext").listFiles();
      // Ext files are added in whatever order listFiles returns.
      for (File extFile : extFiles)
        urlList.add(extFile.toURI().toURL());
      final URL[] urls = urlList.toArray(new URL[urlList.size()]);
      // The new loader's parent is the loader that loaded JnlpUtil.
      URLClassLoader urlClassLoader = new LoginFrameMediator.CustomClassLoader(urls, JnlpUtil.class.getClassLoader());
      final Class<?> clientStartupProcessClass = urlClassLoader.loadClass(startUpClass);
      final Object clientStartupProcess = clientStartupProcessClass.newInstance();
      // ILoginFrame is loaded again through the new loader so the proxy implements the interface
      // type the startup method's signature names, wrapping loginFrame in a
      // DynamicInvocationHandler.
      final Class<?> iLoginFrameClass = urlClassLoader.loadClass("com.aldavio.clientstartup.ILoginFrame");
      final Object loginFrameWrapper = Proxy.newProxyInstance(urlClassLoader, new Class[] {iLoginFrameClass}, new DynamicInvocationHandler(loginFrame));
      
      // First removes every Web Start cached jar under the codebase, then the specific downloaded
      // ones; failures in either step are only printed.
      try {
          WebStartCacheManager.getInstance().clearWebStartCache();
      } catch (Throwable t) {
          t.printStackTrace();
      }
      
      if (resourceSpecList.size() > 0) {
          try {
              ResourceSpec[] resourceSpec = resourceSpecList.toArray(new ResourceSpec[resourceSpecList.size()]);
              WebStartCacheManager.getInstance().clearWebStartCache(resourceSpec);
          } catch (Throwable t) {
              t.printStackTrace();
          }
      }
      // Startup runs on its own thread; any failure, including a missing startup method, is
      // printed and reported on loginFrame, and the progress bar is set back to determinate.
      Thread thread = new Thread(new Runnable() {
        public void run() {
          try { // Preload the UI delegate classes before startup.
            Class.forName("com.indigo.ui.plaf.SteppedComboBoxUI", true, urlClassLoader);
            Class.forName("com.indigo.ui.plaf.AldavioInternalFrameUI", true, urlClassLoader);
            Class.forName("com.indigo.ui.plaf.AldavioTabbedPaneUI", true, urlClassLoader);
            Class.forName("com.indigo.ui.plaf.PopupListUI", true, urlClassLoader);

            JnlpUtil.initLookAndFeel(urlClassLoader);
            // The parameter types must match the startup method's declaration exactly; the boolean
            // arguments are boxed and unboxed by reflection.
            clientStartupProcessClass.getMethod("startup", 
                                                   new Class<?>[] { String[].class, int[].class, iLoginFrameClass, Boolean.TYPE, URL[].class, Boolean.TYPE, Boolean.TYPE, AuthenticationResult.class }).invoke(clientStartupProcess,
                                                                                                                                                                                                  new Object[] { hosts,
                                                   ports, loginFrameWrapper, isDownloadJars, urls, rmiSslEnabled, locateStart, authenticationResult });
          } catch (Throwable t) {
            t.printStackTrace();
            System.out.println("JnlpUtil downloadJarsAndLaunch "+t.getMessage());
            loginFrame.setStatusMessage("ERROR: Authentication connection failure.");
            loginFrame.setProgressBarIndeterminate(false);
          }
        }
      }, "WebStartupProcessThread");
      
      // The context loader is set on both the startup thread and the AWT event thread;
      // invokeAndWait blocks until the event thread has it, before the startup thread begins.
      thread.setContextClassLoader(urlClassLoader);
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          Thread.currentThread().setContextClassLoader(urlClassLoader);
        }
      });
      thread.start();
      // Returns as soon as the thread starts, without waiting for startup to finish.
      return true;
    }
  }
}
