/*
 * Runs ImageLoader through a local target on JPEGs written to a temporary folder. It checks that
 * EXIF orientation turns the picture and GPS is read, that the screen-fit setting changes the
 * size, and that a thumbnail lookup closes the MediaStore cursor. The loader helper returns the
 * loader and hands back its target through a one-slot array, so a test can change the target's
 * file-controller settings afterwards.
 */
package aoki.taka.slideshowEX;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import aoki.taka.Exif.ExifTest;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetFactory;

import com.uphyca.imageloadlib.ImageCache;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The loader MainActivity makes for a local folder, and its target. */
	private ImageLoader loader(Target[] target) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A listener proxy that answers false to boolean methods and null to everything else, so
		// the target's callbacks do nothing.
		FileControleListener none = (FileControleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { FileControleListener.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) { return m.getReturnType() == boolean.class ? false : null; }
				});
		target[0] = TargetFactory.CreateTargetFromValue(a, none, true, "INTERNAL");
		return new ImageLoader(a, target[0], ImageCache.findOrCreateCache(a, "test"), new BitmapFactory.Options());
	}

	@Test
	public void exifOrientationTurnsPictureAndGpsIsRead() throws Exception {
		File f = ExifTest.write(tmp.getRoot(), "turned.jpg", ExifTest.jpeg(64, 48,
				ExifTest.app1(ByteOrder.BIG_ENDIAN, 6, "N", new int[] { 35, 40, 5280 }, "E", new int[] { 139, 45, 0 })));
		MyFile file = new MyFile(f);
		// Orientation 6 turns the 64x48 picture a quarter turn, so the bitmap comes back 48 wide
		// and 64 high while file.Width keeps 64. The GPS values 35, 40, 5280 seconds/100 give
		// 35.68133.
		Bitmap b = loader(new Target[1]).GetImage(file, 1, 320, 480, false, true);
		assertEquals(48, b.getWidth());
		assertEquals(64, b.getHeight());
		assertEquals(64, file.Width);
		assertTrue(file.isMap);
		assertEquals(35.68133, file.Latitude, 1e-4);
		assertEquals(139.75, file.Longitude, 1e-4);
	}

	@Test
	public void screenFitFollowsTheSettingGivenAfterTheLoaderIsMade() throws Exception {
		File f = ExifTest.write(tmp.getRoot(), "big.jpg", ExifTest.jpeg(640, 480, new byte[0]));
		Target[] t = new Target[1];
		ImageLoader l = loader(t);
		// GLView.start passes screen_fit_key after MainActivity has made the loader
		t[0].getFileControler().SetParameter(true, false, true, false, false, true, false, true, -1, -1);
		// a fit-to-screen (quality 0) picture first leaves the next one its own sample size
		l.GetImage(new MyFile(f), 0, 320, 240, false, false);
		// After a quality-0 call, the quality-1 picture still comes back at its full 640 width.
		assertEquals(640, l.GetImage(new MyFile(f), 1, 320, 240, false, false).getWidth());
		// This call differs from the one above only in the fifth flag; with it true, the 640x480
		// picture is brought down to 320 wide for a 320x240 screen.
		t[0].getFileControler().SetParameter(true, false, true, false, true, true, false, true, -1, -1);
		assertEquals(320, l.GetImage(new MyFile(f), 1, 320, 240, false, false).getWidth());
	}

	/** MediaStore's images, one row, its cursor kept. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can check, after GetImage, the cursor the provider last handed out.
		 */
		static MatrixCursor c;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { 1 });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void localThumbnailClosesTheMediaStoreCursor() throws Exception {
		// Registering under MediaStore's authority routes the loader's image queries to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File f = ExifTest.write(tmp.getRoot(), "a.jpg", ExifTest.jpeg(640, 480, new byte[0]));
		// The fifth argument set to true asks for a thumbnail, which comes back 128 wide from the
		// 640x480 file.
		assertEquals(128, loader(new Target[1]).GetImage(new MyFile(f), 1, 320, 240, true, false).getWidth());
		assertTrue(Media.c.isClosed());
	}
}
