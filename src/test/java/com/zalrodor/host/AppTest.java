package com.zalrodor.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.zalrodor.components.audio.AudioStreamService;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: each starts with the stand-in backend cleared and nobody signed in,
 * and follows the activities the app starts, as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final long WAIT = 20000;

    @Before
    public void clearState() {
        Host.backend("reset");
        LoginManager.getInstance().logOut();
        // The app's singletons outlive the test here, as they would not outlive a process.
        if (Managers.getPlaybackManager().mAudioPlayerSrv != null) {
            Managers.getPlaybackManager().stop();
        }
        Managers.getOfflineModeManager().setForcedOfflineModeEnabled(false);
        Managers.getOfflineModeManager().setOfflineModeEnabled(false);
        // The playback service runs in the app's process: binding hands over its own binder, as on a device.
        AudioStreamService service = Robolectric.buildService(AudioStreamService.class).create().get();
        Intent intent = new Intent(app(), AudioStreamService.class);
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), AudioStreamService.class), service.onBind(intent));
        Managers.getPlaybackManager().mAudioPlayerSrv = null;
    }

    /** Stops the player, also after the answers still on their way, which would start the next track. */
    @After
    public void stopPlayback() {
        Managers.getPlaybackManager().stop();
        Host.waitFor(() -> false, 500);
        Managers.getPlaybackManager().stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity and returns its intent, or null. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = Shadows.shadowOf(app()).getNextStartedActivity()) != null, WAIT);
        return next[0];
    }

    /** Waits for the app to start an activity of the given class, skipping others, and returns its intent. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Starts the splash screen and, once it offers the Facebook login button, presses it. */
    protected static SplashActivity signIn() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        Assert.assertTrue("no login button", shown(splash, R.id.fbLoginButtonSplashScreen));
        splash.findViewById(R.id.fbLoginButtonSplashScreen).performClick();
        // Past the plans page a new trial offers once (job 10), so the first station plays on.
        Managers.getPreferencesManager().setSubscriptionPageShownOnce(true);
        return splash;
    }

    /** Signs in from the splash screen as the user does; returns the main screen the app then starts, not yet created. */
    protected static ActivityController<MenuActivity> signedInAtMenu() {
        signIn();
        Intent menu = nextStarted(MenuActivity.class);
        Assert.assertNotNull("the main screen did not start", menu);
        return Robolectric.buildActivity(MenuActivity.class, menu);
    }

    protected static boolean shown(Activity activity, int id) {
        return Host.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE, WAIT);
    }
}
