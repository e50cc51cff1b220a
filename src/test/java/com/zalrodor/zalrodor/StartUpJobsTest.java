package com.zalrodor.zalrodor;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PreferencesManager;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;
import com.zalrodor.zalrodor.services.NotificationAlarmReceiver;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 4 and 5: location and the country check; updating when the server needs a newer version. */
public class StartUpJobsTest extends AppTest {

    private static ShadowLocationManager location() {
        return Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Job 4: with location services off the splash screen shows the GPS panel and goes no further. */
    @Test
    public void locationOffStopsAtGpsPanel() {
        location().setLocationEnabled(false);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertTrue(shown(splash, R.id.appNeedsGPSLayout));
        assertFalse(splash.findViewById(R.id.fbLoginButtonSplashScreen).isShown());
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
        assertEquals("", Managers.getPreferencesManager().getCountryCode());
    }

    /** Job 4: with location on, the fix's country is verified and its rules stored (Doha: premium only). */
    @Test
    public void locationOnStoresCountryRules() {
        Host.locate(app(), 25.29, 51.53); // Doha
        SplashActivity splash = start(SplashActivity.class, new Intent());
        PreferencesManager preferences = Managers.getPreferencesManager();
        assertTrue(Host.waitFor(preferences::isAllowPremium, WAIT));
        assertEquals("QA", preferences.getCountryCode());
        assertFalse(preferences.isAllowFree());
        assertFalse(preferences.isAllowSneakPeek());
        assertTrue(shown(splash, R.id.fbLoginButtonSplashScreen));
        assertFalse(splash.findViewById(R.id.appNeedsGPSLayout).isShown());
    }

    /** Job 4: refusing the location permission on the main screen closes it with the reason. */
    @Test
    public void deniedLocationPermissionClosesMenu() {
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuActivity menu = start(MenuActivity.class, new Intent());
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(menu.isFinishing());
        assertEquals(menu.getString(R.string.ApplicationNeedsGPSError), ShadowToast.getTextOfLatestToast());
    }

    /** Job 5: when the server needs a newer version, the daily alarm also posts the update notice, which opens the app. */
    @Test
    public void dailyAlarmPostsUpdateNotice() {
        System.setProperty("standin.minVersion", "2");
        try {
            app().sendBroadcast(new Intent(app(), NotificationAlarmReceiver.class));
            ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
            assertTrue(Host.waitFor(() -> notifications.getNotification(5678) != null, WAIT));
            Intent open = Shadows.shadowOf(notifications.getNotification(5678).contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        } finally {
            System.clearProperty("standin.minVersion");
        }
    }
}
