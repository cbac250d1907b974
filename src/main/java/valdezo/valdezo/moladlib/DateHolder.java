/*
 * Every entry point goes through set, which stores dateAbsolute and recomputes hebMonthDurations,
 * the Hebrew date and the civil date from it. The three therefore always describe the same day.
 */
package valdezo.valdezo.moladlib;

import java.util.Calendar;
import java.util.TimeZone;

/** One day, as a day number (R.D., see HebCalendar) and as Hebrew and civil dates kept in step. */
public class DateHolder {
	public int dateAbsolute;
	/** Updated in place when the day changes. */
	public DateData dateHebrew = new DateData(1, 6, 1), dateSecular = new DateData(1, 0, 1);
	/** Month lengths of the Hebrew year, 13 in a leap year. */
	public int[] hebMonthDurations;
	/** R.D. of 1 January 1970. */
	static final int UNIX_DAY = 719163;

	/** Takes today's date from the device clock and time zone. */
	public void acceptCurrentDate() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		// The local calendar date is rebuilt at UTC midnight so that the division counts whole
		// days; for example, 1 January 1970 gives 0 and thus 719163.
		c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		set((int) (c.getTimeInMillis() / 86400000L) + UNIX_DAY);
	}

	/** Moves n days, back when n is negative. */
	public void incrementDay(int n) {
		set(dateAbsolute + n);
	}

	/** Takes a Hebrew date; a day past the end of its month overflows, so 30 Kislev of a 29-day Kislev is 1 Tevet. */
	public void acceptHebrewDate(DateData date, boolean normalize) {
		set(HebCalendar.toAbsolute(date.year, date.month, date.day));
	}

	void set(int abs) {
		dateAbsolute = abs;
		// A first guess from a mean year length; the two loops then settle y so that newYear(y) <=
		// abs < newYear(y+1).
		int y = (int) ((abs - HebCalendar.EPOCH) / 365.2468) + 1;
		while (HebCalendar.newYear(y) > abs) y--;
		while (HebCalendar.newYear(y + 1) <= abs) y++;
		hebMonthDurations = HebCalendar.monthLengths(y);
		// Counting starts at index 6, Tishrei. After the last index (11, or 12 in a leap year) it
		// wraps to 0, Nisan, and ends at the month holding the day.
		int d = abs - HebCalendar.newYear(y), m = 6;
		while (d >= hebMonthDurations[m]) {
			d -= hebMonthDurations[m];
			m = (m + 1) % hebMonthDurations.length;
		}
		dateHebrew.day = d + 1;
		dateHebrew.month = m;
		dateHebrew.year = y;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// UTC is used in both directions, so time-zone offsets never shift the civil date.
		c.setTimeInMillis((abs - UNIX_DAY) * 86400000L);
		dateSecular.day = c.get(Calendar.DAY_OF_MONTH);
		dateSecular.month = c.get(Calendar.MONTH);
		dateSecular.year = c.get(Calendar.YEAR);
	}
}
