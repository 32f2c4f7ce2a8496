package aoki.taka.slideshowEX;

import java.util.Comparator;
import java.util.Date;

/**
 * Slideshow order: by date or by file name, ascending or descending. A file without a date counts
 * as the oldest; equal keys fall back to the path.
 */
public class MyFileSort implements Comparator<MyFile> {
	private boolean isDateSort;
	private boolean isAscSort;

	public MyFileSort(boolean _isDateSort, boolean _isAscSort) {
		isDateSort = _isDateSort;
		isAscSort = _isAscSort;
	}

	@Override
	public int compare(MyFile src, MyFile target) {
		int diff;
		if (isDateSort) {
			// A null date becomes the epoch, so it sorts first ascending and last descending.
			Date s = (src.Datetime == null) ? new Date(0) : src.Datetime;
			Date t = (target.Datetime == null) ? new Date(0) : target.Datetime;
			diff = s.compareTo(t);
		} else {
			diff = nullToEmpty(src.FileName).compareTo(nullToEmpty(target.FileName));
		}
		if (diff == 0) {
			// The path tie-break gives the same order every run.
			diff = nullToEmpty(src.Path).compareTo(nullToEmpty(target.Path));
		}
		// Descending also reverses the path tie-break. diff is never Integer.MIN_VALUE here, so
		// negating is exact.
		return isAscSort ? diff : -diff;
	}

	private static String nullToEmpty(String s) {
		return (s == null) ? "" : s;
	}
}
