package com.box.boxandroidlibv2.jsonparsing;

/*
 * Stand-in for the Box Android SDK v2's com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub:
 * "file" is BoxAndroidFile, "folder" is BoxAndroidFolder.
 */

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.jsonparsing.BoxResourceHub;

public class AndroidBoxResourceHub extends BoxResourceHub {

	public AndroidBoxResourceHub() {
	}

	@Override
	public Class<? extends BoxTypedObject> getClassForType(String type) {
		if ("file".equals(type)) {
			return BoxAndroidFile.class;
		}
		if ("folder".equals(type)) {
			return BoxAndroidFolder.class;
		}
		return super.getClassForType(type);
	}
}
