/*
 * Holds one playlist entry with a play count, name, cover image string, modified and duration
 * values and a playlist id, and turns the duration into a short localized label.
 * getDurationFormatted reads string resources through the context returned by PartnerApplication,
 * so that context must be available when it is called.
 */
package com.zalrodor.components.models;

import android.content.Context;

import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

public class MostPlayedPlaylistModel {
    public static final String KEY_COUNT = "count";
    public final static String KEY_PLAYLIST_ID = "playlist_id";
    public final static String KEY_MODIFIED = "modified";
    public final static String KEY_DURATION = "duration";
    public final static String KEY_COVER_IMAGE = "coverImage";
    public final static String KEY_PLAYLIST_NAME = "playlist_name";

    private int count;
    private String playlistName;
    private String coverImage;
    private long modified;
    private long duration;
    private int playlistId;

    public MostPlayedPlaylistModel(int count, String playlistName, String coverImage, long modified, long duration, int playlistId) {
        this.count = count;
        this.playlistName = playlistName;
        this.coverImage = coverImage;
        this.modified = modified;
        this.duration = duration;
        this.playlistId = playlistId;
    }

    public int getCount() {
        return count;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Picks one unit by size and drops the remainder by integer division: 45 gives 45 seconds, 150
     * gives 150/60 = 2 minutes, and 7300 gives 7300/60 = 121 minutes, then 121/60 = 2 hours. The
     * thresholds treat duration as seconds; a negative duration falls under 60 and prints as
     * negative seconds.
     */
    public String getDurationFormatted() {
        Context context = PartnerApplication.getContext();
        int time_minutes = (int) (duration / 60);
        int time_hours = time_minutes / 60;
        // Compares the raw duration rather than the minutes, so 59 stays in seconds and 60
        // switches to 1 minute.
        if (duration < 60) {
            return duration + " " + context.getString(R.string.seconds);
        } else if (time_minutes < 60) {
            return time_minutes + " " + context.getString(R.string.minutes);
        } else {
            return time_hours + " " + context.getString(R.string.hours);
        }
    }

    public long getModified() {
        return modified;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }
}
