package com.dozzan.components.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the playback service (AudioStreamService). The service and its clients run
 * in one process, so the Stub is handed over as a local binder and asInterface returns it as is;
 * there is no remote proxy.
 */
public interface IAudioStreamService extends IInterface {

    void changeAudioQuality() throws RemoteException;

    void closeNotification() throws RemoteException;

    boolean getAudioFocus() throws RemoteException;

    int getAudioTrackManagerType() throws RemoteException;

    String getCurrentAlbumGuid() throws RemoteException;

    String getCurrentAlbumName() throws RemoteException;

    String getCurrentArtistGuids() throws RemoteException;

    String getCurrentArtistTrackEn() throws RemoteException;

    String getCurrentCoverImage() throws RemoteException;

    String getCurrentPlaylistEn() throws RemoteException;

    int getCurrentPlaylistId() throws RemoteException;

    String getCurrentPlaylistName() throws RemoteException;

    String getCurrentTagName() throws RemoteException;

    String getCurrentTrackArtists() throws RemoteException;

    String getCurrentTrackArtistsEn() throws RemoteException;

    String getCurrentTrackGuid() throws RemoteException;

    int getCurrentTrackId() throws RemoteException;

    String getCurrentTrackTitle() throws RemoteException;

    long getPlaybackDuration() throws RemoteException;

    long getPlaybackPosition() throws RemoteException;

    int getState() throws RemoteException;

    boolean getTrackRepeat() throws RemoteException;

    boolean isCurrentTrackAd() throws RemoteException;

    boolean isLoading() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean next() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    boolean previous() throws RemoteException;

    void seekToPosition(int seekPos) throws RemoteException;

    void setAudioTrackManager(int audioTrackManagerType) throws RemoteException;

    void setLoading(boolean loading) throws RemoteException;

    void setTrackRepeat(boolean repeat) throws RemoteException;

    void startAndNotify() throws RemoteException;

    void stop() throws RemoteException;

    void updateNotification() throws RemoteException;

    /**
     * The service's side: registers itself under the interface descriptor so that a client in the
     * same process gets this object back from asInterface.
     */
    public static abstract class Stub extends Binder implements IAudioStreamService {
        private static final String DESCRIPTOR = "com.dozzan.components.audio.IAudioStreamService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder or one that does not carry this interface locally.
         */
        public static IAudioStreamService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAudioStreamService) {
                return (IAudioStreamService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
