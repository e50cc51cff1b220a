/*
 * Handles media-button broadcasts and turns each key release into a call on the shared playback
 * manager from Managers. Only ACTION_MEDIA_BUTTON intents that carry a key event are acted on, and
 * any other action is logged as an error. Close, play/pause and next report user interaction to
 * the are-you-still-there manager before acting, while stop and previous do not. On a browse
 * playlist, skipping ahead waits for an asynchronous remaining-skips query, so the skip may happen
 * after onReceive has returned.
 */
package com.zalrodor.components.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.NetworkResponse;
import com.dozzan.components.audio.IAudioStreamService;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.TrackSkipsManager;

public class RemoteControlReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "RemoteControlReceiver";

    public IAudioStreamService mAudioPlayerSrv = null;
    private ServiceConnection mSrvConnection;

    @Override
    public void onReceive(Context context, Intent intent) {

        // ACTION_MEDIA_BUTTON - Media buttons are broadcast to this action
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // Without the key event there is nothing to dispatch, so the broadcast is logged and
            // dropped.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                Log.e(LOG_TAG, "Key event missing!");
                return;
            }

            int keyCode = event.getKeyCode();
            int keyAction = event.getAction();
            // A press normally arrives as a down event followed by an up event, so handling only
            // ACTION_UP gives one action per press, and play/pause toggles once rather than twice.
            if (keyAction != KeyEvent.ACTION_UP) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_ESCAPE: {
                    // just ignore
                    break;
                }
                // Reports user interaction, then only asks the playback manager to close its
                // notification.
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    Managers.getAreYouStillThereManager().userInteractionReceived();
                    Managers.getPlaybackManager().closeNotification();
                    break;
                // Decides from the current isPlaying value: a playing track is paused, and in any
                // other state play is called.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Managers.getAreYouStillThereManager().userInteractionReceived();
                    if (Managers.getPlaybackManager().isPlaying()) {
                        Managers.getPlaybackManager().pause();
                    } else if (!Managers.getPlaybackManager().isPlaying()) {
                        Managers.getPlaybackManager().play();
                    } else {
                        Log.e(LOG_TAG, "Invalid state, ignoring key event");
                    }
                    break;
                // Goes straight to the playback manager without reporting user interaction.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Managers.getPlaybackManager().stop();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Managers.getAreYouStillThereManager().userInteractionReceived();
                    // audio track manager types: 1 = browse, 2 and 3 = other playback sources
                    if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER) {
                        // For browse playlists a skip is allowed only if the remaining-skips count
                        // fetched for the current playlist id is above zero.
                        TrackSkipsManager tsMgr = Managers.getTrackSkipsManager();
                        tsMgr.getRemainingSkips(Managers.getBrowseAudioTrackManager().getPlaylistId(), new TrackSkipsManager.RemainingSkipsResponseListener() {
                            // The network, expiry and failure callbacks are empty, so in those
                            // cases the key press is silently ignored.
                            @Override
                            public void networkUnavailable() {

                            }

                            @Override
                            public void onSneakPeekExpired() {

                            }

                            @Override
                            public void onRemainingSkipsResponseListenerSuccess(int mRemainingSkips) {
                                // Example: a count of 3 turns repeat off and moves to the next
                                // track, while 0 leaves the current track playing.
                                if (mRemainingSkips > 0) {
                                    Managers.getPlaybackManager().setRepeat(false);
                                    Managers.getPlaybackManager().next();
                                }
                            }

                            @Override
                            public void onRemainingSkipsResponseListenerFailure(NetworkResponse mResponse) {

                            }
                        }, 0);
                    } else if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER
                            || Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER) {
                        // Custom playlist and recommender sources skip straight away with no
                        // skip-count check, clearing repeat first as the browse path does.
                        Managers.getPlaybackManager().setRepeat(false);
                        Managers.getPlaybackManager().next();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    // Going back works only for custom playlists; for other sources the key does
                    // nothing and no user interaction is reported.
                    if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) {
                        Managers.getPlaybackManager().setRepeat(false);
                        Managers.getPlaybackManager().previous();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Any other action reaching this receiver is logged and then ignored.
            Log.e(LOG_TAG, "Unknown intent: " + intent.getAction());
        }
    }
}
