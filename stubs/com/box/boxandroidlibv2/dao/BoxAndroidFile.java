package com.box.boxandroidlibv2.dao;

/*
 * Stand-in for the Box Android SDK v2's com.box.boxandroidlibv2.dao.BoxAndroidFile: the Android file
 * item.
 */

import com.box.boxjavalibv2.dao.BoxFile;

public class BoxAndroidFile extends BoxFile {
	public BoxAndroidFile() {
	}
}
