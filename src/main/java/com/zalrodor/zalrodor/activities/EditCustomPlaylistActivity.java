/*
 * Opens the playlist editor. onCreate copies an optional playlistId extra into the arguments of an
 * EditCustomPlaylistFragment and places it in playlist_fragment, and onResume reports the screen
 * to analytics.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.EditCustomPlaylistFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditCustomPlaylistActivity extends BaseActivity {

    private static final Logger logger =
            LoggerFactory.getLogger(EditCustomPlaylistActivity.class.getSimpleName());
    AQuery aq;

    public void onBackClicked(View v) {

        // The editor fragment is committed without addToBackStack, so it isn't counted here. At 0
        // the default back handling runs; otherwise one entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
            return;
        } else {
            getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_custom_playlist);

        aq = new AQuery(this);
        aq.hardwareAccelerated11();

        // -1 means no arguments are set. If extras exist without the key, getInt returns 0, and
        // that 0 is passed on.
        int playlistId = -1;

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            playlistId = extras.getInt("playlistId");
        }

        EditCustomPlaylistFragment epf = new EditCustomPlaylistFragment();
        if (playlistId != -1) {
            final Bundle args = new Bundle();
            args.putInt("playlistId", playlistId);
            epf.setArguments(args);
        }
        epf.setNavBarControl(findViewById(R.id.navBar));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.playlist_fragment, epf)
                .commit();


    }

    @Override
    protected void onResume() {
        super.onResume();
        Managers.getAnalyticsManager().trackScreen("Edit Custom Playlist Screen");
    }

}
