/*
 * Plays browse stations: it loads a playlist through the playlist manager, then asks the track
 * manager for the current or next track of that station and starts playback, notification updates
 * and analytics for it. The static playTrack method runs the whole flow from an Activity: it
 * checks whether the station is already loaded, asks for the remaining skip count, loads the
 * playlist, then either opens CustomPlaylistActivity or starts the current track while animating
 * the loading overlay. State lives on the eagerly created _batm instance, which the asynchronous
 * callbacks write to directly, so currentPlaylist, playlistId and trackModel are shared across
 * calls. Playback is routed here by passing KEY_BROWSE_TRACK_MANAGER to the playback manager,
 * which happens again before each track load.
 */
package com.zalrodor.components.managers;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowseAudioTrackManager extends AudioTrackManager {
    private static final Logger logger = LoggerFactory.getLogger(BrowseAudioTrackManager.class);

    // Singleton
    private static volatile BrowseAudioTrackManager _batm = new BrowseAudioTrackManager();

    /**
     * Playlist adopted by loadPlaylist (non-skippable ones only) or by playTrack's playlist-loaded
     * callback (any playlist); null until one of those succeeds. getPlaylistGuid and the
     * already-loaded check in playTrack read it.
     */
    PlaylistModel currentPlaylist;

    /**
     * Starts with no station: playlistId -1, and both currentPlaylist and trackModel null.
     * getInstance and the static methods work through the _batm instance created with this
     * constructor.
     */
    public BrowseAudioTrackManager() {
        playlistId = -1;
        currentPlaylist = null;
        trackModel = null;
    }

    /**
     * Loads a track and starts it. isCurrentSong chooses between reloading the current track and
     * advancing with loadNextTrackV2, which receives watchedTrack. firstPlay true skips the
     * audio-focus and notification reset and reloads the current track. Results arrive
     * asynchronously, and each success stores the track on _batm before playback and analytics
     * run. In the firstPlay branch the listener gets failure, network and sneak-peek callbacks but
     * no success call. The network and sneak-peek callbacks call listener without a null check, so
     * a null listener is tolerated only for success and failure.
     */
    private void asyncPlayTrack(final boolean watchedTrack, final boolean firstPlay, final boolean isCurrentSong,
                                final AudioTrackLoadedListener listener) {

        // Selects the browse manager in the playback manager first, whichever branch follows.
        Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_BROWSE_TRACK_MANAGER);

        // For a non-first play, audio focus is requested, then trackModel is cleared and the
        // notification refreshed before the new track arrives.
        if (!firstPlay) {
            Managers.getPlaybackManager().getAudioFocus();

            _batm.trackModel = null;
            Managers.getPlaybackManager().updateNotification();

            if (!isCurrentSong) {
                Managers.getTrackManager().loadNextTrackV2(watchedTrack, new TrackManager.LoadTrackCallback() {
                    @Override
                    public void onSuccess(TrackModel trackModel) {
                        // Stored first so that startAndNotify, the notification and the analytics
                        // label all run with the new track in place.
                        _batm.trackModel = trackModel;

                        Managers.getPlaybackManager().startAndNotify();

                        Managers.getPlaybackManager().updateNotification();

                        // Both analytics events use the label "A (P)", where A is
                        // getCurrentArtistTrackEn and P is getCurrentPlaylistEn from the playback
                        // manager.
                        Managers.getAnalyticsManager().trackEvent("Player", "Track Played",
                                Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" +
                                        Managers.getPlaybackManager().getCurrentPlaylistEn() + ")");
                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(
                                        ActionAnalyticsModel.ACTION_PLAY, ActionAnalyticsModel.TARGET_SONG,
                                        Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" +
                                                Managers.getPlaybackManager().getCurrentPlaylistEn() + ")"),
                                0);

                        if (listener != null)
                            listener.onAudioTrackLoadedSuccess(BrowseAudioTrackManager.this.trackModel);
                    }

                    @Override
                    public void onFailure(String stringId) {
                        if (listener != null)
                            listener.onAudioTrackLoadedFailure("loadNextTrackV2 CurrentTrack:" + stringId);
                    }

                    @Override
                    public void networkUnavailable() {
                        listener.networkUnavailable();
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        listener.onSneakPeekExpired();
                    }

                }, 0);

            } else {
                // Reloading the current track (getCurrentTrack or a repeat) calls play() before
                // startAndNotify, while the next-track branch above goes straight to
                // startAndNotify.
                Managers.getTrackManager().loadCurrentTrackV2(new TrackManager.LoadTrackCallback() {
                    @Override
                    public void onSuccess(TrackModel trackModel) {

                        _batm.trackModel = trackModel;

                        Managers.getPlaybackManager().play();

                        Managers.getPlaybackManager().startAndNotify();

                        Managers.getPlaybackManager().updateNotification();

                        Managers.getAnalyticsManager().trackEvent("Player", "Track Played",
                                Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" +
                                        Managers.getPlaybackManager().getCurrentPlaylistEn() + ")");
                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(
                                        ActionAnalyticsModel.ACTION_PLAY, ActionAnalyticsModel.TARGET_SONG,
                                        Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" +
                                                Managers.getPlaybackManager().getCurrentPlaylistEn() + ")"),
                                0);

                        if (listener != null)
                            listener.onAudioTrackLoadedSuccess(BrowseAudioTrackManager.this.trackModel);
                    }

                    @Override
                    public void onFailure(String stringId) {
                        // The failure text carries the same "loadNextTrackV2 CurrentTrack:" prefix
                        // in all three branches, followed by the callback's stringId.
                        if (listener != null)
                            listener.onAudioTrackLoadedFailure("loadNextTrackV2 CurrentTrack:" + stringId);
                    }

                    @Override
                    public void networkUnavailable() {
                        listener.networkUnavailable();
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        listener.onSneakPeekExpired();
                    }

                }, 0);
            }

        } else {
            // The first-play path runs the same load-and-start sequence as the current-track
            // branch, without the focus request or the trackModel reset.
            Managers.getTrackManager().loadCurrentTrackV2(new TrackManager.LoadTrackCallback() {
                @Override
                public void onSuccess(TrackModel trackModel) {
                    _batm.trackModel = trackModel;

                    Managers.getPlaybackManager().play();

                    Managers.getPlaybackManager().startAndNotify();

                    Managers.getPlaybackManager().updateNotification();

                    Managers.getAnalyticsManager().trackEvent("Player", "Track Played",
                            Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" +
                                    Managers.getPlaybackManager().getCurrentPlaylistEn() + ")");
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(
                                    ActionAnalyticsModel.ACTION_PLAY, ActionAnalyticsModel.TARGET_SONG,
                                    Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" +
                                            Managers.getPlaybackManager().getCurrentPlaylistEn() + ")"),
                            0);
                }

                @Override
                public void onFailure(String stringId) {
                    if (listener != null)
                        listener.onAudioTrackLoadedFailure("loadNextTrackV2 CurrentTrack:" + stringId);
                }

                @Override
                public void networkUnavailable() {
                    listener.networkUnavailable();
                }

                @Override
                public void onSneakPeekExpired() {
                    listener.onSneakPeekExpired();
                }
            }, 0);
        }
    }

    /**
     * albumGuid is not used; browse playback reloads the station's current track, with firstPlay
     * false and isCurrentSong true.
     */
    @Override
    public void getCurrentTrack(final String albumGuid, final AudioTrackLoadedListener listener) {
        asyncPlayTrack(false, false, true, listener);
    }

    @Override
    public void getNextTrack(boolean watchedTrack, final AudioTrackLoadedListener listener) {
        // playRadioNext diverts a single next-track request to the recommender engine for the
        // stored GUID and source, because the flag is cleared before the engine is started.
        if (playRadioNext) {

            // The GUID and source are copied before setPlayRadioNext clears them; reading the
            // fields after the reset would pass the cleared values to startPlaylist.
            String playRadioNextGuidLocal = playRadioNextGuid;
            String playRadioNextSourceLocal = playRadioNextSource;
            setPlayRadioNext(false, "", "");

            RecommenderEngineAudioTrackManager recommenderEngineAudioTrackManager = Managers.getRecommenderEngineAudioTrackManager();
            recommenderEngineAudioTrackManager.startPlaylist(null, playRadioNextSourceLocal,
                    playRadioNextGuidLocal,
                    new RecommenderEngineAudioTrackLoadedListener() {
                        // Success and failure from the engine are not forwarded to the caller's
                        // listener; only network and sneak-peek events reach it, each guarded
                        // against null.
                        @Override
                        public void onRecommenderEngineAudioTrackLoadedSuccess(TrackModel trackModel, int trackSkipsLeft) {

                        }

                        @Override
                        public void onRecommenderEngineAudioTrackLoadedFailure(String errorMessage) {

                        }

                        @Override
                        public void networkUnavailable() {
                            if (listener != null)
                                listener.networkUnavailable();
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            if (listener != null)
                                listener.onSneakPeekExpired();
                        }
                    });

        } else {
            // With repeat off the track manager advances, passing watchedTrack; any other repeat
            // type replays the current track through getCurrentTrack, and watchedTrack is dropped.
            if (repeatType == AudioTrackManager.KEY_REPEAT_OFF) {
                asyncPlayTrack(watchedTrack, false, false, listener);
            } else
                getCurrentTrack(null, listener);
        }
    }

    /**
     * Dereferences currentPlaylist without a check, so it throws NullPointerException until a
     * playlist has been adopted.
     */
    public String getPlaylistGuid() {
        return currentPlaylist.getGuid();
    }

    /**
     * Browse stations have no previous-track step: nothing is loaded and the listener gets no
     * callback.
     */
    @Override
    public void getPreviousTrack(AudioTrackLoadedListener listener) {

    }

    /**
     * Loads the playlist by id. Only a non-skippable playlist becomes this manager's station: its
     * id and model are stored, trackModel is cleared and tagName is set. A skippable one is passed
     * to the listener without changing any state. The listener's success and failure calls are
     * null-checked; its network and sneak-peek calls are not.
     */
    @Override
    public void loadPlaylist(final int playlistId, final String tagName, final AudioPlaylistLoadedListener listener) {

        Managers.getPlaylistManager().loadPlaylistV2(playlistId, new PlaylistManager.LoadPlaylistCallback() {
            @Override
            public void onSneakPeekExpired() {
                listener.onSneakPeekExpired();
            }

            @Override
            public void onSuccess(PlaylistModel playlistModel) {
                if (!playlistModel.isSkippable()) {
                    _batm.playlistId = playlistId;
                    _batm.currentPlaylist = playlistModel;
                    _batm.trackModel = null;

                    playlistModel.setTagName(tagName);
                }

                if (listener != null)
                    listener.onAudioPlaylistLoadedSuccess(playlistModel);
            }

            @Override
            public void onFailure(String stringId) {
                // Failure is logged and then passed to the listener's failure callback.
                logger.error(String.format("loadPlaylist %d failure - message: %s", playlistId, stringId));
                // A null stringId is replaced by an empty string, so the listener never receives
                // null as its message.
                if (listener != null)
                    listener.onAudioPlaylistLoadedFailure(stringId != null ? stringId : "");
            }

            @Override
            public void networkUnavailable() {
                listener.networkUnavailable();
            }
        }, 0);
    }

    /**
     * Returns the eagerly created _batm; no code in this class reassigns it, so every call returns
     * the same object.
     */
    public static BrowseAudioTrackManager getInstance() {
        synchronized (_batm) {
            return _batm;
        }
    }

    /**
     * Shows message in a short toast centered both ways, built from R.layout.toast. The activity's
     * toast_layout_root view is passed as the inflation parent, and the layout's toastText view
     * receives the text.
     */
    public static void displayToastMessage(final Activity activity, final String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastText);
        text.setText(message);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void playTrack(final Activity activity, final int playlistId, final String customPlaylistName,
                                 final String tagName, final boolean autoPlay) {
        // Stops when the browse manager is already active on this playlistId, unless
        // currentPlaylist is that same playlist and is skippable. Example: station 12 is playing
        // and is not skippable, and the user picks 12 again, so the already_loaded toast shows and
        // nothing reloads. If currentPlaylist is 12 and skippable, the flow continues and loads it
        // again.
        if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER
                && Managers.getBrowseAudioTrackManager().getPlaylistId() == playlistId
                && (_batm.currentPlaylist == null || _batm.currentPlaylist.getId() != playlistId
                || !_batm.currentPlaylist.isSkippable())) {

            displayToastMessage(activity, activity.getString(R.string.already_loaded));
            return;
        }

        ((BaseActivity) activity).animateLoadingScreen(
                activity.findViewById(R.id.flyToastOverlay),
                (TextView) activity.findViewById(R.id.txtToastLabel),
                View.VISIBLE, 1f, 200, "");

        // The remaining-skip count picks the branch. A negative count shows the too_many_skips
        // toast. A count at or above 1073741823 opens CustomPlaylistActivity without loading the
        // playlist here. Anything in between loads and plays the station.
        Managers.getTrackSkipsManager().getRemainingSkips(playlistId, new TrackSkipsManager.RemainingSkipsResponseListener() {
            @Override
            public void onRemainingSkipsResponseListenerSuccess(final int remainingSkips) {
                if (remainingSkips < 0) {
                    ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                            (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                            200, "");
                    displayToastMessage(activity, activity.getString(R.string.too_many_skips));
                } else {
                    // Any non-negative count records the playlist as recent before either branch
                    // runs.
                    Managers.getRecentPlaylistManager().postRecentPlaylist(playlistId, true, 0);

                    if (remainingSkips < 1073741823) {
                        // The loading flag is set and repeat turned off before the playlist
                        // request starts.
                        Managers.getPlaybackManager().setLoading(true);

                        Managers.getPlaybackManager().setRepeat(false);

                        Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_BROWSE_TRACK_MANAGER);

                        final AudioTrackManager autm = Managers.getBrowseAudioTrackManager();

                        // load Tag/Theme playlist
                        autm.loadPlaylist(playlistId, tagName, new AudioPlaylistLoadedListener() {
                            @Override
                            public void onAudioPlaylistLoadedSuccess(PlaylistModel playlistModel) {
                                // customPlaylistName must be non-null, or equals() throws. An
                                // empty name falls back to the playlist's own name, so "" with a
                                // playlist named X shows X.
                                String temp = customPlaylistName;

                                // Unlike loadPlaylist's own success handler, this stores skippable
                                // playlists too, and the already-loaded check at the top of
                                // playTrack reads them.
                                _batm.currentPlaylist = playlistModel;

                                if (temp.equals(""))
                                    temp = playlistModel.getName();

                                setPlayingText(temp);
                                setFromText(tagName);

                                // Both station analytics events use the label "tagName - name",
                                // with the name chosen above.
                                Managers.getAnalyticsManager().trackEvent("Station", "Select Station", tagName + " - " + temp);
                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(
                                                ActionAnalyticsModel.ACTION_SELECT, ActionAnalyticsModel.TARGET_STATION, tagName + " - " + temp),
                                        0);

                                // Skippable playlists open CustomPlaylistActivity with VIEW_ID 31L
                                // and the playlist id, leaving the loading overlay as it is; no
                                // track is started here.
                                if (playlistModel.isSkippable()) {
                                    // show custom playlist activity
                                    Intent intent = new Intent(activity, CustomPlaylistActivity.class);
                                    intent.putExtra("VIEW_ID", 31L);
                                    intent.putExtra("playlistId", playlistId);
                                    activity.startActivity(intent);
                                } else {
                                    ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                                            (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                                            200, "");

                                    String skipsRemainingMessage = "";
                                    // The count goes after skips_left for Arabic and before it
                                    // otherwise. With 5 skips the overlay reads station_loaded
                                    // skips_left 5 in the first case and station_loaded 5
                                    // skips_left in the second, using the resource strings.
                                    if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()))
                                        skipsRemainingMessage = activity.getString(R.string.station_loaded) + " " +
                                                activity.getString(R.string.skips_left) + " " + remainingSkips;
                                    else
                                        skipsRemainingMessage = activity.getString(R.string.station_loaded) + " " +
                                                remainingSkips + " " + activity.getString(R.string.skips_left);

                                    ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                                            (TextView) activity.findViewById(R.id.txtToastLabel), View.VISIBLE, 1f,
                                            200, "\n" + skipsRemainingMessage);

                                    // Sets tagName on this model as well; loadPlaylist has already
                                    // done so for non-skippable playlists.
                                    playlistModel.setTagName(tagName);

                                    // start current track playing
                                    autm.getCurrentTrack(null, new AudioTrackLoadedListener() {
                                        @Override
                                        public void onAudioTrackLoadedSuccess(TrackModel trackModel) {
                                            // Browse playback is selected again once the track
                                            // arrives. asyncPlayTrack's current-track path has
                                            // already called play() at this point, and autoPlay
                                            // adds one more play() call.
                                            Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_BROWSE_TRACK_MANAGER);

                                            if (autoPlay)
                                                Managers.getPlaybackManager().play();

                                            ((BaseActivity) activity).showNowPlayingBar();
                                            ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                                                    (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                                                    200, "");

                                            ((BaseActivity) activity).setNetworkStatus(true);
                                        }

                                        @Override
                                        public void onAudioTrackLoadedFailure(String errorMessage) {
                                            ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                                                    (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                                                    200, "");
                                        }

                                        @Override
                                        public void networkUnavailable() {
                                            ((BaseActivity) activity).setNetworkStatus(false);
                                        }

                                        @Override
                                        public void onSneakPeekExpired() {
                                            ((BaseActivity) activity).sneakPeekExpired();
                                        }
                                    });
                                }

                                ((BaseActivity) activity).setNetworkStatus(true);
                            }

                            @Override
                            public void onAudioPlaylistLoadedFailure(String errorMessage) {
                                // Clears the loading flag set before loadPlaylist and hides the
                                // overlay.
                                Managers.getPlaybackManager().setLoading(false);
                                ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                                        (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                                        200, "");
                            }

                            @Override
                            public void networkUnavailable() {
                                ((BaseActivity) activity).setNetworkStatus(false);
                            }

                            @Override
                            public void onSneakPeekExpired() {
                                ((BaseActivity) activity).sneakPeekExpired();
                            }
                        });
                    } else {
                        ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                                (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                                200, "");

                        // show Custom Playlist activity
                        Intent intent = new Intent(activity, CustomPlaylistActivity.class);
                        intent.putExtra("VIEW_ID", 31L);
                        intent.putExtra("playlistId", playlistId);
                        activity.startActivity(intent);
                    }

                }

                ((BaseActivity) activity).setNetworkStatus(true);
            }

            // A failed skips request only hides the overlay; no toast is shown and the network
            // status is left unchanged.
            @Override
            public void onRemainingSkipsResponseListenerFailure(NetworkResponse networkResponse) {
                ((BaseActivity) activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay),
                        (TextView) activity.findViewById(R.id.txtToastLabel), View.GONE, 0f,
                        200, "");
            }

            @Override
            public void networkUnavailable() {
                ((BaseActivity) activity).setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                ((BaseActivity) activity).sneakPeekExpired();
            }
        }, 0);
    }
}
