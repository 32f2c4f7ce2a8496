/*
 * Runs the SMB target against a HostSamba server started over a fresh temporary folder for each
 * test and stopped after it. signIn builds the target with no server set, checks that Auth fails
 * and asks for popup 4, then SetAccount with server, user, password and guest flag makes Auth
 * succeed. A guest sees both shares but listing the private one fails with jcifs'
 * SmbAuthException, rethrown from Collect's worker thread, while a signed-in user opens a file
 * there.
 */
package aoki.taka.slideshowEX.explorer.targets;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.HostSamba;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.explorer.controler.Collect;

import java.io.File;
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

/** SMB through jcifs against the host's samba, as a guest and as a user. */
@RunWith(RobolectricTestRunner.class)
public class SmbSourceTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private HostSamba samba;
	private Collect c = new Collect();

	@Before public void start() throws Exception {
		// Each test gets its own server over its own folder; samba.dir is where the shares' files
		// are written.
		samba = new HostSamba(tmp.newFolder("samba"));
	}

	@After public void stop() throws Exception {
		samba.stop();
	}

	/** The SMB source with no server asks for the SMB dialog; its OK sets the account. */
	private TargetSMB signIn(String user, String pass, boolean guest) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TargetSMB t = (TargetSMB) TargetFactory.CreateTargetFromValue(activity, c, true, "SMB");
		assertFalse(t.Auth());
		// The first Auth reports popup request 4, the one signIn answers with SetAccount.
		assertEquals(4, c.popup);
		t.SetAccount(samba.server(), user, pass, guest);
		assertTrue(t.Auth());
		return t;
	}

	private void open(Target t, MyFile f, File expected) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Collect.read(t.getFileControler().getInputStream(f.Path, false)));
	}

	@Test public void guestListsSharesAndAFolderAndOpensPicture() throws Exception {
		File a = Host.jpeg(new File(samba.dir, "photos/trip"), "a.jpg", Color.RED);
		TargetSMB t = signIn("", "", true);
		List<MyFile> shares = c.list(t, t.getStartFile(null, null));
		// Shares appear as folders, hence the trailing slashes.
		assertEquals("photos/,private/", Collect.names(shares));
		MyFile trip = Collect.named(c.list(t, Collect.named(shares, "photos")), "trip");
		MyFile f = Collect.named(c.list(t, trip), "a.jpg");
		// A file's Path is a full smb URL: server, share, folder path and file name.
		assertEquals("smb://" + samba.server() + "/photos/trip/a.jpg", f.Path);
		open(t, f, a);
		try {
			// Collect.run rethrows the exception its worker thread caught, so jcifs' auth error
			// reaches the test instead of an empty listing.
			c.list(t, Collect.named(shares, "private"));
			fail("a guest listed the private share");
		} catch (jcifs.smb.SmbAuthException e) {
		}
	}

	@Test public void userOpensTheShareGuestsCannot() throws Exception {
		File b = Host.jpeg(new File(samba.dir, "private"), "b.jpg", Color.GREEN);
		TargetSMB t = signIn(samba.user, HostSamba.PASSWORD, false);
		// The start file is built straight from the share's smb URL, so the user lists private
		// without going through the share list.
		MyFile share = t.getStartFile("smb://" + samba.server() + "/private/", "private");
		open(t, Collect.named(c.list(t, share), "b.jpg"), b);
	}
}
