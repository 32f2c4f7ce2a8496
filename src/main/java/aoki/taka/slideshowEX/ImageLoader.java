/*
 * Produces display bitmaps and 128x128 thumbnails for image and video files, served from a
 * memory-then-disk cache when it can. GetImage builds cache keys from the path and the requested
 * size, tries the cache, and otherwise reads the whole file into a byte array through the target's
 * file controller. From those bytes it fills in the file's GPS position and pixel size, decodes a
 * subsampled bitmap, fits it to the screen, rotates it by its Exif orientation, and caches both
 * the result and its thumbnail. A static cancel flag is checked between stages and makes GetImage
 * return null.
 */
package aoki.taka.slideshowEX;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import aoki.taka.Exif.Exif;
import aoki.taka.Exif.ExifGPS;
import aoki.taka.slideshowEX.explorer.targets.Target;

import com.uphyca.imageloadlib.ImageCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoader {

	public Context context;
	private boolean isScreenFit;
	private Target mTarget;

	public String dtStr;
	public String wStr;
	public String hStr;

	private BitmapFactory.Options opt;
	private BitmapFactory.Options thumOpt;
	private BitmapFactory.Options chceckopt;
	private ImageCache mImageCache;

	/**
	 * Static, so Cancel on any loader stops the work of every loader until CancelReset is called.
	 */
	private static boolean isCancel = false;

	public ImageLoader(Context _context, Target _target, ImageCache _mImageCache, BitmapFactory.Options _opt) {
		context = _context;
		mTarget = _target;
		opt = _opt;
		// This changes the caller's own options object, so later decodes that use it also get
		// RGB_565 and purgeable memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		thumOpt = new BitmapFactory.Options();
		thumOpt.inSampleSize = 8;

		chceckopt = new BitmapFactory.Options();
		// Reports only outWidth and outHeight and allocates no pixels; it is used to measure the
		// original image.
		chceckopt.inJustDecodeBounds = true;
		mImageCache = _mImageCache;
	}

	public void Cancel() {
		isCancel = true;
	}

	public void CancelReset() {
		isCancel = false;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mImageCache.addBitmapToCache(key, bitmap);
	}

	/**
	 * Memory is checked first, then disk; a disk hit is copied back into memory so the next lookup
	 * for that key is faster.
	 */
	public Bitmap getBitmapFromCache(String key) {
		Bitmap ret = mImageCache.getBitmapFromMemCache(key);
		if (ret == null) {
			ret = mImageCache.getBitmapFromDiskCache(key);
			if (ret != null) {
				mImageCache.addBitmapToCache(key, ret);
			}
		}
		return ret;
	}

	public synchronized Bitmap GetMP3Image(String key) {
		return getBitmapFromCache(key);
	}

	public boolean GetVideo(MyFile myFile) throws Exception {
		return true;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public synchronized Bitmap GetImage(MyFile myFile,
			int quality,
			final int sW,
			final int sH,
			final boolean isThumbnail,
			final boolean isInfoFileRequired) throws Exception {

		if (isCancel)
			return null;
		// GLView.start passes screen_fit_key through SetParameter after this loader is made
		isScreenFit = mTarget.getFileControler().IsScreenFit;

		InputStream is = null;
		Bitmap thumCache = null;
		Bitmap srcCache = null;
		Bitmap ret = null;
		Bitmap dstBmp = null;
		Bitmap src = null;

		final String bmpPath = myFile.Path;
		try {

			String key;
			if (myFile.isVideo) {
				key = bmpPath;
			}
			else {
				// For example "/a.jpg" at quality 0 on 1280x720 gives
				// "/a.jpgquality=0width=1280height=720", and "screenfit=false" is added when
				// fitting is off. Video keys are the bare path.
				key = bmpPath + "quality=" + quality
						+ "width=" + sW
						+ "height=" + sH;
				if (!isScreenFit)
					key += "screenfit=" + isScreenFit;
			}
			String thumKey = bmpPath + "thum";

			if (isThumbnail) {
				// A thumbnail request first tries the "<path>thum" entry; a recycled bitmap counts
				// as a miss.
				thumCache = getBitmapFromCache(thumKey);
				if (thumCache != null && thumCache.isRecycled())
					thumCache = null;

				if (thumCache != null)
					ret = thumCache;
				else {
					if (myFile.isVideo) {
						if (myFile.ThumbUrl != null) {
							if (myFile.isStreamingThumbMyServer) {
								is = getInputStream(myFile.StreamThumUrl.toString(), true);
							}
							else {
								is = getInputStream(myFile.ThumbUrl, true);
							}
							if (is != null) {
								Bitmap orijinal_bmp = BitmapFactory.decodeStream(is);
								ret = CreateThumBitmap(orijinal_bmp);
							}
						}
						else if (myFile.isLocal) {
							ret = ThumbnailUtils.createVideoThumbnail(myFile.OrijinalPath, MediaStore.Video.Thumbnails.MICRO_KIND);
						}

						// The poster fallback is returned but not cached, so the next request
						// tries the real frame again.
						if (ret == null) {
							ret = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_media_video_poster);
						}
						else {
							addBitmapToCache(thumKey, ret);
						}
					}
					else {
						if (myFile.ThumbUrl != null) {
							if (myFile.isStreamingThumbMyServer) {
								is = getInputStream(myFile.StreamThumUrl.toString(), true);
							}
							else {
								is = getInputStream(myFile.ThumbUrl, true);
							}
							if (is != null) {
								Bitmap orijinal_bmp = BitmapFactory.decodeStream(is);
								ret = CreateThumBitmap(orijinal_bmp);
							}
						}
						else if (myFile.isLocal) {
							ContentResolver cr = context.getContentResolver();
							Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[] { myFile.Path }, null);
							// The body runs at most once: it takes the first MediaStore row for
							// this path, then breaks.
							while (c.moveToFirst()) {
								long id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
								ret = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
								break;
							}
							c.close();
						}

						if (ret != null)
							addBitmapToCache(thumKey, ret);
					}
				}
			}
			else {
				srcCache = getBitmapFromCache(key);
				if (srcCache != null && srcCache.isRecycled()) {
					srcCache = null;
				}
				if (srcCache != null) {
					ret = srcCache;
				}
			}

			//サムネイルまたは、元画像のキャッシュがあれば返す
			if (ret != null && (myFile.isSerialize || !isInfoFileRequired))
				return ret;

			if (myFile.isVideo && myFile.ThumbUrl == null)
				return null;

			if (isCancel) {
				Release();
				return null;
			}

			// The whole file is read into memory because the GPS lookup, size check, orientation
			// and decode all work on the same bytes.
			safeClose(is);
			is = getInputStream(myFile.Path);
			byte buf[] = getBytes(is);
			if (buf == null)
				return null;

			// GPS is looked up only while the file is not yet marked as having a position.
			if (!myFile.isMap) {
				ExifGPS gps = new ExifGPS();
				GPS g = gps.GetGPS(buf);
				if (g != null) {
					myFile.isMap = true;
					myFile.Latitude = g.Latitude;
					myFile.Longitude = g.Longitude;
				}
				else {
					myFile.isMap = false;
				}

			}

			if (ret != null && myFile.Width != 0 && myFile.Height != 0)
				return ret;
			//元画像のサイズを取得
			BitmapFactory.decodeByteArray(buf, 0, buf.length, chceckopt);
			int myWidth = chceckopt.outWidth;
			int myHeight = chceckopt.outHeight;
			myFile.Width = myWidth;
			myFile.Height = myHeight;

			if (ret != null)
				return ret;

			if (isCancel) {
				Release();
				return null;
			}

			int ext_orijantation = Exif.getOrientation(buf);
			int fitSize;
			// For example, 4000x3000 on 1280x720 gives max(4000/1280+1, 3000/720+1) = max(4, 5) =
			// 5. A nonzero quality is used directly as the sample size.
			if (quality == 0) {
				fitSize = Math.max(
						myWidth / sW + 1,
						myHeight / sH + 1);
				opt.inSampleSize = fitSize;
			}
			else
				opt.inSampleSize = quality;

			src = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
			if (src == null)
				return null;

			// Shrinks by the smaller ratio, so one side matches the screen. For example, 800x600
			// on 400x400 gives dw 2 and dh 1.5, so scale 1.5 gives 533x400; images no larger than
			// the screen are kept as they are.
			if (isScreenFit) {
				float dw = (float) src.getWidth() / sW;
				float dh = (float) src.getHeight() / sH;
				float scale = Math.min(dw, dh);

				if (scale > 1.0F) {
					int new_x = (int) (src.getWidth() / scale);
					int new_y = (int) (src.getHeight() / scale);
					dstBmp = Bitmap.createScaledBitmap(src, new_x, new_y, true);
				}
				else {
					dstBmp = src;
				}
			}
			else
				dstBmp = src;

			if (isCancel) {
				Release();
				return null;
			}

			if (isCancel) {
				Release();
				return null;
			}

			// The Exif value is applied as a rotation in degrees, and a value of 0 or less leaves
			// the bitmap unrotated.
			if (ext_orijantation > 0) {
				Matrix mat = new Matrix();
				mat.postRotate(ext_orijantation);

				dstBmp = Bitmap.createBitmap(dstBmp, 0, 0, dstBmp.getWidth(), dstBmp.getHeight(), mat, true);
			}

			//{サムネイル作成}
			thumCache = CreateThumBitmap(dstBmp);

			//メモリーキャッシュへ追加
			addBitmapToCache(key, dstBmp);
			addBitmapToCache(thumKey, thumCache);

			// A cancel at this point still leaves both bitmaps in the cache, but the caller gets
			// null.
			if (isCancel)
				return null;
			else {
				if (isThumbnail)
					return thumCache;
				else
					return dstBmp;
			}
		}
		catch (OutOfMemoryError e1) {
			Release();
			if (dstBmp != null)
				dstBmp.recycle();
			if (src != null)
				src.recycle();
			if (srcCache != null)
				srcCache.recycle();
			if (thumCache != null)
				thumCache.recycle();
			System.gc();
			return null;
		}
		finally {
			safeClose(is);
		}
	}

	public static Bitmap CreateThumBitmap(Bitmap s) {
		if (s == null)
			return null;
		// Centre-crops and scales to 128x128, and passes null through.
		return ThumbnailUtils.extractThumbnail(s, 128, 128);
	}

	public InputStream getInputStream(String filePath) throws Exception {
		return getInputStream(filePath, false);
	}

	public InputStream getInputStream(String filePath, boolean isThumb) throws Exception {

		return mTarget.getFileControler().getInputStream(filePath, isThumb);
	}

	/**
	 * Returns null on cancel, IOException or OutOfMemoryError; the finally block closes all three
	 * streams in every case.
	 */
	private static byte[] getBytes(InputStream is) throws IOException {

		int oneByte;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream os = new BufferedOutputStream(bytes);

		try {
			if (is != null) {
				// Reads one byte at a time so the cancel flag is seen between bytes.
				while ((oneByte = bis.read()) != -1) {
					os.write(oneByte);
					if (isCancel)
						return null;
				}
			}
		}
		catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			safeClose(os);
			os = null;
			safeClose(is);
			is = null;
			safeClose(bis);
			bis = null;
			System.gc();
			return null;
		}
		catch (IOException e) {
			e.printStackTrace();
			safeClose(os);
			os = null;
			safeClose(is);
			is = null;
			safeClose(bis);
			bis = null;
			return null;
		}
		finally {
			safeClose(os);
			safeClose(is);
			safeClose(bis);
		}
		if (isCancel)
			return null;
		else
			return bytes.toByteArray();
	}

	public void Release() {

	}

	//  ===============================================================================================
	//        閉じる
	//  ===============================================================================================
	public static final void safeClose(final Closeable closeable) {

		// A null argument is skipped and any IOException from close is ignored.
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (IOException e) {
			}
		}
	}
}
