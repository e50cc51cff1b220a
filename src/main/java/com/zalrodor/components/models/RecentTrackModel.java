/*
 * Holds one recently played track entry: the song's guid, an id, a privacy flag and a user number.
 * All four are set through the constructor and replaceable by setters, and each has a matching
 * KEY_ constant.
 */
package com.zalrodor.components.models;

public class RecentTrackModel {

    public static final String KEY_SONG_GUID = "songguid";
    public static final String KEY_ID = "id";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_USER = "user";

    private String songGuid;
    private int id;
    private boolean isPrivate;
    private int user;

    public RecentTrackModel(String songGuid, int id, boolean isPrivate, int user) {
        this.songGuid = songGuid;
        this.id = id;
        this.isPrivate = isPrivate;
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public String getSongGuid() {
        return songGuid;
    }

    public int getUser() {
        return user;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The parameter is named aPrivate, so the field can be assigned without this.
     */
    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setSongGuid(String songGuid) {
        this.songGuid = songGuid;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
