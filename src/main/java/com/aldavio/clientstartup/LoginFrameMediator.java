/*
 * Starts the client's login window and carries out the login, password-rule and password-change
 * requests the window sends back to it. The constructor turns on SSL, asks the remote
 * authenticator whether external authentication is on, installs a policy and security manager, and
 * reads key=value options from the second command-line argument. It then picks a run mode from
 * those options and sets up and shows the frame, sometimes starting a login by itself. A login
 * resolves the user's subID, hashes it with the password and authenticates over RMI, with one
 * reconnect-and-retry, before starting the client. questionForRule and changePassword reuse the
 * subID stored by the last login, so they only work once a login has resolved it.
 */
package com.aldavio.clientstartup;

import com.aldavio.clientstartup.mode.ModeManager;
import com.aldavio.clientstartup.mode.AldavioModeUtils;
import com.aldavio.clientstartup.security.ClassLoaderPolicy;
import com.aldavio.clientstartup.security.RestrictiveSecurityManager;
import com.aldavio.clientstartup.webstartup.JnlpUtil;
import com.aldavio.clientstartup.webstartup.ResourceDownloader;

import java.awt.EventQueue;
import java.awt.Image;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Receives the frame's callbacks through a LoginFrameListenerProxy; the constructor is private, so
 * main is the only place an instance is made.
 */
public class LoginFrameMediator implements ILoginFrameListener {

	/**
	 * Proxy around the real LoginFrame; most status and state calls go through it, while showing
	 * the frame, setting the password-management flag and starting auto-login go to the raw frame.
	 */
	private ILoginFrame loginFrame;
	private LoginScreenStateController loginScreenStateController;
	/**
	 * Set on the event thread just before the frame starts an automatic login, so that one login
	 * call skips the blank-field checks; login clears it again.
	 */
	private boolean isAutoLogin = false;
	/**
	 * Recomputed on every login from the LoginDownloadJars system property.
	 */
	private boolean isDownloadJars;
	private ModeManager.AldavioMode modeToRun = null;
	/**
	 * Worked out once from the run mode in the constructor and passed on to the frame.
	 */
	private volatile boolean passwordManagementRequired = true;
	/**
	 * Empty until login resolves it; questionForRule and changePassword send whatever value it
	 * holds.
	 */
	private String subID = "";

	/**
	 * Class loader whose getResource prefers the system class loader over its own URLs.
	 */
	public static class CustomClassLoader extends URLClassLoader {

		private URL[] urls = new URL[0];

		public CustomClassLoader(URL[] URLs, ClassLoader loader) {
			super(URLs, loader);
		}

		/*
		 * Looks in the system class loader first, then in this loader's own URLs.
		 */
		public URL getResource(String name) {
			URL result = ClassLoader.getSystemClassLoader().getResource(name);
			if (result != null) {
				return result;
			}
			if ((result = findResource(name)) != null) {
				return result;
			}
			// Neither loader found the name, so the miss is logged and null is returned instead of
			// throwing.
			System.out.println("LoginFrameMediator " + "-- Could not find resource " + name);
			return null;
		}

		public URL[] getURLs() {
			return urls;
		}
	}

