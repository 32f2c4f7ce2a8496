package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveDownloadOperation: a download and its
 * stream.
 */

import java.io.IOException;
import java.io.InputStream;

public class LiveDownloadOperation {

	private final String method;
	private final String path;
	private final Object userState;
	private InputStream stream;
	private int contentLength;

	LiveDownloadOperation(String method, String path, Object userState) {
		this.method = method;
		this.path = path;
		this.userState = userState;
	}

	void setStream(InputStream stream, int contentLength) {
		this.stream = stream;
		this.contentLength = contentLength;
	}

	public void cancel() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public int getContentLength() {
		return contentLength;
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public InputStream getStream() {
		return stream;
	}

	public Object getUserState() {
		return userState;
	}
}
