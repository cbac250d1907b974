package valdezo.valdezo;

import android.app.Activity;
import android.content.res.Resources;
import java.util.Calendar;

import valdezo.valdezo.moladlib.DateData;
import valdezo.valdezo.moladlib.DateHolder;
import valdezo.valdezo.moladlib.EventData;
import valdezo.valdezo.moladlib.HebCalendar;
import valdezo.valdezo.moladlib.LocationHolder;
import valdezo.valdezo.moladlib.Sedrot;
import valdezo.valdezo.moladlib.SunRiseSet;

public class Valdezo extends Activity {

	public String zmanimText;
	public boolean sunrise, sunset, chul, summerTime;

	public void setTickerAndSun() {
		// The flags tested below are the values saved at the end of the previous call to this
		// method, not values computed for the date read here.
		long DAYfixed = dayData;
		EventData.resetDisplaySettings();
		DateHolder date = new DateHolder();
		date.acceptCurrentDate();
		LocationHolder location = new LocationHolder();
		location.acceptLatitude(city.latitude);
		location.acceptLongitude(city.longitude);
		location.acceptElevation(city.elevation);
		int[] timezone = new int[3];
		double zonename = city.gmtOffset;
		int SUMOD = 0;
		if (city.gmtOffset < 0) {
			SUMOD = 1;
			zonename *= -1;
		}
		// The offset is split into absolute hour, minute and a sign flag. For -3.5 this gives {3,
		// 30, 1}, and for 5.75 it gives {5, 45, 0}.
		timezone[0] = (int) zonename; /* hour (abs) */
		zonename -= (int) zonename;
		zonename *= 60;
		timezone[1] = (int) zonename; /* minute (abs) */
		timezone[2] = SUMOD; /* 1 when the offset from UTC is negative */
		// dstMode has to be set before acceptTimeZone is called.
		if (summerTime == true) location.dstMode = 1;
		else location.dstMode = 0;
		location.acceptTimeZone(timezone);

		int sunsettime = location.getSunSetTime(date);
		int sunsetHour = toHour(sunsettime);
		int sunsetMinute = toMinute(sunsettime);

		int sunrisetime = location.getSunRiseTime(date);
		int sunriseHour = toHour(sunrisetime);
		int sunriseMinute = toMinute(sunrisetime);

		// sea-level times, used for the temporary hours
		location.acceptElevation(0);
		int sunsettimeMes = location.getSunSetTime(date);
		int sunrisetimeMes = location.getSunRiseTime(date);

		java.util.Calendar cal = java.util.Calendar.getInstance();
		int hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
		int minute = cal.get(java.util.Calendar.MINUTE);

		boolean friday, chagim, chagimTomorrow;
		// Each of the three flags is tied to a distinct day-of-week value, so at most one of
		// friday, chagimTomorrow and chagim is true.
		if (HebCalendar.getDayOfWeek(date.dateAbsolute) == 5)
			friday = true;
		else
			friday = false;
		if (HebCalendar.getDayOfWeek(date.dateAbsolute) == 4)
			chagimTomorrow = true;
		else
			chagimTomorrow = false;
		chagim = false;
		if (HebCalendar.getDayOfWeek(date.dateAbsolute) == 3)
			chagim = true;

		zmanimText = "<font color=\"white\">";
		zmanimText += "<h1>\u05d6\u05de\u05e0\u05d9 \u05d4\u05d9\u05d5\u05dd \u05dc" + city
				+ "</h1><h3>\u05e9\u05d9\u05dd \u05dc\u05d1!</h3><h4>\u05d0\u05e1\u05d5\u05e8 \u05dc\u05d4\u05e9\u05ea\u05de\u05e9 \u05d1\u05d6\u05de\u05e0\u05d9\u05dd \u05d0\u05dc\u05d5 \u05d4\u05dc\u05db\u05d4 \u05dc\u05de\u05e2\u05e9\u05d4 \u05d5\u05e6\u05e8\u05d9\u05da \u05dc\u05e7\u05d7\u05ea \u05d1\u05d7\u05e9\u05d1\u05d5\u05df \u05e1\u05d8\u05d9\u05d9\u05d4 \u05d0\u05e4\u05e9\u05e8\u05d9\u05ea \u05e9\u05dc \u05db\u05de\u05d4 \u05d3\u05e7\u05d5\u05ea.</h4><h4>\u05d4\u05d6\u05de\u05e0\u05d9\u05dd \u05de\u05d5\u05e6\u05d2\u05d9\u05dd \u05e2\u05dc \u05e4\u05d9 \u05e9\u05e2\u05d5\u05df "
				+ (summerTime ? "\u05e7\u05d9\u05e5" : "\u05d7\u05d5\u05e8\u05e3")
				+ ". \u05d0\u05dd \u05e2\u05db\u05e9\u05d9\u05d5 \u05d1\u05de\u05d3\u05d9\u05e0\u05ea\u05da \u05e0\u05d4\u05d5\u05d2 \u05db\u05d9\u05d5\u05dd \u05e9\u05e2\u05d5\u05df "
				+ (summerTime ? "\u05d7\u05d5\u05e8\u05e3" : "\u05e7\u05d9\u05e5")
				+ " \u05d0\u05e0\u05d0 \u05d4\u05d9\u05db\u05e0\u05e1 \u05dc\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea \u05d5\u05d1\u05d7\u05e8 \u05d1\u05d0\u05e4\u05e9\u05e8\u05d5\u05ea \u05d6\u05d5.</h4><h5>\u05d0\u05dd \u05d4\u05d6\u05de\u05e0\u05d9\u05dd \u05de\u05d5\u05e6\u05d2\u05d9\u05dd \u05d4\u05e4\u05d5\u05da, \u05d4\u05d9\u05db\u05e0\u05e1 \u05dc\u05de\u05e1\u05da \u05d4\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea \u05d5\u05e1\u05de\u05df \u05d0\u05ea \u05d4\u05ea\u05d9\u05d1\u05d4 \"\u05d4\u05e4\u05d5\u05da \u05d8\u05e7\u05e1\u05d8\".</h5>";

		// Sunset counts from its own minute on. For sunset 19:42, 19:42 is already evening. From
		// then on the date moves to the next day and the flags switch to nextDayData.
		if (hour > sunsetHour || (hour == sunsetHour && minute >= sunsetMinute)) {
			sunset = true;
			date.incrementDay(1);
			DAYfixed = nextDayData;

		} else
			sunset = false;
		if (hour > sunriseHour || (hour == sunriseHour && minute >= sunriseMinute))
			sunrise = true;
		else
			sunrise = false;

		float humanHour; // the temporary hour for "sunrise to sunset".
		humanHour = (temporaryHour(sunrisetimeMes, sunsettimeMes));

		String DayshebHebNum[] = { "א'", "ב'", "ג'", "ד'", "ה'", "ו'", "ז'", "ח'", "ט'", "י'", "י\"א", "י\"ב", "י\"ג", "י\"ד", "ט\"ו", "ט\"ז", "י\"ז", "י\"ח", "י\"ט", "כ'", "כ\"א",
				"כ\"ב", "כ\"ג", "כ\"ד", "כ\"ה", "כ\"ו", "כ\"ז", "כ\"ח", "כ\"ט", "ל'" };
		// representation of days in a month in hebrew letter
		String monthsHeb[] = res.getStringArray(R.array.hebmonths);

		// hebrew date - setting in appropriate values;
		String hebDay, hebMonth;
		int datoDay, datoMonth;
		boolean isleap;
		DateData DAY = date.dateHebrew;
		datoDay = DAY.day;
		datoMonth = DAY.month;

		isleap = HebCalendar.isLeapYear(DAY.year);
		// Days 1 to 30 map to indexes 0 to 29. Any other day would throw.
		hebDay = DayshebHebNum[datoDay - 1];

		// Month 12, and month 11 in a leap year, get fixed names. Every other month indexes the
		// hebmonths resource directly.
		if (datoMonth == 12) hebMonth = "אדר ב'";
		else if (isleap && datoMonth == 11) hebMonth = "אדר א'";
		else hebMonth = monthsHeb[datoMonth];

		// The Hebrew day shown above keeps the next day. This step puts date back on the civil
		// date for the daf, sedrot and motzi calculations below.
		if (sunset == true) {
			date.incrementDay(-1);
			datoDay = DAY.day;
			datoMonth = DAY.month;
		}
		// holidayStyle must be set before Sedrot.getSedrotNames reads location below.
		if (city.isInIsrael == true) {
			chul = false;
			location.holidayStyle = 0;
		} else {
			chul = true;
			location.holidayStyle = 1;

		}

		zmanimText += "<h4>" + (sunset == true ? "\u05d0\u05d5\u05e8 \u05dc" : "") + hebDay + " ב" + hebMonth + "</h4>";
		if ((DAYfixed & 0x80000L) == 0x80000L)
			zmanimText += "<h4>" + getOmerDay(0) + " \u05d9\u05de\u05d9\u05dd \u05dc\u05e2\u05d5\u05de\u05e8</h4>";
		if ((DAYfixed & 0x20000000000L) == 0x20000000000L)
			zmanimText += "<h4>\u05e9\u05dc\u05d5\u05e9\u05ea \u05d4\u05e9\u05d1\u05d5\u05e2\u05d5\u05ea (\u05d1\u05d9\u05df \u05d4\u05de\u05e6\u05e8\u05d9\u05dd)</h4>";

		if ((DAYfixed & 0x200L) == 0x200L)
			zmanimText += "<h4>\u05e2\u05e9\u05e8\u05ea \u05d9\u05de\u05d9 \u05ea\u05e9\u05d5\u05d1\u05d4</h4>";

		if (((DAYfixed & 0x1L) == 0x1L) || ((DAYfixed & 0x80L) == 0x80L) || ((DAYfixed & 0x100L) == 0x100L)) {

			if ((DAYfixed & 0x1L) == 0x1L) zmanimText += "<h4>\u05e8\u05d0\u05e9 \u05d7\u05d5\u05d3\u05e9</h4>";

			else if ((DAYfixed & 0x80L) == 0x80L) {

				zmanimText += "<h4>\u05e1\u05d5\u05db\u05d5\u05ea</h4>";
				if ((DAYfixed & 0x40000L) == 0x40000L) zmanimText += "<h4>\u05d4\u05d5\u05e9\u05e2\u05e0\u05d4 \u05e8\u05d1\u05d4</h4>";
			} else zmanimText += "<h4>\u05e4\u05e1\u05d7</h4>";

			zmanimText += "<h4>\u05d9\u05e2\u05dc\u05d4 \u05d5\u05d9\u05d1\u05d0</h4>";
		}

		if (((DAYfixed & 0x8L) == 0x8L) || ((DAYfixed & 0x10L) == 0x10L)) {

			if ((DAYfixed & 0x8L) == 0x8L) {
				zmanimText += "<h4>\u05d7\u05e0\u05d5\u05db\u05d4 \u05e0\u05e8 " + getChanukaDay() + "</h4>";
				if (getChanukaDay() == 8)
					zmanimText += "<h4>\u05d6\u05d0\u05ea \u05d7\u05e0\u05d5\u05db\u05ea</h4>";
			} else {
				zmanimText += "<h4>\u05e4\u05d5\u05e8\u05d9\u05dd</h4>";

			}
			zmanimText += "<h4>\u05e2\u05dc \u05d4\u05e0\u05d9\u05e1\u05d9\u05dd</h4>";
		}
		if (datoMonth == 0) {
			// For month 0, the day that qualifies depends on which of the three flags is set.
			if ((datoDay == 27 && (((DAYfixed & 0x8000000L) == 0x8000000L) || ((DAYfixed & 0x20000000L) == 0x20000000L)))
					|| (datoDay == 28 && ((DAYfixed & 0x4000000L) == 0x4000000L))
					|| (datoDay == 26 && ((DAYfixed & 0x20000000L) == 0x20000000L)))

				zmanimText += "<h4>\u05d9\u05d5\u05dd \u05d4\u05d6\u05db\u05e8\u05d5\u05df \u05dc\u05e9\u05d5\u05d0\u05d4 \u05d5\u05dc\u05d2\u05d1\u05d5\u05e8\u05d4</h4>";
		}

		if ((DAYfixed & 0x800000000L) == 0x800000000L) zmanimText += "<h4>\u05d9\u05d5\u05dd \u05d4\u05d6\u05db\u05e8\u05d5\u05df \u05dc\u05d7\u05dc\u05dc\u05d9 \u05de\u05e2\u05e8\u05db\u05d5\u05ea \u05d9\u05e9\u05e8\u05d0\u05dc \u05d5\u05dc\u05e0\u05e4\u05d2\u05e2\u05d9 \u05e4\u05e2\u05d5\u05dc\u05d5\u05ea \u05d4\u05d0\u05d9\u05d1\u05d4</h4>";

		if ((DAYfixed & 0x200000000L) == 0x200000000L) zmanimText += "<h4>\u05d9\u05d5\u05dd \u05d4\u05e2\u05e6\u05de\u05d0\u05d5\u05ea</h4>";

		if ((DAYfixed & 0x400000000L) == 0x400000000L) zmanimText += "<h4>\u05d9\u05d5\u05dd \u05e9\u05d7\u05e8\u05d5\u05e8 \u05d9\u05e8\u05d5\u05e9\u05dc\u05d9\u05dd</h4>";

		if ((DAYfixed & 0x20000L) == 0x20000L) {
			// Within flag 0x20000, flag 0x10000 picks the line, and the other line shows only
			// before sunset.
			if ((DAYfixed & 0x10000L) == 0x10000L) zmanimText += "<h4>\u05ea\u05e9\u05e2\u05d4 \u05d1\u05d0\u05d1</h4>";

			else if (!sunset) zmanimText += "<h4>\u05ea\u05e2\u05e0\u05d9\u05ea</h4>";
		}

		// A clear 0x200000 flag always adds this line. A set one adds the next line only before
		// sunset and only while 0x400000 is clear.
		if ((DAYfixed & 0x200000L) == 0) zmanimText += "<h4>\u05d0\"\u05d0 \u05ea\u05d7\u05e0\u05d5\u05df</h4>";

		if (!sunset) {
			if ((DAYfixed & 0x200000L) == 0x200000L) {
				if ((DAYfixed & 0x400000L) == 0) zmanimText += "<h4>\u05d0\"\u05d0 \u05ea\u05d7\u05e0\u05d5\u05df \u05d1\u05de\u05e0\u05d7\u05d4</h4>";
			}

		}

		if ((DAYfixed & 0x2000L) == 0x2000L) zmanimText += "<h4>\u05de\u05e9\u05d9\u05d1 \u05d4\u05e8\u05d5\u05d7 \u05d5\u05de\u05d5\u05e8\u05d9\u05d3 \u05d4\u05d2\u05e9\u05dd</h4>";

		if ((DAYfixed & 0x1000L) == 0x1000L) zmanimText += "<h4>\u05de\u05d5\u05e8\u05d9\u05d3 \u05d4\u05d8\u05dc</h4>";

		if ((DAYfixed & 0x8000L) == 0x8000L) zmanimText += "<h4>\u05d5\u05ea\u05df \u05d8\u05dc \u05d5\u05de\u05d8\u05e8</h4>";

		if ((DAYfixed & 0x4000L) == 0x4000L) zmanimText += "<h4>\u05d5\u05ea\u05df \u05d1\u05e8\u05db\u05d4</h4>";
		// Shas
		DateHolder shasstart = new DateHolder();
		// The daf comes from the number of days between the date and this fixed Hebrew start date.
		shasstart.acceptHebrewDate(new DateData(21, 11, 5765), true);
		// The length is set on each call, before getDaf.
		Shas.setLengthOfShas();
		zmanimText += "<h4>\u05d3\u05e3 \u05d9\u05d5\u05de\u05d9: " + Shas.getDaf(date.dateAbsolute - shasstart.dateAbsolute) + "</h4>";

		boolean hatseHalelUvlilYomTov, hatseHalelUvlilYomTovSheniKolHaiom, hatseHalelUvlilYomTovSheniShelShavuot, motzaeiYomTov, motzaeiShabbatVeYomTov;
		// These flags are set only before sunset. After sunset, the sedrot block runs only on a
		// friday.
		motzaeiShabbatVeYomTov = motzaeiYomTov = hatseHalelUvlilYomTov = hatseHalelUvlilYomTovSheniKolHaiom = hatseHalelUvlilYomTovSheniShelShavuot = false;
		// decide whether today is the eve of a holiday, how many days of rest follow
		// and how the end of the rest days is named
		if (!sunset) {
			if (datoDay == 29 && datoMonth == 5) {
				if (chagim == false) {
					if (chagimTomorrow == true) {
						hatseHalelUvlilYomTovSheniKolHaiom = true;
						motzaeiShabbatVeYomTov = true;
					}

					else {
						hatseHalelUvlilYomTovSheniKolHaiom = true;
						motzaeiYomTov = true;
					}
				} else {
					hatseHalelUvlilYomTovSheniShelShavuot = true;
				}
			} else if ((datoMonth == 6 && (datoDay == 9 || datoDay == 14 || datoDay == 21)) || (datoMonth == 0 && (datoDay == 14 || datoDay == 20)) || (datoMonth == 2 && datoDay == 5)) {
				// Outside Israel, only month 6 day 9 takes this one-day branch. Every other listed
				// date takes the longer branch.
				if (!chul || (datoMonth == 6 && datoDay == 9)) {
					if (chagimTomorrow == true) {
						hatseHalelUvlilYomTovSheniKolHaiom = true;

					} else if (friday) {
						hatseHalelUvlilYomTov = true;
						motzaeiShabbatVeYomTov = true;

					} else {
						hatseHalelUvlilYomTov = true;
						motzaeiYomTov = true;
					}
				} else {
					if (chagim == false) {
						if (chagimTomorrow == true) {
							hatseHalelUvlilYomTovSheniKolHaiom = true;
							motzaeiShabbatVeYomTov = true;
						} else {
							hatseHalelUvlilYomTovSheniKolHaiom = true;
							motzaeiYomTov = true;
						}
					} else {
						hatseHalelUvlilYomTovSheniShelShavuot = true;
					}
				}
			} else if (friday && ((datoMonth == 0 && datoDay == 13) || (datoMonth == 2 && datoDay == 4))) {
				if (!chul)
					hatseHalelUvlilYomTovSheniKolHaiom = true;
				else
					hatseHalelUvlilYomTovSheniShelShavuot = true;
				motzaeiYomTov = true;
			}
		}

		// Sedrot
		if (friday || hatseHalelUvlilYomTov || hatseHalelUvlilYomTovSheniKolHaiom || hatseHalelUvlilYomTovSheniShelShavuot) {
			String[] sedrotday = Sedrot.getSedrotNames(date, location);
			String sedrot;
			// A null result falls through to the generic friday lines. A two-name result is joined
			// with a hyphen.
			if (sedrotday != null && friday) {
				sedrot = "\u05e2\u05e8\u05d1 \u05e9\u05d1\u05ea " + sedrotday[0] + (sedrotday.length == 2 ? "-" + sedrotday[1] : "");
				zmanimText += "<h4>" + sedrot + "</h4>";
			}

			else if (friday) {
				if (hatseHalelUvlilYomTov == true)
					zmanimText += "<h4>\u05e2\u05e8\u05d1 \u05e9\u05d1\u05ea \u05d5\u05d9\u05d5\"\u05d8</h4>";
				else zmanimText += "<h4>\u05e2\u05e8\u05d1 \u05e9\u05d1\u05ea \u05d7\u05d5\u05d4\"\u05de</h4>";
			} else zmanimText += "<h4>\u05e2\u05e8\u05d1 \u05d9\u05d5\"\u05d8</h4>";

			// 2/3 consecutive days of rest

			if (hatseHalelUvlilYomTovSheniKolHaiom) zmanimText += "<h4>2 \u05d9\u05de\u05d9\u05dd \u05e8\u05e6\u05d5\u05e4\u05d9\u05dd</h4>";

			else if (hatseHalelUvlilYomTovSheniShelShavuot) zmanimText += "<h4>3 \u05d9\u05de\u05d9\u05dd \u05e8\u05e6\u05d5\u05e4\u05d9\u05dd</h4>";

			// candle lighting, the city's shabbat minutes before sunset
			zmanimText += "<h4>\u05d4\u05d3\u05dc\u05e7\u05ea \u05e0\u05e8\u05d5\u05ea: " + toTime(sunsettime - city.shabbatTime * 60) + "</h4>";

			DateHolder motziDAY = new DateHolder();
			motziDAY.acceptCurrentDate();

			// motziDAY counts from the current civil date, 2 or 3 days ahead for multi-day rests
			// and 1 otherwise.
			if (hatseHalelUvlilYomTovSheniKolHaiom) {
				motziDAY.incrementDay(2);
			} else if (hatseHalelUvlilYomTovSheniShelShavuot) {
				motziDAY.incrementDay(3);
			} else {
				motziDAY.incrementDay(1);
			}

			// City elevation is used only for the motzi-day sunset. It is then reset to sea level,
			// as the rest of the method expects.
			location.acceptElevation(city.elevation);

			int sunsetMotzi = location.getSunSetTime(motziDAY);
			location.acceptElevation(0);
			String textWeekIso = (motzaeiYomTov == true ? "\u05de\u05d5\u05e6\u05d9\u05d5\"\u05d8" : (motzaeiShabbatVeYomTov == true ? "\u05de\u05d5\u05e6\u05e9\u05d5\u05d9\u05d5\"\u05d8" : "\u05de\u05d5\u05e6\"\u05e9"));

			// recalcZenithAngleUTC works from the last sun computation on location, which here is
			// motziDAY's. That is why the displayed date is recomputed at the end of this block.
			zmanimText += "<h4>" + textWeekIso + ": " + toTime(location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(354600))) + "</h4>";

			// This adds 4320 seconds (72 minutes) to the motzi-day sunset at city elevation.
			zmanimText += "<h4>" + textWeekIso + " (\u05e8\u05d1\u05d9\u05e0\u05d5 \u05ea\u05dd): " + toTime(sunsetMotzi + 4320) + "</h4>";

			// recalculate the sun for the displayed date before the zmanim below
			location.getSunSetTime(date);
		}

