package com.dropbox.client2.exception;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.exception.DropboxUnlinkedException:
 * thrown when a call is made through a session that holds no access token.
 */
public class DropboxUnlinkedException extends DropboxException {
	private static final long serialVersionUID = 1L;

	public DropboxUnlinkedException() {
		super();
	}

	public DropboxUnlinkedException(String message) {
		super(message);
	}
}
