/*
 * Keeps a place's coordinates, elevation and UTC offset, and turns SunRiseSet's UTC results into
 * local seconds after midnight. dstMode is read only when acceptTimeZone runs, so a later change
 * to it has no effect on zoneSeconds.
 */
package valdezo.valdezo.moladlib;

/** A place: latitude and longitude in degrees (north and east positive), elevation, time zone and holiday style. */
public class LocationHolder {
	/** 0: Israel, 1: outside Israel (two-day festivals). */
	public int holidayStyle;
	/** 1 adds an hour of daylight saving time; set it before acceptTimeZone. */
	public int dstMode;
	double latitude, longitude;
	int elevation, zoneSeconds;

	/** {degrees, minutes, seconds, 1 for south}. */
	public void acceptLatitude(int[] dms) {
		latitude = degrees(dms);
	}

	/** {degrees, minutes, seconds, 1 for west}. */
	public void acceptLongitude(int[] dms) {
		longitude = degrees(dms);
	}

	static double degrees(int[] dms) {
		// {31, 30, 0, 1} gives -31.5.
		return (dms[0] + dms[1] / 60.0 + dms[2] / 3600.0) * (dms[3] == 1 ? -1 : 1);
	}

	public void acceptElevation(int metres) {
		elevation = metres;
	}

	/** {hours, minutes, 1 when behind UTC}. */
	public void acceptTimeZone(int[] zone) {
		zoneSeconds = (zone[0] * 3600 + zone[1] * 60) * (zone[2] == 1 ? -1 : 1) + dstMode * 3600;
	}

	/** Local seconds after midnight. */
	public int getSunRiseTime(DateHolder date) {
		return sun(date, -1);
	}

	public int getSunSetTime(DateHolder date) {
		return sun(date, 1);
	}

	/** The sun's upper edge on the horizon: 90°50' (refraction and radius) plus the horizon's dip seen from the elevation. */
	int sun(DateHolder date, int side) {
		// At sea level the acos term is 0, giving a zenith of 90.833°. A side of -1 makes the
		// zenith negative, which SunRiseSet reads as morning.
		double zenith = 90 + 50 / 60.0 + Math.toDegrees(Math.acos(6371000.0 / (6371000 + elevation)));
		return timeUTCtoLocal(SunRiseSet.calc(date.dateAbsolute, latitude, longitude, side * zenith));
	}

	public int timeUTCtoLocal(int utcSeconds) {
		// The double modulo keeps the result in 0..86399 for negative sums: UTC -3600 with offset
		// 0 gives 82800. A crossing into another day is not reported.
		return ((utcSeconds + zoneSeconds) % 86400 + 86400) % 86400;
	}
}
