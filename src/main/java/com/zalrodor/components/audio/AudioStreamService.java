/*
 * Plays audio tracks in an Android service through a SimpleExoPlayer, either streaming HTTP URLs
 * or reading local files through an AES cipher, and exposes its controls to other components
 * through an IAudioStreamService binder stub. Tracks come from one of three AudioTrackManager
 * instances chosen by audioTrackManagerType: play, playNext and playPrevious get a TrackModel from
 * that manager and pass it to play(TrackModel), which picks a URL and calls preparePlayer.
 * Starting playback takes audio focus, a partial wake lock and a Wi-Fi lock, and pause and stop
 * release them, while a RemoteControlClient and an ongoing foreground notification mirror the
 * current track and state. Listening time is built up from player positions across pauses and
 * seeks and reported when the track changes, and a timer posts the track as recent once 30 seconds
 * have played. onCreate must run before any playback call, because it creates the audio manager
 * and both locks that those calls use.
 */
package com.zalrodor.components.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.dozzan.components.audio.IAudioStreamService;
import com.facebook.AccessToken;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SneakPeekManager;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.PlayerActivity;
import com.zalrodor.zalrodor.activities.PremiumSubscriptionActivity;
import com.zalrodor.zalrodor.constants.PartnerConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioStreamService extends Service implements
        ExoPlayer.EventListener {

    private static final Logger logger = LoggerFactory.getLogger(AudioStreamService.class.getSimpleName());

    /**
     * Used both to create the channel on Android O and later in onCreate and by every notification
     * builder, so the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "ZALRODOR_NOTIFICATION_CHANNEL";
    /**
     * startForeground, notify and cancel all pass this id, so each update replaces the single
     * playback notification in place.
     */
    private static final int NOTIFICATION_ID = 23;

    //the media player
    private SimpleExoPlayer mMediaPlayer;

    private boolean playerNeedsPrepare;

    //playlist
    private int playlistId = -1;

    //notification
    private boolean closedNotification = false;

    //binder
    public class PlayerBinder extends Binder {
        /**
         * Returns the outer service instance; onBind hands out mSrvBinding, not a PlayerBinder.
         */
        public AudioStreamService getService() {
            return AudioStreamService.this;
        }
    }

    private ArrayList<PlaybackEventListener> listeners = new ArrayList<>();
    /**
     * Created for each started track by postRecentTrackTimer; null means no recent-track post is
     * pending, which lets stopPostRecentTrackTimer and postRecentTrackTimer skip the cancel.
     */
    private Timer postRecentTrackTimer;
    private TimerTask postRecentTrackTimerTask;

    /**
     * Mirrors whether the last focus request was granted; getAudioFocus returns early on it, so
     * every focus loss must clear it, which onFocusLoss does.
     */
    private boolean mHasAudioFocus = false;
    private AudioManager mAudioManager = null;
    /**
     * Keeps onFocusGained and onFocusLoss from registering or unregistering the media button
     * receiver and remote control client twice in a row.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Built in onCreate to point at RemoteControlReceiver; media-button broadcasts from the remote
     * control client and from the notification buttons are all sent to it.
     */
    private ComponentName mRemoteEventReceiver = null;

    /**
     * The manager is fetched in onCreate; the views and builder stay null until startAndNotify
     * first runs, which updateNotification uses as its cue to create them.
     */
    NotificationManager notificationManager = null;
    RemoteViews notificationViews = null;
    NotificationCompat.Builder notificationBuilder = null;

    Bitmap coverBitmap = null;
    String coverUrl = "";

    /**
     * Created lazily by ensureRemoteControl at the end of the first play(TrackModel); until then
     * each metadata and state update is skipped by a null check.
     */
    private RemoteControlClient mRemoteControlClient = null;

    /**
     * Set only on a transient loss while playing, so a later focus gain resumes just the playback
     * that the loss interrupted.
     */
    private boolean mResumeAfterFocusGain = false;

    //repeat
    private boolean repeatIsOn = false;

    private TrackModel trackModel;
    private PlaylistModel playlistModel;
    private boolean songWasPlaying = false;
    /**
     * Set and read only through the binder, so the service itself never changes it.
     */
    private boolean loading = false;

    /**
     * Anchor position in milliseconds from which the next stretch of listening is measured;
     * currentTrackTotalListeningTime adds up the milliseconds actually played. Example: play from
     * 0 and pause at 40000 adds 40000 and moves the anchor to 40000; resuming, then seeking from
     * 50000 to 10000 adds another 10000 and moves the anchor to 10000.
     */
    private long currentTrackPosition = 0;
    private long currentTrackTotalListeningTime = 0;
    /**
     * Only setAudioTrackManager writes it; getAudioTrackManager treats any value other than the
     * custom-playlist and recommender keys as the browse manager.
     */
    private int audioTrackManagerType;

    /**
     * Acts only while focus is held; onFocusLoss then unregisters the remote receiver and client.
     * stop skips this when called with remoteControl true.
     */
    private void dropAudioFocus() {
        if (mHasAudioFocus) {
            logger.debug("Abandoning audio focus");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            mHasAudioFocus = false;
            onFocusLoss();
        }
    }
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    logger.debug("onAudioFocusChange");
                    // A transient loss pauses only when the service is PLAYING and the player is
                    // set to play, and marks that pause for resuming; a permanent loss pauses
                    // without the mark, so a later gain does not restart playback.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            onFocusGained();
                            if (mResumeAfterFocusGain) {
                                // Cleared before play so that a second gain in a row does not
                                // resume again.
                                mResumeAfterFocusGain = false;
                                play();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // if we are playing, set the resume flag, to resume after focus gain
                            onFocusLoss();
                            if (mAudioSrvState == PLAYING && isPlaying()) {
                                mResumeAfterFocusGain = true;
                                pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            logger.debug("audio focus lost, stopping");
                            onFocusLoss();
                            pause();
                            break;
                    }
                }
            };

    /**
     * Builds the client only once, around a broadcast PendingIntent aimed at the remote event
     * receiver, registers both with the audio manager and starts it in the stopped state.
     */
    private void ensureRemoteControl() {
        if (mRemoteControlClient == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mRemoteEventReceiver);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
            mRemoteControlClient = new RemoteControlClient(pendingIntent);
            mAudioManager.registerMediaButtonEventReceiver(mRemoteEventReceiver);
            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    /**
     * Unregisters only when onFocusGained registered earlier, so repeated loss callbacks are
     * harmless.
     */
    private void onFocusLoss() {
        logger.debug("audio focus lost transient, pausing");
        mHasAudioFocus = false;
        if (mReceiverRegistered) {
            mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            mAudioManager
                    .unregisterMediaButtonEventReceiver(mRemoteEventReceiver);
            mReceiverRegistered = false;
        }
    }

    private void onFocusGained() {
        mHasAudioFocus = true;
        if (!mReceiverRegistered) {
            logger.debug("audio focus gained, registering remote");
            mAudioManager
                    .registerMediaButtonEventReceiver(mRemoteEventReceiver);
            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
            mReceiverRegistered = true;
        }
    }

    /**
     * Returns at once while focus is held; otherwise requests full, lasting focus on the music
     * stream and registers the remote controls on success. play and play(TrackModel) ignore the
     * result, so playback goes on even if the request is refused.
     */
    private boolean getAudioFocus() {

        if (mHasAudioFocus) {
            return true;
        }
        logger.debug("Requesting audio focus");

        if (!mHasAudioFocus) {
            mHasAudioFocus = mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (mHasAudioFocus) {
                onFocusGained();
            } else {
                logger.error("Error establishing audio focus.");
            }
        }

        return mHasAudioFocus;
    }

    private void updateRemoteControl(TrackModel trackModel) {
        if (mRemoteControlClient == null) {
            logger.debug("Remote control missing!");
            return;
        }

        // Passing true clears earlier metadata, so fields of the previous track do not carry over.
        RemoteControlClient.MetadataEditor metaData = mRemoteControlClient.editMetadata(true);

        metaData.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, trackModel.getArtistName())
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackModel.getName())
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, trackModel.getAlbumName())
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mMediaPlayer.getDuration());

        metaData.apply();
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Reports the player's intent to play, so it is also true while buffering; false when no
     * player exists, as after stop.
     */
    boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.getPlayWhenReady();
    }

    boolean isLoading() {
        return loading;
    }

    private boolean isCurrentTrackAd() {
        if (trackModel != null) {
            return trackModel.isAd();
        }
        return false;
    }

    /**
     * Any value other than the custom-playlist and recommender keys falls back to the browse
     * manager, so this never selects on an unknown type.
     */
    public AudioTrackManager getAudioTrackManager() {
        if (audioTrackManagerType == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER) {
            return Managers.getBrowseAudioTrackManager();
        } else if (audioTrackManagerType == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) {
            return Managers.getCPAudioTrackManager();
        } else if (audioTrackManagerType == AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER) {
            return Managers.getRecommenderEngineAudioTrackManager();
        } else {
            return Managers.getBrowseAudioTrackManager();
        }
    }

    public int getAudioTrackManagerType() {
        return audioTrackManagerType;
    }

    public int getCurrentPlaylistId() {
        return playlistId;
    }

    /**
     * Prefers the playlist model's name and falls back to the manager's playing text only when
     * that name is empty.
     */
    private String getCurrentPlaylistName() {
        String currentPlaylistName = "";
        if (playlistModel != null) {
            currentPlaylistName = playlistModel.getName();
        }
        if (currentPlaylistName.equals("")) {
            if (getAudioTrackManager() != null) {
                currentPlaylistName = getAudioTrackManager().getPlayingText();
            }
        }

        return currentPlaylistName;
    }

    private String getCurrentPlaylistEn() {
        String currentPlaylistEn = "";
        if (playlistModel != null) {
            currentPlaylistEn = playlistModel.getNameEn();
        }
        return currentPlaylistEn;
    }

    /**
     * Same fallback as the playlist name, using the manager's from-text when the tag name is
     * empty.
     */
    private String getCurrentTagName() {
        String currentTagName = "";
        if (playlistModel != null) {
            currentTagName = playlistModel.getTagName();
        }
        if (currentTagName.equals("")) {
            if (getAudioTrackManager() != null) {
                currentTagName = getAudioTrackManager().getFromText();
            }
        }

        return currentTagName;
    }

    /**
     * Gives -1 when no track is loaded; the string getters below give an empty string instead.
     */
    private int getCurrentTrackId() {
        int currentTrackId = -1;
        if (trackModel != null) {
            currentTrackId = trackModel.getId();
        }
        return currentTrackId;
    }

    private String getCurrentTrackGuid() {
        String currentTrackGuid = "";
        if (trackModel != null) {
            currentTrackGuid = trackModel.getGuid();
        }

        return currentTrackGuid;
    }

    private String getCurrentTrackTitle() {
        String title = "";
        if (trackModel != null) {
            title = trackModel.getName();
        }

        return title;
    }

    private String getCurrentTrackArtists() {
        String artistsName = "";
        if (trackModel != null) {
            artistsName = trackModel.getArtistName();
        }

        return artistsName;
    }

    private String getCurrentTrackArtistsEn() {
        String artistsNameEn = "";
        if (trackModel != null) {
            artistsNameEn = trackModel.getArtistNameEn();
        }

        return artistsNameEn;
    }

    /**
     * English artist and title joined by " - "; playNext and playPrevious use it as the label of
     * the play-time analytics event.
     */
    private String getCurrentArtistTrackEn() {
        String artistTrackEn = "";
        if (trackModel != null) {
            artistTrackEn = trackModel.getArtistNameEn() + " - " + trackModel.getNameEn();
        }

        return artistTrackEn;
    }

    private String getCurrentAlbumGuid() {
        String albumGuid = "";
        if (trackModel != null) {
            albumGuid = trackModel.getAlbumGuid();
        }

        return albumGuid;
    }

    private String getCurrentAlbumName() {
        String albumName = "";
        if (trackModel != null) {
            albumName = trackModel.getAlbumName();
        }

        return albumName;
    }

    /**
     * In offline mode a cached cover stored as the offline directory plus the album GUID plus
     * ".mzi" is returned when that file exists; otherwise the track's own cover image is used.
     */
    private String getCurrentCoverImage() {
        String coverImage = "";
        if (trackModel != null) {
            coverImage = trackModel.getCoverImage();
            if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                String fileName = Managers.getOfflineModeManager().getOfflineStorageDirectory() + trackModel.getAlbumGuid() + ".mzi";
                File file = new File(fileName);
                if (file.exists()) {
                    return fileName;
                }
            }
        }

        return coverImage;
    }

    private String getCurrentArtistGuids() {
        String artistsId = "";
        if (trackModel != null) {
            artistsId = trackModel.getArtistsString();
        }

        return artistsId;
    }

    public boolean getTrackRepeat() {
        return repeatIsOn;
    }


    /**
     * Every bind, whatever its intent, gets the same AIDL stub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mSrvBinding;
    }

    /**
     * Releases both locks and stops playback without releasing the player, so play() later resumes
     * from the same position with the same media source.
     */
    void pause() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }

        // The interval must be added before the anchor moves to the current position; in the other
        // order it would always add zero.
        currentTrackTotalListeningTime = currentTrackTotalListeningTime + getPlaybackPosition() - currentTrackPosition;
        currentTrackPosition = getPlaybackPosition();

        // Clearing the flag lets startAndNotify show the notification again after the user closed
        // it.
        closedNotification = false;

        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
        }

        if (mRemoteControlClient != null) {
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
        updateNotification();
    }

    /**
     * Created in onCreate; pause, play and stop call isHeld on them, and acquiring only when not
     * held and releasing only when held keeps each lock held at most once.
     */
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;

    /**
     * Service-level state: play(TrackModel) and the buffering and ready states set PLAYING, while
     * stop, the idle state and onCompletion set NOT_PLAYING.
     */
    public static final int NOT_PLAYING = 0, PLAYING = 1;

    private int mAudioSrvState = NOT_PLAYING;

    public void stop() {
        stop(false);
    }

    /**
     * With remoteControl true, audio focus and the remote registration are kept, which
     * playPrevious uses between tracks. The player is released and nulled, so preparePlayer builds
     * a new one on the next play.
     */
    public void stop(boolean remoteControl) {
        logger.debug("Call to stop streaming audio");

        // Cancelled first so no recent-track post can fire for a track that has stopped.
        stopPostRecentTrackTimer();

        if (!remoteControl)
            dropAudioFocus();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
            mMediaPlayer.release();
        }

        mAudioSrvState = NOT_PLAYING;
        mMediaPlayer = null;
        // With the track cleared, the next play() sees a different track than the manager's and
        // goes through play(TrackModel) again.
        trackModel = null;

        if (mRemoteControlClient != null)
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
    }


    /**
     * Starts the subscription check, which answers asynchronously and may stop or pause
     * afterwards. If the manager's current track is a different object from the one held here, the
     * full start path runs; otherwise the paused track resumes.
     */
    public void play() {
        showSubscriptionPage();

        if (trackModel != getAudioTrackManager().getTrackModel()) {
            trackModel = getAudioTrackManager().getTrackModel();
            play(trackModel);
        } else {
            getAudioFocus();
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.setPlayWhenReady(true);
            }

            // The anchor moves to the resume position so that time spent paused is not counted as
            // listening.
            currentTrackPosition = getPlaybackPosition();
            closedNotification = false;
            if (mRemoteControlClient != null) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
            updateNotification();
        }
    }

    /**
     * Resets the play-radio-next flag before anything else, even when the track is null and
     * nothing plays.
     */
    public void play(TrackModel trackModel) {
        AudioTrackManager.setPlayRadioNext(false, "", "");

        if (trackModel == null) {
            return;
        }

        this.trackModel = trackModel;

        getAudioFocus();

        String url = "";
        // The song URL is used only with high streaming quality and when it is present and lacks
        // the "None?Expires" text; every other case uses the streaming URL.
        if (Managers.getPreferencesManager().getStreamingQuality() == AudioTrackManager.STREAMING_QUALITY_HIGH && trackModel.getSongURL() != null && !trackModel.getSongURL().contains("None?Expires")) {
            url = trackModel.getSongURL();
        } else {
            url = trackModel.getStreamingURL();
        }
        logger.debug("Playing track at URL=[" + url + "]");
        if (url.equals("null")) {
            AudioTrackManager.setTrackCopyrightBlocked(true, this.trackModel);
            this.trackModel = null;
            playNext(true);
            return;
        } else {
            AudioTrackManager.setTrackCopyrightBlocked(false, null);
        }


        try {
            preparePlayer(true, Uri.parse(url));

            // The welcome playlist never starts the recent-track timer, so its tracks are not
            // posted as recent.
            if (getAudioTrackManager().getPlaylistId() != PartnerConfig.getWelcomePlaylistId()) {
                postRecentTrackTimer();
            }

        } catch (IllegalArgumentException e) {
            logger.debug("AudioTrackUrl seems to be incorrectly formatted", e);
        } catch (IllegalStateException e) {
            logger.debug("MediaPlayer is in an illegal state", e);
        }

        // Set even when preparing threw one of the caught exceptions, so the state can read
        // PLAYING with no working media source.
        mAudioSrvState = PLAYING;

        // Runs after preparePlayer, so on the very first track preparePlayer finds no client and
        // skips the metadata update.
        ensureRemoteControl();
    }

    boolean playPrevious() {
        currentTrackTotalListeningTime = currentTrackTotalListeningTime + getPlaybackPosition() - currentTrackPosition;

        // Any positive number of milliseconds passes this check. Example: 400 ms gives 0.4
        // seconds, so the report is sent with Math.round giving "0", while trackTime receives the
        // 400 ms.
        if (currentTrackTotalListeningTime / (double) 1000 > 0 && getCurrentTrackGuid() != null) {
            //send listening rights
            Managers.getComplexAnalyticsManager().listeningRights(AccessToken.getCurrentAccessToken().getUserId(), getCurrentTrackGuid(), String.valueOf(Math.round(currentTrackTotalListeningTime / (double) 1000)),
                    Utils.getInstance().getTodayDateUTC(false), Managers.getPreferencesManager().getGPSLongitude(), Managers.getPreferencesManager().getGPSLatitude(), 0);
            Managers.getAnalyticsManager().trackTime("Play Time", (int) currentTrackTotalListeningTime, "Duration", getCurrentArtistTrackEn());
            // The per-track total is added to the stored overall listening time before both
            // counters are reset below.
            Managers.getPreferencesManager().addToTotalListeningTime(currentTrackTotalListeningTime);
            logger.info("Total Listening Time: " + (currentTrackTotalListeningTime / (double) 1000));
        }
        currentTrackTotalListeningTime = 0;
        currentTrackPosition = 0;

        closedNotification = false;

        // Stops with remoteControl true, so audio focus survives while the previous track loads.
        stop(true);

        getAudioTrackManager().getPreviousTrack(new AudioTrackManager.AudioTrackLoadedListener() {
            @Override
            public void onAudioTrackLoadedSuccess(TrackModel trackModel) {
                // The field is set from the manager, then play receives the callback's track,
                // which becomes the field in turn.
                AudioStreamService.this.trackModel = getAudioTrackManager().getTrackModel();
                play(trackModel);
            }

            @Override
            public void onAudioTrackLoadedFailure(String error) {
            }

            @Override
            public void onSneakPeekExpired() {
            }

            @Override
            public void networkUnavailable() {
            }
        });

        // Always true; loading failures of the previous track are ignored.
        return true;
    }

    /**
     * Reports listening the same way as playPrevious but does not stop first; the existing player
     * is reused and prepared with the next source.
     */
    boolean playNext(boolean background) {
        closedNotification = false;

        currentTrackTotalListeningTime = currentTrackTotalListeningTime + getPlaybackPosition() - currentTrackPosition;

        if (currentTrackTotalListeningTime / (double) 1000 > 0 && getCurrentTrackGuid() != null) {
            Managers.getComplexAnalyticsManager().listeningRights(AccessToken.getCurrentAccessToken().getUserId(), getCurrentTrackGuid(), String.valueOf(Math.round(currentTrackTotalListeningTime / (double) 1000)),
                    Utils.getInstance().getTodayDateUTC(false), Managers.getPreferencesManager().getGPSLongitude(), Managers.getPreferencesManager().getGPSLatitude(), 0);
            Managers.getAnalyticsManager().trackTime("Play Time", (int) currentTrackTotalListeningTime, "Duration", getCurrentArtistTrackEn());
            Managers.getPreferencesManager().addToTotalListeningTime(currentTrackTotalListeningTime);
            logger.info("Total Listening Time: " + (currentTrackTotalListeningTime / (double) 1000));
        }
        currentTrackTotalListeningTime = 0;
        currentTrackPosition = 0;

        // A one-element array because the anonymous listener can only capture effectively final
        // locals; the return shows a failure only if the failure callback ran before getNextTrack
        // returned.
        final boolean[] loaded = {true};

        getAudioTrackManager().getNextTrack(background, new AudioTrackManager.AudioTrackLoadedListener() {
            @Override
            public void onAudioTrackLoadedSuccess(TrackModel trackModel) {
                AudioStreamService.this.trackModel = getAudioTrackManager().getTrackModel();
                play(trackModel);
            }

            @Override
            public void onAudioTrackLoadedFailure(String error) {
                logger.error("failed to get next track");
                loaded[0] = false;
            }

            @Override
            public void onSneakPeekExpired() {
            }

            @Override
            public void networkUnavailable() {
            }
        });

        return loaded[0];
    }

    /**
     * Player duration in milliseconds cast to int; 0 with no player, which getNotification reads
     * as still loading.
     */
    public int getPlaybackDuration() {
        if (mMediaPlayer != null) {
            return (int) mMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getPlaybackPosition() {
        if (mMediaPlayer != null) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getState() {
        return mAudioSrvState;
    }

    /**
     * Called from onPlayerStateChanged when the player reports the ended state.
     */
    public void onCompletion() {
        logger.debug("Completed playback");

        // With track repeat on, the same track starts again from its beginning.
        if (repeatIsOn) {
            // playWhenReady is still true after the track ends, so seeking to 0 starts it playing
            // again.
            seekToPosition(0);
            return;
        }
        playNext(false);

        // Set after playNext, so it overrides the PLAYING that play(TrackModel) sets until the
        // player reports buffering or ready for the new source.
        mAudioSrvState = NOT_PLAYING;
    }

    public void setTrackRepeat(boolean trackRepeat) {
        repeatIsOn = trackRepeat;
    }

    /**
     * Creates the player if needed and prepares it for a local encrypted file or a remote stream.
     */
    private void preparePlayer(boolean autoPlay, Uri uri) {
        // The player and its adaptive track selector are built once and reused for every track;
        // the listener is added only at creation so events are not delivered twice.
        if (mMediaPlayer == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            mMediaPlayer = ExoPlayerFactory.newSimpleInstance(PartnerApplication.getContext(), trackSelector);
            mMediaPlayer.addListener(this);
        }
        DataSource.Factory dataSourceFactory;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ExtractorMediaSource mediaSource;
        // Any URI not starting with "http" is treated as a local file path and read through an AES
        // cipher over a file source, keyed with the encoded secret key from the encryption
        // manager.
        if (!uri.toString().startsWith("http")) {
            FileDataSource fileDataSource = new FileDataSource();

            final AesCipherDataSource aesCipherDataSource = new AesCipherDataSource(Managers.getEncryptionManager().getSecretKey().getEncoded(), fileDataSource);

            Uri mediaFileURI = Uri.fromFile(new File(uri.toString()));
            DataSpec dataSpec = new DataSpec(mediaFileURI);

            try {
                // The cipher source is opened here, ahead of the player; an IOException is only
                // printed and preparing continues.
                aesCipherDataSource.open(dataSpec);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The factory hands back the same already-opened cipher source on every call instead
            // of building a new one.
            dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return aesCipherDataSource;
                }
            };

            mediaSource = new ExtractorMediaSource(aesCipherDataSource.getUri(),
                    dataSourceFactory, extractorsFactory, null, null);
        } else {
            // Covers both http and https URLs, which start with the same four letters.
            dataSourceFactory = new DefaultHttpDataSourceFactory("ExoPlayer");
            mediaSource = new ExtractorMediaSource(uri,
                    dataSourceFactory, extractorsFactory, null, null);
        }

        mMediaPlayer.prepare(mediaSource);

        // play(TrackModel) always passes true, so a newly prepared track starts as soon as it is
        // ready.
        mMediaPlayer.setPlayWhenReady(autoPlay);

        if (mRemoteControlClient != null && trackModel != null) {
            updateRemoteControl(trackModel);
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        updateNotification();
    }

    /**
     * When the server dies, the current track is replayed and false is returned; if that replay
     * throws, or the error is unknown, the next track is loaded in the background. Other codes are
     * only logged. Every path returns false.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                logger.debug("Streaming source Server died what=[" + what
                        + "] extra=[" + extra + "]");
                try {
                    if (trackModel != null) {
                        play(trackModel);
                    }
                    return false;
                } catch (Exception e) {
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                logger.debug("unknown media error what=[" + what + "] extra=["
                        + extra + "]");
                break;
            default:
                logger.debug("Default Problems what=[" + what + "] extra=["
                        + extra + "]");
                return false;
        }

        playNext(true);
        return false;
    }

    @Override
    public void onCreate() {
        // Called when the service is created.
        logger.debug("Service created.");
        // The component name built from the package and the receiver class is the target of all
        // media-button intents, so it must exist before ensureRemoteControl or
        // getMediaButtonPendingIntent run.
        String pkg = getPackageName();
        String cls = RemoteControlReceiver.class.getName();
        logger.debug("package '" + pkg + "', class '" + cls + "'");
        mRemoteEventReceiver = new ComponentName(pkg, cls);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            // Low importance with lights, sound and vibration turned off keeps the ongoing
            // playback notification silent on every update.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            mChannel.enableLights(false);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        PowerManager pmc = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running for playback with the screen off; the full
        // Wi-Fi lock keeps the radio up for streaming.
        wakeLock = pmc.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerManagerLock");

        WifiManager wm = (WifiManager) PartnerApplication.getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "WiFiLock");
    }

    /**
     * A track still playing or paused is stopped, which releases its player, both locks and the
     * recent-track timer.
     */
    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Each method forwards to the service method of the same name; duration and position are
     * widened from int to long.
     */
    private final IAudioStreamService.Stub mSrvBinding = new IAudioStreamService.Stub() {
        public void closeNotification() {
            AudioStreamService.this.closeNotification();
            // Set after closing, so startAndNotify does not put the notification back until pause
            // or play clears the flag.
            closedNotification = true;
        }

        public boolean getAudioFocus() {
            return AudioStreamService.this.getAudioFocus();
        }

        public int getAudioTrackManagerType() {
            return AudioStreamService.this.getAudioTrackManagerType();
        }

        public String getCurrentPlaylistEn() {
            return AudioStreamService.this.getCurrentPlaylistEn();
        }

        public int getCurrentPlaylistId() {
            return AudioStreamService.this.getCurrentPlaylistId();
        }

        public String getCurrentPlaylistName() {
            return AudioStreamService.this.getCurrentPlaylistName();
        }

        public String getCurrentTagName() {
            return AudioStreamService.this.getCurrentTagName();
        }

        public int getCurrentTrackId() {
            return AudioStreamService.this.getCurrentTrackId();
        }

        public String getCurrentTrackGuid() {
            return AudioStreamService.this.getCurrentTrackGuid();
        }

        public String getCurrentTrackTitle() {
            return AudioStreamService.this.getCurrentTrackTitle();
        }

        public String getCurrentTrackArtists() {
            return AudioStreamService.this.getCurrentTrackArtists();
        }

        public String getCurrentTrackArtistsEn() {
            return AudioStreamService.this.getCurrentTrackArtistsEn();
        }

        public String getCurrentArtistTrackEn() {
            return AudioStreamService.this.getCurrentArtistTrackEn();
        }

        public String getCurrentAlbumGuid() {
            return AudioStreamService.this.getCurrentAlbumGuid();
        }

        public String getCurrentAlbumName() {
            return AudioStreamService.this.getCurrentAlbumName();
        }

        public String getCurrentCoverImage() {
            return AudioStreamService.this.getCurrentCoverImage();
        }

        public String getCurrentArtistGuids() {
            return AudioStreamService.this.getCurrentArtistGuids();
        }

        public long getPlaybackDuration() {
            return AudioStreamService.this.getPlaybackDuration();
        }

        public long getPlaybackPosition() {
            return AudioStreamService.this.getPlaybackPosition();
        }

        public int getState() {
            return AudioStreamService.this.getState();
        }

        public boolean getTrackRepeat() {
            return AudioStreamService.this.getTrackRepeat();
        }

        public boolean isCurrentTrackAd() {
            return AudioStreamService.this.isCurrentTrackAd();
        }

        public boolean isLoading() {
            return AudioStreamService.this.isLoading();
        }

        public boolean isPlaying() {
            return AudioStreamService.this.isPlaying();
        }

        public boolean next() {
            return AudioStreamService.this.playNext(true);
        }

        public void pause() {
            AudioStreamService.this.pause();
        }

        public void play() {
            AudioStreamService.this.play();
        }

        public boolean previous() {
            return AudioStreamService.this.playPrevious();
        }

        public void seekToPosition(int seekPos) {
            AudioStreamService.this.seekToPosition(seekPos);
        }

        public void setAudioTrackManager(int audioTrackManagerType) {
            AudioStreamService.this.setAudioTrackManager(audioTrackManagerType);
        }

        public void setLoading(boolean loading) {
            AudioStreamService.this.setLoading(loading);
        }

        public void setTrackRepeat(boolean repeat) {
            AudioStreamService.this.setTrackRepeat(repeat);
        }

        public void stop() {
            AudioStreamService.this.stop();
        }

        public void updateNotification() {
            AudioStreamService.this.updateNotification();
        }

        public void changeAudioQuality() {
            AudioStreamService.this.changeAudioQuality();
        }

        public void startAndNotify() {
            AudioStreamService.this.startAndNotify();
        }
    };

    /**
     * Only the three known manager keys are stored; any other value is ignored and the previous
     * selection stays in effect.
     */
    public void setAudioTrackManager(int audioTrackManagerType) {
        if (audioTrackManagerType == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER) {
            this.audioTrackManagerType = audioTrackManagerType;
        } else if (audioTrackManagerType == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) {
            this.audioTrackManagerType = audioTrackManagerType;
        } else if (audioTrackManagerType == AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER) {
            this.audioTrackManagerType = audioTrackManagerType;
        }
    }

    /**
     * Banks the time played up to the current position, seeks, then moves the anchor to the new
     * position. It reads mMediaPlayer without a null check, so a player must exist. Example:
     * anchor 40000, position 50000, seek to 10000 adds 10000 and sets the anchor to 10000.
     */
    public void seekToPosition(int posn) {
        currentTrackTotalListeningTime = currentTrackTotalListeningTime + getPlaybackPosition() - currentTrackPosition;
        mMediaPlayer.seekTo(posn);
        currentTrackPosition = getPlaybackPosition();
    }

    /**
     * Any earlier timer is cancelled first, so at most one timer runs at a time. The task first
     * runs at 28 s and then every 2 s, polling the position from the timer's own thread.
     */
    private void postRecentTrackTimer() {
        if (postRecentTrackTimer != null) {
            stopPostRecentTrackTimer();
        }

        postRecentTrackTimerTask = new TimerTask() {
            @Override
            public void run() {
                // post recent after 30 seconds
                if (getPlaybackPosition() >= 30000) {
                    if(!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                        Managers.getRecentTrackManager().postRecentTrack(getCurrentTrackGuid(), true, 0);
                    }

                    stopPostRecentTrackTimer();
                }
            }
        };

        postRecentTrackTimer = new Timer();
        postRecentTrackTimer.schedule(postRecentTrackTimerTask, 28000, 2000);
    }

    /**
     * Cancelling stops further runs of the task; nulling lets later calls see that nothing is
     * pending.
     */
    private void stopPostRecentTrackTimer() {
        if (postRecentTrackTimer != null) {
            postRecentTrackTimer.cancel();
            postRecentTrackTimer = null;
        }
    }

    /**
     * Replays the current track so play(TrackModel) picks the URL for the new quality setting,
     * then seeks back to the old position. Example: at 65000 ms, the new source starts from 0 and
     * is moved to 65000.
     */
    public void changeAudioQuality() {
        if (mMediaPlayer != null) {
            boolean songWasPlaying = mMediaPlayer.getPlayWhenReady();
            int pos = getPlaybackPosition();
            // The time played so far is banked, and the anchor follows the player through play,
            // which starts the track again from 0, so the seek below adds nothing.
            currentTrackTotalListeningTime = currentTrackTotalListeningTime + pos - currentTrackPosition;
            currentTrackPosition = pos;
            play(trackModel);
            currentTrackPosition = getPlaybackPosition();
            seekToPosition(pos);
            // play(TrackModel) always starts with autoplay, so a track that was paused is paused
            // again here.
            if (!songWasPlaying) {
                pause();
            }
        }
    }

    /**
     * Removes the foreground state and the notification, then stops playback, which releases the
     * player and both locks.
     */
    public void closeNotification() {
        stopForeground(true);
        stop();

        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The first call creates the views and builder through startAndNotify; a loaded track is then
     * shown and a missing one cancels the notification. Any exception is only printed.
     */
    private void updateNotification() {
        try {
            if (notificationBuilder == null || notificationViews == null) {
                startAndNotify();
            }
            if (trackModel != null) {
                displayNotification();
            } else {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing after the user closed the notification; otherwise it builds the views and
     * builder and puts the service in the foreground with NOTIFICATION_ID.
     */
    private void startAndNotify() {
        if (!closedNotification) {
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setContent(notificationViews);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setTicker(trackModel.getAlbumName());
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            startForeground(NOTIFICATION_ID, getNotification());
        }
    }

    private Notification getNotification() {
        // A fresh builder is made on every call, reusing the same RemoteViews, so play state
        // changes are applied to an up-to-date notification.
        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContent(notificationViews);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setTicker(trackModel.getAlbumName());

        boolean playing = isPlaying();
        boolean notDownloading = getPlaybackDuration() > 0;
        // Three of the four cases show a pause button; only a known duration with playback
        // stopped, that is a loaded but paused track, shows a play button. Example: duration 0
        // while loading shows pause whether or not playing.
        if ((notDownloading && playing) || (!notDownloading && !playing) || (!notDownloading && playing)) {
            notificationBuilder.setSmallIcon(R.drawable.av_play_dark);
            notificationViews.setImageViewResource(R.id.playPauseButton, R.drawable.av_pause_dark);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.av_pause_dark);
            notificationViews.setImageViewResource(R.id.playPauseButton, R.drawable.av_play_dark);
        }

        // Each button sends a media-button broadcast to RemoteControlReceiver with its own key
        // code.
        notificationViews.setOnClickPendingIntent(R.id.playPauseButton, getMediaButtonPendingIntent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)); // on_media_pause
        notificationViews.setImageViewResource(R.id.nextButton, R.drawable.av_next_dark);
        notificationViews.setOnClickPendingIntent(R.id.nextButton, getMediaButtonPendingIntent(KeyEvent.KEYCODE_MEDIA_NEXT)); // on_media_next

        notificationViews.setTextViewText(R.id.trackTitle, trackModel.getName());
        notificationViews.setTextViewText(R.id.trackArtist, trackModel.getArtistName());
        notificationBuilder.setTicker(trackModel.getAlbumName());

        notificationViews.setImageViewResource(R.id.closeButton, R.drawable.x_close);
        notificationViews.setOnClickPendingIntent(R.id.closeButton, getMediaButtonPendingIntent(KeyEvent.KEYCODE_MEDIA_CLOSE));

        Intent notificationIntent = new Intent(PartnerApplication.getContext(), PlayerActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Tapping the notification brings PlayerActivity to the front rather than stacking a new
        // copy.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(PartnerApplication.getContext(), 42, notificationIntent, 0));

        return notificationBuilder.build();
    }

    private PendingIntent getMediaButtonPendingIntent(int keyCode) {
        Intent buttonIntent = new Intent(PartnerApplication.getContext(), RemoteControlReceiver.class);
        buttonIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
        buttonIntent.setComponent(this.mRemoteEventReceiver);
        buttonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Adding the key code gives each button a different request code, because PendingIntents
        // that differ only in extras would match and share one key event.
        int requestCode = 23 + keyCode;
        return PendingIntent.getBroadcast(PartnerApplication.getContext(), requestCode, buttonIntent, 0);
    }

    private void displayNotification() {
        String url = "";
        // A missing, empty or "null" cover shows no image and posts the notification at once.
        if (trackModel.getCoverImage() == null || trackModel.getCoverImage().equals("null") || trackModel.getCoverImage().isEmpty()) {
            notificationViews.setImageViewBitmap(R.id.coverImage, null);
            notificationManager.notify(NOTIFICATION_ID, getNotification());
            return;
        } else if (trackModel.getCoverImage().startsWith("http")) {
            url = trackModel.getCoverImage();
        } else if (!trackModel.getCoverImage().isEmpty()) {
            // Any non-http cover is a local path and is turned into a file URI for Picasso.
            url = Uri.fromFile(new File(trackModel.getCoverImage())).toString();
        }

        try {
            Picasso picasso = Picasso.get();
            int width = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
            int height = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
            // Loads the cover resized to the platform's large-icon size into the notification
            // views, posting notification NOTIFICATION_ID when the image arrives; on an exception
            // it retries without resizing, and if that also fails it posts with no cover.
            picasso.load(url)
                    .resize(width, height).into(notificationViews, R.id.coverImage, NOTIFICATION_ID, getNotification());
        } catch (Exception e) {
            try {
                Picasso picasso = Picasso.get();
                picasso.load(url).into(notificationViews, R.id.coverImage, NOTIFICATION_ID, getNotification());
            } catch (Exception e1) {
                notificationViews.setImageViewBitmap(R.id.coverImage, null);
                notificationManager.notify(NOTIFICATION_ID, getNotification());
            }
        }
    }

    private void showSubscriptionPage() {
        // Runs only for users with no subscribed SKU; the status answer arrives in the listener,
        // after play has carried on.
        if (Managers.getPreferencesManager().getSubscribedSKU().equals("")){
            Managers.getSneakPeekManager().getSneakPeakStatus(new SneakPeekManager.SneakPeakStatusResponseListener() {
                @Override
            public void onSneakPeakStatusResponseListenerSuccess(int usedSeconds, int minutesLeft) {
                    // No sneak-peek seconds left stops playback and opens the subscription page
                    // flagged as expired.
                    if (usedSeconds <= 0) {
                        stop();

                        Intent subscriptionPageIntent = new Intent(PartnerApplication.getContext(), PremiumSubscriptionActivity.class);
                        // NEW_TASK is needed because the activity is started from a service
                        // context, not from an activity.
                        subscriptionPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        subscriptionPageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        subscriptionPageIntent.putExtra("sneakPeekExpired", true);

                        startActivity(subscriptionPageIntent);
                    } else if (Managers.getPreferencesManager().getNewSneakPeek() && !Managers.getPreferencesManager().getSubscriptionPageShownOnce() && AudioStreamService.this.getAudioTrackManager().getPlaylistId() != PartnerConfig.getWelcomePlaylistId()) {
                        pause();

                        Intent subscriptionPageIntent = new Intent(PartnerApplication.getContext(), PremiumSubscriptionActivity.class);
                        subscriptionPageIntent.putExtra("skippableSubscriptionPage", true);
                        subscriptionPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        subscriptionPageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(subscriptionPageIntent);
                    }
                }

                @Override
                public void onSneakPeakStatusResponseListenerFailure(int status, String errorMsg) {

                }

                @Override
                public void networkUnavailable() {

                }

            }, 0);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Buffering counts as playing; the ended state advances to the next track, or with track
     * repeat on plays it again.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        logger.debug("onStateChanged");
        switch (playbackState) {
            // Idle, as after a failure or before preparing, counts as not playing.
            case ExoPlayer.STATE_IDLE:
                mAudioSrvState = NOT_PLAYING;
                break;
            case ExoPlayer.STATE_BUFFERING:
            case ExoPlayer.STATE_READY:
                mAudioSrvState = PLAYING;
                break;
            case ExoPlayer.STATE_ENDED:
                this.onCompletion();
                break;
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        logger.debug("onError");
        // Stops with focus dropped, releasing the player and clearing the track; no next track is
        // loaded automatically.
        stop(false);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
