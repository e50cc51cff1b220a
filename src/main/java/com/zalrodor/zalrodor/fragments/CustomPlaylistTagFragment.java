/*
 * Shows the user's custom tags as a vertical drag list, loaded through two chained requests.
 * onCreateView inflates the layout, sets up the nav bar and background in classic view mode, shows
 * a loading overlay, then asks the playlist tag manager for data. Only after that returns a map
 * does it ask the custom tag manager, whose map populateMenuList turns into (id, name) pairs and
 * hands to a fresh adapter. Each failure path logs and hides the overlay, and the network
 * callbacks report status to the host BaseActivity, which the callbacks reach through the shared
 * baseActivity field.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CustomPlaylistTagManager;
import com.zalrodor.components.managers.CustomTagManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistTagModel;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.CustomPlaylistTagAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistTagFragment extends BaseFragment {

    /**
     * Keyed by the simple class name rather than the fully qualified one.
     */
    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistTagFragment.class.getSimpleName());
    private View view;
    /**
     * Read from the "viewType" argument in both onCreate and onResume.
     */
    int viewType;
    private DragListView mDragListView;
    /**
     * Pairs of tag key, widened to long, and tag name; populateMenuList replaces the whole list
     * and the adapter receives it.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private AQuery aq;
    BaseActivity baseActivity;

    /**
     * No arguments bundle is attached here, so getArguments() is null and viewType keeps its field
     * default of 0.
     */
    public static ListFragment newInstance() {
        return new CustomPlaylistTagFragment();
    }

    @Override
    public void onActionClicked(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mark this fragment as having its own menu.
        setHasOptionsMenu(true);

        // The fallback of 1 applies only when a bundle exists but lacks the key.
        if (getArguments() != null) {
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_custom_playlist_tags, container, false);

        // Built on the activity, so later aq.id lookups search the activity's view hierarchy
        // rather than the inflated view directly.
        aq = new AQuery(getActivity());

        // All response callbacks use this field.
        baseActivity = (BaseActivity) getActivity();
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Every drag callback is empty, so a drag changes only the adapter's own order and nothing
        // is sent anywhere.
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


        // Only the classic mode touches the nav bar and background; the timeline mode and any
        // other value leave both as they are.
        switch (Managers.getHomeViewManager().getViewMode()) {
            case HomeViewManager.VIEW_TIMELINE:
                // Nothing to set right now
                break;
            case HomeViewManager.VIEW_CLASSIC:
                // The nav bar is configured only when a nav bar view is present, but the
                // background image below is set either way in classic mode.
                if (navBarView != null) {


                    navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    });
                    // The action button opens MenuActivity as a new activity instead of returning.
                    navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MenuActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });

                    // Swaps the text action for the menu icon and sets the title to the hashtags
                    // string.
                    AQuery navBar = new AQuery(navBarView);
                    navBar.id(R.id.navBarActionText).visibility(View.GONE);
                    navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                    navBar.id(R.id.navBarActionImage).image(R.drawable.menu);
                    navBar.id(R.id.navBarTitle).text(getString(R.string.my_hashtags));
                    navBar.id(R.id.navBarBackImage).image(R.drawable.back);

                    navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                    navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    });

                }
                aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
                aq.id(R.id.backgroundImage).image(R.drawable.bg_tags);
                break;
        }

        // Shows the overlay at full opacity with an empty label; every response path hides it the
        // same way with 0.0f and GONE.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel)
                .getTextView(), View.VISIBLE, 1.0f, 200, "");

        // First request; its single-item and map callbacks, failure and network callbacks each
        // handle the overlay and status differently, as below.
        Managers.getCustomPlaylistTagManager().getCustomPlaylistTags(
                new CustomPlaylistTagManager.CustomPlaylistTagResponseListener() {
                    @Override
                    public void onCustomPlaylistTagResponseListenerSuccess(CustomPlaylistTagModel item) {
                        // A single-item result only marks the network as up; it neither fills the
                        // list nor hides the overlay.
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onCustomPlaylistTagResponseListenerSuccess(
                            Map<Integer, CustomPlaylistTagModel> customPlaylistTagModelMap) {

                        // Tags are fetched only after the playlist tags arrive, so the two
                        // requests run one after the other.
                        Managers.getCustomTagManager().getCustomTags(
                                new CustomTagManager.CustomTagResponseListener() {
                                    @Override
                                    public void onCustomTagResponseListenerSuccess(CustomTagModel item) {
                                        baseActivity.setNetworkStatus(true);
                                    }

                                    @Override
                                    public void onCustomTagResponseListenerSuccess(Map<Integer, CustomTagModel> items) {
                                        // The list is rebuilt before the overlay fades so the
                                        // content is there when it is revealed.
                                        populateMenuList(items);

                                        // Checking visibility first means a repeat response does
                                        // not replay the fade on an overlay already gone.
                                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                            baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                                    aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                                        }

                                        // An empty map shows the placeholder; a non-empty one
                                        // leaves the placeholder's visibility as it was.
                                        if (items.size() == 0)
                                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                                        baseActivity.setNetworkStatus(true);
                                    }

                                    @Override
                                    public void onCustomTagResponseListenerFailure(String err) {
                                        // TODO: Handle Error messages
                                        logger.error(err);
                                        // On failure the overlay is hidden but the list keeps
                                        // whatever adapter it already has.
                                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                            baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                                    aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                                        }
                                    }

                                    @Override
                                    public void onSneakPeekExpired() {
                                        // Expiry handling is left entirely to the host activity.
                                        baseActivity.sneakPeekExpired();
                                    }

                                    @Override
                                    public void networkUnavailable() {
                                        baseActivity.setNetworkStatus(false);
                                    }
                                }, 0);
                        // Runs right after the second request is issued, before any of its
                        // callbacks.
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }

                    @Override
                    public void onCustomPlaylistTagResponseListenerFailure(String err) {
                        // Same handling as the inner failure: log, then hide the overlay if still
                        // shown.
                        logger.error(err);
                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                            baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                    aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                        }
                    }

                    @Override
                    public void networkUnavailable() {
                        baseActivity.setNetworkStatus(false);
                    }
                }, 0);
        // Installs the layout manager, adapter and drag item at once with mItemArray as it stands;
        // populateMenuList calls this again once tags arrive.
        setupListRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            // With no default given, a bundle missing the key sets viewType to 0, unlike the 1
            // used in onCreate.
            viewType = getArguments().getInt("viewType");
        }
    }

    /**
     * Each entry becomes one pair, e.g. key 7 with name "music" gives (7L, "music"); the pairs
     * follow the map's iteration order.
     */
    private void populateMenuList(Map<Integer, CustomTagModel> customTagModelMap) {
        mItemArray = new ArrayList<>();
        for (Map.Entry<Integer, CustomTagModel> entry : customTagModelMap.entrySet()) {
            mItemArray.add(new Pair<>((long) entry.getKey(), entry.getValue().getName()));
        }
        setupListRecyclerView();
    }

    /**
     * Each call creates a new layout manager and adapter, so a reload discards the previous
     * adapter along with any order changed by dragging.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        CustomPlaylistTagAdapter listAdapter = new CustomPlaylistTagAdapter(mItemArray, R.layout
                .custom_playlist_item_fresco, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        // Limits dragging to the vertical axis so rows can only be reordered up and down.
        mDragListView.setCanDragHorizontally(false);
        // The floating drag view uses the application context and the same row layout as the list
        // items.
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(), R.layout
                .custom_playlist_item_fresco));
    }

    /**
     * Static, so it holds no reference to the fragment.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the label of the touched row into the floating drag view so it shows the same
            // text while moving.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
        }
    }

}
