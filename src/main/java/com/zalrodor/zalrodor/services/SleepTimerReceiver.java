/*
 * Handles the sleep-timer broadcast. It clears the selected timer index, opens SettingsActivity in
 * a new task, stops playback and closes the playback notification. It then clears the track model
 * of whichever track manager is active and turns off the loading state.
 */
package com.zalrodor.zalrodor.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.activities.SettingsActivity;

public class SleepTimerReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // -1 is stored as the selected index once the timer has fired.
        Managers.getPreferencesManager().setSleepTimerSelectedIndex(-1);

        Intent musicIntent = new Intent(context, SettingsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("FRAGMENT_TYPE", 17);

        musicIntent.putExtras(bundle);

        musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(musicIntent);

        // Playback is stopped before any track model is cleared; the active manager type, read
        // afterwards, picks which model to clear, and a type matching none of the three keys
        // clears nothing.
        Managers.getPlaybackManager().stop();

        Managers.getPlaybackManager().closeNotification();

        // 1: browse, 2: custom playlist, 3: recommender engine
        if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER)
            Managers.getBrowseAudioTrackManager().clearTrackModel();
        else if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER)
            Managers.getCPAudioTrackManager().clearTrackModel();
        else if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER)
            Managers.getRecommenderEngineAudioTrackManager().clearTrackModel();

        Managers.getPlaybackManager().setLoading(false);

        setResultCode(Activity.RESULT_OK);
    }
}
