package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveDownloadOperation: a download and its
 * stream.
 */

import java.io.InputStream;

public class LiveDownloadOperation {

	private InputStream stream;

	LiveDownloadOperation() {
	}

	void setStream(InputStream stream) {
		this.stream = stream;
	}

	public InputStream getStream() {
		return stream;
	}
}
