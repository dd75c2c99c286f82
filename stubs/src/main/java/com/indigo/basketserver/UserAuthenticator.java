/*
 * Stand-in for the sign-in server's authenticator, which this machine lacks. LoginFrameUtil
 * creates it in-process when no LoginHost is set, and UserAuthenticatorServer publishes it over
 * RMI. Users, their status, the password policy, the basket servers and the resources come from a
 * settings file (see Settings); passwords are checked and changed for real, in memory.
 */
package com.indigo.basketserver;

import com.aldavio.clientstartup.AldavioPasswordService;
import com.aldavio.clientstartup.AuthenticationResult;
import com.aldavio.clientstartup.BasketServerDescriptor;
import com.aldavio.clientstartup.IUserAuthenticator;
import com.aldavio.clientstartup.PMProperty;
import com.aldavio.clientstartup.PMStatusMessage;
import com.aldavio.clientstartup.PMStatusMessage.PMStatusCode;
import com.aldavio.clientstartup.Profile;
import com.aldavio.clientstartup.ResourceDescriptor;
import com.aldavio.clientstartup.mode.ModeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserAuthenticator implements IUserAuthenticator {

    private final Settings settings;
    /** Resource paths relative to the root directory, as the configuration launcher expects. */
    private final boolean relativePaths;

    public UserAuthenticator() throws Exception {
        this(Settings.load(), false);
    }

    public UserAuthenticator(Settings settings, boolean relativePaths) {
        this.settings = settings;
        this.relativePaths = relativePaths;
    }

    private Settings.User findBySubID(String subID) {
        for (Settings.User user : settings.users) {
            if (user.subID.equals(subID)) {
                return user;
            }
        }
        return null;
    }

    private static boolean passwordMatches(Settings.User user, String passwordHash) throws Exception {
        return user != null && AldavioPasswordService.hashAndHex(user.subID + user.password).equals(passwordHash);
    }

    public synchronized String getSubID(String userName) {
        for (Settings.User user : settings.users) {
            if (user.name.equals(userName)) {
                return user.subID;
            }
        }
        return null;
    }

    public synchronized AuthenticationResult authenticate(String subID, String password, Set localIpSet,
            String localHostName, boolean downloadJars, ModeManager.AldavioMode mode) throws Exception {
        Settings.User user = findBySubID(subID);
        if (!passwordMatches(user, password)) {
            return refused(new PMStatusMessage(PMStatusCode.INVALID_USER_PASSWORD));
        }
        if (user.status != null) {
            return refused(new PMStatusMessage(PMStatusCode.valueOf(user.status)));
        }
        List<BasketServerDescriptor> basketServers = new ArrayList<BasketServerDescriptor>();
        for (String hostAndPort : settings.basketServers) {
            int colon = hostAndPort.lastIndexOf(':');
            basketServers.add(new BasketServerDescriptor(hostAndPort.substring(0, colon),
                    Integer.parseInt(hostAndPort.substring(colon + 1))));
        }
        AuthenticationResult result = new AuthenticationResult(true, basketServers, resources(), settings.rootDirectory);
        result.setPMStatusMessage(new PMStatusMessage(PMStatusCode.LOGIN_SUCCESSFUL));
        Profile profile = new Profile();
        profile.setSubId(user.subID);
        profile.setFirstName(user.firstName);
        profile.setLastName(user.lastName);
        profile.setRunMode(mode);
        result.setUserProfile(profile);
        return result;
    }

    public AuthenticationResult authenticate(String subID, String password, Set localIpSet, String localHostName,
            boolean downloadJars, boolean passwordManagementRequired) throws Exception {
        return authenticate(subID, password, localIpSet, localHostName, downloadJars,
                (ModeManager.AldavioMode) null);
    }

    private static AuthenticationResult refused(PMStatusMessage message) {
        AuthenticationResult result = new AuthenticationResult(false, null, null, null);
        result.setPMStatusMessage(message);
        return result;
    }

    /** Each listed file, with its real size and time, served by UserAuthenticatorServer. */
    private List<ResourceDescriptor> resources() {
        List<ResourceDescriptor> descriptors = new ArrayList<ResourceDescriptor>();
        String root = relativePaths ? "" : settings.rootDirectory + File.separator;
        for (int i = 0; i < settings.resources.size(); i++) {
            Settings.Resource resource = settings.resources.get(i);
            File file = settings.resolve(resource.file);
            String url = "http://127.0.0.1:" + settings.httpPort + "/resources/" + i + "/" + file.getName();
            descriptors.add(new ResourceDescriptor(url, root + resource.path, file.length(), file.lastModified(),
                    resource.extractPath == null ? null : root + resource.extractPath));
        }
        return descriptors;
    }

    public synchronized PMStatusMessage changePassword(String subID, String oldPassword, String newPassword)
            throws Exception {
        Settings.User user = findBySubID(subID);
        if (!passwordMatches(user, oldPassword)) {
            return new PMStatusMessage(PMStatusCode.INVALID_USER_PASSWORD);
        }
        PMProperty policy = settings.policy;
        if (newPassword == null || newPassword.length() == 0) {
            return new PMStatusMessage(PMStatusCode.NULL_EMPTY_NEW_PASSWORD);
        }
        if (newPassword.equals(user.password)) {
            return new PMStatusMessage(PMStatusCode.SAME_OLD_NEW_PASSWORD);
        }
        int length = newPassword.length();
        boolean minEnabled = policy.isPropertyEnabled(PMProperty.PM_PROPERTY.PASSWORD_MIN_LEN);
        boolean maxEnabled = policy.isPropertyEnabled(PMProperty.PM_PROPERTY.PASSWORD_MAX_LEN);
        String min = String.valueOf(policy.getMinPasswordLength());
        String max = String.valueOf(policy.getMaxPasswordLength());
        if (minEnabled && maxEnabled && (length < policy.getMinPasswordLength() || length > policy.getMaxPasswordLength())) {
            return new PMStatusMessage(PMStatusCode.INVALID_PASSWORD_LENGTH, min, max);
        } else if (!minEnabled && maxEnabled && length > policy.getMaxPasswordLength()) {
            return new PMStatusMessage(PMStatusCode.INVALID_MAX_PASSWORD_LENGTH, max);
        } else if (minEnabled && !maxEnabled && length < policy.getMinPasswordLength()) {
            return new PMStatusMessage(PMStatusCode.INVALID_MIN_PASSWORD_LENGTH, min);
        }
        String failedRule = failedFormatRule(policy, newPassword);
        if (failedRule != null) {
            return new PMStatusMessage(PMStatusCode.INVALID_PASSWORD_FORMAT, failedRule);
        }
        if (policy.isPropertyEnabled(PMProperty.PM_PROPERTY.MAX_PAST_PASSWORDS)) {
            List<String> past = user.pastPasswords;
            if (past.subList(Math.max(0, past.size() - policy.getMaxPastPasswords()), past.size()).contains(newPassword)) {
                return new PMStatusMessage(PMStatusCode.SAME_AS_OLD_PASSWORDS, String.valueOf(policy.getMaxPastPasswords()));
            }
        }
        user.pastPasswords.add(user.password);
        user.password = newPassword;
        user.status = null;
        return new PMStatusMessage(PMStatusCode.CHANGE_PASSWORD_SUCCESSFUL, user.name);
    }

    /**
     * The sentence of PMProperty.getPasswordFormatRules that the password fails, or null. The
     * sentences are built in the same order: alpha and numeric, then upper and lower case, with
     * the special characters joined to one of them, or a sentence of special characters alone.
     */
    private static String failedFormatRule(PMProperty policy, String password) {
        if (!policy.isPropertyEnabled(PMProperty.PM_PROPERTY.PASSWORD_FORMAT)) {
            return null;
        }
        int alpha = 0, numeric = 0, upper = 0, lower = 0, special = 0;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c)) {
                alpha++;
                if (Character.isUpperCase(c)) upper++;
                if (Character.isLowerCase(c)) lower++;
            } else if (Character.isDigit(c)) {
                numeric++;
            } else {
                special++;
            }
        }
        List<String> rules = policy.getPasswordFormatRules();
        boolean specialOk = special >= policy.getMinSpecialCharacterLength();
        if (policy.getMinSpecialCharacterLength() > 0 && policy.getMinAlphaLength() == 0 && policy.getMinNumericLength() == 0
                && policy.getMinUppercaseLength() == 0 && policy.getMinLowercaseLength() == 0) {
            return specialOk ? null : rules.get(0);
        }
        boolean caseDefined = !(policy.getMinUppercaseLength() == 0 && policy.getMinLowercaseLength() == 0);
        int sentence = 0;
        if (policy.getMinAlphaLength() > 0 || policy.getMinNumericLength() > 0) {
            if (alpha < policy.getMinAlphaLength() || numeric < policy.getMinNumericLength() || (!caseDefined && !specialOk)) {
                return rules.get(sentence);
            }
            sentence++;
        }
        if (policy.getMinUppercaseLength() > 0 || policy.getMinLowercaseLength() > 0) {
            boolean caseOk = upper >= policy.getMinUppercaseLength() && lower >= policy.getMinLowercaseLength();
            boolean either = "or".equalsIgnoreCase(policy.getSpecialCharacterOption());
            if (either ? !(caseOk || specialOk) : !(caseOk && specialOk)) {
                return rules.get(sentence);
            }
        }
        return null;
    }

    public synchronized boolean isExternalAuthenticationEnabled() {
        return settings.externalAuthentication;
    }

    public synchronized List<String> getPasswordRules(String subID) {
        return settings.policy.getPasswordRules();
    }
}
