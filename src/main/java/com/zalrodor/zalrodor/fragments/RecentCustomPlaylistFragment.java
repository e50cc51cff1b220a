/*
 * Shows the user's recent custom playlists as a vertical DragListView inside either the timeline
 * or the classic home layout, chosen by HomeViewManager. onCreateView inflates the layout, wires
 * tab selectors that swap sibling fragments into a container, shows a loading overlay and asks
 * RecentCustomPlaylistManager for the playlists. When the response arrives, populateMenuList turns
 * each model into an (id, name) pair in mItemArray, and setupListRecyclerView rebuilds the adapter
 * and sizes the list. In timeline mode the list is 70dp tall per row and capped at three rows
 * until a load-more tap sets viewType to 2 and reruns the setup.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RecentCustomPlaylistManager;
import com.zalrodor.components.models.RecentCustomPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.RecentCustomPlaylistAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentCustomPlaylistFragment extends BaseFragment  {
    private static final Logger logger = LoggerFactory
            .getLogger(RecentCustomPlaylistFragment.class.getSimpleName());

    /**
     * AQuery bound to the host activity, so its id lookups search the activity's view hierarchy
     * rather than only this fragment's view; it is recreated in each onCreateView.
     */
    private AQuery aq;


    /**
     * Root view inflated in onCreateView; the classic-mode branch of setupListRecyclerView looks
     * up its selector views here directly.
     */
    private View view;

    BaseActivity activity;

    /**
     * Rows shown by the adapter, one (playlist id, name) pair per model. It is null until the
     * first response is handled, and setupListRecyclerView checks for that before sizing the list.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private DragListView mDragListView;
    /**
     * Tab key read from the "currentFragment" argument; the code branches on the values
     * "myPlaylists" and "recent". It is empty until onCreateView, and null if arguments exist
     * without that key.
     */
    private String currentFragment = "";
    /**
     * A value of 2 means the expanded timeline list, showing every row; any other value caps it at
     * three rows. It is read from arguments in onCreate (default 1, left at 0 with no arguments)
     * and set to 2 by the load-more buttons.
     */
    int viewType;

    /**
     * Returns an instance with no arguments, so viewType stays 0 and currentFragment stays empty
     * unless the caller sets arguments before the fragment is created.
     */
    static public ListFragment newInstance() {
        return new RecentCustomPlaylistFragment();
    }

    private void populateMenuList (final ArrayList<RecentCustomPlaylistModel> recentCustomPlaylists) {
        // Builds a fresh list on each call rather than appending, so a repeated response replaces
        // the rows instead of duplicating them.
        mItemArray = new ArrayList<>();
        for (RecentCustomPlaylistModel recent: recentCustomPlaylists) {

            // The playlist id is widened to long for the pair key; the name becomes the row text.
            mItemArray.add(new Pair<>((long) recent.getPlaylistId(), recent.getName()));
        }

        // Rebuilds the adapter so the new rows are shown and the list height is recalculated for
        // their count.
        this.setupListRecyclerView();
    }

    /**
     * Attaches a new adapter over mItemArray, then lays out the surrounding views for the current
     * home view mode. It runs at the end of onCreateView, after each successful response and from
     * the load-more buttons, so every step here must tolerate running repeatedly.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecentCustomPlaylistAdapter listAdapter = new RecentCustomPlaylistAdapter(mItemArray, R.layout.custom_playlist_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        // Dragging starts disabled; only the expanded timeline branch below turns it back on.
        mDragListView.setDragEnabled(false);
        // Before the playlists arrive mItemArray is null, so the method stops after attaching the
        // adapter and leaves heights and selectors untouched.
        if(mItemArray == null) return;

        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {

            ViewGroup.LayoutParams params = mDragListView.getLayoutParams();

            // One row's height in pixels: 70dp times screen density, plus 0.5 so the int cast
            // rounds to the nearest value. At density 2.0 this is 140.5, giving 140px.
            int sizeInPixels_one_element = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5);

            // Expanded: the list is made tall enough for every row, e.g. 5 rows at 140px gives
            // 700px, so all rows show without scrolling inside the list. The load-more button is
            // no longer needed.
            if(viewType == 2) {
                aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);
                params.height = sizeInPixels_one_element*mItemArray.size();
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            }
            else {
                // Collapsed with three or more rows: exactly three rows are shown (420px at
                // density 2.0), and the load-more button belonging to the tab named by the
                // argument is revealed.
                if(mItemArray.size() >= 3) {
                    params.height = sizeInPixels_one_element*3;
                    if(("myPlaylists").equals(getArguments().getString("currentFragment")))
                        aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.VISIBLE);
                    else
                        aq.id(R.id.recent_load_more).getView().setVisibility(View.VISIBLE);

                }
                else {
                    // Fewer than three rows fit entirely, e.g. 2 rows give 280px, so the load-more
                    // button is hidden.
                    params.height = sizeInPixels_one_element*mItemArray.size();
                    if(("myPlaylists").equals(getArguments().getString("currentFragment")))
                        aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);
                    else
                        aq.id(R.id.recent_load_more).getView().setVisibility(View.GONE);
                }
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }
            // Setting the params back applies the new height; mutating the params object alone
            // does not request a relayout.
            mDragListView.setLayoutParams(params);
            // This method can run several times, so the bitmap decoded on the previous run is
            // recycled before a new one is decoded, releasing its pixel memory. The cast expects
            // the current drawable to be a BitmapDrawable.
            if (aq.id(R.id.recentImageBackground).getImageView().getDrawable() != null) {
                ((BitmapDrawable) aq.id(R.id.recentImageBackground).getImageView().getDrawable()).getBitmap().recycle();
            }
            aq.id(R.id.recentImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.recent_background));
            // Matches the background to recent_view's current height; getHeight reports the last
            // laid-out size, which is 0 before the first layout pass.
            aq.id(R.id.recentImageBackground).height(aq.id(R.id.recent_view).getView().getHeight());
            aq.id(R.id.recentImageBackground).visibility(View.VISIBLE);

        } else if (aq.id(R.id.selector).getView() != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
            // Classic mode, My Playlists: shows the matching selector bar, marks the current tab
            // and wires the other tabs to swap in a sibling fragment. The current tab's listener
            // is cleared so tapping it does nothing.
            if (getCurrentFragment().equals("myPlaylists")) {
                view.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                view.findViewById(R.id.selectorRecent).setVisibility(View.GONE);
                TextView playlistsTitle = (TextView) view.findViewById(R.id.recentText);
                playlistsTitle.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.dark_overlay));

                // Replaces this fragment in playlist_fragment with a CustomPlaylistListFragment in
                // KEY_AZ mode, handing it the nav bar to drive. No back stack entry is added, so
                // Back does not return here.
                view.findViewById(R.id.atozText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListFragment customPlaylistListFragment = new CustomPlaylistListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("viewMode", CustomPlaylistListFragment.KEY_AZ);
                        customPlaylistListFragment.setArguments(bundle);
                        ((CustomPlaylistListFragment)customPlaylistListFragment).setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.playlist_fragment, customPlaylistListFragment)
                                .commit();
                    }
                });

                view.findViewById(R.id.recentText).setOnClickListener(null);

                // The same swap as the atozText listener, but in KEY_MANUAL mode.
                view.findViewById(R.id.manualText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListFragment customPlaylistListFragment = new CustomPlaylistListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("viewMode", CustomPlaylistListFragment.KEY_MANUAL);
                        customPlaylistListFragment.setArguments(bundle);
                        ((CustomPlaylistListFragment)customPlaylistListFragment).setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.playlist_fragment, customPlaylistListFragment)
                                .commit();
                    }
                });
            }
            else {
                // Recent tab: playlistsText is the current choice and gets no listener. Stations
                // and tracks swap their own fragments into the same container, again without a
                // back stack entry.
                view.findViewById(R.id.selectorRecent).setVisibility(View.VISIBLE);
                view.findViewById(R.id.selector).setVisibility(View.GONE);

                view.findViewById(R.id.playlistsText).setOnClickListener(null);

                view.findViewById(R.id.stationsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListFragment recentPlaylistFragment = new RecentPlaylistFragment();
                        ((RecentPlaylistFragment) recentPlaylistFragment).setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.playlist_fragment, recentPlaylistFragment)
                                .commit();
                    }
                });

                view.findViewById(R.id.tracksText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListFragment recentTrackFragment = new RecentTrackFragment();
                        ((RecentTrackFragment) recentTrackFragment).setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.playlist_fragment, recentTrackFragment)
                                .commit();
                    }
                });
            }
        }
    }

    /**
     * Returns the tab key taken from arguments in onCreateView; it is empty before that.
     */
    public String getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Does nothing for the action button; the classic nav bar's action button gets its own
     * listener in onCreateView.
     */
    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment as contributing to the options menu.
        setHasOptionsMenu(true);
        // Without arguments, viewType keeps the field default of 0, which behaves like any non-2
        // value (collapsed).
        if(getArguments() != null)
        viewType = getArguments().getInt("viewType", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recent_custom_playlist, container, false);
        aq = new AQuery(getActivity());
        // The field is reassigned on every view creation. The response callbacks
        // below use it.
        activity = (BaseActivity) getActivity();

        // The drag callbacks are no-ops, so this fragment does not record any change in item
        // order.
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }
        });

        if (getArguments() != null) {
            currentFragment = getArguments().getString("currentFragment");
            if (currentFragment != null) {
                // Shows the selector bar for the tab named by the argument; in classic mode
                // setupListRecyclerView later also hides the other bar.
                if (aq.id(R.id.selector) != null && currentFragment.equals("myPlaylists")) {
                    view.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                }
                else if (aq.id(R.id.selector) != null && currentFragment.equals("recent")) {
                    view.findViewById(R.id.selectorRecent).setVisibility(View.VISIBLE);
                }
                if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                    // Timeline, My Playlists: selector 2 is the current tab (blue, no listener),
                    // while selectors 1 and 3 open the list in KEY_AZ and KEY_MANUAL modes.
                    // viewType is forwarded so the replacement opens expanded or collapsed like
                    // this one.
                    if(currentFragment.equals("myPlaylists")) {
                        aq.id(R.id.my_playlists_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
                        aq.id(R.id.my_playlists_selector_1).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();
                                args.putInt("viewMode", CustomPlaylistListFragment.KEY_AZ);
                                args.putInt("viewType", viewType);
                                CustomPlaylistListFragment customPlaylistListFragment = new CustomPlaylistListFragment();
                                customPlaylistListFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                                customPlaylistListFragment.setArguments(args);
                                // Added to the back stack under "cplf", so Back restores this
                                // fragment.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.my_playlists_fragment, customPlaylistListFragment)
                                        .addToBackStack("cplf")
                                        .commit();
                            }
                        });
                        aq.id(R.id.my_playlists_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
                        aq.id(R.id.my_playlists_selector_2).getView().setOnClickListener(null);

                        aq.id(R.id.my_playlists_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
                        aq.id(R.id.my_playlists_selector_3).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();
                                args.putInt("viewMode", CustomPlaylistListFragment.KEY_MANUAL);
                                args.putInt("viewType", viewType);
                                CustomPlaylistListFragment customPlaylistListFragment = new CustomPlaylistListFragment();
                                customPlaylistListFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                                customPlaylistListFragment.setArguments(args);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.my_playlists_fragment, customPlaylistListFragment)
                                        .addToBackStack("cpf")
                                        .commit();
                            }
                        });

                        // Expands the list in place: with viewType 2, the rerun of
                        // setupListRecyclerView shows every row and hides this button.
                        aq.id(R.id.my_playlists_load_more).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewType = 2;
                                setupListRecyclerView();
                            }
                        });
                    }
                    else if (currentFragment.equals("recent")) {
                        aq.id(R.id.recent_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
                        aq.id(R.id.recent_selector_1).getView().setOnClickListener(null);

                        aq.id(R.id.recent_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
                        aq.id(R.id.recent_selector_2).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();
                                args.putInt("viewType", viewType);
                                RecentPlaylistFragment recentPlaylistFragment = new RecentPlaylistFragment();
                                recentPlaylistFragment.setNavBarControl(null);
                                recentPlaylistFragment.setArguments(args);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.recent_fragment, recentPlaylistFragment)
                                        .addToBackStack("rpf")
                                        .commit();
                            }
                        });

                        aq.id(R.id.recent_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
                        aq.id(R.id.recent_selector_3).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();
                                args.putInt("viewType", viewType);
                                RecentTrackFragment recentTrackFragment = new RecentTrackFragment();
                                recentTrackFragment.setNavBarControl(null);
                                recentTrackFragment.setArguments(args);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.recent_fragment, recentTrackFragment)
                                        .addToBackStack("rtf")
                                        .commit();
                            }
                        });

                        // The same in-place expansion as the My Playlists load-more button.
                        aq.id(R.id.recent_load_more).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewType = 2;
                                setupListRecyclerView();
                            }
                        });
                    }
                }
                else {
                    // Classic mode: the inherited navBarView, when set, gets a back button that
                    // delegates to the activity, a menu button that opens MenuActivity, and a
                    // title and background picked by the currentFragment argument.
                    if (navBarView != null) {

                        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().onBackPressed();
                            }
                        });

                        navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentMainLanding = new Intent(getActivity(), MenuActivity.class);
                                getActivity().startActivity(intentMainLanding);
                            }
                        });
                        AQuery nav = new AQuery(navBarView);
                        nav.id(R.id.navBarActionText).visibility(View.GONE);
                        nav.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                        nav.id(R.id.navBarActionImage).image(R.drawable.menu);

                        // Any value other than "myPlaylists", including a missing key, falls
                        // through to the Recent title and background.
                        if (getArguments() != null && getArguments().containsKey("currentFragment") && getArguments().getString("currentFragment", "").equals("myPlaylists")) {
                            nav.id(R.id.navBarTitle).text(getString(R.string.my_playlists));
                            aq.id(R.id.backgroundImage).image(R.drawable.bg_my_playlists);
                        } else {
                            nav.id(R.id.navBarTitle).text(getString(R.string.recent));
                            aq.id(R.id.backgroundImage).image(R.drawable.bg_recent);
                        }

                        nav.id(R.id.navBarBackImage).image(R.drawable.back);

                        nav.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                        aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
                    }
                }
            }
        }
        // Shows the loading overlay before the request is made; the list-success and failure
        // callbacks hide it again, each only if it is still visible.
        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                View.VISIBLE, 1.0f, 200, "");
        // Requests the playlists; the listener receives either the list, a single playlist, a
        // network-unavailable signal, a failure message or a sneak-peek expiry.
        Managers.getRecentCustomPlaylistManager().getRecentCustomPlaylists(new RecentCustomPlaylistManager.RecentCustomPlaylistResponseListener() {
            @Override
            public void onRecentCustomPlaylistResponseListenerSuccess(ArrayList<RecentCustomPlaylistModel> recentCustomPlaylists) {
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                            View.GONE, 0.0f, 200, "");
                }

                // populateMenuList replaces mItemArray and reruns setupListRecyclerView, so the
                // list height and load-more button reflect the new count.
                populateMenuList(recentCustomPlaylists);

                // An empty result still builds an empty list (height 0 in timeline mode) and also
                // reveals the empty-playlist message.
                if (recentCustomPlaylists.size() == 0) {
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }

                activity.setNetworkStatus(true);
            }

            @Override
            public void onRecentCustomPlaylistResponseListenerSuccess(RecentCustomPlaylistModel recentCustomPlaylist) {

                // The single-playlist variant changes nothing on screen here; it only records that
                // the network responded.
                activity.setNetworkStatus(true);
            }

            @Override
            public void networkUnavailable() {
                activity.setNetworkStatus(false);
            }

            @Override
            public void onRecentCustomPlaylistResponseListenerFailure(final String message) {
                // Failure logs the message and clears the overlay, but leaves the list and the
                // network status as they were.
                logger.error(message);
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                            View.GONE, 0.0f, 200, "");
                }
            }

            @Override
            public void onSneakPeekExpired() {
                // Expiry handling is left entirely to the activity.
                activity.sneakPeekExpired();
            }
        }, 0);

        // On a first creation where the response has not yet arrived, mItemArray is null and only
        // the adapter is attached. If data is already present, from a synchronous response or an
        // earlier view, the list is sized here as well.
        setupListRecyclerView();

        return view;
    }


    @Override
    public void onResume() {
        // Nothing extra happens on resume; playlists are fetched once per view creation, not on
        // every resume.
        super.onResume();
    }

    /**
     * Floating view for a drag: copies the pressed row's title, cover image, track count and
     * updated text onto the drag view, so the dragged copy looks like the row.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            // The drag view is given the same Drawable object as the row, not a copy.
            Drawable drawable = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(drawable);
            CharSequence textTrackCount = ((TextView) clickedView.findViewById(R.id.text_track_count)).getText();
            ((TextView) dragView.findViewById(R.id.text_track_count)).setText(textTrackCount);
            CharSequence textUpdated = ((TextView) clickedView.findViewById(R.id.text_updated)).getText();
            ((TextView) dragView.findViewById(R.id.text_updated)).setText(textUpdated);
        }
    }
}
