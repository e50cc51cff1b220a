/*
 * Joins a custom playlist to a custom tag by their int ids, together with a row id and a position.
 * All four fields are ints, set by the constructor and changed by setters. The class holds only
 * numbers, not the playlist or tag objects. The KEY_* constants give the string keys for the
 * fields.
 */
package com.zalrodor.components.models;

public class CustomPlaylistTagModel {
    public static final String KEY_ID = "id";
    public static final String KEY_CUSTOM_PLAYLIST = "custom_playlist";
    public static final String KEY_CUSTOM_TAG = "custom_tag";
    public static final String KEY_ORDER = "order";

    ////////////////
    // Properties //
    ///////////////
    private int id;
    private int customPlaylist;
    private int customTag;
    /**
     * Nothing here stops two links from sharing an order value.
     */
    private int order;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                        Constructor                             //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public CustomPlaylistTagModel(int id, int customPlaylist, int customTag, int order) {
        // Takes four int parameters in the order row id, playlist id, tag id, order. Any swap
        // compiles silently.
        this.id = id;
        this.customPlaylist = customPlaylist;
        this.customTag = customTag;
        this.order = order;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public int getCustomPlaylist() {
        return customPlaylist;
    }

    public int getCustomTag() {
        return customTag;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setCustomPlaylist(int customPlaylist) {
        this.customPlaylist = customPlaylist;
    }

    public void setCustomTag(int customTag) {
        this.customTag = customTag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
