/*
 * Drives the full slideshow through ShowBase: the order of a folder's pictures, the slide timer
 * and file info, fade, pan-zoom and move animation seen through GL calls, tap to pause, fling and
 * pinch, the file list panel, the finish broadcast, the saved position, network and empty folders,
 * the description and rating dialogs, and the light sensor. Each test builds its own settings,
 * starts the show and waits on the renderer's fields through until or showing.
 */
package aoki.taka.slideshowEX.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import aoki.taka.Exif.ExifTest;
import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.Screens;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest extends ShowBase {
	/** Two fingers moving apart. */
	private void pinch() {
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		// Pointer 1's down and up carry its index in the action's pointer-index bits.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Only the first and last events have one pointer; the rest carry both.
			int n = i == 0 || i == actions.length - 1 ? 1 : 2;
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			// The fingers move apart 20 px a step: from 100 and 200 at the first event to 40 and
			// 260 at the last.
			pc[0].x = 100 - 10 * i; pc[1].x = 200 + 10 * i; pc[0].y = pc[1].y = 300;
			MotionEvent e = MotionEvent.obtain(down, down + 10 * i, actions[i], n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
			a.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private Dialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A dialog matches when its visible text holds ": " followed by the title.
			if (d.isShowing() && Screens.visibleTexts(d.getWindow().getDecorView()).toString().contains(": " + title)) return d;
		}
		return null;
	}

	@Test
	public void showAdvancesThroughFolderWithFileInfo() throws Exception {
		SharedPreferences.Editor p = prefs("c.jpg", "a.jpg", "b.jpg").putBoolean("display_filename_key", true)
				.putBoolean("display_datetime_key", true).putBoolean("display_size_key", true);
		ExifTest.write(dir, "d.jpg", ExifTest.jpeg(64, 48, ExifTest.app1(ByteOrder.BIG_ENDIAN, 6, null, null, null, null)));
		build(p);
		show(false);
		// Pictures made in the order c, a, b, d are listed by name.
		assertEquals("[a.jpg, b.jpg, c.jpg, d.jpg]", names());
		assertEquals("a.jpg", current());
		long shown = r.startTime;
		assertTrue(showing(1));
		// Slides last one second, so the next picture comes more than 1000 ms after the first.
		assertTrue(r.startTime - shown > 1000);
		assertEquals(a.getString(R.string.filename) + "b.jpg", a.mFileNameText.getText().toString());
		// the file-info panel
		assertEquals("b", a.mDispFileNameText.getText().toString());
		assertEquals(new Date(new File(dir, "b.jpg").lastModified()).toLocaleString(), a.mDispDatetimeText.getText().toString());
		assertEquals("64 x 48", a.mDispSizeText.getText().toString());
		assertTrue(showing(3));
		// the EXIF-turned 64 x 48 picture stands upright
		assertTrue(r.getCurrentSprite().textYPos > r.getCurrentSprite().textXPos);
	}

	@Test
	public void playOrderFollowsSortSetting() throws Exception {
		SharedPreferences.Editor p = prefs("a.jpg", "b.jpg", "c.jpg");
		long now = System.currentTimeMillis();
		// b is oldest, then c, and a newest, 100 seconds apart.
		new File(dir, "b.jpg").setLastModified(now - 300000);
		new File(dir, "c.jpg").setLastModified(now - 200000);
		new File(dir, "a.jpg").setLastModified(now - 100000);
		// Each sort setting with the order it must give for these times: "2" reverses the names,
		// "3" runs oldest first, "4" newest first.
		String[][] orders = { { "2", "[c.jpg, b.jpg, a.jpg]" }, { "3", "[b.jpg, c.jpg, a.jpg]" }, { "4", "[a.jpg, c.jpg, b.jpg]" } };
		for (String[] o : orders) {
			a = build(p.putString("play_sort_key", o[0])).setup().get();
			assertTrue(until(3000, new Callable<Boolean>() { public Boolean call() { return a.glView.isStanby; } }));
			assertEquals(o[0], o[1], names());
			// Each round tears down its own activity and Host state before the next setting.
			c.pause().stop().destroy();
			Host.release();
		}
		// Cleared so release does not tear down the last activity a second time.
		a = null;
	}

	@Test
	public void fadePanZoomAndMoveRun() throws Exception {
		build(prefs("a.jpg", "b.jpg").putBoolean("panzoom_key", true).putBoolean("move_key", true).putString("anime_speed_key", "4"));
		final List<Float> alphas = new ArrayList<Float>(), scales = new ArrayList<Float>(), xs = new ArrayList<Float>();
		final GL10 base = gl;
		// A GL proxy records the alpha of glColor4f, the x scale of glScalef and the x of
		// glTranslatef, then forwards each call to the real GL.
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) throws Throwable {
				if (m.getName().equals("glColor4f")) alphas.add((Float) args[3]);
				if (m.getName().equals("glScalef")) scales.add((Float) args[0]);
				if (m.getName().equals("glTranslatef")) xs.add((Float) args[0]);
				return m.invoke(base, args);
			}
		});
		show(false);
		run(1000);
		boolean fading = false;
		// An alpha strictly between 0.2 and 0.8 shows a cross-fade was drawn, not just its end
		// values.
		for (float f : alphas) fading |= f > 0.2f && f < 0.8f;
		assertTrue(fading);
		// Pan-zoom has enlarged the picture by more than 5 percent by the last call.
		assertTrue(scales.get(scales.size() - 1) > 1.05f);
		// the two sprites are drawn in turn
		assertNotEquals(xs.get(xs.size() - 1), xs.get(xs.size() - 101), 0.01f);
	}

	@Test
	public void tapPausesAndSecondTapResumesWhereSlideTimeStopped() throws Exception {
		build(prefs("a.jpg", "b.jpg"));
		show(false);
		run(300);
		// Time already spent on the first slide when the show is paused.
		long ran = System.currentTimeMillis() - r.startTime;
		tap();
		assertTrue(r.isPause);
		assertEquals(View.VISIBLE, a.findViewById(R.id.navi_panel).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
		// Longer than the one-second slide, so the picture would change if the pause did not hold.
		run(1500);
		assertEquals(0, r.imageCountFore);
		tap();
		assertFalse(r.isPause);
		// After resuming, the slide's elapsed time equals that before the pause within 300 ms, so
		// the paused time is not counted.
		assertEquals(ran, System.currentTimeMillis() - r.startTime, 300);
		run(300);
		assertEquals(0, r.imageCountFore);
	}

	@Test
	public void flingGoesToNextAndPreviousAndPinchZooms() throws Exception {
		// 20-second slides, so only the gestures change the picture.
		build(prefs("a.jpg", "b.jpg", "c.jpg").putInt("span_time_key", 20));
		show(false);
		// A leftward fling goes to the next picture and a rightward one back; back from the first
		// picture wraps to the last.
		fling(-300);
		assertTrue(showing(1));
		fling(300);
		assertTrue(showing(0));
		fling(300);
		assertTrue(showing(2));
		pinch();
		// One pinch scales the current sprite to about 1.15 and leaves the show running.
		assertEquals(1.15f, r.getCurrentSprite().m_scale, 0.01f);
		assertFalse(r.isPause);
	}

	@Test
	public void listPanelListsFilesAndJumps() throws Exception {
		build(prefs("a.jpg", "b.jpg", "c.jpg", "d.jpg").putInt("span_time_key", 20));
		show(false);
		fling(-300);
		assertTrue(showing(1));
		// The tap pauses the show and opens the navigation panel holding the list.
		tap();
		ListView lv = a.mImageList.getRefreshableView();
		// the current picture's row is selected (the list's first row is its header)
		assertEquals("b.jpg", ((MyFile) lv.getSelectedItem()).FileName);
		a.fileCheck.performClick();
		run(100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_panel).getVisibility());
		assertNotNull(shadowOf(lv).findItemContainingText("d.jpg"));
		// Clicking the row with c.jpg jumps the show to index 2.
		shadowOf(lv).performItemClick(shadowOf(lv).findIndexOfItemContainingText("c.jpg"));
		assertTrue(showing(2));
		a.fileCheck.performClick();
		// the list's fade-out ends (until then it takes the touches)
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Resumes the show paused by the earlier tap before flinging on.
		tap();
		fling(-300);
		assertTrue(showing(3));
		run(50);
		// The list's selection follows the show to d.jpg.
		assertEquals("d.jpg", ((MyFile) lv.getSelectedItem()).FileName);
	}

	@Test
	public void finishBroadcastClosesShow() throws Exception {
		build(prefs("a.jpg", "b.jpg"));
		show(false);
		a.sendBroadcast(new Intent("aoki.taka.slideshowEX.Finish"));
		// Lets the broadcast reach the activity's receiver.
		run(50);
		assertTrue(a.isFinishing());
		// Torn down here, so release skips it because the activity is finishing.
		c.pause().stop().destroy();
	}

	@Test
	public void showResumesAtSavedImageCount() throws Exception {
		// image_count 2 is the saved position, so the show opens on c.jpg.
		build(prefs("a.jpg", "b.jpg", "c.jpg").putInt("image_count", 2).putInt("span_time_key", 20));
		show(false);
		assertEquals("c.jpg", current());
		// Next from the last picture wraps to index 0.
		fling(-300);
		assertTrue(showing(0));
		c.pause();
		// Pausing saves the current index.
		assertEquals(0, a.sp.getInt("image_count", -1));
		// Resumed again so release can pause, stop and destroy it in order.
		c.resume();
	}

	@Test
	public void resumeWithNetworkFolderAndNoConnectionReturnsAtOnce() throws Exception {
		// create runs first so the network can be removed before start and resume.
		build(prefs().putString("target_key", "SMB").putString("image_dir_key", "smb://127.0.0.1:1/pics/\tpics\tfolder\ttrue")).create();
		shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		long t = System.currentTimeMillis();
		a = c.start().postCreate(null).resume().get();
		// The whole start must return within 2 seconds.
		assertEquals(0, System.currentTimeMillis() - t, 2000);
	}

	@Test
	public void emptyFolderSaysSo() throws Exception {
		// No picture names, so the folder is empty.
		build(prefs());
		a = c.setup().get();
		// Set by hand because show, which waits for a first slide, is not used.
		r = a.glView.renderer;
		assertTrue(until(3000, new Callable<Boolean>() {
			public Boolean call() { return a.getString(R.string.notfound_image).equals(ShadowToast.getTextOfLatestToast()); }
		}));
	}

	@Test
	public void descriptionFirstThenRatingAfterTwentySlides() throws Exception {
		// With showagain and evalution false the description and rating dialogs are on; slide time
		// 0 makes slides follow quickly.
		build(prefs("a.jpg", "b.jpg").putBoolean("showagain", false).putBoolean("evalution", false).putInt("span_time_key", 0));
		show(false);
		run(50);
		assertNotNull(dialog(a.getString(R.string.description_title)));
		// as if 16 more slides had been shown
		a.glView.ViewCount += 16;
		// Not there right after the jump; it must appear within 5 seconds.
		assertNull(dialog(a.getString(R.string.evalution_title)));
		assertTrue(until(5000, new Callable<Boolean>() {
			public Boolean call() { return dialog(a.getString(R.string.evalution_title)) != null; }
		}));
		// The rating dialog opens once ViewCount reaches 20, with at most one more slide counted
		// before the check.
		assertTrue(a.glView.ViewCount >= 20 && a.glView.ViewCount <= 21);
	}

	@Test
	public void darkPausesAndDimsBrightResumes() throws Exception {
		// Created first so the light sensor exists before the activity starts listening.
		build(prefs("a.jpg", "b.jpg").putBoolean("light_sensor_key", true)).create();
		SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sm).addSensor(light);
		show(true);
		// A light level of 40 pauses the show and dims the window to brightness 0.05.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 40 }).build());
		assertTrue(r.isPause);
		assertEquals(0.05f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		// A level of 300 resumes it and hands brightness back to the system setting.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 300 }).build());
		assertFalse(r.isPause);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
