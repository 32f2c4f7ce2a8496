package com.box.restclientv2.exceptions;

/*
 * Stand-in for the Box Java SDK v2's com.box.restclientv2.exceptions.BoxRestException: a failure
 * while making or reading a request.
 */
public class BoxRestException extends Exception {
	private static final long serialVersionUID = 1L;

	public BoxRestException(Throwable cause, String message) {
		super(message, cause);
	}
}
