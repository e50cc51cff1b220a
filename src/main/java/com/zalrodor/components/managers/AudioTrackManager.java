package com.zalrodor.components.managers;

import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TrackModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AudioTrackManager {

    protected final static Logger logger = LoggerFactory.getLogger(AudioTrackManager.class);

    public static final int KEY_BROWSE_TRACK_MANAGER = 1;
    public static final int KEY_CUSTOM_PLAYLIST_TRACK_MANAGER = 2;
    public static final int KEY_RECOMMENDER_ENGINE_TRACK_MANAGER = 3;

    public static final int KEY_REPEAT_OFF = 0;
    public static final int KEY_REPEAT = 1;
    public static final int KEY_REPEAT_ALL = 2;

    public static final int STREAMING_QUALITY_HIGH = 1;
    public static final int STREAMING_QUALITY_LOW = 2;

    /**
     * The flag, guid and source are only set together, through setPlayRadioNext. Being static,
     * they are visible to whichever manager is in use.
     */
    static boolean playRadioNext = false;
    static String playRadioNextGuid = "";
    static String playRadioNextSource = "";

    /**
     * Static even though instance getters read them, so every manager instance reports the same
     * captions.
     */
    private static String fromText = "";
    private static String playingText = "";

    /**
     * Meant to hold one of KEY_REPEAT_OFF, KEY_REPEAT or KEY_REPEAT_ALL. setRepeatType stores
     * whatever it is given without checking.
     */
    int repeatType = KEY_REPEAT_OFF;

    int playlistId;
    TrackModel trackModel;
    /**
     * The flag and the blocked track are set together in setTrackCopyrightBlocked.
     */
    static boolean trackCopyrightBlocked = false;
    static TrackModel blockedTrack = null;

    public void clearTrackModel() {
        this.trackModel = null;
    }

    public static TrackModel getBlockedTrack() {
        return blockedTrack;
    }

    public String getFromText() {
        return fromText;
    }

    public static boolean isPlayRadioNext() {
        return playRadioNext;
    }

    public static boolean isTrackCopyrightBlocked() {
        return trackCopyrightBlocked;
    }

    public static void setFromText(String fromText) {
        AudioTrackManager.fromText = fromText;
    }

    public static void setPlayRadioNext(boolean playRadioNext, String trackGuid, String sourceTrackName) {
        AudioTrackManager.playRadioNext = playRadioNext;
        AudioTrackManager.playRadioNextGuid = trackGuid;
        AudioTrackManager.playRadioNextSource = sourceTrackName;
    }

    public static void setPlayingText(String playingText) {
        AudioTrackManager.playingText = playingText;
    }

    public static void setTrackCopyrightBlocked(boolean trackCopyrightBlocked, TrackModel blockedTrack) {
        AudioTrackManager.trackCopyrightBlocked = trackCopyrightBlocked;
        AudioTrackManager.blockedTrack = blockedTrack;
    }

    public String getPlayingText() {
        return playingText;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public TrackModel getTrackModel() {
        return trackModel;
    }

    public void setPlaylistId(int selectedPlaylistId) {
        this.playlistId = selectedPlaylistId;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public abstract void getCurrentTrack(String eventFrom, AudioTrackLoadedListener listener);

    /**
     * The flag marks calls made because the player finished a track. How that affects the choice
     * is up to each subclass.
     */
    public abstract void getNextTrack(boolean sentByPlayerWhenTrackFinished, AudioTrackLoadedListener listener);

    public abstract void getPreviousTrack(AudioTrackLoadedListener listener);

    public abstract void loadPlaylist(int playlistId, String source, AudioPlaylistLoadedListener listener);

    /**
     * All three listener interfaces share networkUnavailable and onSneakPeekExpired for outcomes
     * that are neither a plain success nor a plain failure.
     */
    public interface AudioTrackLoadedListener {
        void onAudioTrackLoadedSuccess(TrackModel trackModel);

        void onAudioTrackLoadedFailure(String error);

        void networkUnavailable();

        void onSneakPeekExpired();
    }

    public interface RecommenderEngineAudioTrackLoadedListener {
        /**
         * Unlike the other listeners, a recommender success also carries the number of track skips
         * left.
         */
        void onRecommenderEngineAudioTrackLoadedSuccess(TrackModel trackModel, int trackSkipsLeft);

        void onRecommenderEngineAudioTrackLoadedFailure(String error);

        void networkUnavailable();

        void onSneakPeekExpired();
    }

    public interface AudioPlaylistLoadedListener {
        void onAudioPlaylistLoadedSuccess(PlaylistModel playlistModel);

        void onAudioPlaylistLoadedFailure(String error);

        void networkUnavailable();

        void onSneakPeekExpired();
    }
}
