/*
 * Builds a TimeOfDayUIModel for display from a TimeOfDayModel. The period string picks a localized
 * label and a background drawable. The optional weather id picks an icon, and some id ranges get a
 * different icon in the evening or at night. The current clock supplies the formatted time, the
 * date and a localized weekday greeting. Labels come from the passed Activity's string resources,
 * while time and date formats use the application context's configured locale.
 */
package com.zalrodor.components.managers;

import android.app.Activity;

import com.zalrodor.components.models.TimeOfDayModel;
import com.zalrodor.components.models.TimeOfDayUIModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeOfDayUIManager {
	private static final Logger logger = LoggerFactory.getLogger(TimeOfDayUIManager.class);
	/**
	 * Created eagerly when the class loads, so getInstance never sees null and needs no lazy
	 * creation.
	 */
	private static volatile TimeOfDayUIManager _tdu = new TimeOfDayUIManager();

	public static TimeOfDayUIManager getInstance() {
		synchronized (_tdu) {
			return _tdu;
		}
	}

	/**
	 * Precondition: timeOfDayModel.getPeriod() must be non-null, because it is lower-cased and
	 * compared without a check. A period outside the six known names leaves the label empty and
	 * the background at -1.
	 */
	public synchronized TimeOfDayUIModel getUIModel(TimeOfDayModel timeOfDayModel, Activity activity) {
		TimeOfDayUIModel uiModel = new TimeOfDayUIModel();
		String period = "";
		int image = -1;

		// Lower-casing first makes the period match case-insensitively, so "Night" and "NIGHT"
		// both select the night label and background.
		switch (timeOfDayModel.getPeriod().toLowerCase()) {
			case "morning":
				period = activity.getString(R.string.morning);
				image = R.drawable.for_you_morning;
				break;
			case "noon":
				period = activity.getString(R.string.noon);
				image = R.drawable.for_you_noon;
				break;
			case "dawn":
				period = activity.getString(R.string.dawn);
				image = R.drawable.for_you_dawn;
				break;
			case "afternoon":
				period = activity.getString(R.string.afternoon);
				image = R.drawable.for_you_afternoon;
				break;
			case "evening":
				period = activity.getString(R.string.evening);
				image = R.drawable.for_you_evening;
				break;
			case "night":
				period = activity.getString(R.string.night);
				image = R.drawable.for_you_night;
				break;
		}

		uiModel.setBackground(image);
		uiModel.setPeriod(period);

		// Without a weather model, setWeatherIcon is never called, so uiModel keeps its own
		// default icon value.
		if (timeOfDayModel.getWeatherModel() != null) {
			int weatherId = timeOfDayModel.getWeatherModel().getId();
			// The -1 stays, and is still stored, for ids that no branch covers, such as 100,
			// 400–499 or 805–899.
			int weatherIcon = -1;

			// Because 800 is tested here first, the 800–804 branch below is only reached for
			// 801–804. Evening and night give the night icon; every other period gives the sunny
			// one.
			if (weatherId == 800) {
				if (timeOfDayModel.getPeriod().equalsIgnoreCase("night") || timeOfDayModel.getPeriod().equalsIgnoreCase("evening")) {
					weatherIcon = R.drawable.weather_night;
				} else {
					weatherIcon = R.drawable.weather_sunny;
				}
			} else if (weatherId >= 200 && weatherId < 300) {
				weatherIcon = R.drawable.weather_storm;
			} else if (weatherId >= 300 && weatherId < 400) {
				weatherIcon = R.drawable.weather_nightrain;
			} else if (weatherId >= 500 && weatherId < 600) {
				// Within 500–599, ids 500–504 get a rain icon chosen by period and 511 gets snow.
				// The rest (505–510 and 512–599) get the shower icon.
				if (weatherId <= 504) {
					if (timeOfDayModel.getPeriod().equalsIgnoreCase("night") || timeOfDayModel.getPeriod().equalsIgnoreCase("evening")) {
						weatherIcon = R.drawable.weather_nightrain;
					} else {
						weatherIcon = R.drawable.weather_sunrain;
					}
				} else if (weatherId == 511) {
					weatherIcon = R.drawable.weather_snow;
				} else {
					weatherIcon = R.drawable.weather_shower;
				}
			} else if (weatherId >= 600 && weatherId < 700) {
				weatherIcon = R.drawable.weather_snow;
			} else if (weatherId >= 700 && weatherId < 800) {
				weatherIcon = R.drawable.weather_windy;
			} else if (weatherId >= 800 && weatherId < 805) {
				// 801 picks the night-cloudy or sunny-cloudy icon by period, while 802–804 all get
				// the plain cloudy icon.
				if (weatherId == 801) {
					if (timeOfDayModel.getPeriod().equalsIgnoreCase("night") || timeOfDayModel.getPeriod().equalsIgnoreCase("evening")) {
						weatherIcon = R.drawable.weather_nightcloudy;
					} else {
						weatherIcon = R.drawable.weather_sunnycloudy;
					}
				} else {
					weatherIcon = R.drawable.weather_cloudy;
				}
			} else if (weatherId >= 900) {
				weatherIcon = R.drawable.weather_windy;
			}

			uiModel.setWeatherIcon(weatherIcon);
		}

		// "h:mm a" gives a 12-hour clock with an AM/PM marker; for example, 14:05 formats as "2:05
		// PM" in an English locale.
		DateFormat dateFormat = new SimpleDateFormat("h:mm a", PartnerApplication.getContext().getResources().getConfiguration().locale);
		Date dateNow = new Date();
		uiModel.setTime(dateFormat.format(dateNow));

		// Abbreviated month name, two-digit day and four-digit year. This reads the clock again,
		// so time and date come from two separate reads.
		dateFormat = new SimpleDateFormat("MMM dd, yyyy", PartnerApplication.getContext().getResources().getConfiguration().locale);
		dateNow = Calendar.getInstance().getTime();
		uiModel.setDate(dateFormat.format(dateNow));

		String dayOfWeek = "";

		// After midnight during the night period, greet with the previous day
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// late is true from 00:00 through 11:59 while the period is night. In that case the
		// greeting names the day before; for example, at 01:00 on a Saturday with period "night",
		// the Friday greeting is used.
		boolean late = hour >= 0 && hour < 12 && timeOfDayModel.getPeriod().equalsIgnoreCase("night");

		// The weekday is formatted in English whatever the device locale, so that it matches the
		// case labels below. The user-facing text comes from the localized string resources
		// instead.
		String strDate = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(dateNow.getTime());
		// Each late branch steps back one day, with Sunday going back to Saturday and Monday to
		// Sunday.
		switch (strDate) {
			case "Saturday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_friday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_saturday);
				}
				break;
			case "Sunday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_saturday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_sunday);
				}
				break;
			case "Monday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_sunday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_monday);
				}
				break;
			case "Tuesday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_monday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_tuesday);
				}
				break;
			case "Wednesday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_tuesday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_wednesday);
				}
				break;
			case "Thursday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_wednesday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_thursday);
				}
				break;
			case "Friday":
				if (late) {
					dayOfWeek = activity.getString(R.string.hello_thursday);
				} else {
					dayOfWeek = activity.getString(R.string.hello_friday);
				}
				break;
		}

		uiModel.setDayOfWeek(dayOfWeek);

		return uiModel;
	}
}
