package com.box.boxjavalibv2.resourcemanagers;

/*
 * Stand-in for the Box Java SDK v2's files manager, backed by <stubs.root>/box: downloadFile gives a
 * file's bytes, downloadThumbnail its image scaled down (to max_width x max_height of the request,
 * 128 x 128 by default) as "jpg" or "png".
 */

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxDefaultRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxImageRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import standin.StandinFiles;

public class BoxFilesManager {

	private final BoxClient client;

	public BoxFilesManager(BoxClient client) {
		this.client = client;
	}

	public InputStream downloadFile(String fileId, BoxDefaultRequestObject requestObject) throws BoxRestException, BoxServerException,
			AuthFatalFailureException {
		BoxItemsFolder.assertAuthenticated(client);
		File f = fileOf(fileId);
		try {
			return new FileInputStream(f);
		} catch (IOException e) {
			throw new BoxRestException(e, "cannot read " + fileId);
		}
	}

	public InputStream downloadThumbnail(String fileId, String extension, BoxImageRequestObject requestObject) throws BoxRestException,
			BoxServerException, AuthFatalFailureException {
		BoxItemsFolder.assertAuthenticated(client);
		File f = fileOf(fileId);
		int w = 128;
		int h = 128;
		if (requestObject != null) {
			Map<String, String> q = requestObject.getRequestExtras().getQueryParams();
			if (q.get("max_width") != null) {
				w = Integer.parseInt(q.get("max_width"));
			}
			if (q.get("max_height") != null) {
				h = Integer.parseInt(q.get("max_height"));
			}
		}
		try {
			byte[] thumb = StandinFiles.thumbnail(f, w, h, "png".equalsIgnoreCase(extension) ? "png" : "jpeg");
			if (thumb == null) {
				throw new BoxServerException("No thumbnail for " + fileId, 404);
			}
			return new ByteArrayInputStream(thumb);
		} catch (IOException e) {
			throw new BoxRestException(e, "cannot read " + fileId);
		}
	}

	private static File fileOf(String fileId) throws BoxServerException {
		File f = BoxItemsFolder.fileOf(fileId);
		if (f.isDirectory()) {
			throw new BoxServerException("Not Found: " + fileId + " is a folder", 404);
		}
		return f;
	}
}
