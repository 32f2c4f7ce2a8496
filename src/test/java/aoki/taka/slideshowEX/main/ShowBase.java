/*
 * Shared base of the show tests: it writes picture folders and settings, builds MainActivity,
 * stands in for the GL thread by calling the renderer's surface callbacks itself, and drives the
 * show through Host.run until a condition holds. A test calls prefs, then build, then show or the
 * controller steps itself, then until, showing, tap and fling; release tears the activity down and
 * resets Host after each test.
 */
package aoki.taka.slideshowEX.main;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;

import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the show tests share: the show's settings, its start, the GL thread's part, touches. */
abstract class ShowBase {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File dir;
	ActivityController<MainActivity> c;
	MainActivity a;
	MyRenderer r;
	/**
	 * The GL object handed to every renderer call; a test may replace it before show to watch the
	 * calls.
	 */
	GL10 gl = Host.gl();

	@After public void release() {
		// Skipped when no activity was made or a test already finished it.
		if (a != null && !a.isFinishing()) c.pause().stop().destroy();
		Host.release();
	}

	/** The settings of a show of the folder pics: one-second slides, quick animation, no dialogs. */
	SharedPreferences.Editor prefs(String... names) throws Exception {
		dir = tmp.newFolder("pics");
		// Each picture gets its own red shade, 40 × i, so neighbouring slides differ.
		for (int i = 0; i < names.length; i++) Host.jpeg(dir, names[i], Color.rgb(40 * i, 0, 0));
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("target_key", "INTERNAL")
				.putString("image_dir_key", dir.getPath() + "\tpics\tfolder\ttrue")
				.putInt("span_time_key", 1).putString("anime_speed_key", "1")
				.putBoolean("showagain", true).putBoolean("evalution", true);
	}

	ActivityController<MainActivity> build(SharedPreferences.Editor prefs) {
		prefs.commit();
		Host.bindStreamer();
		return c = Robolectric.buildActivity(MainActivity.class);
	}

	/** Starts the activity (made by build, maybe created) and its show, and waits for the first slide. */
	void show(boolean created) throws Exception {
		// created means the test already called create, for example to add a sensor first, so only
		// the later steps run; otherwise setup does them all.
		a = (created ? c.start().postCreate(null).resume().visible() : c.setup()).get();
		r = a.glView.renderer;
		r.onSurfaceCreated(gl, null);
		// A 320 × 470 surface; fling's gestures are centred on x 160, half its width.
		r.onSurfaceChanged(gl, 320, 470);
		assertTrue(until(5000, new Callable<Boolean>() {
			// Ready when the show task has begun, the current sprite is on standby and its slide
			// time has started.
			public Boolean call() { return r.isTaskStared && r.getCurrentSprite().isStandby && r.startTime > 0; }
		}));
	}

	boolean until(long ms, Callable<Boolean> done) throws Exception {
		return Host.run(ms, done, r, gl);
	}

	void run(long ms) throws Exception {
		// The condition never holds, so this runs the show for the full ms and drops the false
		// result.
		until(ms, new Callable<Boolean>() { public Boolean call() { return false; } });
	}

	/** Waits until the picture of index is in and its slide time runs. */
	boolean showing(final int index) throws Exception {
		// startTime must move past this value, so index counts only once its slide time starts
		// anew.
		final long before = r.startTime;
		return until(4000, new Callable<Boolean>() {
			public Boolean call() { return r.imageCountFore == index && r.startTime > before && current().equals(a.glView.fileList.get(index).FileName); }
		});
	}

	/** The file names of the show's list, in play order. */
	String names() {
		StringBuilder b = new StringBuilder();
		// Prints as [a.jpg, b.jpg], the form the tests compare against.
		for (MyFile f : a.glView.fileList) b.append(b.length() == 0 ? "[" : ", ").append(f.FileName);
		return b.append("]").toString();
	}

	String current() {
		MyFile f = r.getCurrentSprite().myFile;
		return f == null ? "" : f.FileName;
	}

	void touch(int action, long down, float x) {
		// Every touch is at y 300 on the activity.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 300, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap() {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 10);
		touch(MotionEvent.ACTION_UP, down, 10);
	}

	void fling(float dx) {
		long down = SystemClock.uptimeMillis();
		// Starts at 160 − dx/2 and ends at 160 + dx/2 in three steps 10 ms apart: for dx = −300
		// the x values are 310, 210, 110, 10.
		touch(MotionEvent.ACTION_DOWN, down, 160 - dx / 2);
		for (int i = 1; i <= 3; i++) {
			SystemClock.sleep(10);
			touch(i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, down, 160 - dx / 2 + dx * i / 3);
		}
	}

}
