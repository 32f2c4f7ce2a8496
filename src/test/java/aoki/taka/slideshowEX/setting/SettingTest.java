/*
 * Robolectric tests of the Setting activity. open() builds the activity, and page() brings a pager
 * page to the front. Rows are then found by preference key, toggled or clicked, and their dialogs
 * are answered. Each test then checks the values stored in the default shared preferences and the
 * text the rows show. Every helper that acts on the UI idles the main looper afterwards, so that
 * posted work such as fragment attachment and list layout is done before the next lookup. Folder
 * rows get their answer from a simulated explorer result, and weather searches read a properties
 * file that the test writes under the temporary folder and points stubs.root at.
 */
package aoki.taka.slideshowEX.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.setting.item.BaseItem;

import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * Tests that need an activity call open() first; the helpers act on s, the activity it created
 * last.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences the activity uses, so the tests can seed values before open()
	 * and read back what the UI stored.
	 */
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	ActivityController<Setting> ctl;
	Setting s;

	/**
	 * Runs before every test, so each activity is created with a version entry already stored.
	 */
	@Before public void seen() { sp.edit().putString("version", "1.0").commit(); }

	/**
	 * Only the weather tests set stubs.root; clearing it keeps a test's folder from leaking into
	 * later tests.
	 */
	@After public void clear() { System.clearProperty("stubs.root"); }

	void open() {
		// setup() takes the activity through create, start and resume; calling open() again
		// replaces both ctl and s.
		ctl = Robolectric.buildActivity(Setting.class).setup();
		s = ctl.get();
	}

	/** The list of page no (brought to the front as a swipe does). */
	ListView page(int no) {
		// Switches with no animation, and idling then lets the pager attach that page's fragment
		// before it is looked up.
		s.mViewPager.setCurrentItem(no, false);
		ShadowLooper.idleMainLooper();
		// The tag is the one FragmentPagerAdapter gives the fragment at that position in the pager
		// with id R.id.pager.
		return ((SettingList) s.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + no)).getListView();
	}

	static int pos(ListView l, String key) {
		// A linear scan over the adapter's items; an unknown key fails the test with an
		// AssertionError that names the key.
		for (int i = 0; i < l.getCount(); i++) if (key.equals(((BaseItem) l.getItemAtPosition(i)).Key)) return i;
		throw new AssertionError(key);
	}

	/** The row of key, scrolled into view. */
	static View row(ListView l, String key) {
		int p = pos(l, key);
		// Scrolls so that the row has a view; the child index is its position minus the first
		// visible position, so position 9 with position 6 first on screen is child 3.
		l.setSelection(p);
		ShadowLooper.idleMainLooper();
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

	static void click(ListView l, String key) {
		// Clicks by adapter position, so the row does not need to be on screen.
		shadowOf(l).performItemClick(pos(l, key));
		ShadowLooper.idleMainLooper();
	}

	static void check(ListView l, String key) {
		((CompoundButton) row(l, key).findViewById(R.id.myswitch)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The most recently shown dialog of the test, cast to AlertDialog; TimePickerDialog callers
	 * cast it themselves.
	 */
	static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	static void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void choose(int which) {
		// Picks entry which of the latest dialog's list; only works while that dialog has a list
		// view.
		shadowOf(dialog().getListView()).performItemClick(which);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The date picker is expected as the first child of the dialog's custom view container.
	 */
	static DatePicker datePicker() { return (DatePicker) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0); }

	@Test
	public void pagesAndSideMenuShowTheirRows() {
		// The landscape qualifier is what makes the side menu group visible; it must be set before
		// open().
		RuntimeEnvironment.setQualifiers("+land");
		open();
		assertEquals(View.VISIBLE, s.findViewById(R.id.menu_fragment_group).getVisibility());
		ListView menu = s.MenuFragment.getListView();
		String[] titles = { "Images", "Slideshow", "Music", "Information panel", "Start and stop", "Patterns", "Other" };
		// The menu and the pager must have the same seven entries, and clicking menu item i must
		// bring page i to the front.
		assertEquals(titles.length, menu.getCount());
		assertEquals(titles.length, s.mViewPager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((BaseItem) menu.getItemAtPosition(i)).Title);
			shadowOf(menu).performItemClick(i);
			ShadowLooper.idleMainLooper();
			assertEquals(i, s.mViewPager.getCurrentItem());
			assertTrue(page(i).getCount() > 0);
		}
		assertEquals("Fade between images", text(row(page(1), "fadeinout_key"), R.id.summary));
	}

	@Test
	public void checkAndListRowsChangeAndKeepTheirPreference() {
		open();
		// fadeinout_key is read with a default of true, so a single toggle must store false.
		check(page(1), "fadeinout_key");
		click(page(1), "anime_speed_key");
		choose(0);
		assertFalse(sp.getBoolean("fadeinout_key", true));
		// The stored value comes from anime_speed_values, while the summary checked after
		// reopening comes from anime_speed_entries at the same index.
		assertEquals(s.getResources().getStringArray(R.array.anime_speed_values)[0], sp.getString("anime_speed_key", null));
		// Destroying the activity and opening a new one shows that the rows rebuild from the
		// stored preferences.
		ctl.pause().stop().destroy();
		open();
		ListView l = page(1);
		assertFalse(((CompoundButton) row(l, "fadeinout_key").findViewById(R.id.myswitch)).isChecked());
		assertEquals(s.getResources().getStringArray(R.array.anime_speed_entries)[0], text(row(l, "anime_speed_key"), R.id.summary));
	}

	@Test
	public void intervalDialogStoresTimeAndUnit() {
		open();
		ListView l = page(1);
		click(l, "span_time_key");
		AlertDialog d = dialog();
		((SeekBar) d.findViewById(R.id.seekTime)).setProgress(30);
		((RadioButton) d.findViewById(R.id.radio_min)).performClick();
		ok(d);
		assertEquals(30, sp.getInt("span_time_key", 0));
		assertEquals("m", sp.getString("change_unit", null));
		// A seek position of 30 with the minute radio selected stores 30 and "m", and the summary
		// reads "30 min per image".
		assertEquals("30 min per image", text(row(l, "span_time_key"), R.id.summary));
	}

	/** Taps the folder row of key; the explorer it starts answers with lines. */
	ListView pickFolders(int no, String key, boolean image, String... lines) {
		// The click must start the explorer for a result with SHOW_EXPLORER; the is_image extra is
		// read with the opposite default, so a missing extra fails the check either way.
		ListView l = page(no);
		click(l, key);
		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Setting.SHOW_EXPLORER, started.requestCode);
		assertEquals(ExplorerBase.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(image, started.intent.getBooleanExtra("is_image", !image));
		// Answers as the explorer would, with a title, an icon and the picked lines, each
		// tab-separated as path, title, type and flag.
		shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("title", "Internal storage")
				.putExtra("icon", "internal").putStringArrayListExtra("filelist", new ArrayList<String>(Arrays.asList(lines))));
		ShadowLooper.idleMainLooper();
		return l;
	}

	/** The texts of the path rows under the folder row of key. */
	static List<String> paths(ListView l, String key) {
		// Reads only the child views the inner list has laid out, one path text per child.
		ListView inner = (ListView) row(l, key).findViewById(R.id.summary2);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < inner.getChildCount(); i++) ret.add(text(inner.getChildAt(i), R.id.path));
		return ret;
	}

	static void delete(ListView l, String key, int i) {
		((ListView) row(l, key).findViewById(R.id.summary2)).getChildAt(i).findViewById(R.id.delbtn).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void imageFolderRowShowsExplorerResultAndDeletesAPath() {
		open();
		ListView l = pickFolders(0, "image_dir_key", true, "/sdcard/a\ta\tfolder\ttrue", "/sdcard/b\tb\tfolder\ttrue");
		// Several picked lines are stored joined by newlines, and each path row shows its title, "
		// - ", then the path.
		assertEquals("/sdcard/a\ta\tfolder\ttrue\n/sdcard/b\tb\tfolder\ttrue", sp.getString("image_dir_key", null));
		assertEquals(Arrays.asList("a - /sdcard/a", "b - /sdcard/b"), paths(l, "image_dir_key"));
		delete(l, "image_dir_key", 0);
		assertEquals("/sdcard/b\tb\tfolder", sp.getString("image_dir_key", null));
		assertEquals(Arrays.asList("b - /sdcard/b"), paths(l, "image_dir_key"));
	}

	@Test
	public void bgmRowShowsExplorerResultAndDeletesAPath() {
		open();
		ListView l = pickFolders(2, "music_file_key", false, "/sdcard/m/a.mp3\ta.mp3\tmp3\ttrue", "/sdcard/m\tm\tfolder\ttrue");
		assertEquals("/sdcard/m/a.mp3\ta.mp3\tmp3\ttrue\n/sdcard/m\tm\tfolder\ttrue", sp.getString("music_file_key", null));
		// Picking music must also turn playbgm_key on, both in the preferences and on the row's
		// switch.
		assertTrue(sp.getBoolean("playbgm_key", false));
		assertTrue(((CompoundButton) row(l, "playbgm_key").findViewById(R.id.myswitch)).isChecked());
		// Deletes the second path, so only the first line stays stored.
		delete(l, "music_file_key", 1);
		assertEquals("/sdcard/m/a.mp3\ta.mp3\tmp3", sp.getString("music_file_key", null));
	}

	@Test
	public void savesPatternToSlotAndLoadsItBack() {
		open();
		sp.edit().putInt("span_time_key", 7).putString("image_folder_title", "pics").commit();
		ListView l = page(5);
		click(l, "patern_save_key");
		// List entry 1 is reported as pattern 2, so slots count from 1 in the toast.
		choose(1);
		assertEquals("Saved as pattern 2.", ShadowToast.getTextOfLatestToast());
		sp.edit().putInt("span_time_key", 20).commit();
		click(l, "patern_load_key");
		ShadowLooper.idleMainLooper();
		// After the save, slot 2 in the load list ends with " * pics", the image folder title
		// stored before saving.
		assertTrue(((TextView) dialog().getListView().getChildAt(1)).getText().toString().endsWith(" * pics"));
		choose(1);
		assertEquals("Pattern 2 loaded.", ShadowToast.getTextOfLatestToast());
		// Loading slot 2 must restore the span time of 7 saved with it, replacing the 20 set after
		// saving, and start an activity with the "restart" action.
		assertEquals(7, sp.getInt("span_time_key", 0));
		assertEquals("restart", shadowOf(s).getNextStartedActivity().getAction());
	}

	@Test
	public void clearsImageAndMediaCachesWithSizeSummary() throws Exception {
		File images = Setting.getCacheDir(app, "imageFetcher");
		images.mkdirs();
		write(new File(images, "cache_a"), 1024 * 1024);
		write(new File(app.getCacheDir(), "media"), 512 * 1024);
		open();
		ListView l = page(6);
		// Sizes are shown in MB with one decimal: 1048576 bytes gives 1.0, and 524288 bytes gives
		// 524288 / 1048576 = 0.5.
		assertEquals("Cache size : 1.0 MB", text(row(l, "cache_clear_key"), R.id.summary));
		assertEquals("Cache size : 0.5 MB", text(row(l, "media_cache_clear_key"), R.id.summary));
		click(l, "cache_clear_key");
		assertEquals("Cache size : 0.0 MB", text(row(l, "cache_clear_key"), R.id.summary));
		click(l, "media_cache_clear_key");
		assertEquals(s.getString(R.string.media_cache_clear), ShadowToast.getTextOfLatestToast());
		assertEquals("Cache size : 0.0 MB", text(row(l, "media_cache_clear_key"), R.id.summary));
	}

	static void write(File f, int n) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// Writes n zero bytes, so the file is exactly n bytes long.
		out.write(new byte[n]);
		out.close();
	}

	/** The weather stand-in's one place, Tokyo. */
	void tokyo(String props) throws Exception {
		// Writes weather/Tokyo.properties under the temporary root and points stubs.root at it, so
		// Tokyo is the one place the search can find.
		File root = tmp.getRoot();
		new File(root, "weather").mkdirs();
		Writer w = new FileWriter(new File(root, "weather/Tokyo.properties"));
		w.write(props);
		w.close();
		System.setProperty("stubs.root", root.getPath());
	}

	/**
	 * Waits through Host.run, with no renderer or GL, until done holds within the 10000 limit;
	 * callers assert the boolean it returns.
	 */
	static boolean waitFor(Callable<Boolean> done) throws Exception { return Host.run(10000, done, null, null); }

	static Callable<Boolean> showsTokyo(AlertDialog d) {
		final TextView result = (TextView) d.findViewById(R.id.result_place);
		return new Callable<Boolean>() {
			// Done once the dialog's result text starts with "Tokyo".
			public Boolean call() { return result.getText().toString().startsWith("Tokyo"); }
		};
	}

	@Test
	public void weatherPlaceDialogSearchesKeywordAndStoresPlace() throws Exception {
		tokyo("region=Kanto\ncountry=Japan\ntemp_C=20\n");
		open();
		ListView l = page(3);
		// Turning the weather row on opens the place dialog; radioButton2 switches it from GPS to
		// keyword search.
		check(l, "weather_display_key");
		final AlertDialog d = dialog();
		((RadioButton) d.findViewById(R.id.radioButton2)).performClick();
		((EditText) d.findViewById(R.id.search_edit)).setText("Tokyo");
		d.findViewById(R.id.search_button).performClick();
		assertTrue(waitFor(showsTokyo(d)));
		ok(d);
		assertEquals("Tokyo", sp.getString("weather_keyword", null));
		assertFalse(sp.getBoolean("weather_issearch_gps", true));
		// The stored result joins place, region and country with " , ", and the row summary
		// repeats it after "Shown : ".
		assertEquals("Tokyo , Kanto , Japan", sp.getString("weather_search_result", null));
		assertTrue(sp.getBoolean("weather_display_key", false));
		assertEquals("Shown : Tokyo , Kanto , Japan", text(row(l, "weather_display_key"), R.id.summary));
	}

	/** The GPS search (the default) takes one fix, finds its place and stops the location updates. */
	@Test
	public void weatherGpsSearchTakesOneFixAndStopsTheUpdates() throws Exception {
		tokyo("latitude=35.68\nlongitude=139.76\n");
		open();
		check(page(3), "weather_display_key");
		AlertDialog d = dialog();
		d.findViewById(R.id.search_button).performClick();
		final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		assertTrue(waitFor(new Callable<Boolean>() {
			// The fix is only simulated once a listener is registered; otherwise no one would
			// receive it.
			public Boolean call() { return !lm.getLocationUpdateListeners().isEmpty(); }
		}));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.7);
		fix.setLongitude(139.7);
		lm.simulateLocation(fix);
		assertTrue(waitFor(showsTokyo(d)));
		// After the fix has produced a place, the location manager must have no update listeners
		// left.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startAndStopTimesAreStoredAndSetTheAlarms() {
		open();
		ListView l = page(4);
		check(l, "starttime_key");
		// Turning a time row on opens a TimePickerDialog, and confirming it stores the hour, the
		// minute and the switch state.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(7, 30);
		ok(d);
		check(l, "endtime_key");
		d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(22, 5);
		ok(d);
		assertEquals(Arrays.asList(7, 30, 22, 5, true, true), Arrays.asList(sp.getInt("start_h", -1), sp.getInt("start_m", -1),
				sp.getInt("end_h", -1), sp.getInt("end_m", -1), sp.getBoolean("starttime_key", false), sp.getBoolean("endtime_key", false)));
		// Summaries are zero-padded to two digits, so 7:30 shows as "07:30".
		assertEquals("07:30", text(row(l, "starttime_key"), R.id.summary));
		assertEquals("22:05", text(row(l, "endtime_key"), R.id.summary));
		// The alarms are checked only after pausing the activity.
		ctl.pause();
		List<String> actions = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			assertEquals(aoki.taka.slideshowEX.PowerConnectReceiver.class.getName(), i.getComponent().getClassName());
			actions.add(i.getAction());
		}
		assertEquals(new HashSet<String>(Arrays.asList("aoki.taka.slideshowEX.action.AlarmAction.finish", "aoki.taka.slideshowEX.action.AlarmAction.start")),
				new HashSet<String>(actions));
		// With the set check above, a count of 2 means exactly one start alarm and one finish
		// alarm, both aimed at PowerConnectReceiver.
		assertEquals(2, actions.size());
	}

	@Test
	public void monthFilterStoresTheMonth() {
		open();
		ListView l = page(0);
		check(l, "filter_month_key");
		// DatePicker months count from 0, so month 2 is March and is stored as "2014/3".
		datePicker().updateDate(2014, 2, 1);
		ok(dialog());
		assertEquals("2014/3", sp.getString("filter_month_value", null));
		assertTrue(sp.getBoolean("filter_month_key", false));
		assertEquals("2014/3", text(row(l, "filter_month_key"), R.id.summary));
		// Turning the row off and on again reopens the dialog, which must start at the stored
		// month, 2.
		check(l, "filter_month_key");
		check(l, "filter_month_key");
		assertEquals(2, datePicker().getMonth());
	}

	@Test
	public void showButtonStartsSlideshowOrSaysWhatIsMissing() {
		open();
		View show = s.findViewById(R.id.show_button);
		show.performClick();
		// Nothing is configured yet, so the button only shows notfound_image.
		assertEquals(s.getString(R.string.notfound_image), ShadowToast.getTextOfLatestToast());
		sp.edit().putString("image_dir_key", "/sdcard/a\ta\tfolder\ttrue").putBoolean("playbgm_key", true).commit();
		show.performClick();
		assertEquals(s.getString(R.string.notfound_bgm), ShadowToast.getTextOfLatestToast());
		// With images set but background music switched on and no music file, the button shows
		// notfound_bgm and starts nothing.
		assertNull(shadowOf(s).getNextStartedActivity());
		sp.edit().putBoolean("playbgm_key", false).commit();
		show.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** A "load_start" intent (widget, alarm) with autostart on starts the show once. */
	@Test
	public void loadStartWithAutostartStartsTheShowOnce() {
		sp.edit().putString("image_dir_key", "/sdcard/a\ta\tfolder\ttrue").putBoolean("autostart_key", true).commit();
		s = Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class).setAction("load_start").putExtra("patern_id", 1)).setup().get();
		// The first started activity must be MainActivity, and the queue must then be empty, so
		// the show starts exactly once.
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
