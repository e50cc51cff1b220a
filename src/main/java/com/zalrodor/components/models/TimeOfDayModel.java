/*
 * Bundles the playlists chosen for a time of day with a period label and a WeatherModel, all set
 * through the constructor and replaceable by setters.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class TimeOfDayModel {

    /**
     * Package-private, so code in the same package can bypass the setters.
     */
    ArrayList<PlaylistModel> playlists;
    String period;
    WeatherModel weatherModel;

    public TimeOfDayModel(ArrayList<PlaylistModel> playlists, String period,
                          WeatherModel weatherModel) {
        this.playlists = playlists;
        this.period = period;
        this.weatherModel = weatherModel;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public ArrayList<PlaylistModel> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistModel> playlists) {
        this.playlists = playlists;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public void setWeatherModel(WeatherModel weatherModel) {
        this.weatherModel = weatherModel;
    }

    /**
     * Keys exist only for playlists and period; weatherModel has no key here.
     */
    public static final String KEY_PLAYLISTS = "playlists";
    public static final String KEY_PERIOD = "period";
}
