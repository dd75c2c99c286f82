package com.aldavio.clientstartup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to store Password Management components in single place.
 */
public class PMProperty {
	
	/**********************************************
	 * Enums 
	 **********************************************/	
	
	/**
	 * Enum PM_PROPERTY indicates all properties used for Password Management.
	 */
	public static enum PM_PROPERTY{
		/**
		 * Each constant names one policy; isPropertyEnabled maps it to its field, and
		 * PASSWORD_FORMAT covers all five character-count fields together.
		 */
		PASSWORD_MIN_LEN,
		PASSWORD_MAX_LEN,
		VALIDITY_DAYS,
		MAX_ATTEMPTS,
		MAX_PAST_PASSWORDS,
		MAX_INACTIVITY_DAYS,
		MAX_IDLE_MINUTES,
		PASSWORD_FORMAT
	}

	/**
	 * Values marking a property as disabled.
	 */
	static public interface PM_PROPERTY_DISABLE {
		/**
		 * Every property uses -1 as its disabled marker and every field starts at it, so a new
		 * PMProperty has all policies off. Only this exact value means disabled; 0 or any other
		 * negative counts as enabled.
		 */
		public static final int PASSWORD_MIN_LEN = -1;
		public static final int PASSWORD_MAX_LEN = -1;
		public static final int VALIDITY_DAYS = -1;
		public static final int MAX_ATTEMPTS = -1;
		public static final int MAX_PAST_PASSWORDS = -1;
		public static final int MAX_INACTIVITY_DAYS = -1;
		public static final int MAX_IDLE_MINUTES = -1;
		public static final int PASSWORD_FORMAT = -1;
	}
	
	/**
	 * Rule texts are MessageFormat patterns. PMStatusMessage reuses them, so changing a
	 * placeholder count changes both the rule list and the validation messages.
	 */
	public static enum PASSWORD_RULE {
		PASSWORD_LEN("The password must contain from {0} to {1} characters."),
		PASSWORD_MIN_LEN("The password must contain {0} or more characters."),
		PASSWORD_MAX_LEN("The password must not exceed {0} characters."),
		SAME_AS_OLD_PASSWORDS("The password cannot be one of the previous {0} passwords."),
		/**
		 * The whole rule text is supplied as the single argument.
		 */
		PASSWORD_FORMAT("{0}");
		
		String ruleString;
		
		PASSWORD_RULE(String ruleString) {
			this.ruleString = ruleString;
		}
		
		public String getRuleString() {
			return ruleString;
		}

	}
	
	
	/**********************************************
	 * Class Members 
	 **********************************************/
	/** Stand for the number of maximum characters allowed on password. */
	private int maxPasswordLength = PM_PROPERTY_DISABLE.PASSWORD_MAX_LEN;
	
	/** Stand for the number of minimum characters required on password. */
	private int minPasswordLength = PM_PROPERTY_DISABLE.PASSWORD_MIN_LEN;
	
	/** Stand for the number of days until the password expired. */
	private int validityDays = PM_PROPERTY_DISABLE.VALIDITY_DAYS;
	
	/** Stand for the maximum number of allowed attempts to login with a wrong password. */
	private int maxAttempts = PM_PROPERTY_DISABLE.MAX_ATTEMPTS;

	/** Stand for the maximum number of allowed inactivity days before the user account 
	 * is expired and user can not login anymore. */
	private int maxInactivityDays = PM_PROPERTY_DISABLE.MAX_INACTIVITY_DAYS;
	
	/** Stand for the maximum number of the passwords to be cached / remembered for the account, 
	 * so user cannot use the used password again*/
	private int maxPastPasswords = PM_PROPERTY_DISABLE.MAX_PAST_PASSWORDS;
	
	/** Stand for the maximum number of allowed idle minutes. */
	private int maxIdleMinutes = PM_PROPERTY_DISABLE.MAX_IDLE_MINUTES;
	
	/** Stand for the minimum number of alpha(a-Z) character required on password. */
	private int minAlphaLength = PM_PROPERTY_DISABLE.PASSWORD_FORMAT;
	
	/** Stand for the minimum number of numeric(0-9) character required on password. */
	private int minNumericLength = PM_PROPERTY_DISABLE.PASSWORD_FORMAT;
	
	/** Stand for the minimum number of a upper case character required on password. */
	private int minUppercaseLength = PM_PROPERTY_DISABLE.PASSWORD_FORMAT;
	
