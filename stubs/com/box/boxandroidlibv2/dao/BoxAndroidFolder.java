package com.box.boxandroidlibv2.dao;

/*
 * Stand-in for the Box Android SDK v2's com.box.boxandroidlibv2.dao.BoxAndroidFolder: the Android
 * folder item.
 */

import com.box.boxjavalibv2.dao.BoxFolder;

public class BoxAndroidFolder extends BoxFolder {
	public BoxAndroidFolder() {
	}
}
