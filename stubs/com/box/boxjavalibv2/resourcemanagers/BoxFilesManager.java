package com.box.boxjavalibv2.resourcemanagers;

/*
 * Stand-in for the Box Java SDK v2's files manager, backed by <stubs.root>/box: downloadFile gives a
 * file's bytes, downloadThumbnail its image scaled down to 128 x 128 as "jpg" or "png" (the
 * request's size is not read).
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

import standin.StandinFiles;

public class BoxFilesManager {

	private final BoxClient client;

	public BoxFilesManager(BoxClient client) {
		this.client = client;
	}

	/**
	 * The request object is never read here, whereas the SDK's files manager sends its extras
	 * along with the download request.
	 */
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
		try {
			byte[] thumb = StandinFiles.thumbnail(f, 128, 128, "png".equalsIgnoreCase(extension) ? "png" : "jpeg");
			if (thumb == null) {
				throw new BoxServerException("No thumbnail for " + fileId);
			}
			return new ByteArrayInputStream(thumb);
		} catch (IOException e) {
			throw new BoxRestException(e, "cannot read " + fileId);
		}
	}

	private static File fileOf(String fileId) throws BoxServerException {
		File f = BoxItemsFolder.fileOf(fileId);
		if (f.isDirectory()) {
			throw new BoxServerException("Not Found: " + fileId + " is a folder");
		}
		return f;
	}
}
