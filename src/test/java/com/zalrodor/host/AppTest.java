package com.zalrodor.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.facebook.login.LoginManager;
import com.zalrodor.components.audio.AudioStreamService;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RequestManager;
import com.zalrodor.components.managers.UserSettingsManager;
import com.zalrodor.components.models.UserSettingsModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;
import com.zalrodor.zalrodor.fragments.SearchMainFragment;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each starts with the stand-in backend cleared and nobody signed in,
 * and follows the activities the app starts, as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final long WAIT = 20000;

    /** The app's playback service, which the system creates for the first bind and may end. */
    protected ServiceController<AudioStreamService> playbackService;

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
        ReflectionHelpers.setStaticField(UserSettingsManager.class, "userSettingsModel", null);
        SearchMainFragment.strLastUsedSearchTerm = "";
        // The playback service runs in the app's process: binding hands over its own binder, as on a device.
        playbackService = Robolectric.buildService(AudioStreamService.class).create();
        AudioStreamService service = playbackService.get();
        Intent intent = new Intent(app(), AudioStreamService.class);
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), AudioStreamService.class), service.onBind(intent));
        Managers.getPlaybackManager().mAudioPlayerSrv = null;
        app().registerActivityLifecycleCallbacks(new ScreenChanges());
    }

    /**
     * As on a device, the screen the user leaves is paused when the next one starts, and stopped once that
     * one is resumed.
     */
    private static final class ScreenChanges implements Application.ActivityLifecycleCallbacks {
        private Activity resumed;
        private Activity left;

        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            if (resumed != null && resumed != activity) {
                left = resumed;
                ReflectionHelpers.callInstanceMethod(Activity.class, left, "performPause");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = activity;
            if (left != null && left != activity) {
                ReflectionHelpers.callInstanceMethod(Activity.class, left, "performStop",
                        ReflectionHelpers.ClassParameter.from(boolean.class, true),
                        ReflectionHelpers.ClassParameter.from(String.class, "stop()"));
            }
            left = null;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumed == activity) {
                resumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Stops the player, also after the answers still on their way, which would start the next track; then drops
     * the requests still on their way, which would otherwise answer into the next test (a device ends the process).
     */
    @After
    public void stopPlayback() {
        Managers.getPlaybackManager().stop();
        Host.waitFor(() -> false, 500);
        Managers.getPlaybackManager().stop();
        RequestManager.getInstance().getRequestQueue().cancelAll((Request<?> request) -> true);
        RequestManager.getInstance().getSlowQueue().cancelAll((Request<?> request) -> true);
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
        // Past the plans page a new trial offers once (job 10), so the first station plays on.
        Managers.getPreferencesManager().setSubscriptionPageShownOnce(true);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        Assert.assertTrue("no login button", shown(splash, R.id.fbLoginButtonSplashScreen));
        tap(splash.findViewById(R.id.fbLoginButtonSplashScreen));
        return splash;
    }

    /** Signs in from the splash screen as the user does; returns the main screen the app then starts, not yet created. */
    protected static ActivityController<MenuActivity> signedInAtMenu() {
        signIn();
        Intent menu = nextStarted(MenuActivity.class);
        Assert.assertNotNull("the main screen did not start", menu);
        return Robolectric.buildActivity(MenuActivity.class, menu);
    }

    /**
     * Waits until the app knows the server's record of the user's settings, to which a change is then uploaded,
     * and no answer has changed it for a second: until then an answer may still bring the server's older settings
     * back, over a change made meanwhile.
     */
    protected static boolean settingsRecordKnown() {
        UserSettingsModel[] record = new UserSettingsModel[1];
        long[] since = new long[1];
        return Host.waitFor(() -> {
            UserSettingsModel now = Managers.getUserSettingsManager().getUserSettingsModel();
            if (now != record[0]) {
                record[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return now.getId() > 0 && System.currentTimeMillis() - since[0] > 1000;
        }, WAIT);
    }

    /** A finger's tap on a view, which must be shown and have a size (waited for only when it has not yet). */
    protected static void tap(View view) {
        Assert.assertTrue("not shown: " + view, tappable(view) || Host.waitFor(() -> tappable(view), WAIT));
        view.performClick();
    }

    private static boolean tappable(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    protected static boolean shown(Activity activity, int id) {
        return Host.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE, WAIT);
    }
}
