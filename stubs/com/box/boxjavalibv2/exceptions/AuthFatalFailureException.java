package com.box.boxjavalibv2.exceptions;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.exceptions.AuthFatalFailureException:
 * thrown when a call is made through a client that is not authenticated.
 */
public class AuthFatalFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthFatalFailureException() {
		super("Authentication failed, the client has no valid auth data");
	}
}
