/*
 * Shows a fixed list of five liked-track categories in a vertical drag list and, in classic view
 * mode, sets up the shared navigation bar with back and menu actions. onCreateView inflates the
 * layout, configures the list and the bar, then fills mItemArray and hands it to a
 * LikedTracksAdapter. The two private helpers must run in that order because the adapter is built
 * from the array. In timeline mode the list is sized to hold every row and its own scrolling is
 * turned off.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.LikedTracksManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.LikedTracksAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikedTracksFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(LikedTracksFragment.class.getSimpleName());
    private DragListView mDragListView;
    /**
     * Rows as (category key, label) pairs, rebuilt each time the view is created.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Bound to the hosting activity, so its lookups search the activity's view hierarchy,
     * including backgroundImage and liked_view.
     */
    private AQuery aq;
    private View view;

    public static ListFragment newInstance() {
        return new LikedTracksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_liked_tracks, container, false);
        aq = new AQuery(getActivity());
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // All three drag callbacks are empty, so nothing is stored when a row is moved in this
        // list.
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

        // The navigation bar and background are configured only in classic mode and only when a
        // bar view was supplied; otherwise they are left untouched.
        if ((Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) && (navBarView != null)) {
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            // The action button starts MenuActivity from the hosting activity.
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            AQuery navAq = new AQuery(navBarView);
            navAq.id(R.id.navBarActionText).visibility(View.GONE);
            navAq.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navAq.id(R.id.navBarActionImage).image(R.drawable.menu);
            navAq.id(R.id.navBarTitle).text(getString(R.string.liked));
            navAq.id(R.id.navBarBackImage).image(R.drawable.back);
            navAq.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_liked);
        }

        // The array must be filled before setupListRecyclerView, which passes it to the adapter.
        populateMenuList();
        setupListRecyclerView();

        return view;
    }

    @Override
    public void onActionClicked(View view) {

    }

    private void populateMenuList() {
        mItemArray = new ArrayList<>();
        // Keys come from LikedTracksManager constants, widened to long because rows are Pair<Long,
        // String>; the order of these adds is the display order.
        mItemArray.add(new Pair<Long, String>((long)LikedTracksManager.KEY_ALL, this.getString(R.string.all)));
        mItemArray.add(new Pair<Long, String>((long)LikedTracksManager.KEY_PERFORMANCE, this.getString(R.string.performance)));
        mItemArray.add(new Pair<Long, String>((long)LikedTracksManager.KEY_MELODY, this.getString(R.string.melody)));
        mItemArray.add(new Pair<Long, String>((long)LikedTracksManager.KEY_LYRICS, this.getString(R.string.lyrics)));
        mItemArray.add(new Pair<Long, String>((long)LikedTracksManager.KEY_ARRANGEMENT, this.getString(R.string.arrangement)));
    }

    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        LikedTracksAdapter listAdapter = new LikedTracksAdapter(mItemArray, R.layout.custom_playlist_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        // While dragging, a MyDragItem is shown, which copies the pressed row's text and cover
        // image into the floating view.
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(), R.layout.custom_playlist_item));

        // In timeline mode the list gets a fixed height of one 70 dp slot per row and its
        // scrolling is disabled, so every row is laid out at full height.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
            ViewGroup.LayoutParams params = mDragListView.getLayoutParams();
            // The 70 dp are converted to pixels and rounded before multiplying by the row count:
            // at density 2.0, (int)(140 + 0.5) = 140 px, times 5 rows gives 700 px.
            params.height = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5) * mItemArray.size();
            mDragListView.setLayoutParams(params);
            aq.id(R.id.liked_view).getView().refreshDrawableState();
            mDragListView.setScrollingEnabled(false);
        }
    }

    /**
     * Floating drag view that mirrors the pressed row; both views must contain R.id.text and
     * R.id.coverImage.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable img = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(img);
        }
    }
}
