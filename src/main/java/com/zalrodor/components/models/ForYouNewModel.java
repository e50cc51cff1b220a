/*
 * Pairs a list of PlaylistModel albums with a list of TrackModel tracks. The constructor and
 * setters keep the given list references, and the getters hand back those same lists.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class ForYouNewModel {
    /**
     * KEY_NEW, KEY_TRACKS and KEY_ALBUMS are string keys that no method of this class uses.
     */
    public final static String KEY_NEW = "new";

    public final static String KEY_TRACKS = "tracks";
    public final static String KEY_ALBUMS = "albums";

    private ArrayList<PlaylistModel> albums;
    private ArrayList<TrackModel> tracks;

    public ForYouNewModel(ArrayList<PlaylistModel> albums, ArrayList<TrackModel> tracks) {
        this.albums = albums;
        this.tracks = tracks;
    }

    public ArrayList<PlaylistModel> getAlbums() {
        return albums;
    }

    public ArrayList<TrackModel> getTracks() {
        return tracks;
    }

    public void setAlbums(ArrayList<PlaylistModel> albums) {
        this.albums = albums;
    }

    public void setTracks(ArrayList<TrackModel> tracks) {
        this.tracks = tracks;
    }
}
