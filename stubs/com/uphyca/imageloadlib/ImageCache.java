package com.uphyca.imageloadlib;

/*
 * Stand-in for uphyca's imageloadlib com.uphyca.imageloadlib.ImageCache (the two-level bitmap
 * cache of Android's "displaying bitmaps efficiently" sample): a memory LruCache sized in bytes
 * (5 MB) over a DiskLruCache (10 MB) in the disk cache folder named uniqueName. Memory entries
 * are keyed by the key itself; disk entries by hashKeyForDisk(key) (MD5 in hex), which is how
 * other readers of the same folder look them up. One cache per activity is kept in a retained
 * headless fragment, as in the sample.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {
	private static final String TAG = "ImageCache";

	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;
	private static final CompressFormat DEFAULT_COMPRESS_FORMAT = CompressFormat.JPEG;
	private static final int DEFAULT_COMPRESS_QUALITY = 70;

	private DiskLruCache mDiskCache;
	private LruCache<String, Bitmap> mMemoryCache;

	/** The settings a cache is made with. */
	public static class ImageCacheParams {
		public String uniqueName;
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
		public int compressQuality = DEFAULT_COMPRESS_QUALITY;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		init(context, cacheParams);
	}

	/** The activity's cache with the default settings, made on first use. */
	public static ImageCache findOrCreateCache(final FragmentActivity activity, final String uniqueName) {
		return findOrCreateCache(activity, new ImageCacheParams(uniqueName));
	}

	public static ImageCache findOrCreateCache(final FragmentActivity activity, ImageCacheParams cacheParams) {
		final RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());
		ImageCache imageCache = (ImageCache) retainFragment.getObject();
		if (imageCache == null) {
			imageCache = new ImageCache(activity, cacheParams);
			retainFragment.setObject(imageCache);
		}
		return imageCache;
	}

	private void init(Context context, ImageCacheParams cacheParams) {
		final File diskCacheDir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);
		mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
		if (mDiskCache != null) {
			mDiskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
		}
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		if (mMemoryCache != null && mMemoryCache.get(data) == null) {
			mMemoryCache.put(data, bitmap);
		}
		final String key = hashKeyForDisk(data);
		if (mDiskCache != null && !mDiskCache.containsKey(key)) {
			mDiskCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		if (mMemoryCache != null) {
			return mMemoryCache.get(data);
		}
		return null;
	}

	public Bitmap getBitmapFromDiskCache(String data) {
		if (mDiskCache != null) {
			return mDiskCache.get(hashKeyForDisk(data));
		}
		return null;
	}

	/** MD5 of the key's bytes in lower-case hex (the key's hashCode if MD5 is missing). */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			cacheKey = bytesToHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/** A headless fragment kept across configuration changes, holding the activity's cache. */
	public static class RetainFragment extends Fragment {
		private Object mObject;

		public RetainFragment() {
		}

		public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
			RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
			if (retainFragment == null) {
				retainFragment = new RetainFragment();
				fm.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
			}
			return retainFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		public void setObject(Object object) {
			mObject = object;
		}

		public Object getObject() {
			return mObject;
		}
	}
}
