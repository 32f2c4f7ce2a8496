/*
 * Checks the information panel over a running slideshow: clocks, month calendar with events,
 * battery, weather, the map of a photo's GPS position, file info, dragging the panel to another
 * slot, hiding it with its check box, and the calendar sign-in task. Each test turns widgets on
 * through prefs, a show of two pictures with 60-second slides so the picture does not change
 * mid-test, then start launches MainActivity and runs the show until the filename text is filled.
 * The first run goes through Host.runShow, which also creates the GL surface, and keeps the GL
 * object it got, so later runs drive the same renderer with Host.run. Host state and the
 * stubs.root property are reset after each test.
 */
package aoki.taka.slideshowEX.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static aoki.taka.slideshowEX.userview.CalendarViewTest.cell;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aoki.taka.slideshowEX.GoogleCalendar;
import aoki.taka.slideshowEX.Host;
import aoki.taka.slideshowEX.HostCalendar;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.userview.CalendarView;
import aoki.taka.slideshowEX.userview.DigitalClock;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The info panel over the running show, each widget switched on in turn. */
@RunWith(RobolectricTestRunner.class)
public class InfoPanelTest {
	/**
	 * Holds the picture folder and, for the weather test, the stub service files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private MainActivity a;
	/**
	 * Null until the first run; once set, run reuses the existing surface.
	 */
	private GL10 gl;

	@After public void release() {
		Host.release();
		System.clearProperty("stubs.root");
	}

	/** Preferences of a show through a folder of two pictures, a.jpg and b.jpg. */
	private SharedPreferences.Editor prefs() throws Exception {
		dir = tmp.newFolder("pics");
		Host.jpeg(dir, "a.jpg", Color.RED);
		Host.jpeg(dir, "b.jpg", Color.GREEN);
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("target_key", "INTERNAL")
				.putString("image_dir_key", dir.getPath() + "\tpics\tfolder\ttrue")
				.putInt("span_time_key", 60)
				.putBoolean("showagain", true).putBoolean("evalution", true);
	}

