/*
 * Keeps a Realm-backed offline copy of the user's albums, stations, custom playlists, saved tracks
 * and liked tracks, and tracks which of their tracks have audio on disk. Conversion methods turn
 * online models into Offline* models and back. The saveAndReplace* methods use them to delete
 * stored rows that are gone online, carry download flags and dates over from stored copies, delete
 * those copies and then write the new objects. downloadAudioFiles queues audio and cover downloads
 * on a four-thread pool, and deleteExpiredMedia clears download flags and files once their expiry
 * window passes. Track rows are told apart by trackType strings such as "album", "liked2",
 * "skippable_station:<guid>" or "custom_playlist:<id>", which are matched with Realm contains
 * queries.
 */
package com.zalrodor.components.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.LikedTrackModel;
import com.zalrodor.components.models.OfflineAlbumModel;
import com.zalrodor.components.models.OfflineArtistModel;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineStationModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.SavedAlbumModel;
import com.zalrodor.components.models.SavedStationModel;
import com.zalrodor.components.models.SavedTrackModel;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.FileDownloaderThread;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.IdentityActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.PlayerActivity;
import com.zalrodor.zalrodor.activities.SettingsActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.activities.UserProfileActivity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One eager instance is built when the class loads and handed out by getInstance. The constructor
 * is public, though, and any new instance replaces the static listener maps with empty ones.
 */
public class OfflineModeManager {
    /**
     * Callbacks registered through addDeletionListener under a caller-chosen key.
     * notifyAllDeletionListeners calls one of these two methods on every registered listener,
     * depending on its success flag.
     */
    public interface DeletionListener {
        void onDeletionSuccess(String trackGuid);
        void onDeletionFailure(final String trackGuid);
    }

    /**
     * Callbacks registered through addDownloadListener. notifyAllDownloadingListeners passes
     * progress updates, and notifyAllDownloadFinishedListeners passes the final result. The
     * trackType argument is the same type string used in the database rows.
     */
    public interface DownloadListener {
        void onDownloading(final TrackModel track, final int progress, final String trackType);
        void onDownloadFinishedSuccess(final TrackModel track, final String trackType);
        void onDownloadFinishedFailure(final TrackModel track, final String trackType);
    }

    /**
     * Appended to a track guid to build the audio file path in deleteExpiredMedia.
     * deleteOrphanedMedia strips everything after the last dot before it compares names, so it
     * does not check the extension.
     */
    public static final String AUDIO_FILE_EXTENSION = ".mza";
    public static final String IMAGE_FILE_EXTENSION = ".mzi";
    /*
    audio and image files are stored in the directory returned by getOfflineStorageDirectory()
    with the names [[track_guid]][[AUDIO_FILE_EXTENSION]] and [[album_guid]][[IMAGE_FILE_EXTENSION]]
    respectively.
     */
    private static final int MAX_DOWNLOADED_TRACKS = 1000;
    /**
     * Expiry windows in days, added to a track's dateDownloaded in deleteExpiredMedia. This one
     * applies when the subscription type is 2 and the subscribed SKU is not weekly, so the window
     * is 30 × 86,400,000 = 2,592,000,000 ms.
     */
    private static final int EXPIRY_DAYS = 30;
    /**
     * Used instead of EXPIRY_DAYS when the subscription type is 2 and the subscribed SKU is
     * weekly.
     */
    private static final int EXPIRY_DAYS_WEEKLY = 7;
    /**
     * Used when the subscription type is 3 or 4.
     */
    private static final int EXPIRY_DAYS_SNEAK_PEEK = 7;
    /**
     * Zero days makes expiryTime equal dateDownloaded. For any other subscription type, every
     * downloaded track therefore counts as expired on the next deleteExpiredMedia run.
     */
    private static final int EXPIRY_DAYS_UNSUBSCRIBED = 0;
    /**
     * Track type prefixes stored in OfflineTrackModel.trackType. Queries match them with contains,
     * so "liked" matches "liked0" through "liked4", and "skippable_station" matches every
     * "skippable_station:<guid>" row.
     */
    public static final String TRACK_TYPE_ALBUM = "album";
    public static final String TRACK_TYPE_SAVED = "saved";
    public static final String TRACK_TYPE_LIKED = "liked";
    public static final String TRACK_TYPE_SKIPPABLE_STATION = "skippable_station";
    public static final String TRACK_TYPE_CUSTOM_PLAYLIST = "custom_playlist";
    private static final Logger logger = LoggerFactory.getLogger(OfflineModeManager.class);
    /**
     * Process-wide flags that the shown code only reads and writes through their getters and
     * setters. Nothing here changes them automatically.
     */
    private static boolean offlineModeEnabled;
    private static boolean forcedOfflineModeEnabled;
    /**
     * Holds "guid:type" keys, for example "abc:album". addDownloadingTrack, removeDownloadingTrack
     * and isTrackDownloading must build the key in exactly this form. It is a plain HashSet shared
     * by all callers.
     */
    private static final Set<String> currentlyDownloadingTracks = new HashSet<>();
    /**
     * Listener maps keyed by the identifier given at registration. Putting a second listener under
     * the same key replaces the first. They are static but assigned in the constructor, so they
     * exist only once an instance has been built.
     */
    private static Map<String, DownloadListener> downloadListeners;
    private static Map<String, DeletionListener> deletionListeners;

    /**
     * Created during class initialisation. Its constructor therefore runs deleteExpiredMedia at
     * that moment, which needs the default Realm, the preferences and the subscription manager to
     * be usable from the first touch of this class.
     */
    private static volatile OfflineModeManager _omm = new OfflineModeManager();

