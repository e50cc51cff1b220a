/*
 * Screen for adding songs to a custom playlist; it hosts a CustomPlaylistAddSongFragment in the
 * playlist_fragment container. An optional "guid" intent extra is forwarded to the fragment as an
 * argument, and each resume reports the screen to analytics.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistAddSongFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddCustomPlaylistSongActivity extends BaseActivity
{

    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistActivity.class.getSimpleName());
    AQuery query;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_custom_playlist_song);

        query = new AQuery(this);
        // AQuery turns on hardware acceleration here, and that only has effect from API 11 on.
        query.hardwareAccelerated11();

        // Starts empty so that, with no extras, the fragment below gets no arguments at all.
        String guid = "";

        //If a playlist guid was passed in, hand it to the fragment
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // This can be null when the key is absent, which is why the check below tests both
            // null and empty.
            guid = extras.getString("guid");

        }

        CustomPlaylistAddSongFragment playlistFragment = new CustomPlaylistAddSongFragment();

        if(guid != null && !guid.equals(""))
        {
            Bundle arguments = new Bundle();
            arguments.putString("guid", guid);
            playlistFragment.setArguments(arguments);
        }

        // The fragment gets the activity's nav bar view before the transaction is committed.
        playlistFragment.setNavBarControl(findViewById(R.id.navBar));

        getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Managers.getAnalyticsManager().trackScreen("Add Custom Playlist Song Screen");
    }

}
