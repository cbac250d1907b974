/*
 * Turns Hebrew years and dates into R.D. day numbers. elapsedDays gives the molad-based day count,
 * and newYear adds the neighbouring-year corrections to place 1 Tishrei. monthLengths derives
 * every month from the year's length, and toAbsolute walks those months from Tishrei.
 */
package valdezo.valdezo.moladlib;

/**
 * The fixed Hebrew calendar (molad and postponement rules) in day numbers R.D.: day 1 is Monday
 * 1 January of year 1, so a day number mod 7 is its weekday with 0 = Sunday. Months count from
 * Nisan = 0 to Adar = 11 and Adar II = 12; the year number changes at Tishrei (6).
 */
public class HebCalendar {
	/** R.D. of the day before 1 Tishrei of year 1. */
	static final int EPOCH = -1373427;

	public static boolean isLeapYear(int year) {
		// Seven leap years in each 19-year cycle: year 3 gives 22 % 19 = 3 < 7, so it is leap,
		// while year 1 gives 8 and is plain.
		return (7 * year + 1) % 19 < 7;
	}

	public static int getDayOfWeek(int absolute) {
		return absolute % 7;
	}

	/** Day of the omer counting, 1 on 16 Nisan to 49 on 5 Sivan, else 0. */
	public static int getOmerDay(DateHolder date) {
		// 15 Nisan is day 0, so 16 Nisan gives 1 and 5 Sivan gives 15 + 29 + 5 = 49 (the rest of
		// Nisan, all of Iyar, five days of Sivan).
		int n = date.dateAbsolute - toAbsolute(date.dateHebrew.year, 0, 15);
		return n >= 1 && n <= 49 ? n : 0;
	}

	/** Days from the epoch to the molad day of Tishrei, put off a day when that day would be Sunday, Wednesday or Friday. */
	static int elapsedDays(int year) {
		long months = (235L * year - 234) / 19;
		long days = 29 * months + (12084 + 13753 * months) / 25920;
		return (int) ((3 * (days + 1)) % 7 < 3 ? days + 1 : days);
	}

	/** R.D. of 1 Tishrei, with the postponements that keep every year 353-355 or 383-385 days long. */
	static int newYear(int year) {
		int e0 = elapsedDays(year - 1), e1 = elapsedDays(year), e2 = elapsedDays(year + 1);
		// Corrections come from the neighbouring years: a 356-day gap to the next year pushes the
		// new year two days, and a 382-day gap from the previous year pushes it one day.
		return EPOCH + e1 + (e2 - e1 == 356 ? 2 : e1 - e0 == 382 ? 1 : 0);
	}

	/** Lengths of the months of a year, indexed by month number. */
	static int[] monthLengths(int year) {
		int length = newYear(year + 1) - newYear(year);
		int[] m = new int[isLeapYear(year) ? 13 : 12];
		for (int i = 0; i < m.length; i++)
			m[i] = 30 - i % 2;
		// A 355- or 385-day year ends in 5 and a 353- or 383-day year ends in 3; 354 and 384 keep
		// the alternating 30/29 pattern.
		if (length % 10 == 5) m[7] = 30; // full Cheshvan
		if (length % 10 == 3) m[8] = 29; // short Kislev
		if (m.length == 13) m[11] = 30;
		if (m.length == 13) m[12] = 29;
		return m;
	}

	/** R.D. of a Hebrew date; a day past the month's end runs on into the following months. */
	static int toAbsolute(int year, int month, int day) {
		int[] m = monthLengths(year);
		int abs = newYear(year) + day - 1;
		// Walks from Tishrei through Adar (or Adar II) and wraps to Nisan, since Nisan to Elul
		// come late in the Hebrew year. month must be below m.length, or i never equals it and the
		// loop does not end.
		for (int i = 6; i != month; i = (i + 1) % m.length)
			abs += m[i];
		return abs;
	}
}
