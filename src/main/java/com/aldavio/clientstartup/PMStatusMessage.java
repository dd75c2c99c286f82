/*
 * Pairs a status code with optional replacement strings and turns them into display text. Each
 * code holds a message pattern, some with {0} or {1} placeholders, and getMessage fills them with
 * MessageFormat only when replacements were supplied. Several validation codes take their patterns
 * from PMProperty.PASSWORD_RULE, so their status text matches the rule text.
 */
package com.aldavio.clientstartup;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Password Management status messages.
 */
public class PMStatusMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	public static enum PMStatusCode {
		INVALID_USER_PASSWORD("Invalid user name and/or password"),
		INVALID_LICENSE("Invalid License"),
		LICENSE_EXPIRED("License Expired"),
        UNLICENSED_HOST("Unlicensed Host"), 
		INACTIVITY_PERIOD_EXCEEDED("Inactivity period of {0} days exceeded"),
		UNSUCCESSFUL_LOGIN_ATTEMPTS_EXCEEDED("Unsuccessful login attempts exceeded {0}"),
		ADMIN_PASSWORD_CHANGE_PASSWORD_REQUIRED("Password change required"),
		PASSWORD_EXPIRED("Password Expired"),
		VALIDATE_USER_SUCCESSFUL("Successful user validation"),
		LOGIN_SUCCESSFUL("Successful login"),
		VALIDATE_USER_EXCEPTION("Logon attempt has failed"),
		
		//Validate message
		NULL_EMPTY_NEW_PASSWORD("New password cannnot be empty"),
		SAME_OLD_NEW_PASSWORD("New password cannot be the same as the old password"),
		/**
		 * These patterns come from PMProperty.PASSWORD_RULE, so editing a rule string there
		 * changes these messages too.
		 */
		INVALID_PASSWORD_LENGTH(PMProperty.PASSWORD_RULE.PASSWORD_LEN.getRuleString()),
		INVALID_MAX_PASSWORD_LENGTH(PMProperty.PASSWORD_RULE.PASSWORD_MAX_LEN.getRuleString()),
		INVALID_MIN_PASSWORD_LENGTH(PMProperty.PASSWORD_RULE.PASSWORD_MIN_LEN.getRuleString()),
		
		//Even though the SAME_AS_OLD_PASSWORDS is a password management policy, 
		//it can be grouped under password validation status message
		INVALID_PASSWORD_FORMAT(PMProperty.PASSWORD_RULE.PASSWORD_FORMAT.getRuleString()),
		SAME_AS_OLD_PASSWORDS(PMProperty.PASSWORD_RULE.SAME_AS_OLD_PASSWORDS.getRuleString()),
		//Change password message
		CHANGE_PASSWORD_SUCCESSFUL("Password changed successfully for user {0}"),
		CHANGE_PASSWORD_EXCEPTION("Problem with password change for user {0}"),
		CHANGE_PASSWORD_ERROR("Password change for user {0} unsuccessful.Reason - {1}"),
		//Admin change password message
		ADMIN_CHANGE_PASSWORD_ERROR("Admin password change for user {0} unsuccessful.Reason - {1}"),
		ADMIN_CHANGE_PASSWORD_EXCEPTION("Problem occurred while performing an admin password change for user {0}"),
		ADMIN_CHANGE_PASSWORD_SUCCESSFUL("Admin password changed successfully for user {0}"),
		UNAUTHORIZED_USER("User is not authorized to login"),
		UNAUTHORIZED_USER_PRO("There was an error logging in, please contact your firm administrator")
		;

		private final String msg;

		PMStatusCode(String msg){
			this.msg = msg;
		}

		/**
		 * Private, so outside code gets the text only through the outer getMessage, which applies
		 * any replacements.
		 */
		private String getMessage(){
			return this.msg;
		}
	}

	//The status code
	private PMStatusCode pmStatusCode;
	//Replacements for the placeholders of the status message
	private String[] replacements;
	
	//Constructor
	public PMStatusMessage(PMStatusCode pmStatusCode){
		// Replacements stay null here, so getMessage returns the pattern unformatted and
		// placeholders such as {0} remain in the text.
		this.pmStatusCode = pmStatusCode;
	}

	//Constructor
	public PMStatusMessage(PMStatusCode pmStatusCode, String... replacements){
		this.pmStatusCode = pmStatusCode;
		// The array is kept as passed, and its entries fill the placeholders in order.
		this.replacements = replacements;
	}
	
	public String getMessage(){
		if (this.replacements != null){
			// For CHANGE_PASSWORD_ERROR with replacements "u1" and "too short", this yields
			// "Password change for user u1 unsuccessful.Reason - too short".
			return MessageFormat.format(this.pmStatusCode.getMessage(), this.replacements);
		}
		return this.pmStatusCode.getMessage();
	}
	
	//Getter only
	public PMStatusCode getPMStatusCode(){
		return this.pmStatusCode;
	}
}
