package aoki.taka.slideshowEX;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * The host's part for the device calendar: a provider for CalendarContract.AUTHORITY that answers
 * the Instances queries (instances/when/begin/end in ms, instances/whenbyday/startDay/endDay in
 * local Julian days) from the events a test or LaunchApp gives, the ones the range overlaps, in the
 * query's sort order. Columns: _id, event_id, begin, end, title, startDay, endDay; any other is null.
 */
public class HostCalendar extends ContentProvider {
	private final List<Object[]> events = new ArrayList<Object[]>();

	/** Registers an empty calendar; add events to the provider returned. */
	public static HostCalendar install() {
		return Robolectric.setupContentProvider(HostCalendar.class, CalendarContract.AUTHORITY);
	}

	/** Adds an event from begin to end (ms) and returns this. */
	public HostCalendar add(String title, long begin, long end) {
		// Ids start at 1. _id and event_id are the same.
		int id = events.size() + 1;
		events.add(new Object[] { id, id, begin, end, title, day(begin), day(end) });
		return this;
	}

	private static int day(long ms) {
		// This is the local Julian day: the offset in seconds at that instant, so summer time
		// counts.
		return Time.getJulianDay(ms, TimeZone.getDefault().getOffset(ms) / 1000);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> p = uri.getPathSegments();
		// Only instances/<kind>/<from>/<to> is answered. Every kind but whenbyday is taken as ms.
		if (p.size() != 4 || !p.get(0).equals("instances")) return null;
		boolean byDay = p.get(1).equals("whenbyday");
		long from = Long.parseLong(p.get(2)), to = Long.parseLong(p.get(3));
		final String[] cols = { "_id", "event_id", "begin", "end", "title", "startDay", "endDay" };
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] e : events) {
			// Columns 5 and 6 are days, 2 and 3 are ms.
			long s = ((Number) e[byDay ? 5 : 2]).longValue(), en = ((Number) e[byDay ? 6 : 3]).longValue();
			// Both ends are inclusive: an event ending exactly at from is found.
			if (s <= to && en >= from) found.add(e);
		}
		if (sortOrder != null) {
			// The sort order reads like "begin ASC, title DESC". An unknown column compares equal.
			final String[] keys = sortOrder.split(",");
			// Collections.sort is stable, so ties keep the order the events were added in.
			Collections.sort(found, new Comparator<Object[]>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public int compare(Object[] a, Object[] b) {
					for (String k : keys) {
						String[] w = k.trim().split("\\s+");
						int i = indexOf(cols, w[0]);
						int c = i < 0 ? 0 : ((Comparable) a[i]).compareTo(b[i]);
						if (c != 0) return w.length > 1 && w[1].equalsIgnoreCase("DESC") ? -c : c;
					}
					return 0;
				}
			});
		}
		// A null projection gives every column.
		if (projection == null) projection = cols;
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] e : found) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				int c = indexOf(cols, projection[i]);
				row[i] = c < 0 ? null : e[c];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private static int indexOf(String[] cols, String name) {
		for (int i = 0; i < cols.length; i++) if (cols[i].equals(name)) return i;
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The calendar is read-only, and events come only through add.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
