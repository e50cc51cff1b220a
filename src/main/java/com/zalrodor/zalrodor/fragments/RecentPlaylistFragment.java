/*
 * Shows the user's recently played playlists as a vertical DragListView, filled by an asynchronous
 * request to the recent playlist manager. onCreate reads viewType from the arguments. onCreateView
 * inflates the layout, wires either the timeline selector tabs or the nav bar, shows the loading
 * overlay and starts the request. A successful response turns the models into id/name pairs in
 * populateMenuList, which then rebuilds the adapter and list height in setupListRecyclerView. The
 * fields viewType, mItemArray and aq are shared by these steps and by the click listeners, so the
 * load-more click can re-run the layout with an expanded viewType.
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
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RecentPlaylistManager;
import com.zalrodor.components.models.RecentPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.RecentPlaylistAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentPlaylistFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(RecentPlaylistFragment.class.getSimpleName());
    BaseActivity activity;
    /**
     * A value of 2 lays out every row with dragging on; any other value shows at most three rows.
     * It stays 0 when no arguments are set, as with newInstance.
     */
    int viewType;
    private View view;
    private AQuery aq;
    private DragListView mDragListView;
    /**
     * Pairs of playlist id and playlist name for the adapter, replaced on each successful response
     * and null until the first one.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    public static ListFragment newInstance() {
        return new RecentPlaylistFragment();
    }


    /**
     * Builds a fresh list rather than appending, so a repeated response never duplicates rows. For
     * example, five models become five pairs, and then the adapter is rebuilt from them.
     */
    private void populateMenuList(ArrayList<RecentPlaylistModel> models) {
        mItemArray = new ArrayList<>();

        for (RecentPlaylistModel model : models) {
            mItemArray.add(new Pair<Long, String>(Long.valueOf(model.getPlaylistId()), model.getName()));
        }

        setupListRecyclerView();
    }

    /**
     * Creates a new adapter on every call, so it can be re-run after data arrives or after
     * load-more changes viewType. Dragging starts disabled and is turned on only in the expanded
     * timeline case below.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecentPlaylistAdapter listAdapter = new RecentPlaylistAdapter(mItemArray, R.layout.custom_playlist_item_fresco, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setDragEnabled(false);

        // mItemArray is still null when onCreateView calls this before the response arrives; this
        // check skips the height logic until data exists.
        if (mItemArray != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
            ViewGroup.LayoutParams layoutParams = mDragListView.getLayoutParams();
            // 70dp row height converted to pixels
            int px = (int) (70.0F * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5);
            // In expanded mode the list is as tall as all of its rows, for example 5 × 140 = 700
            // px. Inner scrolling is off because the outer screen scrolls it, and load-more is
            // hidden since nothing is left to reveal.
            if (viewType == 2) {
                aq.id(R.id.recent_load_more).getView().setVisibility(View.GONE);
                layoutParams.height = px * mItemArray.size();
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            } else {
                // In collapsed mode three or more items cap the height at three rows (420 px at
                // density 2.0) and show load-more. Fewer items, for example 2, give 280 px with
                // load-more hidden.
                if (mItemArray.size() >= 3) {
                    layoutParams.height = px * 3;
                    aq.id(R.id.recent_load_more).getView().setVisibility(View.VISIBLE);
                } else {
                    layoutParams.height = px * mItemArray.size();
                    aq.id(R.id.recent_load_more).getView().setVisibility(View.GONE);
                }
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }

            mDragListView.setLayoutParams(layoutParams);

            // Each call decodes a new bitmap, so the previous one is recycled first to free its
            // memory. The cast relies on the drawable having been set from a decoded bitmap by the
            // line below.
            if (aq.id(R.id.recentImageBackground).getImageView().getDrawable() != null) {
                ((BitmapDrawable) aq.id(R.id.recentImageBackground).getImageView().getDrawable()).getBitmap().recycle();
            }
            aq.id(R.id.recentImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.recent_background));
            // Matches the background to the recent section's height; before that view has been
            // laid out, getHeight returns 0.
            aq.id(R.id.recentImageBackground).height(aq.id(R.id.recent_view).getView().getHeight());
            aq.id(R.id.recentImageBackground).visibility(View.VISIBLE);
        }
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // If arguments exist but lack the key, the value defaults to 1, which is the collapsed
            // mode.
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_recent_playlist, container, false);
        // Built on the activity, so aq lookups search the activity's whole view hierarchy rather
        // than only the inflated view.
        aq = new AQuery(getActivity());

        activity = (BaseActivity) getActivity();
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Every drag callback is empty, so a drag changes the on-screen order without notifying
        // anything else here.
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

        // Timeline mode shows three selector tabs. This screen is tab 2, shown in blue with no
        // click handler, while tabs 1 and 3 open sibling fragments.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
            aq.id(R.id.recent_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.recent_selector_1).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing viewType on keeps the expanded or collapsed choice across tabs.
                    // Adding the transaction to the back stack lets Back return to this list.
                    Bundle args = new Bundle();
                    args.putString("currentFragment", "recent");
                    args.putInt("viewType", viewType);
                    RecentCustomPlaylistFragment fullRecentFragment = new RecentCustomPlaylistFragment();
                    fullRecentFragment.setNavBarControl(null);
                    fullRecentFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.recent_fragment, fullRecentFragment).addToBackStack("rcpf").commit();
                }
            });

            aq.id(R.id.recent_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            aq.id(R.id.recent_selector_2).getView().setOnClickListener(null);

            aq.id(R.id.recent_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.recent_selector_3).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("viewType", viewType);
                    RecentTrackFragment fullRecentFragment = new RecentTrackFragment();
                    fullRecentFragment.setNavBarControl(null);
                    fullRecentFragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.recent_fragment, fullRecentFragment).addToBackStack("rtf").commit();
                }
            });

            aq.id(R.id.recent_load_more).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to expanded mode and lays the list out again from the current items
                    // without a new request.
                    viewType = 2;
                    setupListRecyclerView();
                }
            });
        }else {

            // Outside timeline mode nothing is wired unless a nav bar view has been supplied to
            // this fragment.
            if(navBarView!=null){
                navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        getActivity().onBackPressed();
                    }
                });

                navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Intent menuIntent = new Intent(getActivity(), MenuActivity.class);
                        getActivity().startActivity(menuIntent);
                    }
                });

                AQuery navBarQuery = new AQuery(navBarView);
                navBarQuery.id(R.id.navBarActionText).visibility(View.GONE);
                navBarQuery.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                navBarQuery.id(R.id.navBarActionImage).image(R.drawable.menu);
                navBarQuery.id(R.id.navBarTitle).text(getString(R.string.recent));

                navBarQuery.id(R.id.navBarBackImage).image(R.drawable.back);
                navBarQuery.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
                aq.id(R.id.backgroundImage).image(R.drawable.bg_recent);

                // This swaps the child fragment inside playlist_fragment without adding it to the
                // back stack. The same nav bar is passed along so the new fragment controls it.
                view.findViewById(R.id.playlistsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RecentCustomPlaylistFragment detailFragment = new RecentCustomPlaylistFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("currentFragment", "recent");
                        detailFragment.setArguments(arguments);
                        detailFragment.setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction()
                                .replace(R.id.playlist_fragment, detailFragment)
                                .commit();
                    }
                });

                // Stations is the current tab here, so its click handler is cleared.
                view.findViewById(R.id.stationsText).setOnClickListener(null);
                view.findViewById(R.id.tracksText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RecentTrackFragment detailFragment = new RecentTrackFragment();
                        detailFragment.setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction()
                                .replace(R.id.playlist_fragment, detailFragment)
                                .commit();
                    }
                });
            }
        }

        // The loading overlay is shown before the request starts. Each callback below hides it
        // only if it is still visible, so a repeated callback never replays the fade-out.
        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0F, 200, "");

        Managers.getRecentPlaylistManager().getRecentPlaylists(new RecentPlaylistManager.RecentPlaylistResponseListener() {
            @Override
            public void onRecentPlaylistResponseListenerSuccess(ArrayList<RecentPlaylistModel> playlistModels) {
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0F, 200, "");
                populateMenuList(playlistModels);
                // An empty result still goes through populateMenuList, which leaves an empty
                // adapter and zero height, and then reveals the empty-state view.
                if (playlistModels.size() == 0) {
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }
                activity.setNetworkStatus(true);
            }

            @Override
            public void onRecentPlaylistResponseListenerSuccess(RecentPlaylistModel recentPlaylistModel) {
                activity.setNetworkStatus(true);
            }

            @Override
            public void onRecentPlaylistResponseListenerFailure(String message) {
                logger.error(message);
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0F, 200, "");
            }

            @Override
            public void onSneakPeekExpired() {
                activity.sneakPeekExpired();
            }

            @Override
            public void networkUnavailable() {
                activity.setNetworkStatus(false);
            }

        }, 0);

        // Runs once before any data exists so the adapter and layout manager are attached
        // immediately. The success callback runs it again with the real items.
        setupListRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the floating view shown during a drag with the title, cover, track count and update
     * text copied from the pressed row, so it looks the same as that row.
     */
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
            CharSequence text_track_count = ((TextView) clickedView.findViewById(R.id.text_track_count)).getText();
            ((TextView) dragView.findViewById(R.id.text_track_count)).setText(text_track_count);
            CharSequence text_updated = ((TextView) clickedView.findViewById(R.id.text_updated)).getText();
            ((TextView) dragView.findViewById(R.id.text_updated)).setText(text_updated);
        }
    }


}
