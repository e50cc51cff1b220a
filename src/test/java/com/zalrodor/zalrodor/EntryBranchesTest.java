/*
 * Drives the splash screen into each of its failure branches and checks where each one leads: the
 * block screen, the update screen, an error dialog or a toast, with the splash screen finishing
 * every time. Each test sets its condition before the splash screen starts, through the host's
 * location, a system property or the backend switch. The property and backend tests undo their
 * setting in a finally block, so later tests in the same run see the normal flow.
 */
package com.zalrodor.zalrodor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.CountryBlockActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;
import com.zalrodor.zalrodor.activities.UpdateActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The branches of the entry flow: blocked country, forced update, unreachable backend, Facebook error. */
public class EntryBranchesTest extends AppTest {

    @Test
    public void blockedCountryShowsTheBlockScreen() {
        // The location is set before the splash screen starts, so its first routing decision
        // already sees it.
        Host.locate(app(), 39.03, 125.75);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        Intent next = nextStarted(CountryBlockActivity.class);
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        // Starting the block screen from the captured intent checks it with exactly what the
        // splash screen sent.
        TextView text = start(CountryBlockActivity.class, next).findViewById(R.id.countryBlockText);
        assertEquals(app().getString(R.string.country_block_text), text.getText().toString());
    }

    @Test
    public void newerMinimumVersionLeadsToTheStorePage() {
        // A minimum version of 2 must send the splash screen to the update screen; the finally
        // block clears the property even when an assertion fails.
        System.setProperty("standin.minVersion", "2");
        try {
            SplashActivity splash = start(SplashActivity.class, new Intent());
            Intent next = nextStarted();
            assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            tap(start(UpdateActivity.class, next).findViewById(R.id.updateRequiredButton));
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is built from the app's own package name.
            assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        } finally {
            System.clearProperty("standin.minVersion");
        }
    }

    @Test
    public void unreachableBackendWithoutRefreshTokenEndsTheScreen() {
        // With the backend stopped, the splash screen's first request fails, and without a refresh
        // token the only way on is the error dialog.
        Host.backend("stop");
        try {
            SplashActivity splash = start(SplashActivity.class, new Intent());
            // The dialog appears only after the request fails, so the test polls up to WAIT
            // instead of asserting right after start.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app().getString(R.string.NoConnectionToZalrodorServer),
                    ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
            // Confirming the dialog is what finishes the splash screen.
            tap(dialog.findViewById(R.id.ok_button));
            assertTrue(splash.isFinishing());
        } finally {
            Host.backend("start");
        }
    }

    @Test
    public void failedFacebookLoginShowsAToastAndEndsTheScreen() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertTrue(shown(splash, R.id.fbLoginButtonSplashScreen));
        // Facebook answers without a signed-in user.
        Shadows.shadowOf(splash).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals(app().getString(R.string.facebook_cannot_login), toast.getText().toString());
        assertTrue(splash.isFinishing());
    }
}
