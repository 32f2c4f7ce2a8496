/*
 * Robolectric tests of video slides in MainActivity: a video in a local folder played in the app,
 * a video handed to an external player, and a YouTube search source. Each test writes its source
 * into the default shared preferences, and the YouTube test also sets stub system properties,
 * before it builds the activity. It then drives the show through Host.runShow or Host.run until a
 * condition holds. Finally it checks the renderer's foreground index, the video view, the player
 * volume, toasts or the started intent. Each test keeps its controller in show, so that release()
 * can tear the activity down and clear the properties afterwards.
 */
package aoki.taka.slideshowEX.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.HostMedia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.explorer.controler.FileControlerYoutube;
import aoki.taka.streaming.server.ServerFunctionTest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Video slides: the in-app player, the external player through the streaming server, YouTube. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMedia.PlayingVideoView.class)
public class VideoTest {
	/**
	 * Gives each test fresh folders, which are deleted after it, so the folder names "show" and
	 * "cloud" can be reused in every test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stays null if a test fails before it builds the activity, which is why release() checks it.
	 */
	private ActivityController<MainActivity> show;

	/** Ends the show, so that its threads stop before the next test. */
	@After public void release() {
		if (show != null) show.pause().stop().destroy();
		Host.release();
		// Only the YouTube test sets these properties; clearing them keeps them out of later tests
		// that run in the same JVM.
		System.clearProperty("stubs.root");
		System.clearProperty("stubs.youtube.length");
	}

	/** a.jpg, b.mp4 (a few bytes: the host registers it as a video or not), c.jpg, by name. */
	private File folder(boolean mute, boolean external) throws Exception {
		File dir = tmp.newFolder("show");
		Host.jpeg(dir, "a.jpg", Color.RED);
		// The file holds plain text, so it only counts as a video if HostMedia registers its path;
		// sorted by name, it sits at index 1, between a.jpg and c.jpg.
		FileOutputStream out = new FileOutputStream(new File(dir, "b.mp4"));
		out.write("not really a movie".getBytes());
		out.close();
		Host.jpeg(dir, "c.jpg", Color.BLUE);
		// The image_dir_key value is one tab-separated line of path, title, type and flag;
		// commit() writes it synchronously, so it is stored before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("target_key", "INTERNAL")
				.putString("image_dir_key", dir.getPath() + "\tshow\tfolder\ttrue")
				.putInt("span_time_key", 1)
				.putBoolean("play_video_key", true).putBoolean("video_mute_key", mute)
				.putBoolean("external_video_key", external)
				.putBoolean("showagain", true).putBoolean("evalution", true)
				.commit();
		// Returned so that callers can register the video's path or compare it with the path the
		// video view was given.
		return new File(dir, "b.mp4");
	}

	/**
	 * True once the renderer's foreground index equals index within the time limit; with the
	 * folder above, index 2 can only be reached after the show has passed the video at index 1.
	 */
	private static boolean showReaches(final MainActivity a, final int index, long ms) throws Exception {
		return Host.runShow(a, ms, new Callable<Boolean>() {
			public Boolean call() { return a.glView.renderer.imageCountFore == index; }
		});
	}

	@Test
	public void videoSlidePlaysMutedAndShowMovesOn() throws Exception {
		File video = folder(true, false);
		// Registers the path with HostMedia with a length of 300, so the in-app player can play it
		// and finish.
		HostMedia.video(video.getPath(), 300);
		Host.bindStreamer();
		MainActivity a = (show = Robolectric.buildActivity(MainActivity.class).setup()).get();
		assertTrue(showReaches(a, 2, 15000));
		assertEquals(video.getPath(), shadowOf(a.mVideo).getVideoPath());
		// A left volume of exactly 0 shows that the mute preference passed by folder(true, false)
		// reached the player.
		assertEquals(0f, shadowOf(HostMedia.player).getLeftVolume(), 0f);
	}

