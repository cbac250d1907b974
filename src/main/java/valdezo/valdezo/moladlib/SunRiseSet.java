/*
 * Finds the time of a solar zenith angle by repeated estimation: each pass evaluates the sun at
 * the previous estimate. calc stores its day and place in static fields, and recalcZenithAngleUTC
 * reuses them, so some calc must run before it.
 */
package valdezo.valdezo.moladlib;

/**
 * Time at which the sun's centre reaches a zenith angle, from the sun's declination and the
 * equation of time (the low-precision solar formulas of Meeus / NOAA), refined three times at the
 * time found. Keeps the day and place of the last computation for recalcZenithAngleUTC.
 */
public class SunRiseSet {
	static int day;
	static double latitude, longitude;

	/**
	 * UTC seconds from the start of day abs (may fall outside 0..86400) at which the sun is at
	 * |zenith| degrees: in the morning for a negative zenith, in the evening for a positive one.
	 * Where the sun never gets there, the time of its nearest approach.
	 */
	static int calc(int abs, double lat, double lon, double zenith) {
		day = abs;
		latitude = lat;
		longitude = lon;
		// Starts at local solar noon in UTC minutes, which comes 4 minutes earlier per degree
		// east.
		double phi = Math.toRadians(lat), t = 720 - 4 * lon;
		for (int i = 0; i < 3; i++) {
			double T = (abs - 730120 - 0.5 + t / 1440) / 36525; // centuries from 1 Jan 2000 12:00
			double L = Math.toRadians(280.46646 + 36000.76983 * T), M = Math.toRadians(357.52911 + 35999.05029 * T);
			double e = 0.016708634 - 0.000042037 * T, eps = Math.toRadians(23.439291 - 0.0130042 * T);
			double lambda = L + Math.toRadians(1.914602 * Math.sin(M) + 0.019993 * Math.sin(2 * M) + 0.000289 * Math.sin(3 * M));
			double decl = Math.asin(Math.sin(eps) * Math.sin(lambda)), y = Math.pow(Math.tan(eps / 2), 2);
			double eqTime = 4 * Math.toDegrees(y * Math.sin(2 * L) - 2 * e * Math.sin(M) + 4 * e * y * Math.sin(M) * Math.cos(2 * L)
					- y * y * Math.sin(4 * L) / 2 - 1.25 * e * e * Math.sin(2 * M));
			double cosH = (Math.cos(Math.toRadians(Math.abs(zenith))) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
			// The clamp turns an angle never reached into h = 0 (noon) or h = 180 (midnight).
			double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
			// At the equator and longitude 0, with declination and equation of time at 0, a zenith
			// of 90.833 gives h ≈ 90.833 and t ≈ 720 + 363.3 = 1083.3 minutes, returned as 65000
			// seconds.
			t = 720 - 4 * lon - eqTime + Math.signum(zenith) * 4 * h;
		}
		return (int) Math.round(t * 60);
	}

	/** zenith in arc seconds, negative for the morning; for the day and place last computed. */
	public static int recalcZenithAngleUTC(int zenith) {
		// For example, -345600 arc seconds is 96° in the morning.
		return calc(day, latitude, longitude, zenith / 3600.0);
	}
}
