/*
 * Shows the most-played playlists in a DragListView, ordered by play count and fetched through the
 * history manager. onCreateView builds the screen in one of two ways, depending on the home view
 * mode: timeline mode sets up three selector tabs and a load-more control, and classic mode sets
 * up the nav bar and text tabs. It then shows the loading overlay and requests the data. The
 * success callback turns the result into mItemArray through populateMenuList, which calls
 * setupListRecyclerView to rebuild the adapter and size the list. viewType is shared state: 2
 * shows every row, and any other value shows a preview of at most three rows.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.HistoryManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.MostPlayedPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.MostPlayedPlaylistAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MostPlayedPlaylistFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(MostPlayedPlaylistFragment.class.getSimpleName());

    private View view;
    private AQuery aq;
    private DragListView mDragListView;

    /**
     * Pairs of playlist id and name, highest play count first. It stays null until the first
     * successful response arrives. populateMenuList replaces it with a new list each time, and
     * every new adapter is built from it.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    /**
     * This is reassigned on every onCreateView. The response callbacks use it to drive
     * the loading overlay and network status.
     */
    BaseActivity activity;

    /**
     * When there are no arguments this starts at 0. When arguments exist but lack the key it
     * becomes 1. Only the value 2 selects the full list, so both 0 and 1 show the three-row
     * preview.
     */
    int viewType;

    /**
     * The fragment is returned without arguments, so viewType stays 0 and the preview layout is
     * used.
     */
    public static ListFragment newInstance() {
        return new MostPlayedPlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            viewType = getArguments().getInt("viewType", 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_most_played_playlist, container, false);

        aq = new AQuery(getActivity());
        // The cast requires the hosting activity to be a BaseActivity; any other activity throws
        // ClassCastException here.
        activity = (BaseActivity)getActivity();

        mDragListView = (DragListView) this.view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // All three drag callbacks are empty, so reordering rows changes only what is on screen
        // and is not reported anywhere from this fragment.
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }
        });

        // In timeline mode, selector 2 stands for this screen: it is coloured blue and takes no
        // clicks, while selectors 1 and 3 are grey and open the other fragments.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
            aq.id(R.id.most_played_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.most_played_selector_1).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    // The current viewType is passed to the replacement fragment as its "viewType"
                    // argument.
                    args.putInt("viewType", viewType);

                    ListFragment fragment = new MostPlayedCustomPlaylistFragment();
                    ((MostPlayedCustomPlaylistFragment) fragment).setNavBarControl(null);
                    fragment.setArguments(args);

                    // The fragment goes into the most_played_fragment container and is added to
                    // the back stack under "mpcpf", so pressing back returns to this screen.
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.most_played_fragment, fragment)
                            .addToBackStack("mpcpf")
                            .commit();
                }
            });


            // The listener is cleared so that tapping the tab for the current screen does nothing.
            aq.id(R.id.most_played_selector_2).getView().setOnClickListener(null);
            aq.id(R.id.most_played_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));


            aq.id(R.id.most_played_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));

            aq.id(R.id.most_played_selector_3).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putInt("viewType", viewType);

                    ListFragment fragment = new MostPlayedTrackFragment();
                    ((MostPlayedTrackFragment) fragment).setNavBarControl(null);
                    fragment.setArguments(args);

                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.most_played_fragment, fragment)
                            .addToBackStack("mptf").commit();
                }
            });

            aq.id(R.id.most_played_load_more).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching to full mode and rebuilding makes setupListRecyclerView hide this
                    // button, size the list for every row and turn dragging on.
                    viewType = 2;
                    setupListRecyclerView();

                }
            });

        } else if (navBarView != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {

            // Classic mode also needs navBarView. When navBarView is null, neither branch runs, so
            // no tabs or nav buttons get listeners.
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

            AQuery aqNav = new AQuery(navBarView);
            aqNav.id(R.id.navBarActionText).visibility(View.GONE);
            aqNav.id(R.id.navBarActionImage).visibility(View.VISIBLE).image(R.drawable.menu);
            aqNav.id(R.id.navBarTitle).text(getString(R.string.most_played));
            aqNav.id(R.id.navBarBackImage).image(R.drawable.back);
            aqNav.id(R.id.navBarActionButton).visibility(View.VISIBLE);

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE).image(R.drawable.bg_most_played);

            view.findViewById(R.id.playlistsText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In classic mode, the other fragments replace playlist_fragment without a
                    // back-stack entry, and each receives this layout's navBar view.
                    ListFragment fragment = new MostPlayedCustomPlaylistFragment();
                    ((MostPlayedCustomPlaylistFragment) fragment).setNavBarControl(aq.id(R.id.navBar).getView());

                    getFragmentManager().beginTransaction()
                            .replace(R.id.playlist_fragment, fragment)
                            .commit();
                }
            });
            // stationsText is the tab for this screen, so it gets no click handler.
            view.findViewById(R.id.stationsText).setOnClickListener(null);
            view.findViewById(R.id.tracksText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ListFragment fragment = new MostPlayedTrackFragment();
                    ((MostPlayedTrackFragment) fragment).setNavBarControl(aq.id(R.id.navBar).getView());

                    getFragmentManager().beginTransaction()
                            .replace(R.id.playlist_fragment, fragment)
                            .commit();
                }
            });

        }

        // start loading screen
        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1, 200, "");

        // The overlay is shown before the request is made. Both response callbacks hide it only
        // while it is still visible, so the hide animation does not run twice. The values 10 and 0
        // are passed through as they are.
        Managers.getHistoryManager().getMostPlayedPlaylists(10, new HistoryManager.MostPlayedPlayistsResponseListener() {
            @Override
            public void onMostPlayedPlayistsResponseListenerSuccess(Map<Integer, MostPlayedPlaylistModel> mostPlayedPlayList) {

                // remove loading screen
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                            aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }

                populateMenuList(mostPlayedPlayList);
                // populateMenuList has already run by this point, so an empty result leaves an
                // empty list, and the empty_playlist view appears below it.
                if (mostPlayedPlayList.size() == 0) {
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }

                activity.setNetworkStatus(true);
            }

            @Override
            public void onMostPlayedPlayistsResponseListenerFailure(String responseError) {
                logger.error(responseError);

                // On failure the error is logged and the overlay is hidden, but the network status
                // is left unchanged; only the success callback sets it to true.
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                            aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }
            }
            // This calls getActivity() directly instead of using the activity field.
            @Override
            public void onSneakPeekExpired() {
                ((BaseActivity)getActivity()).sneakPeekExpired();
            }

            @Override
            public void networkUnavailable() {
                activity.setNetworkStatus(false);
            }
        }, 0);

        // This first call runs before any response arrives. If mItemArray is still null, only the
        // adapter and the drag settings are applied, and the sizing waits until populateMenuList
        // calls this method again.
        setupListRecyclerView();

        return this.view;
    }

    private void populateMenuList(Map<Integer, MostPlayedPlaylistModel> mostPlayedPlayList) {

        // Only the map values are used; the Integer keys are dropped.
        List<MostPlayedPlaylistModel> mostPlayedPlayLists = new ArrayList<MostPlayedPlaylistModel>(
                mostPlayedPlayList.values());

        Collections.sort(mostPlayedPlayLists, new Comparator<MostPlayedPlaylistModel>() {
            @Override
            public int compare(MostPlayedPlaylistModel mpPlaylist1, MostPlayedPlaylistModel mpPlaylist2)
            {
                // The order is descending by count. For counts 3 and 7, compare(p3, p7) returns 7
                // - 3 = 4, which is positive, so the playlist with 7 plays comes first.
                return mpPlaylist2.getCount() - mpPlaylist1.getCount();
            }
        });

        mItemArray = new ArrayList<>();

        for (MostPlayedPlaylistModel playlist: mostPlayedPlayLists) {
            // The id is cast to long to fit Pair<Long, String>. The adapter receives only the id
            // and the name; the count is not passed on.
            mItemArray.add(new Pair<>((long) playlist.getPlaylistId(), playlist.getPlaylistName()));
        }

        setupListRecyclerView();
    }

    private void setupListRecyclerView() {

        // Each call creates a new layout manager and adapter, so every call fully replaces what
        // the list shows.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));

        MostPlayedPlaylistAdapter listAdapter = new MostPlayedPlaylistAdapter(mItemArray, R.layout.custom_playlist_item_fresco, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        // Dragging starts off. Only the full-list branch below turns it back on.
        mDragListView.setDragEnabled(false);

        if (mItemArray != null) {
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                ViewGroup.LayoutParams params = mDragListView.getLayoutParams();
                int itemHeightDP = 70;

                // Convert dp to pixels
                DisplayMetrics metrics = PartnerApplication.getContext().getResources().getDisplayMetrics();
                // This converts dp to pixels and rounds by adding 0.5 before truncating. At
                // density 2.0 it gives 70*2 + 0.5 = 140.5, which becomes 140. At density 1.5 it
                // gives 105.5, which becomes 105.
                int itemHeightPixels = (int)(itemHeightDP*metrics.density + 0.5);

                if (viewType == 2) {
                    // full playlist
                    aq.id(R.id.most_played_load_more).getView().setVisibility(View.GONE);
                    // In full mode the height covers every row. For example, 5 items at 140 px
                    // each give a height of 700 px.
                    params.height = itemHeightPixels * mItemArray.size();

                    // The list's own scrolling is turned off in both modes; its height is set to
                    // hold its rows instead.
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(true);
                } else {
                    // With three or more items, the preview is capped at three rows and load-more
                    // is shown. With 5 items at 140 px the height is 420 px. With fewer than three
                    // items, the list fits exactly and load-more is hidden.
                    if (mItemArray.size() >= 3) {
                        // 3 only
                        params.height = itemHeightPixels * 3;

                        aq.id(R.id.most_played_load_more).getView().setVisibility(View.VISIBLE);
                    } else {
                        // size of playlist
                        params.height = itemHeightPixels * mItemArray.size();

                        aq.id(R.id.most_played_load_more).getView().setVisibility(View.GONE);
                    }

                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(false);
                }

                // The changed params must be set back on the view for the new height to take
                // effect.
                mDragListView.setLayoutParams(params);

                // This method runs on every rebuild, so the previous bitmap is recycled before a
                // new one is decoded. The existing drawable must be a BitmapDrawable, or the cast
                // fails.
                if (aq.id(R.id.mostPlayedImageBackground).getImageView().getDrawable() != null) {
                    BitmapDrawable drawable = (BitmapDrawable) aq.id(R.id.mostPlayedImageBackground).getImageView().getDrawable();
                    drawable.getBitmap().recycle();
                }
                aq.id(R.id.mostPlayedImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.most_played_background));
                // The background copies the current height of most_played_view. Before that view
                // has been laid out, getHeight returns 0.
                aq.id(R.id.mostPlayedImageBackground).height(aq.id(R.id.most_played_view).getView().getHeight());
                aq.id(R.id.mostPlayedImageBackground).visibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the title, cover drawable, track count and updated text from the pressed row into the
     * floating drag view, so the dragged copy looks the same as the row.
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

            CharSequence track_count = ((TextView) clickedView.findViewById(R.id.text_track_count)).getText();
            ((TextView) dragView.findViewById(R.id.text_track_count)).setText(track_count);
            CharSequence updated = ((TextView) clickedView.findViewById(R.id.text_updated)).getText();
            ((TextView) dragView.findViewById(R.id.text_updated)).setText(updated);
        }
    }

    @Override
    public void onResume() {
        // Nothing is done beyond the superclass behaviour.
        super.onResume();
    }

    /**
     * This screen does nothing for the action callback.
     */
    @Override
    public void onActionClicked(View v) {}

}
