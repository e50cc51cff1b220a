/*
 * Holds one recently used custom playlist entry. All fields arrive through the constructor and can
 * later be replaced by setters. Besides two ids, the owning user, a privacy flag, the name, a song
 * count and a modified time, it keeps an array of cover strings and a Bitmap. Nothing here builds
 * one of these values from another.
 */
package com.zalrodor.components.models;

import android.graphics.Bitmap;

public class RecentCustomPlaylistModel {

    /**
     * The class keeps two ids, playlistId and id, and this key and KEY_ID name them separately.
     */
    public static final String KEY_PLAYLIST_ID = "custom_playlist";
    public static final String KEY_ID = "id";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_USER = "user";
    public static final String KEY_NAME = "name";
    public static final String KEY_SONG_COUNT = "song_count";
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_COVERS = "covers";
    public static final String KEY_COVER_URL = "albumCoverURL";

    private int playlistId;
    private int id;
    private boolean isPrivate;
    private int user;
    private String name;
    private int songCount;
    private long modified;
    /**
     * Stored and returned by reference, so writes into the array returned by getCovers show up in
     * this model.
     */
    private String[] covers;
    /**
     * Unlike the other fields, coverBitmap has no KEY_ constant of the same name; it is only set
     * through the constructor or setCoverBitmap.
     */
    private Bitmap coverBitmap;

    /**
     * Arguments are positional, so callers must pass covers before coverBitmap and the modified
     * time as a long.
     */
    public RecentCustomPlaylistModel(int playlistId, int id, boolean isPrivate, int user, String name, int songCount, long modified, String[] covers, Bitmap coverBitmap) {
        this.playlistId = playlistId;
        this.id = id;
        this.isPrivate = isPrivate;
        this.user = user;
        this.name = name;
        this.songCount = songCount;
        this.modified = modified;
        this.covers = covers;
        this.coverBitmap = coverBitmap;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public String[] getCovers() {
        return covers;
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

    public int getSongCount() {
        return songCount;
    }

    public int getUser() {
        return user;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void setCovers(String[] covers) {
        this.covers = covers;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The setter is named setIsPrivate while the getter is isPrivate.
     */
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

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
