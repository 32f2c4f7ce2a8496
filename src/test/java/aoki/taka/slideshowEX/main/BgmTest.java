/*
 * Checks the background music that plays behind a slideshow: tracks registered with the HostMusic
 * stub are listed from music_file_key lines, played one after another, paused with the show,
 * skipped by touching the jacket image, shuffled, and announced by a toast and the info panel.
 * Each test writes stub .mp3 files with track, builds the settings with bgm, starts the show
 * through ShowBase.show, then polls with playing, which compares the newest MediaPlayer's data
 * source and state. Tests that must see a fresh player clear the players list before skipping.
 */
package aoki.taka.slideshowEX.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import aoki.taka.slideshowEX.HostMusic;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BgmTest extends ShowBase {
	/**
	 * Players made during this test, in creation order; cleared by tests so the next one to appear
	 * belongs to the new track.
	 */
	private List<MediaPlayer> players;

	@Before public void watchPlayers() {
		// Runs before each test, so the list holds only this test's players.
		players = HostMusic.players();
	}

	/** A few bytes named .mp3, registered with the host as a 2 s track. */
	private File track(File dir, String name, String title) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		out.close();
		// The 2000 ms length is what lets idling the main looper for 2 s end the track; an artist
		// is registered only together with a title, so an untitled track has neither.
		HostMusic.add(f, 2000, title, title == null ? null : "Artist");
		return f;
	}

	/** The show of two pictures with BGM from the given music_file_key lines, the jacket panel on. */
	private SharedPreferences.Editor bgm(String lines) throws Exception {
		return prefs("p.jpg", "q.jpg").putBoolean("playbgm_key", true).putString("target_mp3_key", "INTERNAL")
				.putString("music_file_key", lines).putBoolean("bgm_info_key", true);
	}

	private String line(File f, String type) {
		// One music_file_key line of four tab-separated fields: path, display name, type and a
		// flag; a folder named music gives ".../music\tmusic\tfolder\ttrue".
		return f.getPath() + "\t" + f.getName() + "\t" + type + "\ttrue";
	}

	private MediaPlayer player() {
		// Null until the show has opened a player.
		return players.isEmpty() ? null : players.get(players.size() - 1);
	}

	/** Waits until the newest player has file open and is prepared (and playing unless the show is paused). */
	private boolean playing(final File file) throws Exception {
		// The canonical path is compared, because that is the form the player's data source is
		// matched against.
		final DataSource source = DataSource.toDataSource(file.getCanonicalPath());
		return until(3000, new Callable<Boolean>() {
			public Boolean call() {
				MediaPlayer p = player();
				if (p == null || !source.equals(shadowOf(p).getDataSource())) return false;
				ShadowMediaPlayer.State s = shadowOf(p).getState();
				// A paused show opens the next track without starting it, so PREPARED is expected
				// then; otherwise the track must be STARTED.
				return r.isPause ? s == ShadowMediaPlayer.State.PREPARED : s == ShadowMediaPlayer.State.STARTED;
			}
		});
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View jacket() {
		return a.findViewById(R.id.bgm_info_include).findViewById(R.id.jacket);
	}

	private void touchJacket() {
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (5, 5) on the jacket is the skip gesture; no ACTION_DOWN precedes
		// it.
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0);
		jacket().dispatchTouchEvent(up);
		up.recycle();
	}

	@Test
	public void twoTracksPlayInOrderBehindShow() throws Exception {
		File music = tmp.newFolder("music");
		// b.mp3 is made first, yet a.mp3 must play first, so the folder's tracks do not play in
		// creation order; only a.mp3 has a title and artist.
		File b = track(music, "b.mp3", null), a1 = track(music, "a.mp3", "Alpha");
		build(bgm(line(music, "folder")));
		show(false);
		assertTrue(playing(a1));
		Toast toast = ShadowToast.getLatestToast();
		// Title and artist are read from the toast's own layout, not from plain toast text.
		assertEquals("Alpha", text(toast.getView(), R.id.music_title));
		assertEquals("Artist", text(toast.getView(), R.id.music_artist));
		assertEquals(View.VISIBLE, jacket().getVisibility());
		assertEquals("Alpha", text(a.findViewById(R.id.bgm_info_include), R.id.music_title));
		// the track ends
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// Idling 2000 ms, the registered length of a.mp3, ends it; b.mp3 has no title, so the
		// panel and the new toast both fall back to its file name.
		assertTrue(playing(b));
		assertEquals("b.mp3", text(a.findViewById(R.id.bgm_info_include), R.id.music_title));
		assertEquals("b.mp3", text(ShadowToast.getLatestToast().getView(), R.id.music_title));
	}

	@Test
	public void musicPausesWithShowAndJacketSkips() throws Exception {
		File music = tmp.newFolder("music");
		File a1 = track(music, "a.mp3", null), b = track(music, "b.mp3", null);
		build(bgm(line(music, "folder")));
		show(false);
		assertTrue(playing(a1));
		tap();
		// The first tap pauses the show and the player with it; the second resumes both.
		assertFalse(player().isPlaying());
		tap();
		assertTrue(player().isPlaying());
		touchJacket();
		// the show is paused while the next track is being opened (its task has stopped the player)
		Thread.sleep(300);
		tap();
		// The show was paused while b.mp3 opened, so it must stay PREPARED; after the next tap it
		// must be STARTED, which playing checks through r.isPause.
		assertTrue(playing(b));
		tap();
		assertTrue(playing(b));
	}

	@Test
	public void threeFieldAndOldOneFieldLinesAreListed() throws Exception {
		File m1 = tmp.newFolder("m1"), m2 = tmp.newFolder("m2");
		File[] order = { track(m1, "a.mp3", null), track(m2, "c.mp3", null),
				track(tmp.newFolder("m3"), "x.mp3", null), track(tmp.newFolder("m4"), "y.mp3", null) };
		// A non-music file that must not enter the play list.
		new File(m1, "note.txt").createNewFile();
		// The first two lines use the four-field form, the last two are bare one-field paths, one
		// a folder and one a file; bgm_toast_key "3" must show no toast at all.
		build(bgm(line(m1, "folder") + "\n" + line(order[2], "mp3") + "\n" + m2.getPath() + "\n" + order[3].getPath())
				.putString("bgm_toast_key", "3"));
		show(false);
		// Five skips over four tracks: the fifth round expects order[0] again, so the list wraps
		// after y.mp3.
		for (int i = 0; i < 5; i++) {
			assertTrue(order[i % 4].getName(), playing(order[i % 4]));
			touchJacket();
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void toastOnlyAtFirstPlayOfTrack() throws Exception {
		File music = tmp.newFolder("music");
		File a1 = track(music, "a.mp3", null), b = track(music, "b.mp3", null);
		// With bgm_toast_key "2" a toast comes only the first time a track plays.
		build(bgm(line(music, "folder")).putString("bgm_toast_key", "2"));
		show(false);
		assertTrue(playing(a1));
		touchJacket();
		assertTrue(playing(b));
		assertEquals(2, ShadowToast.shownToastCount());
		touchJacket();
		// Skipping past b.mp3 wraps back to a.mp3, which already had its toast, so the count stays
		// 2.
		assertTrue(playing(a1));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void shuffleChangesOrder() throws Exception {
		File music = tmp.newFolder("music");
		List<File> sorted = new ArrayList<File>();
		// Eight tracks make a shuffled order that matches the sorted one unlikely.
		for (int i = 1; i <= 8; i++) sorted.add(track(music, i + ".mp3", null));
		build(bgm(line(music, "folder")).putBoolean("mp3_shuffle_key", true));
		show(false);
		List<String> played = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			assertTrue(until(3000, new Callable<Boolean>() {
				public Boolean call() { return player() != null && player().isPlaying(); }
			}));
			for (File f : sorted) {
				// Maps the player's data source back to a file name; a source matching no file
				// adds nothing and fails the final check.
				if (DataSource.toDataSource(f.getCanonicalPath()).equals(shadowOf(player()).getDataSource())) played.add(f.getName());
			}
			// Cleared before each skip so the wait above sees only the player the skip creates.
			players.clear();
			touchJacket();
		}
		List<String> names = new ArrayList<String>();
		for (File f : sorted) names.add(f.getName());
		// The played order must differ from the sorted one, yet sorting it must give every track
		// back exactly once.
		assertNotEquals(names, played);
		Collections.sort(played);
		assertEquals(names, played);
	}

	@Test
	public void folderWithoutMusicSaysSo() throws Exception {
		build(bgm(line(tmp.newFolder("music"), "folder")));
		show(false);
		assertTrue(until(3000, new Callable<Boolean>() {
			public Boolean call() { return a.getString(R.string.notfound_bgm).equals(ShadowToast.getTextOfLatestToast()); }
		}));
	}

	@Test
	public void remoteTrackWithoutTitleIsNamedByItsFile() throws Exception {
		File root = tmp.newFolder("stubs");
		// Points the stubbed remote services at this temporary folder; cleared in finally so later
		// tests do not inherit it.
		System.setProperty("stubs.root", root.getPath());
		try {
			track(new File(root, "dropbox/Music"), "b.mp3", null);
			Context app = RuntimeEnvironment.getApplication();
			// A stored access token so the remote source counts as signed in.
			app.getSharedPreferences("drop_box_auth", Context.MODE_PRIVATE).edit().putString("access_token2", "token").commit();
			// a remote track is copied into the cache and played from there
			File cached = new File(app.getCacheDir(), StaticFunction.hashKeyForDisk("/Music/b.mp3"));
			// The cached copy is the file the player opens, so it is registered under its cache
			// name, untitled.
			HostMusic.add(cached, 2000, null, null);
			build(bgm("/Music\tMusic\tfolder\ttrue").putString("target_mp3_key", "DROPBOX"));
			show(false);
			assertTrue(playing(cached));
			// Without a title the panel shows the remote file's own name, not the cache file's
			// hashed name.
			assertEquals("b.mp3", text(a.findViewById(R.id.bgm_info_include), R.id.music_title));
		} finally {
			System.clearProperty("stubs.root");
		}
	}

	/** The retriever finds art as every track's embedded picture. */
	@Implements(MediaMetadataRetriever.class)
	public static class ArtRetriever extends ShadowMediaMetadataRetriever {
		/**
		 * Shared by every retriever; set by the test before the track is opened.
		 */
		static byte[] art;
		@Implementation protected byte[] getEmbeddedPicture() { return art; }
	}

	@Test @Config(shadows = ArtRetriever.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void embeddedArtIsTheJacketAndArtThatDoesNotDecodeIsNone() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 128 x 128 bitmap compressed to PNG becomes every track's art; native graphics mode
		// lets it really encode and decode.
		Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, png);
		ArtRetriever.art = png.toByteArray();
		File music = tmp.newFolder("music");
		File a1 = track(music, "a.mp3", null);
		build(bgm(line(music, "folder")));
		show(false);
		assertTrue(playing(a1));
		Bitmap jacket = ((BitmapDrawable) ((ImageView) jacket()).getDrawable()).getBitmap();
		assertEquals(128, jacket.getWidth());
		assertFalse(jacket.isRecycled());
		// Bytes that do not decode as an image, read when the next track opens.
		ArtRetriever.art = new byte[] { 1, 2, 3 };
		players.clear();
		// With one track, skipping wraps back to a.mp3 and opens a new player that reads the
		// broken art.
		touchJacket();
		assertTrue(playing(a1));
		assertNotSame(jacket, ((BitmapDrawable) ((ImageView) jacket()).getDrawable()).getBitmap());
	}
}
