/*
 * Holds one playlist's data: the KEY_ constants are string keys for its fields, and every field
 * has a plain getter and setter, except that the updated flag is read and written through
 * getUpdatedStatus and setUpdatedStatus. There is no constructor, so until a setter runs the ints
 * are 0, the booleans false and the references null. Only the track list is guarded: getTracks
 * throws until setTracks has stored a non-null list.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class PlaylistModel {

    /**
     * The keys do not always match the field names; KEY_TRACKS is "songs" while the field is
     * tracks, so keep each key string as it stands when mapping fields.
     */
    public static final String KEY_MAIN = "playlist";
    public static final String KEY_NAME = "name";
    public static final String KEY_TRACKS = "songs";
    public static final String KEY_COVER_IMAGE = "coverImage";
    public static final String KEY_GUID = "guid";
    public static final String KEY_DATE_MODIFIED = "modified";
    public static final String KEY_SKIPPABLE = "is_skippable";
    public static final String KEY_ID = "id";
    public static final String KEY_PLAYLISTS = "playlists";
    public static final String KEY_TOTAL_DURATION = "total_duration";

    private int id;
    private int tagId;
    private String nameEn;
    private String name;
    private String tagName;
    private String tagNameEn;
    private String coverImage;
    private String browse;
    private String guid;
    /**
     * dateModifiedShown and modifiedDate are separate values; neither setter updates the other.
     */
    private long dateModifiedShown;
    private boolean skippable;
    private boolean updated;
    private long modifiedDate;
    private ArrayList<TrackModel> tracks;
    /**
     * Kept as a string; nothing in this class parses it into a number.
     */
    private String totalDuration;

    public String getBrowse() {
        return browse;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public long getDateModifiedShown() {
        return dateModifiedShown;
    }

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagNameEn() {
        return tagNameEn;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    /**
     * Throws a NullPointerException with a message, rather than returning null, whenever tracks is
     * null; calling setTracks(null) brings that state back. Otherwise it returns the list object
     * held in the field itself, not a copy, so a caller's changes to it change this model.
     */
    public ArrayList<TrackModel> getTracks() {
        if (tracks == null) {
            throw new NullPointerException("Tracks were not initialized. You need to use " +
                    "PlaylistManager and listen for OnSuccess result.");
        }
        return tracks;
    }

    public boolean getUpdatedStatus() {
        return updated;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDateModifiedShown(long dateModifiedShown) {
        this.dateModifiedShown = dateModifiedShown;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagNameEn(String tagNameEn) {
        this.tagNameEn = tagNameEn;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Stores the reference exactly as given; there is no null check here, so the check happens
     * later in getTracks.
     */
    public void setTracks(ArrayList<TrackModel> tracks) {
        this.tracks = tracks;
    }

    public void setUpdatedStatus(boolean updated) {
        this.updated = updated;
    }
}
