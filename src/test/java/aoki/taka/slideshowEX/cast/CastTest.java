/*
 * Checks casting of pictures. With stubs.cast set, Setting's show button starts CastPlayer, which
 * sends each picture of the chosen folder in turn, and a file tapped in ExplorerBase sends just
 * that file. VideoCastManager records each received media with the HTTP status, content type, byte
 * count and URL of its fetch, and the tests compare these with the JPEG files. Without stubs.cast,
 * the show button starts MainActivity and a tapped file goes to an external viewer. Every activity
 * started through start() is recorded so that release can tear it down before unbinding and
 * clearing the property.
 */
package aoki.taka.slideshowEX.cast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager.ReceivedMedia;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Casting: the show and a tapped file go to the device stand-in, which reads them from the streaming server. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File dir, a, b;

	@Before public void setUp() throws Exception {
		dir = tmp.newFolder("pics");
		// Two pictures, a then b, which the show is expected to send in that order.
		a = Host.jpeg(dir, "a.jpg", Color.RED);
		b = Host.jpeg(dir, "b.jpg", Color.GREEN);
		// A span_time_key of 1 matches the one-second idle between the first and second receipt
		// below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("target_key", "INTERNAL")
				.putString("image_dir_key", dir.getPath() + "\tpics\tfolder\ttrue")
				.putInt("span_time_key", 1)
				.putString("version", "shown")
				.commit();
		// Received media is cleared so each test counts from zero.
		VideoCastManager.clearReceivedMedia();
		Host.bindStreamer();
	}

	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Closes the screens, so that the cast show and its server stop before the next test. */
	@After public void release() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		Host.release();
		// Cleared after each test so the no-device test runs with no device set.
		System.clearProperty("stubs.cast");
	}

	private static boolean received(final int n) throws Exception {
		// Passes the condition to Host.run with a 10000 ms limit; the condition holds once at
		// least n media have arrived.
		return Host.run(10000, new Callable<Boolean>() {
			public Boolean call() { return VideoCastManager.getReceivedMedia().size() >= n; }
		}, null, null);
	}

	private static void assertReceived(ReceivedMedia r, File f) {
		assertEquals(r.toString(), 200, r.responseCode);
		assertEquals("image/jpeg", r.contentType);
		assertEquals(f.length(), r.byteCount);
		// The URL must contain the file name as a path segment followed by a query, as in /a.jpg?,
		// which ties each receipt to its file.
		assertTrue(r.url, r.url.contains("/" + f.getName() + "?"));
	}

	private <T extends android.app.Activity> T start(ActivityController<T> c) {
		started.add(c);
		return c.setup().get();
	}

	private Intent showButton() {
		Setting s = start(Robolectric.buildActivity(Setting.class));
		s.findViewById(R.id.show_button).performClick();
		// The show is started for a result, so its intent is read from the for-result queue.
		return shadowOf(s).getNextStartedActivityForResult().intent;
	}

	@Test
	public void showButtonCastsThePicturesInTurn() throws Exception {
		System.setProperty("stubs.cast", "Living room TV");
		Intent show = showButton();
		assertEquals(CastPlayer.class.getName(), show.getComponent().getClassName());
		assertEquals(dir.getPath() + "\tpics\tfolder\ttrue", show.getStringExtra("path"));
		assertEquals("INTERNAL", show.getStringExtra("target"));

		start(Robolectric.buildActivity(CastPlayer.class, show));
		assertTrue(received(1));
		// One second of looper time, matching the span of 1, lets the show move on to the second
		// picture.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(received(2));
		List<ReceivedMedia> got = VideoCastManager.getReceivedMedia();
		assertReceived(got.get(0), a);
		assertReceived(got.get(1), b);
	}

	private ExplorerBase explorer() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExplorerBase.class)
				.putExtra("start_path", "pics\t" + dir.getPath())
				.putStringArrayListExtra("select_files", new ArrayList<String>());
		final ExplorerBase e = start(Robolectric.buildActivity(ExplorerBase.class, i));
		final ListView list = (ListView) e.findViewById(R.id.content_list);
		// Waits until the listing holds both files before tapping.
		assertTrue(Host.run(10000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == 2; }
		}, null, null));
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Rows are matched by name, so no listing order is assumed; only b.jpg is tapped.
			if (((MyFile) list.getItemAtPosition(p)).FileName.equals("b.jpg")) list.performItemClick(null, p, p);
		}
		return e;
	}

	@Test
	public void explorerTapSendsTheFileToTheDevice() throws Exception {
		System.setProperty("stubs.cast", "Living room TV");
		explorer();
		assertTrue(received(1));
		assertReceived(VideoCastManager.getReceivedMedia().get(0), b);
	}

	@Test
	public void withNoDeviceShowAndTapFallBackToTheSlideshowAndExternalPlayer() throws Exception {
		assertEquals(MainActivity.class.getName(), showButton().getComponent().getClassName());
		// With no device, the tap goes to an external viewer for a result, under the request code
		// MY_EXTERNAL_PLAYER.
		ShadowActivity.IntentForResult played = shadowOf(explorer()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, played.intent.getAction());
		assertEquals(MainActivity.MY_EXTERNAL_PLAYER, played.requestCode);
		assertTrue(played.intent.getDataString().contains("/b.jpg?"));
		// Nothing was sent for casting on either path.
		assertTrue(VideoCastManager.getReceivedMedia().isEmpty());
	}
}
