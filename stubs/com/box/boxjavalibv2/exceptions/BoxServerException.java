package com.box.boxjavalibv2.exceptions;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.exceptions.BoxServerException: an error
 * the (folder-backed) Box server answers, e.g. "Not Found" for an id that names no file.
 */
public class BoxServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public BoxServerException(String message) {
		super(message);
	}
}
