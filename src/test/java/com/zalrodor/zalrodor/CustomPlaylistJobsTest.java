/*
 * Drives the custom playlist and hashtag screens by tapping, dragging and swiping. Results are
 * checked both on screen and on the server, read back through the app's own managers. Seeding and
 * reading go through reply, which is given a listener type and a manager call that takes that
 * listener; its result is cast to the expected type. playlists, guidsOf, songsOf and tagIds give
 * server state that Host.waitFor polls while the looper runs. Several tests leave a screen before
 * a save answers, to check that the answer is still handled.
 */
package com.zalrodor.zalrodor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.woxthebox.draglistview.DragListView;
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.CustomPlaylistTagManager;
import com.zalrodor.components.managers.CustomTagManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.CustomPlaylistSongModel;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.AddCustomPlaylistSongActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.EditCustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.EditCustomPlaylistTagActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 55-66: custom playlists and hashtags. */
public class CustomPlaylistJobsTest extends SignedInTest {

    @Test
    public void createPlaylist() {
        atMenu();
        // Built with guid T01, so the new playlist gets that song. The controller is kept to drive
        // the lifecycle at the end.
        ActivityController<AddCustomPlaylistSongActivity> adding = Robolectric.buildActivity(AddCustomPlaylistSongActivity.class,
                new Intent().putExtra("guid", "T01")).setup();
        AddCustomPlaylistSongActivity screen = adding.get();
        // The nav bar action opens the new-playlist form.
        tap(screen.findViewById(R.id.navBarActionButton));
        assertTrue(shown(screen, R.id.newPlaylistNameEditText));
        ((EditText) screen.findViewById(R.id.newPlaylistNameEditText)).setText("Road songs");
        tap(screen.findViewById(R.id.newPlaylistCreateButton));
        assertTrue(toastShows(R.string.new_custom_playlist_created));
        assertNotNull(row(screen, "Road songs"));
        // guidsOf joins every song, so "T01" means the playlist holds exactly that one song.
        assertTrue(Host.waitFor(() -> "T01".equals(guidsOf(playlists().get("Road songs").getId())), WAIT));
        // Back before the answer, then a new playlist begun: the answer leaves that screen open.
        ShadowToast.reset();
        // Toasts were reset just above, so the toast check below can only match this second
        // creation.
        tap(screen.findViewById(R.id.navBarActionButton));
        assertTrue(shown(screen, R.id.newPlaylistNameEditText));
        ((EditText) screen.findViewById(R.id.newPlaylistNameEditText)).setText("Late songs");
        tap(screen.findViewById(R.id.newPlaylistCreateButton));
        // Back is pressed before the create answer arrives, and the form is then opened again.
        screen.onBackPressed();
        tap(screen.findViewById(R.id.navBarActionButton));
        assertTrue(toastShows(R.string.new_custom_playlist_created));
        // After the answer, the newly opened form must still be showing.
        assertTrue(shown(screen, R.id.newPlaylistNameEditText));
        // Home before the answer: the answer is taken without a crash.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.newPlaylistNameEditText)).setText("Home songs");
        tap(screen.findViewById(R.id.newPlaylistCreateButton));
        // Pause, save state and stop, in the order the Home button gives. The answer then arrives
        // after the state is saved, and its toast must still show.
        adding.pause().saveInstanceState(new Bundle()).stop();
        assertTrue(toastShows(R.string.new_custom_playlist_created));
    }

    @Test
    public void addSongFromTrackOptions() {
        atMenu();
        // Seeded with no tag and no songs, so the single guid checked below comes only from the
        // tap.
        int id = seedPlaylist("Mix", null);
        TrackOptionsActivity options = start(TrackOptionsActivity.class, OfflineJobsTest.track("T05", "A02"));
        assertTrue(shown(options, R.id.addToPlaylistLayout));
        tap(options.findViewById(R.id.addToPlaylistLayout));
        AddCustomPlaylistSongActivity screen = start(AddCustomPlaylistSongActivity.class, nextStarted(AddCustomPlaylistSongActivity.class));
        // Tapping the playlist row adds T05 and closes the screen.
        tap(row(screen, "Mix"));
        assertTrue(toastShows(R.string.lbl_added_to_playlist));
        assertTrue(screen.isFinishing());
        assertEquals("T05", guidsOf(id));
    }

