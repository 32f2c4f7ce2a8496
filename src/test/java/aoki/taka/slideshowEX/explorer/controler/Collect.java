package aoki.taka.slideshowEX.explorer.controler;

import android.widget.CheckBox;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.ExplorerFileSort;
import aoki.taka.slideshowEX.explorer.targets.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * A listener of a source, as ExplorerBase and GLView are: keeps what the source reports, and runs
 * a listing on a worker thread as they do while the main looper is idled.
 */
public class Collect implements FileControleListener {
	/**
	 * Synchronized because the worker thread adds files while the test thread clears and copies
	 * them.
	 */
	public final List<MyFile> files = Collections.synchronizedList(new ArrayList<MyFile>());
	/**
	 * Volatile because these are written on the worker or main looper and polled from the test
	 * thread.
	 */
	public volatile Collection<MyFile> done;
	public volatile Exception failure;
	public volatile int auth = 0;
	/**
	 * -1 until a source asks for a popup.
	 */
	public volatile int popup = -1;
	public volatile String error;
	/** Run at each onFileGeted (a cancel pressed while the listing runs). */
	public Runnable onEach;

	/** ExplorerBase's listing of one folder: the files it shows, in its order. */
	public List<MyFile> list(Target t, MyFile dir) throws Exception {
		return list(t, dir, true);
	}

	/** The same for images, or for the BGM picker's music. */
	public List<MyFile> list(Target t, MyFile dir, boolean image) throws Exception {
		return run(t, Arrays.asList(dir), null, image);
	}

	/** GLView's listing of a saved selection (image or music). */
	public List<MyFile> fromPath(final Target t, String path, boolean image) throws Exception {
		return run(t, null, path, image);
	}

	private List<MyFile> run(final Target t, final List<MyFile> dirs, final String path, final boolean image) throws Exception {
		// Cleared before each listing so a second call never sees the files or the end of the
		// first.
		files.clear();
		done = null;
		failure = null;
		new Thread(new Runnable() {
			public void run() {
				try {
					if (dirs != null) t.getFileControler().getFileList(new ArrayList<MyFile>(dirs), image);
					else t.getFileControler().getFileListFromPath(path, image);
				} catch (Exception e) {
					failure = e;
					// Setting done here ends waitFor at once instead of after the full 20 second
					// wait, and run then rethrows failure.
					done = new ArrayList<MyFile>();
				}
			}
		}).start();
		// Work the controller posts to the main looper runs only while this loop idles it, so the
		// listing cannot end without it.
		waitFor(true);
		if (failure != null) throw failure;
		// done is still null only when waitFor gave up after its deadline.
		if (done == null) throw new AssertionError("the listing did not end");
		List<MyFile> ret = new ArrayList<MyFile>(files);
		// Sorted as the explorer sorts, so the result does not depend on the order the controller
		// reported in; files keeps that raw order.
		Collections.sort(ret, new ExplorerFileSort());
		return ret;
	}

	/** Idles the main looper until the listing has ended (list) or a sign-in has reported back. */
	public void waitFor(boolean list) throws InterruptedException {
		// On timeout this returns quietly; callers check the state themselves.
		long end = System.currentTimeMillis() + 20000;
		// A listing waits for done; a sign-in waits for either an onAuthGeted or an onError.
		while ((list ? done == null : auth == 0 && error == null) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	public static String names(List<MyFile> files) {
		StringBuilder b = new StringBuilder();
		// For a folder "sub" then "a.jpg" this gives "sub/,a.jpg".
		for (MyFile f : files) b.append(b.length() > 0 ? "," : "").append(f.FileName).append(f.isDir ? "/" : "");
		return b.toString();
	}

	public static MyFile named(List<MyFile> files, String name) {
		for (MyFile f : files) if (name.equals(f.FileName)) return f;
		throw new AssertionError(name + " not in " + names(files));
	}

	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public void onAuthGeted() { auth++; }
	public boolean onFileGeted(MyFile f) {
		files.add(f);
		if (onEach != null) onEach.run();
		return true;
	}
	public void onFileListGeted(Collection<MyFile> c) { done = new ArrayList<MyFile>(c); }
	public void onChecked(boolean state, String path) {}
	public void onGetCheckBox(CheckBox check, String path) {}
	public void onStartPopup(int result, Object o) { popup = result; }
	public void onReturnResult(String path, String filename, String folder, String icon, String title, boolean onCheck) {}
	public void onSpecialDirSelected(MyFile file) {}
	/**
	 * String.valueOf turns a null message into "null", so a null error still ends waitFor.
	 */
	public void onError(String mes) { error = String.valueOf(mes); }
	public void onFileSelected(MyFile file) {}
}
