package com.box.boxjavalibv2.resourcemanagers;

/*
 * Stand-in for the Box Java SDK v2's folders manager, backed by <stubs.root>/box: getFolderItems gives
 * one page (limit, offset of the request; 100 and 0 by default) of a folder's items, folders first,
 * then by name. Every item carries all its fields (type, id, name, size, created_at, modified_at,
 * etag) whatever "fields" the request names.
 */

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxPagingRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandinFiles;

public class BoxFoldersManager {

	private final BoxClient client;

	public BoxFoldersManager(BoxClient client) {
		this.client = client;
	}

	public BoxCollection getFolderItems(String folderId, BoxPagingRequestObject requestObject) throws BoxRestException, BoxServerException,
			AuthFatalFailureException {
		BoxItemsFolder.assertAuthenticated(client);
		File dir = BoxItemsFolder.fileOf(folderId);
		if (!dir.isDirectory()) {
			throw new BoxServerException("Not Found: " + folderId + " is not a folder");
		}
		int limit = BoxPagingRequestObject.DEFAULT_LIMIT;
		int offset = 0;
		if (requestObject != null) {
			Map<String, String> q = requestObject.getRequestExtras().getQueryParams();
			try {
				if (q.get("limit") != null) {
					limit = Integer.parseInt(q.get("limit"));
				}
				if (q.get("offset") != null) {
					offset = Integer.parseInt(q.get("offset"));
				}
			} catch (NumberFormatException e) {
				throw new BoxRestException(e, "bad paging parameters");
			}
		}
		if (limit > BoxPagingRequestObject.MAX_LIMIT) {
			limit = BoxPagingRequestObject.MAX_LIMIT;
		}
		List<File> ordered = new ArrayList<File>();
		List<File> children = StandinFiles.children(dir);
		for (File c : children) {
			if (c.isDirectory()) {
				ordered.add(c);
			}
		}
		for (File c : children) {
			if (!c.isDirectory()) {
				ordered.add(c);
			}
		}
		ArrayList<BoxTypedObject> entries = new ArrayList<BoxTypedObject>();
		for (int i = Math.max(0, offset); i < ordered.size() && i < offset + limit; i++) {
			entries.add(BoxItemsFolder.itemOf(client, ordered.get(i)));
		}
		BoxCollection collection = new BoxCollection();
		collection.put(BoxCollection.FIELD_TOTAL_COUNT, Integer.valueOf(ordered.size()));
		collection.put(BoxCollection.FIELD_ENTRIES, entries);
		collection.put("offset", Integer.valueOf(offset));
		collection.put("limit", Integer.valueOf(limit));
		return collection;
	}
}
