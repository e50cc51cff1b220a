/*
 * Drives the menu, library, passport, language and settings screens through taps and simulated
 * drags, then checks what each action left behind: the next intent started, the values kept by the
 * preferences manager, and what the backend recorded for the user's settings. Most tests begin
 * with listenerAtMenu, and their later checks rely on the shared managers and backend it leaves
 * signed in. Menu steps go through helpers that work together. row scrolls a drag list to an item
 * id and returns its row view. drag sends a finger gesture between two rows at positions found by
 * centre. assertOpened reads the next started intent and checks its target class and VIEW_ID
 * extra.
 */
package com.zalrodor.zalrodor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.DisplayLanguage;
import com.zalrodor.components.models.UserSettingsModel;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.IdentityActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.PassportActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.SettingsActivity;
import com.zalrodor.zalrodor.activities.UserProfileActivity;
import com.zalrodor.zalrodor.fragments.SavedPlaylistTracksFragment;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static com.zalrodor.zalrodor.ListeningJobsTest.assertPlaying;
import static com.zalrodor.zalrodor.ListeningJobsTest.playStation;
import static com.zalrodor.zalrodor.ListeningJobsTest.listenerAtMenu;
import static com.zalrodor.zalrodor.ListeningJobsTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Area C, navigation and personalisation: each job from the screen it starts on. */
public class NavigationJobsTest extends AppTest {

