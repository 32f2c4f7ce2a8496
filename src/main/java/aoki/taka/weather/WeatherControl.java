/*
 * Fetches one day of weather for a place from an XML web service on a background AsyncTask, caches
 * the result per place in a private file, and hands it to a listener on the UI side. GetWeather or
 * GetPlace fills the shared MyURL and starts a WeatherTask. doInBackground reuses a cache entry
 * stamped with the current hour; otherwise it waits a random delay, then requests and parses the
 * XML into a Weather. onPostExecute re-runs a failed task up to MAX_RETRY_COUNT more times, then
 * reports whatever it has. RetryCount, MyURL and myPlace are shared by every task this object
 * starts.
 */
package aoki.taka.weather;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Xml;
import android.widget.Toast;

import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherControl {

	/**
	 * The system property "stubs.weather.url" can replace the base address; {place} and {apikey}
	 * are filled in by GetWeather and GetPlace.
	 */
	private static String URL = System.getProperty("stubs.weather.url", "http://api.worldweatheronline.com/free/v1/weather.ashx") + "?q={place}&format=xml&num_of_days=1&includelocation=yes&key={apikey}";
	private static String APIkey = "YOUR_API_KEY";
	/**
	 * Counts retries after the first attempt, so one request makes at most four attempts.
	 */
	private static int MAX_RETRY_COUNT=3;
	private Context context;
	private String MyURL;
	private String myPlace;
	/**
	 * Bound to the looper of the thread that builds this object; Toast posts through it so
	 * background code can show messages.
	 */
	private Handler handler = new Handler();
	public Weather MyWeater = null;
	private WeatherTask task;
	/**
	 * Set true once a result is reported or retries run out; nothing here sets it back to false.
	 */
	public volatile boolean isLoad = false;
	public String ErrMsg = null;
	private Activity mActivity;
	public LocationManager mLocationManager;
	public volatile boolean isLocation = false;
	public double latitude;
	public double lognitude;
	private WeatherListener mListener;
	private int RetryCount=0;


	public interface WeatherListener {
		void onWeatherLoaded(Weather myWeather);
	}

	public WeatherControl(Activity activity, WeatherListener listner) {
		RetryCount=0;
		mActivity = activity;
		context = mActivity.getApplicationContext();
		mLocationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);
		mListener = listner;
	}

	/**
	 * URLEncoder uses form encoding, so "New York" goes into the URL as "New+York". myPlace also
	 * keys the cache file and is what RefreshWeather repeats.
	 */
	public void GetWeather(String place) {
		try {
			myPlace = place;
			String encodedplace = URLEncoder.encode(place, "UTF-8");
			MyURL = URL.replace("{place}", encodedplace).replace("{apikey}",
					APIkey);
			task = new WeatherTask();
			task.execute("weather");
		} catch (UnsupportedEncodingException e) {
			Toast(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Repeats the last GetWeather place, cache check included; it depends on GetWeather having set
	 * myPlace first.
	 */
	public void RefreshWeather(){
		GetWeather(myPlace);
	}
	/**
	 * Same URL form as GetWeather, but the task kind is "place", so the cache is neither read nor
	 * written and myPlace stays as it was.
	 */
	public void GetPlace(String Keyword) {
		try {
			String encodedplace = URLEncoder.encode(Keyword, "UTF-8");
			MyURL = URL.replace("{place}", encodedplace).replace("{apikey}",
					APIkey);
			task = new WeatherTask();
			task.execute("place");
		} catch (UnsupportedEncodingException e) {
			Toast(e.getLocalizedMessage());
		}
	}

	private void Toast(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private class WeatherTask extends AsyncTask<String, Integer, Weather> {
		// "weather" or "place": a place search (GetPlace) neither reads nor writes myPlace's cache
		private String kind;
		@Override
		protected Weather doInBackground(String... args) {
			Weather myWeather = new Weather();
			String uri = MyURL;
			// Stored on the task so onPostExecute can start a retry of the same kind.
			kind = args[0];
			String place = kind.equals("weather") ? myPlace : null;
			// A null place makes LoadWeatherInfo return false, so place searches always go to the
			// network.
			boolean isGet=LoadWeatherInfo(myWeather, place);
			// Cached data from the current hour is reused without a request
			if (isGet && myWeather.LastUpdate.equals((String) DateFormat.format("yyyy/MM/dd kk", Calendar.getInstance()))){
				myWeather.isError = false;
			}else{
			try {
				Random rnd = new Random();
				// Waits 0 to 4999 ms before each request.
				final long delay = rnd.nextInt(5000);
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(uri));
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				InputStream in = entity.getContent();
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(in, "UTF-8");
				int event;
				String bunrui = "";
				event = pullParser.getEventType();
				// bunrui remembers the most recent section start tag (nearest_area,
				// current_condition or weather), and each later tag is stored into the field that
				// belongs to that section.
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();
						// A service error skips one token, keeps the element text in ErrMsg and
						// returns null, which onPostExecute treats as a failure.
						if (tag.equals("error")) {
							pullParser.next();
							ErrMsg = pullParser.nextText();
							return null;
						}
						if (tag.equals("nearest_area")
								|| tag.equals("current_condition")
								|| tag.equals("weather")) {
							bunrui = tag;
						}
						if (bunrui.equals("nearest_area")) {
							if (tag.equals("areaName")) {
								myWeather.City = pullParser.nextText();
							} else if (tag.equals("region")) {
								myWeather.Region = pullParser.nextText();
							} else if (tag.equals("country")) {
								myWeather.Country = pullParser.nextText();
							}
						}
						if (bunrui.equals("current_condition")) {
							if (tag.equals("temp_C")) {
								myWeather.tempC = pullParser.nextText();
							} else if (tag.equals("temp_F")) {
								myWeather.tempF = pullParser.nextText();
							} else if (tag.equals("weatherDesc")) {
								myWeather.CurrentDescription = pullParser
										.nextText();
							} else if (tag.equals("weatherIconUrl")) {
								myWeather.CurrentImageURL = pullParser
										.nextText();
								// The icon's file name is looked up as a drawable resource field
								String[] urlParts = myWeather.CurrentImageURL
										.split("wsymbols01_png_64/");
								String filename = urlParts[1].replace(".png", "");
								R.drawable drawable = new R.drawable();
								Class<R.drawable> cls = R.drawable.class;
								myWeather.IconID = cls.getField(filename)
										.getInt(drawable);
							}
						}
						if (bunrui.equals("weather")) {
							if (tag.equals("tempMaxC")) {
								myWeather.tempMaxC = pullParser.nextText();
							} else if (tag.equals("tempMinC")) {
								myWeather.tempMinC = pullParser.nextText();
							} else if (tag.equals("tempMaxF")) {
								myWeather.tempMaxF = pullParser.nextText();
							} else if (tag.equals("tempMinF")) {
								myWeather.tempMinF = pullParser.nextText();
							} else if (tag.equals("weatherIconUrl")) {
								myWeather.ImageURL = pullParser.nextText();
							} else if (tag.equals("weatherCode")) {

							}

						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = pullParser.next();
				}
				// "kk" gives the hour as 1 to 24, so the stamp changes hourly; the cache check
				// above compares the same format.
				myWeather.isError = false;
				myWeather.LastUpdate = (String) DateFormat.format(
						"yyyy/MM/dd kk", Calendar.getInstance());
				// Saved only when a current description was parsed; otherwise the result is marked
				// as an error and retried.
				if (myWeather.CurrentDescription != null) {
					SaveWeatherInfo(myWeather, place);
				}else{
					myWeather.isError=true;
				}

			} catch (Exception e) {
				// On any failure, the task waits 5000 to 9000 ms (5000 + 0..4 × 1000) before
				// returning, which spaces out retries.
				Toast(e.getLocalizedMessage());
				myWeather.isError=true;
				Random rnd = new Random();
				int ran = rnd.nextInt(5);
				final long delay = 5000 + (ran*1000);
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			}
			return myWeather;
		}

		/**
		 * Finds the code element whose text equals code, then reads the next three elements in
		 * order as description, day icon name and night icon name, and resolves both names through
		 * R.drawable. Changing the element order in the condition XML shifts these fields.
		 */
		private void SetCondition(Weather myWeather, String code)
				throws XmlPullParserException, IOException,
				NoSuchFieldException, IllegalArgumentException,
				IllegalAccessException {
			myWeather.Code = code;
			XmlPullParser pullParser = context.getResources().getXml(
					R.xml.condition);
			int event;
			event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:

					String tag = pullParser.getName();
					if (tag.equals("code")) {
						tag = pullParser.nextText();
						if (myWeather.Code.equals(tag)) {
							R.drawable drawable = new R.drawable();
							Class<R.drawable> cls = R.drawable.class;
							pullParser.next();
							myWeather.Description = pullParser.nextText();
							pullParser.next();
							myWeather.dayIconID = cls.getField(
									pullParser.nextText()).getInt(drawable);
							pullParser.next();
							myWeather.nightIconID = cls.getField(
									pullParser.nextText()).getInt(drawable);
							return;
						}
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				event = pullParser.next();
			}
		}

		@Override
		protected void onPostExecute(Weather result) {

			// Null when the service returned an error element.
			MyWeater = result;
			if (MyWeater != null && !MyWeater.isError) {
				RetryCount = 0;
				mListener.onWeatherLoaded(MyWeater);
				isLoad = true;
			}else{
				// RetryCount goes back to zero when a request succeeds or gives up, so each
				// request gets its three retries.
				if(RetryCount  < MAX_RETRY_COUNT){
					RetryCount++;
					task = new WeatherTask();
					// A fresh task is needed because an AsyncTask instance can execute only once.
					task.execute(kind);
				}else{
					RetryCount = 0;
					// A null result after the last retry reaches no listener, though isLoad is
					// still set.
					if (MyWeater != null) {
						// If the request failed after a stale cache entry was loaded, isSerialize
						// is still true, so the cached values are reported as a success.
						if (MyWeater.isSerialize){
							MyWeater.isError = false;
						}else{
							MyWeater.isError = true;
						}
						mListener.onWeatherLoaded(MyWeater);
					}
					isLoad = true;
				}
			}
		}

		@Override
		public void onProgressUpdate(Integer... args) {

		}

	}

	/**
	 * The file name is StaticFunction.hashKeyForDisk(place) in app-private storage, and each save
	 * replaces the old file. A null place or any write failure saves nothing.
	 */
	public void SaveWeatherInfo(Weather myWeather,String place) {
		if (place != null) {
			String key = StaticFunction.hashKeyForDisk(place);
			try {
				FileOutputStream fos = null;
				ObjectOutputStream oos = null;
				fos = context.openFileOutput(key, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(myWeather);
				oos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies the cached fields into the caller's object instead of returning a new one. It returns
	 * true only when the file was read and has a current description. A missing file clears
	 * isSerialize; other read failures leave the object unchanged.
	 */
	public boolean LoadWeatherInfo(Weather myWeather,String place) {
		boolean isOK = false;
		if (place != null) {
			String key = StaticFunction.hashKeyForDisk(place);
			FileInputStream fis = null;
			try {
				fis = context.openFileInput(key);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Weather myobj = (Weather) ois.readObject();
				ois.close();
				myWeather.Country = myobj.Country;
				myWeather.Region = myobj.Region;
				myWeather.City = myobj.City;
				myWeather.Code = myobj.Code;
				myWeather.CurrentImageURL = myobj.CurrentImageURL;
				myWeather.ImageURL = myobj.ImageURL;
				myWeather.tempC = myobj.tempC;
				myWeather.tempF = myobj.tempF;
				myWeather.tempMaxC = myobj.tempMaxC;
				myWeather.tempMaxF = myobj.tempMaxF;
				myWeather.tempMinC = myobj.tempMinC;
				myWeather.tempMinF = myobj.tempMinF;
				myWeather.CurrentDescription = myobj.CurrentDescription;
				myWeather.Description = myobj.Description;
				myWeather.IconID = myobj.IconID;
				myWeather.dayIconID = myobj.dayIconID;
				myWeather.nightIconID = myobj.nightIconID;
				myWeather.LastUpdate = myobj.LastUpdate;
				// Marks data that came from the cache, which onPostExecute checks after its last
				// retry.
				myWeather.isSerialize = true;
			} catch (FileNotFoundException e) {
				myWeather.isSerialize = false;
				return isOK;
			} catch (Exception e) {
				ImageLoader.safeClose(fis);
				return isOK;
			}
			if (myWeather.CurrentDescription != null)
				isOK = true;
		}
		return isOK;
	}

}
