package com.zalrodor.components.models;

/**
 * The current weather from the time-of-day response. id is the weather condition code.
 */
public class WeatherModel {

    private String description;
    private String main;
    private String icon;
    private int id;

    public WeatherModel(String description, String main, String icon, int id) {
        this.description = description;
        this.main = main;
        this.icon = icon;
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