	/** Stand for the minimum number of a lower case character required on password. */
	private int minLowercaseLength = PM_PROPERTY_DISABLE.PASSWORD_FORMAT;
	
	/** Stand for the minimum number of a special character (other than alpha and numeric) required on password. */
	private int minSpecialCharacterLength = PM_PROPERTY_DISABLE.PASSWORD_FORMAT;
	
	/** Stand for the password special character option - And/Or */
	private String specialCharacterOption = null;
	
	
	/**********************************************
	 * Public Methods 
	 **********************************************/
	/**
	 * Gets the max password length.
	 *
	 * @return the max password length
	 */
	public int getMaxPasswordLength() { return maxPasswordLength; }

	/**
	 * Sets the max password length.
	 *
	 * @param maxPasswordLength
	 *            the new max password length
	 */
	public void setMaxPasswordLength(int maxPasswordLength) { this.maxPasswordLength = maxPasswordLength; }

	/**
	 * Gets the min password length.
	 *
	 * @return the min password length
	 */
	public int getMinPasswordLength() { return minPasswordLength; }

	/**
	 * Sets the min password length.
	 *
	 * @param minPasswordLength
	 *            the new min password length
	 */
	public void setMinPasswordLength(int minPasswordLength) { this.minPasswordLength = minPasswordLength; }

	/**
	 * Gets the validity days.
	 *
	 * @return the validity days
	 */
	public int getValidityDays() { return validityDays; }

	/**
	 * Sets the validity days.
	 *
	 * @param validityDays
	 *            the new validity days
	 */
	public void setValidityDays(int validityDays) { this.validityDays = validityDays; }

	/**
	 * Gets the max attempts.
	 *
	 * @return the max attempts
	 */
	public int getMaxAttempts() { return maxAttempts; }

	/**
	 * Sets the max attempts.
	 *
	 * @param maxAttempts
	 *            the new max attempts
	 */
	public void setMaxAttempts(int maxAttempts) { this.maxAttempts = maxAttempts; }

	/**
	 * Gets the max past passwords.
	 *
	 * @return the max past passwords
	 */
	public int getMaxPastPasswords() { return maxPastPasswords; }

	/**
	 * Sets the max past passwords.
	 *
	 * @param maxPastPasswords
	 *            the new max past passwords
	 */
	public void setMaxPastPasswords(int maxPastPasswords) { this.maxPastPasswords = maxPastPasswords; }

	/**
	 * Gets the max inactivity days.
	 *
	 * @return the max inactivity days
	 */
	public int getMaxInactivityDays() {
		return maxInactivityDays;
	}

	/**
	 * Sets the max inactivity days.
	 *
	 * @param maxInactivityDays
	 *            the new max inactivity days
	 */
	public void setMaxInactivityDays(int maxInactivityDays) {
		this.maxInactivityDays = maxInactivityDays;
	}

	/**
	 * Gets the max idle minutes.
	 *
	 * @return the max idle minutes
	 */
	public int getMaxIdleMinutes() {
		return maxIdleMinutes;
	}

	/**
	 * Sets the max idle minutes.
	 *
	 * @param maxIdleMinutes
	 *            the new max idle minutes
	 */
	public void setMaxIdleMinutes(int maxIdleMinutes) {
		this.maxIdleMinutes = maxIdleMinutes;
	}

	public int getMinAlphaLength() {
		return minAlphaLength;
	}

	public void setMinAlphaLength(int minAlphaLength) {
		this.minAlphaLength = minAlphaLength;
	}

	public int getMinNumericLength() {
		return minNumericLength;
	}

	public void setMinNumericLength(int minNumericLength) {
		this.minNumericLength = minNumericLength;
	}

	public int getMinUppercaseLength() {
		return minUppercaseLength;
	}

	public void setMinUppercaseLength(int minUppercaseLength) {
		this.minUppercaseLength = minUppercaseLength;
	}

	public int getMinLowercaseLength() {
		return minLowercaseLength;
	}

	public void setMinLowercaseLength(int minLowercaseLength) {
		this.minLowercaseLength = minLowercaseLength;
	}
	
	public String getSpecialCharacterOption() {
		return specialCharacterOption;
	}

	public void setSpecialCharacterOption(String specialCharacterOption) {
		this.specialCharacterOption = specialCharacterOption;
	}
	
