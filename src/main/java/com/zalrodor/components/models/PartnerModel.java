/*
 * Holds a partner's id, English name, per-session skip limit and tag list, together with key-name
 * constants for those fields. One constructor fills id, name, skip limit and tags. The other fills
 * only count and tags, leaving id and skip limit at 0 and name null. getPlaylistById searches the
 * tags in list order and returns the first playlist any tag reports, or null if none does.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class PartnerModel {

    public final static String KEY_MAIN = "partner";
    public final static String KEY_ID = "id";
    public final static String KEY_NAME = "nameEn";
    public final static String KEY_SKIPS = "maxSkipPerSession";
    public final static String KEY_TAGS = "tags";
    public final static String KEY_COMMENT = "comment";
    public final static String KEY_COUNT = "count";
    public final static String KEY_ITEMS = "items";

    private int id;
    private String name;
    private int maxSkipPerSession;
    private ArrayList<TagModel> tags;
    private int count;

    public PartnerModel(int id, String name, int maxSkipPerSession, ArrayList<TagModel> tags) {
        this.maxSkipPerSession = maxSkipPerSession;
        this.id = id;
        this.name = name;
        this.tags = tags;
    }
    public PartnerModel(int count, ArrayList<TagModel> tags){
        this.count = count;
        this.tags = tags;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxSkipPerSession() {
        return maxSkipPerSession;
    }

    /**
     * Delegates the lookup to each TagModel's getPlaylistById and stops at the first non-null
     * result. An empty tag list returns null, and a null tag list throws a NullPointerException.
     */
    public PlaylistModel getPlaylistById(int playlistId) {
        for(TagModel model : tags) {
            PlaylistModel playlist = model.getPlaylistById(playlistId);
            if(playlist != null) {
                return playlist;
            }
        }
        return null;
    }

    public ArrayList<TagModel> getTags() {
        return tags;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
