package aoki.taka.weather;

import static org.junit.Assert.*;

import android.app.Activity;

import aoki.taka.slideshowEX.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** WeatherControl against the weather stand-in (stubs.root/weather/<Place>.properties). */
@RunWith(RobolectricTestRunner.class)
public class WeatherControlTest implements WeatherControl.WeatherListener {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File places;
	private WeatherControl control;
	private Weather loaded;

	@Before public void setUp() throws Exception {
		File root = tmp.newFolder("stubs");
		places = new File(root, "weather");
		places.mkdirs();
		System.setProperty("stubs.root", root.getPath());
		control = new WeatherControl(Robolectric.buildActivity(Activity.class).setup().get(), this);
	}

	@After public void tearDown() {
		System.clearProperty("stubs.root");
	}

	public void onWeatherLoaded(Weather myWeather) {
		loaded = myWeather;
	}

	private void place(String name, String props) throws Exception {
		FileWriter w = new FileWriter(new File(places, name + ".properties"));
		w.write(props);
		w.close();
	}

	/** The weather of place, or with search the result of a place search (GetPlace). */
	private Weather get(String place, boolean search) throws Exception {
		// Cleared first so a result from the previous call cannot end the wait.
		loaded = null;
		if (search) control.GetPlace(place);
		else control.GetWeather(place);
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 s, idling the main looper each time so a result posted there reaches
		// onWeatherLoaded.
		while (loaded == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNotNull(loaded);
		return loaded;
	}

	@Test
	public void readsEachSectionOfTheXmlAndKeepsItForTheHour() throws Exception {
		// Worked Fahrenheit values: 20 °C = 68 °F; 24 °C = 75.2 °F and 13 °C = 55.4 °F, shown as
		// "75" and "55". Weather code 296 is expected as "Light rain".
		place("Paris", "areaName=Paris\nregion=Ile-de-France\ncountry=France\ntemp_C=20\ntempMaxC=24\ntempMinC=13\nweatherCode=296\n");
		Weather w = get("Paris", false);
		assertFalse(w.isError);
		assertEquals("Paris , Ile-de-France , France", w.getPlace());
		assertEquals("20", w.tempC);
		assertEquals("68", w.tempF);
		assertEquals("24", w.tempMaxC);
		assertEquals("13", w.tempMinC);
		assertEquals("75", w.tempMaxF);
		assertEquals("55", w.tempMinF);
		assertEquals("Light rain", w.CurrentDescription);
		assertEquals(R.drawable.wsymbol_0017_cloudy_with_light_rain, w.IconID);
		assertTrue(w.ImageURL, w.ImageURL.endsWith("/wsymbol_0017_cloudy_with_light_rain.png"));

		// within the same hour the place's weather is read back from the cache, not fetched
		place("Paris", "areaName=Paris\ntemp_C=2\nweatherCode=338\n");
		w = get("Paris", false);
		assertEquals("20", w.tempC);
		assertEquals("Light rain", w.CurrentDescription);
		assertEquals(R.drawable.wsymbol_0017_cloudy_with_light_rain, w.IconID);
	}

	@Test
	public void cachedWeatherIsShownWhenTheFetchFails() throws Exception {
		Weather cached = new Weather();
		cached.City = "Oslo";
		cached.tempC = "-3";
		cached.CurrentDescription = "Light snow";
		cached.IconID = R.drawable.wsymbol_0019_cloudy_with_light_snow;
		// An hour long past, so this is not the current hour's weather and the control fetches
		// first.
		cached.LastUpdate = "2000/01/01 10";
		control.SaveWeatherInfo(cached, "Oslo");
		// the service fails (a server error, no XML); the control's three retries are set as used
		// up, so that the test does not wait for them
		place("Oslo", "areaName=Oslo\ntemp_C=cold\n");
		Field retries = WeatherControl.class.getDeclaredField("RetryCount");
		retries.setAccessible(true);
		retries.setInt(control, 3);

		Weather w = get("Oslo", false);
		// Not an error: the cached weather stands in for the failed fetch.
		assertFalse(w.isError);
		assertEquals("-3", w.tempC);
		assertEquals("Light snow", w.CurrentDescription);
		assertEquals(R.drawable.wsymbol_0019_cloudy_with_light_snow, w.IconID);
	}

	/** A place search after the shown place's weather finds the searched place and leaves the shown place's cache. */
	@Test
	public void placeSearchKeepsOutOfTheShownPlacesCache() throws Exception {
		place("Paris", "areaName=Paris\ntemp_C=20\n");
		place("Lyon", "areaName=Lyon\ntemp_C=15\n");
		get("Paris", false);
		assertEquals("Lyon", get("Lyon", true).City);
		// Paris again after the Lyon search: the search must not have written Lyon into Paris's
		// cache.
		assertEquals("Paris", get("Paris", false).City);
	}
}
