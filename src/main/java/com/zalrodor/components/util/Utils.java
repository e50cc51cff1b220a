package com.zalrodor.components.util;

import com.zalrodor.components.models.DisplayLanguage;
import com.zalrodor.zalrodor.PartnerApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens and managers.
 */
public class Utils {

    private static final Utils _utils = new Utils();

    private Utils() {
    }

    public static Utils getInstance() {
        return _utils;
    }

    /**
     * True for Arabic and all of its regional variants.
     */
    public boolean isArabicLanguage(DisplayLanguage language) {
        return language != null && language.name().startsWith("ARABIC");
    }

    public int dpToPx(int dp) {
        float density = PartnerApplication.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 150000 gives "2:30".
     */
    public String getTimeString(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Today's date in UTC as yyyy-MM-dd, followed by " HH:mm:ss" when withTime is set.
     */
    public String getTodayDateUTC(boolean withTime) {
        SimpleDateFormat format = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Local midnight of today in epoch milliseconds, so every call on the same day gives the same
     * value.
     */
    public long getTodaysEpoch() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
