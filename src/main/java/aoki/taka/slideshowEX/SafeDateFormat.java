package aoki.taka.slideshowEX;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing that is safe from any thread (SimpleDateFormat itself is not): every call gets its
 * own format.
 */
public class SafeDateFormat {

	/**
	 * ISO 8601, as in the Atom "updated" of the Picasa feeds, e.g. "2008-12-09T19:31:19.000Z".
	 */
	public static Date parse(String str) throws ParseException {
		return StaticFunction.ISO8601toDate(str);
	}

	/**
	 * RFC 1123, as in the Dropbox "modified", e.g. "Sat, 21 Aug 2010 22:31:20 +0000".
	 */
	public static Date parse_dd(String str) throws ParseException {
		// null fails the same way as text that does not parse, so callers handle one exception.
		if (str == null) throw new ParseException("null", 0);
		// Locale.US so "Sat" and "Aug" parse whatever the device language.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		return format.parse(str);
	}
}
