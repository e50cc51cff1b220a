/*
 * Shows the user's most-played custom playlists in a DragListView. onCreateView wires the
 * selectors for the current home view mode, shows a loading overlay and requests the data from the
 * history manager. The success callback sorts the playlists by play count and rebuilds the list
 * through populateMenuList and setupListRecyclerView. In timeline mode the list is sized so it
 * never scrolls and is collapsed to three rows with a load-more button unless viewType is 2. The
 * other two selectors then swap in the most-played playlist and track fragments with back-stack
 * entries. In the other mode the fragment sets its own background and nav bar, and its text
 * selectors swap those fragments into a different container without back-stack entries.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zalrodor.components.managers.HistoryManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.MostPlayedCustomPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.MostPlayedCustomPlaylistAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MostPlayedCustomPlaylistFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(MostPlayedCustomPlaylistFragment.class.getSimpleName());

    private View view;
    private AQuery aq;
    /**
     * The activity this instance last created its view in.
     */
    BaseActivity baseActivity;
    private DragListView mDragListView;
    /**
     * Pairs of playlist id and name in descending play-count order; null until the first
     * successful response, which setupListRecyclerView checks before sizing the list.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * 2 shows every row with dragging enabled; any other value, including the default 0, collapses
     * the list to at most three rows.
     */
    int viewType;


    /**
     * Returns an instance with no arguments, so viewType keeps its default of 0 and the collapsed
     * layout is used.
     */
    public static ListFragment newInstance() {
        return new MostPlayedCustomPlaylistFragment();
    }

    /**
     * Runs at the end of onCreateView, again after data arrives and again on load more; each call
     * builds a new adapter over the current mItemArray, even while it is still null.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        MostPlayedCustomPlaylistAdapter listAdapter = new MostPlayedCustomPlaylistAdapter(mItemArray, R.layout.custom_playlist_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setDragEnabled(false);

        // Sizing only applies in timeline mode once data exists; scrolling is turned off in both
        // branches, so the height set here decides how many 70dp rows are visible.
        if (mItemArray != null && (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE)) {
            ViewGroup.LayoutParams mParams = mDragListView.getLayoutParams();
            // convert the DP into pixel
            int pixel = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5);
            // Expanded: at 140 px per row, 10 items give a 1400 px list, and the load-more button
            // is hidden because nothing is left to show.
            if (viewType == 2){
                aq.id(R.id.most_played_load_more).getView().setVisibility(View.GONE);
                mParams.height = mItemArray.size() * pixel;
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            } else {
                // Collapsed: 5 items still give 3 × 140 = 420 px and the button is shown, while 2
                // items give 280 px and the button is hidden.
                if (mItemArray.size() >= 3) {
                    mParams.height = 3 * pixel;
                    aq.id(R.id.most_played_load_more).getView().setVisibility(View.VISIBLE);

                } else {
                    mParams.height = mItemArray.size() * pixel;
                    aq.id(R.id.most_played_load_more).getView().setVisibility(View.GONE);
                }
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }
            // Each call decodes a fresh copy of the background, so the bitmap from the previous
            // call is recycled first to release its pixels; the cast assumes the view only ever
            // holds a BitmapDrawable.
            if (aq.id(R.id.mostPlayedImageBackground).getImageView().getDrawable() != null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) aq.id(R.id.mostPlayedImageBackground).getImageView().getDrawable();
                bitmapDrawable.getBitmap().recycle();
            }
            aq.id(R.id.mostPlayedImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.most_played_background));
            // Copies the current height of most_played_view, which reads as 0 if that view has not
            // been laid out yet.
            aq.id(R.id.mostPlayedImageBackground).height(aq.id(R.id.most_played_view).getView().getHeight());

            aq.id(R.id.mostPlayedImageBackground).visibility(View.VISIBLE);

            mDragListView.setLayoutParams(mParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // With no arguments viewType stays 0; with arguments lacking the key it becomes 1, but
        // onCreateView reads the argument again.
        if (getArguments() != null) {
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_most_played_custom_playlist, container, false);
        aq = new AQuery(getActivity());
        // The host must be a BaseActivity, because the loading overlay, network status and
        // sneak-peek calls below go through it.
        baseActivity = (BaseActivity) getActivity();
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

        // Timeline mode: selector 1 marks this fragment as current, shown blue with no listener,
        // while selectors 2 and 3 are gray and open the sibling fragments.
        if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE){

            aq.id(R.id.most_played_selector_1).getView().setOnClickListener(null);
            aq.id(R.id.most_played_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            aq.id(R.id.most_played_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray_inactive));
            aq.id(R.id.most_played_selector_2).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // Passes the current viewType on, so an expanded list stays expanded in the
                    // replacement; the replacement gets no nav bar control and is pushed on the
                    // back stack as mppf.
                    args.putInt("viewType", viewType);
                    MostPlayedPlaylistFragment mostPlayedPlaylistFragment = new MostPlayedPlaylistFragment();
                    mostPlayedPlaylistFragment.setNavBarControl(null);
                    mostPlayedPlaylistFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.most_played_fragment, mostPlayedPlaylistFragment).addToBackStack("mppf").commit();
                }
            });
            aq.id(R.id.most_played_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray_inactive));
            aq.id(R.id.most_played_selector_3).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("viewType", viewType);
                    MostPlayedTrackFragment mostPlayedTrackFragment = new MostPlayedTrackFragment();
                    mostPlayedTrackFragment.setNavBarControl(null);
                    mostPlayedTrackFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.most_played_fragment, mostPlayedTrackFragment).addToBackStack("mptf").commit();
                }
            });

            // Switches to the expanded layout in place by re-running the setup on the data already
            // held, with no new request.
            aq.id(R.id.most_played_load_more).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewType = 2;
                    setupListRecyclerView();
                }
            });

        } else {
            // Manually set the background image
            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_most_played);

            // Nav Bar
            if (null != navBarView) {
                // The nav bar and the selector bar are only wired when the base class supplies
                // navBarView; without it, none of these listeners are set here.
                navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

                navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MenuActivity.class);

                        getActivity().startActivity(intent);
                    }
                });

                AQuery navBar = new AQuery(navBarView);
                navBar.id(R.id.navBarActionText).visibility(View.GONE);
                navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                navBar.id(R.id.navBarActionImage).image(R.drawable.menu);
                navBar.id(R.id.navBarTitle).text(getString(R.string.most_played));
                navBar.id(R.id.navBarBackImage).image(R.drawable.back);
                navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                // Selector Bar
                view.findViewById(R.id.playlistsText).setOnClickListener(null);
                // playlistsText is the current tab, so its listener is cleared; the other two
                // replace playlist_fragment without a back-stack entry and hand over the nav bar
                // found in the activity by id.
                view.findViewById(R.id.stationsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostPlayedPlaylistFragment mostPlayedPlaylistFragment = new MostPlayedPlaylistFragment();

                        mostPlayedPlaylistFragment.setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, mostPlayedPlaylistFragment).commit();
                    }
                });
                view.findViewById(R.id.tracksText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MostPlayedTrackFragment mostPlayedTrackFragment = new MostPlayedTrackFragment();

                        mostPlayedTrackFragment.setNavBarControl(aq.id(R.id.navBar).getView());

                        getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, mostPlayedTrackFragment).commit();
                    }
                });
            }
        }
        // The overlay is shown before the request starts; the success and failure callbacks each
        // hide it only if it is still visible.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                View.VISIBLE, 1, 200, "");


        // Populate the data
        if (getArguments() != null){
            // getInt without a default returns 0 when the key is absent, so this replaces the 1
            // that onCreate set in that case.
            viewType = getArguments().getInt("viewType");
        }
        Managers.getHistoryManager().getMostPlayedCustomPlaylists(10, new HistoryManager.MostPlayedCustomPlaylistsResponseListener() {
        @Override
            public void onMostPlayedCustomPlaylistsResponseListenerSuccess(Map<Integer, MostPlayedCustomPlaylistModel> list) {
            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE){
                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                        View.GONE, 0, 200, "");
            }
            // Runs even for an empty map, leaving an empty list of height 0 before the
            // empty-playlist view is revealed.
            populateMenuList(list);
            if(list.size() == 0) {
                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
            }
            // Only success marks the network available and only networkUnavailable marks it
            // unavailable; a plain failure just logs and hides the overlay, leaving mItemArray
            // unchanged.
            baseActivity.setNetworkStatus(true);
        }

            @Override
            public void onMostPlayedCustomPlaylistsResponseListenerFailure(String errorResponse) {
            logger.error(errorResponse);
            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                        View.GONE, 0, 200, "");
            }
        }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }

            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }
        }, 0);

        // Runs before the response is processed, unless the callback fired synchronously, so
        // mItemArray is usually still null and only the adapter and drag flags are set.
        setupListRecyclerView();
        return view;
    }

    /**
     * Sorts by play count, highest first: counts 3, 9, 5 become 9, 5, 3. Collections.sort is
     * stable, so equal counts keep the map's iteration order. The result replaces mItemArray
     * entirely before the list is rebuilt.
     */
    private void populateMenuList(Map<Integer, MostPlayedCustomPlaylistModel> playList){

        ArrayList<MostPlayedCustomPlaylistModel> sortedList = new ArrayList<>(playList.values());
        Collections.sort(sortedList, new Comparator<MostPlayedCustomPlaylistModel>() {
            @Override
            public int compare(MostPlayedCustomPlaylistModel lhs, MostPlayedCustomPlaylistModel rhs) {
                return rhs.getCount() - lhs.getCount();
            }
        });
        mItemArray = new ArrayList<>();
        for (MostPlayedCustomPlaylistModel mostPlayedCustomPlaylistModel: sortedList){
            mItemArray.add(new Pair<>(Long.valueOf(mostPlayedCustomPlaylistModel.getId()), mostPlayedCustomPlaylistModel.getPlaylistName()));
        }
        setupListRecyclerView();
    }


    @Override
    public void onActionClicked(View view) {
        // Nothing to do yet
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable drawable = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(drawable);
            CharSequence textTrackCount = ((TextView) clickedView.findViewById(R.id.text_track_count)).getText();
            ((TextView) dragView.findViewById(R.id.text_track_count)).setText(textTrackCount);
            CharSequence lastUpdated = ((TextView) clickedView.findViewById(R.id.text_updated)).getText();
            ((TextView) dragView.findViewById(R.id.text_updated)).setText(lastUpdated);
        }
    }
}
