package com.zalrodor.components.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Computes the day's prayer times from the date, the coordinates and the time zone, using the
 * sun's declination and the equation of time. getPrayerTimes gives seven times in this order:
 * Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {

	// time format: "HH:mm"; any other value gives "h:mm am|pm"
	public final int Time24 = 0;
	// calculation method: Egyptian General Authority of Survey, Fajr 19.5 and Isha 17.5 degrees
	public final int Egypt = 0;
	// Asr juristic method: shadow as long as the object; any other value means twice as long
	public final int Shafii = 0;
	// high latitudes: Fajr and Isha at most angle/60 of the night away from sunrise and sunset
	public final int AngleBased = 0;

	private static final String INVALID_TIME = "-----";
	// the sun's upper edge at the horizon, with refraction
	private static final double SUNRISE_ANGLE = 0.833;

	private int timeFormat = Time24;
	private int asrJuristic = Shafii;
	private int adjustHighLats = AngleBased;
	private double fajrAngle = 19.5;
	private double ishaAngle = 17.5;
	private int[] offsets = new int[7];

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setCalcMethod(int calcMethod) {
		if (calcMethod == Egypt) {
			fajrAngle = 19.5;
			ishaAngle = 17.5;
		}
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	/**
	 * Minutes added to each of the seven times, in the order getPrayerTimes gives them.
	 */
	public void tune(int[] offsetTimes) {
		for (int i = 0; i < offsets.length && i < offsetTimes.length; i++) {
			offsets[i] = offsetTimes[i];
		}
	}

	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
		double jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
				- longitude / (15.0 * 24.0);

		// first guesses of each time as a portion of the day, used for the sun's position
		double[] times = new double[7];
		times[0] = sunAngleTime(jDate, latitude, fajrAngle, 5 / 24.0, true);
		times[1] = sunAngleTime(jDate, latitude, SUNRISE_ANGLE, 6 / 24.0, true);
		times[2] = midDay(jDate, 12 / 24.0);
		times[3] = asrTime(jDate, latitude, asrJuristic == Shafii ? 1 : 2, 13 / 24.0);
		times[4] = sunAngleTime(jDate, latitude, SUNRISE_ANGLE, 18 / 24.0, false);
		times[5] = times[4];
		times[6] = sunAngleTime(jDate, latitude, ishaAngle, 18 / 24.0, false);

		// from local solar time to the time zone's clock
		for (int i = 0; i < times.length; i++) {
			times[i] += timeZone - longitude / 15.0;
		}

		if (adjustHighLats == AngleBased) {
			double night = fixHour(times[1] - times[4]);
			double fajrPortion = fajrAngle / 60.0 * night;
			if (Double.isNaN(times[0]) || fixHour(times[1] - times[0]) > fajrPortion) {
				times[0] = times[1] - fajrPortion;
			}
			double ishaPortion = ishaAngle / 60.0 * night;
			if (Double.isNaN(times[6]) || fixHour(times[6] - times[4]) > ishaPortion) {
				times[6] = times[4] + ishaPortion;
			}
		}

		ArrayList<String> result = new ArrayList<>();
		for (int i = 0; i < times.length; i++) {
			result.add(formatTime(times[i] + offsets[i] / 60.0));
		}
		return result;
	}

	private String formatTime(double time) {
		if (Double.isNaN(time)) {
			return INVALID_TIME;
		}
		// rounded to the nearest minute
		time = fixHour(time + 0.5 / 60.0);
		int hours = (int) Math.floor(time);
		int minutes = (int) Math.floor((time - hours) * 60.0);
		if (timeFormat == Time24) {
			return String.format(Locale.US, "%02d:%02d", hours, minutes);
		}
		return String.format(Locale.US, "%d:%02d %s", (hours + 11) % 12 + 1, minutes, hours < 12 ? "am" : "pm");
	}

	private static double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	/**
	 * The sun's declination (degrees) and the equation of time (hours) at the given Julian date.
	 */
	private static double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
		double e = 23.439 - 0.00000036 * d;
		double ra = fixHour(Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15.0);
		double declination = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
		double equationOfTime = q / 15.0 - ra;
		return new double[]{declination, equationOfTime};
	}

	private static double midDay(double jDate, double dayPortion) {
		return fixHour(12 - sunPosition(jDate + dayPortion)[1]);
	}

	/**
	 * The time the sun is the given angle below the horizon, before noon when ccw is true.
	 */
	private static double sunAngleTime(double jDate, double latitude, double angle, double dayPortion, boolean ccw) {
		double declination = sunPosition(jDate + dayPortion)[0];
		double noon = midDay(jDate, dayPortion);
		double hourAngle = Math.toDegrees(Math.acos((-dsin(angle) - dsin(declination) * dsin(latitude))
				/ (dcos(declination) * dcos(latitude)))) / 15.0;
		return noon + (ccw ? -hourAngle : hourAngle);
	}

	/**
	 * The time an object's shadow is shadowFactor times its length plus its noon shadow.
	 */
	private static double asrTime(double jDate, double latitude, int shadowFactor, double dayPortion) {
		double declination = sunPosition(jDate + dayPortion)[0];
		double angle = -Math.toDegrees(Math.atan(1.0 / (shadowFactor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
		return sunAngleTime(jDate, latitude, angle, dayPortion, false);
	}

	private static double dsin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double dcos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	private static double fixAngle(double a) {
		a = a - 360.0 * Math.floor(a / 360.0);
		return a < 0 ? a + 360.0 : a;
	}

	private static double fixHour(double a) {
		a = a - 24.0 * Math.floor(a / 24.0);
		return a < 0 ? a + 24.0 : a;
	}
}
