/*
 * Checks the month grid that CalendarView builds in init and the days it marks from cursors of
 * events. row reads one grid row's cell texts in order, and cell finds a day's cell by its text,
 * which the tests then check for its text colour or its background.
 */
package aoki.taka.slideshowEX.userview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aoki.taka.slideshowEX.HostCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own view, and the
	 * beginningWeek set in one test does not carry into another.
	 */
	private final CalendarView cal = new CalendarView(Robolectric.buildActivity(Activity.class).setup().get(), null);

	/** The texts of a row of the grid (0 the weekday names, 1.. the weeks), joined by "|". */
	private String row(int i) {
		ViewGroup row = (ViewGroup) cal.getChildAt(2 + i);
		String s = "";
		for (int j = 0; j < row.getChildCount(); j++) s += (j > 0 ? "|" : "") + ((TextView) row.getChildAt(j)).getText();
		return s;
	}

	@Test
	public void monthStartsUnderTheWeekdayOfItsFirstDay() {
		cal.init(2024, Calendar.FEBRUARY, 1.5f);
		assertEquals("2024 / 02", ((TextView) cal.getChildAt(1)).getText().toString());
		assertEquals("Sun|Mon|Tue|Wed|Thu|Fri|Sat", row(0));
		// 1 February 2024 is a Thursday, so with Sunday first the 1 takes the fifth column after
		// four blank cells.
		assertEquals(" | | | |1|2|3", row(1));
		assertEquals("25|26|27|28|29| | ", row(5));
		// The grid keeps a sixth week row even when the month fills only five, and leaves that row
		// blank.
		assertEquals(" | | | | | | ", row(6));
		// not this month: no day is today's
		for (int i = 1; i <= 29; i++) assertEquals(cal.defaultColor, cell(i).getCurrentTextColor());

		cal.beginningWeek = Calendar.MONDAY;
		cal.init(2024, Calendar.SEPTEMBER, 1.5f);
		assertEquals("Mon|Tue|Wed|Thu|Fri|Sat|Sun", row(0));
		// 1 September 2024 is a Sunday, which is the last column once Monday begins the week; that
		// pushes Monday the 30th into row 6.
		assertEquals(" | | | | | |1", row(1));
		assertEquals("30| | | | | | ", row(6));
	}

	@Test
	public void eachLoadReplacesTheMarkedDays() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 20);
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "event_id", "begin", "end", "title", "calendar_color_index" });
		c.addRow(new Object[] { 1, 1, day.getTimeInMillis(), day.getTimeInMillis() + 60000, "Match", null });
		cal.SetCalendarData(c);
		assertNotNull(cell(20).getBackground());
		assertNull(cell(21).getBackground());

		// a month with no events
		cal.SetCalendarData(new MatrixCursor(c.getColumnNames()));
		assertNull(cell(20).getBackground());
	}

	@Test
	public void aShortMonthMarksNoDayOfTheNext() throws Exception {
		Field today = CalendarView.class.getDeclaredField("mToday");
		today.setAccessible(true);
		today.set(cal, new GregorianCalendar(2026, Calendar.FEBRUARY, 10));
		long feb28 = new GregorianCalendar(2026, Calendar.FEBRUARY, 28, 9, 0).getTimeInMillis();
		long mar2 = new GregorianCalendar(2026, Calendar.MARCH, 2, 9, 0).getTimeInMillis();
		HostCalendar.install().add("Last", feb28, feb28 + 3600000L).add("Next", mar2, mar2 + 3600000L);
		// Both events come back from the loader, but only the February one may mark a cell, so day
		// 2 stays plain even though 2 March shares its number.
		cal.SetCalendarData(cal.CreateLoader(0, null, null).loadInBackground());
		assertNotNull(cell(28).getBackground());
		assertNull(cell(2).getBackground());
	}

	private TextView cell(int day) {
		return cell(cal, day);
	}

	/** The calendar's cell of a day of the month shown. */
	public static TextView cell(CalendarView cal, int day) {
		// Starting at child 3 skips the title TextView at child 1, which the cast to ViewGroup
		// would reject, and the weekday row at child 2. It returns the first cell showing the day,
		// or null when none does, such as 30 in February.
		for (int i = 3; i < cal.getChildCount(); i++) {
			ViewGroup week = (ViewGroup) cal.getChildAt(i);
			for (int j = 0; j < week.getChildCount(); j++) {
				TextView t = (TextView) week.getChildAt(j);
				if (t.getText().toString().equals(String.valueOf(day))) return t;
			}
		}
		return null;
	}
}
