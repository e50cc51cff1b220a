/*
 * Holds one recently played playlist entry and turns its duration into a short localized text. The
 * duration text is built with the application context from PartnerApplication and the seconds,
 * minutes and hours string resources. The other members are plain fields set by the constructor
 * and replaceable by setters.
 */
package com.zalrodor.components.models;

import android.content.Context;

import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

public class RecentPlaylistModel {

    public static final String KEY_PLAYLIST_ID = "playlist";
    public static final String KEY_ID = "id";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_USER = "user";
    public static final String KEY_NAME = "name";
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_COVER_IMAGE = "coverImage";

    private int playlistId;
    private int id;
    private boolean isPrivate;
    private int user;
    private String name;
    private long modified;
    /**
     * Treated as a count of seconds by getDurationFormatted.
     */
    private long duration;
    private String coverImage;

    /**
     * The parameter order differs from the field order: coverImage comes before modified and
     * duration.
     */
    public RecentPlaylistModel(int playlistId, int id, boolean isPrivate, int user, String name, String coverImage, long modified, long duration) {
        this.playlistId = playlistId;
        this.id = id;
        this.isPrivate = isPrivate;
        this.user = user;
        this.name = name;
        this.coverImage = coverImage;
        this.modified = modified;
        this.duration = duration;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Reports the duration in a single unit, using integer division, so the result is truncated
     * rather than rounded. Examples: 45 gives "45" plus the seconds string; 150 gives minutes = 2,
     * so "2" plus the minutes string; 7300 gives minutes = 121 and hours = 2, so "2" plus the
     * hours string. The same unit label is used for any count, including 1.
     */
    public String getDurationFormatted() {
        // Needs the application context to be available, because the unit labels come from its
        // string resources.
        Context context = PartnerApplication.getContext();
        int minutes = (int) (duration / 60);
        int hours = minutes / 60;

        // The seconds case must be tested first. Below 60 seconds minutes is 0, so the minutes
        // branch would print "0". A negative duration also lands here.
        if (duration < 60) {
            return duration + " " + context.getString(R.string.seconds);
        } else if (minutes < 60) {
            return minutes + " " + context.getString(R.string.minutes);
        } else {
            return hours + " " + context.getString(R.string.hours);
        }
    }

    public int getId() {
        return id;
    }

    public long getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getUser() {
        return user;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
