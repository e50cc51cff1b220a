/*
 * Links one song to one custom playlist. It holds a row id, the song's guid, the playlist's int id
 * and the song's position in that playlist. The full TrackModel is not a constructor argument and
 * stays null until setTrack, so the guid is the song reference every instance is given. The KEY_*
 * constants give the string keys for these fields.
 */
package com.zalrodor.components.models;

public class CustomPlaylistSongModel {
    public static final String KEY_ID = "id";
    /**
     * The key is all lowercase, "songguid", while the field is songGuid.
     */
    public static final String KEY_SONG_GUID = "songguid";
    public static final String KEY_CUSTOM_PLAYLIST = "custom_playlist";
    public static final String KEY_ORDER = "order";
    public static final String KEY_SONG = "song";

    ////////////////
    // Properties //
    ///////////////
    private String songGuid;
    private int id;
    /**
     * Holds the playlist's int id, the same type as CustomPlaylistModel.getId, and not the
     * playlist object.
     */
    private int customPlaylist;
    /**
     * Gives the song's position. Nothing here stops two songs from having the same order.
     */
    private int order;
    /**
     * Stays null until setTrack is called. Nothing checks that this track matches songGuid.
     */
    private TrackModel track;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Contructor                            //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public CustomPlaylistSongModel(String songGuid, int id, int customPlaylist, int order) {
        // The parameter order is guid, row id, playlist id, order. The last three are all ints, so
        // a swap compiles but stores the wrong values.
        this.songGuid = songGuid;
        this.id = id;
        this.customPlaylist = customPlaylist;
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

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getSongGuid() {
        return songGuid;
    }

    public TrackModel getTrack() {
        return track;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setCustomPlaylist(int customPlaylist) {
        this.customPlaylist = customPlaylist;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSongGuid(String songGuid) {
        this.songGuid = songGuid;
    }

    public void setTrack(TrackModel track) {
        this.track = track;
    }
}
