/*
 * Checks each cloud target end to end: sign in the way that target demands, list its top level and
 * one folder, then open a file and compare its bytes with the local file it came from. Before each
 * test the stubs.root system property is set to a temporary folder, and each service's files are
 * placed in a subfolder named for it (dropbox, box, onedrive, drive, picasa, youtube, bing); the
 * property is cleared afterwards. Sign-in differs per target: a direct DBAuth.onResume call, a
 * started login activity whose result is fed back, an asynchronous report awaited with
 * waitFor(false), or the shared chooseAccount round trip. YouTube and Bing need no sign-in and are
 * reached through search start files.
 */
package aoki.taka.slideshowEX.explorer.targets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.Collect;
import aoki.taka.slideshowEX.explorer.controler.FileControlerBing;
import aoki.taka.slideshowEX.explorer.controler.FileControlerGoogle;

import com.box.boxandroidlibv2.activities.OAuthActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud sources against their stand-ins (folders under stubs.root): each signs in as the
 * explorer lets it, lists a folder made for it and opens a file.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private Activity activity;
	private Collect c = new Collect();

	@Before public void setUp() throws Exception {
		root = tmp.newFolder("cloud");
		// Set before the activity and any target exist, so everything built in the test sees the
		// temporary root.
		System.setProperty("stubs.root", root.getPath());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After public void tearDown() {
		// Cleared so the temporary root does not stay in the JVM's properties for later test
		// classes.
		System.clearProperty("stubs.root");
	}

	private Target open(String value) {
		return TargetFactory.CreateTargetFromValue(activity, c, true, value);
	}

	/** Opens the file, and its thumbnail as the explorer's rows do, when it has one. */
	private void opens(Target t, MyFile f, File expected) throws Exception {
		// Reads the whole stream with Collect.read, which also closes it; false asks for the file
		// itself, true further down for its thumbnail.
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Collect.read(t.getFileControler().getInputStream(f.Path, false)));
		// Entries without a ThumbUrl skip the thumbnail check.
		if (f.ThumbUrl == null) return;
		byte[] thumb = Collect.read(t.getFileControler().getInputStream(f.ThumbUrl, true));
		// The thumbnail is not a copy of the file, so only its first two bytes are compared.
		assertEquals((byte) 0xFF, thumb[0]);
		assertEquals((byte) 0xD8, thumb[1]);
	}

	/** Lists the top, then folder in it, and opens a there; gives the folder. */
	private MyFile listsAndOpens(Target t, String folder, File a) throws Exception {
		// getStartFile(null, null) gives the target's top level; named fails with the listed names
		// when folder is absent.
		MyFile dir = Collect.named(c.list(t, t.getStartFile(null, null)), folder);
		opens(t, Collect.named(c.list(t, dir), a.getName()), a);
		return dir;
	}

	/** The account chooser's answer, as ExplorerBase hands it to the target. */
	private void chooseAccount(Target t, int request) {
		// Auth has an account to offer only after one of type com.google is added to the shadow
		// AccountManager.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@example.com", "com.google"));
		assertFalse(t.Auth());
		// The first Auth fails and asks for a popup; its request code must be the one handed back
		// in onActivityResult below.
		assertEquals(request, c.popup);
		// The result carries the account name under authAccount, as the chooser would return it.
		t.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("authAccount", "me@example.com"));
		assertTrue(t.Auth());
	}

	@Test public void dropboxSignsInListsAndOpens() throws Exception {
		File a = Host.jpeg(new File(root, "dropbox/Photos"), "a.jpg", Color.RED);
		TargetDropBox t = (TargetDropBox) open("DROPBOX");
		assertFalse(t.Auth());
		// The test calls DBAuth.onResume directly, and it must report true before Auth does.
		assertTrue(t.DBAuth.onResume());
		assertTrue(t.Auth());
		MyFile photos = listsAndOpens(t, "Photos", a);
		// the selection line keeps the "dropbox:/" path, and the slideshow lists it again
		assertEquals("a.jpg", Collect.names(c.fromPath(t, photos.getPathAndFileName(), true)));
	}

	@Test public void boxSignsInListsAndOpens() throws Exception {
		File a = Host.jpeg(new File(root, "box/Photos"), "a.jpg", Color.RED);
		Target t = open("BOX");
		assertFalse(t.Auth());
		// Auth has started a login activity for result; its intent is run through OAuthActivity
		// under Robolectric, and that activity's result code and intent are returned to the target
		// under request code 7.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		OAuthActivity o = Robolectric.buildActivity(OAuthActivity.class, login).setup().get();
		t.onActivityResult(7, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		assertTrue(t.Auth());
		listsAndOpens(t, "Photos", a);
	}

	@Test public void oneDriveSignsInAsTheAccountListsAndOpens() throws Exception {
		File a = Host.jpeg(new File(root, "onedrive/Photos"), "a.jpg", Color.RED);
		Target t = open("ONEDRIVE");
		assertFalse(t.Auth());
		// The OneDrive sign-in reports back asynchronously, so the main looper is idled until
		// onAuthGeted or onError reaches c, for at most 20 s.
		c.waitFor(false);
		assertTrue(t.Auth());
		// The signed-in account is kept in the default shared preferences under onedrive_account.
		String account = PreferenceManager.getDefaultSharedPreferences(activity).getString("onedrive_account", null);
		assertNotNull(account);
		// the explorer's cache key names the account signed in
		assertEquals("ONEDRIVE" + account, t.getOrijinalKey());
		listsAndOpens(t, "Photos", a);
		// a folder that is gone: the listing still ends, empty
		assertEquals("", Collect.names(c.list(t, t.getStartFile("folder.gone/files", "gone"))));
	}

	@Test public void driveSignsInListsAndOpens() throws Exception {
		File a = Host.jpeg(new File(root, "drive/Trip"), "a.jpg", Color.RED);
		Target t = open("DRIVE");
		// Drive asks with request code 3 and Google, below, with 0.
		chooseAccount(t, 3);
		listsAndOpens(t, "Trip", a);
	}

	@Test public void googleListsAlbumsAndOpensPhoto() throws Exception {
		File a = Host.jpeg(new File(root, "picasa/Trip"), "a.jpg", Color.RED);
		Target t = open("GOOGLE");
		chooseAccount(t, 0);
		List<MyFile> top = c.list(t, t.getStartFile(null, null));
		// The top listing holds five entries; the first is named by the picasa_future string
		// resource, and Trip is among the others as a folder.
		assertEquals(activity.getString(aoki.taka.slideshowEX.R.string.picasa_future), top.get(0).FileName);
		assertEquals(5, top.size());
		MyFile trip = Collect.named(top, "Trip");
		assertTrue(trip.isDir);
		opens(t, Collect.named(c.list(t, trip), "a.jpg"), a);
	}

	@Test public void googleNewestAllAndKeyword() throws Exception {
		Host.jpeg(new File(root, "picasa/Old"), "old cat.jpg", Color.RED);
		Host.jpeg(new File(root, "picasa/New"), "new dog.jpg", Color.RED);
		// Old is dated one day back (86,400,000 ms) while New keeps the current time; the
		// NEWALBUM_URL listing then holds only New's photo, and ALLALBUM_URL holds both.
		new File(root, "picasa/Old").setLastModified(System.currentTimeMillis() - 86400000L);
		Target t = open("GOOGLE");
		chooseAccount(t, 0);
		assertEquals("new dog.jpg", Collect.names(c.list(t, t.getStartFile(FileControlerGoogle.NEWALBUM_URL, "new"))));
		assertEquals("new dog.jpg,old cat.jpg", Collect.names(c.list(t, t.getStartFile(FileControlerGoogle.ALLALBUM_URL, "all"))));
		// the keyword folder as the explorer's search makes it
		MyFile search = t.getStartFile(FileControlerGoogle.PICASAALL_URL + "?q=cat", "cat");
		// Appending ?q=cat to PICASAALL_URL makes a start file flagged as a search, and its
		// listing keeps only the photo whose name contains cat.
		assertTrue(search.isSearch);
		assertEquals("old cat.jpg", Collect.names(c.list(t, search)));
	}

	@Test public void youtubeSearchListsAndOpensVideo() throws Exception {
		File dir = new File(root, "youtube");
		dir.mkdirs();
		File v = new File(dir, "tom & jerry.mp4");
		// The video gets three known bytes so the opened stream can be compared; tom.mp4 is empty,
		// and the jpg shares the video's base name.
		Files.write(v.toPath(), new byte[] { 1, 2, 3 });
		Host.jpeg(dir, "tom & jerry.jpg", Color.RED);
		new File(dir, "tom.mp4").createNewFile();
		Target t = open("YOUTUBE");
		// YouTube signs in at once, and its top level is itself a search entry.
		assertTrue(t.Auth());
		assertTrue(t.getStartFile(null, null).isSearch);
		List<MyFile> got = c.list(t, t.getStartFile("youtube", "tom & jerry"));
		// The query, with a space and an ampersand, finds exactly one video; it is listed without
		// its extension, and tom.mp4 is not matched.
		assertEquals("tom & jerry", Collect.names(got));
		assertTrue(got.get(0).isYoutube);
		opens(t, got.get(0), v);
	}

	/** The slideshow's max files per folder asks the search for that many results. */
	@Test public void youtubeSearchGivesMaxPhotoResults() throws Exception {
		File dir = new File(root, "youtube");
		dir.mkdirs();
		for (int i = 0; i < 30; i++) new File(dir, "cat " + i + ".mp4").createNewFile();
		Target t = open("YOUTUBE");
		// The last argument, at most 28 files per folder, becomes the number of results asked for;
		// the other 2 of the 30 matching videos are not returned.
		t.getFileControler().SetParameter(true, false, true, false, true, false, false, true, 0, 28);
		assertEquals(28, c.list(t, t.getStartFile("youtube", "cat")).size());
	}

	@Test public void bingSearchListsAndOpensImage() throws Exception {
		File a = Host.jpeg(new File(root, "bing"), "red cat.jpg", Color.RED);
		Host.jpeg(new File(root, "bing"), "dog.jpg", Color.RED);
		Target t = open("BING");
		assertTrue(t.Auth());
		// The search path is built by hand: BING_URL, the json format, and the URL-encoded keyword
		// wrapped in %27 on each side.
		String path = FileControlerBing.BING_URL + "?$format=json&Query=%27" + URLEncoder.encode("cat", "utf-8") + "%27";
		List<MyFile> got = c.list(t, t.getStartFile(path, "cat"));
		// Only the image whose name contains cat is found, and it is listed without its extension;
		// dog.jpg is left out.
		assertEquals("red cat", Collect.names(got));
		opens(t, got.get(0), a);
	}
}