    int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Four core threads and an unbounded queue, so at most four downloads run at once and the rest
     * wait in order. The five-minute keep-alive does not retire core threads unless core timeout
     * is enabled.
     */
    final ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(4, 4, 5L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

    /**
     * The expiry sweep runs before the listener maps are assigned. That order works because
     * deleteExpiredMedia and the methods it calls only touch Realm and files, never the listener
     * maps.
     */
    public OfflineModeManager() {
        deleteExpiredMedia();
        downloadListeners = new HashMap<>();
        deletionListeners = new HashMap<>();
    }

    /*
    deletes files in the offline storage directory that don't belong
    to any downloaded track (by track guid or album guid).
     */
    private void deleteOrphanedMedia() {
        // Any exception, including one from a null listFiles result or a file name without a dot
        // (lastIndexOf returns -1), lands in the catch below and ends the whole scan.
        try {
            File directory = new File(getOfflineStorageDirectory());
            File[] filesList = directory.listFiles();
            String fileName;

            // For each file, the name minus its extension is compared with the guid and album guid
            // of every downloaded track. For example, "abc.mza" becomes "abc" and survives if some
            // downloaded track has guid or album guid "abc".
            for (File file : filesList) {
                fileName = file.getName();
                fileName = fileName.substring(0, fileName.lastIndexOf('.')); // remove extension
                boolean hasTrack = false;

                // An empty type disables the type filter, so this re-queries all downloaded tracks
                // once for each file.
                for (OfflineTrackModel trackModel : getDownloadedTracks("")) {
                    if (trackModel.getAlbumGuid().equals(fileName) || trackModel.getGuid().equals(fileName)) {
                        hasTrack = true;
                        break;
                    }
                }

                // Files that belong to tracks whose downloaded flag is false are removed too. This
                // is how files left behind by deleteDownloadedTrack or by the flag resets in
                // deleteExpiredMedia finally disappear.
                if (!hasTrack) {
                    if (file.delete()) {
                        logger.info("Deleted orphaned media: " + file.getName());
                    } else {
                        logger.error("Couldn't delete orphaned media: " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if at least one track row that is still marked downloaded shares the album guid.
     * deleteExpiredMedia calls it after clearing the expiring track's own flag, so that track does
     * not keep its own cover alive.
     */
    private boolean isAlbumCoverInUse(final String albumGuid) {
        return Realm.getDefaultInstance().where(OfflineTrackModel.class).equalTo("downloaded", true)
                .equalTo("albumGuid", albumGuid).findFirst() != null;
    }

    /**
     * Inflates the custom downloading layout into a short, centred toast. The root view is looked
     * up in the activity, so the activity must be showing its content.
     */
    private void displayDownloadingToast(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_downloading,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static OfflineModeManager getInstance() {
        // Locks on the instance itself. Because the instance is created eagerly, the lock only
        // orders the read; it does not guard creation.
        synchronized (_omm) {
            return _omm;
        }
    }

    /**
     * Asks whether to download over cellular. The first two buttons set the preference to true and
     * call downloadAudioFiles again, which then passes its Wi-Fi check and starts the downloads.
     */
    private void showDownloadUsingCellularDialog(final Activity activity, final ArrayList<TrackModel> tracks, final String trackType) {
        final Dialog dialog = new Dialog(activity, R.style.FullscreenTransparentTheme);
        dialog.setContentView(R.layout.download_cellular_dialog);
        Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
        Button onceBtn = (Button) dialog.findViewById(R.id.once_button);
        Button noButton = (Button) dialog.findViewById(R.id.no_button);

        yesButton.setText(activity.getString(R.string.always));
        onceBtn.setText(activity.getString(R.string.once));
        noButton.setText(activity.getString(R.string.no));

        TextView tv = (TextView) dialog.findViewById(R.id.dialog_text);
        tv.setText(activity.getString(R.string.download_using_cellular));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This choice is kept, so later calls to downloadAudioFiles go straight to
                // downloading.
                Managers.getPreferencesManager().setDownloadUsingCellular(true);
                OfflineModeManager.this.downloadAudioFiles(activity, tracks, trackType);
                dialog.dismiss();

                // The track options screen is closed after the choice. The "no" button below
                // closes any activity.
                if (activity instanceof TrackOptionsActivity) {
                    activity.onBackPressed();
                }
            }
        });

        onceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // downloadAudioFiles reads the preference synchronously before it issues any
                // request, so turning it on for just this call and back off afterwards allows
                // exactly this one batch.
                Managers.getPreferencesManager().setDownloadUsingCellular(true);
                OfflineModeManager.this.downloadAudioFiles(activity, tracks, trackType);
                Managers.getPreferencesManager().setDownloadUsingCellular(false);
                dialog.dismiss();

                if (activity instanceof TrackOptionsActivity) {
                    activity.onBackPressed();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });
        // Both cancel paths are off, so the dialog closes only through one of its three buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A listener registered under an existing identifier replaces the earlier one.
     */
    public void addDeletionListener(String userIdentifier, DeletionListener dl) {
        deletionListeners.put(userIdentifier, dl);
    }

    public void addDownloadListener(String userIdentifier, DownloadListener dl) {
        downloadListeners.put(userIdentifier, dl);
    }

    /**
     * The key must match the "guid:type" form used by isTrackDownloading and
     * removeDownloadingTrack. The type passed here must be the full string, because the set is
     * checked by exact match.
     */
    public void addDownloadingTrack(String trackGuid, String trackType) {
        currentlyDownloadingTracks.add(trackGuid + ":" + trackType);
    }

    /*
    deletes any images inside the custom playlist images directory that don't
    belong to a playlist in the given map.
     */
    public void clearCustomPlaylistImagesDirectory(final Map<Integer, CustomPlaylistModel> onlinePlaylists) {
        // Image names are read as "<playlistId>.<ext>". The part before the first dot is parsed as
        // an int and looked up in the map. For example, "42.jpg" is kept only if key 42 is
        // present. A name that does not parse throws NumberFormatException.
        File directory = new File(getCustomPlaylistImagesOfflineStorageDirectory());

        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                // Entries named with the literal text "null" are skipped and never deleted.
                if (children[i] != null && !children[i].equals("null")) {
                    if (!onlinePlaylists.containsKey(Integer.parseInt(children[i].split("\\.")[0]))) {
                        new File(directory, children[i]).delete();
                    }
                }
            }
        }
    }

    public void clearDeletionListeners() {
        deletionListeners.clear();
    }

    public void clearDownloadListeners() {
        downloadListeners.clear();
    }

    /*
    deletes any images inside the station images directory that don't belong
    to a station in the given list with downloaded tracks.
     */
    public void clearStationImagesDirectory(final ArrayList<SavedStationModel> onlineStations) {
        // Image names are read as "<stationId>.<ext>". A file is kept only if a station in the
        // list has that id and also has at least one downloaded track. For example, "7.png" is
        // deleted when station 7 exists but none of its tracks is downloaded.
        File directory = new File(getStationImagesOfflineStorageDirectory());

        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                boolean existsInOnlineStations = false;
                for (SavedStationModel station : onlineStations) {
                    if (station.getStationId() == Integer.parseInt(children[i].split("\\.")[0])) {
                        // getTracksByStation returns null when the station is not stored in Realm,
                        // and that is treated the same as having no downloaded tracks.
                        ArrayList<OfflineTrackModel> temp = Managers.getOfflineModeManager().getTracksByStation(station.getGuid(), true);
                        if (temp != null && !temp.isEmpty()) {
                            existsInOnlineStations = true;
                        }
                    }
                }

                if (!existsInOnlineStations) {
                    new File(directory, children[i]).delete();
                }
            }
        }
    }

    /**
     * Null entries are skipped. Tracks and dates are not carried over, because
     * convertToSavedAlbumModel copies only artists, cover, guid and names.
     */
    public ArrayList<SavedAlbumModel> convertOfflineAlbumsToArrayList(final ArrayList<OfflineAlbumModel> offlineAlbums) {
        ArrayList<SavedAlbumModel> savedAlbums = new ArrayList<>();
        for (OfflineAlbumModel obj : offlineAlbums) {
            if (obj != null) {
                savedAlbums.add(convertToSavedAlbumModel(obj));
            }
        }

        return savedAlbums;
    }

    /**
     * Keyed by playlist id, so if two offline playlists share an id, the later one in the list
     * wins.
     */
    public Map<Integer, CustomPlaylistModel> convertOfflineCustomPlaylistsToMap(final ArrayList<OfflineCustomPlaylistModel> offlinePlaylists) {
        Map<Integer, CustomPlaylistModel> savedPlaylists = new HashMap<>();
        for (OfflineCustomPlaylistModel obj : offlinePlaylists) {
            savedPlaylists.put(obj.getPlaylistId(), convertToCustomPlaylistModel(obj));
        }

        return savedPlaylists;
    }

    /**
     * Unlike the album and track variants, this one has no null check, so a null element throws.
     */
    public ArrayList<SavedStationModel> convertOfflineStationsToArrayList(final ArrayList<OfflineStationModel> offlineStations) {
        ArrayList<SavedStationModel> savedStations = new ArrayList<>();
        for (OfflineStationModel obj : offlineStations) {
            savedStations.add(convertToSavedStationModel(obj));
        }

        return savedStations;
    }

    public ArrayList<SavedTrackModel> convertOfflineTracksToArrayList(final ArrayList<OfflineTrackModel> offlineTracks) {
        ArrayList<SavedTrackModel> savedTracks = new ArrayList<>();
        for (OfflineTrackModel obj : offlineTracks) {
            if (obj != null) {
                savedTracks.add(convertToSavedTrackModel(obj));
            }
        }

        return savedTracks;
    }

    /**
     * The guid array keeps the list's order and has the same length as the list.
     */
    public String[] convertOfflineTracksToGuidArray(final ArrayList<OfflineTrackModel> offlineTracks) {
        String[] array = new String[offlineTracks.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = offlineTracks.get(i).getGuid();
        }

        return array;
    }

    /**
     * Builds exactly five buckets and files each liked track under its heart category. A category
     * outside 0–4 throws IndexOutOfBoundsException. For example, a row with type "liked3" goes
     * into bucket 3.
     */
    public ArrayList<ArrayList<LikedTrackModel>> convertOfflineTracksToLikedTracksList(final ArrayList<OfflineTrackModel> offlineTracks) {
        ArrayList<ArrayList<LikedTrackModel>> likedTracks = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            likedTracks.add(new ArrayList<LikedTrackModel>());
        }

        for (OfflineTrackModel obj : offlineTracks) {
            if (obj != null) {
                LikedTrackModel temp = convertToLikedTrackModel(obj);
                likedTracks.get(temp.getHeartCategory()).add(temp);
            }
        }

        return likedTracks;
    }

    /**
     * Only the guid and the two names are copied, so any other artist data is lost in the round
     * trip.
     */
    public ArtistModel convertToArtistModel(final OfflineArtistModel obj) {
        ArtistModel temp = new ArtistModel();
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());

