package com.box.boxjavalibv2.jsonparsing;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.jsonparsing.BoxResourceHub: "file" is
 * BoxFile, "folder" is BoxFolder.
 */

import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;

public class BoxResourceHub implements IBoxResourceHub {

	public BoxResourceHub() {
	}

	public Class<? extends BoxTypedObject> getClassForType(String type) {
		if ("file".equals(type)) {
			return BoxFile.class;
		}
		if ("folder".equals(type)) {
			return BoxFolder.class;
		}
		return null;
	}
}
