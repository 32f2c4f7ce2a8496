/*
 * Drives the home-screen widget. Setup saves two pattern slots through SharedManager, then leaves
 * different current settings, creates a widget from MyWidgetProvider and hands every service
 * intent started so far to MyWidgetService. Each tap clicks a view of the widget's rendered
 * layout, idles the main looper and drains the started services again, so the widget is read only
 * after the service has redrawn it. The tests check the slot number, title and page count shown,
 * and which activity a tap starts and what it loads into the default preferences.
 */
package aoki.taka.slideshowEX;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.setting.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	private ShadowAppWidgetManager widgets;
	private int id;

	@Before public void addWidget() {
		// Slot 1 holds Beach with 4 pages and slot 2 holds Snow with 7; after both saves patern_id
		// is "2".
		save("1", "Beach", 4);
		save("2", "Snow", 7);
		// The current settings point at a third folder, so the later asserts on image_dir_key
		// prove that a tap loaded a slot rather than kept what was there.
		sp.edit().putString("image_dir_key", "/now\tNow\tfolder\ttrue").putBoolean("playbgm_key", false).commit();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
		runService();
	}

	/** Saves a slot as Setting's pattern save does, from a folder picked as current settings. */
	private void save(String slot, String title, int pages) {
		// The stored title and page count are what the widget later shows, for example title Beach
		// and PAGE 1/4 for 4 pages.
		sp.edit().putString("image_dir_key", "/" + title + "\t" + title + "\tfolder\ttrue")
				.putString("image_folder_title", title).putInt("image_pages", pages)
				.putBoolean("playbgm_key", false).commit();
		assertTrue(new SharedManager(app).Save(slot));
		sp.edit().putString("patern_id", slot).commit();
	}

	/** The system's part: runs each service intent the provider or a tap started. */
	private void runService() {
		Intent i;
		// Drains the queue. Every intent started so far, including any started while earlier ones
		// ran, gets a new service instance that is created and given one start command.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			Robolectric.buildService(MyWidgetService.class, i).create().startCommand(0, 1);
	}

	private void tap(int view) {
		// performClick returns true only when a click listener ran, so the assert also checks that
		// the view is wired.
		assertTrue(widgets.getViewFor(id).findViewById(view).performClick());
		// Idling lets the work the click posted run, so its service starts are queued before
		// runService looks.
		ShadowLooper.idleMainLooper();
		runService();
	}

	private String shown() {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_no)).getText() + "|"
				+ ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText() + "|"
				+ ((TextView) widgets.getViewFor(id).findViewById(R.id.pages)).getText();
	}

	@Test
	public void widgetShowsPatternAndPlaysIt() {
		assertEquals("Setting 1|Beach|PAGE 1/4", shown());
		tap(R.id.imagePlay);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/Beach\tBeach\tfolder\ttrue", sp.getString("image_dir_key", null));
		assertEquals("1", sp.getString("patern_id", null));
	}

	@Test
	public void nextAndPrevStepThroughSlots() {
		tap(R.id.imageNext);
		assertEquals("Setting 2|Snow|PAGE 1/7", shown());
		tap(R.id.imageNext);
		assertEquals("Setting 3|(not saved)|PAGE 0/0", shown());
		tap(R.id.imagePrev);
		tap(R.id.imagePrev);
		assertEquals("Setting 1|Beach|PAGE 1/4", shown());
		// Prev from slot 1 wraps round to slot 6; Next from slot 2 reaches slot 3, which has
		// nothing saved and shows (not saved) and PAGE 0/0.
		tap(R.id.imagePrev);
		assertEquals("Setting 6|(not saved)|PAGE 0/0", shown());
		// Two steps on from slot 6 wrap to 1 and then land on 2, the Snow slot that the BGM and
		// image taps below act on.
		tap(R.id.imageNext);
		tap(R.id.imageNext);
		// BGM marks slot 2's pattern; settings loads it with BGM on and opens Setting
		tap(R.id.bgm);
		ImageView mark = (ImageView) widgets.getViewFor(id).findViewById(R.id.bgm_check);
		// The mark is compared by the resource its drawable was created from, which is the
		// platform's ticked check box.
		assertEquals(android.R.drawable.checkbox_on_background, shadowOf(mark.getDrawable()).getCreatedFromResId());
		tap(R.id.widget_image);
		assertEquals(Setting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("/Snow\tSnow\tfolder\ttrue", sp.getString("image_dir_key", null));
		assertTrue(sp.getBoolean("playbgm_key", false));
	}
}
