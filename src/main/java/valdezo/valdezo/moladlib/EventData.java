/*
 * A found event, reduced to the DateHolder of the day it falls on.
 */
package valdezo.valdezo.moladlib;

/** An event found on a date. */
public class EventData {
	public DateHolder eventDate;

	EventData(DateHolder eventDate, byte[] record, byte subType, boolean erev) {
		this.eventDate = eventDate;
	}

	/** Nothing is kept between displays. */
	public static void resetDisplaySettings() {
	}
}
