/*
 * Inflates the profile layout and wires its four rows, each to start SettingsActivity with its own
 * mode number as the FRAGMENT_TYPE extra.
 */
package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrodor.zalrodor.R;

/**
 * The settings hub: each row opens one settings screen through SettingsActivity.
 */
public class UserProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // These numbers choose which settings screen SettingsActivity shows, so they must match
        // the values it reads for FRAGMENT_TYPE.
        openSettingsOnClick(R.id.userProfileLanguage, 13);
        openSettingsOnClick(R.id.userProfileMedia, 14);
        openSettingsOnClick(R.id.userProfileSleepTimer, 17);
        openSettingsOnClick(R.id.userProfileAbout, 19);
    }

    /**
     * The mode is SettingsActivity's FRAGMENT_TYPE.
     */
    private void openSettingsOnClick(int viewId, final int mode) {
        // mode is final so the listener can capture it; every tap builds a fresh intent, so rows
        // never share extras.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, SettingsActivity.class);
                intent.putExtra(SettingsActivity.FRAGMENT_TYPE, mode);
                startActivity(intent);
            }
        });
    }
}
