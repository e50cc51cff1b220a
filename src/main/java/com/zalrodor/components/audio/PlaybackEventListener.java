/*
 * Callbacks that report track and playlist loads, succeeded or failed with the root URI or
 * position, and changes in player state.
 */
package com.zalrodor.components.audio;

import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TrackModel;

public interface PlaybackEventListener {

    void trackLoaded(TrackModel track);

    void trackLoadFailed(String rootUri);

    void playlistLoaded(PlaylistModel playlist);

    void playlistLoadFailed(int playlistPosition, String rootUri);

    void playerStateChanged(PlayerState state);

}
