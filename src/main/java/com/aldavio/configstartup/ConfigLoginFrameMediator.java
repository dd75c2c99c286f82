/*
 * Starts the configuration client and runs its login dialog. The constructor sets up SSL, installs
 * the class loader policy and security manager, builds the frame from key=value arguments and may
 * start an automatic login. The frame calls back through a listener proxy into login,
 * changePassword, questionForRule and exit. login fetches the user's subID, hashes subID plus
 * password, authenticates over RMI, moves resource paths under a temp root, then launches the
 * configuration start-up class, either after downloading jars or directly by reflection. The subID
 * stored by login is reused by changePassword and questionForRule, so those two rely on a login
 * call having resolved it first.
 */
package com.aldavio.configstartup;

import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.BasketServerDescriptor;
import com.aldavio.clientstartup.ControlPanel;
import com.aldavio.clientstartup.ILoginFrame;
import com.aldavio.clientstartup.ILoginFrameListener;
import com.aldavio.clientstartup.IUserAuthenticator;
import com.aldavio.clientstartup.JarNotFoundException;
import com.aldavio.clientstartup.LoginFrameListenerProxy;
import com.aldavio.clientstartup.LoginFrameMediator;
import com.aldavio.clientstartup.LoginFrameProxy;
import com.aldavio.clientstartup.LoginFrameUtil;
import com.aldavio.clientstartup.LoginScreenStateController;
import com.aldavio.clientstartup.LoginState;
import com.aldavio.clientstartup.PMStatusMessage;
import com.aldavio.clientstartup.AldavioPasswordService;
import com.aldavio.clientstartup.ResourceDescriptor;
import com.aldavio.clientstartup.security.ClassLoaderPolicy;
import com.aldavio.clientstartup.security.RestrictiveSecurityManager;
import com.aldavio.clientstartup.webstartup.JnlpUtil;
import com.aldavio.clientstartup.webstartup.ResourceDownloader;