	@Test
	public void brokenVideoShowsErrorAndShowGoesOn() throws Exception {
		// The video is not registered with HostMedia here, so playing b.mp4 fails; the test
		// expects the video_error toast and still expects the show to reach c.jpg.
		folder(false, false);
		Host.bindStreamer();
		MainActivity a = (show = Robolectric.buildActivity(MainActivity.class).setup()).get();
		assertTrue(showReaches(a, 2, 15000));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.video_error)));
	}

	@Test
	public void externalPlayerGetsTheVideoFromTheServerAndShowGoesOn() throws Exception {
		File video = folder(false, true);
		Host.bindStreamer();
		MainActivity a = (show = Robolectric.buildActivity(MainActivity.class).setup()).get();
		final ShadowActivity sa = shadowOf((Activity) a);
		// The condition uses peek, so the intent stays queued and the call to
		// getNextStartedActivityForResult below can still take it.
		assertTrue(Host.runShow(a, 15000, new Callable<Boolean>() {
			public Boolean call() { return sa.peekNextStartedActivityForResult() != null; }
		}));
		ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
		assertEquals(MainActivity.MY_EXTERNAL_PLAYER, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("video/mp4", started.intent.getType());
		// The intent's data is an HTTP URL; fetching it must return status 200 and the exact bytes
		// that folder() wrote into b.mp4.
		HttpURLConnection c = (HttpURLConnection) new URL(started.intent.getDataString()).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("not really a movie", new String(ServerFunctionTest.read(c.getInputStream())));

		// Acts as the external player returning RESULT_OK; the show is then expected to show the
		// video_back toast and move on to c.jpg.
		sa.receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.video_back)));
		assertTrue(showReaches(a, 2, 10000));
	}

	@Test
	public void youtubeSourcePlaysResultsInTurnWithNextAndPrevious() throws Exception {
		File root = tmp.newFolder("cloud");
		File yt = new File(root, "youtube");
		yt.mkdirs();
		// Three empty files; the search for "cat" is expected to keep only the two whose names
		// match, with "cat two" at index 1.
		new File(yt, "cat one.mp4").createNewFile();
		new File(yt, "cat two.mp4").createNewFile();
		new File(yt, "dog.mp4").createNewFile();
		System.setProperty("stubs.root", root.getPath());
		System.setProperty("stubs.youtube.length", "300");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("target_key", "YOUTUBE")
				.putString("image_dir_key", FileControlerYoutube.SEARCH_URL + "\tcat\tsearch\tfalse")
				.putBoolean("showagain", true).putBoolean("evalution", true)
				.commit();
		Host.bindStreamer();
		final MainActivity a = (show = Robolectric.buildActivity(MainActivity.class).setup()).get();
		assertEquals(View.VISIBLE, a.mYouTubeView.getVisibility());
		// the first result plays, ends, and the second plays
		assertTrue(Host.runShow(a, 15000, playing(a, 1)));
		assertEquals(2, a.glView.fileList.size());
		assertEquals("cat two", a.glView.fileList.get(1).FileName);
		// it ends too and the show comes round; then a video plays until a button moves on
		System.setProperty("stubs.youtube.length", "600000");
		// One GL10 is reused for every following Host.run call on the same renderer.
		GL10 gl = Host.gl();
		assertTrue(Host.run(10000, playing(a, 0), a.glView.renderer, gl));
		a.findViewById(R.id.yt_next).performClick();
		assertTrue(Host.run(10000, playing(a, 1), a.glView.renderer, gl));
		a.findViewById(R.id.yt_prev).performClick();
		assertTrue(Host.run(10000, playing(a, 0), a.glView.renderer, gl));
	}

	/** The show is at index and the YouTube player stand-in plays that result. */
	private static Callable<Boolean> playing(final MainActivity a, final int index) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Takes child 1 of the YouTube view and follows first children down to a leaf,
				// which is read as a TextView; the null check covers a child that does not exist
				// yet. For index 1 the expected text is "YouTube " plus fileList.get(1).VideoPath
				// plus " : playing".
				View t = ((ViewGroup) a.mYouTubeView).getChildAt(1);
				while (t instanceof ViewGroup) t = ((ViewGroup) t).getChildAt(0);
				return a.glView.renderer.imageCountFore == index && t != null
						&& ((TextView) t).getText().toString().equals("YouTube " + a.glView.fileList.get(index).VideoPath + " : playing");
			}
		};
	}
}
