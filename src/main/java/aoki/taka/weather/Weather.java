/*
 * Holds one place's weather as plain strings plus drawable resource IDs: location names, current
 * and daily temperatures in Celsius and Fahrenheit, descriptions, icon URLs and the hour it was
 * last updated. It is Java-serialized whole to a per-place cache file, except for the two
 * transient flags.
 */
package aoki.taka.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import aoki.taka.slideshowEX.R;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Weather implements Serializable {
	public String Code;

	public String Country;
	public String Region;
	public String City;
	public String CurrentImageURL;
	public String ImageURL;
	public String tempC;
	public String tempMaxC;
	public String tempMinC;
	public String tempF;
	public String tempMaxF;
	public String tempMinF;
	public String CurrentDescription;
	public String Description;
	public int IconID;
	public int nightIconID;
	public int dayIconID;
	public String LastUpdate;
	/**
	 * Transient, so these flags are not written to the cache file, and an object read back from it
	 * has them false until code sets them.
	 */
	transient public boolean isSerialize=false;
	transient public boolean isError=false;
	public String getPlace(){
		// Null parts print as "null"; with all three set the result looks like "City , Region ,
		// Country".
		return	City + " , " + Region + " , " + Country;
	}
	public void SetCode(Context con){
		Resources res=con.getResources();
		XmlPullParser xml = res.getXml(R.xml.condition);
		try {
			xml.setInput(con.getResources().openRawResource(R.xml.condition),null);
		} catch (Resources.NotFoundException e) {
		} catch (XmlPullParserException e2) {
		}

	}
	public Drawable GetImageDrawable(){
		return null;
		
	}
	
	
}
