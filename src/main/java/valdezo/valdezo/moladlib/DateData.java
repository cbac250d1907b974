/*
 * A mutable holder; DateHolder.set rewrites these fields in place instead of making new objects.
 */
package valdezo.valdezo.moladlib;

/** A day of a month of a year: Hebrew (months from Nisan = 0, Adar II = 12) or civil (January = 0). */
public class DateData {
	public int day, month, year;

	public DateData(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}
}
