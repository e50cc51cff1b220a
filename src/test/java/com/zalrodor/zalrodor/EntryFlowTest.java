package com.zalrodor.zalrodor;

import android.content.Intent;

import com.zalrodor.host.AppTest;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: launch, sign in with Facebook and get routed to the main screen. */
public class EntryFlowTest extends AppTest {

    @Test
    public void signInRoutesToMainScreen() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertTrue(shown(splash, R.id.fbLoginButtonSplashScreen));
        splash.findViewById(R.id.fbLoginButtonSplashScreen).performClick();
        Intent next = nextStarted();
        assertNotNull(next);
        String name = next.getComponent().getClassName();
        assertTrue(name, name.equals(ForYouActivity.class.getName()) || name.equals(MenuActivity.class.getName()));
    }
}
