/*
 * Finds the IUserAuthenticator used for login from system properties and keeps it in one static
 * cache shared by both prepare methods, so whichever runs first decides what the other returns
 * until removeInvalidRMIConnection clears it. For protocol https it first installs, once per JVM,
 * an SSL factory for HttpsURLConnection and an RMI socket factory that tunnels RMI connections
 * through HTTPS; for ssl it turns on RMIUtil's SSL mode. Both prepare methods are synchronized on
 * the class and are the only callers of that setup.
 */
package com.aldavio.clientstartup;

import com.aldavio.clientstartup.rmi.RMIUtil;

import java.io.IOException;
import java.net.Authenticator;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import sun.rmi.transport.proxy.RMIHttpToCGISocketFactory;

public class LoginFrameUtil {
	/**
	 * Guards the setup because RMISocketFactory.setSocketFactory throws an IOException once a
	 * factory is already set.
	 */
	private static boolean initializedRMIOverHttps = false;
	private static SSLSocketFactory defaultSSLSocketFactory; // Save default SSL Socket Factory of the currently-using VM
	private static SSLSocketFactory sslSocketFactory; // Keep SocketFactory for further use
	private static IUserAuthenticator userAuthenticator = null;
	private static boolean rmiSslEnabled[] = new boolean[1];

	public static boolean isInitializedRMIOverHttps() {
		return initializedRMIOverHttps;
	}

	private static void initializeRMIOverHttps(final int httpsPort)
			throws Throwable {
		if (initializedRMIOverHttps) {
			return;
		}
		initializedRMIOverHttps = true;
		// NO AUTHENTICATION
		Authenticator.setDefault(new Authenticator() {
		});

		// Use the platform's default trust managers to validate certificate chains
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new SecureRandom());

		// The previous default is kept before it is replaced; both getters return null until this
		// method has run.
		sslSocketFactory = sc.getSocketFactory();
		defaultSSLSocketFactory = HttpsURLConnection
				.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		HttpsURLConnection.setFollowRedirects(true);

		// Create and set a RMISocketFactory object
		RMISocketFactory rmiSocketFactory = new RMIHttpToCGISocketFactory() {
			// The RMI target port travels as the forward value: port 1099 with httpsPort 8443
			// becomes an HTTPS request to port 8443 with forward=1099.
			public Socket createSocket(String host, int port) throws IOException {
				System.out.println("create socket to "+host+":"+ port);
				URL url = new URL("https", host, httpsPort, "/aldavio/rmiservlethandler?forward=" + port);
				return new HttpsSendSocket(host, port, url);
			}

			public ServerSocket createServerSocket(int port) throws IOException {
				return super.createServerSocket(port);
			}
		};

		RMISocketFactory.setSocketFactory(rmiSocketFactory);
	}

	public static SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	public static SSLSocketFactory getDefaultSSLSocketFactory() {
		return defaultSSLSocketFactory;
	}

	/**
	 * Makes the next prepare call read the properties and resolve the authenticator again.
	 */
	public static synchronized void removeInvalidRMIConnection() {
		userAuthenticator = null;
	}

	public static boolean isRmiSslEnabled() {
		return rmiSslEnabled[0];
	}

	public synchronized static IUserAuthenticator prepareRMIConnection()
			throws Throwable {
		if (userAuthenticator != null) {
			return userAuthenticator;
		}
		rmiSslEnabled[0] = false;
		String loginHost = System.getProperty("LoginHost");
		String loginPort = System.getProperty("LoginPort");
		// Any other protocol value, or none, gets no extra setup before the registry lookup.
		if (loginHost != null && loginPort != null) {
			String loginProtocol = System.getProperty("LoginProtocol");
			if ("https".equals(loginProtocol)) {
				// A missing LoginHttpsPort makes Integer.parseInt throw NumberFormatException, and
				// nothing is cached.
				int httpsPort = Integer.parseInt(System
						.getProperty("LoginHttpsPort"));
				initializeRMIOverHttps(httpsPort);
			} else if ("ssl".equals(loginProtocol)) {
				rmiSslEnabled[0] = true;
				RMIUtil.setRmiSslEnabled(true);
			}
			Registry rmiRegistry = RMIUtil.getRegistry(loginHost, Integer
					.parseInt(loginPort));
			userAuthenticator = (IUserAuthenticator) rmiRegistry
					.lookup("RemoteUserAuthenticator");
		} else {
			// no remote login host configured: create a local authenticator
			userAuthenticator = (IUserAuthenticator) Class.forName(
					"com.indigo.basketserver.UserAuthenticator").newInstance();
		}

		return userAuthenticator;
	}

	/**
	 * Reads remoteAuthenticationPort instead of LoginPort, looks up ConfigUserAuthenticator and
	 * has no local fallback.
	 */
	public synchronized static IUserAuthenticator prepareConfigRMIConnection() throws Throwable {
		if (userAuthenticator != null) {
			return userAuthenticator;
		}
		String REMOTE_OBJECT_NAME = "ConfigUserAuthenticator";
		System.out
				.println("Attempting to fetch remote Authenticator for config, Name : "
						+ REMOTE_OBJECT_NAME);
		rmiSslEnabled[0] = false;
		String loginHost = System.getProperty("LoginHost");
		String rmiPort = System
				.getProperty("remoteAuthenticationPort");
		String loginProtocol = System.getProperty("LoginProtocol");
		if ("https".equals(loginProtocol)) {

			final int httpsPort = Integer.parseInt(System.getProperty("LoginHttpsPort"));

			initializeRMIOverHttps(httpsPort);
		} else if ("ssl".equals(loginProtocol)) {
			rmiSslEnabled[0] = true;
			RMIUtil.setRmiSslEnabled(true);
		}
		Registry rmiRegistry = RMIUtil.getRegistry(loginHost, Integer
				.parseInt(rmiPort));
		userAuthenticator = (IUserAuthenticator) rmiRegistry.lookup(REMOTE_OBJECT_NAME);
		return userAuthenticator;
	}
}
