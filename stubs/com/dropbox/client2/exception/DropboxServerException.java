package com.dropbox.client2.exception;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.exception.DropboxServerException: an
 * error status the (folder-backed) Dropbox server answers, e.g. 404 for a path that does not exist.
 */
public class DropboxServerException extends DropboxException {
	private static final long serialVersionUID = 1L;

	public static final int _400_BAD_REQUEST = 400;
	public static final int _404_NOT_FOUND = 404;
	public static final int _406_NOT_ACCEPTABLE = 406;
	public static final int _416_RANGE_NOT_SATISFIABLE = 416;

	/**
	 * The status code is kept only in the message, unlike the SDK, which also keeps it in the
	 * field error.
	 */
	public DropboxServerException(int error, String reason) {
		super(error + " " + reason);
	}
}
