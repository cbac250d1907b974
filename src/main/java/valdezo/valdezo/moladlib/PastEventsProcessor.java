/*
 * Collects the latest earlier occurrence of each calendar event record relative to a target Hebrew
 * date. processEvent works out the year, and acceptEventDate builds the date or rejects it.
 * insertEvent keeps eventList in descending absolute-date order.
 */
package valdezo.valdezo.moladlib;

class PastEventsProcessor extends EventProcessor {
	PastEventsProcessor(final DateHolder targetDate, final LocationHolder locationHolder) { super(targetDate, locationHolder); }
	
	@Override
	boolean processEvent(byte [] record, byte eventType, byte eventSubType, boolean localTimeZone, boolean erev) {
		int month = record[2];
		// With erev set, the event moves one month back, and it is rejected in any year with fewer
		// than 13 month durations.
		if(erev) {
			if(targetDateHolder.hebMonthDurations.length < 13)
				return false;
			month --;
		}
		int hebYear = targetDateHolder.dateHebrew.year;
		byte day = record[1];
		int diff = month - targetDateHolder.dateHebrew.month;
		if(diff == 0) diff = day - targetDateHolder.dateHebrew.day;
		// Month 6 is where the year number changes. For a target of month 6 day 10 and an event on
		// month 0 day 15, diff is -6, so the year drops by one. For a target of month 0 and an
		// event in month 6, diff is 6 and the year stays. An event on the target day itself has
		// diff 0 and goes to the previous year.
		boolean beforeNewYear = diff < 0 ? month < 6  &&  targetDateHolder.dateHebrew.month >= 6
                           : month < 6  ||  targetDateHolder.dateHebrew.month >= 6;
		if(beforeNewYear) hebYear--;
		byte eventFlags = 0;
		// Records of five bytes or fewer carry no flags byte, so the flags default to 0.
		if(record.length > 5)
			eventFlags = record[5];
		byte eventKind = record[0];
		DateHolder eventDateHolder = acceptEventDate(day, month, hebYear, eventFlags, localTimeZone);
		if(eventDateHolder == null) return false;
		insertEvent(record, eventDateHolder, eventSubType, erev);
		return true;
	}

	// insert event in descending date order
	//
	private void insertEvent(byte[] record, DateHolder eventDate, byte eventSubType, boolean erev) {
		int i = eventList.size();
		final int d = eventDate.dateAbsolute;
		// The scan runs from the end and stops at the last event dated on or after d, and the new
		// event is inserted right behind it.
		while(--i >= 0) {
			final EventData ev = (EventData) eventList.elementAt(i);
			if(ev.eventDate.dateAbsolute >= d)    // if dates are equal, the new event goes after the existing one
				break;
		}
		final EventData eventData = new EventData(eventDate, record, eventSubType, erev);
		eventList.insertElementAt(eventData, i + 1);
	}
}
