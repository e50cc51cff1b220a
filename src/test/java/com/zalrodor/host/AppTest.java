package com.zalrodor.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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

    protected static boolean shown(Activity activity, int id) {
        return Host.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE, WAIT);
    }
}
