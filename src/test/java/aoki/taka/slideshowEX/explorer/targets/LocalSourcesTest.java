/*
 * Covers the sources that read the device itself: each is built from its value name, must report
 * that value and be signed in at once, and then lists folders through Collect while opened files
 * are compared byte for byte with those written for the test. Internal reads a temporary folder
 * directly; SD, Pictures and Downloads are pointed at a temporary folder through Robolectric's
 * ShadowEnvironment external-storage directory. The Pictures and Downloads test also lists the
 * picked folder's selection line with fromPath, so the slideshow's listing and the explorer's can
 * be told apart.
 */
package aoki.taka.slideshowEX.explorer.targets;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.Collect;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The device's own folders: Internal, SD, Pictures and Downloads list a folder and open a file. */
@RunWith(RobolectricTestRunner.class)
public class LocalSourcesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;
	private Collect c = new Collect();

	@Before public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Target open(String value) {
		Target t = TargetFactory.CreateTargetFromValue(activity, c, true, value);
		// Every local source must keep its value name and report Auth true without any sign-in
		// step.
		assertEquals(value, t.Value);
		assertTrue(t.Auth());
		return t;
	}

	/** Lists dir through t, opens file name in it and checks its bytes. */
	private List<MyFile> listAndOpen(Target t, MyFile dir, String name, File expected) throws Exception {
		List<MyFile> got = c.list(t, dir);
		MyFile f = Collect.named(got, name);
		// Opens the entry's Path with false, the file itself rather than a thumbnail.
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Collect.read(t.getFileControler().getInputStream(f.Path, false)));
		return got;
	}

	@Test public void internalListsFolderAndOpensPicture() throws Exception {
		File dir = tmp.newFolder("pics");
		File a = Host.jpeg(dir, "a.jpg", Color.RED);
		new File(dir, "sub").mkdir();
		new File(dir, "notes.txt").createNewFile();
		// The text file and the dot-named picture are both left out of the listing, and the
		// subfolder comes before the picture.
		new File(dir, ".hidden.jpg").createNewFile();
		Target t = open("INTERNAL");
		MyFile start = t.getStartFile(dir.getPath(), "pics");
		assertTrue(start.isDir);
		assertEquals("sub/,a.jpg", Collect.names(listAndOpen(t, start, "a.jpg", a)));
	}

	@Test public void sdListsMountPointsThenAFolder() throws Exception {
		File card = tmp.newFolder("card");
		File a = Host.jpeg(new File(card, "DCIM"), "a.jpg", Color.GREEN);
		// From here the external-storage directory is the temporary card folder, which the SD
		// source lists as a mount point.
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		Target t = open("SD");
		List<MyFile> roots = c.list(t, t.getStartFile(null, null));
		MyFile mount = Collect.named(roots, "card");
		// The mount entry carries the card's absolute path, so listing it reads the card folder
		// itself.
		assertEquals(card.getAbsolutePath(), mount.Path);
		assertEquals("DCIM/", Collect.names(c.list(t, mount)));
		listAndOpen(t, t.getStartFile(new File(card, "DCIM").getPath(), "DCIM"), "a.jpg", a);
	}

	@Test public void picturesAndDownloadsStartAtTheirPublicFoldersAndShowThePickedFolder() throws Exception {
		// Public directories are resolved under this temporary storage folder, so DCIM and
		// Downloads below lie inside it.
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("storage").toPath());
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File down = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File a = Host.jpeg(new File(dcim, "Camera"), "a.jpg", Color.BLUE);
		// A picture loose in DCIM itself, which a listing of the Camera folder must not include.
		Host.jpeg(dcim, "loose.jpg", Color.RED);
		File b = Host.jpeg(down, "b.jpg", Color.YELLOW);
		Host.jpeg(new File(down, "wallpapers"), "w.jpg", Color.GREEN);

		Target pictures = open("PICTURES");
		MyFile start = pictures.getStartFile(null, null);
		// The Pictures source starts at the DCIM public directory.
		assertEquals(dcim.getAbsolutePath(), start.Path);
		MyFile camera = Collect.named(c.list(pictures, start), "Camera");
		listAndOpen(pictures, camera, "a.jpg", a);
		// the slideshow lists the picked folder, not the explorer's start folder
		assertEquals("a.jpg", Collect.names(c.fromPath(pictures, camera.getPathAndFileName(), true)));

		Target downloads = open("DOWNLOADS");
		// The Downloads source starts at the Downloads public directory, where the wallpapers
		// folder comes before b.jpg.
		List<MyFile> top = listAndOpen(downloads, downloads.getStartFile(null, null), "b.jpg", b);
		assertEquals("wallpapers/,b.jpg", Collect.names(top));
		// The wallpapers selection line gives only w.jpg, not the files of the Downloads folder
		// above it.
		assertEquals("w.jpg", Collect.names(c.fromPath(downloads, Collect.named(top, "wallpapers").getPathAndFileName(), true)));
	}
}
