/*
 * Hosts the playlist-tag editing fragment: onCreate reads an optional tag id from the launching
 * intent, passes it to a new fragment along with the navigation bar view, and places the fragment
 * in the layout's container. The back handler pops fragments before it closes the screen.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.EditCustomPlaylistTagFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditCustomPlaylistTagActivity extends BaseActivity
{
    private static final Logger logger = LoggerFactory.getLogger(EditCustomPlaylistTagActivity.class.getSimpleName());
    AQuery aq;
    /**
     * Steps back through the fragment back stack one entry at a time. Only when no entries remain
     * does it fall through to the default back behaviour, which closes the activity.
     */
    public void onBackClicked(View v)
    {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            super.onBackPressed();
        }
        else
        {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logger.trace("onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_custom_playlist_tag);
        aq = new AQuery(this);
        aq.hardwareAccelerated11();

        Bundle extras = getIntent().getExtras();
        // A value of -1 means no tag was supplied, and the fragment then gets no arguments.
        int tagId = -1;

        if (extras != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so extras without "tagId" produce 0,
            // not -1, and 0 is passed on to the fragment.
            tagId = extras.getInt("tagId");
        }

        EditCustomPlaylistTagFragment editCustomPlaylistTagFragment = new EditCustomPlaylistTagFragment();

        if (tagId != -1)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("tagId", tagId);
            editCustomPlaylistTagFragment.setArguments(bundle);
        }

        View navBar = findViewById(R.id.navBar);

        // The fragment gets the activity's navBar view before it is attached, so the view is set
        // by the time the transaction runs.
        editCustomPlaylistTagFragment.setNavBarControl(navBar);

        getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, editCustomPlaylistTagFragment).commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Managers.getAnalyticsManager().trackScreen("Edit Custom Playlist Tag Screen");
    }
}
