/*
 * Plays a custom playlist given as an array of track GUIDs, walking it by an index that
 * getNextTrack and getPreviousTrack move according to the shuffle and repeat settings. Each move
 * ends in fetchSong, which prefers a downloaded track whose .mza file exists in offline storage.
 * When there is no such track and offline mode is off, it fetches the song by GUID through the
 * song manager. The static playTrack sets the GUID array, position and playlist id on _catm and
 * selects this manager in the playback manager before the first fetch, and the track methods rely
 * on that setup. All of the getters and setters read or write _catm rather than this.
 */
package com.zalrodor.components.managers;

import android.app.Activity;

import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.activities.BaseActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CPAudioTrackManager extends AudioTrackManager {
    // Singleton
    private static volatile CPAudioTrackManager _catm = new CPAudioTrackManager();
    /**
     * Track GUIDs in play order; null until setPlaylistGuids, so fetchSong and the navigation
     * methods need it set first.
     */
    private String[] currentPlaylistGuids;
    /**
     * Index into currentPlaylistGuids of the track to fetch; it has to stay within the array's
     * bounds or fetchSong throws.
     */
    private int currentPosition = 0;
    private boolean shuffle = false;
    /**
     * Album GUID from the last getCurrentTrack call, reused by next and previous for network
     * fetches.
     */
    private String albumGuid;

    // Random number generator
    private Random random = new Random();

    /**
     * Resolves currentPlaylistGuids[currentPosition] to a track and reports it to the listener. A
     * downloaded track counts only if its GUID matches and its storage-directory/GUID.mza file
     * exists; the stream URL then points at that file. Otherwise the song manager fetches the
     * song, unless offline mode is enabled, in which case the listener gets no callback at all.
     */
    private void fetchSong(final String albumGuid, final AudioTrackLoadedListener listener) {
        logger.info("fetchSong");

        List<OfflineTrackModel> offlineTracks = Managers.getOfflineModeManager().getDownloadedTracks("");
        boolean successful = false;
        for (OfflineTrackModel track : offlineTracks) {
            if (track.getGuid().equals(currentPlaylistGuids[currentPosition])) {
                _catm.trackModel = Managers.getOfflineModeManager().convertToTrackModel(track);
                successful = true;

                break;
            }
        }

        // A matching entry whose audio file is gone is treated as not found and falls through to
        // the network fetch.
        if (successful)
            successful = new File(Managers.getOfflineModeManager().getOfflineStorageDirectory() +
                    File.separator + _catm.trackModel.getGuid() + ".mza").exists();

        if (successful) {
            _catm.trackModel.setStreamingURL(Managers.getOfflineModeManager().getOfflineStorageDirectory() +
                    File.separator + _catm.trackModel.getGuid() + ".mza");

            // The cover path is the storage directory followed by the album GUID and ".mzi". If
            // that file is missing, the cover is set to "" only in offline mode; otherwise the
            // converted track's cover is kept.
            String imageFile = Managers.getOfflineModeManager().getOfflineStorageDirectory() + trackModel.getAlbumGuid() + ".mzi";
            if (new File(imageFile).exists())
                _catm.trackModel.setCoverImage(imageFile);

            else if (Managers.getOfflineModeManager().isOfflineModeEnabled())
                _catm.trackModel.setCoverImage("");

            // Resets the browse manager's playlistId to -1, the value its constructor starts with,
            // so that the already-loaded check in BrowseAudioTrackManager.playTrack no longer
            // matches the station it held.
            Managers.getBrowseAudioTrackManager().setPlaylistId(-1);

            listener.onAudioTrackLoadedSuccess(_catm.trackModel);
        }

        if (!successful && !Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            Managers.getSongManager().getSongByGuid(currentPlaylistGuids[currentPosition], albumGuid, new GetSongManager.GetSongResponseListener() {
                @Override
                public void onGetSongResponseListenerSuccess(TrackModel trackModel) {
                    _catm.trackModel = trackModel;

                    Managers.getBrowseAudioTrackManager().setPlaylistId(-1);

                    logger.info("fetchSong success:" + trackModel.getGuid());

                    if (listener != null)
                        listener.onAudioTrackLoadedSuccess(trackModel);
                }

                // The map overload of the success callback is ignored here.
                @Override
                public void onGetSongResponseListenerSuccess(Map<String, TrackModel> trackModelList) {
                }

                @Override
                public void onGetSongResponseListenerFailure(String errorMessage) {
                    logger.info("fetchSong failure:" + errorMessage);

                    if (listener != null)
                        listener.onAudioTrackLoadedFailure(errorMessage);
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
            }, 0);
        }
    }

    public static CPAudioTrackManager getInstance() {
        synchronized (_catm) {
            return _catm;
        }
    }

    @Override
    public void getCurrentTrack(final String albumGuid, final AudioTrackLoadedListener listener) {
        this.albumGuid = albumGuid;
        fetchSong(albumGuid, listener);
    }

    @Override
    public void getNextTrack(boolean watchedTrack, final AudioTrackLoadedListener listener) {
        if (playRadioNext) {

            String playRadioNextGuidLocal = playRadioNextGuid;
            String playRadioNextSourceLocal = playRadioNextSource;
            setPlayRadioNext(false, "", "");

            RecommenderEngineAudioTrackManager recommenderEngineAudioTrackManager = Managers.getRecommenderEngineAudioTrackManager();
            recommenderEngineAudioTrackManager.startPlaylist(null, playRadioNextSourceLocal,
                    playRadioNextGuidLocal,
                    new RecommenderEngineAudioTrackLoadedListener() {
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
            // Shuffle draws a random index different from the current one. With 3 tracks at
            // position 1, draws of 1 are repeated until 0 or 2 comes up.
            if (_catm.shuffle) {
                int nextTrackIndex = currentPosition;
                // a single-track playlist has no other track to pick
                while (currentPlaylistGuids.length > 1 && nextTrackIndex == currentPosition)
                    nextTrackIndex = random.nextInt(currentPlaylistGuids.length);

                _catm.currentPosition = nextTrackIndex;

            } else {
                // Repeat all wraps from the last index to 0, so position 4 of 5 tracks becomes 0.
                // Repeat off advances until the last index, then returns with no fetch and no
                // listener callback. Any other repeat type leaves the position unchanged, so the
                // same track is fetched again.
                if (repeatType == AudioTrackManager.KEY_REPEAT_ALL) {
                    _catm.currentPosition = (_catm.currentPosition == _catm.currentPlaylistGuids.length - 1)
                            ? 0 : _catm.currentPosition + 1;

                } else if (repeatType == AudioTrackManager.KEY_REPEAT_OFF) {
                    if (_catm.currentPosition < _catm.currentPlaylistGuids.length - 1)
                        _catm.currentPosition += 1;
                    else
                        return; // We are at the end of the list of files
                }
            }

            fetchSong(albumGuid, listener);
        }
    }

    @Override
    public void getPreviousTrack(final AudioTrackLoadedListener listener) {
        // Shuffle moves to a random different index, as in getNextTrack.
        if (_catm.shuffle) {
            int nextTrackIndex = currentPosition;
            // a single-track playlist has no other track to pick
            while (currentPlaylistGuids.length > 1 && nextTrackIndex == currentPosition)
                nextTrackIndex = random.nextInt(currentPlaylistGuids.length);

            _catm.currentPosition = nextTrackIndex;

        } else {
            // Repeat all does not wrap backwards: at index 0 it returns with no fetch or callback.
            // Repeat off stays at index 0 but still fetches that track again, and any other repeat
            // type fetches the current track again.
            if (repeatType == AudioTrackManager.KEY_REPEAT_ALL) {
                if (_catm.currentPosition == 0)
                    return;
                else
                    _catm.currentPosition -= 1;

            } else if (repeatType == AudioTrackManager.KEY_REPEAT_OFF) {
                if (_catm.currentPosition > 0)
                    _catm.currentPosition -= 1;
            }
        }

        fetchSong(albumGuid, listener);
    }

    /**
     * Does nothing, and the listener is never called; a custom playlist is set up through
     * playTrack and setPlaylistGuids instead.
     */
    @Override
    public void loadPlaylist(int playlistId, String tagName, AudioPlaylistLoadedListener listener) {
    }

    public int getCurrentPosition() {
        return _catm.currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        _catm.currentPosition = currentPosition;
    }

    /**
     * Throws NullPointerException if no GUID array has been set.
     */
    public int getPlaylistSize() {
        return _catm.currentPlaylistGuids.length;
    }

    public void setPlaylistGuids(String[] guids) {
        _catm.currentPlaylistGuids = guids;
    }

    public boolean isShuffle() {
        return _catm.shuffle;
    }

    public void setShuffle(boolean shuffle) {
        _catm.shuffle = shuffle;
    }

    /**
     * The GUID array and position must be set before getCurrentTrack, because fetchSong reads
     * currentPlaylistGuids[currentPosition] immediately. The browse manager's playlistId is reset
     * to -1 and playlistId is stored on _catm. On success, playback starts, and the network status
     * is set to up only when offline mode is off. Failure is not handled.
     */
    public static void playTrack(final Activity activity, String[] currentPlaylistGuids, String albumGuid,
                                 int currentPosition, String playingText, String fromText, int playlistId) {

        Managers.getPlaybackManager().setLoading(true);
        Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER);
        Managers.getCPAudioTrackManager().setPlaylistGuids(currentPlaylistGuids);
        setPlayingText(playingText);
        setFromText(fromText);
        Managers.getCPAudioTrackManager().setCurrentPosition(currentPosition);
        Managers.getBrowseAudioTrackManager().setPlaylistId(-1);
        _catm.playlistId = playlistId;

        Managers.getCPAudioTrackManager().getCurrentTrack(albumGuid, new AudioTrackLoadedListener() {
            @Override
            public void onAudioTrackLoadedSuccess(TrackModel trackModel) {
                Managers.getPlaybackManager().play();

                if (!Managers.getOfflineModeManager().isOfflineModeEnabled())
                    ((BaseActivity) activity).setNetworkStatus(true);
            }

            @Override
            public void onAudioTrackLoadedFailure(String errorMessage) {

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
}
