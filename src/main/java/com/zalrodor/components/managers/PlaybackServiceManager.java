/*
 * Forwards playback commands and queries to AudioStreamService through its AIDL interface, binding
 * to the service on demand. Each public method first calls checkBinding, which asks Android to
 * bind whenever no interface is held. The bind completes asynchronously, so until
 * onServiceConnected stores the interface, calls return a fallback such as an empty string, false,
 * 0 or -1, or do nothing. Any exception from a call, including a remote failure, is logged and
 * turned into the method's fallback. The binder and connection live in one shared instance, and
 * resetService restarts the service and rebinds through the same path.
 */
package com.zalrodor.components.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dozzan.components.audio.IAudioStreamService;
import com.zalrodor.components.audio.AudioStreamService;
import com.zalrodor.zalrodor.PartnerApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackServiceManager {
    /**
     * Set in this class only by the connection callbacks and by resetService; null means not yet
     * connected or disconnected, and each forwarding method treats it as unavailable.
     */
    public IAudioStreamService mAudioPlayerSrv = null;
    private static final Logger logger = LoggerFactory.getLogger(PlaybackServiceManager.class.getSimpleName());

    /**
     * Created when the class loads, so getInstance never returns null; the synchronized block just
     * returns this object.
     */
    private static volatile PlaybackServiceManager instance = new PlaybackServiceManager();

    /**
     * Created lazily by checkBinding and reused for every bind request until resetService clears
     * it.
     */
    private ServiceConnection mSrvConnection;

    public static PlaybackServiceManager getInstance() {
        synchronized (instance) {
            return instance;
        }
    }

    /**
     * Builds the connection once, then requests a bind if no interface is held. bindService
     * returns before the connection is made, so the caller that triggers the bind still sees a
     * null interface; BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void checkBinding() {
        if (mSrvConnection == null) {
            mSrvConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // asInterface returns the service object directly when it runs in this process
                    // and a proxy otherwise, so calls can cross processes and throw
                    // RemoteException.
                    mAudioPlayerSrv = IAudioStreamService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Android calls this when the service's process is lost, not on unbindService;
                    // clearing the field makes the next call request a bind again.
                    mAudioPlayerSrv = null;
                }
            };
        }

        // does the mAudioPlayerSrv exist? if not, bind to it
        if (mAudioPlayerSrv == null)
            PartnerApplication.getContext().bindService(new Intent(PartnerApplication.getContext(), AudioStreamService.class), mSrvConnection, Context.BIND_AUTO_CREATE);
    }

    public void changeAudioQuality() {
        try {
            checkBinding();
            mAudioPlayerSrv.changeAudioQuality();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public void closeNotification() {
        try {
            checkBinding();
            if (mAudioPlayerSrv != null)
                mAudioPlayerSrv.closeNotification();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public boolean getAudioFocus() {
        try {
            checkBinding();
            return mAudioPlayerSrv != null && mAudioPlayerSrv.getAudioFocus();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    public int getAudioTrackManagerType() {
        try {
            checkBinding();
            // -1 stands for no bound service, the same value returned when the call throws.
            return mAudioPlayerSrv == null ? -1 : mAudioPlayerSrv.getAudioTrackManagerType();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return -1;
    }

    public String getCurrentAlbumGuid() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentAlbumGuid();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentAlbumName() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentAlbumName();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentArtistGuids() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentArtistGuids();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentArtistName() {
        try {
            checkBinding();
            // Forwards to the service's track-artists call; getCurrentArtistNameEn below forwards
            // to its English variant.
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentTrackArtists();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentArtistNameEn() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentTrackArtistsEn();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentArtistTrackEn() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentArtistTrackEn();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentCoverImage() {
        try {
            checkBinding();
            return mAudioPlayerSrv.getCurrentCoverImage();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentPlaylistEn() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentPlaylistEn();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public int getCurrentPlaylistId() {
        try {
            checkBinding();
            return mAudioPlayerSrv.getCurrentPlaylistId();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return -1;
    }

    public String getCurrentPlaylistName() {
        try {
            checkBinding();
            return mAudioPlayerSrv.getCurrentPlaylistName();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentTagName() {
        try {
            checkBinding();
            return mAudioPlayerSrv.getCurrentTagName();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public String getCurrentTrackGuid() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentTrackGuid();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public int getCurrentTrackId() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? 0 : mAudioPlayerSrv.getCurrentTrackId();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return -1;
    }

    public String getCurrentTrackTitle() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? "" : mAudioPlayerSrv.getCurrentTrackTitle();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return "";
    }

    public int getPlaybackDuration() {
        try {
            checkBinding();
            // The service value is cast to int for callers; 0 stands both for no service and for a
            // failed call.
            return mAudioPlayerSrv == null ? 0 : (int)mAudioPlayerSrv.getPlaybackDuration();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return 0;
    }

    public int getPlaybackPosition() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? 0 : (int)mAudioPlayerSrv.getPlaybackPosition();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return 0;
    }

    public boolean getRepeat() {
        try {
            checkBinding();
            return mAudioPlayerSrv == null ? false : mAudioPlayerSrv.getTrackRepeat();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    public boolean isLoading() {
        try {
            checkBinding();
            return mAudioPlayerSrv != null && mAudioPlayerSrv.isLoading();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    public boolean isPlaying() {
        try {
            checkBinding();
            return mAudioPlayerSrv != null && mAudioPlayerSrv.isPlaying();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    public boolean isPlayingAnAd() {
        try {
            checkBinding();
            return mAudioPlayerSrv != null && mAudioPlayerSrv.isCurrentTrackAd();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    /**
     * Returns the service's own result, or false when unbound or on failure, so a false does not
     * tell which of these happened.
     */
    public boolean next() {
        try {
            checkBinding();
            return mAudioPlayerSrv != null && mAudioPlayerSrv.next();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    /**
     * Commands with no result are dropped silently while unbound; the bind requested by
     * checkBinding lets a later call go through once connected.
     */
    public void pause() {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.pause();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public void play() {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.play();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public boolean previous() {
        try {
            checkBinding();
            return mAudioPlayerSrv != null && mAudioPlayerSrv.previous();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

        return false;
    }

    /**
     * Tears down, restarts and rebinds the service. Unbinding comes first because a service still
     * bound with BIND_AUTO_CREATE is not destroyed by stopService; the interface is cleared by
     * hand because unbindService does not trigger onServiceDisconnected.
     */
    public void resetService() {
        try {
            if (mSrvConnection != null) {
                PartnerApplication.getContext().unbindService(mSrvConnection);
            }

            mAudioPlayerSrv = null;

            Intent service = new Intent(PartnerApplication.getContext(), AudioStreamService.class);
            // stopResult is false when no started instance was running; startService then runs the
            // service as a started service, independent of any binding.
            boolean stopResult = PartnerApplication.getContext().stopService(service);
            logger.info("Stopping service: " + stopResult);
            PartnerApplication.getContext().startService(service);
            logger.info("Starting service...");
            // Clearing the connection makes checkBinding build a new connection object and request
            // a fresh bind, whose interface arrives later through onServiceConnected.
            mSrvConnection = null;

            checkBinding();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    /**
     * position is passed through unchanged; its unit and range are set by the service.
     */
    public void seekToPosition(int position) {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.seekToPosition(position);
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public void setAudioTrackManager(int audioTrackManager) {
        try {
            checkBinding();
            mAudioPlayerSrv.setAudioTrackManager(audioTrackManager);
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    /**
     * Sets the service's loading flag, which isLoading reads back while bound.
     */
    public void setLoading(boolean loading) {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.setLoading(loading);
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public void setRepeat(boolean repeat) {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.setTrackRepeat(repeat);
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    public void startAndNotify() {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.startAndNotify();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    /**
     * Only stops playback through the interface; the service itself stays bound and running.
     */
    public void stop() {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.stop();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    /**
     * Like the other commands, does nothing until a bind requested by an earlier call has
     * connected.
     */
    public void updateNotification() {
        try {
            checkBinding();
            if (mAudioPlayerSrv == null)
                return;

            mAudioPlayerSrv.updateNotification();
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }
}
