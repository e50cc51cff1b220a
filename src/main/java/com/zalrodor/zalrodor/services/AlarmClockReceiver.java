/*
 * Reacts to the alarm-clock broadcast in three steps: it resets the stored alarm-active flag,
 * opens SettingsActivity in a new task with snooze extras, and starts the media whose type and ID
 * were saved in preferences. The stored type picks one of three helpers. A custom playlist is
 * fetched asynchronously and turned into a GUID list. A station is loaded through the browse track
 * manager. A single track is wrapped as a one-item GUID list. The playlist and track paths switch
 * the playback manager to the custom-playlist key before filling that manager, and each path calls
 * play only after its current track has loaded.
 */
package com.zalrodor.zalrodor.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistSongModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.activities.SettingsActivity;

import java.util.Map;

public class AlarmClockReceiver extends WakefulBroadcastReceiver {

    /**
     * The stored ID is parsed as an int, so a non-numeric ID throws NumberFormatException before
     * any request starts.
     */
    private void playPlaylist(String id) {
        int customPlaylistID = Integer.parseInt(id);

        // Only the success callback does any work; the failure, network and sneak-peek callbacks
        // are empty, so in those cases nothing starts playing.
        Managers.getCustomPlaylistSongManager().getCustomPlaylistSongsById(customPlaylistID, true, new CustomPlaylistSongManager.CustomPlaylistSongResponseListener() {
            @Override
            public void onCustomPlaylistSongResponseListenerSuccess(Map<Integer, CustomPlaylistSongModel> customPlaylistSongs) {
                String[] cpPlaylistGuids = Managers.getCustomPlaylistSongManager().convertCustomPlaylistSongModelToGuidArray(customPlaylistSongs);

                // The custom-playlist key is set before play() is called, so playback uses the
                // manager that the next lines fill with GUIDs.
                Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER);

                Managers.getCPAudioTrackManager().setPlaylistGuids(cpPlaylistGuids);

                // Position 0 makes the first GUID of the converted list the current track, so
                // playback starts at the top of the playlist.
                Managers.getCPAudioTrackManager().setCurrentPosition(0);

                // play() runs only after the current track has loaded; a load failure is logged
                // and nothing plays.
                Managers.getCPAudioTrackManager().getCurrentTrack(null, new AudioTrackManager.AudioTrackLoadedListener() {
                    @Override
                    public void onAudioTrackLoadedSuccess(TrackModel track) {
                        Managers.getPlaybackManager().play();
                    }

                    @Override
                    public void onAudioTrackLoadedFailure(String msg) {
                        Log.e("AlarmClockReceiver", msg);
                    }

                    @Override
                    public void onSneakPeekExpired() {

                    }

                    @Override
                    public void networkUnavailable() {

                    }
                });
            }

            @Override
            public void onCustomPlaylistSongResponseListenerFailure(String errorMsg) {

            }

            @Override
            public void networkUnavailable() {

            }

            @Override
            public void onSneakPeekExpired() {

            }

        }, 0);
    }

    /**
     * Stations use the browse track manager instead of the custom-playlist one: loadPlaylist fills
     * it, then the current track is fetched and played, and the ID must parse as an int.
     */
    private void playStation(String id) {
        final AudioTrackManager audioTrackManager = Managers.getBrowseAudioTrackManager();

        String tagName = "XYZ";
        int playlistID = Integer.parseInt(id);

        audioTrackManager.loadPlaylist(playlistID, tagName, new AudioTrackManager.AudioPlaylistLoadedListener() {
            @Override
            public void onAudioPlaylistLoadedSuccess(PlaylistModel playlist) {
                // The track fetch is nested in the playlist success callback, so it runs only
                // after loadPlaylist reports success.
                audioTrackManager.getCurrentTrack(null, new AudioTrackManager.AudioTrackLoadedListener() {
                    @Override
                    public void onAudioTrackLoadedSuccess(TrackModel track) {
                        Managers.getPlaybackManager().play();
                    }

                    @Override
                    public void onAudioTrackLoadedFailure(String msg) {
                        Log.e("AlarmClockReceiver", msg);
                    }

                    @Override
                    public void onSneakPeekExpired() {

                    }

                    @Override
                    public void networkUnavailable() {

                    }
                });
            }

            @Override
            public void onAudioPlaylistLoadedFailure(String error) {
                Log.e("AlarmClockReceiver", error);
            }

            @Override
            public void onSneakPeekExpired() {

            }

            @Override
            public void networkUnavailable() {

            }
        });
    }

    /**
     * A single track needs no lookup: its ID is used directly as the GUID, giving a one-element
     * queue, e.g. ID "abc" becomes {"abc"} at position 0.
     */
    private void playTrack(String id) {
        String[] playlistGuids = {id};

        Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER);

        Managers.getCPAudioTrackManager().setPlaylistGuids(playlistGuids);

        Managers.getCPAudioTrackManager().setCurrentPosition(0);

        Managers.getCPAudioTrackManager().getCurrentTrack(null, new AudioTrackManager.AudioTrackLoadedListener() {
            @Override
            public void onAudioTrackLoadedSuccess(TrackModel track) {
                Managers.getPlaybackManager().play();
            }

            @Override
            public void onAudioTrackLoadedFailure(String msg) {
                Log.e("AlarmClockReceiver", msg);
            }

            @Override
            public void onSneakPeekExpired() {

            }

            @Override
            public void networkUnavailable() {

            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AlarmClockReceiver", "onReceive hello");

        // The flag is reset before anything else, so it is already cleared even if a later step,
        // such as parsing the ID, throws.
        Managers.getPreferencesManager().setAlarmClockIsActive(0);

        Intent musicIntent = new Intent(context, SettingsActivity.class);

        Bundle bundle = new Bundle();
        // These keys and values reach SettingsActivity through the bundle and must stay in step
        // with whatever reads them there.
        bundle.putInt("FRAGMENT_TYPE", 18);
        bundle.putString("ALARM_SNOOZE", "ALARM_SNOOZE");

        musicIntent.putExtras(bundle);

        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called with a receiver's
        // Context rather than an Activity.
        musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(musicIntent);

        String mediaContentType = Managers.getPreferencesManager().getAlarmClockMediaContentType();

        String mediaContentID = Managers.getPreferencesManager().getAlarmClockMediaContentID();

        // A string switch throws NullPointerException on a null type, and a type matching none of
        // the three keys starts no playback.
        switch (mediaContentType){
            case "PLAYLIST_KEY":
                playPlaylist(mediaContentID);
                break;

            case "STATION_KEY":
                playStation(mediaContentID);
                break;

            case "TRACK_KEY":
                playTrack(mediaContentID);
                break;

        }

        // Playback may still be loading asynchronously when this result is set and onReceive
        // returns.
        setResultCode(Activity.RESULT_OK);
    }
}
