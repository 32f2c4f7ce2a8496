package com.box.boxjavalibv2.exceptions;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.exceptions.BoxJSONException: JSON that
 * cannot be read or written.
 */
public class BoxJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public BoxJSONException(Throwable cause) {
		super(cause);
	}
}
