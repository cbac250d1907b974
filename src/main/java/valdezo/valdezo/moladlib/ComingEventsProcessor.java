/*
 * Collects upcoming occurrences of calendar event records relative to a target Hebrew date.
 * processEvent works out the year of each event's next occurrence and hands it to acceptEventDate,
 * which builds the date or rejects it. insertEvent then adds accepted events to eventList, which
 * is kept in ascending absolute-date order.
 */
package valdezo.valdezo.moladlib;

class ComingEventsProcessor extends EventProcessor {
	ComingEventsProcessor(final DateHolder targetDate, final LocationHolder locationHolder) { super(targetDate, locationHolder); }
	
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
		// month 0 day 15, diff is -6, so the year is not incremented. An event on the target day
		// itself has diff 0 and moves to the next year.
		boolean afterNewYear = diff > 0 ? targetDateHolder.dateHebrew.month < 6  &&  month >= 6
		                           : targetDateHolder.dateHebrew.month < 6  ||  month >= 6;
		if(afterNewYear) hebYear++;
		byte eventFlags = 0;
		// Records of five bytes or fewer carry no flags byte, so the flags default to 0.
		if(record.length > 5)
			eventFlags = record[5];
		DateHolder eventDateHolder = acceptEventDate(day, month, hebYear, eventFlags, localTimeZone);
		if(eventDateHolder == null) return false;
		insertEvent(record, eventDateHolder, eventSubType, erev);
		return true;
	}
	
	// insert event in ascending date order
	//
	private void insertEvent(byte[] record, DateHolder eventDate, byte eventSubType, boolean erev) {
		final int d = eventDate.dateAbsolute;
		int i = eventList.size();
		// The scan runs from the end and stops at the last event dated on or before d. Events with
		// equal dates therefore keep their arrival order.
		while(--i >= 0) {
			final EventData ev = (EventData) eventList.elementAt(i);
			if(ev.eventDate.dateAbsolute <= d)
				break;
		}
		final EventData eventData = new EventData(eventDate, record, eventSubType, erev);
		eventList.insertElementAt(eventData, i + 1);
	}
	
}