    @Test
    public void listPlaylistsAndOpenOne() {
        MenuActivity menu = atMenu();
        // T01 and T02 are seeded. On screen they read "City Lights" and "Tell Me Now";
        // removeSongBySwipe and playPlaylistSong pin this mapping.
        seedPlaylist("Mix", null, "T01", "T02");
        seedPlaylist("Calm", null);
        CustomPlaylistActivity list = openMyPlaylists(menu);
        // Both seeded playlists are listed, the empty one included.
        assertNotNull(row(list, "Calm"));
        // Opening a playlist shows its songs in the same activity.
        tap(row(list, "Mix"));
        assertNotNull(row(list, "City Lights"));
        assertNotNull(row(list, "Tell Me Now"));
    }

    @Test
    public void playPlaylistSong() {
        // Starts as a listener through ListeningJobsTest, so that the tap below can play a song.
        MenuActivity menu = ListeningJobsTest.listenerAtMenu(ListeningJobsTest.LISTENED);
        seedPlaylist("Mix", null, "T01", "T02");
        CustomPlaylistActivity list = openMyPlaylists(menu);
        tap(row(list, "Mix"));
        // "Tell Me Now" is T02, which the check below requires to be the current track.
        tap(row(list, "Tell Me Now"));
        assertTrue(Host.waitFor(() -> Managers.getPlaybackManager().isPlaying()
                && "T02".equals(Managers.getPlaybackManager().getCurrentTrackGuid()), WAIT));
    }

    @Test
    public void reorderPlaylists() throws Exception {
        MenuActivity menu = atMenu();
        // Seeded in the order A, B, C, which is their starting order.
        seedPlaylist("A", null);
        seedPlaylist("B", null);
        seedPlaylist("C", null);
        CustomPlaylistActivity list = openMyPlaylists(menu);
        assertNotNull(row(list, "C"));
        // Moving row 0 to 2 turns A, B, C into B, C, A, so A's order becomes 2 and B's becomes 0.
        drag((DragListView) list.findViewById(R.id.drag_list_view), 0, 2);
        assertTrue(Host.waitFor(() -> playlists().get("A").getOrder() == 2 && playlists().get("B").getOrder() == 0, WAIT));
    }

    @Test
    public void reorderSongs() throws Exception {
        MenuActivity menu = atMenu();
        // Seeded in the order T01, T02, T03.
        int id = seedPlaylist("Mix", null, "T01", "T02", "T03");
        CustomPlaylistActivity list = openMyPlaylists(menu);
        tap(row(list, "Mix"));
        assertNotNull(row(list, "Tell Me Now"));
        // Moving the first song to the last place gives T02, T03, T01 on the server.
        drag((DragListView) list.findViewById(R.id.drag_list_view), 0, 2);
        assertTrue(Host.waitFor(() -> guidsOf(id).equals("T02,T03,T01"), WAIT));
    }

    @Test
    public void removeSongBySwipe() throws Exception {
        MenuActivity menu = atMenu();
        int id = seedPlaylist("Mix", null, "T01", "T02");
        CustomPlaylistActivity list = openMyPlaylists(menu);
        tap(row(list, "Mix"));
        // "City Lights" is T01. A left swipe removes it and leaves only T02.
        swipe(list, row(list, "City Lights"), ItemTouchHelper.LEFT);
        assertTrue(toastShows(R.string.lbl_removed));
        // The row leaves the list after the toast, so its absence is polled.
        assertTrue(Host.waitFor(() -> find(list.getWindow().getDecorView(), "City Lights") == null, WAIT));
        assertEquals("T02", guidsOf(id));
    }