	public int getMinSpecialCharacterLength() {
		return minSpecialCharacterLength;
	}

	public void setMinSpecialCharacterLength(int minSpecialCharacterLength) {
		this.minSpecialCharacterLength = minSpecialCharacterLength;
	}

	/**
	 * The validation of the property will be executed with reference to {@link PM_PROPERTY_DISABLE}
	 * 
	 * @param pmProperty
	 * @return  a <code>boolean</code> indicating whether the property is enabled
	 */
	@SuppressWarnings("incomplete-switch")
	public boolean isPropertyEnabled(PM_PROPERTY pmProperty) {
		// A null pmProperty throws NullPointerException at the switch. Every constant has a case,
		// so false is returned only when the matching field holds -1.
		boolean returnValue = false;
		
		switch (pmProperty) {
			case PASSWORD_MIN_LEN: {
				returnValue = (minPasswordLength != PM_PROPERTY_DISABLE.PASSWORD_MIN_LEN);
				break;
			}

			case PASSWORD_MAX_LEN: {
				returnValue = (maxPasswordLength != PM_PROPERTY_DISABLE.PASSWORD_MAX_LEN);
				break;
			}

			case VALIDITY_DAYS: {
				returnValue = (validityDays != PM_PROPERTY_DISABLE.VALIDITY_DAYS);
				break;
			}
			
			case MAX_ATTEMPTS: {
				returnValue = (maxAttempts != PM_PROPERTY_DISABLE.MAX_ATTEMPTS);
				break;
			}
			
			case MAX_PAST_PASSWORDS: {
				returnValue = (maxPastPasswords != PM_PROPERTY_DISABLE.MAX_PAST_PASSWORDS);
				break;
			}

			case MAX_INACTIVITY_DAYS: {
				returnValue = (maxInactivityDays != PM_PROPERTY_DISABLE.MAX_INACTIVITY_DAYS);
				break;
			}

			case MAX_IDLE_MINUTES: {
				returnValue = (maxIdleMinutes != PM_PROPERTY_DISABLE.MAX_IDLE_MINUTES);
				break;
			}

			case PASSWORD_FORMAT: {
				// Format counts as enabled if any one of the five counts is not -1, even while the
				// others stay disabled.
				returnValue = ((minAlphaLength != PM_PROPERTY_DISABLE.PASSWORD_FORMAT) ||
						   (minNumericLength != PM_PROPERTY_DISABLE.PASSWORD_FORMAT) ||
						   (minUppercaseLength != PM_PROPERTY_DISABLE.PASSWORD_FORMAT) ||
						   (minLowercaseLength != PM_PROPERTY_DISABLE.PASSWORD_FORMAT) ||
						   (minSpecialCharacterLength != PM_PROPERTY_DISABLE.PASSWORD_FORMAT));
				break;
				
			}
		}
		
		return returnValue;
	}

	public List<String> getPasswordRules() {
		List<String> returnValue = new ArrayList<String>();
		
		// With both limits set, one combined sentence is produced: min 8 and max 20 give "The
		// password must contain from 8 to 20 characters." Otherwise whichever single limit is set
		// gets its own sentence.
		if (isPropertyEnabled(PM_PROPERTY.PASSWORD_MIN_LEN) && isPropertyEnabled(PM_PROPERTY.PASSWORD_MAX_LEN)) {
			// MessageFormat formats the int arguments with the default locale, so a limit of 1000
			// prints as "1,000" in an English locale.
			returnValue.add(MessageFormat.format(PASSWORD_RULE.PASSWORD_LEN.getRuleString(), minPasswordLength, maxPasswordLength));
		} else if (isPropertyEnabled(PM_PROPERTY.PASSWORD_MAX_LEN)) {
			returnValue.add(MessageFormat.format(PASSWORD_RULE.PASSWORD_MAX_LEN.getRuleString(), maxPasswordLength));
		} else if (isPropertyEnabled(PM_PROPERTY.PASSWORD_MIN_LEN)) {
			returnValue.add(MessageFormat.format(PASSWORD_RULE.PASSWORD_MIN_LEN.getRuleString(), minPasswordLength));
		}
		
		// Rules come out in a fixed order: length, then format, then password history.
		if (isPropertyEnabled(PM_PROPERTY.PASSWORD_FORMAT)) { 
			returnValue.addAll(getPasswordFormatRules());
		}
		
		if (isPropertyEnabled(PM_PROPERTY.MAX_PAST_PASSWORDS)) { 
			returnValue.add(MessageFormat.format(PASSWORD_RULE.SAME_AS_OLD_PASSWORDS.getRuleString(), maxPastPasswords));
		}
		
		return returnValue;
	}
	
