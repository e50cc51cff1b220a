package com.zalrodor.zalrodor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.audio.RemoteControlReceiver;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PlaybackServiceManager;
import com.zalrodor.components.managers.PlaylistManager;
import com.zalrodor.components.managers.RecentTrackManager;
import com.zalrodor.components.managers.RequestManager;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.components.models.TagModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.host.StartApp;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.PlayerActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.adapters.DiscoverWeeklyPlaylistAdapter;
import com.zalrodor.zalrodor.adapters.ExclusionPlaylistsAdapter;
import com.zalrodor.zalrodor.adapters.ForYouNewTracksAdapter;
import com.zalrodor.zalrodor.adapters.SkippablePlaylistTracksAdapter;
import com.zalrodor.zalrodor.adapters.TimeOfDayAdapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Area D, listening and discovery: each job from the screen it starts on, through the playback
 * service and its player, to a track whose media is read and whose position runs.
 */
public class ListeningJobsTest extends AppTest {

    /** Passports whose partners give every time of day a station and leave one station further away. */
    static final int[] PASSPORTS = {1, 2, 5, 9, 10};
    /** A track the user has listened to before. */
    static final String LISTENED = "T05";
    /** The stand-in catalogue's tag holding only a skippable station. */
    private static final int NEW_TRACKS_TAG = 12;

