package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.zalrodor.components.managers.HistoryManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.ListeningJobsTest;
import com.zalrodor.zalrodor.OfflineJobsTest;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.LikeActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Areas F, G and H: saved items, likes and history, checked against what the backend keeps. */
public class LibraryJobsTest extends AppTest {

    /** Calls the backend as the signed-in user and returns the answer's body. */
    private static String api(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PartnerConfig.getInstance().getBaseURLv3() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertTrue(method + " " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 300);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean until(Callable<Boolean> condition) {
        return Host.waitFor(condition, WAIT);
    }

    private static CustomPlaylistActivity openLibrary(long viewId) {
        return start(CustomPlaylistActivity.class, new Intent(app(), CustomPlaylistActivity.class).putExtra("VIEW_ID", viewId));
    }

    private static <T extends Fragment> T shownFragment(CustomPlaylistActivity activity, Class<T> type) {
        assertTrue(until(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.playlist_fragment))));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.playlist_fragment));
    }

    /** The names a drag list shows, once it shows count rows. */
    private static String dragNames(Activity activity, int count) {
        DragListView list = activity.findViewById(R.id.drag_list_view);
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            names.append(((TextView) dragRow(activity, i).itemView.findViewById(R.id.text)).getText()).append(';');
        }
        return names.toString();
    }

    private static RecyclerView.ViewHolder dragRow(Activity activity, int pos) {
        RecyclerView rows = ((DragListView) activity.findViewById(R.id.drag_list_view)).getRecyclerView();
        assertTrue(until(() -> rows.findViewHolderForAdapterPosition(pos) != null));
        return rows.findViewHolderForAdapterPosition(pos);
    }

    private static boolean playing(String guid) {
        return until(() -> guid.equals(Managers.getPlaybackManager().getCurrentTrackGuid()) && Managers.getPlaybackManager().isPlaying());
    }

    /** Opens the options sheet for a track the way a track row's options button does. */
    private static TrackOptionsActivity trackOptions(String guid, String albumGuid) {
        Intent intent = new Intent(app(), TrackOptionsActivity.class).putExtra("guid", guid).putExtra("trackName", guid)
                .putExtra("ALBUM_GUID", albumGuid);
        return start(TrackOptionsActivity.class, intent);
    }

    private static TrackOptionsActivity options(String key, String guid, String name) {
        Intent intent = new Intent(app(), TrackOptionsActivity.class).putExtra(key, "true").putExtra("trackName", name);
        return start(TrackOptionsActivity.class, key.equals("KEY_IS_PERFORMER") ? intent.putExtra("ARTIST_GUIDS", name + ":" + guid)
                : intent.putExtra("ALBUM_GUID", guid));
    }

    public static boolean saved(String type, String guid) {
        return until(() -> api("GET", "/my/savedplaylist/" + type, null).contains("\"guid\":\"" + guid + "\""));
    }

    private static boolean emptied(String type) {
        return until(() -> api("GET", "/my/savedplaylist/" + type, null).contains("\"saved_list\":[]"));
    }

    private static void save(String type, String guid) {
        api("POST", "/my/savedplaylist/" + type, "{\"guids\":[\"" + guid + "\"]}");
    }

    /** Taps an option, shown and enabled, once the sheet has loaded what is saved. */
    public static void tapWhenLoaded(Activity activity, int id) {
        View option = activity.findViewById(id);
        assertTrue(until(() -> activity.findViewById(R.id.saveLoadingLayout).getVisibility() == View.GONE && option.isClickable()));
        tap(option);
    }

    /** Asks once while the backend is stopped, as with no connection, and counts the listener's networkUnavailable calls. */
    public static <T> int unavailableCalls(Class<T> type, Consumer<T> request) {
        int[] calls = {0};
        T listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls[0] += method.getName().equals("networkUnavailable") ? 1 : 0;
            return null;
        }));
        Host.backend("stop");
        try {
            request.accept(listener);
            Host.waitFor(() -> false, 2000);
        } finally {
            Host.backend("start");
        }
        return calls[0];
    }

    /** How many of the five save buttons the sheet enables. */
    private static int enabledSaves(Activity activity) {
        int n = 0;
        for (int id : new int[] {R.id.saveTrackLayout, R.id.saveAlbumLayout, R.id.saveStationLayout, R.id.savePerformerLayout,
                R.id.saveSmartRadioLayout}) {
            n += activity.findViewById(id).isClickable() ? 1 : 0;
        }
        return n;
    }

    private static int colour(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static void heart(String guid, int category) {
        api("POST", "/my/heart/?guid=" + guid, "{\"heart_category\":" + category + "}");
    }

    private static int shownImage(Activity activity, int id) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Plays of a track, a station and a new custom playlist, as the player reports them; returns the playlist's id. */
    private static int played(String track, int station, String playlist) {
        api("POST", "/my/recenttrack/?guid=" + track, "{}");
        api("POST", "/my/recentplaylist/", "{\"playlist\":" + station + "}");
        int id = Integer.parseInt(api("POST", "/my/customplaylist/", "{\"name\":\"" + playlist + "\"}").replaceAll("\\D", ""));
        api("POST", "/my/recentcustomplaylist/", "{\"custom_playlist\":" + id + "}");
        return id;
    }

    /** Job 39: the options sheet saves a track to My Tracks and a second tap removes it. */
    @Test
    public void saveAndUnsaveTrack() {
        signedInAtMenu();
        TrackOptionsActivity options = trackOptions("T05", "A02");
        tapWhenLoaded(options, R.id.saveTrackLayout);
        assertTrue(saved("tracks", "T05"));
        assertTrue(until(() -> colour(options, R.id.saveTrackButton) == Color.parseColor("#3269b7")));
        tapWhenLoaded(options, R.id.saveTrackLayout);
        assertTrue(emptied("tracks"));
        assertTrue(until(() -> colour(options, R.id.saveTrackButton) == Color.parseColor("#7f7f7f")));
    }

    /** Job 45: My Tracks lists the saved tracks newest first, plays a tapped one and a swipe left removes it. */
    @Test
    public void myTracksPlaysAndRemoves() {
        signedInAtMenu();
        save("tracks", "T05");
        save("tracks", "T12");
        CustomPlaylistActivity library = openLibrary(6);
        SavedPlaylistTracksFragment tracks = shownFragment(library, SavedPlaylistTracksFragment.class);
        assertEquals("Blue Door;Old Letters;", dragNames(library, 2));
        tap(dragRow(library, 1).itemView);
        assertTrue(playing("T05"));
        tracks.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.LEFT);
        assertTrue(until(() -> !api("GET", "/my/savedplaylist/tracks", null).contains("\"guid\":\"T12\"")));
        assertEquals("Old Letters;", dragNames(library, 1));
        // shuffle then plays from the tracks left
        Managers.getPlaybackManager().stop();
        tap(library.findViewById(R.id.shuffleButton));
        assertTrue(playing("T05"));
    }

    /** Job 40: the options sheet of an album saves it to My Albums; it offers to save the album and its performers only. */
    @Test
    public void saveAlbum() {
        signedInAtMenu();
        TrackOptionsActivity options = options("KEY_IS_ALBUM", "A04", "Blue Door");
        tapWhenLoaded(options, R.id.saveAlbumLayout);
        assertEquals(2, enabledSaves(options));
        assertTrue(saved("albums", "A04"));
    }

    /** Job 41: the options sheet of a performer saves it to My Performers, and opened again removes it. */
    @Test
    public void savePerformer() {
        signedInAtMenu();
        tapWhenLoaded(options("KEY_IS_PERFORMER", "P02", "Karim Adel"), R.id.savePerformerLayout);
        assertTrue(saved("performers", "P02"));
        TrackOptionsActivity again = options("KEY_IS_PERFORMER", "P02", "Karim Adel");
        assertTrue(until(() -> colour(again, R.id.savePerformerButton) == Color.parseColor("#d44444")));
        tapWhenLoaded(again, R.id.savePerformerLayout);
        assertTrue(emptied("performers"));
        assertTrue(until(() -> colour(again, R.id.savePerformerButton) == Color.parseColor("#7f7f7f")));
        assertEquals(1, enabledSaves(again));
    }

    /** Job 42: the options sheet of a station saves it to the saved stations. */
    @Test
    public void saveStation() {
        signedInAtMenu();
        TrackOptionsActivity options = options("KEY_IS_STATION", "PL2", "Morning Coffee");
        assertEquals(options.getString(R.string.station), ((TextView) options.findViewById(R.id.saveStationButton)).getText().toString());
        tapWhenLoaded(options, R.id.saveStationLayout);
        assertEquals(1, enabledSaves(options));
        assertTrue(saved("stations", "PL2"));
    }

    /** Job 42 for the playing track: its sheet saves the station it plays from, and a second tap removes that station. */
    @Test
    public void saveAndUnsavePlayingStation() {
        BrowseActivity browse = ListeningJobsTest.playStation();
        String station = Managers.getBrowseAudioTrackManager().getPlaylistGuid();
        browse.onTrackOptionsClicked(null);
        tapWhenLoaded(start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class)), R.id.saveStationLayout);
        assertTrue(saved("stations", station));
        browse.onTrackOptionsClicked(null);
        tapWhenLoaded(start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class)), R.id.saveStationLayout);
        assertTrue(emptied("stations"));
    }

    /** Job 43: the options sheet of a track saves its smart radio to My Stations. */
    @Test
    public void saveSmartRadio() {
        signedInAtMenu();
        tapWhenLoaded(trackOptions("T05", "A02"), R.id.saveSmartRadioLayout);
        assertTrue(saved("rec_eng_stations", "T05"));
    }

    /** Job 44: "save to My Tracks" on an album saves every track of it. */
    @Test
    public void saveAlbumTracks() {
        signedInAtMenu();
        tap(options("KEY_IS_ALBUM", "A04", "Blue Door").findViewById(R.id.saveToTracksLayout));
        assertTrue(saved("tracks", "T14"));
        String tracks = api("GET", "/my/savedplaylist/tracks", null);
        assertTrue(tracks, tracks.contains("\"guid\":\"T12\"") && tracks.contains("\"guid\":\"T13\""));
    }

    /** Job 46: My Albums lists the saved albums, a tap opens the album page and a swipe left removes it. */
    @Test
    public void myAlbumsOpensAndRemoves() {
        signedInAtMenu();
        save("albums", "A04");
        CustomPlaylistActivity library = openLibrary(36);
        SavedPlaylistAlbumsFragment albums = shownFragment(library, SavedPlaylistAlbumsFragment.class);
        assertEquals("Blue Door;", dragNames(library, 1));
        tap(dragRow(library, 0).itemView);
        Intent page = nextStarted(CustomPlaylistActivity.class);
        assertNotNull(page);
        CustomPlaylistActivity album = start(CustomPlaylistActivity.class, page);
        assertTrue(shown(album, R.id.rlyAlbumHeaderMain));
        assertEquals("Blue Door", ((TextView) album.findViewById(R.id.txtAlbumHeaderName)).getText().toString());
        albums.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.LEFT);
        assertTrue(emptied("albums"));
        // with two albums, the one left after a removal is still found when its row is bound again
        save("albums", "A02");
        save("albums", "A04");
        CustomPlaylistActivity again = openLibrary(36);
        SavedPlaylistAlbumsFragment two = shownFragment(again, SavedPlaylistAlbumsFragment.class);
        assertEquals("Blue Door;Old Letters;", dragNames(again, 2));
        // after a drag, a tap opens the album its row shows
        DragItemAdapter<?, ?> rows = ((DragListView) again.findViewById(R.id.drag_list_view)).getAdapter();
        rows.changeItemPosition(0, 1);
        assertEquals("Old Letters;Blue Door;", dragNames(again, 2));
        tap(dragRow(again, 0).itemView);
        CustomPlaylistActivity moved = start(CustomPlaylistActivity.class, nextStarted(CustomPlaylistActivity.class));
        assertTrue(shown(moved, R.id.rlyAlbumHeaderMain));
        assertEquals("Old Letters", ((TextView) moved.findViewById(R.id.txtAlbumHeaderName)).getText().toString());
        rows.changeItemPosition(1, 0);
        assertEquals("Blue Door;Old Letters;", dragNames(again, 2));
        two.swipeCallback.onSwiped(dragRow(again, 0), ItemTouchHelper.LEFT);
        assertEquals("Old Letters;", dragNames(again, 1));
        two.swipeCallback.onSwiped(dragRow(again, 0), ItemTouchHelper.RIGHT);
        assertEquals("Old Letters;", dragNames(again, 1));
    }

    /** Job 47: the saved stations list plays a tapped station and a swipe left removes it. */
    @Test
    public void savedStationsPlayAndRemove() {
        signedInAtMenu();
        save("stations", "PL2");
        CustomPlaylistActivity library = openLibrary(34);
        SavedPlaylistStationsFragment stations = shownFragment(library, SavedPlaylistStationsFragment.class);
        assertEquals("Morning Coffee;", dragNames(library, 1));
        tap(dragRow(library, 0).itemView);
        assertTrue(until(() -> Managers.getPlaybackManager().getAudioTrackManagerType() == 1
                && "PL2".equals(Managers.getBrowseAudioTrackManager().getPlaylistGuid()) && Managers.getPlaybackManager().isPlaying()));
        stations.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.LEFT);
        assertTrue(emptied("stations"));
    }

    /** Job 48: My Stations starts a tapped smart radio and a swipe left removes it. */
    @Test
    public void myStationsPlayAndRemove() {
        signedInAtMenu();
        save("rec_eng_stations", "T05");
        CustomPlaylistActivity library = openLibrary(41);
        SavedPlaylistRadioStationsFragment stations = shownFragment(library, SavedPlaylistRadioStationsFragment.class);
        assertEquals("Old Letters;", dragNames(library, 1));
        tap(dragRow(library, 0).itemView);
        assertTrue(until(() -> Managers.getPlaybackManager().getAudioTrackManagerType() == 3 && Managers.getPlaybackManager().isPlaying()));
        stations.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.LEFT);
        assertTrue(emptied("rec_eng_stations"));
    }

    /** Job 49: My Performers opens a tapped performer's page and a swipe left removes it. */
    @Test
    public void myPerformersOpenAndRemove() {
        signedInAtMenu();
        save("performers", "P02");
        CustomPlaylistActivity library = openLibrary(35);
        SavedPlaylistPerformersFragment performers = shownFragment(library, SavedPlaylistPerformersFragment.class);
        assertEquals("Karim Adel;", dragNames(library, 1));
        tap(dragRow(library, 0).itemView);
        Intent page = nextStarted(SearchActivity.class);
        assertNotNull(page);
        assertEquals("P02", page.getStringExtra("ARTIST_GUID"));
        performers.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.LEFT);
        assertTrue(emptied("performers"));
    }

    /** Job 50: the like screen shows the track's hearts and toggles them on the backend. */
    @Test
    public void likeAndUnlike() {
        signedInAtMenu();
        heart("T05", 1);
        tap(trackOptions("T05", "A02").findViewById(R.id.likeLayout));
        Intent intent = nextStarted(LikeActivity.class);
        assertEquals("T05", intent.getStringExtra("guid"));
        LikeActivity like = start(LikeActivity.class, intent);
        assertTrue(until(() -> shownImage(like, R.id.heartArrangementImage) == R.drawable.heart_arrangement_active));
        tap(like.findViewById(R.id.heartMelody));
        assertTrue(until(() -> api("GET", "/my/heart/?guid=T05", null).contains("\"heart_category\":4")));
        tap(like.findViewById(R.id.heartArrangement));
        assertTrue(until(() -> !api("GET", "/my/heart/?guid=T05", null).contains("\"heart_category\":1")));
        assertTrue(until(() -> shownImage(like, R.id.heartArrangementImage) == R.drawable.heart_arrangement_inactive
                && shownImage(like, R.id.heartMelodyImage) == R.drawable.heart_melody_active));
    }

    /** Job 51: the liked list shows liked tracks by category and plays a tapped one. */
    @Test
    public void likedTracksByCategory() {
        signedInAtMenu();
        heart("T05", 4);
        heart("T12", 1);
        CustomPlaylistActivity library = openLibrary(4);
        LikedTracksListFragment liked = shownFragment(library, LikedTracksListFragment.class);
        assertEquals("Blue Door;Old Letters;", dragNames(library, 2));
        tap(library.findViewById(R.id.likedMelody));
        assertEquals("Old Letters;", dragNames(library, 1));
        tap(dragRow(library, 0).itemView);
        assertTrue(playing("T05"));
        // after one download is removed, switching categories downloads nothing again
        tap(library.findViewById(R.id.likedAll));
        assertEquals("Blue Door;Old Letters;", dragNames(library, 2));
        tap(library.findViewById(R.id.swOfflineModeSetting));
        OfflineJobsTest.downloadOnce();
        assertTrue(OfflineJobsTest.downloaded("T05", "liked") && OfflineJobsTest.downloaded("T12", "liked"));
        liked.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.RIGHT);
        assertTrue(until(() -> !Managers.getOfflineModeManager().isTrackDownloaded("T12", "liked")));
        tap(library.findViewById(R.id.likedMelody));
        assertEquals("Old Letters;", dragNames(library, 1));
        tap(library.findViewById(R.id.likedAll));
        assertEquals("Blue Door;Old Letters;", dragNames(library, 2));
        assertFalse(Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 2000));
    }

    /** Job 52: the recent lists show the tracks, stations and custom playlists played last, newest first. */
    @Test
    public void recentLists() {
        signedInAtMenu();
        assertTrue(shown(openLibrary(5), R.id.empty_playlist));
        api("POST", "/my/recenttrack/?guid=T05", "{}");
        int playlist = played("T12", 2, "Road mix");
        CustomPlaylistActivity library = openLibrary(5);
        shownFragment(library, RecentTrackFragment.class);
        assertEquals("Blue Door;Old Letters;", dragNames(library, 2));
        tap(dragRow(library, 1).itemView);
        assertTrue(playing("T05"));
        tap(library.findViewById(R.id.stationsText));
        shownFragment(library, RecentPlaylistFragment.class);
        assertEquals("Morning Coffee;", dragNames(library, 1));
        tap(library.findViewById(R.id.playlistsText));
        shownFragment(library, RecentCustomPlaylistFragment.class);
        assertEquals("Road mix;", dragNames(library, 1));
        tap(dragRow(library, 0).itemView);
        CustomPlaylistSongFragment songs = shownFragment(library, CustomPlaylistSongFragment.class);
        assertEquals(playlist, songs.getArguments().getInt("playlistId"));
    }

    /** Job 53: the most played lists rank tracks, stations and custom playlists by plays. */
    @Test
    public void mostPlayedLists() {
        signedInAtMenu();
        api("POST", "/my/recenttrack/?guid=T05", "{}");
        api("POST", "/my/recenttrack/?guid=T05", "{}");
        played("T12", 2, "Road mix");
        CustomPlaylistActivity library = openLibrary(3);
        shownFragment(library, MostPlayedTrackFragment.class);
        assertEquals("Old Letters;Blue Door;", dragNames(library, 2));
        tap(dragRow(library, 1).itemView);
        assertTrue(playing("T12"));
        tap(library.findViewById(R.id.stationsText));
        shownFragment(library, MostPlayedPlaylistFragment.class);
        assertEquals("Morning Coffee;", dragNames(library, 1));
        tap(library.findViewById(R.id.playlistsText));
        shownFragment(library, MostPlayedCustomPlaylistFragment.class);
        assertEquals("Road mix;", dragNames(library, 1));
    }

    /** Job 54: the listening history lists plays newest first, plays a tapped track and a swipe right saves it. */
    @Test
    public void listeningHistory() {
        signedInAtMenu();
        api("POST", "/my/recenttrack/?guid=T05", "{}");
        api("POST", "/my/recenttrack/?guid=T12", "{}");
        CustomPlaylistActivity library = openLibrary(11);
        TrackHistoryFragment history = shownFragment(library, TrackHistoryFragment.class);
        assertEquals("Blue Door;Old Letters;", dragNames(library, 2));
        assertEquals(R.drawable.bg_history, shownImage(library, R.id.backgroundImage));
        tap(dragRow(library, 1).itemView);
        assertTrue(playing("T05"));
        history.swipeCallback.onSwiped(dragRow(library, 0), ItemTouchHelper.RIGHT);
        assertTrue(saved("tracks", "T12"));
        // with no connection the history is asked for once, not again and again
        assertEquals(1, unavailableCalls(HistoryManager.TrackHistoryResponseListener.class,
                listener -> Managers.getHistoryManager().getTrackHistory(1, 100, listener, 0)));
        // and the history screen then takes its loading overlay away
        Host.backend("stop");
        try {
            CustomPlaylistActivity offline = openLibrary(11);
            assertTrue(until(() -> offline.findViewById(R.id.flyLoadingOverlay).getVisibility() != View.VISIBLE));
        } finally {
            Host.backend("start");
        }
    }
}
