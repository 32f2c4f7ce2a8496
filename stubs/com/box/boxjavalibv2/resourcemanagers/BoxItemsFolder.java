package com.box.boxjavalibv2.resourcemanagers;

/*
 * Part of the Box Java SDK v2 stand-in (no class of the SDK): maps ids to files under
 * <stubs.root>/box and files to Box items. "0" is the root folder; every other id is the path
 * relative to stubs.root, Base64url-encoded (standin.StandinFiles.idOf), so an id maps back to its
 * file.
 */

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;

import java.io.File;

import standin.StandinFiles;

final class BoxItemsFolder {

	static final String ROOT_ID = "0";

	private BoxItemsFolder() {
	}

	static File base() {
		return StandinFiles.root("box");
	}

	static void assertAuthenticated(BoxClient client) throws AuthFatalFailureException {
		if (!client.isAuthenticated()) {
			throw new AuthFatalFailureException();
		}
	}

	/** The existing file or folder an id names. */
	static File fileOf(String id) throws BoxServerException {
		File f = null;
		if (ROOT_ID.equals(id)) {
			f = base();
		} else if (id != null) {
			File c = StandinFiles.fileOf(id);
			if (c != null && StandinFiles.relative(base(), c) != null) {
				f = c;
			}
		}
		if (f == null || !f.exists()) {
			throw new BoxServerException("Not Found: " + id);
		}
		return f;
	}

	static String idOf(File f) {
		return StandinFiles.relative(base(), f).length() == 0 ? ROOT_ID : StandinFiles.idOf(f);
	}

	/** The item for a file, of the client's hub's class for its type. */
	static BoxItem itemOf(BoxClient client, File f) {
		String type = f.isDirectory() ? "folder" : "file";
		BoxItem item;
		Class<? extends BoxTypedObject> cls = client.getResourceHub().getClassForType(type);
		try {
			item = cls == null ? null : (BoxItem) cls.newInstance();
		} catch (InstantiationException e) {
			item = null;
		} catch (IllegalAccessException e) {
			item = null;
		}
		if (item == null) {
			item = f.isDirectory() ? new BoxFolder() : new BoxFile();
		}
		String time = StandinFiles.isoBox(f.lastModified());
		item.put(BoxTypedObject.FIELD_TYPE, type);
		item.put(BoxTypedObject.FIELD_ID, idOf(f));
		item.put(BoxItem.FIELD_ETAG, Long.toString(f.lastModified()));
		item.put(BoxItem.FIELD_NAME, StandinFiles.relative(base(), f).length() == 0 ? "All Files" : f.getName());
		item.put(BoxItem.FIELD_SIZE, Double.valueOf(StandinFiles.size(f)));
		item.put(BoxTypedObject.FIELD_CREATED_AT, time);
		item.put(BoxTypedObject.FIELD_MODIFIED_AT, time);
		return item;
	}
}
