package com.aldavio.clientstartup;

import java.io.Serializable;

/**
 * Host and port of one basket server, handed to the client in the AuthenticationResult.
 */
public class BasketServerDescriptor implements Serializable {
	private static final long serialVersionUID = 0L;
	private String host;
	private int port;

	public BasketServerDescriptor(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}
}