    /** Job 15: every entry of the simple menu and of the grid opens its screen, and the two styles swap. */
    @Test
    public void navigateFromBothMenus() {
        // Kept by reference so the wait below can see the model being replaced by a new object,
        // which an equality check on equal contents would miss.
        UserSettingsModel before = Managers.getUserSettingsManager().getUserSettingsModel();
        MenuActivity menu = listenerAtMenu();
        // the settings asked for at sign-in, which set the menu style, have arrived
        assertTrue(Host.waitFor(() -> Managers.getUserSettingsManager().getUserSettingsModel() != before, WAIT));
        // The three arrays run in parallel: index i pairs a button with the screen it should start
        // and the VIEW_ID it should pass. For example, btnMyPlaylists at index 3 opens
        // CustomPlaylistActivity with VIEW_ID 2, and -1 means assertOpened expects no VIEW_ID
        // extra.
        int[] buttons = {R.id.btnBrowse, R.id.btnProfile, R.id.btnCustomPlaylists, R.id.btnMyPlaylists, R.id.btnForYou, R.id.btnSearch};
        Class<?>[] simpleTargets = {BrowseActivity.class, UserProfileActivity.class, CustomPlaylistActivity.class,
                CustomPlaylistActivity.class, ForYouActivity.class, SearchActivity.class};
        long[] simpleViews = {-1, -1, 1, 2, -1, -1};
        for (int i = 0; i < buttons.length; i++) {
            tap(menu.findViewById(buttons[i]));
            assertOpened(simpleTargets[i], simpleViews[i]);
        }
        // The left selector switches to the drag grid, and the choice must also be stored as the
        // menu mode.
        tap(menu.findViewById(R.id.selectorTextLeft));
        assertTrue(shown(menu, R.id.drag_list_view));
        assertEquals(MenuActivity.KEY_MENU_GRID, Managers.getPreferencesManager().getMenuMode());
        // Grid entry ids, tapped in this order.
        long[] entries = {10, 0, 24, 2, 4, 6, 36, 34, 41, 35, 5, 3, 9, 11, 15, 22};
        for (long id : entries) {
            tap(row(grid(menu).getRecyclerView(), id));
            // Ids 10, 0, 24, 15 and 22 map to their own screens, and any other id opens
            // CustomPlaylistActivity with VIEW_ID equal to that id. For example, 36 expects
            // CustomPlaylistActivity with VIEW_ID 36.
            Class<?> target = id == 10 ? ForYouActivity.class : id == 0 ? BrowseActivity.class : id == 24 ? SearchActivity.class
                    : id == 15 ? PassportActivity.class : id == 22 ? UserProfileActivity.class : CustomPlaylistActivity.class;
            assertOpened(target, target == CustomPlaylistActivity.class ? id : -1);
        }
        // a row that showed the offline switch (entry 38) and is reused for another entry shows that entry's icon
        RecyclerView rows = grid(menu).getRecyclerView();
        DragItemAdapter adapter = (DragItemAdapter) rows.getAdapter();
        // A fresh holder, bound first to entry 38 and then to entry 10, reproduces a recycled row
        // without depending on which rows the RecyclerView happens to reuse.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rows, adapter.getItemViewType(0));
        adapter.bindViewHolder(reused, adapter.getPositionForItemId(38));
        adapter.bindViewHolder(reused, adapter.getPositionForItemId(10));
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.swOfflineModeSetting).getVisibility());
        // The right selector brings the simple buttons back, and the stored mode must follow it.
        tap(menu.findViewById(R.id.selectorTextRight));
        assertTrue(shown(menu, R.id.btnBrowse));
        assertEquals(MenuActivity.KEY_MENU_SIMPLE, Managers.getPreferencesManager().getMenuMode());
    }

    /** Job 16: dragging a grid entry keeps the new order and uploads it with the user's settings. */
    @Test
    public void reorderMenuGrid() {
        MenuActivity menu = listenerAtMenu();
        tap(menu.findViewById(R.id.selectorTextLeft));
        assertTrue(shown(menu, R.id.drag_list_view));
        ArrayList<Long> before = Managers.getPreferencesManager().getMenuOrder();
        assertTrue(settingsRecordKnown());
        // Dragging position 0 onto position 1 swaps the first two entries. With an order [a, b, c,
        // ...], the result is [b, a, c, ...], which the two checks below confirm.
        drag(grid(menu), R.id.item_layout, 0, 1);
        ArrayList<Long> after = Managers.getPreferencesManager().getMenuOrder();
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(0), after.get(1));
        // The expected prefix ends in a comma, so the uploaded list must start with the two
        // swapped ids and hold at least one more entry.
        assertTrue(Host.waitFor(() -> Host.backend("userSettings").toString()
                .contains("\"menuOrder\":[" + after.get(0) + "," + after.get(1) + ","), WAIT));
    }

    /** Job 17: the library home keeps a dragged order, and a section opens in place. */
    @Test
    public void reorderLibraryHomeAndOpenSection() {
        MenuActivity menu = listenerAtMenu();
        tap(menu.findViewById(R.id.btnCustomPlaylists));
        CustomPlaylistActivity library = start(CustomPlaylistActivity.class, nextStarted(CustomPlaylistActivity.class));
        assertTrue(shown(library, R.id.drag_list_view));
        DragListView sections = (DragListView) library.findViewById(R.id.drag_list_view);
        ArrayList<Long> before = Managers.getPreferencesManager().getCPHomeOrder();
        // Library rows are grabbed by their drag_icon, where grid rows are grabbed by the whole
        // item_layout.
        drag(sections, R.id.drag_icon, 0, 1);
        assertEquals(before.get(1), Managers.getPreferencesManager().getCPHomeOrder().get(0));
        // The section with id 6 must load SavedPlaylistTracksFragment into this same activity's
        // playlist_fragment container, not start a new screen.
        tap(row(sections.getRecyclerView(), 6));
        assertTrue(Host.waitFor(() -> library.getSupportFragmentManager().findFragmentById(R.id.playlist_fragment)
                instanceof SavedPlaylistTracksFragment, WAIT));
    }

    /** Job 18: For You without passports asks for them; the region and identities tapped stay shown, the visible Add saves them and Done returns to For You. */
    @Test
    public void choosePassports() {
        MenuActivity menu = listenerAtMenu();
        tap(menu.findViewById(R.id.btnForYou));
        // For You finishes in onCreate, so it goes no further
        assertTrue(Robolectric.buildActivity(ForYouActivity.class, nextStarted(ForYouActivity.class)).create().get().isFinishing());
        Intent next = nextStarted(PassportActivity.class);
        assertEquals("ForYouActivity", next.getStringExtra("fromActivity"));
        PassportActivity passports = start(PassportActivity.class, next);
        assertTrue(shown(passports, R.id.personalizeLayout));
        // A region must be chosen before identities. The label count below is built as the string
        // resource plus " (2)", matching the two identities tapped.
        tapShown(passports, R.id.arabiaLayout);
        tapShown(passports, R.id.youngLayout);
        tapShown(passports, R.id.popularLayout);
        assertEquals(passports.getString(R.string.add_identity) + " (2)", ((TextView) passports.findViewById(R.id.txtAddIdentity)).getText().toString());
        tapShown(passports, R.id.add_identity_button);
        assertTrue(shown(passports, R.id.btnPassportDone));
        assertEquals(2, Managers.getPreferencesManager().getSavedPassports().size());
        // The passport list fills after the save, so its two rows are polled for rather than
        // checked at once.
        assertTrue(Host.waitFor(() -> ((RecyclerView) passports.findViewById(R.id.passportListView)).getChildCount() == 2, WAIT));
        tap(passports.findViewById(R.id.btnPassportDone));
        assertNotNull(nextStarted(ForYouActivity.class));
    }

    /** A finger's tap on a view the user sees: shown, with a size, then clicked. */
    private static void tapShown(PassportActivity screen, int id) {
        // Polling until the view is shown and laid out with a non-zero size keeps the tap from
        // landing on a view that is still hidden or unmeasured.
        View view = screen.findViewById(id);
        assertTrue(Host.waitFor(() -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0, WAIT));
        tap(view);
    }

    /** Job 18's gates: an identity without content is coming soon, and a premium one is refused to a free user. */
    @Test
    public void passportsNotReadyOrPremium() {
        listenerAtMenu();
        // The test treats this subscription type as a free user, which the premium identity
        // refuses below.
        Managers.getPreferencesManager().setSubscriptionType(1);
        PassportActivity passports = start(PassportActivity.class, new Intent());
        // an identity tapped before any region adds nothing
        tap(passports.findViewById(R.id.youngLayout));
        tap(passports.findViewById(R.id.add_identity_button));
        // An empty id string shows that the identity tapped before any region was not saved.
        assertEquals("", Managers.getPreferencesManager().getSavedPassportsIDsString());
        tap(passports.findViewById(R.id.arabiaLayout));
        tap(passports.findViewById(R.id.shaabyLayout));
        assertEquals(passports.getString(R.string.coming_soon), toastText());
        // Waits until passport model 3 is loaded and flagged premium, so the tap on classic
        // reaches the premium check.
        assertTrue(Host.waitFor(() -> Managers.getPassportManager().getPassportModelByModelId(3).isPremium(), WAIT));
        tap(passports.findViewById(R.id.classicLayout));
        assertEquals(passports.getString(R.string.premium_only), toastText());
        tap(passports.findViewById(R.id.add_identity_button));
        assertEquals("", Managers.getPreferencesManager().getSavedPassportsIDsString());
    }

    /** Job 19: a passport is removed from the list, but the last one stays. */
    @Test
    public void removePassportButKeepOne() {
        MenuActivity menu = listenerAtMenu();
        // Starts with two saved passports, so one removal is allowed and the second is refused.
        ListeningJobsTest.savePassports(1, 2);
        tap(menu.findViewById(R.id.selectorTextLeft));
        assertTrue(shown(menu, R.id.drag_list_view));
        // Grid entry 15 opens PassportActivity, as in the mapping used in navigateFromBothMenus.
        tap(row(grid(menu).getRecyclerView(), 15));
        PassportActivity passports = start(PassportActivity.class, nextStarted(PassportActivity.class));
        RecyclerView list = (RecyclerView) passports.findViewById(R.id.passportListView);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2, WAIT));
        tap(list.getChildAt(0).findViewById(R.id.removeButton));
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1, WAIT));
        // Only one row is left, so this removal must be refused with a toast and leave the saved
        // count at 1.
        tap(list.getChildAt(0).findViewById(R.id.removeButton));
        assertEquals(passports.getString(R.string.only_one_identity_message), toastText());
        assertEquals(1, Managers.getPreferencesManager().getSavedPassports().size());
    }

    /** Job 20: a chosen language is kept and the menu opens again in it. */
    @Test
    public void changeDisplayLanguage() {
        listenerAtMenu();
        IdentityActivity identity = start(IdentityActivity.class, new Intent());
        tap(identity.findViewById(R.id.identityArabia));
        Intent next = nextStarted(MenuActivity.class);
        // Each flag is tested by masking, so both CLEAR_TASK and NEW_TASK must be set for the menu
        // to restart as a fresh task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(DisplayLanguage.ARABIC_SAUDI, Managers.getPreferencesManager().getApplicationLanguage());
        MenuActivity menu = start(MenuActivity.class, next);
        // Starting the menu from that intent must apply the stored Arabic language and the
        // right-to-left layout direction that comes with it.
        assertEquals("ar", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, menu.getResources().getConfiguration().getLayoutDirection());
    }

    /** Job 21: choosing low streaming quality moves the check mark and switches the playing stream. */
    @Test
    public void chooseStreamingQuality() {
        playStation();
        // Establishes the high-quality stream as the starting point, so the later switch to low
        // can be seen in lastMedia.
        assertTrue(Host.backend("lastMedia").toString().endsWith("/high.wav"));
        // Fragment type 14 shows the sound-quality list with two rows, along with the media
        // switches used in changeMediaPreferences.
        SettingsActivity settings = start(SettingsActivity.class, new Intent().putExtra(SettingsActivity.FRAGMENT_TYPE, 14));
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.soundQualityView);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2, WAIT));
        String guid = Managers.getPlaybackManager().getCurrentTrackGuid();
        long listened = Managers.getPreferencesManager().getTotalListeningTime();
        // Tapping the first row stores streaming quality 2.
        tap(rows.getChildAt(0).findViewById(R.id.item_layout));
        assertEquals(2, Managers.getPreferencesManager().getStreamingQuality());
        // the track restarts on the new stream where it was, and at its end all of it counts as listened
        assertTrue(Host.waitFor(() -> !guid.equals(Managers.getPlaybackManager().getCurrentTrackGuid()), WAIT));
        // The total rises by exactly 4000 ms, so the restarted track adds its full length once,
        // not the part played before the switch plus the whole again.
        assertEquals(listened + 4000, Managers.getPreferencesManager().getTotalListeningTime());
        assertTrue(Host.waitFor(() -> rows.getChildAt(0).findViewById(R.id.check).getVisibility() == View.VISIBLE
                && rows.getChildAt(1).findViewById(R.id.check).getVisibility() == View.GONE, WAIT));
        assertTrue(Host.waitFor(() -> Host.backend("lastMedia").toString().endsWith("/low.wav"), WAIT));
        assertPlaying(() -> true);
    }

    /** Job 22: the media switches change the stored preferences, and the synced one is uploaded. */
    @Test
    public void changeMediaPreferences() {
        listenerAtMenu(ListeningJobsTest.LISTENED);
        SettingsActivity settings = start(SettingsActivity.class, new Intent().putExtra(SettingsActivity.FRAGMENT_TYPE, 14));
        // Once the server's settings record is known, a change updates it.
        assertTrue(settingsRecordKnown());
        // Both values are read before toggling, so each check below compares against the negated
        // original, whatever the starting state.
        boolean kenBurns = Managers.getPreferencesManager().getKenBurnsSetting();
        boolean cellular = Managers.getPreferencesManager().isDownloadUsingCellular();
        ((Switch) settings.findViewById(R.id.swKenBurnsSetting)).toggle();
        ((Switch) settings.findViewById(R.id.swDownloadCellularSetting)).toggle();
        ((Switch) settings.findViewById(R.id.swResumeLastPlayedSetting)).toggle();
        ((Switch) settings.findViewById(R.id.swOfflineModeSetting)).toggle();
        assertEquals(!kenBurns, Managers.getPreferencesManager().getKenBurnsSetting());
        assertEquals(!cellular, Managers.getPreferencesManager().isDownloadUsingCellular());
        assertEquals(2, Managers.getPreferencesManager().getResumeLastPlayed());
        assertTrue(Managers.getOfflineModeManager().isForcedOfflineModeEnabled());
        // Only the Ken Burns value is looked for in the upload, as the synced preference.
        assertTrue(Host.waitFor(() -> Host.backend("userSettings").toString().contains("\"kenBurnsSetting\":" + !kenBurns), WAIT));
    }

    /** Job 23: About shows the app's version and opens the terms in a browser. */
    @Test
    public void readAbout() throws Exception {
        listenerAtMenu();
        SettingsActivity settings = start(SettingsActivity.class, new Intent().putExtra(SettingsActivity.FRAGMENT_TYPE, 19));
        // The expected version is read from the package manager, and startsWith allows the label
        // to carry text after it.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertTrue(Host.waitFor(() -> ((TextView) settings.findViewById(R.id.tvAppVersion)).getText().toString().startsWith(version), WAIT));
        tap(settings.findViewById(R.id.btnTerms));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://app.example/terms/"), browser.getData());
    }

    /**
     * getLongExtra defaults to -1, so an expected viewId of -1 passes when the intent carries no
     * VIEW_ID.
     */
    private static void assertOpened(Class<?> screen, long viewId) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(viewId, next.getLongExtra("VIEW_ID", -1));
    }

    /**
     * The menu's grid and the library sections both use drag_list_view, so this cast is made only
     * on the menu.
     */
    private static DragListView grid(MenuActivity menu) {
        return (DragListView) menu.findViewById(R.id.drag_list_view);
    }

    /** The row of a drag list that shows the entry with this id, scrolled to. */
    private static View row(RecyclerView list, long id) {
        // Scrolling first makes the adapter lay out the target row, and findViewHolderForItemId
        // returns null until it is on screen.
        list.scrollToPosition(((DragItemAdapter) list.getAdapter()).getPositionForItemId(id));
        assertTrue(Host.waitFor(() -> list.findViewHolderForItemId(id) != null, WAIT));
        return list.findViewHolderForItemId(id).itemView;
    }

    /** A finger holds the grab handle of one row (pressing long where that starts a drag) and drops it on another. */
    private static void drag(DragListView list, int handleId, int from, int to) {
        // Both rows must have holders before their centres can be measured.
        RecyclerView rows = list.getRecyclerView();
        assertTrue(Host.waitFor(() -> rows.findViewHolderForAdapterPosition(to) != null, WAIT));
        View handle = rows.findViewHolderForAdapterPosition(from).itemView.findViewById(handleId);
        float[] start = centre(list, handle);
        float[] end = centre(list, rows.findViewHolderForAdapterPosition(to).itemView);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        // If the down event alone did not start a drag, the long click is what starts it.
        if (!list.isDragging()) {
            handle.performLongClick();
        }
        assertTrue(list.isDragging());
        // Ten moves 20 ms apart, with the looper idled for each, let the list follow the finger
        // step by step. For example, going from y 50 to y 150, step 5 sends y 100.
        for (int step = 1; step <= 10; step++) {
            float x = start[0] + (end[0] - start[0]) * step / 10;
            float y = start[1] + (end[1] - start[1]) * step / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The up event is sent 250 ms after the down event, later than the last move at 200 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, end[0], end[1], 0));
        // Waits up to 50 × 50 ms, or 2.5 s, for the drop to settle before asserting that the drag
        // ended.
        for (int i = 0; i < 50 && list.isDragging(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(list.isDragging());
    }

    /**
     * Returns the child's centre in the parent's own coordinates, which is what dispatchTouchEvent
     * on the parent takes. For example, parent at window (0, 200) and a 300×80 child at (0, 260)
     * give (150, 100).
     */
    private static float[] centre(View parent, View child) {
        int[] p = new int[2];
        int[] c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        return new float[] {c[0] - p[0] + child.getWidth() / 2f, c[1] - p[1] + child.getHeight() / 2f};
    }
}
