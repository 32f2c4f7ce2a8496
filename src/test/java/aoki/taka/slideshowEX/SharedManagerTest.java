/*
 * Checks SharedManager's slot store. Save copies the show settings from the default preferences
 * into a preference file named patern plus the slot number, and records the slot's title in the
 * default preferences. Load copies a slot back and sets it as patern_id. Keys shared by every
 * slot, such as autostart, power, start time and islicensed, are neither saved into a slot nor
 * replaced by a load. QuickSave writes only when patern_auto_save_key is true.
 */
package aoki.taka.slideshowEX;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedManagerTest {
	final Context app = RuntimeEnvironment.getApplication();
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void slotKeepsTheShowSettingsButNotTheCommonOnes() {
		sp.edit().putInt("span_time_key", 7).putString("image_folder_title", "pics").putBoolean("autostart_key", false)
				.putBoolean("power_on_key", false).putInt("start_h", 6).putBoolean("islicensed", true).commit();
		SharedManager m = new SharedManager(app);
		assertTrue(m.Save("3"));
		SharedPreferences slot = app.getSharedPreferences("patern3", 0);
		assertEquals(7, slot.getInt("span_time_key", 0));
		for (String common : new String[] { "autostart_key", "power_on_key", "start_h", "islicensed", "patern_title3" }) {
			assertFalse(common, slot.contains(common));
		}
		assertEquals("pics", sp.getString("patern_title3", null));
		// PaternList is zero-based, so slot 3 is at index 2.
		assertEquals("pics", m.PaternList.get(2).PaternText);

		sp.edit().putInt("span_time_key", 20).putBoolean("subfolder_key", true).putBoolean("autostart_key", true)
				.putBoolean("power_on_key", true).putInt("start_h", 8).commit();
		// Load replaces the show keys as a whole: span_time_key goes back to 7, and subfolder_key,
		// which was absent when slot 3 was saved, is removed.
		assertTrue(m.Load("3"));
		assertEquals(7, sp.getInt("span_time_key", 0));
		assertFalse(sp.contains("subfolder_key"));
		assertTrue(sp.getBoolean("autostart_key", false));
		assertTrue(sp.getBoolean("power_on_key", false));
		assertEquals(8, sp.getInt("start_h", 0));
		// islicensed survives the load even though it was never in the slot.
		assertTrue(sp.getBoolean("islicensed", false));
		assertEquals("3", sp.getString("patern_id", null));
	}

	@Test
	public void emptySlotDoesNotLoadAndQuickSaveFollowsAutoSave() {
		sp.edit().putInt("span_time_key", 7).putString("patern_id", "1").commit();
		SharedManager m = new SharedManager(app);
		// An empty slot returns false and leaves both the settings and patern_id untouched.
		assertFalse(m.Load("5"));
		assertEquals(7, sp.getInt("span_time_key", 0));
		assertEquals("1", sp.getString("patern_id", null));
		m.QuickSave("0");
		// Auto save is unset here, so slot 0 gets nothing.
		assertFalse(app.getSharedPreferences("patern0", 0).contains("span_time_key"));
		sp.edit().putBoolean("patern_auto_save_key", false).commit();
		m.QuickSave("4");
		assertFalse(app.getSharedPreferences("patern4", 0).contains("span_time_key"));
		sp.edit().putBoolean("patern_auto_save_key", true).commit();
		m.QuickSave("4");
		assertEquals(7, app.getSharedPreferences("patern4", 0).getInt("span_time_key", 0));
	}
}