    /**
     * Job 24: a station tapped on Browse loads and plays, and the now-playing bar shows; tapped again, it is only said
     * to be loaded. The middle tag's name shows inside the tag strip.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // for the picture
    public void playStationFromBrowse() throws Exception {
        BrowseActivity browse = playStation();
        RecyclerView tags = browse.findViewById(R.id.tag_view);
        TextView tagName = tags.findChildViewUnder(tags.getWidth() / 2f, tags.getHeight() / 2f).findViewById(R.id.playlist_name);
        Rect strip = new Rect();
        Rect name = new Rect();
        assertTrue(tags.getGlobalVisibleRect(strip) && tagName.getGlobalVisibleRect(name));
        assertTrue(tagName.getText().length() > 0 && tagName.isShown() && strip.contains(name) && name.height() == tagName.getHeight());
        SimpleDraweeView tagCover = tags.getChildAt(0).findViewById(R.id.playlist_cover);
        assertTrue(Host.waitFor(() -> tagCover.getHierarchy().hasImage(), WAIT));
        File picture = new File("target/screens/browse.png");
        StartApp.save(browse.getWindow().getDecorView(), picture); // a first drawing starts the covers' fade-in
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StartApp.save(browse.getWindow().getDecorView(), picture);
        assertTrue(shown(browse, R.id.nowPlayingBar));
        tap((RecyclerView) browse.findViewById(R.id.playlist_list_view), true);
        assertEquals(browse.getString(R.string.already_loaded), toastText());
    }

    /** Job 25: a skippable station opens its track list, a row plays that track, and the header shuffles. */
    @Test
    public void playTrackOfSkippableStation() {
        listenerAtMenu(LISTENED);
        // Left before the station it has not loaded arrives, held back meanwhile, the screen takes the answer in its
        // stride. The loaded station outlives a test here, not a process.
        ReflectionHelpers.setStaticField(PlaylistManager.class, "playlist", null);
        RequestManager.getInstance().getRequestQueue().stop();
        ActivityController<CustomPlaylistActivity> left = Robolectric.buildActivity(CustomPlaylistActivity.class,
                new Intent().putExtra("VIEW_ID", 31L).putExtra("playlistId", 7)).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        RequestManager.getInstance().getRequestQueue().start();
        assertTrue(Host.waitFor(() -> Managers.getPlaylistManager().getLastLoadedPlaylist().getId() == 7, WAIT));
        savePassports(PASSPORTS);
        BrowseActivity browse = start(BrowseActivity.class, new Intent());
        ListView tags = (ListView) browse.findViewById(R.id.tag_drawer_list);
        assertTrue(Host.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() > 1, WAIT));
        ArrayList<TagModel> tagModels = Managers.getPartnerManager().getPartner().getTags();
        for (int i = 0; i < tagModels.size(); i++) {
            if (tagModels.get(i).getId() == NEW_TRACKS_TAG) {
                tags.performItemClick(tags, i, i);
            }
        }
        String station = name(tap((RecyclerView) browse.findViewById(R.id.playlist_list_view), true));
        Intent next = nextStarted(CustomPlaylistActivity.class);
        assertNotNull(station, next);
        CustomPlaylistActivity list = start(CustomPlaylistActivity.class, next);
        String guid = clickRow(list);
        assertPlaying(() -> guid.equals(Managers.getPlaybackManager().getCurrentTrackGuid()));
        shuffleKeepsRows(list);
    }

    /** Job 26: a time-of-day playlist tapped on For You plays, until the system ends the playback service. */
    @Test
    public void playTimeOfDayPlaylist() {
        ForYouActivity forYou = openForYou();
        RecyclerView playlists = (RecyclerView) forYou.findViewById(R.id.timeOfDayView);
        int id = ((TimeOfDayAdapter) playlists.getAdapter()).getPlaylistModel(playlists.getChildAdapterPosition(tap(playlists, false))).getId();
        assertPlaying(() -> Managers.getBrowseAudioTrackManager().getPlaylistId() == id);
        // Ended by the system while the track plays, the service lets go of its player and locks.
        playbackService.destroy();
        assertFalse(Managers.getPlaybackManager().isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Job 27: on the next launch, For You asks to resume the last played tracks, and Yes plays them. */
    @Test
    public void resumeLastPlayedOnFirstEntry() {
        listenerAtMenu(LISTENED);
        savePassports(PASSPORTS);
        assertTrue(Host.waitFor(() -> Host.backend("userSettings").toString().contains("\"passportModels\":[{"), WAIT));
        start(SplashActivity.class, new Intent());
        Intent next = nextStarted(ForYouActivity.class);
        assertTrue(next.getBooleanExtra(ForYouActivity.FIRST_ENTRY_BUNDLE_KEY, false));
        start(ForYouActivity.class, next);
        Dialog[] dialog = new Dialog[1];
        assertTrue(Host.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].findViewById(R.id.yes_button) != null, WAIT));
        tap(dialog[0].findViewById(R.id.yes_button));
        assertEquals(RecentTrackManager.RESUME_LAST_PLAYED_YES, Managers.getPreferencesManager().getResumeLastPlayed());
        assertPlaying(() -> LISTENED.equals(Managers.getPlaybackManager().getCurrentTrackGuid()));
    }

    /** Job 28: a new track tapped on For You plays. */
    @Test
    public void playNewTrack() {
        ForYouActivity forYou = openForYou();
        RecyclerView tracks = (RecyclerView) forYou.findViewById(R.id.newTracksView);
        assertTrue(shown(forYou, R.id.newTracksLayout));
        String guid = ((ForYouNewTracksAdapter) tracks.getAdapter()).getTrackModel(tracks.getChildAdapterPosition(tap(tracks, false))).getGuid();
        assertPlaying(() -> guid.equals(Managers.getPlaybackManager().getCurrentTrackGuid()));
    }

    /** Job 29: a station further away tapped on For You plays. */
    @Test
    public void playStationFurtherAway() {
        ForYouActivity forYou = openForYou();
        RecyclerView stations = (RecyclerView) forYou.findViewById(R.id.exclusionListView);
        assertTrue(shown(forYou, R.id.exclusionListLayout));
        int id = ((ExclusionPlaylistsAdapter) stations.getAdapter()).getPlaylistModel(stations.getChildAdapterPosition(tap(stations, false))).getId();
        assertPlaying(() -> Managers.getBrowseAudioTrackManager().getPlaylistId() == id);
    }

    /**
     * Job 30: the "made for you" list from the most played tracks, the last row, opens when tapped above the
     * now-playing bar of a station playing, and a row plays.
     */
    @Test
    public void playDiscoverWeekly() {
        ForYouActivity forYou = openForYou();
        tap((RecyclerView) forYou.findViewById(R.id.timeOfDayView), false);
        assertTrue(shown(forYou, R.id.nowPlayingBar));
        // the user scrolls to the end once every section has arrived
        for (int section : new int[] {R.id.lastPlayedLayout, R.id.newAlbumsLayout, R.id.newTracksLayout, R.id.exclusionListLayout, R.id.discoverLayout}) {
            assertTrue(shown(forYou, section));
        }
        RecyclerView discover = forYou.findViewById(R.id.discoverView);
        View content = (View) forYou.findViewById(R.id.discoverLayout).getParent();
        assertTrue(Host.waitFor(() -> discover.getChildCount() > 0 && !content.isLayoutRequested(), WAIT));
        ((ScrollView) content.getParent()).scrollTo(0, content.getHeight());
        View row = discover.getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        touch(forYou.getWindow().getDecorView(), at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        Intent next = nextStarted(CustomPlaylistActivity.class);
        assertEquals("most_played", next.getStringExtra("DISCOVER_WEEKLY_TYPE"));
        String guid = clickRow(start(CustomPlaylistActivity.class, next));
        assertPlaying(() -> guid.equals(Managers.getPlaybackManager().getCurrentTrackGuid()));
    }

    /** Job 31: smart radio from the playing track's options starts once that track ends; from another track's, at once. */
    @Test
    public void startSmartRadioAfterCurrentTrack() {
        BrowseActivity browse = playStation();
        browse.onTrackOptionsClicked(null);
        TrackOptionsActivity options = start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class));
        assertTrue(shown(options, R.id.startSmartRadioLayout));
        tap(options.findViewById(R.id.startSmartRadioLayout));
        assertPlaying(() -> Managers.getPlaybackManager().getAudioTrackManagerType() == 3);
        TrackOptionsActivity other = start(TrackOptionsActivity.class, OfflineJobsTest.track("T14", "A04"));
        assertTrue(shown(other, R.id.startSmartRadioLayout));
        tap(other.findViewById(R.id.startSmartRadioLayout));
        assertPlaying(() -> "T14".equals(Managers.getPlaybackManager().getCurrentTrackGuid()));
        assertTrue(toastText().startsWith(other.getString(R.string.station_loaded)));
    }

    /** Job 32: performer radio from the playing track's options plays that performer's tracks. */
    @Test
    public void startPerformerRadio() {
        BrowseActivity browse = playStation();
        browse.onTrackOptionsClicked(null);
        TrackOptionsActivity options = start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class));
        String artist = Managers.getPlaybackManager().getCurrentArtistGuids();
        assertTrue(shown(options, R.id.startPerformerRadioLayout));
        tap(options.findViewById(R.id.startPerformerRadioLayout));
        assertPlaying(() -> Managers.getPlaybackManager().getAudioTrackManagerType() == 2
                && artist.equals(Managers.getPlaybackManager().getCurrentArtistGuids()));
    }

    /** Job 33: pause and play from the now-playing bar, and skip with the notification's next key. */
    @Test
    public void controlPlayback() {
        BrowseActivity browse = playStation();
        PlaybackServiceManager player = Managers.getPlaybackManager();
        View playPause = browse.findViewById(R.id.nowPlayingPlayPauseButton);
        tap(playPause);
        assertTrue(Host.waitFor(() -> !player.isPlaying(), WAIT));
        int position = player.getPlaybackPosition();
        SystemClock.sleep(300);
        assertEquals(position, player.getPlaybackPosition());
        tap(playPause);
        assertPlaying(player::isPlaying);
        tap(playPause);
        String guid = player.getCurrentTrackGuid();
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app(), RemoteControlReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        app().sendBroadcast(next);
        assertPlaying(() -> !guid.equals(player.getCurrentTrackGuid()));
    }

    /**
     * Jobs 34 and 33: the now-playing bar of a list opens the full-screen player on the track it holds (paused, so it
     * stays); its seek bar seeks, repeat toggles, next and previous change the track, and its title follows.
     */
    @Test
    public void openFullScreenPlayer() {
        ForYouActivity forYou = openForYou();
        tap((RecyclerView) forYou.findViewById(R.id.discoverView), false);
        CustomPlaylistActivity list = start(CustomPlaylistActivity.class, nextStarted(CustomPlaylistActivity.class));
        String first = clickRow(list);
        PlaybackServiceManager playback = Managers.getPlaybackManager();
        assertPlaying(() -> first.equals(playback.getCurrentTrackGuid()));
        tap(list.findViewById(R.id.nowPlayingPlayPauseButton));
        assertTrue(shown(list, R.id.nowPlayingBar));
        tap(list.findViewById(R.id.nowPlayingBarPlayer));
        PlayerActivity player = start(PlayerActivity.class, nextStarted(PlayerActivity.class));
        TextView title = player.findViewById(R.id.playerTrackTitle);
        String firstTitle = playback.getCurrentTrackTitle();
        assertEquals(firstTitle, title.getText().toString());

        SeekBar seekBar = player.findViewById(R.id.playerSeekBar);
        assertTrue(Host.waitFor(() -> seekBar.isShown() && seekBar.getWidth() > 0, WAIT));
        touch(seekBar, seekBar.getWidth() * 3 / 4f, seekBar.getHeight() / 2f);
        assertTrue(Host.waitFor(() -> playback.getPlaybackPosition() > playback.getPlaybackDuration() / 2
                && seekBar.getProgress() > seekBar.getMax() / 2, WAIT));

        ImageView repeat = player.findViewById(R.id.playerRepeatButton);
        assertTrue(repeat.isShown());
        tap(repeat);
        assertTrue(playback.getRepeat());
        assertEquals(R.drawable.repeat_active, Shadows.shadowOf(repeat.getDrawable()).getCreatedFromResId());
        // with repeat on, the track plays again from its start when it ends
        tap(player.findViewById(R.id.nowPlayingPlayPauseButton));
        assertTrue(Host.waitFor(() -> playback.isPlaying() && playback.getPlaybackPosition() < playback.getPlaybackDuration() / 4, WAIT));
        assertEquals(first, playback.getCurrentTrackGuid());
        tap(repeat);
        assertFalse(playback.getRepeat());

        assertTrue(player.findViewById(R.id.playerNextButton).isShown());
        tap(player.findViewById(R.id.playerNextButton));
        assertPlaying(() -> !first.equals(playback.getCurrentTrackGuid()));
        tap(player.findViewById(R.id.nowPlayingPlayPauseButton));
        assertTrue(Host.waitFor(() -> !title.getText().toString().equals(firstTitle)
                && title.getText().toString().equals(playback.getCurrentTrackTitle()), WAIT));
        assertTrue(player.findViewById(R.id.playerPreviousButton).isShown());
        tap(player.findViewById(R.id.playerPreviousButton));
        assertPlaying(() -> first.equals(playback.getCurrentTrackGuid()));
        assertTrue(Host.waitFor(() -> title.getText().toString().equals(firstTitle), WAIT));
    }

    // ---- helpers, shared with the navigation jobs ----

    /**
     * Signs in from Splash and opens the main screen. A user who has listened to tracks before gets no
     * welcome station there, so nothing plays until the test starts it.
     */
    static MenuActivity listenerAtMenu(String... listened) {
        ActivityController<MenuActivity> menu = signedInAtMenu();
        for (String guid : listened) {
            listenedTo(guid);
        }
        return menu.setup().get();
    }

    /** The user's passports, as the passport screen saves them (job 18). */
    static void savePassports(int... modelIds) {
        ArrayList<PassportModel> passports = new ArrayList<>();
        for (int id : modelIds) {
            passports.add(Managers.getPassportManager().getPassportModelByModelId(id));
        }
        Managers.getPreferencesManager().setSavedPassports(passports);
    }

    /** Signs in and plays the station in the middle of Browse, from the main menu's button. */
    public static BrowseActivity playStation() {
        MenuActivity menu = listenerAtMenu(LISTENED);
        savePassports(PASSPORTS);
        tap(menu.findViewById(R.id.btnBrowse));
        BrowseActivity browse = start(BrowseActivity.class, nextStarted(BrowseActivity.class));
        // The stations are tapped once the partner's catalogue has arrived, as a user sees them.
        assertTrue(Host.waitFor(() -> Managers.getPartnerManager().getPartner() != null, WAIT));
        String station = name(tap((RecyclerView) browse.findViewById(R.id.playlist_list_view), true));
        assertPlaying(() -> station.equals(Managers.getPlaybackManager().getCurrentPlaylistName()));
        return browse;
    }

    private static String name(View stationRow) {
        return ((TextView) stationRow.findViewById(R.id.playlist_name)).getText().toString();
    }

    private ForYouActivity openForYou() {
        MenuActivity menu = listenerAtMenu(LISTENED);
        savePassports(PASSPORTS);
        tap(menu.findViewById(R.id.btnForYou));
        ForYouActivity forYou = start(ForYouActivity.class, nextStarted(ForYouActivity.class));
        assertTrue(shown(forYou, R.id.enjoyLayout));
        return forYou;
    }

    /** Tracks the user has listened to, as the player reports them after 30 seconds. */
    private static void listenedTo(String guid) {
        final boolean[] done = new boolean[1];
        Managers.getRecentTrackManager().addRecentTrack(guid, true, new RecentTrackManager.RecentTrackPostListener() {
            @Override
            public void onRecentTrackPostListenerSuccess(int rtId) {
                done[0] = true;
            }

            @Override
            public void onRecentTrackPostListenerFailure(String error) {
            }

            @Override
            public void onSneakPeekExpired() {
            }

            @Override
            public void networkUnavailable() {
            }
        }, 0);
        assertTrue(Host.waitFor(() -> done[0], WAIT));
    }

    /** Once what is asked for holds, the player has read the track's media and its position runs. */
    static void assertPlaying(Callable<Boolean> what) {
        PlaybackServiceManager player = Managers.getPlaybackManager();
        assertTrue(Host.waitFor(() -> what.call() && player.isPlaying() && player.getPlaybackDuration() > 0, WAIT));
        int position = player.getPlaybackPosition();
        assertTrue(Host.waitFor(() -> player.getPlaybackPosition() != position, WAIT));
    }

    /** A finger's tap on a row of a list: the centred one, or the first one shown; returns the row under it. */
    static View tap(RecyclerView list, boolean centred) {
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0, WAIT));
        assertTrue(list.isShown() && list.getHeight() > 0);
        View first = list.getChildAt(0);
        float x = centred ? list.getWidth() / 2f : first.getLeft() + first.getWidth() / 2f;
        float y = centred ? list.getHeight() / 2f : first.getTop() + first.getHeight() / 2f;
        touch(list, x, y);
        View row = list.findChildViewUnder(x, y);
        assertTrue(row != null && row.getHeight() > 0);
        return row;
    }

    /** A finger's tap on a view at the given point. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the toast shown last, plain or in the app's own toast layout. */
    static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toastText)).getText().toString();
    }

    /**
     * Shuffles from the header of the screen's track list (jobs 25, 36): it plays, every row still shows
     * its track, and the row's options open that track.
     */
    static void shuffleKeepsRows(Activity screen) {
        RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.rrvAlbumTracksResults);
        assertTrue(Host.waitFor(() -> tracks.getChildCount() > 1, WAIT));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < tracks.getChildCount(); i++) {
            names.add(((TextView) tracks.getChildAt(i).findViewById(R.id.txtTrackName)).getText().toString());
        }
        assertTrue(shown(screen, R.id.txtAlbumHeaderShuffle));
        tap(screen.findViewById(R.id.txtAlbumHeaderShuffle));
        assertPlaying(() -> Managers.getCPAudioTrackManager().getPlayingText().startsWith(screen.getString(R.string.shuffle)));
        assertTrue(tracks.getChildCount() > 1);
        for (int i = 0; i < Math.min(names.size(), tracks.getChildCount()); i++) {
            View row = tracks.getChildAt(i);
            assertEquals(names.get(i), ((TextView) row.findViewById(R.id.txtTrackName)).getText().toString());
            tap(row.findViewById(R.id.btnPlayerOptions));
            assertEquals(names.get(i), nextStarted(TrackOptionsActivity.class).getStringExtra("trackName"));
        }
    }

    /** Taps the first track row of the screen's track list and returns that track's guid. */
    private static String clickRow(Activity screen) {
        assertTrue(Host.waitFor(() -> screen.findViewById(R.id.rrvAlbumTracksResults) != null
                && ((RecyclerView) screen.findViewById(R.id.rrvAlbumTracksResults)).getChildCount() > 0, WAIT));
        RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.rrvAlbumTracksResults);
        View row = tracks.getChildAt(0);
        RecyclerView.Adapter adapter = tracks.getAdapter();
        ArrayList<TrackModel> items = adapter instanceof SkippablePlaylistTracksAdapter
                ? ((SkippablePlaylistTracksAdapter) adapter).getArrItems() : ((DiscoverWeeklyPlaylistAdapter) adapter).getArrItems();
        tap(row.findViewById(R.id.rlyContent));
        return items.get(tracks.getChildAdapterPosition(row)).getGuid();
    }
}
