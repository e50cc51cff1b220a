package com.zalrodor.zalrodor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 6, 7 and 8 on the main screen: rating or feedback, leaving the app, the server's announcement. */
public class MainScreenJobsTest extends AppTest {

    /** The showing dialog whose text is the given one, or null. */
    private static Dialog dialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(R.id.dialog_text);
            if (dialog.isShowing() && view != null && text.contentEquals(view.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** Job 6: after an hour of listening the main screen asks once; Yes leads to the store page. */
    @Test
    public void ratingYesOpensStorePageOnce() {
        ActivityController<MenuActivity> controller = signedInAtMenu();
        Managers.getPreferencesManager().setTotalListeningTime(3600001L);
        MenuActivity menu = controller.setup().get();
        tap(dialog(menu.getString(R.string.enjoying_zalrodor)).findViewById(R.id.yes_button));
        tap(dialog(menu.getString(R.string.please_rate_us_in_the_play_store)).findViewById(R.id.yes_button));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        controller.pause().resume();
        assertNull(dialog(menu.getString(R.string.enjoying_zalrodor)));
    }

    /** Job 6: No leads to a feedback mail to support. */
    @Test
    public void ratingNoSendsFeedbackMail() {
        ActivityController<MenuActivity> controller = signedInAtMenu();
        Managers.getPreferencesManager().setTotalListeningTime(3600001L);
        MenuActivity menu = controller.setup().get();
        tap(dialog(menu.getString(R.string.enjoying_zalrodor)).findViewById(R.id.no_button));
        tap(dialog(menu.getString(R.string.please_give_use_some_feedback)).findViewById(R.id.yes_button));
        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@feedback.example", mail.getData().getSchemeSpecificPart());
    }

    /** Job 7: Back offers to leave; minimise goes home and keeps the music, exit goes home and stops it. */
    @Test
    public void backMinimisesOrExits() {
        MenuActivity menu = signedInAtMenu().setup().get();
        assertTrue(Host.waitFor(Managers.getPlaybackManager()::isPlaying, WAIT));
        menu.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.minimize_button));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(Managers.getPlaybackManager().isPlaying());
        menu.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exit_button));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(Managers.getPlaybackManager().isPlaying());
    }

    /**
     * Job 8: the main screen shows the server's newest announcement, once (and sends the device's data). Not on
     * the first launch: on the next one, whose sign-in brings back the settings the server keeps.
     */
    @Test
    public void mainScreenShowsAnnouncementOnce() {
        signedInAtMenu().setup();
        assertTrue(Host.waitFor(() -> Host.backend("mobileData").toString().contains("\"mobile_os\":\"Android "), WAIT));
        start(SplashActivity.class, new Intent());
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, nextStarted(MenuActivity.class)).setup();
        String text = "Listen to the new album Together by Mira & Sami.";
        assertTrue(Host.waitFor(() -> dialog(text) != null, WAIT));
        tap(dialog(text).findViewById(R.id.dialog_button));
        controller.pause().resume();
        Host.waitFor(() -> dialog(text) != null, 3000);
        assertNull(dialog(text));
    }
}
