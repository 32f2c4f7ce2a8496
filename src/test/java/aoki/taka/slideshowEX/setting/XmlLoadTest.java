/*
 * Builds the Setting activity and checks what XmlLoad.Get returns for each page number. 99 gives
 * the menu, whose seven items are numbered 0 to 6, and 7 gives null. Page 0 starts with typed rows
 * whose values come from stored preferences or from their defaults.
 */
package aoki.taka.slideshowEX.setting;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.setting.item.BaseItem;
import aoki.taka.slideshowEX.setting.item.CheckItem;
import aoki.taka.slideshowEX.setting.item.ListItem;
import aoki.taka.slideshowEX.setting.item.ScreenFileImageItem;
import aoki.taka.slideshowEX.setting.item.ScreenItem;
import aoki.taka.slideshowEX.setting.item.ScreenMenuItem;
import aoki.taka.slideshowEX.setting.item.TargetListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlLoadTest {

	@Test
	public void menuNumbersPagesAndPagesHoldTypedRowsWithStoredValues() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("version", "1.0").putInt("album_max_key", 10).commit();
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		FragmentData menu = XmlLoad.Get(s, 99);
		for (int i = 0; i < 7; i++) assertEquals(i, ((ScreenMenuItem) menu.mList.get(i)).MyItemNo);
		assertNull(XmlLoad.Get(s, 7));

		FragmentData images = XmlLoad.Get(s, 0);
		Class<?>[] types = { ScreenFileImageItem.class, TargetListItem.class, CheckItem.class };
		for (int i = 0; i < types.length; i++) assertEquals(types[i], images.mList.get(i).getClass());
		ListItem sort = (ListItem) find(images, "play_sort_key");
		// The sort row has five entries; its default value "1" shows the summary "Name, A to Z".
		assertEquals(5, sort.Entries.size());
		assertEquals("1", sort.getValue());
		assertEquals("Name, A to Z", sort.getSummary());
		ListItem albums = (ListItem) find(images, "album_max_key");
		assertEquals("10", albums.getValue());
		assertEquals("10", albums.getSummary());
		assertEquals("No limit", find(images, "all_max_key").getSummary());
		ScreenItem span = (ScreenItem) find(XmlLoad.Get(s, 1), "span_time_key");
		// span_time_key has nothing stored here, so its value "10" is the default.
		assertEquals("10", span.getValue());
	}

	static BaseItem find(FragmentData page, String key) {
		// A linear scan by Key; an unknown key fails with an AssertionError that names it.
		for (BaseItem item : page.mList) if (key.equals(item.Key)) return item;
		throw new AssertionError(key);
	}
}
