/*
 * A plain record of a city's position, time zone and local settings. All fields except name are
 * public and mutable, and toString returns only the name.
 */
package valdezo.valdezo;

/** A city of the zmanim list; latitude and longitude are {degrees, minutes, seconds, 1 for south or west}. */
public class City {
	public int innerId, shabbatTime, elevation;
	public int[] latitude, longitude;
	public boolean isInIsrael;
	/** Hours from UTC, e.g. -3.5. */
	public double gmtOffset;
	private String name;

	/** shabbatTime: candle lighting, minutes before sunset; elevation in metres. */
	public City(int innerId, int[] latitude, int[] longitude, String name, int shabbatTime, boolean isInIsrael, double gmtOffset, int elevation) {
		this.innerId = innerId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.shabbatTime = shabbatTime;
		this.isInIsrael = isInIsrael;
		this.gmtOffset = gmtOffset;
		this.elevation = elevation;
	}

	/**
	 * Converting a City to a string, for example by concatenation, gives just its name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
