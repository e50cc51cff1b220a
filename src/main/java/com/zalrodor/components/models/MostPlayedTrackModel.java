/*
 * Pairs a track guid with a play count, set in the constructor and changed through plain setters;
 * the two KEY_ constants are string keys that no method here reads.
 */
package com.zalrodor.components.models;

public class MostPlayedTrackModel {
    public static final String KEY_COUNT = "count";
    public final static String KEY_GUID = "guid";

    private int count;
    private String guid;

    public MostPlayedTrackModel(int count, String guid) {
        this.count = count;
        this.guid = guid;
    }

    public int getCount() {
        return count;
    }

    public String getGuid() {
        return guid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