import java.awt.EventQueue;
import java.awt.Image;
import java.io.File;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ConfigLoginFrameMediator implements ILoginFrameListener {

    /**
     * Proxy around the ConfigLoginFrame; every status message, reset and panel change the mediator
     * makes goes through it.
     */
    private ILoginFrame loginFrame;
    /**
     * Set again on each login from the LoginDownloadJars system property; only the exact value
     * "true" turns it on.
     */
    private boolean isDownloadJars;
    /**
     * Only created on the path where SSL initialization succeeds; in the failure path it stays
     * null.
     */
    private LoginScreenStateController loginScreenStateController;

    /**
     * Empty until login resolves it; it also prefixes the password before hashing, so login and
     * changePassword must use the same value.
     */
    private String subID = "";
    /**
     * Never changed in this class; the same value goes to the frame and to each authenticate call.
     */
    private volatile boolean passwordManagementRequired = true;

    /**
     * args[1], when exactly two arguments are given, carries the comma-separated options read
     * below.
     */
    public ConfigLoginFrameMediator(String args[]) throws Throwable {
        JnlpUtil.convertJnlpPrefixedSystemProperties();
        try {
            JnlpUtil.initializeSSLConnection();
        } catch (Exception e) {
            // On SSL failure a bare frame is shown only to report the error; no policy or security
            // manager is installed and the frame is put in its forced-exit state.
            final ConfigLoginFrame configLoginFrame = new ConfigLoginFrame();
            configLoginFrame.setLoginFrameListener(new LoginFrameListenerProxy(this));
            loginFrame = new LoginFrameProxy(configLoginFrame);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    configLoginFrame.setVisible(true);
                }
            });
            loginFrame.setStatusMessage("ERROR: Initialization failure.");
            loginFrame.goToForceExitState();
            System.out.println("Login Error " + e.getMessage());
            e.printStackTrace();
            return;
        }
        // Install the class loader policy and the security manager before building the frame.
        Policy.setPolicy(new ClassLoaderPolicy());
        System.setSecurityManager(new RestrictiveSecurityManager());
        // The listener is a proxy to this mediator, so button actions in the frame come back to
        // login, changePassword and the other callbacks.
        final ConfigLoginFrame configLoginFrame = new ConfigLoginFrame();
        loginFrame = new LoginFrameProxy(configLoginFrame);
        configLoginFrame.setLoginFrameListener(new LoginFrameListenerProxy(this));
        loginFrame.setStatusMessage("Enter user name and password to login.");
        StringBuffer sb = new StringBuffer();
        sb.append("\u00A9 ");
        sb.append(Calendar.getInstance().get(Calendar.YEAR));
        sb.append(" Aldavio");
        loginFrame.setCopyright(sb.toString());
        final Map<String, String> propertiesMap = new HashMap<String, String>();
        // Keys are trimmed and upper-cased, values only trimmed: "title=My App, username=bob"
        // gives TITLE="My App" and USERNAME="bob".
        if (args != null && args.length == 2) {
            String inputs[] = args[1].split(",");
            for (int i = 0; i < inputs.length; i++) {
                if (inputs[i] != null && inputs[i].trim().length() > 0) {
                    String keyValue[] = inputs[i].trim().split("=");
                    // An entry without exactly one "=" is dropped, so "a=b=c" and "flag" are
                    // ignored.
                    if (keyValue.length == 2)
                        propertiesMap.put(keyValue[0].trim().toUpperCase(), keyValue[1].trim());
                }
            }
        }
        Image frameIcon     = JnlpUtil.loadImage("images/icons/32x32/pw_eye_white-on-blue.png");
        String splashScreen = propertiesMap.get("SPLASHSCREEN");
        // PLAIN_BACKGROUND is used when login fields are hidden and PROMPT_BACKGROUND otherwise. A
        // SPLASHSCREEN image replaces either.
        int backgroundImageType = ILoginFrame.PROMPT_BACKGROUND;
        Icon splashScreenIcon   = null;
        final boolean loginFieldsHidden   = JnlpUtil.isHideLoginFields(propertiesMap);
        final boolean loginFieldsDisabled = JnlpUtil.isLoginFieldsDisabled(propertiesMap);
        configLoginFrame.setPasswordManagementRequired(passwordManagementRequired);
        // The login state takes the disabled and hidden flags from the arguments; its third flag
        // starts false.
        loginScreenStateController = new LoginScreenStateController(loginFrame,
                                                                    new LoginState(loginFieldsDisabled, loginFieldsHidden, false));
        // A SPLASHSCREEN argument names an image to load, and that image overrides whichever
        // built-in background would otherwise be chosen.
        if (splashScreen != null) {
            splashScreenIcon = new ImageIcon(JnlpUtil.loadImage(splashScreen));
        } else if (loginFieldsHidden) {
            backgroundImageType = ILoginFrame.PLAIN_BACKGROUND;
        } else {
            backgroundImageType = ILoginFrame.PROMPT_BACKGROUND;
        }
        // setFrameIcon is skipped when the icon image cannot be loaded.
        if (frameIcon != null)
            loginFrame.setFrameIcon(frameIcon);
        if (splashScreenIcon != null)
            loginFrame.setBackgroundImage(splashScreenIcon);
        else
            loginFrame.setBackgroundImage(backgroundImageType);

        // Showing the frame and applying title, hidden fields and automatic login is queued on the
        // event dispatch thread, after the setup above.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                configLoginFrame.setVisible(true);
                String title = propertiesMap.get("TITLE");
                if (title != null) {
                    configLoginFrame.setTitle(title);
                }
                if (loginFieldsHidden) {
                    loginFrame.setLoginControlVisible(false);
                }
                String username = propertiesMap.get("USERNAME");
                String password = propertiesMap.get("PASSWORD");
                // Automatic login needs both USERNAME and PASSWORD; with only one, the fields are
                // left as they are.
                if (username != null && password != null) {
                    loginFrame.setUserName(username);
                    loginFrame.setPassword(password);
                    configLoginFrame.startLoginAutomatically();
                }
            }
        });
    }

    @Override
    public void login(final String userName, final String password, final boolean startLocate) {
        loginFrame.setStatusMessage("Authenticating user name and password...");
        Set localIpSet = null;
        String localHostName = null;
        // Local IPs and host name are sent with the credentials; if they can't be obtained the
        // frame is reset and nothing is sent.
        try {
            localIpSet = JnlpUtil.getLocalIpSet();
            localHostName = JnlpUtil.getLocalHostName();
        } catch (Throwable e) {
            loginFrame.setStatusMessage("ERROR: Failed to obtain host information.");
            loginFrame.reset();
            e.printStackTrace();
            return;
        }
        IUserAuthenticator userAuthenticator;
        try {
            userAuthenticator = LoginFrameUtil.prepareConfigRMIConnection();
        } catch (Throwable e) {
            loginFrame.setStatusMessage("Unable to obtain connection");
            loginFrame.reset();
            e.printStackTrace();
            System.out.println("ConfigLoginFrameMediator login " + e.getMessage());
            return;
        }
        try {
            // Read on every login, so a change to the property takes effect on the next attempt.
            String loginDownloadJars = System.getProperty("LoginDownloadJars");
            isDownloadJars = "true".equals(loginDownloadJars);

            subID = userAuthenticator.getSubID(userName);
            // A null or empty subID gets the same message as a wrong password, so the user is not
            // told which part failed.
            if (subID == null || subID.length()<= 0) {
                loginFrame.setStatusMessage("Invalid user name and/or password");
                loginFrame.reset();
                return;
            }
            // The hash covers subID and password concatenated, e.g. subID "S1" and password "pw"
            // give hashAndHex("S1pw").
            String passwordHash = AldavioPasswordService.hashAndHex(subID + password);

            AuthenticationResult authenticationResult = null;
            try {
                authenticationResult = userAuthenticator.authenticate(subID, passwordHash, localIpSet, localHostName, true, passwordManagementRequired);
            } catch (JarNotFoundException e) {
                System.out.println("ConfigLoginFrameMediator login " + e.getMessage());
                loginFrame.setStatusMessage("Unable to find Jars from Classpath.");
                loginFrame.setProgressBarIndeterminate(false);
                e.printStackTrace();
                return;
            } catch (Exception e) {
                System.out.println("ConfigLoginFrameMediator login " + e.getMessage());
                loginFrame.setStatusMessage("Problem with remote call, reconnecting one more time.");
                LoginFrameUtil.removeInvalidRMIConnection();
                try {
                    userAuthenticator = LoginFrameUtil.prepareConfigRMIConnection();
                } catch (Exception reconnectException) {
                    reconnectException.printStackTrace();
                    System.out.println("ConfigLoginFrameMediator login " + reconnectException.getMessage());
                    loginFrame.setStatusMessage("Reconnection failed. Please contact Support and try again later.");
                    loginFrame.setProgressBarIndeterminate(false);
                    return;
                }
                try {
                    authenticationResult = userAuthenticator.authenticate(subID, passwordHash, localIpSet, localHostName, true, passwordManagementRequired);
                } catch (JarNotFoundException jarException) {
                    jarException.printStackTrace();
                    System.out.println("ConfigLoginFrameMediator login " + jarException.getMessage());
                    loginFrame.setStatusMessage("Unable to find Jars from Classpath.");
                    loginFrame.setProgressBarIndeterminate(false);
                    return;
                }
            }

            // A password-management status, such as a required change, switches the frame to the
            // matching panel; without one a generic error is shown.
            if (!authenticationResult.isAuthenticated()) {
                PMStatusMessage pmStatusMessage = authenticationResult.getPMStatusMessage();
                if (pmStatusMessage != null) {
                    loginFrame.setStatusMessage(pmStatusMessage.getMessage());
                    loginScreenStateController.switchPanelBaseOnPMStatusCode(pmStatusMessage.getPMStatusCode());
                } else {
                    loginFrame.setStatusMessage("ERROR: Authentication failure.");
                }
                return;
            } else if (authenticationResult.isAuthenticated()) {
                // Resource paths are moved under the local temp root before either launch path
                // uses them.
                authenticationResult = updateRootDirectory(authenticationResult);
                loginFrame.setStatusMessage("User name and password authenticated.");
                // Both launch paths start this same class.
                String startUpClass = "com.aldavio.webstart.ConfigWebStartUpProcess";
                List<BasketServerDescriptor> appServerDescriptors = authenticationResult.getBasketServerDescriptors();
                if (isDownloadJars) {
                    // On a failed download the frame is reset so the user can try again.
                    if (!ResourceDownloader.getInstance().downloadJarsAndLaunch(authenticationResult,
                            LoginFrameUtil.isRmiSslEnabled(), false, loginFrame, isDownloadJars, startUpClass)) {
                        loginFrame.setStatusMessage("Failed to download resources.");
                        loginFrame.reset();
                    }
                } else {
                    // Look and feel is set using the class loader of the shared LoginFrameMediator
                    // class, before the start-up class is created.
                    JnlpUtil.initLookAndFeel(LoginFrameMediator.class.getClassLoader());
                    // hosts and ports are parallel arrays: index i of each comes from the i-th
                    // server descriptor, so their order follows the list.
                    String[] hosts = new String[appServerDescriptors.size()];
                    int[] ports = new int[appServerDescriptors.size()];
                    for (int i = appServerDescriptors.size() - 1; i >= 0; i--) {
                        BasketServerDescriptor appServerDescriptor = appServerDescriptors.get(i);
                        hosts[i] = appServerDescriptor.getHost();
                        ports[i] = appServerDescriptor.getPort();
                    }
                    // The class must have a public no-argument constructor and implement
                    // IConfigStartUp; loading or casting errors are caught by the outer Throwable
                    // handler.
                    IConfigStartUp configStartUpProcess = (IConfigStartUp) Class.forName(startUpClass).newInstance();
                    // In the direct path there are no jar URLs, so null is passed and start-locate
                    // is false.
                    configStartUpProcess.startup(hosts, ports, loginFrame, isDownloadJars, null,
                            LoginFrameUtil.isRmiSslEnabled(), false, authenticationResult);
                }
            }
        } catch (Throwable e) {
            // Catches everything left, including exceptions thrown by the start-up process itself,
            // and stops the progress bar.
            System.out.println("ConfigLoginFrameMediator login " + e.getMessage());
            e.printStackTrace();
            loginFrame.setStatusMessage("ERROR: Authentication connection failure.");
            loginFrame.setProgressBarIndeterminate(false);
            return;
        }
    }

    /**
     * Builds a new result whose resources point under java.io.tmpdir/configwebstart; e.g. with
     * tmpdir "/tmp" and path "lib/a.jar" the new path is "/tmp/configwebstart/lib/a.jar".
     */
    private AuthenticationResult updateRootDirectory(AuthenticationResult oldResult) {
        String rootDir = System.getProperty("java.io.tmpdir") + File.separator + "configwebstart";
        System.out.println("Config Web Start Up Root Directory is ::" + rootDir);

        List<ResourceDescriptor> updatedResourceDescriptors = new ArrayList<ResourceDescriptor>();
        List<ResourceDescriptor> resourceDescriptors = oldResult.getResourceDescriptors();
        String extractDir = null;
        for (ResourceDescriptor r : resourceDescriptors) {
            // A null extract path stays null; otherwise it is placed under the same root as the
            // file path.
            extractDir = r.getExtractPath();
            updatedResourceDescriptors.add(new ResourceDescriptor(
                    r.getURL(),
                    rootDir + File.separator + r.getPath(),
                    r.getSize(),
                    r.getLastModified(),
                    extractDir == null ? null : rootDir + File.separator + extractDir)
            );
        }

        // URL, size and last-modified are kept; authentication flag, servers, status message and
        // profile are copied across, and the root directory is passed as the fourth argument.
        AuthenticationResult updatedAuthResult = new AuthenticationResult(
                oldResult.isAuthenticated(),
                oldResult.getBasketServerDescriptors(),
                updatedResourceDescriptors,
                rootDir
        );
        updatedAuthResult.setPMStatusMessage(oldResult.getPMStatusMessage());
        updatedAuthResult.setUserProfile(oldResult.getUserProfile());

        return updatedAuthResult;
    }

    /**
     * Synchronized with questionForRule, so the two server calls never run at the same time on one
     * mediator.
     */
    @Override
    public synchronized void changePassword(final String userName, String oldPassword,
            final String newPassword) {
        loginFrame.setStatusMessage("Changing password...");
        IUserAuthenticator userAuthenticator;
        try {
            userAuthenticator = LoginFrameUtil.prepareConfigRMIConnection();
        } catch (Throwable e) {
            loginFrame.setStatusMessage("Unable to obtain connection");
            loginFrame.reset();
            System.out.println("ConfigLoginFrameMediator changePassword " + e.getMessage());
            e.printStackTrace();
            return;
        }
        try {
            // The old password is hashed with subID just as in login; the new password is passed
            // as entered.
            oldPassword = AldavioPasswordService.hashAndHex(subID + oldPassword);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ConfigLoginFrameMediator changePassword " + e.getMessage());
        }
        PMStatusMessage pmStatusMessage;
        try {
            // As in login, a failed call drops the cached connection and retries exactly once; a
            // second failure ends the change with a reconnection error.
            pmStatusMessage = userAuthenticator.changePassword(subID, oldPassword, newPassword);
        } catch (Exception e) {
            System.out.println("ConfigLoginFrameMediator changePassword " + e.getMessage());
            loginFrame.setStatusMessage("Problem with remote call, reconnecting one more time.");
            LoginFrameUtil.removeInvalidRMIConnection();
            try {
                userAuthenticator = LoginFrameUtil.prepareConfigRMIConnection();
                pmStatusMessage = userAuthenticator.changePassword(subID, oldPassword, newPassword);
            } catch (Throwable t) {
                t.printStackTrace();
                System.out.println("ConfigLoginFrameMediator changePassword " + t.getMessage());
                loginFrame.setStatusMessage("Reconnection failed. Please contact Support and try again later.");
                loginFrame.setProgressBarIndeterminate(false);
                return;
            }
        }
        // Only the invalid-format code gets a fixed message pointing at the tool tip; every other
        // code shows the server's message.
        if (PMStatusMessage.PMStatusCode.INVALID_PASSWORD_FORMAT.equals(pmStatusMessage.getPMStatusCode())) {
            loginFrame.setStatusMessage("Password does not meet requirements. See tool tip for errors.");
        } else {
            loginFrame.setStatusMessage(pmStatusMessage.getMessage());
        }
        // The panel switch is driven by the returned status code, whether the change succeeded or
        // not.
        loginScreenStateController.switchPanelBaseOnPMStatusCode(pmStatusMessage.getPMStatusCode());
        // After a successful change on the forced-change panel, it logs in again with the new
        // password.
        if (loginFrame.getControlCode() == ControlPanel.FORCED_PASSWORD_CHANGE_PANEL &&
            pmStatusMessage.getPMStatusCode() == PMStatusMessage.PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL) {
            // The new login runs on this thread while the lock is still held; the rules tip is
            // turned off only after it returns.
            login(userName, newPassword, false);
            loginFrame.switchOffBubbleTip();
        }
    }

    @Override
    public synchronized void questionForRule() {
        IUserAuthenticator userAuthenticator;
        try {
            userAuthenticator = LoginFrameUtil.prepareConfigRMIConnection();
        } catch (Throwable e) {
            loginFrame.setStatusMessage("Unable to obtain connection");
            loginFrame.reset();
            System.out.println("ConfigLoginFrameMediator questionForRule " + e.getMessage());
            e.printStackTrace();
            return;
        }
        // If the first call fails the empty list is kept, but it is only shown when the retry
        // succeeds, which replaces it.
        List<String> passwordRules = new ArrayList<String>();
        try {
            passwordRules = userAuthenticator.getPasswordRules(subID);
        } catch (Exception e) {
            System.out.println("ConfigLoginFrameMediator questionForRule " + e.getMessage());
            loginFrame.setStatusMessage("Problem with remote call, reconnecting one more time.");
            LoginFrameUtil.removeInvalidRMIConnection();
            try {
                userAuthenticator = LoginFrameUtil.prepareConfigRMIConnection();
                passwordRules = userAuthenticator.getPasswordRules(subID);
            } catch (Throwable t) {
                t.printStackTrace();
                System.out.println("ConfigLoginFrameMediator questionForRule" + t.getMessage());
                loginFrame.setStatusMessage("Reconnection failed. Please contact Support and try again later.");
                loginFrame.setProgressBarIndeterminate(false);
                return;
            }
        }
        // Shown only when the rules were fetched, either on the first call or on the retry.
        loginFrame.switchOnBubbleTip(passwordRules);
    }

    @Override
    public void exit() {
        // Called from the frame's exit action; ends the whole JVM with status 0.
        System.exit(0);
    }

    /**
     * All setup is done by the constructor; the frame then runs on the event dispatch thread.
     */
    public static void main(String args[]) throws Throwable {
        new ConfigLoginFrameMediator(args);
    }
}
