/*
 * Holds one user-created playlist: id, name, privacy flag, owning user number, order, modified
 * time, covers, song count, and optionally the song and tag lists. The constructor fills only the
 * summary fields. The songs and tags lists stay null until setSongs or setTags, so readers must
 * allow for null. songCount is stored separately and never derived from songs, so the two can
 * disagree. Covers can be held both as a Bitmap and as an array of strings.
 */
package com.zalrodor.components.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CustomPlaylistModel {
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_USER = "user";
    public static final String KEY_ORDER = "order";
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_COVERS = "covers";
    /**
     * Unlike the other snake_case keys, this key is spelled "albumCoverURL".
     */
    public static final String KEY_COVER_URL = "albumCoverURL";
    public static final String KEY_SONG_COUNT = "song_count";
    public static final String KEY_SONGS = "songs";
    public static final String KEY_TAGS = "tags";

    ////////////////
    // Properties //
    ///////////////
    private int id;
    private String name;
    private boolean isPrivate;
    /**
     * An int identifying the owning user. No user object is held.
     */
    private int user;
    private int order;
    /**
     * A long value whose unit is not fixed by this class.
     */
    private long modifiedDate;
    /**
     * Has no KEY_* constant and lives only in memory, alongside the covers strings.
     */
    private Bitmap coverBitmap;
    private String[] covers;
    /**
     * Set independently of the songs list.
     */
    private int songCount;
    /**
     * Stays null until setSongs is called, because the constructor does not take it.
     */
    private ArrayList<TrackModel> songs;
    private ArrayList<CustomTagModel> tags;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                       Constructor                              //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public CustomPlaylistModel(String name, int id, boolean isPrivate, int user, int order, long modifiedDate, int songCount, Bitmap coverBitmap, String[] covers) {
        // The parameters start with name and then id, which is not the field order. Songs and tags
        // are not parameters.
        this.name = name;
        this.id = id;
        this.isPrivate = isPrivate;
        this.user = user;
        this.order = order;
        this.modifiedDate = modifiedDate;
        this.songCount = songCount;
        this.coverBitmap = coverBitmap;
        this.covers = covers;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public String[] getCovers() {
        return covers;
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

    public int getOrder() {
        return order;
    }

    /**
     * Returns the stored count, not songs.size().
     */
    public int getSongCount() {
        return songCount;
    }

    public ArrayList<TrackModel> getSongs() {
        return songs;
    }


    public ArrayList<CustomTagModel> getTags() {
        return tags;
    }

    public int getUser() {
        return user;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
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
     * The setter is named setIsPrivate while the getter is isPrivate, so tools that pair accessors
     * by name may not match them.
     */
    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    /**
     * Stores the list reference without touching songCount. For example, a playlist built with
     * songCount 10 still reports 10 after three songs are set.
     */
    public void setSongs(ArrayList<TrackModel> songs) {
        this.songs = songs;
    }

    public void setTags(ArrayList<CustomTagModel> tags) {
        this.tags = tags;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