	/**
	 * The order matters: SSL comes first, then the authenticator is queried, then the policy and
	 * security manager are installed, and the frame is shown last on the event thread.
	 */
	private LoginFrameMediator(String[] args) throws Throwable {
		JnlpUtil.convertJnlpPrefixedSystemProperties();
		try {
			JnlpUtil.initializeSSLConnection();
		} catch (Exception ex) {
			final LoginFrame frame = new LoginFrame();
			frame.setLoginFrameListener(new LoginFrameListenerProxy(this));
			loginFrame = new LoginFrameProxy(frame);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					frame.setVisible(true);
				}
			});
			loginFrame.setStatusMessage("ERROR: Initialization failure.");
			loginFrame.goToForceExitState();
			System.out.println("LoginFrameMediator constructor " + ex.getMessage());
			ex.printStackTrace();
			return;
		}

		// The authenticator is needed here only for its external-authentication flag, which goes
		// into the options used to choose the mode.
		IUserAuthenticator userAuthenticator = LoginFrameUtil.prepareRMIConnection();
        boolean externalAuthenticationEnabled = userAuthenticator.isExternalAuthenticationEnabled();
		// The policy is installed before the security manager so it is already in force when the
		// manager starts making checks.
		Policy.setPolicy(new ClassLoaderPolicy());
		System.setSecurityManager(new RestrictiveSecurityManager());
		
		final LoginFrame frame = new LoginFrame();
        loginFrame = new LoginFrameProxy(frame);
		frame.setLoginFrameListener(new LoginFrameListenerProxy(this));
		loginFrame.setStatusMessage("Enter user name and password to login.");

        Map<String,String> propertiesMap = new HashMap<String,String>();
		// Options are read only when there are exactly two arguments, and only the second is used;
		// for example " title=Demo , user=bob,x " gives TITLE=Demo and USER=bob.
		if (args != null && args.length == 2) {
			String[] inputs = args[1].split(",");
			for (int i = 0; i < inputs.length; i++) {
				// Cleanup, in case of whitespace.
				if (inputs[i] == null) {
					continue;
				}
				inputs[i] = inputs[i].trim();
				if (inputs[i].length() <= 0) {
					continue;
				}
				// Pieces that do not split into exactly two parts are dropped, so "x", "a=" and
				// "a=b=c" are all ignored.
				String[] splitInput = inputs[i].split("=");
				if (splitInput.length != 2) {
					continue;
				}
				// Keys are upper-cased so lookups such as "TITLE" and "SPLASHSCREEN" ignore case,
				// and a later duplicate key replaces an earlier one.
				propertiesMap.put(splitInput[0].trim().toUpperCase(), splitInput[1].trim());				
			}
		}
		// Put in after parsing, so it overrides any value of the same key given on the command
		// line.
		propertiesMap.put("IS_EXTERNAL_AUTHENTICATION_ENABLED", externalAuthenticationEnabled?"true":"false");
		modeToRun = ModeManager.getMode(propertiesMap);
		if (!ModeManager.AldavioMode.PRO.equals(modeToRun)) {
			StringBuffer sb = new StringBuffer();
			sb.append("\u00A9 ");
			sb.append(Calendar.getInstance().get(Calendar.YEAR));
			sb.append(" Aldavio");
			loginFrame.setCopyright(sb.toString());
		}

		Image       frameIcon = JnlpUtil.loadImage("images/icons/32x32/pw_eye_white-on-blue.png");
		String      splashScreen = propertiesMap.get("SPLASHSCREEN");
		// Stays PROMPT_BACKGROUND unless login fields are hidden and no SPLASHSCREEN is given, which
		// gives PLAIN_BACKGROUND; a splash screen image replaces either background.
		int         backgroundImageType = ILoginFrame.PROMPT_BACKGROUND;
		Icon        splashScreenIcon = null;
		boolean     loginFieldsHidden = JnlpUtil.isHideLoginFields(propertiesMap);
		boolean     loginFieldsDisabled = JnlpUtil.isLoginFieldsDisabled(propertiesMap);
		
		passwordManagementRequired = AldavioModeUtils
				.isPasswordManagementRequired(modeToRun);
		frame.setPasswordManagementRequired(passwordManagementRequired);
		
		loginScreenStateController = new LoginScreenStateController(loginFrame, new LoginState(loginFieldsDisabled, loginFieldsHidden, externalAuthenticationEnabled));

		if (splashScreen != null) {
			splashScreenIcon = new ImageIcon(JnlpUtil.loadImage(splashScreen));
		} else if(loginFieldsHidden) {

			backgroundImageType = ILoginFrame.PLAIN_BACKGROUND;
		} else {

			backgroundImageType = ILoginFrame.PROMPT_BACKGROUND;
		}


		// The frame icon is only set when the image actually loaded.
		if(frameIcon != null) {

			loginFrame.setFrameIcon(frameIcon);
		}

		if(splashScreenIcon != null) {
			loginFrame.setBackgroundImage(splashScreenIcon);
		} else {

			loginFrame.setBackgroundImage(backgroundImageType);
		}

		// Runs on the event thread after construction; it reads the same options map, so the map
		// must not be changed later.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				frame.setVisible(true);
				String title = propertiesMap.get("TITLE");
				if (title != null) {
					frame.setTitle(title);
				}
				if(loginFieldsHidden) {

					loginFrame.setLoginControlVisible(false);
				}

				String username = propertiesMap.get("USERNAME");
				String password = propertiesMap.get("PASSWORD");
				// Auto-login starts when a USERNAME option is given, or always in PRO mode, even
				// if the name and password are null.
				if (username != null || ModeManager.AldavioMode.PRO.equals(modeToRun)) {
					loginFrame.setUserName(username);
					loginFrame.setPassword(password);

					isAutoLogin = true;

					frame.startLoginAutomatically();
				}
			}
		});
	}
	
    /**
     * True for null, empty or all-whitespace strings, because trim removes the spaces before the
     * length check.
     */
    public boolean isNullOrWhitespace(String str) {
      if (str == null) return true;

      return str.trim().length() == 0;
    }
    
	/**
	 * Synchronized on the mediator, like questionForRule and changePassword, so only one request
	 * runs at a time; every failure sets a status message and returns instead of throwing.
	 */
	public synchronized void login(String userName, String password, boolean startLocate) {
		// The blank-field checks apply only to logins the user starts by hand; auto-login passes
		// the values straight on.
		if(!isAutoLogin && isNullOrWhitespace(userName)) {
			loginFrame.setStatusMessage("User name is required");
			loginFrame.reset();
			return;
		} else if(!isAutoLogin && isNullOrWhitespace(password)) {
			loginFrame.setStatusMessage("Password is required");
			loginFrame.reset();
			return;
		}
		// Cleared after validation so that only the first call after auto-login skips the checks.
		isAutoLogin = false;
		loginFrame.setStatusMessage("Authenticating user name and password...");
		
		Set localIpSet = null;
		String localHostName = null;
		
		// The local IPs and host name are collected before connecting, because authenticate needs
		// them.
		try {
			localIpSet = JnlpUtil.getLocalIpSet();
			localHostName = JnlpUtil.getLocalHostName();
		}catch (Throwable thr) {
			loginFrame.setStatusMessage("ERROR: Failed to obtain host information." );
			loginFrame.reset();
			thr.printStackTrace();
			return;
		}
		
		IUserAuthenticator userAuthenticator;
		try {
			userAuthenticator = LoginFrameUtil.prepareRMIConnection();
		}catch (Throwable thr) {
			loginFrame.setStatusMessage("Unable to obtain connection");
			loginFrame.reset();
			thr.printStackTrace();
			System.out.println("LoginFrameMediator login " + thr.getMessage());
			return;
		}
	
		try {
			// for non java web try to read from system property
			String loginDownloadJars = System.getProperty("LoginDownloadJars");
			// Only the exact string "true" turns downloading on; a missing property or "TRUE"
			// leaves it off.
			isDownloadJars = "true".equals(loginDownloadJars);
			subID = userAuthenticator.getSubID(userName );
			// A null or empty subID means the user could not be resolved; PRO mode shows a
			// different message.
			if (subID == null || subID.length() <= 0) {
                if (ModeManager.AldavioMode.PRO.equals(modeToRun)) {
                    loginFrame.setStatusMessage("There was an error logging in, please contact your firm administrator");
                } else {
                    loginFrame.setStatusMessage("Invalid user name and/or password");
                }
				loginFrame.reset();
				return;
			}

			// The raw password is replaced by a hash of subID followed by the password, so the
			// authenticator never gets the plain text.
			password = AldavioPasswordService.hashAndHex(subID + password);

            AuthenticationResult authenticationResult = null;
			try {
				authenticationResult = userAuthenticator.authenticate(subID,
                        password,
                        localIpSet,
                        localHostName,
                        isDownloadJars,
                        modeToRun);
			} catch (JarNotFoundException ex) {
				System.out.println("LoginFrameMediator "+ "login " + ex.getMessage());
				loginFrame.setStatusMessage("Unable to find Jars from Classpath.");
				loginFrame.setProgressBarIndeterminate(false);
				ex.printStackTrace();
				return;
			}
			catch (Exception e) {
				// Any failure except a missing jar drops the cached connection, reconnects and
				// retries once; if the retry throws anything other than JarNotFoundException, the
				// outer catch reports a connection failure.
				System.out.println("LoginFrameMediator "+"login " + e.getMessage());
				loginFrame.setStatusMessage("Problem with remote call, reconnecting one more time.");

				//Try once more, in case there is a cached connection.
				LoginFrameUtil.removeInvalidRMIConnection();
				try {
					userAuthenticator = LoginFrameUtil.prepareRMIConnection();
				} catch(Exception reconnectException) {
					reconnectException.printStackTrace();
					System.out.println("LoginFrameMediator "+"login " + reconnectException.getMessage());
					loginFrame.setStatusMessage("Reconnection failed. Please contact Support and try again later.");
					loginFrame.setProgressBarIndeterminate(false);
					return;
				}

				try {
					authenticationResult = userAuthenticator.authenticate(subID,
                            password,
                            localIpSet,
                            localHostName,
                            isDownloadJars,
                            modeToRun);
				} catch (JarNotFoundException jarException) {
					jarException.printStackTrace();
					System.out.println("LoginFrameMediator "+"login " + jarException.getMessage());
					loginFrame.setStatusMessage("Unable to find Jars from Classpath.");
					loginFrame.setProgressBarIndeterminate(false);
					return;
				}
			}

			// A failed authentication with a status code lets the state controller switch the
			// panel, for example to a password-change screen.
			if (!authenticationResult.isAuthenticated()) {
                PMStatusMessage pmStatusMessage = authenticationResult.getPMStatusMessage();

				if (pmStatusMessage != null) {
					loginFrame.setStatusMessage(pmStatusMessage.getMessage());
					loginScreenStateController.switchPanelBaseOnPMStatusCode(pmStatusMessage.getPMStatusCode());
				} else {
					loginFrame.setStatusMessage("ERROR: Authentication failure.");
				}
				return;
			}
			
			if (authenticationResult.isAuthenticated()) {
				String startUpClass = "com.indigo.main.ClientStartupProcess";
				loginFrame.setStatusMessage("User name and password authenticated.");
				if (isDownloadJars) {
					// In download mode the resource downloader fetches the jars and starts the
					// startup class itself; a false return counts as failure.
					if (!ResourceDownloader.getInstance().downloadJarsAndLaunch(authenticationResult,
                            LoginFrameUtil.isRmiSslEnabled(), startLocate, loginFrame,
                            isDownloadJars, startUpClass)) {
						loginFrame.setStatusMessage("Failed to download resources.");
						loginFrame.reset();
						return;
					}
				} else {
					JnlpUtil.initLookAndFeel(this.getClass().getClassLoader());
					List<BasketServerDescriptor> basketServerDescriptors = authenticationResult.getBasketServerDescriptors();
					String[] hosts = new String[basketServerDescriptors.size()];
					int[] ports = new int[basketServerDescriptors.size()];

					// Copies each descriptor into parallel host and port arrays at the same index,
					// so hosts[i] and ports[i] describe the same server; an empty list gives empty
					// arrays.
					for (int i = basketServerDescriptors.size() - 1; i >= 0; i--) {
						BasketServerDescriptor basketServerDescriptor = basketServerDescriptors.get(i);
						hosts[i] = basketServerDescriptor.getHost();
						ports[i] = basketServerDescriptor.getPort();
					}

					// The startup class is loaded by name from the current classpath and needs a
					// public no-argument constructor and to implement IClientStartupProcess.
					IClientStartupProcess clientStartupProcess = (IClientStartupProcess) Class.forName(startUpClass).newInstance();
					clientStartupProcess.startup(
                            hosts,
                            ports,
                            loginFrame,
                            isDownloadJars,
                            null,
                            LoginFrameUtil.isRmiSslEnabled(),
                            startLocate,
                            authenticationResult);
				}
			}
		} catch (Throwable thr) {
			System.out.println("LoginFrameMediator "+"login " + thr.getMessage());
			thr.printStackTrace();
			loginFrame.setStatusMessage("ERROR: Authentication connection failure.");
			loginFrame.setProgressBarIndeterminate(false);
			return;
		}
	}

	/**
	 * Fetches the password rules for the current subID and shows them in a bubble tip, with the
	 * same single reconnect-and-retry used by login.
	 */
	public synchronized void questionForRule() {
		IUserAuthenticator userAuthenticator;
		try {
			userAuthenticator = LoginFrameUtil.prepareRMIConnection();
		}catch (Throwable thr) {
			loginFrame.setStatusMessage("Unable to obtain connection");
			loginFrame.reset();
			System.out.println("LoginFrameMediator " + "questionForRule " + thr.getMessage());
			thr.printStackTrace();
			return;
		}

		// Starts as an empty list, but the remote result always replaces it or the method returns
		// early.
		List<String> passwordRules = new ArrayList<String>();
		try {
			passwordRules = userAuthenticator.getPasswordRules(subID);
		} catch (Exception e) {
			System.out.println("LoginFrameMediator "+"questionForRule " + e.getMessage());
			loginFrame.setStatusMessage("Problem with remote call, reconnecting one more time.");

			//Try once more, in case there is a cached connection.
			LoginFrameUtil.removeInvalidRMIConnection();
			try {
				userAuthenticator = LoginFrameUtil.prepareRMIConnection();
				passwordRules = userAuthenticator.getPasswordRules(subID);
			} catch(Throwable reconnectException) {
				reconnectException.printStackTrace();
				System.out.println("LoginFrameMediator "+"questionForRule" + reconnectException.getMessage());
				loginFrame.setStatusMessage("Reconnection failed. Please contact Support and try again later.");
				loginFrame.setProgressBarIndeterminate(false);
				return;
			}
		}

		loginFrame.switchOnBubbleTip(passwordRules);
	}

	/**
	 * Sends the old password hashed the same way as in login, together with the new password, and
	 * then updates the status and the panel from the returned status code.
	 */
	public synchronized void changePassword(String userName, String oldPassword, String newPassword) {
		loginFrame.setStatusMessage("Changing password...");
		
		IUserAuthenticator userAuthenticator;
		try {
			userAuthenticator = LoginFrameUtil.prepareRMIConnection();
		}catch (Throwable thr) {
			loginFrame.setStatusMessage("Unable to obtain connection");
			loginFrame.reset();
			System.out.println("LoginFrameMediator "+"changePassword " + thr.getMessage());
			thr.printStackTrace();
			return;
		}
		
        PMStatusMessage pmStatusMessage;
		try {
			// If hashing fails, the error is only logged and the old password goes on unchanged.
			oldPassword = AldavioPasswordService.hashAndHex( subID + oldPassword );
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("LoginFrameMediator "+"changePassword " + e.getMessage());
		}
		
		try{
			pmStatusMessage = userAuthenticator.changePassword(subID, oldPassword, newPassword);
		}  catch(Exception e) {
			System.out.println("LoginFrameMediator "+"changePassword " + e.getMessage());
			loginFrame.setStatusMessage("Problem with remote call, reconnecting one more time.");

			//Try once more, in case there is a cached connection.
			LoginFrameUtil.removeInvalidRMIConnection();
			try {
				userAuthenticator = LoginFrameUtil.prepareRMIConnection();
				pmStatusMessage = userAuthenticator.changePassword(subID, oldPassword, newPassword);
			} catch(Throwable reconnectException) {
				reconnectException.printStackTrace();
				System.out.println("LoginFrameMediator "+"changePassword " + reconnectException.getMessage());
				loginFrame.setStatusMessage("Reconnection failed. Please contact Support and try again later.");
				loginFrame.setProgressBarIndeterminate(false);
				return;
			}
		}


		// A format failure points the user to the rule tip instead of showing the server's
		// message.
		if((PMStatusMessage.PMStatusCode.INVALID_PASSWORD_FORMAT).equals(pmStatusMessage.getPMStatusCode())) {

			loginFrame.setStatusMessage("Password does not meet requirements. See tool tip for errors.");
		} else {

			loginFrame.setStatusMessage(pmStatusMessage.getMessage());
		}

		// The panel is switched before the control code is read below, so that check sees the
		// panel as it was after the switch.
		loginScreenStateController.switchPanelBaseOnPMStatusCode(pmStatusMessage.getPMStatusCode());

		if((loginFrame.getControlCode()==ControlPanel.FORCED_PASSWORD_CHANGE_PANEL) &&
				(pmStatusMessage.getPMStatusCode() == PMStatusMessage.PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL)) {

			// A successful change made on the forced-change panel logs in straight away with the new
			// password.
			login(userName, newPassword, false);
			// The bubble tip is turned off only after the nested login returns; that call takes
			// the same monitor again, which Java allows.
			loginFrame.switchOffBubbleTip();
		}

	}

	private void showToolTip() {

	}

	/**
	 * Ends the whole JVM with status zero.
	 */
	public void exit() {
		System.exit(0);
	}

	/**
	 * Does its work in the constructor; after that the event thread drives the program.
	 */
	public static void main(String[] args) throws Throwable {
		new LoginFrameMediator(args);
	}
}