		// These two zenith times bracket the day used for milestone and for the times based on it.
		int winterGreg = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(-395280));
		int nightfall = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(345420));
		int summerGreg = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(395280));

		float milestone; // the temporary hour from dawn to nightfall

		milestone = (temporaryHour(winterGreg, summerGreg));
		zmanimText += "<h4>\u05e2\u05dc\u05d5\u05ea \u05d4\u05e9\u05d7\u05e8: " + toTime(winterGreg) + "</h4>";

		zmanimText += "<h4>\u05de\u05e9\u05d9\u05db\u05d9\u05e8: " + toTime(location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(-363600))) + "</h4>";
		zmanimText += "<h4>\u05d4\u05e0\u05e5 \u05d4\u05d7\u05de\u05d4: " + toTime(sunrisetime) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05e7\"\u05e9 (\u05de\u05d2\"\u05d0): " + toTime((int) (3 * milestone) + winterGreg) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05e7\"\u05e9 (\u05d2\u05e8\"\u05d0): " + toTime((int) (3 * humanHour) + sunrisetimeMes) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05ea\"\u05e4 (\u05de\u05d2\"\u05d0): " + toTime(winterGreg + (int) (milestone * 4)) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05ea\"\u05e4 (\u05d2\u05e8\"\u05d0): " + toTime((int) (4 * humanHour) + sunrisetimeMes) + "</h4>";
		// The times here are in seconds. With humanHour 3300, midday lands 19800 seconds (5.5
		// hours) after sea-level sunrise.
		int midday = (int) (6 * humanHour);
		zmanimText += "<h4>\u05d7\u05e6\u05d5\u05ea \u05d4\u05d9\u05d5\u05dd: " + toTime(sunrisetimeMes + midday) + "</h4>";
		int minhaGdola;
		// half an hour after midday when the temporary hour is shorter than an hour
		if (humanHour < 60 * 60) minhaGdola = midday + 1800;
		else minhaGdola = (int) (humanHour * 6.5);
		zmanimText += "<h4>\u05de\u05e0\u05d7\u05d4 \u05d2\u05d3\u05d5\u05dc\u05d4: " + toTime(minhaGdola + sunrisetimeMes) + "</h4>";
		zmanimText += "<h4>\u05de\u05e0\u05d7\u05d4 \u05e7\u05d8\u05e0\u05d4: " + toTime((int) (9.5 * humanHour) + sunrisetimeMes) + "</h4>";
		zmanimText += "<h4>\u05e4\u05dc\u05d2 \u05d4\u05de\u05e0\u05d7\u05d4: " + toTime(sunrisetimeMes + (int) (humanHour * 10.75)) + "</h4>";
		zmanimText += "<h4>\u05e9\u05e7\u05d9\u05e2\u05d4: " + toTime(sunsettime) + "</h4>";

		zmanimText += "<h4>\u05e6\u05d0\u05d4\"\u05db: " + toTime(nightfall) + "</h4></font>";

		// save current DAY data;
		dayData = getDayData();
		nextDayData = getDayData(1);
	}

	public long dayData;
	public long nextDayData;
	public City city;
	public static Resources res;
}
