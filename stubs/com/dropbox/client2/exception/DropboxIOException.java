package com.dropbox.client2.exception;

import java.io.IOException;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.exception.DropboxIOException: an I/O
 * failure while reading the backing folder.
 */
public class DropboxIOException extends DropboxException {
	private static final long serialVersionUID = 1L;

	public DropboxIOException(IOException e) {
		super(e);
	}
}
