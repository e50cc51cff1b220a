/*
 * Reaches the permissions screen by placing the device in the free-only country and signing in,
 * then checks both ways out of it. Granting the missing permissions and opting out each end on the
 * splash screen.
 */
package com.zalrodor.zalrodor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.FBPermissionsActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: a free user (a free-only country, here Egypt) must grant the Facebook permissions the free
 * table requires beyond the email the login asked for, or opt out.
 */
public class FBPermissionsTest extends AppTest {

    /**
     * Shared setup: sends a fresh sign-in to the permissions screen and waits until its list holds
     * only the missing permissions. It returns the controller, so a test can drive the screen's
     * lifecycle.
     */
    private static ActivityController<FBPermissionsActivity> permissionsScreen() {
        Host.locate(app(), 30.04, 31.23);
        signIn();
        Intent next = nextStarted(FBPermissionsActivity.class);
        assertNotNull(next);
        // A controller rather than start, so the grant test can later pause and resume this same
        // screen.
        ActivityController<FBPermissionsActivity> screen = Robolectric.buildActivity(FBPermissionsActivity.class, next).setup();
        RecyclerView list = screen.get().findViewById(R.id.fbPermissionsListView);
        // 13 permissions are required of free users; the login asked for email only.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12, WAIT));
        return screen;
    }

    @Test
    public void grantingTheMissingPermissionsReturnsToSplash() {
        ActivityController<FBPermissionsActivity> screen = permissionsScreen();
        tap(screen.get().findViewById(R.id.btnBackToFb));
        // Back from the Facebook login screen.
        screen.pause().resume();
        assertNotNull(nextStarted(SplashActivity.class));
        assertTrue(screen.get().isFinishing());
        // user_friends is one of the permissions beyond email, so finding it shows the new grant
        // reached the access token.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
    }

    @Test
    public void optingOutLogsOutAndReturnsToSplash() {
        ActivityController<FBPermissionsActivity> screen = permissionsScreen();
        tap(screen.get().findViewById(R.id.btnOptOut));
        Intent next = nextStarted(SplashActivity.class);
        assertNotNull(next);
        // Opting out clears the whole task, and the Facebook token, the refresh token and the
        // login method are reset, the method back to -1.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", Managers.getPreferencesManager().getOAuthRefreshToken());
        assertEquals(-1, Managers.getPreferencesManager().getLoginMethod());
    }
}
