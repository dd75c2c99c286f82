package com.aldavio.clientstartup;

import com.aldavio.clientstartup.mode.ModeManager;
import com.aldavio.clientstartup.mode.AldavioModeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class Profile stores the user's User Name, Password, First Name,
 * Last Name and other login details.
 */
public class Profile implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** The db user password. */
	private String dbUserPassword = "";

	/** The sub id. */
	private String subID = "";

	/** The comp id. */
	private String compID = "";

	/** The license key. */
	private byte[] licenseKey = null;

	/** The buy side. */
	private boolean buyside = true;

	/** The email. */
	private String email = "";

	/** The first name. */
	private String firstName = "";

	/** The last name. */
	private String lastName = "";

	/** The user level. */
	private String userLevel = "";

	/** The roles. */
	private List<String> roles = new ArrayList<String>();
	
	/**
	 * This defaults to 0 until set.
	 */
	private long passwordExpirationDaysRemaining;
	
	//flag for enabling password management, used when no run mode is set
	private boolean passwordManagementEnableFlag;

	//flag which determines if the password will always be valid or consist of some format
	private boolean passwordValidAlways;

	private ModeManager.AldavioMode runMode;

	/**
	 * Sets the db password.
	 *
	 * @param dbPassword
	 *            the new db password
	 */
	public void setDbPassword(String dbPassword) {
		dbUserPassword = dbPassword;
	}

	/**
	 * Sets the first name.
	 *
	 * @param firstName
	 *            the new first name
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Sets the last name.
	 *
	 * @param lastName
	 *            the new last name
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Sets the sub id.
	 *
	 * @param subID
	 *            the new sub id
	 */
	public void setSubId(String subID) {
		this.subID = subID;
	}

	/**
	 * Sets the comp id.
	 *
	 * @param compID
	 *            the new comp id
	 */
	public void setCompId(String compID) {
		this.compID = compID;
	}

	/**
	 * Sets the side.
	 *
	 * @param side
	 *            the new side
	 */
	public void setSide(boolean side) {
		buyside = side;
	}

	/**
	 * Sets the user level.
	 *
	 * @param userLevel
	 *            the new user level
	 */
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * Sets the user id. Set Subscriber id by this user id
	 *
	 * @param userID
	 *            the new user id
	 */
	public void setUserId(String userID) {
		// The user id is stored as the subscriber id
		setSubId(userID);
	}

	/**
	 * Sets the license key.
	 *
	 * @param licenseKey
	 *            the new license key
	 */
	public void setLicenseKey(byte[] licenseKey) {
		// The array is kept as passed, so later changes to it show through getLicenseKey.
		this.licenseKey = licenseKey;
	}

	/**
	 * Sets the email.
	 *
	 * @param email
	 *            the new email
	 */
	public void setEmail(String email) {
		// A null email is stored as "", so getEmail never returns null. The other string setters
		// store null as given.
		if (email == null)
			this.email = "";
		else
			this.email = email;
	}

	/**
	 * Gets the db password.
	 *
	 * @return the db password
	 */
	public String getDbPassword() {
		return dbUserPassword;
	}

	/**
	 * Gets the first name.
	 *
	 * @return the first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Gets the last name.
	 *
	 * @return the last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Gets the sub id.
	 *
	 * @return the sub id
	 */
	public String getSubId() {
		return subID;
	}

	/**
	 * Gets the comp id.
	 *
	 * @return the comp id
	 */
	public String getCompId() {
		return compID;
	}

	/**
	 * Checks if is buy side.
	 *
	 * @return true, if is buy side
	 */
	public boolean isBuySide() {
		return buyside;
	}

	/**
	 * Gets the user level.
	 *
	 * @return the user level
	 */
	public String getUserLevel() {
		return userLevel;
	}

	/**
	 * Gets the user id.
	 *
	 * @return the user id
	 */
	public String getUserId() {
		// User id and subscriber id are one field; setting either one changes both getters.
		return getSubId();
	}

	/**
	 * Gets the email.
	 *
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Gets the license key.
	 *
	 * @return the license key
	 */
	public byte[] getLicenseKey() {
		return licenseKey;
	}

	public List<String> getRoles() {
		// This returns the live list, so changes made by the caller change this profile's roles.
		return roles;
	}

	public void setRoles(List<String> roles) {
		// A null list is replaced by an empty one, so getRoles never returns null. A non-null list
		// is kept as passed, not copied.
		if (roles != null) {
			this.roles = roles;
		} else {
			this.roles = new ArrayList<String>();
		}
	}
	
	public void setPasswordExpirationDaysRemaining(long passwordExpirationDaysRemaining) {
		this.passwordExpirationDaysRemaining = passwordExpirationDaysRemaining;
	}
	
	public long getPasswordExpirationDaysRemaining() {
		return passwordExpirationDaysRemaining;
	}
	/**
	 * @param passwordManagementEnableFlag flag that indicate password management is enabled or not
	 * 
	 */
	public void setPasswordManagementEnable(boolean passwordManagementEnableFlag) {
		this.passwordManagementEnableFlag = passwordManagementEnableFlag;
	}
	
	/**
	 * Password Management-related logic is dependent on the mode that is configured. This method is used to determine
	 * if Password Management is enabled via the run mode, or, when no run mode is set, via the flag received
	 * from the server.
	 **/
	public boolean isPasswordManagementEnabled() {
		// A set run mode takes precedence and the flag is then ignored. The flag decides only
		// while runMode is null.
		if (null != runMode) {
			return AldavioModeUtils.isPasswordManagementRequired(runMode);
		}
		
		return this.passwordManagementEnableFlag;
	}

	public void setPasswordValidAlways(boolean passwordValidAlways) {
		this.passwordValidAlways = passwordValidAlways;
	}

	public boolean isPasswordValidAlways() { return passwordValidAlways; }

	public ModeManager.AldavioMode getRunMode() {
		return runMode;
	}

	public void setRunMode(ModeManager.AldavioMode runMode) {
		this.runMode = runMode;
	}
}
