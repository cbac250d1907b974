/*
 * Counts the weekly readings used from Bereshit up to a given Shabbat. find sets one bit per
 * joined pair for the year, then steps Shabbat by Shabbat, adding one reading or two. The public
 * methods map that count to an index or to names.
 */
package valdezo.valdezo.moladlib;

/**
 * Weekly Torah reading. The cycle runs from Bereshit, on the first Shabbat after Simchat Torah,
 * to Haazinu before the next Sukkot, one reading per Shabbat that is no festival day. Pairs are
 * joined by the standard rules of the year: in a plain year Tazria-Metzora, Acharei-Kedoshim,
 * Behar-Bechukotai, and Vayakhel-Pekudei unless Rosh Hashana is on Thursday in a 355-day year;
 * Matot-Masei unless it is a leap year starting on Thursday; Nitzavim-Vayelech when the next Rosh
 * Hashana is on Thursday or Shabbat; outside Israel Chukat-Balak when the second day of Shavuot
 * is Shabbat. When the eighth day of Pesach is Shabbat outside Israel, Israel reads ahead and
 * parts Behar-Bechukotai (Matot-Masei in a leap year).
 */
public class Sedrot {
	/** Index 0..52 of the reading (the first of a pair) of the coming Shabbat, 53 on Simchat Torah, -1 on a festival Shabbat. */
	public static int getSedraIndex(DateHolder date, LocationHolder location) {
		// 22 Tishrei in Israel, 23 outside.
		if (date.dateHebrew.month == 6 && date.dateHebrew.day == 22 + location.holidayStyle) return 53;
		int r = find(date, location);
		return r < 0 ? r : r & 0xff;
	}

	/** Hebrew names of the coming Shabbat's reading, two for a pair, or null on a festival. */
	public static String[] getSedrotNames(DateHolder date, LocationHolder location) {
		int r = find(date, location);
		if (r < 0) return null;
		if (r < 0x100) return new String[] {MText.SedrotNames[r]};
		return new String[] {MText.SedrotNames[r & 0xff], MText.SedrotNames[(r & 0xff) + 1]};
	}

	/** The reading, plus 0x100 for a pair, or -1. */
	static int find(DateHolder date, LocationHolder location) {
		// Weekday 0 is Sunday, so on Shabbat this is the date itself; otherwise it is the next
		// Shabbat, and a Sunday moves six days.
		int sat = date.dateAbsolute + 6 - date.dateAbsolute % 7, x = location.holidayStyle;
		DateHolder d = new DateHolder();
		d.set(sat);
		int y = d.dateHebrew.year;
		// A Shabbat in Tishrei before Bereshit, such as one between Rosh Hashana and Sukkot, still
		// closes the previous year's cycle.
		if (sat < bereshit(y)) y--;
		int rh = HebCalendar.newYear(y), next = HebCalendar.newYear(y + 1), pesach = HebCalendar.toAbsolute(y, 0, 15);
		int dow = rh % 7, nextDow = next % 7;
		boolean leap = HebCalendar.isLeapYear(y);
		// Bit i set joins reading i with i + 1. Because | binds tighter than ?:, a leap year sets
		// none of the first four bits.
		long pairs = (leap ? 0 : 1L << 26 | 1L << 28 | 1L << 31 | (dow == 4 && next - rh == 355 ? 0 : 1L << 21))
				| (leap && dow == 4 ? 0 : 1L << 41) | (nextDow == 4 || nextDow == 6 ? 1L << 50 : 0) | (nextDow == 6 && x == 1 ? 1L << 38 : 0);
		// 1 Tishrei falls 163 days, two weekdays, after the preceding 15 Nisan, so a Monday Rosh
		// Hashana means 15 and 22 Nisan were Shabbat.
		if (x == 0 && nextDow == 1) pairs &= ~(1L << (leap ? 41 : 31));
		int p = 0;
		for (int s = bereshit(y); s < sat; s += 7)
			if (!festival(s - rh, s - pesach, x) && !festival(s - next, -1, x)) p += (int) (pairs >> p & 1) + 1;
		if (festival(sat - rh, sat - pesach, x) || festival(sat - next, -1, x)) return -1;
		return (pairs >> p & 1) == 1 ? p | 0x100 : p;
	}

	/** Day of Rosh Hashana, Yom Kippur, Sukkot, Pesach or Shavuot, given the days from 1 Tishrei (t) and from 15 Nisan (p). */
	static boolean festival(int t, int p, int x) {
		// t from 14 to 21 + x is Sukkot through 22 Tishrei, or 23 outside Israel; p 50 is 6 Sivan,
		// and 50 + x is the second day outside Israel.
		return t == 0 || t == 1 || t == 9 || t >= 14 && t <= 21 + x || p >= 0 && p <= 6 + x || p == 50 || p == 50 + x;
	}

	static int bereshit(int year) {
		// The first Shabbat on or after 23 Tishrei.
		int d = HebCalendar.newYear(year) + 22;
		return d + 6 - d % 7;
	}
}
