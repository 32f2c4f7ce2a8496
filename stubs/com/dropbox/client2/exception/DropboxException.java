package com.dropbox.client2.exception;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.exception.DropboxException: the base
 * of every error the stand-in's API calls throw.
 */
public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException() {
		super();
	}

	public DropboxException(String detailMessage) {
		super(detailMessage);
	}

	public DropboxException(Throwable throwable) {
		super(throwable);
	}
}
