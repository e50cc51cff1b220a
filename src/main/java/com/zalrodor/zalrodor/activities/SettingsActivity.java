/*
 * Shows one settings page, chosen by the int under FRAGMENT_TYPE in the launching intent's extras.
 * Three codes start another activity on top of this one. Four codes place a fragment into
 * R.id.settings_fragment after giving it the nav bar view. The alarm fragment also gets an alarm
 * type and content id copied from the extras. Without extras, or with a code outside the switch,
 * no fragment is committed and only the layout shows. onResume reports the screen to analytics and
 * sets the drawer-open preference each time it comes to the front.
 */
package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.AlarmClockFragment;
import com.zalrodor.zalrodor.fragments.SettingsAboutFragment;
import com.zalrodor.zalrodor.fragments.SettingsMediaFragment;
import com.zalrodor.zalrodor.fragments.SleepTimerFragment;

import org.slf4j.LoggerFactory;

public class SettingsActivity extends BaseActivity {

    private final static org.slf4j.Logger logger = LoggerFactory.getLogger(SettingsActivity.class.getSimpleName());

    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";

    public static final int KEY_SETTINGS_CLASSIC = 0;
    public static final int KEY_SETTINGS_SUMMARY = 1;

    /**
     * Instance of AQuery
     */
    AQuery query;

    /**
     * Back Button clicked.
     *
     * @param view
     */
    public void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        query = new AQuery(this);
        query.hardwareAccelerated11();

        SettingsMediaFragment  settingsMediaFragment;
        SettingsAboutFragment settingsAboutFragment;
        SleepTimerFragment sleepTimerFragment;
        AlarmClockFragment alarmClockFragment;

        FragmentTransaction fragmentTransaction;

        Intent intent;

        Managers.getPreferencesManager().getSettingsMode();

        Bundle extras = getIntent().getExtras();

        // -1 matches no case, so launching without extras adds nothing to the container; a bundle
        // without the key yields getInt's default 0, which also matches no case.
        int mode = -1;

        if (extras != null) {
            mode = extras.getInt(FRAGMENT_TYPE);
        }

        switch (mode) {
            // These codes open another activity without finishing this one, so going back from it
            // returns here with no settings fragment loaded.
            case 22:
                intent = new Intent(this, UserProfileActivity.class);
                startActivity(intent);
                break;
            case 15:
                intent = new Intent(this, PassportActivity.class);
                startActivity(intent);
                break;

            case 13:
                intent = new Intent(this, IdentityActivity.class);
                startActivity(intent);
                break;
            case 14:
                settingsMediaFragment = new SettingsMediaFragment();
                // Here the nav bar is fetched through AQuery and in later cases through
                // findViewById; both hand the fragment the same view.
                settingsMediaFragment.setNavBarControl(query.id(R.id.navBar).getView());

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, settingsMediaFragment);
                fragmentTransaction.commit();
                break;


            case 19:
                settingsAboutFragment = new SettingsAboutFragment();
                settingsAboutFragment.setNavBarControl(query.id(R.id.navBar).getView());

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, settingsAboutFragment);
                fragmentTransaction.commit();
                break;

            case 17:
                sleepTimerFragment = new SleepTimerFragment();
                sleepTimerFragment.setNavBarControl(findViewById(R.id.navBar));

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, sleepTimerFragment);
                fragmentTransaction.commit();
                break;

            case 18:
                alarmClockFragment = new AlarmClockFragment();
                Bundle bundle = new Bundle();

                // The check always passes, because mode can only be 18 after being read from
                // extras; a missing ALARM_TYPE or ALARM_CONTENT_ID is copied as null.
                if(extras != null) {
                    bundle.putString("ALARM_TYPE", extras.getString("ALARM_TYPE"));
                    bundle.putString("ALARM_CONTENT_ID", extras.getString("ALARM_CONTENT_ID"));
                    alarmClockFragment.setArguments(bundle);
                }

                alarmClockFragment.setNavBarControl(findViewById(R.id.navBar));

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, alarmClockFragment);
                fragmentTransaction.commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Managers.getAnalyticsManager().trackScreen("Settings Screen");
        Managers.getPreferencesManager().setMenuDrawerOpen(true);
    }

}
