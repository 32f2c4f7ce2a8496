/*
 * Drives the local "INTERNAL" target's file controller against real files made in a temporary
 * folder, checking which entries a listing reports and in what order. Each test first calls set to
 * push GLView-style parameters into the controller, then lists a folder with Collect.list or a
 * saved selection line with Collect.fromPath. Collect runs the listing on a worker thread and
 * idles the main looper until onFileListGeted arrives, then returns a copy sorted with
 * ExplorerFileSort. The one Collect instance c is the target's listener for the whole test, and
 * every listing clears what the previous one gathered.
 */
package aoki.taka.slideshowEX.explorer.controler;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules every listing rests on, through the local source's controller as GLView and the explorer use it. */
@RunWith(RobolectricTestRunner.class)
public class FileControlerTest {
	/**
	 * Gives each test its own directories, removed when the test ends, so file ages and counts
	 * never leak between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Collect c = new Collect();
	private Target t;

	@Before public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The target is built with c as its listener, so every callback of its controller lands in
		// c's fields.
		t = TargetFactory.CreateTargetFromValue(activity, c, true, "INTERNAL");
	}

	/** GLView's parameters: subfolders, video, external video, sort, by date, ascending, max albums, max files. */
	private void set(boolean sub, boolean video, boolean ext, boolean sort, boolean date, boolean asc, int albums, int photos) {
		// The first and fifth arguments are always true here, so no test in this class varies
		// them; tests that pass 0 for both counts get every matching file back.
		t.getFileControler().SetParameter(true, sub, video, ext, true, sort, date, asc, albums, photos);
	}

	private File file(File dir, String name, long age) throws Exception {
		// Makes an empty file dated age minutes back; for example age 30 sets its modification
		// time 30 × 60000 = 1,800,000 ms before now.
		File f = new File(dir, name);
		f.createNewFile();
		f.setLastModified(System.currentTimeMillis() - age * 60000L);
		return f;
	}

	/** The names in the order the controller reported them. */
	private String order(MyFile dir) throws Exception {
		// c.files keeps the arrival order of onFileGeted, whereas list's return value is re-sorted
		// by ExplorerFileSort and would hide the controller's own order.
		c.list(t, dir);
		return Collect.names(new ArrayList<MyFile>(c.files));
	}

	@Test public void extensionsFollowTheVideoAndMusicFlags() throws Exception {
		File dir = tmp.newFolder("mixed");
		// One file per kind; e.txt never shows up in any listing, and a.JPG is found despite its
		// upper-case extension.
		for (String n : new String[] { "a.JPG", "b.mp4", "c.avi", "d.mp3", "e.txt" }) file(dir, n, 0);
		MyFile start = t.getStartFile(dir.getPath(), "mixed");
		set(false, false, false, false, false, true, 0, 0);
		assertEquals("a.JPG", Collect.names(c.list(t, start)));
		set(false, true, false, false, false, true, 0, 0);
		assertEquals("a.JPG,b.mp4", Collect.names(c.list(t, start)));
		set(false, true, true, false, false, true, 0, 0);
		assertEquals("a.JPG,b.mp4,c.avi", Collect.names(c.list(t, start)));
		// the music listing of the BGM picker: songs are checkable and carry the mp3 icon
		List<MyFile> songs = c.list(t, start, false);
		assertEquals("d.mp3", Collect.names(songs));
		assertEquals("mp3", songs.get(0).IconName);
		assertTrue(songs.get(0).onCheck);
	}

