/*
 * Browse screen with a snapping horizontal tag carousel above a horizontal playlist carousel, plus
 * a side drawer that lists the tags. onCreate sends users without a saved passport to
 * PassportActivity; otherwise initActivity builds the views and touch handlers. onResume registers
 * partnerListener and asks the partner manager to load; on success the loading overlay fades and
 * showPlaylists centres both carousels near Integer.MAX_VALUE/2, so they can scroll a long way in
 * either direction, mapping positions to list indexes by modulo. Tapping a playlist starts it
 * through BrowseAudioTrackManager, and every tap or scroll reports user activity to the
 * are-you-still-there manager.
 */
package com.zalrodor.zalrodor.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.controls.RecyclerItemClickListener;
import com.zalrodor.components.controls.RecyclerViewSnapListener;
import com.zalrodor.components.controls.SnappingRecyclerView;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.BrowseAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.MultiPartnerManager;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TagModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.PlaylistAdapter;
import com.zalrodor.zalrodor.adapters.TagAdapter;
import com.zalrodor.zalrodor.adapters.TagListSliderAdapter;
import com.zalrodor.zalrodor.ui.PlaylistBackgroundCreator;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowseActivity extends BaseActivity implements RecyclerViewSnapListener
{

    private static final Logger logger = LoggerFactory.getLogger(BrowseActivity.class.getSimpleName());
    TagAdapter tagAdapter;
    PlaylistAdapter playlistAdapter;
    TagListSliderAdapter tagSliderAdapter;
    AQuery query;
    private AudioTrackManager audioTrackManager;
    private DrawerLayout tagDrawer;
    private ListView tagDrawerList;
    private SnappingRecyclerView hlv;
    private SnappingRecyclerView hlvPlaylists;
    /**
     * A value of -1 means nothing is selected yet. showPlaylists recentres any value below
     * Integer.MAX_VALUE/4, so only positions saved from a real carousel survive.
     */
    private int selectedTagPosition = -1;
    private int selectedPlaylistPosition = -1;
    private boolean firstPlaylist = true;
    private PlaylistBackgroundCreator playlistBackgroundCreator;
    /**
     * This gives the anonymous listener a handle on the activity, because inside that listener
     * "this" is the listener itself.
     */
    final Activity activity = this;

    /**
     * Callbacks for partner loading; onResume attaches this listener and onPause detaches it.
     */
    final MultiPartnerManager.PartnerRetrievalListener partnerListener = new MultiPartnerManager.PartnerRetrievalListener()
    {
        @Override
        public void networkUnavailable()
        {
            setNetworkStatus(false);
        }

        @Override
        public void onSuccess()
        {
            // Detaches itself so this success is handled once; the next onResume attaches it again
            // and reloads.
            Managers.getPartnerManager().removeListener(partnerListener);
            animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(), query.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0f, 200, "");
            showPlaylists();
        }

        @Override
        public void onFailure(String error)
        {
            // On failure the error is shown as a long toast and the user is sent to MenuActivity.
            // Finishing this activity keeps Back from returning to an unloaded browse screen.
            displayToastMessage(error, true);
            animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(), query.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0f, 200, "");

            Intent intent = new Intent(activity, MenuActivity.class);
            startActivity(intent);
            activity.finish();
        }

        @Override
        public void onSneakPeekExpired()
        {
            sneakPeekExpired();
        }


    };

    private void initActivity()
    {

        audioTrackManager = Managers.getBrowseAudioTrackManager();

        query = new AQuery(this);
        query.hardwareAccelerated11();

        // The content view must be set before the findViewById and query.id lookups below.
        this.setContentView(R.layout.activity_browse);

        tagAdapter = new TagAdapter(this);
        playlistAdapter = new PlaylistAdapter(this);
        tagSliderAdapter = new TagListSliderAdapter(this);

        RelativeLayout pl = (RelativeLayout) findViewById(R.id.playlistTitlebar);
        pl.setBackgroundColor(Color.TRANSPARENT);

        //Start loading animation
        animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(), query.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1f, 200, "");

        //we manually set the weights of the tag and playlist panels from the content view's dimensions
        final View parentView = getWindow().findViewById(android.R.id.content);
        // This is posted so it runs after the first layout, when the content view's height and
        // width are no longer zero.
        parentView.post(new Runnable()
        {
            @Override
            public void run()
            {
                int parentHeight = parentView.getHeight();
                int parentWidth = parentView.getWidth();
                // The tag panel weight is the height left over after a square the width of the
                // screen. For a 1080x1920 view the weights are 840 and 1080, so the playlist panel
                // takes 1080/1920 of the weighted space.
                int tagViewHeight = parentHeight - parentWidth;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)query.id(R.id.tag_view_layout).getView().getLayoutParams();
                params.weight = tagViewHeight;
                query.id(R.id.tag_view_layout).getView().setLayoutParams(params);
                params = (LinearLayout.LayoutParams)query.id(R.id.playlist_view_layout).getView().getLayoutParams();
                params.weight = parentWidth;
                query.id(R.id.playlist_view_layout).getView().setLayoutParams(params);
            }
        });

        // The drawer setup uses query and the inflated layout, so it has to come after both.
        initTagsDrawer();

        hlv = (SnappingRecyclerView) query.id(R.id.tag_view).getView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hlv.setLayoutManager(layoutManager);
        hlv.setAdapter(tagAdapter);
        hlv.setFling(false);

        // Existing snap listeners are cleared first so this activity is the only receiver of
        // snappedToCenter.
        hlv.clearSnappedToCenterListeners();
        hlv.addSnappedToCenterListener(this);

        hlvPlaylists = (SnappingRecyclerView) query.id(R.id.playlist_list_view).getView();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hlvPlaylists.setLayoutManager(layoutManager);
        hlvPlaylists.setAdapter(playlistAdapter);

        // Needs hlv and hlvPlaylists assigned above, since it attaches listeners to both.
        registerListeners();

        // The menu opens on top of this screen; unlike the failure path, this activity is not
        // finished.
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrowseActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initTagsDrawer()
    {
        //setup tag menu slider
        tagDrawer = (DrawerLayout) findViewById(R.id.tag_drawer_layout);
        // The drawer list is resized to 80% of the screen width, e.g. 864 px on a 1080 px wide
        // display.
        tagDrawerList = query.id(R.id.tag_drawer_list).getListView();

        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) tagDrawerList.getLayoutParams();
        params.width = width;
        tagDrawerList.setLayoutParams(params);

        tagDrawer.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override public void onDrawerSlide(View drawerView, float slideOffset)
            {
                try
                {
                    // A layout direction of 1 is right-to-left. There the drawer comes from the
                    // other side, so the main view shifts the opposite way.
                    if(getResources().getConfiguration().getLayoutDirection() == 1)
                        findViewById(R.id.mainView).setTranslationX(-slideOffset * drawerView.getWidth());
                    else
                        findViewById(R.id.mainView).setTranslationX(slideOffset * drawerView.getWidth());
                    // The drawer is raised and laid out again on every slide step so it stays
                    // above the shifted main view.
                    tagDrawer.bringChildToFront(drawerView);
                    tagDrawer.requestLayout();
                }
                catch (Exception e)
                {
                    // Any failure during sliding is only logged, so the drawer gesture itself is
                    // never interrupted.
                    logger.error(e.toString());
                }

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
            }
            @Override public void onDrawerClosed(View drawerView)
            {
                // The drawer is hidden once closed; onBackPressed relies on this visibility to
                // know whether it is open.
                tagDrawer.setVisibility(View.GONE);
                query.id(R.id.mainView).getView().requestFocus();
            }

            @Override public void onDrawerStateChanged(int newState) {}
        });
        //Toggle drawer when nav buttons clicked
        findViewById(R.id.btnTags).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleDrawer(tagDrawer, Gravity.START);
            }
        });

        query.id(R.id.tag_drawer_list).itemClicked(new AdapterView.OnItemClickListener() {
                                                                                @Override
                                                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                                    // Picking a tag in the drawer moves the carousel to
                                                                                    // the copy of that tag within the current cycle
                                                                                    // rather than jumping back to the middle. With 5
                                                                                    // tags, current position 1002 gives index 2;
                                                                                    // choosing item 4 gives 1002 - (2 - 4) = 1004, and
                                                                                    // 1004 % 5 = 4.
                                                                                    if (position >= 0) {

                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                toggleDrawer(tagDrawer, Gravity.START);

                                                                                                int pos = hlv.getSelectedPosition();
                                                                                                int index = (pos % Managers.getPartnerManager().getPartner().getTags().size());

                                                                                                int newPos = pos - (index - position);

                                                                                                hlv.smoothScrollToPosition(newPos);
                                                                                                hlv.setSelectedPosition(newPos);
                                                                                                // The playlist carousel is redrawn so it shows the
                                                                                                // playlists of the newly chosen tag.
                                                                                                hlvPlaylists.getAdapter().notifyDataSetChanged();

                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }
                                                                            });

        tagDrawerList.bringToFront();
        tagDrawer.requestLayout();
    }

    private void registerListeners()
    {
        hlv.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // Tags are not opened by tapping. A tap plays the wrong_click animation on
                        // the playlist carousel instead of changing the selection.
                        if (position >= 0)
                        {
                            Animation animation = AnimationUtils.loadAnimation(BrowseActivity.this, R.anim.wrong_click);
                            query.id(R.id.playlist_list_view).getView().startAnimation(animation);
                        }

                        // Every tap counts as user activity, even one with a negative position.
                        Managers.getAreYouStillThereManager().userInteractionReceived();
                    }
                }
        ));

        hlv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll state changes on either carousel also reset the inactivity tracking.
                Managers.getAreYouStillThereManager().userInteractionReceived();
            }
        });

        hlvPlaylists.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                Managers.getAreYouStillThereManager().userInteractionReceived();
            }


        });

        hlvPlaylists.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        Managers.getAreYouStillThereManager().userInteractionReceived();

                        // Negative positions are ignored, so only taps on a real playlist start
                        // playback.
                        if (position >= 0)
                        {
                            Managers.getPlaybackManager().setRepeat(false);

                            // Both carousel positions are saved. Because they sit near
                            // Integer.MAX_VALUE/2, the next showPlaylists keeps them instead of
                            // recentring.
                            selectedTagPosition = hlv.getSelectedPosition();
                            selectedPlaylistPosition = position;

                            // Positions are mapped to list indexes by modulo. With 3 tags, tag
                            // position 1000 gives index 1; with 4 playlists, playlist position
                            // 1007 gives index 3.
                            int tagIndex = hlv.getSelectedPosition() % Managers.getPartnerManager().getPartner().getTags().size();
                            int playlistIndex = position % Managers.getPartnerManager().getPartner().getTags().get(tagIndex).getPlaylists().size();

                            PlaylistModel newPlaylist = Managers.getPartnerManager().getPartner().getTags().get(tagIndex).getPlaylists().get(playlistIndex);

                            int currentPlaylistId = Managers.getPlaybackManager().getCurrentPlaylistId();
                            int selectedPlaylistId = newPlaylist.getId();

                            Managers.getBrowseAudioTrackManager();
                            // Starts the chosen playlist through the static playTrack, passing its
                            // id and tag name.
                            BrowseAudioTrackManager.playTrack(BrowseActivity.this, selectedPlaylistId, "", newPlaylist.getTagName(), true);

                        }
                    }
                }
        ));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);

        //Without a saved passport, send the user to the passport screen first
        if(Managers.getPreferencesManager().getSavedPassportsIDsString().equals(""))
        {
            // The "fromActivity" extra tells the passport screen which activity sent the user
            // there.
            Intent intent = new Intent(this, PassportActivity.class);
            intent.putExtra("fromActivity", "BrowseActivity");
            startActivity(intent);
            // Finishing inside onCreate makes Android skip onStart and onResume, so initActivity
            // and the partner load never run.
            finish();
            return;
        }

        initActivity();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    private void restartApp()
    {
        // This schedules SplashActivity through AlarmManager for 2 ms ahead, then ends the process
        // with exit code 2. The pending launch still fires after the process is gone, so the app
        // starts again from the splash screen.
        Intent mStartActivity = new Intent(this, SplashActivity.class);
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,
                mStartActivity, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2, mPendingIntent);
        System.exit(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void displayToastMessage(String message, boolean longDuration)
    {
        // Inflate your custom layout
        final View layout = getLayoutInflater().inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        // Set up the text
        TextView text = (TextView) layout.findViewById(R.id.toastText);
        text.setText(message);

        // Builds a centred toast with the custom toast layout; longDuration chooses between
        // LENGTH_LONG and LENGTH_SHORT.
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if(longDuration)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private void showPlaylists()
    {

        // The drawer gets its tag adapter only here, after partner data has loaded.
        query.id(R.id.tag_drawer_list).adapter(tagSliderAdapter);

        // Earlier selections are restored first; the checks below then decide whether to recentre.
        hlv.setSelectedPosition(selectedTagPosition);
        hlvPlaylists.setSelectedPosition(selectedPlaylistPosition);

        hlv.setSnapEnabled(true);
        hlvPlaylists.setSnapEnabled(true);

        ArrayList<TagModel> tags = Managers.getPartnerManager().getPartner().getTags();

        //load playlists for first tag
        int tagId = 0;
        // Index 0 is the default. It is also the fallback when no "initTag" extra is given or its
        // id matches no tag.
        int tagIndex = 0;
        if(getIntent().getExtras() != null)
        {
            if(getIntent().getExtras().containsKey("initTag"))
                tagId = getIntent().getExtras().getInt("initTag");
        }

        //Find index that matches the tags array list
        if(tagId != 0)
        {
            for(int i=0; i<tags.size(); i++)
            {
                if(tags.get(i).getId() == tagId)
                {
                    tagIndex = i;
                    break;
                }
            }
        }

        //Starting position is initialized to half our max integer, aligned to the list size, to ensure there are enough items for buffering
        if(selectedTagPosition == -1 || selectedTagPosition < Integer.MAX_VALUE/4)
        {
            // Places the carousel near the middle of the int range, on a multiple of the tag count
            // plus tagIndex. With 5 tags and tagIndex 2: 1073741823 % 5 = 3, so the base is
            // 1073741820 and the position is 1073741822, which maps back to index 2.
            selectedTagPosition = Integer.MAX_VALUE/2 - ((Integer.MAX_VALUE/2) % tags.size()) + tagIndex;
            hlv.setSelectedPosition(selectedTagPosition);
            hlv.scrollToPosition(selectedTagPosition);
        }

        // A tag with no playlists is skipped, which also keeps the modulo below from dividing by
        // zero.
        if(tags.get(tagIndex).getPlaylists().size() > 0)
        {
            if(selectedPlaylistPosition == -1 || selectedPlaylistPosition < Integer.MAX_VALUE/4)
            {
                // The same alignment is used, but with no offset, so the carousel lands on the
                // first playlist. With 4 playlists it is 1073741823 - 3 = 1073741820.
                selectedPlaylistPosition = Integer.MAX_VALUE/2 - ((Integer.MAX_VALUE/2) % tags.get(tagIndex).getPlaylists().size());
                hlvPlaylists.setSelectedPosition(selectedPlaylistPosition);
                hlvPlaylists.scrollToPosition(selectedPlaylistPosition);
            }
        }

        //show the playlist view
        query.id(R.id.playlist_view_layout).getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The listener is detached so partner callbacks cannot reach a paused screen; onResume
        // attaches it again.
        Managers.getPartnerManager().removeListener(partnerListener);
    }

    @Override
    public void onBackPressed()
    {
        // Closes an open drawer, but Back is still passed on, so the screen is left as well.
        if(tagDrawer.getVisibility() == View.VISIBLE)
            tagDrawer.closeDrawer(Gravity.START);
        super.onBackPressed();
    }

    /**
     * The last position reported to snappedToCenter, used to skip repeated reports for the same
     * tag.
     */
    int lastSnappedPosition = -1;

    @Override
    public void snappedToCenter(int position)
    {
        if(position != lastSnappedPosition)
        {
            lastSnappedPosition = position;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The playlist carousel is redrawn on the UI thread whenever a different tag
                    // snaps to the centre.
                    playlistAdapter.notifyDataSetChanged();
                }
            });

            // Keeps selectedTagPosition in step with the carousel, so later taps and showPlaylists
            // use the centred tag.
            selectedTagPosition = hlv.getSelectedPosition();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Managers.getAnalyticsManager().trackScreen("Stations Screen");

        //Attach events back to multi partner manager
        Managers.getPartnerManager().addListener(partnerListener);
        // The results arrive through partnerListener, which is attached just above.
        Managers.getPartnerManager().loadMultiPartnerInfo(0);

        checkSneakPeek();

    }

}
