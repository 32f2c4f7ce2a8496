/*
 * Exercises ExplorerBase, the file and folder picker. open starts it with the extras Setting would
 * pass, drawer picks a source by its row in the left drawer and waits for the drawer to shut, and
 * listed waits on the main looper until the content list settles. Pictures are written under the
 * public DCIM directory, into a folder served by HostSamba, or into subfolders of the directory
 * named by stubs.root that the search sources read. Results are read back from the activity's
 * result code and intent, and chosen sources are checked in the default preferences. After each
 * test, stubs.root is cleared and Host.release follows the bindStreamer made in open.
 */
package aoki.taka.slideshowEX.explorer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExplorerBaseTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Files written here appear when row 10 of the drawer is picked, as the tests below show.
	 */
	final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * The controller is kept so a test can drive the lifecycle, as when an external viewer covers
	 * the explorer.
	 */
	ActivityController<ExplorerBase> ctl;
	ExplorerBase a;

	@After public void release() {
		System.clearProperty("stubs.root");
		Host.release();
	}

	/** Starts the explorer as Setting does (select_files null: as a bare am start does). */
	void open(boolean image, ArrayList<String> select) {
		Host.bindStreamer();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExplorerBase.class).putExtra("is_image", image);
		if (select != null) i.putExtra("select_files", select);
		ctl = Robolectric.buildActivity(ExplorerBase.class, i).setup();
		a = ctl.get();
	}

	/**
	 * Passes the condition to Host.run with an 8000 ms limit; callers assert the boolean it
	 * returns.
	 */
	boolean until(Callable<Boolean> c) throws Exception { return Host.run(8000, c, null, null); }

	/** Runs the main looper until the list shows n rows and no wait bar; the list. */
	ListView listed(final int n) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.content_list);
		assertTrue("listing of " + n, until(new Callable<Boolean>() {
			public Boolean call() {
				// All four must hold, so a listing still in progress with the wait bar up does not
				// count even if it already has n rows.
				return list.getAdapter() != null && list.getAdapter().getCount() == n
						&& list.getVisibility() == View.VISIBLE && a.findViewById(R.id.waitbar).getVisibility() == View.GONE;
			}
		}));
		return list;
	}

	ListView pick(int source, int n) throws Exception {
		drawer(source);
		return listed(n);
	}

	/** Picks a source in the drawer, which then slides shut. */
	void drawer(int source) {
		shadowOf((ListView) a.findViewById(R.id.left_drawer)).performItemClick(source);
		// the drawer slides shut as the system runs its animation frames
		DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// computeScroll advances the drawer's closing animation, and the 20 ms idles let time
		// pass; after at most 100 rounds, about 2 seconds, the assert below fails if the drawer is
		// still visible.
		for (int i = 0; i < 100 && d.isDrawerVisible(GravityCompat.START); i++) {
			d.computeScroll();
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertFalse(d.isDrawerVisible(GravityCompat.START));
	}

	/**
	 * The FileName of the MyFile at that row.
	 */
	static String name(ListView list, int pos) { return ((MyFile) list.getItemAtPosition(pos)).FileName; }

	/**
	 * The tab-separated form of a chosen folder: its path, its name, the word folder and true, as
	 * in /x/DCIM/trip, trip, folder, true.
	 */
	static String line(File dir) { return dir.getPath() + "\t" + dir.getName() + "\tfolder\ttrue"; }

	void menu(int id) {
		// Acts as if the options menu item with that id were chosen; false means nothing handled
		// it.
		assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
		ShadowLooper.idleMainLooper();
	}

	void back() {
		// Down then up, the pair that a real key press delivers.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	ArrayList<String> ok() {
		a.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen entries come back under filelist.
		return shadowOf(a).getResultIntent().getStringArrayListExtra("filelist");
	}

	CheckBox box(ListView list, int pos) {
		ShadowLooper.idleMainLooper();
		// Row views exist only while on screen, so the position is made relative to the first
		// visible row; idling first lets the rows be bound.
		return (CheckBox) list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.list_check);
	}

	@Test
	public void picksPicturesFolderAndReturnsIt() throws Exception {
		File trip = new File(dcim, "trip");
		Host.jpeg(trip, "a.jpg", Color.RED);
		Host.jpeg(dcim, "c.jpg", Color.BLUE);
		open(true, new ArrayList<String>());
		// The drawer offers 12 sources.
		assertEquals(12, ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getCount());
		final ListView list = pick(10, 2);
		// trip comes before c.jpg, so the order is not plain alphabetical by name.
		assertEquals(Arrays.asList("trip", "c.jpg"), Arrays.asList(name(list, 0), name(list, 1)));
		assertTrue("thumbnail", until(new Callable<Boolean>() {
			public Boolean call() {
				// Thumbnails arrive later, so this waits until the second row's image holds a
				// bitmap.
				return ((ImageView) list.getChildAt(1).findViewById(R.id.list_image)).getDrawable() instanceof BitmapDrawable;
			}
		}));
		shadowOf(list).performItemClick(0);
		assertEquals("a.jpg", name(listed(1), 0));
		// now_dir chooses the folder being shown, trip, without anything being ticked.
		menu(R.id.now_dir);
		assertEquals(Arrays.asList(line(trip)), ok());
		assertEquals("Pictures (DCIM)", shadowOf(a).getResultIntent().getStringExtra("title"));
		assertEquals("pictures", shadowOf(a).getResultIntent().getStringExtra("icon"));
		// Confirming also stores the source as target_key PICTURES.
		assertEquals("PICTURES", sp.getString("target_key", null));
	}

	@Test
	public void cancelReturnsCanceled() throws Exception {
		open(true, new ArrayList<String>());
		a.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backReturnsToParentAtSameScrollThenTwiceCloses() throws Exception {
		// Thirty folders, f00 to f29, make the list scroll; only f25 holds a file.
		for (int i = 0; i < 30; i++) new File(dcim, String.format("f%02d", i)).mkdirs();
		Host.jpeg(new File(dcim, "f25"), "x.jpg", Color.RED);
		open(true, new ArrayList<String>());
		final ListView list = pick(10, 30);
		list.setSelection(20);
		ShadowLooper.idleMainLooper();
		// setSelection(20) puts row 20 at the top, the scroll that Back must restore later.
		assertEquals(20, list.getFirstVisiblePosition());
		shadowOf(list).performItemClick(25);
		assertEquals("x.jpg", name(listed(1), 0));
		// a second Back before the first has left the folder is a Back at the top
		synchronized (ReflectionHelpers.getField(a, "mDirectorys")) {
			back();
			back();
		}
		// The second Back only shows the backkey_again toast; the activity stays open.
		assertEquals(a.getString(R.string.backkey_again), ShadowToast.getTextOfLatestToast());
		listed(30);
		// On return to DCIM, row 20 is again the first visible row.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() { return list.getFirstVisiblePosition() == 20; }
		}));
		assertFalse(a.isFinishing());
		// Back at the top, after the warning, finishes the activity.
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rowBoxesAndMenuSelect() throws Exception {
		File p = new File(dcim, "p"), q = new File(dcim, "q");
		p.mkdirs();
		q.mkdirs();
		Host.jpeg(dcim, "r.jpg", Color.RED);
		// With target_key PICTURES, the explorer opens straight on DCIM with no drawer pick.
		sp.edit().putString("target_key", "PICTURES").commit();
		// q is preselected by passing its folder line in select_files.
		open(true, new ArrayList<String>(Arrays.asList(line(q))));
		ListView list = listed(3);
		assertFalse(box(list, 0).isChecked());
		assertTrue("preselected", box(list, 1).isChecked());
		// The file row r.jpg has no check box; only the folder rows p and q can be ticked.
		assertEquals(View.GONE, box(list, 2).getVisibility());
		box(list, 0).performClick();
		// all_check ticks every folder, and all_uncheck clears them all again.
		menu(R.id.all_check);
		assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());
		menu(R.id.all_uncheck);
		assertFalse(box(list, 0).isChecked() || box(list, 1).isChecked());
		box(list, 1).performClick();
		// all_clear also unticks, here removing the box ticked just before.
		menu(R.id.all_clear);
		assertFalse(box(list, 1).isChecked());
		a.findViewById(R.id.ok).performClick();
		// With nothing ticked, OK only shows the select_image_dir toast and returns nothing.
		assertEquals(a.getString(R.string.select_image_dir), ShadowToast.getTextOfLatestToast());
		box(list, 0).performClick();
		menu(R.id.all_check);
		// Both folders come back, in list order.
		assertEquals(Arrays.asList(line(p), line(q)), ok());
	}

	@Test
	public void fileOpensInExternalPlayerAndListingGoesOnAfter() throws Exception {
		File trip = new File(dcim, "trip");
		Host.jpeg(trip, "a.jpg", Color.RED);
		Host.jpeg(trip, "b.jpg", Color.GREEN);
		Host.jpeg(dcim, "c.jpg", Color.BLUE);
		open(true, new ArrayList<String>());
		ListView list = pick(10, 2);
		// Row 1 is c.jpg; tapping a file hands it to an external viewer for a result, typed
		// image/jpeg.
		shadowOf(list).performItemClick(1);
		ShadowLooper.idleMainLooper();
		Intent player = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("image/jpeg", player.getType());
		assertTrue(player.getData().toString().contains("c.jpg"));
		// the player covers the explorer and comes back
		ctl.pause().stop();
		ctl.restart().resume();
		// The viewer's result is delivered after the explorer has resumed, as on a real return.
		shadowOf(a).receiveResult(player, Activity.RESULT_OK, null);
		shadowOf(list).performItemClick(0);
		// Listing still works afterwards: opening trip shows its two files.
		listed(2);
	}

	@Test
	public void startsWithoutExtrasAtUnknownSavedSourceOnInternal() throws Exception {
		// An unknown saved target falls back to internal storage at its root, as the title shows.
		sp.edit().putString("target_key", "NOSUCH").commit();
		open(true, null);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() { return "Internal storage - /".equals(String.valueOf(a.getActionBar().getTitle())); }
		}));
	}

	@Test
	public void smbDialogSavesServerAndLoginAndSwitchesTarget() throws Exception {
		// Serves a temporary folder over SMB; it is stopped in the finally block even when an
		// assert fails.
		aoki.taka.slideshowEX.HostSamba smb = new aoki.taka.slideshowEX.HostSamba(tmp.newFolder("smb"));
		try {
			Host.jpeg(new File(smb.dir, "photos"), "a.jpg", Color.RED);
			open(true, new ArrayList<String>());
			drawer(2);
			// A guest login with empty user and password. The dialog's values are stored under the
			// smb_ keys, which read as server///true below.
			account(smb.server(), "", "", true);
			assertEquals(smb.server() + "///true", sp.getString("smb_computer_key", "") + "/" + sp.getString("smb_username_key", "")
					+ "/" + sp.getString("smb_pass_key", "") + "/" + sp.getBoolean("smb_guest_key", false));
			ListView list = listed(2);
			assertEquals("photos", name(list, 0));
			shadowOf(list).performItemClick(0);
			assertEquals("a.jpg", name(listed(1), 0));
			// another server: its listing starts at its root, with no way back to the first server's folders
			menu(R.id.account);
			// A second server, with user and password and guest off, lists 0 rows, and the title
			// shows its root.
			account("127.0.0.1:1", "taka", "pw", false);
			assertEquals("127.0.0.1:1/taka/pw/false", sp.getString("smb_computer_key", "") + "/" + sp.getString("smb_username_key", "")
					+ "/" + sp.getString("smb_pass_key", "") + "/" + sp.getBoolean("smb_guest_key", true));
			listed(0);
			assertEquals("Network folder (SMB) - smb://127.0.0.1:1/", String.valueOf(a.getActionBar().getTitle()));
			back();
			// Back at that root only warns, and the title keeps the new server.
			assertTrue(ShadowToast.showedToast(a.getString(R.string.backkey_again)));
			assertEquals("Network folder (SMB) - smb://127.0.0.1:1/", String.valueOf(a.getActionBar().getTitle()));
			// a folder opened with the server emptied asks for one again, and another source still lists
			menu(R.id.account);
			account(smb.server(), "", "", true);
			listed(2);
			menu(R.id.account);
			account("", "", "", true);
			ShadowDialog.getLatestDialog().dismiss();
			shadowOf(list).performItemClick(0);
			Host.jpeg(dcim, "c.jpg", Color.BLUE);
			// Another source still lists after the SMB failures: DCIM shows the c.jpg just
			// written.
			drawer(10);
			assertEquals("c.jpg", name(listed(1), 0));
		} finally {
			smb.stop();
		}
	}

	/** Fills in and confirms the SMB dialog. */
	void account(String server, String user, String pass, boolean guest) throws Exception {
		// Waits for a dialog to show; the result is not asserted, so if no dialog appears the
		// steps below fail instead.
		until(new Callable<Boolean>() {
			public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(server);
		((EditText) d.findViewById(R.id.editText2)).setText(user);
		((EditText) d.findViewById(R.id.editText3)).setText(pass);
		((CheckBox) d.findViewById(R.id.guestcheck)).setChecked(guest);
		// OK applies the values; idling runs what the click posts.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchesBingYoutubeAndPicasaAndSwitchesAccount() throws Exception {
		File root = tmp.getRoot();
		Host.jpeg(new File(root, "bing"), "red fox.jpg", Color.RED);
		Host.jpeg(new File(root, "bing"), "blue sky.jpg", Color.BLUE);
		Host.jpeg(new File(root, "youtube"), "fox den.jpg", Color.RED);
		// An empty video beside fox den.jpg; the search result lists a single row, fox den,
		// without its extension.
		new FileOutputStream(new File(root, "youtube/fox den.mp4")).close();
		Host.jpeg(new File(root, "picasa/zoo"), "fox cub.jpg", Color.RED);
		System.setProperty("stubs.root", root.getPath());
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		// Two accounts of type com.google; picasa_acount names the first one.
		shadowOf(am).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(am).addAccount(new Account("you@example.com", "com.google"));
		sp.edit().putString("picasa_acount", "me@example.com").commit();
		open(true, new ArrayList<String>());
		// Row 9 opens a search source that lists nothing until a word is searched.
		pick(9, 0);
		// the search popup with no keyword opens an empty search
		a.onStartPopup(ExplorerBase.POP_BING_SEARCH_DIALOG, null);
		submit("fox");
		// Only red fox.jpg matches fox, and it is listed without its extension.
		ListView list = listed(1);
		assertEquals("red fox", name(list, 0));
		pick(8, 0);
		submit("fox");
		assertEquals("fox den", name(listed(1), 0));
		// Row 4 lists 5 rows; tapping row 1 leads to an empty listing, where the search finds fox
		// cub.jpg with its extension kept.
		list = pick(4, 5);
		shadowOf(list).performItemClick(1);
		listed(0);
		submit("fox");
		assertEquals("fox cub.jpg", name(listed(1), 0));
		menu(R.id.account);
		// The account menu starts a chooser for a result, and the reply picks the second account,
		// which is then stored in picasa_acount.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "you@example.com"));
		assertEquals("you@example.com", sp.getString("picasa_acount", null));
		// After the switch, the listing still holds fox cub.jpg.
		assertEquals("fox cub.jpg", name(listed(1), 0));
	}

	/** Opens the search field of the action bar and submits word. */
	void submit(String word) throws Exception {
		menu(R.id.search);
		((SearchView) a.getWindow().getDecorView().findViewById(R.id.search)).setQuery(word, true);
		// setQuery with submit set to true fires the query listener as pressing search would, and
		// idling lets the search start.
		ShadowLooper.idleMainLooper();
	}
}
