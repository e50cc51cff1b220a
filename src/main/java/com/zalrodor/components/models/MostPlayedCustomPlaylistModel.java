/*
 * Holds one custom playlist entry with a play count: its name, song count, modified value, an
 * array of cover strings, an id and an optional cover Bitmap. Everything is set through one
 * constructor and then read or replaced through plain accessors with no checks.
 */
package com.zalrodor.components.models;

import android.graphics.Bitmap;

public class MostPlayedCustomPlaylistModel {
    /**
     * These are seven string keys; none names the Bitmap field, and no method in this class reads
     * them.
     */
    public static final String KEY_COUNT = "count";
    public final static String KEY_PLAYLIST_NAME = "custom_playlist_name";
    public final static String KEY_SONG_COUNT = "song_count";
    public final static String KEY_MODIFIED = "modified";
    public final static String KEY_ID = "id";
    public final static String KEY_COVERS = "covers";
    public final static String KEY_COVER_URL = "albumCoverURL";

    private String playlistName;
    /**
     * songCount and count are separate values. The constructor takes count first and songCount
     * third, both as int, so swapping them compiles silently.
     */
    private int songCount;
    private long modified;
    /**
     * The array is kept by reference, so changes the caller makes to its elements show through
     * getCovers.
     */
    private String[] covers;
    private int id;
    private Bitmap coverBitmap;
    private int count;

    public MostPlayedCustomPlaylistModel(int count, String playlistName, int songCount, long modified, String[] covers, int id, Bitmap coverBitmap) {
        this.count = count;
        this.playlistName = playlistName;
        this.songCount = songCount;
        this.modified = modified;
        this.covers = covers;
        this.id = id;
        this.coverBitmap = coverBitmap;
    }

    public int getCount() {
        return count;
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

    public String getPlaylistName() {
        return playlistName;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setCount(int count) {
        this.count = count;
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

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}
