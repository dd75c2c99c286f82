/*
 * Holds three login-screen flags, set in the constructor and changeable later through setters;
 * LoginScreenStateController reads the disabled and hidden flags to choose between the regular
 * screen and a forced exit after a wrong password.
 */
package com.aldavio.clientstartup;

public class LoginState {
	private boolean loginFieldsDisabled = false;
	private boolean loginFieldsHidden = false;
	private boolean externalAuthenticationEnabled = false;

	public LoginState(boolean loginFieldsDisabled, boolean loginFieldsHidden, boolean externalAuthenticationEnabled){
		// The false initializers are overwritten here, so each flag takes the value passed in.
		this.loginFieldsDisabled = loginFieldsDisabled;
		this.loginFieldsHidden = loginFieldsHidden;
		this.externalAuthenticationEnabled = externalAuthenticationEnabled;
	}

	public boolean isLoginFieldsDisabled() {
		return loginFieldsDisabled;
	}

	public void setLoginFieldsDisabled(boolean loginFieldsDisabled) {
		this.loginFieldsDisabled = loginFieldsDisabled;
	}

	public boolean isLoginFieldsHidden() {
		return loginFieldsHidden;
	}

	public void setLoginFieldsHidden(boolean loginFieldsHidden) {
		this.loginFieldsHidden = loginFieldsHidden;
	}

	public boolean isExternalAuthenticationEnabled() {
		return externalAuthenticationEnabled;
	}

	public void setExternalAuthenticationEnabled(boolean externalAuthenticationEnabled) {
		this.externalAuthenticationEnabled = externalAuthenticationEnabled;
	}
}
