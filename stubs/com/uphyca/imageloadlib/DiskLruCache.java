package com.uphyca.imageloadlib;

/*
 * Stand-in for uphyca's imageloadlib com.uphyca.imageloadlib.DiskLruCache (the bitmap disk cache
 * of Android's "displaying bitmaps efficiently" sample): one file per key in a cache folder,
 * named "cache_" + the key URL-encoded (so any key is a safe file name), bitmaps written as JPEG
 * (quality 70). Entries written through this instance are evicted oldest first past the byte
 * limit or 512 entries; files already in the folder are found by name.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final int MAX_REMOVALS = 4;
	private static final int INITIAL_CAPACITY = 32;
	private static final float LOAD_FACTOR = 0.75f;

	private final File mCacheDir;
	private int cacheSize = 0;
	private int cacheByteSize = 0;
	private final int maxCacheItemSize = 512;
	private long maxCacheByteSize = 1024 * 1024 * 5;
	private CompressFormat mCompressFormat = CompressFormat.JPEG;
	private int mCompressQuality = 70;

	private final Map<String, String> mLinkedHashMap =
			Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));

	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};

	/** Opens (making it if needed) the cache in cacheDir; null if the folder cannot be written. */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Unlike the sample, free space is not checked here. The sample also returns null when the
		// folder has less usable space than maxByteSize.
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		return null;
	}

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}

	public void put(String key, Bitmap data) {
		synchronized (mLinkedHashMap) {
			if (mLinkedHashMap.get(key) == null) {
				try {
					final String file = createFilePath(mCacheDir, key);
					if (writeBitmapToFile(data, file)) {
						put(key, file);
						flushCache();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void put(String key, String file) {
		mLinkedHashMap.put(key, file);
		cacheSize = mLinkedHashMap.size();
		cacheByteSize += new File(file).length();
	}

	/** Evicts the eldest entries written through this cache while it is over its limits. */
	private void flushCache() {
		Map.Entry<String, String> eldestEntry;
		File eldestFile;
		long eldestFileSize;
		int count = 0;

		while (count < MAX_REMOVALS && (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
			Iterator<Map.Entry<String, String>> it = mLinkedHashMap.entrySet().iterator();
			if (!it.hasNext()) break;
			eldestEntry = it.next();
			eldestFile = new File(eldestEntry.getValue());
			eldestFileSize = eldestFile.length();
			mLinkedHashMap.remove(eldestEntry.getKey());
			eldestFile.delete();
			cacheSize = mLinkedHashMap.size();
			cacheByteSize -= eldestFileSize;
			count++;
		}
	}

	public Bitmap get(String key) {
		synchronized (mLinkedHashMap) {
			final String file = mLinkedHashMap.get(key);
			if (file != null) {
				// Another cache over the same folder may have cleared it.
				if (new File(file).exists()) return BitmapFactory.decodeFile(file);
				// Dropping a key whose file is gone is this stub's own. The sample's get decodes
				// the mapped path without checking that the file exists.
				mLinkedHashMap.remove(key);
				cacheSize = mLinkedHashMap.size();
				return null;
			} else {
				final String existingFile = createFilePath(mCacheDir, key);
				if (new File(existingFile).exists()) {
					put(key, existingFile);
					return BitmapFactory.decodeFile(existingFile);
				}
			}
			return null;
		}
	}

	public boolean containsKey(String key) {
		final String file = mLinkedHashMap.get(key);
		if (file != null) {
			if (new File(file).exists()) return true;
			mLinkedHashMap.remove(key);
			cacheSize = mLinkedHashMap.size();
		}
		final String existingFile = createFilePath(mCacheDir, key);
		if (new File(existingFile).exists()) {
			put(key, existingFile);
			return true;
		}
		return false;
	}

	/** Deletes every cache file in this cache's folder. */
	public void clearCache() {
		synchronized (mLinkedHashMap) {
			mLinkedHashMap.clear();
			cacheSize = 0;
			cacheByteSize = 0;
			clearCache(mCacheDir);
		}
	}

	private static void clearCache(File cacheDir) {
		final File[] files = cacheDir.listFiles(cacheFileFilter);
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/** The external cache folder when storage is mounted or built in, otherwise the internal one, plus uniqueName. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File external = context.getExternalCacheDir();
		final String cachePath = external != null
				&& (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
						|| !Environment.isExternalStorageRemovable())
				? external.getPath() : context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	private static String createFilePath(File cacheDir, String key) {
		try {
			return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setCompressParams(CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
	}

	private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
