/*
 * Base for processors that check event records against one target date. Subclasses judge each
 * record in processEvent, and eventList is there to hold the results. acceptEventDate turns a
 * Hebrew day, month and year into a DateHolder, or into null when that year lacks the date.
 */
package valdezo.valdezo.moladlib;

import java.util.Vector;

/** Collects events relative to a target date. */
abstract class EventProcessor {
	DateHolder targetDateHolder;
	Vector eventList = new Vector();

	EventProcessor(DateHolder targetDate, LocationHolder locationHolder) {
		targetDateHolder = targetDate;
	}

	abstract boolean processEvent(byte[] record, byte eventType, byte eventSubType, boolean localTimeZone, boolean erev);

	/** The event's day, or null when that year has no such date. */
	DateHolder acceptEventDate(byte day, int month, int hebYear, byte flags, boolean localTZ) {
		int[] m = HebCalendar.monthLengths(hebYear);
		// Checks against that year's real month lengths: day 30 of Cheshvan (7) in a year where it
		// has 29 days gives null, and so does month 12 in a plain year.
		if (month < 0 || month >= m.length || day < 1 || day > m[month]) return null;
		DateHolder d = new DateHolder();
		d.acceptHebrewDate(new DateData(day, month, hebYear), false);
		return d;
	}
}
