/*
 * Carries display values for a time-of-day view: two int values for background and weather icon,
 * and four ready-made strings for period, date, time and weekday.
 */
package com.zalrodor.components.models;

public class TimeOfDayUIModel {

    int background;
    int weatherIcon;
    String period;
    String date;
    String time;
    String dayOfWeek;

    /**
     * Leaves the ints at 0 and the strings null until each setter is called; nothing here formats
     * or checks the values.
     */
    public TimeOfDayUIModel() {
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(int weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