        return temp;
    }

    /**
     * The songs argument is passed as null, so the result carries metadata and covers but no track
     * list.
     */
    public CustomPlaylistModel convertToCustomPlaylistModel(final OfflineCustomPlaylistModel obj) {
        return new CustomPlaylistModel(obj.getName(), obj.getPlaylistId(), obj.isPrivate(),
                obj.getUser(), obj.getOrder(), obj.getModifiedDate(), obj.getSongCount(), null,
                obj.getCovers());
    }

    public LikedTrackModel convertToLikedTrackModel(final OfflineTrackModel obj) {
        LikedTrackModel temp = new LikedTrackModel();
        temp.setAlbumGuid(obj.getAlbumGuid());

        ArrayList<ArtistModel> artistList = new ArrayList<>();
        for (OfflineArtistModel artist : obj.getArtists()) {
            artistList.add(convertToArtistModel(artist));
        }

        // The category is whatever follows "liked" in the type. "liked3".split("liked") yields
        // ["", "3"], giving 3. A type with nothing after "liked" leaves no index 1, and this
        // throws.
        temp.setHeartCategory(Integer.valueOf(obj.getTrackType().split("liked")[1]));
        // Every offline liked track is rebuilt with heart status 1, whatever its stored state was.
        temp.setHeartStatus(1);
        temp.setArtists(artistList);
        temp.setCoverURL(obj.getCoverImage());
        temp.setSongGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setAlbumNameAr(obj.getAlbumNameAr());
        temp.setAlbumNameEn(obj.getAlbumNameEn());

        return temp;
    }

    /**
     * The saved-album form has no tracks or dates, so the result has an empty track list.
     * saveAndReplaceOfflineAlbums copies the stored tracks back in when the album already exists.
     * The order argument becomes the sort key used by getAlbums.
     */
    public OfflineAlbumModel convertToOfflineAlbumModel(final SavedAlbumModel obj, int order) {
        OfflineAlbumModel temp = new OfflineAlbumModel();

        RealmList<OfflineArtistModel> artistList = new RealmList<>();
        for (ArtistModel artist : obj.getArtists()) {
            artistList.add(convertToOfflineArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setOrder(order);

        return temp;
    }

    /**
     * Tracks are converted with type "album" and order equal to their index in the search result,
     * so getTracksByOrder can page through them.
     */
    public OfflineAlbumModel convertToOfflineAlbumModel(final SearchAlbumModel obj, int order) {
        OfflineAlbumModel temp = new OfflineAlbumModel();

        RealmList<OfflineArtistModel> artistList = new RealmList<>();
        for (SearchArtistModel artist : obj.getArtistList()) {
            artistList.add(convertToOfflineArtistModel(artist));
        }

        RealmList<OfflineTrackModel> trackList = new RealmList<>();
        for (int i = 0; i < obj.getTrackList().size(); i++) {
            trackList.add(convertToOfflineTrackModel(obj.getTrackList().get(i), TRACK_TYPE_ALBUM, i));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getAlbumCover());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setPhysicalDate(obj.getPhysicalDate());
        temp.setReleaseDate(obj.getReleaseDate());
        temp.setTracks(trackList);
        temp.setOrder(order);

        return temp;
    }

    public OfflineArtistModel convertToOfflineArtistModel(final ArtistModel obj) {
        OfflineArtistModel temp = new OfflineArtistModel();
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());

        return temp;
    }

    public OfflineArtistModel convertToOfflineArtistModel(final SearchArtistModel obj) {
        OfflineArtistModel temp = new OfflineArtistModel();
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());

        return temp;
    }

    /**
     * Each track gets the type "custom_playlist:<id>". For example, playlist 42 yields
     * "custom_playlist:42", which deleteExpiredMedia later parses back with split(":")[1]. Covers
     * are copied only when present, so null covers leave the model's default.
     */
    public OfflineCustomPlaylistModel convertToOfflineCustomPlaylistModel(final CustomPlaylistModel obj) {
        OfflineCustomPlaylistModel temp = new OfflineCustomPlaylistModel();

        ArrayList<TrackModel> songList = obj.getSongs();
        RealmList<OfflineTrackModel> trackList = new RealmList<>();
        for (int i = 0; i < songList.size(); i++) {
            trackList.add(convertToOfflineTrackModel(songList.get(i), TRACK_TYPE_CUSTOM_PLAYLIST +
                    ":" + obj.getId(), i));
        }

        temp.setName(obj.getName());
        temp.setPlaylistId(obj.getId());
        temp.setPrivate(obj.isPrivate());
        temp.setUser(obj.getUser());
        temp.setOrder(obj.getOrder());
        temp.setModifiedDate(obj.getModifiedDate());
        temp.setSongCount(obj.getSongCount());

        if (obj.getCovers() != null) {
            temp.setCovers(obj.getCovers());
        }

        temp.setTracks(trackList);

        return temp;
    }

    /**
     * Tracks get the type "skippable_station:<station guid>". deleteExpiredMedia reads the guid
     * back after the colon, so the guid itself must not contain a colon.
     */
    public OfflineStationModel convertToOfflineStationModel(final PlaylistModel obj, int order) {
        OfflineStationModel temp = new OfflineStationModel();

        ArrayList<TrackModel> songList = obj.getTracks();
        RealmList<OfflineTrackModel> trackList = new RealmList<>();
        for (int i = 0; i < songList.size(); i++) {
            trackList.add(convertToOfflineTrackModel(songList.get(i), TRACK_TYPE_SKIPPABLE_STATION +
                    ":" + obj.getGuid(), i));
        }

        temp.setStationId(obj.getId());
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getName());
        temp.setNameEn(obj.getNameEn());
        temp.setName(obj.getName());
        temp.setTracks(trackList);
        temp.setSkippable(obj.isSkippable());
        temp.setTotalDuration(obj.getTotalDuration());
        temp.setOrder(order);

        return temp;
    }

    /**
     * The saved-station form has no tracks or total duration. saveAndReplaceOfflineStations keeps
     * the stored tracks when the station already exists.
     */
    public OfflineStationModel convertToOfflineStationModel(final SavedStationModel obj, int order) {
        OfflineStationModel temp = new OfflineStationModel();
        temp.setStationId(obj.getStationId());
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setName(obj.getName());
        temp.setSkippable(obj.isSkippable());
        temp.setOrder(order);

        return temp;
    }

    /**
     * Liked tracks carry no streaming URL or ad flag, so those fields keep their model defaults.
     * The caller chooses the type, "liked" plus the heart category in
     * saveAndReplaceOfflineLikedTracks.
     */
    public OfflineTrackModel convertToOfflineTrackModel(final LikedTrackModel obj, String trackType, int order) {
        OfflineTrackModel temp = new OfflineTrackModel();
        temp.setAlbumGuid(obj.getAlbumGuid());

        RealmList<OfflineArtistModel> artistList = new RealmList<>();
        for (ArtistModel artist : obj.getArtists()) {
            artistList.add(convertToOfflineArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverURL());
        temp.setGuid(obj.getSongGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setAlbumNameAr(obj.getAlbumNameAr());
        temp.setAlbumNameEn(obj.getAlbumNameEn());
        temp.setTrackType(trackType);
        temp.setOrder(order);

        return temp;
    }

    /**
     * Copies the streaming URL and the ad flag as well, unlike the liked and search variants.
     */
    public OfflineTrackModel convertToOfflineTrackModel(final SavedTrackModel obj, String trackType, int order) {
        OfflineTrackModel temp = new OfflineTrackModel();
        temp.setAlbumGuid(obj.getAlbumGuid());

        RealmList<OfflineArtistModel> artistList = new RealmList<>();
        for (ArtistModel artist : obj.getArtists()) {
            artistList.add(convertToOfflineArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setStreamingURL(obj.getStreamingURL());
        temp.setAlbumNameAr(obj.getAlbumNameAr());
        temp.setAlbumNameEn(obj.getAlbumNameEn());
        temp.setAd(obj.isAd());
        temp.setTrackType(trackType);
        temp.setOrder(order);

        return temp;
    }

    /**
     * The search model uses different getter names (getAlbumGUID, getCoverArt, getAlbumAr and
     * getAlbumEn) for the same fields. It has no streaming URL or ad flag.
     */
    public OfflineTrackModel convertToOfflineTrackModel(final SearchTrackModel obj, String trackType, int order) {
        OfflineTrackModel temp = new OfflineTrackModel();
        temp.setAlbumGuid(obj.getAlbumGUID());

        RealmList<OfflineArtistModel> artistList = new RealmList<>();
        for (SearchArtistModel artist : obj.getArtists()) {
            artistList.add(convertToOfflineArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverArt());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setAlbumNameAr(obj.getAlbumAr());
        temp.setAlbumNameEn(obj.getAlbumEn());
        temp.setTrackType(trackType);
        temp.setOrder(order);

        return temp;
    }

    /**
     * Used for album, station and playlist track lists. The order argument is the track's position
     * in its parent list.
     */
    public OfflineTrackModel convertToOfflineTrackModel(final TrackModel obj, String trackType, int order) {
        OfflineTrackModel temp = new OfflineTrackModel();
        temp.setAlbumGuid(obj.getAlbumGuid());

        RealmList<OfflineArtistModel> artistList = new RealmList<>();
        for (ArtistModel artist : obj.getArtists()) {
            artistList.add(convertToOfflineArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setStreamingURL(obj.getStreamingURL());
        temp.setAlbumNameAr(obj.getAlbumNameAr());
        temp.setAlbumNameEn(obj.getAlbumNameEn());
        temp.setAd(obj.isAd());
        temp.setTrackType(trackType);
        temp.setOrder(order);

        return temp;
    }

    /**
     * Drops the tracks, the download flag and the dates. Only the display data survives.
     */
    public SavedAlbumModel convertToSavedAlbumModel(final OfflineAlbumModel obj) {
        SavedAlbumModel temp = new SavedAlbumModel();

        ArrayList<ArtistModel> artistList = new ArrayList<>();
        for (OfflineArtistModel artist : obj.getArtists()) {
            artistList.add(convertToArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());

        return temp;
    }

    /**
     * The skippable flag, the track list and the order are not copied back.
     */
    public SavedStationModel convertToSavedStationModel(final OfflineStationModel obj) {
        SavedStationModel temp = new SavedStationModel();
        temp.setStationId(obj.getStationId());
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setName(obj.getName());

        return temp;
    }

    public SavedTrackModel convertToSavedTrackModel(final OfflineTrackModel obj) {
        SavedTrackModel temp = new SavedTrackModel();
        temp.setAlbumGuid(obj.getAlbumGuid());

        ArrayList<ArtistModel> artistList = new ArrayList<>();
        for (OfflineArtistModel artist : obj.getArtists()) {
            artistList.add(convertToArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setStreamingURL(obj.getStreamingURL());
        temp.setAlbumNameAr(obj.getAlbumNameAr());
        temp.setAlbumNameEn(obj.getAlbumNameEn());
        temp.setAd(obj.isAd());

        return temp;
    }

    /**
     * Unlike convertToSavedAlbumModel, this also converts the stored track list, so the result can
     * be shown as a full album.
     */
    public SearchAlbumModel convertToSearchAlbumModel(final OfflineAlbumModel obj) {
        SearchAlbumModel temp = new SearchAlbumModel();

        ArrayList<SearchArtistModel> artistList = new ArrayList<>();
        for (OfflineArtistModel artist : obj.getArtists()) {
            artistList.add(convertToSearchArtistModel(artist));
        }

        ArrayList<SearchTrackModel> trackList = new ArrayList<>();
        for (OfflineTrackModel track : obj.getTracks()) {
            trackList.add(convertToSearchTrackModel(track));
        }

        temp.setArtistList(artistList);
        temp.setAlbumCover(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setPhysicalDate(obj.getPhysicalDate());
        temp.setReleaseDate(obj.getReleaseDate());
        temp.setTrackList(trackList);

        return temp;
    }

    public SearchArtistModel convertToSearchArtistModel(final OfflineArtistModel obj) {
        SearchArtistModel temp = new SearchArtistModel();
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());

        return temp;
    }

    public SearchTrackModel convertToSearchTrackModel(final OfflineTrackModel obj) {
        SearchTrackModel temp = new SearchTrackModel();
        temp.setAlbumGUID(obj.getAlbumGuid());

        ArrayList<SearchArtistModel> artistList = new ArrayList<>();
        for (OfflineArtistModel artist : obj.getArtists()) {
            artistList.add(convertToSearchArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverArt(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setAlbumAr(obj.getAlbumNameAr());
        temp.setAlbumEn(obj.getAlbumNameEn());

        return temp;
    }

    /**
     * Rebuilds a playable station from the stored tracks. Names are taken from getName only, so
     * the Arabic and English name fields are not carried over.
     */
    public PlaylistModel convertToStationModel(final OfflineStationModel obj) {
        PlaylistModel temp = new PlaylistModel();
        ArrayList<TrackModel> trackList = new ArrayList<>();

        for (OfflineTrackModel track : obj.getTracks()) {
            trackList.add(convertToTrackModel(track));
        }

        temp.setTracks(trackList);
        temp.setName(obj.getName());
        temp.setGuid(obj.getGuid());
        temp.setCoverImage(obj.getCoverImage());
        temp.setTotalDuration(obj.getTotalDuration());
        temp.setId(obj.getStationId());
        temp.setSkippable(obj.isSkippable());

        return temp;
    }

    /**
     * Streaming URL and ad flag are carried back, so a stored track can be handed to code that
     * expects an online TrackModel.
     */
    public TrackModel convertToTrackModel(final OfflineTrackModel obj) {
        TrackModel temp = new TrackModel();
        temp.setAlbumGuid(obj.getAlbumGuid());

        ArrayList<ArtistModel> artistList = new ArrayList<>();
        for (OfflineArtistModel artist : obj.getArtists()) {
            artistList.add(convertToArtistModel(artist));
        }

        temp.setArtists(artistList);
        temp.setCoverImage(obj.getCoverImage());
        temp.setGuid(obj.getGuid());
        temp.setNameAr(obj.getNameAr());
        temp.setNameEn(obj.getNameEn());
        temp.setStreamingURL(obj.getStreamingURL());
        temp.setAlbumNameAr(obj.getAlbumNameAr());
        temp.setAlbumNameEn(obj.getAlbumNameEn());
        temp.setAd(obj.isAd());

        return temp;
    }

    /**
     * The album must already be stored under this guid. findFirst returns null otherwise, and the
     * delete call then fails.
     */
    public void deleteAlbum(final OfflineAlbumModel obj) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Realm realmInstance = Realm.getDefaultInstance();
                OfflineAlbumModel copy = realmInstance.where(OfflineAlbumModel.class).equalTo(
                        "guid", obj.getGuid()).findFirst();
                copy.deleteFromRealm();
            }
        });
    }

    /**
     * Matches by guid with a single "in" query. An empty list leaves the transaction empty.
     */
    public void deleteAlbums(final RealmList<OfflineAlbumModel> albums) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (albums.size() > 0) {
                    String[] guids = new String[albums.size()];

                    for (int i = 0; i < guids.length; i++) {
                        guids[i] = albums.get(i).getGuid();
                    }

                    RealmResults<OfflineAlbumModel> results = Realm.getDefaultInstance().where(
                            OfflineAlbumModel.class).in("guid", guids).findAll();

                    if (results != null && results.isValid()) {
                        results.deleteAllFromRealm();
                    }
                }
            }
        });
    }

    /**
     * The playlist must already be stored under this id. findFirst returns null otherwise.
     */
    public void deleteCustomPlaylist(final OfflineCustomPlaylistModel obj) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Realm realmInstance = Realm.getDefaultInstance();
                OfflineCustomPlaylistModel copy = realmInstance.where(OfflineCustomPlaylistModel.class).
                        equalTo("playlistId", obj.getPlaylistId()).findFirst();
                copy.deleteFromRealm();
            }
        });
    }

    /**
     * Matches by playlistId with one "in" query. Only rows that exist are deleted, and missing ids
     * are ignored.
     */
    public void deleteCustomPlaylists(final RealmList<OfflineCustomPlaylistModel> playlists) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (playlists.size() > 0) {
                    Integer[] ids = new Integer[playlists.size()];

                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = playlists.get(i).getPlaylistId();
                    }

                    RealmResults<OfflineCustomPlaylistModel> results = Realm.getDefaultInstance().where(
                            OfflineCustomPlaylistModel.class).in("playlistId", ids).findAll();

                    if (results != null && results.isValid()) {
                        results.deleteAllFromRealm();
                    }
                }
            }
        });
    }

    // download status removed, deletion listeners notified
    public void deleteDownloadedTrack(final String trackGuid, final String trackType) {
        // The track must be stored, because getTrack returns null otherwise. Only the database
        // flag is cleared here. The audio file stays on disk until the orphan scan at the end of
        // the next deleteExpiredMedia run, which finds no downloaded track that refers to it.
        final OfflineTrackModel tempTrack = getTrack(trackGuid, trackType);
        tempTrack.setDownloaded(false);
        tempTrack.setDateDownloaded(-1);
        updateTrackInDb(tempTrack);
        notifyAllDeletionListeners(trackGuid, true);
    }

    /*
    deletes downloaded tracks whose expiry time has passed, and resets the download
    status of tracks whose parent or audio file is missing.
    */
    public void deleteExpiredMedia() {
        // The rows are copied out of Realm so they can be changed outside a transaction and
        // written back one by one through updateTrackInDb.
        RealmResults<OfflineTrackModel> results = Realm.getDefaultInstance().where(OfflineTrackModel.class).
                equalTo("downloaded", true).findAll();
        final ArrayList<OfflineTrackModel> downloadedTracks = new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(results));

        for (OfflineTrackModel track : downloadedTracks) {
            // The window depends on the stored subscription type. For example, a track downloaded
            // at D with type 3 expires at D + 7 × 86,400,000 = D + 604,800,000 ms.
            long expiryTime;
            if (Managers.getPreferencesManager().getSubscriptionType() == 2) {
                if (!Managers.getSubscriptionManager().isWeeklySubscription(
                        Managers.getPreferencesManager().getSubscribedSKU())) {
                    expiryTime = track.getDateDownloaded() + TimeUnit.DAYS.toMillis(EXPIRY_DAYS);
                } else {
                    expiryTime = track.getDateDownloaded() + TimeUnit.DAYS.toMillis(EXPIRY_DAYS_WEEKLY);
                }
            } else if (Managers.getPreferencesManager().getSubscriptionType() == 3 ||
                    Managers.getPreferencesManager().getSubscriptionType() == 4) {
                expiryTime = track.getDateDownloaded() + TimeUnit.DAYS.toMillis(EXPIRY_DAYS_SNEAK_PEEK);
            } else {
                expiryTime = track.getDateDownloaded() + TimeUnit.DAYS.toMillis(EXPIRY_DAYS_UNSUBSCRIBED);
            }
            // getOfflineStorageDirectory ends in "/", so this path is "<dir><guid>.mza".
            File audioFile = new File(getOfflineStorageDirectory() + track.getGuid() + AUDIO_FILE_EXTENSION);
            // expired
            if (System.currentTimeMillis() >= expiryTime) {
                // download status removed
                track.setDownloaded(false);
                // A date of -1 is the "not downloaded" value that deleteDownloadedTrack also
                // writes.
                track.setDateDownloaded(-1);
                updateTrackInDb(track);

                if (audioFile.exists()) {
                    if (audioFile.delete()) {
                        logger.info("Deleted expired media: " + audioFile.getName());
                    } else {
                        logger.error("Couldn't delete expired media: " + audioFile.getName());
                    }
                }

                // The cover is shared by the whole album. It is deleted only when no other
                // downloaded track still uses the same album guid.
                File imageFile = new File(getOfflineStorageDirectory() + track.getAlbumGuid() + IMAGE_FILE_EXTENSION);
                if (imageFile.exists() && !isAlbumCoverInUse(track.getAlbumGuid())) {
                    if (imageFile.delete()) {
                        logger.info("Deleted expired media: " + imageFile.getName());
                    } else {
                        logger.error("Couldn't delete expired media: " + imageFile.getName());
                    }
                }
            } else {
                // A track that is not expired is still reset when its parent album, station or
                // playlist is no longer stored, or when its audio file is gone. The station guid
                // and playlist id come from after the colon, so "custom_playlist:42" gives 42. The
                // file is left here, and the orphan scan below removes it.
                if ((track.getTrackType().contains(TRACK_TYPE_ALBUM) && getAlbum(track.getAlbumGuid()) == null) ||
                        (track.getTrackType().contains(TRACK_TYPE_SKIPPABLE_STATION) &&
                    getStation(track.getTrackType().split(":")[1]) == null) ||
                        (track.getTrackType().contains(TRACK_TYPE_CUSTOM_PLAYLIST) &&
                    getCustomPlaylist(Integer.parseInt(track.getTrackType().split(":")[1])) == null) ||
                        !audioFile.exists()) {
                    track.setDownloaded(false);
                    track.setDateDownloaded(-1);
                    updateTrackInDb(track);
                }
            }
        }

        // clears the offline media directory of files no downloaded track refers to
        deleteOrphanedMedia();
    }

    /**
     * The station must already be stored under this guid. findFirst returns null otherwise.
     */
    public void deleteStation(final OfflineStationModel obj) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Realm realmInstance = Realm.getDefaultInstance();
                OfflineStationModel copy = realmInstance.where(OfflineStationModel.class).equalTo(
                        "guid", obj.getGuid()).findFirst();
                copy.deleteFromRealm();
            }
        });
    }

    /**
     * Matches by guid with a single "in" query. An empty list leaves the transaction empty.
     */
    public void deleteStations(final RealmList<OfflineStationModel> stations) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (stations.size() > 0) {
                    String[] guids = new String[stations.size()];

                    for (int i = 0; i < guids.length; i++) {
                        guids[i] = stations.get(i).getGuid();
                    }

                    RealmResults<OfflineStationModel> results = Realm.getDefaultInstance().where(
                            OfflineStationModel.class).in("guid", guids).findAll();

                    if (results != null && results.isValid()) {
                        results.deleteAllFromRealm();
                    }
                }
            }
        });
    }

    /**
     * Deletes only the first row whose type contains the given type and whose guid matches. A
     * missing row is ignored.
     */
    public void deleteTrack(final OfflineTrackModel obj) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                OfflineTrackModel copy = Realm.getDefaultInstance().where(OfflineTrackModel.class)
                        .contains("trackType", obj.getTrackType())
                        .equalTo("guid", obj.getGuid())
                        .findFirst();

                if (copy != null && copy.isValid()) {
                    copy.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Rows are matched by their id field and by a type that contains the given type. Callers pass
     * detached copies, so only their ids matter here.
     */
    public void deleteTracks(final RealmList<OfflineTrackModel> tracks, final String trackType) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (tracks.size() > 0) {
                    String[] ids = new String[tracks.size()];

                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = tracks.get(i).getId();
                    }

                    RealmResults<OfflineTrackModel> results = Realm.getDefaultInstance().where(
                            OfflineTrackModel.class).contains("trackType", trackType).in("id", ids).findAll();

                    if (results != null && results.isValid()) {
                        results.deleteAllFromRealm();
                    }
                }
            }
        });
    }

    /**
     * Because the match uses contains, "liked" removes rows of every heart category, and
     * "skippable_station" removes tracks of every station.
     */
    public void deleteTracksByType(final String trackType) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(OfflineTrackModel.class).contains("trackType", trackType).
                        findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Either shows the cellular dialog, which calls back here, or starts the downloads. For each
     * track it fetches fresh song data, then queues one audio download and, for the first response
     * of each album, one cover download.
     */
    public void downloadAudioFiles(final Activity activity, final ArrayList<TrackModel> toBeDownloaded, final String trackType) {
        ConnectivityManager cm = (ConnectivityManager) PartnerApplication.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The dialog is shown only when cellular downloads are not allowed and Wi-Fi is missing or
        // not connected. Being connected to Wi-Fi skips the preference entirely.
        if (!Managers.getPreferencesManager().isDownloadUsingCellular() &&
                (wifi == null || !wifi.isConnected())) {
            showDownloadUsingCellularDialog(activity, toBeDownloaded, trackType);
        } else {
            displayDownloadingToast(activity);
            // Keyed by album guid, so an album with several tracks in the batch gets one entry.
            // Its cover is then downloaded once, with whichever track's response arrives first.
            final Map<String, TrackModel> mappedIds = new HashMap<>();
            for (int i = 0; i < toBeDownloaded.size(); i++) {
                mappedIds.put(toBeDownloaded.get(i).getAlbumGuid(), toBeDownloaded.get(i));
            }

            for (TrackModel track : toBeDownloaded) {
                // The limit counts rows already marked downloaded, checked before each request.
                // Once 1000 are reached, a toast is shown and the rest of the batch is skipped.
                if (getDownloadedTracks("") != null && getDownloadedTracks("").size() >= MAX_DOWNLOADED_TRACKS) {
                    Toast.makeText(PartnerApplication.getContext(), PartnerApplication.
                            getContext().getString(R.string.max_offline_track_limit_reached),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // random id for the audio download thread; its album cover thread uses the next id
                final int randomId = (new Random(System.currentTimeMillis()).nextInt());
                // fetches the track again and downloads it once the response arrives
                Managers.getSongManager().getSongByGuid(track.getGuid(), track.getAlbumGuid(), new GetSongManager.GetSongResponseListener() {
                    // None of the failure callbacks reports anything, so listeners and the
                    // downloading set are not told when a fetch fails.
                    @Override
                    public void networkUnavailable() {
                    }

                    @Override
                    public void onSneakPeekExpired() {
                    }

                    @Override
                    public void onGetSongResponseListenerFailure(String message) {
                    }

                    @Override
                    public void onGetSongResponseListenerSuccess(TrackModel songModel) {
                        // Each audio download is queued as soon as its song response arrives. new
                        // Handler() binds to the looper of the thread delivering this callback,
                        // which must therefore have one.
                        downloadExecutor.execute(new FileDownloaderThread(
                                randomId, songModel, trackType, FileDownloaderThread.FILE_TYPE_AUDIO, new Handler()));
                        // The cover thread gets randomId + 1 and FILE_TYPE_IMAGE. The id wraps to
                        // Integer.MIN_VALUE when randomId is Integer.MAX_VALUE.
                        if (mappedIds.containsKey(songModel.getAlbumGuid())) {
                            downloadExecutor.execute(new FileDownloaderThread(
                                    (randomId + 1), songModel, trackType, FileDownloaderThread.FILE_TYPE_IMAGE, new Handler()));
                            // Removing the album guid stops later tracks of the same album from
                            // queuing a second cover download.
                            mappedIds.remove(songModel.getAlbumGuid());
                        }
                    }

                    @Override
                    public void onGetSongResponseListenerSuccess(Map<String, TrackModel> songModels) {
                    }
                }, 0);
            }
        }
    }

    /**
     * Returns a detached copy, so changes to it reach the database only through updateAlbumInDb or
     * updateAlbumsInDb. The query is run twice: once to test for null and once to copy.
     */
    public OfflineAlbumModel getAlbum(final String albumGuid) {
        RealmQuery<OfflineAlbumModel> query = Realm.getDefaultInstance().where(OfflineAlbumModel.class);
        query.equalTo("guid", albumGuid);
        if (query.findFirst() == null) {
            return null;
        } else {
            return Realm.getDefaultInstance().copyFromRealm(query.findFirst());
        }
    }

    /**
     * Sorted by the order field that the saveAndReplace methods set from the online list position.
     */
    public ArrayList<OfflineAlbumModel> getAlbums() {
        RealmQuery<OfflineAlbumModel> query = Realm.getDefaultInstance().where(OfflineAlbumModel.class);
        return new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(query.findAll().sort("order")));
    }

    /**
     * The path returned always ends in a separator. Callers add another one before their folder
     * name, which the file system reads as a single separator.
     */
    public String getBaseOfflineStorageDirectory() {
        String cacheLocation;
        // external files dir, unless external storage is removable and not mounted
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            // External app storage is chosen when it is mounted or built in. Otherwise internal
            // app files are used, so the offline folders move with this choice.
            cacheLocation = PartnerApplication.getContext().getExternalFilesDir(null).getPath();
        } else {
            cacheLocation = PartnerApplication.getContext().getFilesDir().getPath();
        }

        return cacheLocation + File.separator;
    }

    /**
     * Returns a detached copy, or null when no playlist has this id.
     */
    public OfflineCustomPlaylistModel getCustomPlaylist(final int playlistId) {
        RealmQuery<OfflineCustomPlaylistModel> query = Realm.getDefaultInstance().where(OfflineCustomPlaylistModel.class);
        query.equalTo("playlistId", playlistId);
        if (query.findFirst() == null) {
            return null;
        } else {
            return Realm.getDefaultInstance().copyFromRealm(query.findFirst());
        }
    }

    public String getCustomPlaylistImagesOfflineStorageDirectory() {
        // mkdir creates only the last folder, so the base directory must already exist.
        String dirPath = getBaseOfflineStorageDirectory() + File.separator + "cpImages/";
        File dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dirPath;
    }

    /**
     * Sorted by the order field that comes from the online playlist.
     */
    public ArrayList<OfflineCustomPlaylistModel> getCustomPlaylists() {
        RealmQuery<OfflineCustomPlaylistModel> query = Realm.getDefaultInstance().where(OfflineCustomPlaylistModel.class);
        return new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(query.findAll().sort("order")));
    }

    /**
     * A null or empty type returns downloaded tracks of every type. Because order is a position
     * within each parent list, tracks from different lists interleave in the sorted result.
     */
    public ArrayList<OfflineTrackModel> getDownloadedTracks(final String trackType) {
        RealmQuery<OfflineTrackModel> query = Realm.getDefaultInstance().where(OfflineTrackModel.class);
        if (trackType != null && !trackType.equals("")) {
            query.contains("trackType", trackType);
        }
        query.equalTo("downloaded", true);
        return new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(query.findAll().sort("order")));
    }

    /*
    gets the path of the offline storage directory,
    creating the directory if it doesn't exist.
     */
    public String getOfflineStorageDirectory() {
        // Audio and cover files share this one folder, told apart only by their extensions.
        String dirPath = getBaseOfflineStorageDirectory() + File.separator + "offlineMedia/";
        File dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dirPath;
    }

    /**
     * Looks up by numeric station id; the overload below looks up by guid. Both return detached
     * copies or null.
     */
    public OfflineStationModel getStation(final int stationId) {
        RealmQuery<OfflineStationModel> query = Realm.getDefaultInstance().where(OfflineStationModel.class);
        query.equalTo("stationId", stationId);
        if (query.findFirst() == null) {
            return null;
        } else {
            return Realm.getDefaultInstance().copyFromRealm(query.findFirst());
        }
    }

    public OfflineStationModel getStation(final String stationGuid) {
        RealmQuery<OfflineStationModel> query = Realm.getDefaultInstance().where(OfflineStationModel.class);
        query.equalTo("guid", stationGuid);
        if (query.findFirst() == null) {
            return null;
        } else {
            return Realm.getDefaultInstance().copyFromRealm(query.findFirst());
        }
    }

    public String getStationImagesOfflineStorageDirectory() {
        String dirPath = getBaseOfflineStorageDirectory() + File.separator + "stImages/";
        File dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dirPath;
    }

    public ArrayList<OfflineStationModel> getStations() {
        RealmQuery<OfflineStationModel> query = Realm.getDefaultInstance().where(OfflineStationModel.class);
        return new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(query.findAll().sort("order")));
    }

    /**
     * The type filter uses contains, so "liked" finds the first liked row of any category with
     * this guid.
     */
    public OfflineTrackModel getTrack(final String trackGuid, final String trackType) {
        RealmQuery<OfflineTrackModel> query = Realm.getDefaultInstance().where(OfflineTrackModel.class);
        query.equalTo("guid", trackGuid);
        if (trackType != null && !trackType.equals("")) {
            query.contains("trackType", trackType);
        }
        if (query.findFirst() == null) {
            return null;
        } else {
            return Realm.getDefaultInstance().copyFromRealm(query.findFirst());
        }
    }

    /**
     * Filters the album's embedded track list by its stored downloaded flag. It returns null when
     * the album is not stored and an empty list when no track matches.
     */
    public ArrayList<OfflineTrackModel> getTracksByAlbum(final String albumGuid, final boolean isDownloaded) {
        OfflineAlbumModel parent = Managers.getOfflineModeManager().getAlbum(albumGuid);
        if (parent == null) {
            return null;
        }

        ArrayList<OfflineTrackModel> temp = new ArrayList<>(parent.getTracks());
        ArrayList<OfflineTrackModel> selectedOfflineTracks = new ArrayList<>();

        for (OfflineTrackModel tempTrack : temp) {
            if (tempTrack.isDownloaded() == isDownloaded) {
                selectedOfflineTracks.add(tempTrack);
            }
        }

        return selectedOfflineTracks;
    }

    /**
     * Unlike the album and station variants, a missing playlist yields an empty list rather than
     * null.
     */
    public ArrayList<OfflineTrackModel> getTracksByCustomPlaylist(final int cpId, final boolean isDownloaded) {
        ArrayList<OfflineTrackModel> temp = (getCustomPlaylist(cpId) != null) ?
                new ArrayList<>(getCustomPlaylist(cpId).getTracks()) : new ArrayList<OfflineTrackModel>();
        ArrayList<OfflineTrackModel> selectedOfflineTracks = new ArrayList<>();

        for (OfflineTrackModel tempTrack : temp) {
            if (tempTrack.isDownloaded() == isDownloaded) {
                selectedOfflineTracks.add(tempTrack);
            }
        }

        return selectedOfflineTracks;
    }

    /**
     * Both bounds are inclusive, so orders 0 to 9 return up to ten tracks of each matching type.
     * Downloaded state is not filtered.
     */
    public ArrayList<OfflineTrackModel> getTracksByOrder(final String trackType, final int fromOrder, final int toOrder) {
        RealmQuery<OfflineTrackModel> query = Realm.getDefaultInstance().where(OfflineTrackModel.class);
        if (trackType != null && !trackType.equals("")) {
            query.contains("trackType", trackType);
        }

        query.greaterThanOrEqualTo("order", fromOrder);
        query.lessThanOrEqualTo("order", toOrder);
        return new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(query.findAll().sort("order")));
    }

    /**
     * Returns null when the station is not stored. clearStationImagesDirectory relies on that.
     */
    public ArrayList<OfflineTrackModel> getTracksByStation(final String stationGuid, final boolean isDownloaded) {
        OfflineStationModel parent = Managers.getOfflineModeManager().getStation(stationGuid);
        if (parent == null) {
            return null;
        }

        ArrayList<OfflineTrackModel> temp = new ArrayList<>(parent.getTracks());
        ArrayList<OfflineTrackModel> selectedOfflineTracks = new ArrayList<>();

        for (OfflineTrackModel tempTrack : temp) {
            if (tempTrack.isDownloaded() == isDownloaded) {
                selectedOfflineTracks.add(tempTrack);
            }
        }

        return selectedOfflineTracks;
    }

    /**
     * Returns rows whatever their downloaded state. The saveAndReplace methods use this to see
     * every stored row of a type.
     */
    public ArrayList<OfflineTrackModel> getTracksByType(final String trackType) {
        RealmQuery<OfflineTrackModel> query = Realm.getDefaultInstance().where(OfflineTrackModel.class);

        if (trackType != null && !trackType.equals("")) {
            query.contains("trackType", trackType);
        }
        return new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(query.findAll().sort("order")));
    }

    /**
     * Lists by class the activities that may open while offline. An activity of any other class
     * gets false.
     */
    public boolean isActivityAllowedOffline(final Activity activity) {
        return activity instanceof MenuActivity || activity instanceof PlayerActivity ||
                activity instanceof CustomPlaylistActivity || activity instanceof TrackOptionsActivity ||
                activity instanceof SettingsActivity || activity instanceof UserProfileActivity ||
                activity instanceof IdentityActivity;
    }

    public boolean isForcedOfflineModeEnabled() {
        return forcedOfflineModeEnabled;
    }

    public boolean isOfflineModeEnabled() {
        return offlineModeEnabled;
    }

    /**
     * Scans downloaded tracks whose type contains the given type. An empty type checks across all
     * types.
     */
    public boolean isTrackDownloaded(final String guid, final String trackType) {
        ArrayList<OfflineTrackModel> temp = getDownloadedTracks(trackType);

        for (OfflineTrackModel track : temp) {
            if (track.getGuid().equals(guid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks for an exact "guid:type" key, unlike the database lookups, which use contains.
     * "liked" therefore does not match a key stored as "liked2".
     */
    public boolean isTrackDownloading (final String trackGuid, final String trackType) {
        return currentlyDownloadingTracks.contains(trackGuid + ":" + trackType);
    }

    /**
     * True if any track in the list is in the downloading set under its own stored type.
     */
    public boolean isTrackDownloading(final ArrayList<OfflineTrackModel> tracks) {
        for (OfflineTrackModel track : tracks) {
            if (currentlyDownloadingTracks.contains(track.getGuid() + ":" + track.getTrackType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain linear scan of a fixed list of allowed view ids.
     */
    public boolean isViewAllowedOffline(final int viewId) {
        int[] offlineAllowedViewIds = {2, 6, 36, 34, 14, 17, 19, 32, 38, 22, 13, 4};

        for (int allowedViewId : offlineAllowedViewIds) {
            if (allowedViewId == viewId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Listeners are called in map iteration order, which a HashMap does not fix.
     */
    public void notifyAllDeletionListeners(final String trackGuid, final boolean success) {
        for (Map.Entry<String, DeletionListener> entry : deletionListeners.entrySet()) {
            if (success) {
                entry.getValue().onDeletionSuccess(trackGuid);
            } else {
                entry.getValue().onDeletionFailure(trackGuid);
            }
        }
    }

    /**
     * Each listener gets either the success or the failure callback, never both, with the same
     * track and type.
     */
    public void notifyAllDownloadFinishedListeners(final TrackModel track, final String trackType, final boolean success) {
        for (Map.Entry<String, DownloadListener> entry : downloadListeners.entrySet()) {
            if (success) {
                entry.getValue().onDownloadFinishedSuccess(track, trackType);
            } else {
                entry.getValue().onDownloadFinishedFailure(track, trackType);
            }
        }
    }

    /**
     * The progress argument reaches listeners unchanged.
     */
    public void notifyAllDownloadingListeners(final TrackModel track, final int progress, final String trackType) {
        for (Map.Entry<String, DownloadListener> entry : downloadListeners.entrySet()) {
            entry.getValue().onDownloading(track, progress, trackType);
        }
    }

    // resets the expiry time for all downloaded tracks.
    public void refreshOfflineTracksExpiry() {
        // Sets every downloaded track's date to now, so each one's window starts again. Under the
        // 30-day window, a track then expires 2,592,000,000 ms from this moment.
        RealmResults<OfflineTrackModel> results = Realm.getDefaultInstance().where(OfflineTrackModel.class)
                .equalTo("downloaded", true).findAll();
        final ArrayList<OfflineTrackModel> downloadedTracks = new ArrayList<>(Realm.getDefaultInstance().copyFromRealm(results));

        for (OfflineTrackModel track : downloadedTracks) {
            track.setDateDownloaded(System.currentTimeMillis());
            updateTrackInDb(track);
        }
    }

    /**
     * Removing an unknown identifier does nothing.
     */
    public void removeDownloadListener(String userIdentifier) {
        if (downloadListeners.containsKey(userIdentifier)) {
            downloadListeners.remove(userIdentifier);
        }
    }

    /**
     * Removing a key that is not present does nothing. The type must be the same full string that
     * was passed to addDownloadingTrack.
     */
    public void removeDownloadingTrack(final String trackGuid, String trackType) {
        if (currentlyDownloadingTracks.contains(trackGuid + ":" + trackType)) {
            currentlyDownloadingTracks.remove(trackGuid + ":" + trackType);
        }
    }

    /**
     * Albums stored but absent from the online list are deleted first. The rest are rebuilt from
     * the online data with order equal to their list index. Stored copies are then deleted and the
     * rebuilt objects written, so the stored tracks and download data pass to the new object.
     */
    public void saveAndReplaceOfflineAlbums(final ArrayList<SavedAlbumModel> onlineAlbums) {
        ArrayList<OfflineAlbumModel> offlineAlbums = getAlbums();
        RealmList<OfflineAlbumModel> toBeDeleted = new RealmList<>();

        for (OfflineAlbumModel offlineObj : offlineAlbums) {
            boolean exists = false;
            for (SavedAlbumModel onlineObj : onlineAlbums) {
                if (onlineObj.getGuid().equals(offlineObj.getGuid())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                toBeDeleted.add(offlineObj);
            }
        }

        // Albums are matched by guid.
        deleteAlbums(toBeDeleted);

        RealmList<OfflineAlbumModel> storedCopiesToReplace = new RealmList<>();
        RealmList<OfflineAlbumModel> toBeAdded = new RealmList<>();
        for (int i = 0; i < onlineAlbums.size(); i++) {
            // The rebuilt album has no tracks, because the saved-album form carries none. The
            // matching branch below supplies them.
            OfflineAlbumModel temp = convertToOfflineAlbumModel(onlineAlbums.get(i), i);
            OfflineAlbumModel obj = null;

            for (OfflineAlbumModel offlineAlbum : offlineAlbums) {
                if (temp.getGuid().equals(offlineAlbum.getGuid())) { // the album is already stored--keep its download info and tracks.
                    temp.setDownloaded(offlineAlbum.isDownloaded());
                    temp.setDateDownloaded(offlineAlbum.getDateDownloaded());
                    temp.setTracks(offlineAlbum.getTracks());
                    obj = offlineAlbum;
                    break;
                }
            }

            // stored copies are deleted, then the new objects are written.
            if (obj != null) {
                storedCopiesToReplace.add(obj);
            }

            toBeAdded.add(temp);
        }

        // updateAlbumsInDb then copies each track's downloaded flag and date from rows still
        // stored with type "album" before writing.
        deleteAlbums(storedCopiesToReplace);
        updateAlbumsInDb(toBeAdded);
    }

    /**
     * Follows the same steps as the album version, but matches playlists by id and keys the online
     * data by id. Images of playlists absent from the map are removed first.
     */
    public void saveAndReplaceOfflineCustomPlaylists(final Map<Integer, CustomPlaylistModel> onlinePlaylists) {
        ArrayList<OfflineCustomPlaylistModel> offlinePlaylists = getCustomPlaylists();

        // images of playlists not in the given map are cleared.
        clearCustomPlaylistImagesDirectory(onlinePlaylists);

        RealmList<OfflineCustomPlaylistModel> toBeDeleted = new RealmList<>();
        for (OfflineCustomPlaylistModel obj : offlinePlaylists) {
            if (!onlinePlaylists.containsKey(obj.getPlaylistId())) {
                toBeDeleted.add(obj);
            }
        }

        deleteCustomPlaylists(toBeDeleted);

        RealmList<OfflineCustomPlaylistModel> storedCopiesToReplace = new RealmList<>();
        RealmList<OfflineCustomPlaylistModel> toBeAdded = new RealmList<>();

        for (Map.Entry<Integer, CustomPlaylistModel> onlineObj : onlinePlaylists.entrySet()) {
            // The converted playlist carries tracks built from the online songs. For a playlist
            // already stored, these are replaced by the stored tracks below.
            OfflineCustomPlaylistModel temp = convertToOfflineCustomPlaylistModel(onlineObj.getValue());
            OfflineCustomPlaylistModel obj = null;

            for (OfflineCustomPlaylistModel offlinePlaylist : offlinePlaylists) {
                if (temp.getPlaylistId() == offlinePlaylist.getPlaylistId()) { // the playlist is already stored--keep its download info and tracks.
                    temp.setDownloaded(offlinePlaylist.isDownloaded());
                    temp.setDateDownloaded(offlinePlaylist.getDateDownloaded());
                    temp.setTracks(offlinePlaylist.getTracks());
                    obj = offlinePlaylist;
                    break;
                }
            }

            if (obj != null) {
                storedCopiesToReplace.add(obj);
            }

            toBeAdded.add(temp);
        }

        // Stored copies are removed so that writing the rebuilt objects replaces them.
        // updateCustomPlaylistsInDb then restores track download flags from rows of type
        // "custom_playlist:<id>".
        deleteCustomPlaylists(storedCopiesToReplace);
        updateCustomPlaylistsInDb(toBeAdded);
    }

    /**
     * The heart-category buckets are flattened into one list. A track's order is its position in
     * that list, so bucket 0 comes first, then bucket 1, and so on.
     */
    public void saveAndReplaceOfflineLikedTracks(final ArrayList<ArrayList<LikedTrackModel>> onlineLikedTracks) {
        ArrayList<LikedTrackModel> temp = new ArrayList<>();
        for (ArrayList<LikedTrackModel> likedTracks : onlineLikedTracks) {
            temp.addAll(likedTracks);
        }

        // contains("liked") returns rows of all categories, so a track that only changed category
        // still counts as existing.
        ArrayList<OfflineTrackModel> offlineTracks = getTracksByType(OfflineModeManager.TRACK_TYPE_LIKED);
        RealmList<OfflineTrackModel> toBeDeleted = new RealmList<>();

        for (OfflineTrackModel offlineObj : offlineTracks) {
            boolean exists = false;
            for (LikedTrackModel onlineObj : temp) {
                // Stale liked rows are found by song guid, while the matching step below compares
                // ids.
                if (onlineObj.getSongGuid().equals(offlineObj.getGuid())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                toBeDeleted.add(offlineObj);
            }
        }

        deleteTracks(toBeDeleted, OfflineModeManager.TRACK_TYPE_LIKED);


        RealmList<OfflineTrackModel> storedCopiesToReplace = new RealmList<>();
        RealmList<OfflineTrackModel> toBeAdded = new RealmList<>();
        for (int i = 0; i < temp.size(); i++) {
            // For example, the third track overall, with heart category 2, gets the type "liked2"
            // and order 2.
            OfflineTrackModel offlineTrack = convertToOfflineTrackModel(temp.get(i), OfflineModeManager.TRACK_TYPE_LIKED + temp.get(i).getHeartCategory(), i);
            OfflineTrackModel obj = null;

            for (OfflineTrackModel offlineObj : offlineTracks) {
                // Download flag and date are kept when the id of the new row equals that of a
                // stored row.
                if (offlineTrack.getId().equals(offlineObj.getId())) {
                    offlineTrack.setDownloaded(offlineObj.isDownloaded());
                    offlineTrack.setDateDownloaded(offlineObj.getDateDownloaded());
                    obj = offlineObj;
                    break;
                }
            }

            if (obj != null) {
                storedCopiesToReplace.add(obj);
            }

            toBeAdded.add(offlineTrack);
        }

        // The stored copies are deleted by id and "liked" type before the rebuilt rows are written
        // by insert-or-update.
        deleteTracks(storedCopiesToReplace, OfflineModeManager.TRACK_TYPE_LIKED);
        updateTracksInDb(toBeAdded);
    }

    /**
     * Matches stations by guid. Station images are cleared first, and that check looks up the
     * tracks stored before this call.
     */
    public void saveAndReplaceOfflineStations(final ArrayList<SavedStationModel> onlineStations) {
        ArrayList<OfflineStationModel> offlineStations = getStations();

        // images of stations not in the given list (or without downloaded tracks) are cleared.
        clearStationImagesDirectory(onlineStations);

        RealmList<OfflineStationModel> toBeDeleted = new RealmList<>();
        for (OfflineStationModel obj : offlineStations) {
            boolean exists = false;
            for (SavedStationModel onlineObj : onlineStations) {
                if (onlineObj.getGuid().equals(obj.getGuid())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                toBeDeleted.add(obj);
            }
        }

        deleteStations(toBeDeleted);

        RealmList<OfflineStationModel> storedCopiesToReplace = new RealmList<>();
        RealmList<OfflineStationModel> toBeAdded = new RealmList<>();
        for (int i = 0; i < onlineStations.size(); i++) {
            // Saved stations carry no tracks, so a new station gets an empty list. A station
            // already stored keeps its stored tracks through the matching branch.
            OfflineStationModel temp = convertToOfflineStationModel(onlineStations.get(i), i);
            OfflineStationModel obj = null;
            for (OfflineStationModel offlineStation : offlineStations) {
                if (temp.getGuid().equals(offlineStation.getGuid())) {
                    temp.setDownloaded(offlineStation.isDownloaded());
                    temp.setDateDownloaded(offlineStation.getDateDownloaded());
                    temp.setTracks(offlineStation.getTracks());
                    obj = offlineStation;
                    break;
                }
            }

            if (obj != null) {
                storedCopiesToReplace.add(obj);
            }

            toBeAdded.add(temp);
        }

        // updateStationsInDb then restores each track's flag and date from a stored
        // "skippable_station" row with the same guid.
        deleteStations(storedCopiesToReplace);
        updateStationsInDb(toBeAdded);
    }

    /**
     * Syncs one track type, for example "saved", against the online list. Tracks are matched by
     * guid and given order equal to their list index. Stored rows that are gone online are
     * deleted, and stored rows that remain keep their download flag and date.
     */
    public void saveAndReplaceOfflineTracks(final ArrayList<SavedTrackModel> onlineTracks, final String trackType) {
        ArrayList<OfflineTrackModel> offlineTracks = getTracksByType(trackType);
        RealmList<OfflineTrackModel> toBeDeleted = new RealmList<>();

        for (OfflineTrackModel offlineObj : offlineTracks) {
            boolean exists = false;
            for (SavedTrackModel onlineObj : onlineTracks) {
                if (onlineObj.getGuid().equals(offlineObj.getGuid())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                toBeDeleted.add(offlineObj);
            }
        }

        deleteTracks(toBeDeleted, trackType);


        RealmList<OfflineTrackModel> storedCopiesToReplace = new RealmList<>();
        RealmList<OfflineTrackModel> toBeAdded = new RealmList<>();
        for (int i = 0; i < onlineTracks.size(); i++) {
            OfflineTrackModel temp = convertToOfflineTrackModel(onlineTracks.get(i), trackType, i);
            OfflineTrackModel obj = null;

            for (OfflineTrackModel offlineObj : offlineTracks) {
                if (temp.getGuid().equals(offlineObj.getGuid())) {
                    temp.setDownloaded(offlineObj.isDownloaded());
                    temp.setDateDownloaded(offlineObj.getDateDownloaded());
                    obj = offlineObj;
                    break;
                }
            }

            if (obj != null) {
                storedCopiesToReplace.add(obj);
            }

            temp.setTrackType(trackType);

            toBeAdded.add(temp);
        }

        // Stored copies are removed by id before the rebuilt rows are written, so each track ends
        // with a single row of this type.
        deleteTracks(storedCopiesToReplace, trackType);
        updateTracksInDb(toBeAdded);
    }

    // writes the track to the db as a new object
    public void saveOfflineTrackToDb(final OfflineTrackModel dbTrack) {
        // Unlike updateTrackInDb, this uses copyToRealm, which inserts the object and does not
        // update an existing row with the same primary key.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(dbTrack);
            }
        });
    }

    public void setForcedOfflineModeEnabled(final boolean status) {
        forcedOfflineModeEnabled = status;
    }

    public void setOfflineModeEnabled(final boolean status) {
        offlineModeEnabled = status;
    }

    /**
     * Before writing, each embedded track takes its downloaded flag and date from the stored
     * "album" row with the same guid. Without this, the write would overwrite those fields with
     * the incoming object's values.
     */
    public void updateAlbumInDb(final OfflineAlbumModel album) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (album.getTracks() != null) {
                    for (final OfflineTrackModel track : album.getTracks()) { // updating tracks would flush out the downloaded status
                        final OfflineTrackModel tempTrack = OfflineModeManager.this.getTrack(track.getGuid(), TRACK_TYPE_ALBUM);
                        if (tempTrack != null) {
                            track.setDownloaded(tempTrack.isDownloaded());
                            track.setDateDownloaded(tempTrack.getDateDownloaded());
                        }
                    }
                }
                // copyToRealmOrUpdate writes the album and its embedded tracks, updating any rows
                // that already exist by primary key.
                Realm.getDefaultInstance().copyToRealmOrUpdate(album);
            }
        });
    }

    /**
     * Applies the same flag carry-over as updateAlbumInDb to every album, then writes the whole
     * list in one transaction.
     */
    public void updateAlbumsInDb(final RealmList<OfflineAlbumModel> albums) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (OfflineAlbumModel obj : albums) {
                    if (obj.getTracks() != null) {
                        for (final OfflineTrackModel track : obj.getTracks()) { // updating tracks would flush out the downloaded status
                            final OfflineTrackModel tempTrack = OfflineModeManager.this.getTrack(track.getGuid(), TRACK_TYPE_ALBUM);
                            if (tempTrack != null) {
                                track.setDownloaded(tempTrack.isDownloaded());
                                track.setDateDownloaded(tempTrack.getDateDownloaded());
                            }
                        }
                    }
                }
                Realm.getDefaultInstance().copyToRealmOrUpdate(albums);
            }
        });
    }

    /**
     * Flags are read from rows whose type contains "custom_playlist:<id>" for this playlist. For
     * example, playlist 42 reads from "custom_playlist:42".
     */
    public void updateCustomPlaylistInDb(final OfflineCustomPlaylistModel playlist) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (playlist.getTracks() != null) {
                    for (final OfflineTrackModel track : playlist.getTracks()) { // updating tracks would flush out the downloaded status
                        final OfflineTrackModel tempTrack = OfflineModeManager.this.getTrack(
                                track.getGuid(), TRACK_TYPE_CUSTOM_PLAYLIST +
                                        ":" + playlist.getPlaylistId());
                        if (tempTrack != null) {
                            track.setDownloaded(tempTrack.isDownloaded());
                            track.setDateDownloaded(tempTrack.getDateDownloaded());
                        }
                    }
                }
                Realm.getDefaultInstance().copyToRealmOrUpdate(playlist);
            }
        });
    }

    /**
     * Same as updateCustomPlaylistInDb, applied to each playlist inside one transaction.
     */
    public void updateCustomPlaylistsInDb(final RealmList<OfflineCustomPlaylistModel> playlists) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (OfflineCustomPlaylistModel obj : playlists) {
                    if (obj.getTracks() != null) {
                        for (final OfflineTrackModel track : obj.getTracks()) { // updating tracks would flush out the downloaded status
                            final OfflineTrackModel tempTrack = OfflineModeManager.this.getTrack(
                                    track.getGuid(), TRACK_TYPE_CUSTOM_PLAYLIST + ":" + obj.getPlaylistId());
                            if (tempTrack != null) {
                                track.setDownloaded(tempTrack.isDownloaded());
                                track.setDateDownloaded(tempTrack.getDateDownloaded());
                            }
                        }
                    }
                }
                Realm.getDefaultInstance().copyToRealmOrUpdate(playlists);
            }
        });
    }

    /**
     * Flags come from the first "skippable_station" row with the same guid, which may belong to
     * any station. The station guid is not part of the lookup.
     */
    public void updateStationInDb(final OfflineStationModel station) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (station.getTracks() != null) {
                    for (final OfflineTrackModel track : station.getTracks()) { // updating tracks would flush out the downloaded status
                        final OfflineTrackModel tempTrack = OfflineModeManager.this.getTrack(
                                track.getGuid(), TRACK_TYPE_SKIPPABLE_STATION);
                        if (tempTrack != null) {
                            track.setDownloaded(tempTrack.isDownloaded());
                            track.setDateDownloaded(tempTrack.getDateDownloaded());
                        }
                    }
                }
                Realm.getDefaultInstance().copyToRealmOrUpdate(station);
            }
        });
    }

    /**
     * Same as updateStationInDb, applied to each station inside one transaction.
     */
    public void updateStationsInDb(final RealmList<OfflineStationModel> stations) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (OfflineStationModel obj : stations) {
                    if (obj.getTracks() != null) {
                        for (final OfflineTrackModel track : obj.getTracks()) { // updating tracks would flush out the downloaded status
                            final OfflineTrackModel tempTrack = OfflineModeManager.this.getTrack(
                                    track.getGuid(), TRACK_TYPE_SKIPPABLE_STATION);
                            if (tempTrack != null) {
                                track.setDownloaded(tempTrack.isDownloaded());
                                track.setDateDownloaded(tempTrack.getDateDownloaded());
                            }
                        }
                    }
                }
                Realm.getDefaultInstance().copyToRealmOrUpdate(stations);
            }
        });
    }

    /**
     * Inserts the track or updates the stored row with the same primary key. deleteExpiredMedia
     * and deleteDownloadedTrack use it to write back their changed detached copies.
     */
    public void updateTrackInDb(final OfflineTrackModel track) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Realm.getDefaultInstance().copyToRealmOrUpdate(track);
            }
        });
    }

    /**
     * Writes the whole list in one transaction with insert-or-update semantics.
     */
    public void updateTracksInDb(final RealmList<OfflineTrackModel> tracks) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Realm.getDefaultInstance().copyToRealmOrUpdate(tracks);
            }
        });
    }
}