	/** Starts the show and runs it until it shows its first picture. */
	private MainActivity start(SharedPreferences.Editor prefs) throws Exception {
		prefs.commit();
		Host.bindStreamer();
		// setup takes the activity through create, start and resume before the show is run.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(new Callable<Boolean>() {
			public Boolean call() { return text(R.id.filename_text).length() > 0; }
		});
		return a;
	}

	/** Runs the show (first the GL surface's creation) until the condition holds. */
	private void run(Callable<Boolean> until) throws Exception {
		// Either way the test fails if the condition does not hold within 8 seconds.
		assertTrue(gl != null ? Host.run(8000, until, a.glView.renderer, gl) : Host.runShow(a, 8000, until));
		gl = Host.gl();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Returns the resource id the drawable was made from, so a test can tell which battery or
		// weather icon was chosen.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the view's own frame; tests send a lone ACTION_UP as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void clocksShowTheTimeAndATapCyclesTheirSize() throws Exception {
		long before = System.currentTimeMillis();
		start(prefs().putBoolean("analog_clock_key", true).putBoolean("digital_clock_key", true));
		long after = System.currentTimeMillis();
		assertEquals(View.VISIBLE, a.findViewById(R.id.info_panel).getVisibility());

		DigitalClock dclock = (DigitalClock) a.findViewById(R.id.digitalClock1);
		View aclock = a.findViewById(R.id.analogClock1);
		assertEquals(View.VISIBLE, dclock.getVisibility());
		assertEquals(View.VISIBLE, aclock.getVisibility());
		boolean digital = false, analog = false;
		// Every whole second from the start-up's beginning to its end is tried, since the clocks
		// may show any of them; for before = 12,345,678 ms the loop starts at 12,345,000.
		for (long t = before / 1000 * 1000; t <= after; t += 1000) {
			digital |= DateFormat.format("h:mm:ss aa", t).toString().equals(dclock.getText().toString());
			// the platform's AnalogClock tells the time its hands show as its content description
			analog |= DateFormat.format("HH:mm", t).toString().equals(String.valueOf(aclock.getContentDescription()));
		}
		assertTrue(dclock.getText().toString(), digital);
		assertTrue(String.valueOf(aclock.getContentDescription()), analog);
		float size = dclock.getTextSize();
		touch(dclock, MotionEvent.ACTION_UP, 1, 1);
		// A tap makes the digital clock's text 1.5 times larger.
		assertEquals(size * 1.5f, dclock.getTextSize(), 0.01f);

		// 60 dp in pixels; the analog clock starts at three times that, a tap shrinks it to once
		// and the next grows it to 1.5 times, so at density 1 the widths go 180, 60, 90.
		int base = (int) (60 * a.getResources().getDisplayMetrics().density);
		assertEquals(base * 3, aclock.getLayoutParams().width);
		touch(aclock, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(base, aclock.getLayoutParams().width);
		touch(aclock, MotionEvent.ACTION_UP, 1, 1);
		assertEquals((int) (base * 1.5f), aclock.getLayoutParams().width);
	}

	@Test
	public void calendarMarksTodayAndAnEventListedOnTap() throws Exception {
		Calendar today = Calendar.getInstance();
		// The 15th, or the 16th when today is the 15th, so the event never falls on today and the
		// two markings can be told apart.
		final int day = today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
		Calendar event = (Calendar) today.clone();
		event.set(Calendar.DAY_OF_MONTH, day);
		event.set(Calendar.HOUR_OF_DAY, 10);
		event.set(Calendar.MINUTE, 30);
		// A one-hour event at 10:30 in the stub calendar provider.
		HostCalendar.install().add("Dentist", event.getTimeInMillis(), event.getTimeInMillis() + 3600000L);
		start(prefs().putBoolean("calendar_key", true).putBoolean("google_calendar_key", true));
		final CalendarView cal = (CalendarView) a.findViewById(R.id.calendarView1);
		run(new Callable<Boolean>() {
			// The event day's cell gets a background only after the calendar query has come back.
			public Boolean call() { return cell(cal, day).getBackground() != null; }
		});

		// The calendar's second child is its month header.
		assertEquals(DateFormat.format("yyyy / MM", today).toString(), ((TextView) cal.getChildAt(1)).getText().toString());
		TextView t = cell(cal, today.get(Calendar.DAY_OF_MONTH));
		// Today is drawn as red text on a background set on the cell's parent.
		assertEquals(Color.RED, t.getCurrentTextColor());
		assertEquals(cal.todayBackgroundColor, ((ColorDrawable) ((View) t.getParent()).getBackground()).getColor());
		TextView e = cell(cal, day);
		// The event day's cell gets a GradientDrawable of this fixed color.
		assertEquals(0x6600BCD4, ((GradientDrawable) e.getBackground()).getColor().getDefaultColor());
		// A day next to the event, with no event of its own, has no background on its cell.
		assertNull(cell(cal, day == 15 ? 14 : 17).getBackground());

		// A lone ACTION_UP on the calendar shows its size button; pressing it sets the size to 2.
		touch(cal, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(View.VISIBLE, cal.UpBtn.getVisibility());
		touch(cal.UpBtn, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(2.0f, cal.mySize, 0);

		// ACTION_DOWN on an event day lists its events in a toast: the date, the start time, then
		// " : " and the title.
		touch(e, MotionEvent.ACTION_DOWN, 1, 1);
		ShadowLooper.idleMainLooper();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(DateUtils.formatDateTime(a, event.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE) + "\n10:30"));
		assertTrue(toast, toast.endsWith(" : Dentist"));
	}

	@Test
	public void calendarOfANewDayQueriesTheCalendarAgain() throws Exception {
		Calendar c = Calendar.getInstance();
		final int day = c.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
		c.set(Calendar.DAY_OF_MONTH, day);
		HostCalendar events = HostCalendar.install().add("Gym", c.getTimeInMillis(), c.getTimeInMillis() + 3600000L);
		start(prefs().putBoolean("calendar_key", true).putBoolean("google_calendar_key", true));
		final CalendarView cal = (CalendarView) a.findViewById(R.id.calendarView1);
		run(new Callable<Boolean>() {
			public Boolean call() { return cell(cal, day).getBackground() != null; }
		});
		// Two days after the first event, the 17th or 18th, so still in the same month.
		c.add(Calendar.DAY_OF_MONTH, 2);
		events.add("Swim", c.getTimeInMillis(), c.getTimeInMillis() + 3600000L);
		// what the show does when the day (and so maybe the month) changes
		a.glView.RefreshCalendar();
		// The new day is marked only if the refresh queried the calendar again and found Swim.
		run(new Callable<Boolean>() {
			public Boolean call() { return cell(cal, day + 2).getBackground() != null; }
		});
	}

	@Test
	public void batteryShowsLevelAndChargingFromTheBroadcast() throws Exception {
		// A sticky broadcast is kept by the system, so the receiver the show registers later still
		// gets this level and status.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 55).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		start(prefs().putBoolean("battery_key", true));
		assertEquals("55%", text(R.id.battery));
		// 55 percent must show the battery_40 icon and no charge mark.
		assertEquals(R.drawable.battery_40, image(R.id.battery_image));
		assertEquals(View.GONE, a.findViewById(R.id.battery_charge).getVisibility());

		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 100).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		// The second broadcast reaches the already registered receiver once the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("100%", text(R.id.battery));
		assertEquals(R.drawable.battery_full, image(R.id.battery_image));
		assertEquals(View.VISIBLE, a.findViewById(R.id.battery_charge).getVisibility());
	}

	@Test
	public void weatherOfThePlaceFromTheService() throws Exception {
		// Files under stubs.root stand in for the weather service, one properties file per place
		// keyword.
		File root = tmp.newFolder("stubs");
		new File(root, "weather").mkdirs();
		FileWriter w = new FileWriter(new File(root, "weather/Paris.properties"));
		w.write("areaName=Paris\nregion=Ile-de-France\ncountry=France\ntemp_C=20\ntempMaxC=24\ntempMinC=13\nweatherCode=116\n");
		w.close();
		System.setProperty("stubs.root", root.getPath());
		// weather_iscelsius false asks for Fahrenheit.
		start(prefs().putBoolean("weather_display_key", true).putString("weather_keyword", "Paris").putBoolean("weather_iscelsius", false));
		run(new Callable<Boolean>() {
			public Boolean call() { return text(R.id.weather_place).length() > 0; }
		});
		assertEquals("Paris", text(R.id.weather_place));
		// 20 °C is 20 × 9 / 5 + 32 = 68 °F; the maximum 24 °C gives 75.2 and the minimum 13 °C
		// gives 55.4, shown as 75/55.
		assertEquals("68\uff9fF", text(R.id.weather_current_temp));
		assertEquals("75/55\uff9fF", text(R.id.weather_temp));
		assertEquals("Partly Cloudy", text(R.id.weather_description));
		assertEquals(R.drawable.wsymbol_0002_sunny_intervals, image(R.id.weather_icon));
		// The wait indicator is hidden once the weather is shown.
		assertEquals(View.GONE, a.findViewById(R.id.weatger_wait).getVisibility());
	}

	@Test
	public void mapMovesToTheGeotaggedPhotoWithItsMarker() throws Exception {
		SharedPreferences.Editor p = prefs().putBoolean("map_info_key", true);
		ExifInterface exif = new ExifInterface(new File(dir, "a.jpg").getPath());
		// EXIF GPS values are degrees, minutes and seconds as rationals: 33 + 51/60 + 24.48/3600 =
		// 33.8568, made negative by the S reference; the longitude gives 151 + 12/60 + 55.08/3600
		// = 151.2153 east.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,51/1,2448/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "151/1,12/1,5508/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		// Saved before the show starts so the position is read when a.jpg is first shown.
		exif.saveAttributes();
		start(p);
		run(new Callable<Boolean>() {
			public Boolean call() { return a.mMap.getMarkers().size() == 1; }
		});
		CameraPosition c = a.mMap.getCameraPosition();
		assertEquals(-33.8568, c.target.latitude, 1e-4);
		assertEquals(151.2153, c.target.longitude, 1e-4);
		Marker m = a.mMap.getMarkers().get(0);
		// The marker is titled with the file name without its extension.
		assertEquals("a", m.getTitle());
		assertEquals(c.target.latitude, m.getPosition().latitude, 1e-6);
	}

	@Test
	public void fileInfoShowsNameDateAndSize() throws Exception {
		SharedPreferences.Editor p = prefs().putBoolean("display_filename_key", true)
				.putBoolean("display_datetime_key", true).putBoolean("display_size_key", true);
		long time = 1300000000000L;
		// A fixed modification time, expected back as the locale date string.
		new File(dir, "a.jpg").setLastModified(time);
		start(p);
		assertEquals("a", text(R.id.filename));
		assertEquals(new Date(time).toLocaleString(), text(R.id.datetime));
		assertEquals("64 x 48", text(R.id.size));
		assertEquals(View.VISIBLE, a.findViewById(R.id.fileinfo_include).getVisibility());
	}

	@Test
	public void panelDraggedToAnotherSlotKeepsIt() throws Exception {
		start(prefs().putBoolean("digital_clock_key", true));
		View panel = a.findViewById(R.id.info_panel);
		// The panel starts in the right-hand slot.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		float y = panel.getHeight() / 2;
		touch(panel, MotionEvent.ACTION_DOWN, 5, y);
		// Moving by minus the panel's left edge brings the finger to x 5 in the parent, dropping
		// the panel on the left side.
		touch(panel, MotionEvent.ACTION_MOVE, 5 - panel.getLeft(), y);
		touch(panel, MotionEvent.ACTION_UP, 5 - panel.getLeft(), y);
		assertSlotLeft(panel);
		// The chosen slot is saved under info_panel_no in the activity's preferences.
		assertEquals(DragViewListener.SLOT_LEFT, a.sp.getInt("info_panel_no", 0));

		// the list is read again (pull to refresh): the show starts over and keeps the slot
		a.glView.RefreshFileList();
		// Reloading the list puts the show back on standby before it starts over.
		run(new Callable<Boolean>() {
			public Boolean call() { return a.glView.isStanby; }
		});
		ShadowLooper.idleMainLooper();
		assertSlotLeft(panel);
	}

	private void assertSlotLeft(View panel) {
		// Runs pending layout work before the rules are read.
		ShadowLooper.idleMainLooper();
		assertEquals(DragViewListener.SLOT_LEFT, a.dragListener.myLayoutt_no);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
		// 0 shows the right-edge rule was removed, not just joined by the left one.
		assertEquals(0, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
	}

	@Test
	public void infoCheckBoxHidesAndShowsThePanel() throws Exception {
		start(prefs().putBoolean("digital_clock_key", true));
		View panel = a.findViewById(R.id.info_panel);
		View icon = a.findViewById(R.id.infoicon);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The check box hides the panel and shows the info icon in its place; clicking the icon
		// reverses both and checks the box again.
		a.findViewById(R.id.info_panel_check).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, icon.getVisibility());
		assertTrue(((CheckBox) a.findViewById(R.id.info_panel_check)).isChecked());
	}

	@Test
	public void googleCalendarReleasedBeforeItsTokenArrivesCallsNoOne() throws Exception {
		// AsyncTasks run at once on the calling thread, so each Execute finishes its background
		// work before the next line; only posted callbacks wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() { public void execute(Runnable r) { r.run(); } });
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// An account of Google's type that the manager finds under the saved account name.
		shadowOf(AccountManager.get(act)).addAccount(new Account("me@example.com", "com.google"));
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("google_calendar_acount", "me@example.com").commit();
		final int[] calls = { 0 };
		GoogleCalendar.GoogleDriveOAuthListener l = new GoogleCalendar.GoogleDriveOAuthListener() {
			public void onOAuth() { calls[0]++; }
		};
		new GoogleCalendar(act, l).Execute();
		ShadowLooper.idleMainLooper();
		// One task left unreleased calls the listener once.
		assertEquals(1, calls[0]);
		GoogleCalendar g = new GoogleCalendar(act, l);
		g.Execute();
		// Released before the main looper runs, so the token's callback must not reach the
		// listener and the count stays 1.
		g.Release();
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[0]);
	}
}
