package com.box.boxjavalibv2.exceptions;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.exceptions.BoxServerException: an error
 * status the (folder-backed) Box server answers, e.g. 404 for an id that names no file.
 */
public class BoxServerException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public BoxServerException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