    @Test
    public void editPlaylistNameAndTags() {
        MenuActivity menu = atMenu();
        seedPlaylist("Mix", null, "T01");
        CustomPlaylistActivity list = openMyPlaylists(menu);
        tap(row(list, "Mix"));
        assertNotNull(row(list, "City Lights"));
        // The playlist options button opens TrackOptionsActivity, which offers the edit entry.
        tap(list.findViewById(R.id.playlist_options_button));
        TrackOptionsActivity options = start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class));
        assertTrue(shown(options, R.id.editPlaylistLayout));
        tap(options.findViewById(R.id.editPlaylistLayout));
        // The controller is kept so the screen can be destroyed before the second save answers.
        ActivityController<EditCustomPlaylistActivity> editing = Robolectric.buildActivity(EditCustomPlaylistActivity.class,
                nextStarted(EditCustomPlaylistActivity.class)).setup();
        EditCustomPlaylistActivity edit = editing.get();
        EditText name = (EditText) edit.findViewById(R.id.playlistNameEditText);
        // The name field is filled in after the screen opens, so it is polled until it reads
        // "Mix".
        assertTrue(Host.waitFor(() -> name.getText().toString().equals("Mix"), WAIT));
        name.setText("Evening");
        EditText tag = (EditText) edit.findViewById(R.id.tagNameEditText);
        tag.setText("chill");
        // Enter is sent after typing; the saved playlist must then carry "chill" as its first tag.
        tag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        tap(edit.findViewById(R.id.edit_button));
        assertTrue(toastShows(R.string.playlist_edited_successfully));
        // The playlist is looked up under its new name, so a rename that did not reach the server
        // fails this check.
        assertTrue(Host.waitFor(() -> playlists().containsKey("Evening")
                && playlists().get("Evening").getTags().get(0).getName().equals("chill"), WAIT));
        // Left before the answer to a second save, the edit is still confirmed.
        ShadowToast.reset();
        name.setText("Late");
        tap(edit.findViewById(R.id.edit_button));
        // Back, then pause, stop and destroy, all before the second save answers; its toast must
        // still appear.
        edit.onBackPressed();
        editing.pause().stop().destroy();
        assertTrue(toastShows(R.string.playlist_edited_successfully));
    }

    @Test
    public void deletePlaylist() {
        atMenu();
        int id = seedPlaylist("Mix", null);
        // Opened directly with the seeded playlist's id, without going through the list.
        EditCustomPlaylistActivity edit = start(EditCustomPlaylistActivity.class, new Intent().putExtra("playlistId", id));
        tap(edit.findViewById(R.id.delete_button));
        // The confirming dialog reuses the id delete_button for its own button; this second tap
        // confirms the delete.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        assertTrue(edit.isFinishing());
        assertTrue(Host.waitFor(() -> playlists().isEmpty(), WAIT));
    }

    @Test
    public void browseHashtagPlaylists() {
        atMenu();
        seedPlaylist("Mix", "chill", "T01");
        seedPlaylist("Calm", null);
        // The same activity, opened with VIEW_ID 9, lists hashtags; deleteHashtag expects this
        // value to come back.
        CustomPlaylistActivity tags = start(CustomPlaylistActivity.class, new Intent().putExtra("VIEW_ID", 9L));
        tap(row(tags, "chill"));
        tap(row(tags, "Mix"));
        assertNotNull(row(tags, "City Lights"));
        // "Calm" has no tag, so it must not appear under "chill".
        assertNull(find(tags.getWindow().getDecorView(), "Calm"));
    }

    @Test
    public void renameHashtag() {
        atMenu();
        seedPlaylist("Mix", "chill");
        CustomPlaylistActivity tags = start(CustomPlaylistActivity.class, new Intent().putExtra("VIEW_ID", 9L));
        tap(row(tags, "chill"));
        // The header's options button shows at once, but answers taps only once the tag's playlists are in.
        assertNotNull(row(tags, "Mix"));
        tap(tags.findViewById(R.id.tag_options_button));
        EditCustomPlaylistTagActivity edit = start(EditCustomPlaylistTagActivity.class, nextStarted(EditCustomPlaylistTagActivity.class));
        EditText name = (EditText) edit.findViewById(R.id.tagNameEditText);
        assertTrue(Host.waitFor(() -> name.getText().toString().equals("chill"), WAIT));
        name.setText("mellow");
        tap(edit.findViewById(R.id.edit_button));
        assertTrue(toastShows(R.string.edited_tag_successfully));
        // After a successful rename, the app starts CustomPlaylistActivity again, and that screen
        // must show the new name.
        CustomPlaylistActivity after = start(CustomPlaylistActivity.class, nextStarted(CustomPlaylistActivity.class));
        assertNotNull(row(after, "mellow"));
        // Left before the answer to a second rename, the rename is still confirmed.
        tap(row(after, "mellow"));
        assertNotNull(row(after, "Mix"));
        tap(after.findViewById(R.id.tag_options_button));
        // The controller is kept so this second edit screen can be destroyed before its save
        // answers.
        ActivityController<EditCustomPlaylistTagActivity> editing = Robolectric.buildActivity(EditCustomPlaylistTagActivity.class,
                nextStarted(EditCustomPlaylistTagActivity.class)).setup();
        EditText renamed = (EditText) editing.get().findViewById(R.id.tagNameEditText);
        assertTrue(Host.waitFor(() -> renamed.getText().toString().equals("mellow"), WAIT));
        ShadowToast.reset();
        renamed.setText("calm");
        tap(editing.get().findViewById(R.id.edit_button));
        editing.get().onBackPressed();
        editing.pause().stop().destroy();
        // The toast from the rename to "calm" must show even though the screen was destroyed
        // first.
        assertTrue(toastShows(R.string.edited_tag_successfully));
    }

    @Test
    public void deleteHashtag() {
        atMenu();
        seedPlaylist("Mix", "chill");
        // tagIds holds exactly one entry here, the tag seeded with "Mix".
        EditCustomPlaylistTagActivity edit = start(EditCustomPlaylistTagActivity.class, new Intent().putExtra("tagId", tagIds().get(0)));
        tap(edit.findViewById(R.id.delete_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        Intent back = nextStarted(CustomPlaylistActivity.class);
        // After deleting, the app goes back to the hashtag list with VIEW_ID 9.
        assertEquals(9L, back.getLongExtra("VIEW_ID", 0));
        assertTrue(tagIds().isEmpty());
    }

    /** A drag of a row from one position to another, as the drag list reports it to the screen. */
    static void drag(DragListView list, int from, int to) throws Exception {
        // The adapter is moved first, so it already holds the new order when the end of the drag
        // is reported to the listener.
        list.getAdapter().changeItemPosition(from, to);
        // The listener is a private field of DragListView, so it is read by reflection.
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(list)).onItemDragEnded(from, to);
    }

    /** A swipe of the row, handed to the swipe callback of the fragment it is in, if that allows it. */
    static void swipe(FragmentActivity activity, View row, int direction) throws Exception {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.playlist_fragment);
        // getDeclaredField searches only the fragment's own class, not its superclasses, so the
        // field must be declared there.
        Field field = fragment.getClass().getDeclaredField("swipeCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(fragment);
        // The row is expected to sit directly in a RecyclerView; the cast fails otherwise.
        RecyclerView list = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        // getMovementFlags keeps the swipe-state flags in bits 8 to 15. For LEFT (4), a set bit 4
        // << 8 = 1024 means the swipe is allowed.
        assertTrue("swipe allowed", (callback.getMovementFlags(list, holder) >> 8 & direction) != 0);
        // Skips any gesture and calls the callback's onSwiped directly, as ItemTouchHelper would
        // after a completed swipe.
        callback.onSwiped(holder, direction);
    }

    static CustomPlaylistActivity openMyPlaylists(MenuActivity menu) {
        // The button must be shown before the tap counts.
        assertTrue(shown(menu, R.id.btnMyPlaylists));
        tap(menu.findViewById(R.id.btnMyPlaylists));
        return start(CustomPlaylistActivity.class, nextStarted(CustomPlaylistActivity.class));
    }

    /** Creates a playlist with songs (and a tag) through the app's managers; returns its id. */
    static int seedPlaylist(String name, String tag, String... guids) {
        // The reply result is cast to Integer and used as the id for the song and tag calls that
        // follow.
        final int id = (Integer) reply(CustomPlaylistManager.CustomPlaylistPostRequestListener.class, l -> Managers.getCustomPlaylistManager()
                .createCustomPlaylist(name, false, 0, new ArrayList<Integer>(), (CustomPlaylistManager.CustomPlaylistPostRequestListener) l, 0));
        // Songs are added one call at a time, in the order given, which is the order reorderSongs
        // starts from.
        for (String guid : guids) {
            reply(CustomPlaylistSongManager.CustomPlaylistSongPostListener.class, l -> Managers.getCustomPlaylistSongManager()
                    .addCustomPlaylistSong(id, 100, guid, (CustomPlaylistSongManager.CustomPlaylistSongPostListener) l, 0));
        }
        // A null tag skips the tag call, leaving the playlist untagged.
        if (tag != null) {
            reply(CustomPlaylistTagManager.CustomPlaylistTagPostRequestListener.class, l -> Managers.getCustomPlaylistTagManager()
                    .createMultipleCustomPlaylistTags(new ArrayList<String>(Arrays.asList(tag)), id, (CustomPlaylistTagManager.CustomPlaylistTagPostRequestListener) l, 0));
        }
        return id;
    }

    /** The server's playlists, by name, read back through the app's manager. */
    @SuppressWarnings("unchecked")
    static Map<String, CustomPlaylistModel> playlists() {
        // Keyed by name, so if two playlists share a name, only the one read last is kept.
        Map<String, CustomPlaylistModel> byName = new HashMap<>();
        for (CustomPlaylistModel p : ((Map<Integer, CustomPlaylistModel>) reply(CustomPlaylistManager.CustomPlaylistResponseListener.class,
                l -> Managers.getCustomPlaylistManager().getCustomPlaylists(true, "", (CustomPlaylistManager.CustomPlaylistResponseListener) l, 0))).values()) {
            byName.put(p.getName(), p);
        }
        return byName;
    }

    /** The playlist's song guids in their order on the server, comma-separated. */
    static String guidsOf(int playlistId) {
        StringBuilder guids = new StringBuilder();
        for (CustomPlaylistSongModel song : songsOf(playlistId).values()) {
            // A comma goes before every song but the first, so T01 then T02 gives "T01,T02", and
            // no songs gives "".
            guids.append(guids.length() > 0 ? "," : "").append(song.getSongGuid());
        }
        return guids.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Integer> tagIds() {
        // The keys are copied into a list in the map's order, so index 0 is the first key that map
        // gives.
        return new ArrayList<>(((Map<Integer, CustomTagModel>) reply(CustomTagManager.CustomTagResponseListener.class,
                l -> Managers.getCustomTagManager().getCustomTags((CustomTagManager.CustomTagResponseListener) l, 0))).keySet());
    }

    @SuppressWarnings("unchecked")
    static Map<Integer, CustomPlaylistSongModel> songsOf(int playlistId) {
        // The map's value order is the song order that guidsOf joins.
        return (Map<Integer, CustomPlaylistSongModel>) reply(CustomPlaylistSongManager.CustomPlaylistSongResponseListener.class, l -> Managers
                .getCustomPlaylistSongManager().getCustomPlaylistSongsById(playlistId, true, (CustomPlaylistSongManager.CustomPlaylistSongResponseListener) l, 0));
    }
}
