package com.zalrodor.zalrodor;

import android.content.Intent;
import android.view.View;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.host.AppTest;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SplashActivity;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: sign in with Facebook, and come back signed in to be routed to the main screen. */
public class EntryFlowTest extends AppTest {

    @Test
    public void signInStoresTheBackendsTokensAndRoutesOn() throws Exception {
        SplashActivity splash = signIn();
        Intent next = nextStarted();
        assertNotNull(next);
        String name = next.getComponent().getClassName();
        assertTrue(name, name.equals(ForYouActivity.class.getName()) || name.equals(MenuActivity.class.getName()));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.fbLoginButtonSplashScreen).getVisibility());
        assertEquals(1, Managers.getPreferencesManager().getLoginMethod());
        // The stored access token signs the user in at the backend.
        HttpURLConnection call = (HttpURLConnection) new URL(PartnerConfig.getInstance().getBaseURLv3() + "/user_settings").openConnection();
        call.setRequestProperty("Authorization", "Bearer " + Managers.getPreferencesManager().getOAuthAccessToken());
        assertEquals(200, call.getResponseCode());
        assertTrue(Managers.getPreferencesManager().getOAuthRefreshToken().length() > 0);
    }

    @Test
    public void returningUserIsRoutedByTheTrialWithoutPressingAnything() {
        signIn();
        assertNotNull(nextStarted(MenuActivity.class));
        // Forget the type the first launch stored: this launch has to decide it again.
        Managers.getPreferencesManager().setSubscriptionType(-1);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        // No passport saved yet: a running trial (type 3) leads to the menu.
        assertNotNull(nextStarted(MenuActivity.class));
        assertEquals(3, Managers.getPreferencesManager().getSubscriptionType());
        assertTrue(splash.findViewById(R.id.fbLoginButtonSplashScreen).getVisibility() != View.VISIBLE);
    }
}
