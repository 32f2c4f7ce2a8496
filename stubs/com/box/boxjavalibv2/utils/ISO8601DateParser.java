package com.box.boxjavalibv2.utils;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.utils.ISO8601DateParser: reads ISO 8601
 * times such as "2012-12-12T10:53:43-08:00", "2012-12-12T10:53:43.123Z".
 */

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ISO8601DateParser {

	private ISO8601DateParser() {
	}

	public static Date parse(String input) throws ParseException {
		if (input == null) {
			throw new ParseException("null date", 0);
		}
		String s = input.trim();
		if (s.endsWith("Z") || s.endsWith("z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		} else {
			int len = s.length();
			if (len > 6 && s.charAt(len - 3) == ':' && (s.charAt(len - 6) == '+' || s.charAt(len - 6) == '-')) {
				s = s.substring(0, len - 3) + s.substring(len - 2);
			}
		}
		SimpleDateFormat f = new SimpleDateFormat(s.indexOf('.') >= 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		return f.parse(s);
	}
}
