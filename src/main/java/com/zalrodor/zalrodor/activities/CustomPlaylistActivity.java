/*
 * Hosts the custom-playlist screens in one activity and picks which one to show each time it
 * resumes, from a numeric VIEW_ID passed in the launching intent. onResume reads that extra and
 * then removes it. Its switch either installs one list fragment into the playlist_fragment
 * container of the classic layout, or hands off to setupClassicView or setupTimelineView. Every
 * single-screen transaction is pushed on the back stack, and onBackPressed relies on that to step
 * back between screens and to finish once one entry remains. Most of the work is posted through a
 * Handler so it runs after onResume returns, and all of it shares the aq helper built in onCreate.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.controls.RecyclerItemClickListener;
import com.zalrodor.components.controls.SnappingRecyclerView;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.TimelineSelectorAdapter;
import com.zalrodor.zalrodor.fragments.CustomPlaylistHomeFragment;
import com.zalrodor.zalrodor.fragments.CustomPlaylistListFragment;
import com.zalrodor.zalrodor.fragments.CustomPlaylistTagFragment;
import com.zalrodor.zalrodor.fragments.DiscoverWeeklyPlaylistFragment;
import com.zalrodor.zalrodor.fragments.LikedTracksFragment;
import com.zalrodor.zalrodor.fragments.LikedTracksListFragment;
import com.zalrodor.zalrodor.fragments.MostPlayedTrackFragment;
import com.zalrodor.zalrodor.fragments.RecentTrackFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistAlbumsFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistPerformersFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistRadioStationsFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistStationsFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistTracksFragment;
import com.zalrodor.zalrodor.fragments.SearchReleaseFragment;
import com.zalrodor.zalrodor.fragments.SkippablePlaylistTracksFragment;
import com.zalrodor.zalrodor.fragments.TrackHistoryFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class CustomPlaylistActivity extends BaseActivity {

    private static final Logger logger =
            LoggerFactory.getLogger(CustomPlaylistActivity.class.getSimpleName());
    /**
     * Set once the timeline selector's touch listener is attached, so later timeline setups on
     * this same activity instance don't attach another.
     */
    private boolean listenerAdded = false;
    private AQuery aq;

    /**
     * The View parameter gives this the shape of a click handler; it shares the back logic below
     * with the system back key.
     */
    public void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Each screen this activity installs adds one back-stack entry. Popping the last one would
        // leave playlist_fragment empty, so the activity closes instead. Example: after onResume
        // installs its first screen the count is 1 and back finishes; after one more
        // addToBackStack the count is 2 and back pops to the first screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_playlist);

        // aq must exist before onResume, because every posted runnable and the timeline click
        // handler look views up through it.
        aq = new AQuery(this);
        aq.hardwareAccelerated11();
    }

    @Override
    protected void onResume() {
        currentActivity = this;
        super.onResume();
        Managers.getAnalyticsManager().trackScreen("Custom Playlist Screen");
        checkSneakPeek();
        final Bundle extras = getIntent().getExtras();
        // Stays -1 when there are no extras; Bundle.getLong returns 0 when the key is absent.
        // Neither value matches a case, so the fragments already shown are left alone.
        long viewId = -1;
        if (extras != null) {
            viewId = extras.getLong("VIEW_ID");
            // Removing the extra makes a later onResume of the same intent, such as on return from
            // another activity, read 0. It then matches no case, so the screen is not rebuilt and
            // no duplicate back-stack entry is pushed.
            getIntent().removeExtra("VIEW_ID");
        }
        // VIEW_ID selects which playlist screen is shown
        switch ((int) viewId) {
            // The saved CP mode picks the layout: the classic mode goes through setupClassicView,
            // and any other mode calls setupTimelineView(false), which only shows the coming-soon
            // toast.
            case 1:
                // A Handler created on the main thread binds to its looper, so run executes later
                // on the UI thread, after onResume and the rest of the current message have
                // finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Managers.getPreferencesManager().getCPMode() == HomeViewManager.VIEW_CLASSIC) {
                            setupClassicView();
                        } else {
                            setupTimelineView(false);
                        }
                    }
                });
                break;
            case 2:
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // The classic container is made visible and the timeline one hidden before
                        // the fragment goes into playlist_fragment, which the classic layout
                        // holds. Every single-screen case below repeats this pair.
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        final CustomPlaylistListFragment cpf;
                        // The two branches differ only in viewMode: offline mode opens the list in
                        // A-Z order, online it uses the manual order key.
                        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                            cpf = new CustomPlaylistListFragment();
                            final Bundle args = new Bundle();
                            args.putInt("viewMode", CustomPlaylistListFragment.KEY_MANUAL);
                            cpf.setArguments(args);
                        } else {
                            cpf = new CustomPlaylistListFragment();
                            final Bundle args = new Bundle();
                            args.putInt("viewMode", CustomPlaylistListFragment.KEY_AZ);
                            cpf.setArguments(args);
                        }
                        cpf.setNavBarControl(aq.id(R.id.navBar).getView());
                        // replace swaps out whatever fragment playlist_fragment holds, and the
                        // back-stack entry lets back return to it.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, cpf)
                                .addToBackStack("cpf")
                                .commit();
                    }
                });
                break;
            case 3:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        MostPlayedTrackFragment mostPlayed = new MostPlayedTrackFragment();
                        mostPlayed.setNavBarControl(aq.id(R.id.navBar).getView());
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, mostPlayed)
                                .addToBackStack("mpf")
                                .commit();
                    }

                });
                break;
            case 4:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        LikedTracksListFragment lT = new LikedTracksListFragment();
                        lT.setNavBarControl(aq.id(R.id.navBar).getView());
                        // The empty Bundle is still attached, so the fragment's getArguments
                        // returns a Bundle rather than null.
                        final Bundle args = new Bundle();
                        lT.setArguments(args);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, lT)
                                .addToBackStack("lf")
                                .commit();
                    }

                });
                break;
            case 5:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        RecentTrackFragment rT = new RecentTrackFragment();
                        rT.setNavBarControl(aq.id(R.id.navBar).getView());

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, rT)
                                .addToBackStack("rf")
                                .commit();
                    }

                });
                break;
            case 6:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SavedPlaylistTracksFragment sptf = new SavedPlaylistTracksFragment();
                        // findViewById(R.id.navBar) returns the same view that the earlier cases
                        // fetch through aq.
                        sptf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, sptf)
                                .addToBackStack("stf")
                                .commit();
                    }

                });
                break;
            // Unlike the posted cases, this one changes visibility and schedules its commit during
            // onResume itself.
            case 9:
                aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                CustomPlaylistTagFragment tagFragment = new CustomPlaylistTagFragment();
                tagFragment.setNavBarControl(findViewById(R.id.navBar));

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.playlist_fragment, tagFragment)
                        .addToBackStack("hf")
                        .commit();
                break;
            // Cases 34, 35, 36 and 41 follow the same pattern for saved stations, performers,
            // albums and radio stations. The back-stack names are only labels, and popBackStack()
            // here pops by position, so the "spf" name shared by cases 35, 31 and 41 doesn't
            // change back navigation.
            case 34:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SavedPlaylistStationsFragment stf = new SavedPlaylistStationsFragment();
                        stf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, stf)
                                .addToBackStack("ssf")
                                .commit();
                    }

                });
                break;
            case 35:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SavedPlaylistPerformersFragment sppf = new SavedPlaylistPerformersFragment();
                        sppf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, sppf)
                                .addToBackStack("spf")
                                .commit();
                    }

                });
                break;
            case 36:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SavedPlaylistAlbumsFragment spaf = new SavedPlaylistAlbumsFragment();
                        spaf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, spaf)
                                .addToBackStack("saf")
                                .commit();
                    }

                });
                break;
            // Opens the listening history in the single container, the same fragment type the
            // timeline places in its history slot.
            case 11:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        TrackHistoryFragment tT = new TrackHistoryFragment();
                        tT.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, tT)
                                .addToBackStack("lhf")
                                .commit();
                    }

                });
                break;
            case 23:
                // Called directly with false, so this case only shows the coming-soon toast and
                // changes no views.
                setupTimelineView(false);
                break;
            case 30:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        // No arguments are set here, unlike case 2, which passes a viewMode to the
                        // same fragment type.
                        CustomPlaylistListFragment lf = new CustomPlaylistListFragment();
                        lf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, lf)
                                .addToBackStack("mplf")
                                .commit();
                    }

                });
                break;
            case 31:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SkippablePlaylistTracksFragment spf = new SkippablePlaylistTracksFragment();
                        // getIntent().getExtras() is checked because removing VIEW_ID leaves the
                        // extras Bundle in place. getInt returns 0 when playlistId is absent, so 0
                        // is passed on in that case.
                        if (getIntent().getExtras() != null) {
                            final Bundle args = new Bundle();
                            final int pId = getIntent().getExtras().getInt("playlistId");
                            args.putInt("playlistId", pId);
                            spf.setArguments(args);
                        }
                        spf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, spf)
                                .addToBackStack("spf")
                                .commit();
                    }
                });
                break;
            case 39:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SearchReleaseFragment af = new SearchReleaseFragment();
                        final Bundle args = new Bundle();
                        // The ALBUM_GUID extra is copied under the lowercase "album_guid" argument
                        // key.
                        final String albumGuid = getIntent().getExtras().getString("ALBUM_GUID");
                        args.putString("album_guid", albumGuid);
                        af.setArguments(args);
                        af.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, af)
                                .addToBackStack("af")
                                .commit();
                    }

                });
                break;
            case 40:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        DiscoverWeeklyPlaylistFragment dwpf = new DiscoverWeeklyPlaylistFragment();
                        if (getIntent().getExtras() != null) {
                            final Bundle args = new Bundle();
                            // The type string is copied under the same key; getString yields null
                            // when the extra is absent, and that null is stored as is.
                            final String discoverWeeklyType = getIntent().getExtras().getString("DISCOVER_WEEKLY_TYPE");
                            args.putString("DISCOVER_WEEKLY_TYPE", discoverWeeklyType);
                            dwpf.setArguments(args);
                        }
                        dwpf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, dwpf)
                                .addToBackStack("dwpf")
                                .commit();
                    }

                });
                break;
            case 41:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                        aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                        SavedPlaylistRadioStationsFragment rstf = new SavedPlaylistRadioStationsFragment();
                        rstf.setNavBarControl(findViewById(R.id.navBar));

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.playlist_fragment, rstf)
                                .addToBackStack("spf")
                                .commit();
                    }

                });
                break;
        }

    }

    /**
     * Switches to the classic layout, records the classic mode in HomeViewManager and installs the
     * home fragment, tagged "cphf", on the back stack. The call is posted so it runs after the
     * caller returns.
     */
    public void setupClassicView() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                aq.id(R.id.classic_view).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.timeline_view).getView().setVisibility(View.GONE);
                Managers.getHomeViewManager().setViewMode(HomeViewManager.VIEW_CLASSIC);
                CustomPlaylistHomeFragment playlistFragment = new CustomPlaylistHomeFragment();
                playlistFragment.setNavBarControl(findViewById(R.id.navBar));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.playlist_fragment, playlistFragment)
                        .addToBackStack("cphf")
                        .commit();

            }
        });
    }

    /**
     * With true, builds the full timeline; with false, it only shows a toast and leaves the views
     * untouched.
     */
    public void setupTimelineView(boolean tutorialMode) {
        if (tutorialMode) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    aq.id(R.id.classic_view).getView().setVisibility(View.GONE);
                    aq.id(R.id.timeline_view).getView().setVisibility(View.VISIBLE);
                    Managers.getHomeViewManager().setViewMode(HomeViewManager.VIEW_TIMELINE);
                    CustomPlaylistListFragment myPlaylistsFragment = new CustomPlaylistListFragment();
                    myPlaylistsFragment.setNavBarControl(findViewById(R.id.navBar));
                    MostPlayedTrackFragment mostPlayedFragment = new MostPlayedTrackFragment();
                    // Only the my-playlists and history fragments get the nav bar; the other three
                    // receive null.
                    mostPlayedFragment.setNavBarControl(null);
                    LikedTracksFragment likeFragment = new LikedTracksFragment();
                    likeFragment.setNavBarControl(null);
                    RecentTrackFragment recentPlaylistsFragment = new RecentTrackFragment();
                    recentPlaylistsFragment.setNavBarControl(null);
                    TrackHistoryFragment historyPlaylistsFragment = new TrackHistoryFragment();
                    historyPlaylistsFragment.setNavBarControl(findViewById(R.id.navBar));

                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    // All five slots are filled in one transaction that is not added to the back
                    // stack, so back never undoes the timeline. onBackPressed then finishes the
                    // activity unless other entries exist.
                    transaction.replace(R.id.my_playlists_fragment, myPlaylistsFragment);
                    transaction.replace(R.id.most_played_fragment, mostPlayedFragment);
                    transaction.replace(R.id.liked_fragment, likeFragment);
                    transaction.replace(R.id.recent_fragment, recentPlaylistsFragment);
                    transaction.replace(R.id.history_fragment, historyPlaylistsFragment);
                    transaction.commit();
                    final SnappingRecyclerView selector =
                            (SnappingRecyclerView) aq.id(R.id.timelineHorizontalSelector).getView();
                    LinearLayoutManager llm = new LinearLayoutManager(CustomPlaylistActivity.this);
                    llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                    selector.setLayoutManager(llm);
                    // Selector positions follow this array: 0 is All, then my playlists, most
                    // played, liked, recent, hashtags and history at 1 to 6. HomeViewManager maps
                    // these positions to views.
                    final String[] items = new String[]{
                            getString(R.string.all),
                            getString(R.string.my_playlists),
                            getString(R.string.most_played),
                            getString(R.string.liked),
                            getString(R.string.recent),
                            getString(R.string.my_hashtags),
                            getString(R.string.listening_history)};

                    final TimelineSelectorAdapter adp = new TimelineSelectorAdapter(items, CustomPlaylistActivity.this);
                    selector.setAdapter(adp);
                    // Resetting first makes the click handler's position comparison start from the
                    // reset value rather than from a position left by an earlier timeline.
                    Managers.getHomeViewManager().resetTimelinePosition();
                    RecyclerItemClickListener clickListener = new RecyclerItemClickListener(
                            CustomPlaylistActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The adapter is refreshed only when the tapped position differs from
                            // the manager's current one, so tapping the selected item again
                            // doesn't redraw the list.
                            if (position != Managers.getHomeViewManager().getCurrentTimelinePosition()) {
                                selector.getAdapter().notifyDataSetChanged();
                            }
                            // The result picks what to show. A positive value is a view id: that
                            // view is shown and every view the manager reports as unselected is
                            // hidden. 0 shows all views, and a negative value changes nothing.
                            int showView =
                                    Managers.getHomeViewManager().switchTimelineFragment(position);
                            if (showView > 0) {
                                aq.id(showView).getView().setVisibility(View.VISIBLE);
                                final List<Integer> unselectedViews =
                                        Managers.getHomeViewManager().getUnselectedViews();
                                for (int v : unselectedViews) {
                                    aq.id(v).getView().setVisibility(View.GONE);
                                }
                            } else if (showView
                                    == 0) { //0 means we are in the all view, so no positions are selected
                                final List<Integer> allViews =
                                        Managers.getHomeViewManager().getAllViews();
                                for (int v : allViews) {
                                    aq.id(v).getView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                    // Without this flag, each further setupTimelineView(true) on this instance
                    // would stack another listener, and one tap would run the handler several
                    // times. When the flag is already set, the listener just built is dropped.
                    if (!listenerAdded) {
                        selector.addOnItemTouchListener(clickListener);
                        listenerAdded = true;
                    }
                }
            });
        } else {
            // The false path never touches the containers or HomeViewManager.
            displayToastMessage(getString(R.string.timeline_view_coming_soon), false);
        }
    }
}