	public List<String> getPasswordFormatRules() {
		
		List<String> returnValue = new ArrayList<String>();
		
		// This sentence is used only when special characters are required and none of the four
		// other counts is above 0 (each is 0 or disabled at -1).
		if ((minSpecialCharacterLength > 0) && (minAlphaLength <= 0) && (minNumericLength <= 0) && (minUppercaseLength <= 0) && (minLowercaseLength <= 0)) {
			returnValue.add(MessageFormat.format("The password contain at least {0} special character{1}.", minSpecialCharacterLength, getPluralString(minSpecialCharacterLength)));
		} else {
			// In this branch a count takes part only when greater than 0, so -1 and 0 both leave
			// it out. The flag is false when neither case count is above 0.
			boolean isUppercaseOrLowercaseDefined = true;
			if ((minUppercaseLength <= 0) && (minLowercaseLength <= 0)) {
				isUppercaseOrLowercaseDefined = false;
			}
			
			String specialCharacterRule = "";
			// When the flag is true, specialCharacterOption is lowercased as the joining word.
			// When the flag is false or no option is set, "and" is used instead.
			if (minSpecialCharacterLength > 0) {
				// Example: alpha 2, numeric 1, special 1 and both case counts 0 give "The password
				// must contain at least 2 alpha and 1 numeric character and 1 special character."
				specialCharacterRule = MessageFormat.format(" {0} {1} special character{2}",
															isUppercaseOrLowercaseDefined && specialCharacterOption != null ? specialCharacterOption.toLowerCase() : "and",
															minSpecialCharacterLength,
															getPluralString(minSpecialCharacterLength));
			}
			
			// The special-character clause goes on exactly one sentence. It goes on the
			// alpha/numeric sentence when the flag is false, and on the upper/lower sentence
			// otherwise.
			String specialCharacterRuleForAlphaNumericSentence = isUppercaseOrLowercaseDefined ? "" : specialCharacterRule;
			
			if ((minAlphaLength > 0) && (minNumericLength > 0)) {
				// The plural suffix follows the numeric count only, so alpha 3 and numeric 1 give
				// "at least 3 alpha and 1 numeric character".
				returnValue.add(MessageFormat.format("The password must contain at least {0} alpha and {1} numeric character{2}{3}.", minAlphaLength, minNumericLength, getPluralString(minNumericLength), specialCharacterRuleForAlphaNumericSentence));
			} else if (minAlphaLength > 0) {
				returnValue.add(MessageFormat.format("The password must contain at least {0} alpha character{1}{2}.", minAlphaLength, getPluralString(minAlphaLength), specialCharacterRuleForAlphaNumericSentence));
			} else if (minNumericLength > 0) {
				returnValue.add(MessageFormat.format("The password must contain at least {0} numeric character{1}{2}.", minNumericLength, getPluralString(minNumericLength), specialCharacterRuleForAlphaNumericSentence));
			}
			
			if ((minUppercaseLength > 0) && (minLowercaseLength > 0)) {
				// Example: upper 1, lower 2, special 3 and option "Or" give "The password must
				// contain at least 1 upper case and 2 lower case characters or 3 special
				// characters."
				returnValue.add(MessageFormat.format("The password must contain at least {0} upper case and {1} lower case character{2}{3}.", minUppercaseLength, minLowercaseLength, getPluralString(minLowercaseLength), specialCharacterRule));
			} else if (minUppercaseLength > 0) {
				returnValue.add(MessageFormat.format("The password must contain at least {0} upper case character{1}{2}.", minUppercaseLength, getPluralString(minUppercaseLength), specialCharacterRule));
			} else if (minLowercaseLength > 0) {
				returnValue.add(MessageFormat.format("The password must contain at least {0} lower case character{1}{2}.", minLowercaseLength, getPluralString(minLowercaseLength), specialCharacterRule));
			}

		}
		return returnValue;
	}

	// returns plural string ("s") if number greater than 1
	private String getPluralString(int number) {
		// Only counts above 1 get "s"; 1 and 0 stay singular.
		return number > 1 ? "s" : "";
	}

	
	
}
