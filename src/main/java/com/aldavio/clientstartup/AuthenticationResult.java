package com.aldavio.clientstartup;

import java.io.Serializable;
import java.util.List;

/**
 * Returned by the remote IUserAuthenticator, so it crosses the wire by serialization and
 * serialVersionUID must match on both ends.
 */
public class AuthenticationResult
		implements Serializable {
	private static final long serialVersionUID = 0L;
	private boolean authenticated;
	private List<BasketServerDescriptor> basketServerDescriptors;
	private String rootDirectory;
	private List<ResourceDescriptor> resourceDescriptors;
	private PMStatusMessage pmStatusMessage;
	private Profile userprofile;

	/**
	 * The lists are stored as given. The status message and user profile stay null until their
	 * setters are called.
	 */
	public AuthenticationResult(boolean authenticated,
			List<BasketServerDescriptor> basketServerDescriptors,
			List<ResourceDescriptor> resourceDescriptors, String rootDirectory) {
		this.authenticated = authenticated;
		this.basketServerDescriptors = basketServerDescriptors;
		this.resourceDescriptors = resourceDescriptors;
		this.rootDirectory = rootDirectory;
	}

	public boolean isAuthenticated() {
		return this.authenticated;
	}

	public List<BasketServerDescriptor> getBasketServerDescriptors() {
		return this.basketServerDescriptors;
	}

	public List<ResourceDescriptor> getResourceDescriptors() {
		return this.resourceDescriptors;
	}

	public String getRootDirectory() {
		return this.rootDirectory;
	}

	public PMStatusMessage getPMStatusMessage() {
		return this.pmStatusMessage;
	}

	public void setPMStatusMessage(PMStatusMessage pmStatusMessage) {
		this.pmStatusMessage = pmStatusMessage;
	}

	public void setUserProfile(Profile up) {
		this.userprofile = up;
	}

	public Profile getUserProfile() {
		return this.userprofile;
	}
}
