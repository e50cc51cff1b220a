/*
 * Tests downloads started from a track or playlist options sheet, a playlist swipe, and the
 * offline switches of list screens. Each test answers the no-Wi-Fi dialog through downloadOnce,
 * then polls downloaded until the track is marked stored under its owner type and its audio file
 * is non-empty. The downloads are kept in the default Realm store and the offline mode manager,
 * which last across tests in the process, so clearOfflineStore empties and resets them after each
 * test. The last test turns offline mode on and plays a stored track back.
 */
package com.zalrodor.zalrodor;

import android.content.Intent;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.OfflineAlbumModel;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineStationModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.util.CustomRealmMigration;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SettingsActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.activities.UserProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmModel;

import static com.zalrodor.zalrodor.CustomPlaylistJobsTest.openMyPlaylists;
import static com.zalrodor.zalrodor.CustomPlaylistJobsTest.seedPlaylist;
import static com.zalrodor.zalrodor.CustomPlaylistJobsTest.swipe;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 67-72: offline downloads and listening offline. */
public class OfflineJobsTest extends SignedInTest {

    /** The offline store and mode outlive a test in this process: leave them empty and online. */
    @After
    public void clearOfflineStore() {
        // One transaction deletes every record of the four offline model types, so no test sees
        // another's downloads.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (Class<? extends RealmModel> type : Arrays.asList(OfflineTrackModel.class, OfflineAlbumModel.class,
                    OfflineStationModel.class, OfflineCustomPlaylistModel.class)) {
                realm.where(type).findAll().deleteAllFromRealm();
            }
        });
        // Both the forced flag and the plain offline flag are reset, because listenOffline sets
        // one and changeMediaPreferences-style switches can set the other.
        Managers.getOfflineModeManager().setForcedOfflineModeEnabled(false);
        Managers.getOfflineModeManager().setOfflineModeEnabled(false);
    }

    @Test
    public void downloadTrack() throws Exception {
        atMenu();
        assertTrue(Realm.getDefaultConfiguration().getMigration() instanceof CustomRealmMigration); // the store is the app's
        TrackOptionsActivity options = start(TrackOptionsActivity.class, track("T05", "A02"));
        assertTrue(shown(options, R.id.downloadLayout));
        tap(options.findViewById(R.id.downloadLayout));
        downloadOnce();
        assertTrue(toastShows(R.string.lbl_downloading));
        assertTrue(downloaded("T05", "saved"));
        // A WAV file starts with the ASCII bytes "RIFF", so a different four-byte header shows the
        // stored file is not the plain audio.
        byte[] stored = Files.readAllBytes(new File(Managers.getOfflineModeManager().getOfflineStorageDirectory(), "T05.mza").toPath());
        assertFalse("stored encrypted", new String(stored, 0, 4, "US-ASCII").equals("RIFF"));
        // A new sheet for the same track must read the download state back and label it as
        // downloaded.
        TrackOptionsActivity again = start(TrackOptionsActivity.class, track("T05", "A02"));
        assertTrue(Host.waitFor(() -> ((TextView) again.findViewById(R.id.downloadText)).getText().toString()
                .equals(again.getString(R.string.downloaded)), WAIT));
    }

    @Test
    public void downloadAlbum() {
        atMenu();
        // An album sheet receives its track guids joined by commas, and KEY_IS_ALBUM as the string
        // "true", not a boolean.
        TrackOptionsActivity options = start(TrackOptionsActivity.class, track("T01,T02,T03,T04", "A01").putExtra("KEY_IS_ALBUM", "true"));
        assertTrue(shown(options, R.id.downloadLayout));
        tap(options.findViewById(R.id.downloadLayout));
        downloadOnce();
        assertTrue(downloaded("T04", "album"));
        assertTrue(Host.waitFor(() -> Managers.getOfflineModeManager().getTracksByAlbum("A01", true).size() == 4, WAIT));
        // on a trial's 7-day window one track's week-old download expires, and the album's cover stays for the other three
        OfflineModeManager offline = Managers.getOfflineModeManager();
        // The cover is stored as the album guid plus the image extension, next to the audio files.
        File cover = new File(offline.getOfflineStorageDirectory(), "A01" + OfflineModeManager.IMAGE_FILE_EXTENSION);
        assertTrue(Host.waitFor(cover::exists, WAIT));
        Managers.getPreferencesManager().setSubscriptionType(3);
        OfflineTrackModel first = offline.getTrack("T01", "album");
        // Pushing the download date back 8 days puts it past the 7-day window, so only T01
        // qualifies as expired.
        first.setDateDownloaded(first.getDateDownloaded() - TimeUnit.DAYS.toMillis(8));
        offline.updateTrackInDb(first);
        offline.deleteExpiredMedia();
        assertFalse(offline.isTrackDownloaded("T01", "album"));
        // T02 stays downloaded, and the cover is kept because tracks of the album still use it.
        assertTrue(offline.isTrackDownloaded("T02", "album") && cover.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the list shows the cover stored with the download
    public void downloadCustomPlaylist() throws Exception {
        MenuActivity menu = atMenu();
        // The returned playlist id forms the owner type "custom_playlist:" + id under which its
        // tracks are stored.
        int id = seedPlaylist("Mix", null, "T01", "T02");
        TrackOptionsActivity options = playlistOptions(menu);
        assertTrue(shown(options, R.id.downloadLayout));
        tap(options.findViewById(R.id.downloadLayout));
        downloadOnce();
        assertTrue(downloaded("T01", "custom_playlist:" + id) && downloaded("T02", "custom_playlist:" + id));
        assertTrue(Host.waitFor(() -> Managers.getOfflineModeManager().getTracksByCustomPlaylist(id, true).size() == 2, WAIT));
        // a swipe right on a playlist stored offline with no tracks downloads its songs once they arrive
        int other = seedPlaylist("Calm", null);
        CustomPlaylistActivity list = openMyPlaylists(menu);
        assertNotNull(row(list, "Calm"));
        reply(CustomPlaylistSongManager.CustomPlaylistSongPostListener.class, l -> Managers.getCustomPlaylistSongManager()
                .addCustomPlaylistSong(other, 100, "T03", (CustomPlaylistSongManager.CustomPlaylistSongPostListener) l, 0));
        swipe(list, row(list, "Calm"), ItemTouchHelper.RIGHT);
        downloadOnce();
        assertTrue(downloaded("T03", "custom_playlist:" + other));
    }

    @Test
    public void downloadSkippableStation() {
        atMenu();
        // This station's tracks are stored under the type "skippable_station:PL7". Two tracks are
        // checked by guid, and the station is then expected to hold six in all.
        CustomPlaylistActivity station = start(CustomPlaylistActivity.class, new Intent().putExtra("VIEW_ID", 31L).putExtra("playlistId", 7));
        assertNotNull(row(station, "First Rain"));
        tap(station.findViewById(R.id.swOfflineModeSetting));
        downloadOnce();
        assertTrue(downloaded("T26", "skippable_station:PL7") && downloaded("T28", "skippable_station:PL7"));
        assertTrue(Host.waitFor(() -> Managers.getOfflineModeManager().getTracksByStation("PL7", true).size() == 6, WAIT));
    }

    @Test
    public void downloadAllSavedTracks() {
        atMenu();
        // T01 and T05 are first added as saved tracks, so the list opened with VIEW_ID 6 has rows
        // to download under the "saved" type.
        reply(SavedPlaylistManager.SavedPlaylistItemsPostListener.class, l -> Managers.getSavedPlaylistManager().addSavedPlaylistItems(0,
                "savedTrack", new String[] {"T01", "T05"}, (SavedPlaylistManager.SavedPlaylistItemsPostListener) l, 0));
        CustomPlaylistActivity tracks = start(CustomPlaylistActivity.class, new Intent().putExtra("VIEW_ID", 6L));
        assertNotNull(row(tracks, "Old Letters"));
        assertTrue(shown(tracks, R.id.swOfflineModeSetting));
        tap(tracks.findViewById(R.id.swOfflineModeSetting));
        downloadOnce();
        assertTrue(downloaded("T01", "saved") && downloaded("T05", "saved"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the offline list shows the covers it stored as files
    public void listenOffline() {
        MenuActivity menu = atMenu();
        int id = seedPlaylist("Mix", null, "T01");
        tap(playlistOptions(menu).findViewById(R.id.downloadLayout));
        downloadOnce();
        assertTrue(downloaded("T01", "custom_playlist:" + id));
        tap(menu.findViewById(R.id.btnProfile));
        UserProfileActivity profile = start(UserProfileActivity.class, nextStarted(UserProfileActivity.class));
        tap(profile.findViewById(R.id.userProfileMedia));
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(SettingsActivity.class));
        assertTrue(shown(settings, R.id.swOfflineModeSetting));
        ((Switch) settings.findViewById(R.id.swOfflineModeSetting)).setChecked(true);
        // A new menu is started, and offline mode is polled for because it turns on
        // asynchronously.
        menu = start(MenuActivity.class, new Intent());
        assertTrue(Host.waitFor(() -> Managers.getOfflineModeManager().isOfflineModeEnabled(), WAIT));
        CustomPlaylistActivity list = openMyPlaylists(menu);
        tap(row(list, "Mix"));
        tap(row(list, "City Lights"));
        // The stored file plays only decrypted: then it is the 4-second WAV the stand-in backend served.
        assertTrue(Host.waitFor(() -> Managers.getPlaybackManager().isPlaying()
                && Managers.getPlaybackManager().getPlaybackDuration() == 4000, WAIT));
    }

    /** The options sheet of a playlist, opened from its song list as the user does. */
    static TrackOptionsActivity playlistOptions(MenuActivity menu) {
        // Opens My Playlists, taps the "Mix" playlist to show its songs, waits for a track row,
        // then starts the options sheet that the options button requested.
        CustomPlaylistActivity list = openMyPlaylists(menu);
        tap(row(list, "Mix"));
        assertNotNull(row(list, "City Lights"));
        tap(list.findViewById(R.id.playlist_options_button));
        return start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class));
    }

    /** Answers the app's question about downloading without Wi-Fi (the host has none): once. */
    public static void downloadOnce() {
        // Each condition reads the latest dialog again, so the poll keeps going until the no-Wi-Fi
        // question itself is showing with its once button.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.once_button) != null, WAIT));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.once_button));
    }

    /** The options sheet for a track, as a track row opens it. */
    static Intent track(String guid, String albumGuid) {
        // The guid doubles as the track name, so the sheet has a title without a separate name.
        return new Intent().putExtra("guid", guid).putExtra("ALBUM_GUID", albumGuid).putExtra("trackName", guid);
    }

    /** Waits for the track's audio to be stored and marked downloaded under the type. */
    public static boolean downloaded(String guid, String type) {
        OfflineModeManager offline = Managers.getOfflineModeManager();
        // The audio file is named by guid alone, without the type, so the file check passes for
        // any type that stored that guid. The database flag is what ties the download to the type.
        return Host.waitFor(() -> offline.isTrackDownloaded(guid, type)
                && new File(offline.getOfflineStorageDirectory(), guid + OfflineModeManager.AUDIO_FILE_EXTENSION).length() > 0, WAIT);
    }
}
