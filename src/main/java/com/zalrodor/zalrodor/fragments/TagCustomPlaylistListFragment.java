/*
 * Lists the custom playlists of one tag in a DragListView, sorted by name without regard to case.
 * onCreate reads tagName, tagId and viewType from the arguments. onCreateView inflates the layout
 * and sets up the navigation bar in classic view mode. It then asks the custom playlist manager
 * for the playlists of tagName and calls setupListRecyclerView right away, when mItemArray may
 * still be null. On success populateMenuList turns the result map into (id, name) pairs and calls
 * setupListRecyclerView again, which rebuilds the adapter; in timeline mode it also sizes the
 * list, and otherwise it fills in the tag header.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.EditCustomPlaylistTagActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.TagCustomPlaylistListAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagCustomPlaylistListFragment extends BaseFragment {


    //values for sorting modes
    public static final int KEY_AZ = 0;
    public static final int KEY_MANUAL = 1;
    public final static String KEY_VIEW_MODE = "viewMode";
    private static final Logger logger = LoggerFactory.getLogger(TagCustomPlaylistListFragment.class.getSimpleName());
    private View view;
    /**
     * Passed to the playlist request, so without a tagName argument the request is made with an
     * empty string.
     */
    private String tagName = "";
    /**
     * Stays 0 when there are no arguments, but becomes 1 when arguments exist without a viewType
     * entry; only the value 2 shows every row and allows dragging.
     */
    private int viewType;
    /**
     * Remains -1 when the argument is absent, and that -1 is what the edit-tag intent then
     * carries.
     */
    private int tagId = -1;
    Bundle arguments;
    private DragListView mDragListView;
    /**
     * Null until the first successful response, then replaced as a whole on each response; it
     * holds one (playlist id, name) pair per playlist.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Set in every onCreateView. Holds the activity of this instance's most recently created view.
     */
    BaseActivity baseActivity;
    private AQuery aq;

    public TagCustomPlaylistListFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * The return type is ListFragment, which compiles only because BaseFragment extends it.
     */
    public static ListFragment newInstance() {
        return new TagCustomPlaylistListFragment();
    }

    /**
     * Only the map's values are used, so the order of the list comes from the sort and not from
     * the keys.
     */
    private void populateMenuList(Map<Integer, CustomPlaylistModel> models) {
        // add data
        ArrayList<CustomPlaylistModel> customPlaylistModels = new ArrayList<>();
        for (Map.Entry<Integer, CustomPlaylistModel> entry : models.entrySet()) {
            customPlaylistModels.add(entry.getValue());
        }
        Collections.sort(customPlaylistModels,
                new Comparator<CustomPlaylistModel>() {
                    @Override
                    public int compare(CustomPlaylistModel s1,
                                       CustomPlaylistModel s2) {
                        // Comparing lowercase names puts "beach" before "Chill", whereas a plain
                        // compareTo would put "Chill" first because uppercase letters sort lower.
                        return s1.getName().toLowerCase().compareTo(s2.getName().toLowerCase());
                    }
                });
        mItemArray = new ArrayList<>();
        for (CustomPlaylistModel model : customPlaylistModels) {
            mItemArray.add(new Pair<Long, String>(Long.valueOf(model.getId()), model.getName()));
        }

        // Called again here so the new pairs get an adapter of their own.
        setupListRecyclerView();
    }

    /**
     * Each call builds a new adapter and drag item from the current mItemArray, then sizes the
     * list or fills the header depending on the home view mode.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        TagCustomPlaylistListAdapter listAdapter = new TagCustomPlaylistListAdapter(mItemArray, R.layout.custom_playlist_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(), R.layout.custom_playlist_item));

        // The adapter is set above even while the list is null; only the sizing and header steps
        // wait for data.
        if (mItemArray != null) {
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                ViewGroup.LayoutParams params = mDragListView.getLayoutParams();
                final float scale = PartnerApplication.getContext().getResources().getDisplayMetrics().density;
                // convert the DP into pixel
                int pixels = (int) (60 * scale + 0.5);

                // When viewType is 2 the list is tall enough for every row, for example 5 rows at
                // 120 px make 600 px, and rows can be dragged.
                if (viewType == 2) {
                    aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);
                    params.height = pixels * mItemArray.size();
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(true);
                } else {
                    // Otherwise the height is capped at three rows and the load-more view is shown
                    // at three or more rows, including exactly three.
                    if (mItemArray.size() >= 3) {
                        params.height = pixels * 3;
                        aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.VISIBLE);
                    } else {
                        params.height = pixels * mItemArray.size();
                        aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);
                    }
                    // Scrolling is turned off in both branches, so the height set above decides
                    // how many rows can be seen.
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(false);
                }

                mDragListView.setLayoutParams(params);
            } else {
                // Outside timeline mode the header is filled only when arguments exist and the
                // title layout is found in the activity.
                if (arguments != null && aq.id(R.id.custom_playlist_tag_title_layout).getView() != null) {
                    aq.id(R.id.custom_playlist_tag_title_layout).getView().setVisibility(View.VISIBLE);
                    aq.id(R.id.text).text(arguments.getString("tagName"));
                    // Builds a res-scheme URI whose path is the drawable resource id from
                    // tagDrawable, which is 0 if that key is missing, for the SimpleDraweeView to
                    // load.
                    Uri imageUri = new Uri.Builder().scheme("res").path(String.valueOf(arguments.getInt("tagDrawable"))).build();
                    // The cover image is looked up through the activity, not through this
                    // fragment's view.
                    SimpleDraweeView tagCoverImage = (SimpleDraweeView) baseActivity.findViewById(R.id.coverImage);
                    tagCoverImage.setImageURI(imageUri);

                    aq.id(R.id.tag_options_button).getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent editTagIntent = new Intent(getActivity(), EditCustomPlaylistTagActivity.class);
                            editTagIntent.putExtra("tagId", getTagId());

                            getActivity().startActivity(editTagIntent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the title, cover drawable, track count and updated text from the pressed row into the
     * floating drag view, so what is dragged looks like the row.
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

            CharSequence trackCount = ((TextView) clickedView.findViewById(R.id.text_track_count)).getText();
            ((TextView) dragView.findViewById(R.id.text_track_count)).setText(trackCount);
            CharSequence updated = ((TextView) clickedView.findViewById(R.id.text_updated)).getText();
            ((TextView) dragView.findViewById(R.id.text_updated)).setText(updated);
        }
    }

    //region Lyfe Cycle

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // With null arguments the field defaults are kept: an empty tagName, tagId -1 and viewType
        // 0.
        arguments = getArguments();
        if (arguments != null) {
            tagName = arguments.getString("tagName", "");
            tagId = arguments.getInt("tagId", -1);
            viewType = arguments.getInt("viewType", 1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tag_custom_playlist_list, container, false);
        aq = new AQuery(getActivity());
        // Kept so that the response callbacks and the tag header can reach the activity's network
        // status, its sneak-peek handling and its views.
        baseActivity = (BaseActivity) getActivity();

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // The three drag callbacks are empty, so this fragment takes no action when a drag starts,
        // moves or ends.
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
        AQuery q = new AQuery(navBarView);
        // The navigation bar title, buttons and background image are set up only in classic view
        // mode.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
            q.id(R.id.navBarTitle).text(getString(R.string.my_hashtags));
            q.id(R.id.navBarActionText).visibility(View.GONE);
            q.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            q.id(R.id.navBarActionImage).image(R.drawable.menu);
            q.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            q.id(R.id.navBarBackImage).image(R.drawable.back);

            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent menuIntent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(menuIntent);
                }
            });

            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_tags);

        } else {
            Managers.getHomeViewManager().getViewMode();
        }

        Managers.getCustomPlaylistManager().getCustomPlaylists(false, tagName, new CustomPlaylistManager.CustomPlaylistResponseListener() {
            @Override
            public void onCustomPlaylistResponseListenerSuccess(CustomPlaylistModel model) {
                // A response with a single playlist only marks the network as available; the list
                // is not changed.
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onCustomPlaylistResponseListenerSuccess(Map<Integer, CustomPlaylistModel> models) {
                // An empty map still goes through populateMenuList, which in timeline mode gives a
                // list height of 0 before the empty view is shown.
                populateMenuList(models);
                if (models.size() == 0) {
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onCustomPlaylistResponseListenerFailure(String errorMessage) {
                // On failure the error is only logged; the network status and the list stay as
                // they were.
                logger.error(errorMessage);
            }

            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }
        }, 0);

        arguments = getArguments();

        // This first call may run before any response has arrived, so mItemArray can still be null
        // here.
        setupListRecyclerView();

        // The superclass result is discarded; this fragment's inflated view is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //endregion Lyfe Cycle

    //region Properties

    @Override
    public void onActionClicked(View view) {

    }
    //endregion Properties
}