	@Test public void sortOrdersPutFoldersFirstByNameAndFollowDates() throws Exception {
		File dir = tmp.newFolder("sorted");
		// Ages in minutes are b 30, c 20, a 10 and the folder m 40, so name order and date order
		// differ for every file.
		file(dir, "b.jpg", 30);
		file(dir, "a.jpg", 10);
		file(dir, "c.jpg", 20);
		new File(dir, "m").mkdir();
		new File(dir, "m").setLastModified(System.currentTimeMillis() - 40 * 60000L);
		MyFile start = t.getStartFile(dir.getPath(), "sorted");
		set(false, true, false, true, false, true, 0, 0);
		// By name ascending the folder leads; descending reverses the whole list, folder included,
		// so m/ ends up last.
		assertEquals("m/,a.jpg,b.jpg,c.jpg", order(start));
		set(false, true, false, true, false, false, 0, 0);
		assertEquals("c.jpg,b.jpg,a.jpg,m/", order(start));
		set(false, true, false, true, true, true, 0, 0);
		// By date ascending the oldest comes first: m (40), b (30), c (20), a (10); since m is
		// also the oldest, these two runs do not separate folder-first from oldest-first.
		assertEquals("m/,b.jpg,c.jpg,a.jpg", order(start));
		set(false, true, false, true, true, false, 0, 0);
		assertEquals("a.jpg,c.jpg,b.jpg,m/", order(start));
	}

	@Test public void maxCountsLimitAlbumsAndFilesPerAlbum() throws Exception {
		File root = tmp.newFolder("albums");
		for (String album : new String[] { "A", "B", "C" }) {
			// Three albums A, B and C with three pictures each, nine files in all.
			for (int i = 1; i <= 3; i++) Host.jpeg(new File(root, album), album + i + ".jpg", Color.RED);
		}
		set(true, true, false, true, false, true, 2, 2);
		String line = t.getStartFile(root.getPath(), "albums").getPathAndFileName();
		// With at most 2 albums and 2 files per album, C is skipped and only the first two files
		// of A and B come back, 4 names.
		assertEquals("A1.jpg,A2.jpg,B1.jpg,B2.jpg", Collect.names(c.fromPath(t, line, true)));
		// After the limits have cut the listing short, MaxCountCheck reports false.
		assertFalse(t.getFileControler().MaxCountCheck());
	}

	@Test public void cancelStopsTheListingWhichStillEnds() throws Exception {
		File dir = tmp.newFolder("many");
		for (int i = 0; i < 5; i++) file(dir, i + ".jpg", 0);
		MyFile start = t.getStartFile(dir.getPath(), "many");
		final FileControler fc = t.getFileControler();
		// requestCancel runs inside the first onFileGeted, so the controller stops after one of
		// the five files.
		c.onEach = new Runnable() {
			public void run() { fc.requestCancel(); }
		};
		assertEquals(1, c.list(t, start).size());
		// The cancelled listing still reports onFileListGeted with that single file; without it
		// Collect.run would wait out its 20 s and fail.
		assertEquals(1, c.done.size());
		// The cancel flag stays set after the listing ends, until cancelFinish clears it; the full
		// listing of 5 then follows.
		assertTrue(fc.isCanceled());
		fc.cancelFinish();
		c.onEach = null;
		assertEquals(5, c.list(t, start).size());
	}

	/** The explorer's selection lines, as Setting keeps them, come back as the slideshow's and BGM's files. */
	@Test public void selectionLinesComeBackThroughGetFileListFromPath() throws Exception {
		File dir = tmp.newFolder("my pics");
		Host.jpeg(dir, "a.jpg", Color.RED);
		File old = tmp.newFolder("old");
		Host.jpeg(old, "b.jpg", Color.RED);
		File song = file(dir, "song.mp3", 0);
		MyFile folder = t.getStartFile(dir.getPath(), "my pics");
		folder.onCheck = true;
		// A selection line is the path, the name, the word folder and the check state, joined by
		// tabs.
		assertEquals(dir.getPath() + "\tmy pics\tfolder\ttrue", folder.getPathAndFileName());
		// an older saved value is a bare path
		List<MyFile> got = c.fromPath(t, folder.getPathAndFileName() + "\n" + old.getPath(), true);
		// song.mp3 sits in the same folder but is left out because this is an image listing.
		assertEquals("a.jpg,b.jpg", Collect.names(got));
		MyFile one = t.getStartFile(song.getPath(), "song.mp3");
		// A line for a single file, listed as music, gives back just that file with its own path.
		got = c.fromPath(t, one.getPathAndFileName(), false);
		assertEquals("song.mp3", Collect.names(got));
		assertEquals(song.getPath(), got.get(0).Path);
	}
}
