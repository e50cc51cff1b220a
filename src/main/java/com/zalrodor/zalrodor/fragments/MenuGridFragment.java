/*
 * Shows the main menu as a four-column grid whose tiles can be dragged into a new order, and keeps
 * that order in preferences. Each onResume rebuilds the tile list from the saved order or a
 * default one, creates a fresh adapter, stores menu mode 1 and wires the nav bar's right selector
 * to swap in MenuSimpleFragment. A drag that changes a position writes the adapter's current ids
 * back through setMenuOrder unless offline mode is on. On first display an overlay highlights a
 * tile to teach hold-and-move, and a preference flag stops it from appearing again.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.MenuGridAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuGridFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistHomeFragment.class.getSimpleName());
    private DragListView mDragListView;
    /**
     * Tiles as (view id, label) pairs; the ids are what setMenuOrder stores.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private AQuery aq;
    private View view;

    public static ListFragment newInstance() {
        return new MenuGridFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu_grid, container, false);
        aq = new AQuery(getActivity());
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
                // Offline the grid can lack tiles, so saving it would give a shorter order that
                // populateMenuList later rejects as mismatched; a tile dropped back on its own
                // position saves nothing.
                if (!Managers.getOfflineModeManager().isOfflineModeEnabled() && fromPosition != toPosition) {

                    //get the new order to save
                    ArrayList<Pair<Long, String>> actualItems = (ArrayList<Pair<Long, String>>) mDragListView.getAdapter().getItemList();
                    // Only ids are saved; labels are rebuilt from string resources the next time
                    // the menu is populated.
                    ArrayList<Long> itemsID = new ArrayList<>();
                    for (Pair pair: actualItems) {
                        itemsID.add((Long) pair.first);
                    }

                    Managers.getPreferencesManager().setMenuOrder(itemsID);
                }
            }
        });

        // In this mode the bar shows only the two-part selector; title, back and action controls
        // are hidden, the left half gets the inactive background and the right half the active
        // one.
        if (navBarView != null) {
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            AQuery navAq = new AQuery(navBarView);
            navAq.id(R.id.navBarActionText).visibility(View.GONE);
            navAq.id(R.id.navBarActionImage).visibility(View.GONE);
            navAq.id(R.id.navBarTitle).text("");
            navAq.id(R.id.navBarBackButton).visibility(View.GONE);
            navAq.id(R.id.navBarActionButton).visibility(View.GONE);
            navAq.id(R.id.viewSelectorLayout).visibility(View.VISIBLE);
            navAq.id(R.id.selectorTextLeft).text(getString(R.string.menu_view_advanced));
            navAq.id(R.id.selectorTextLeft).background(com.zalrodor.zalrodor.R.drawable.selector_inactive_left);
            navAq.id(R.id.selectorTextRight).text(getString(R.string.menu_view_basic));
            navAq.id(R.id.selectorTextRight).background(R.drawable.selector_active_right);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // List and adapter are rebuilt on every resume, so the grid reflects changes to the saved
        // order or to the family plan made while this fragment was paused.
        populateMenuList();
        setupGridVerticalRecyclerView();
        mDragListView.getAdapter().notifyDataSetChanged();
        showOrientation();

        // Stores 1 as the menu mode each time this grid becomes visible.
        Managers.getPreferencesManager().setMenuMode(1);

        // The left selector gets no click action here; the right one replaces this fragment in
        // R.id.menu_fragment with a MenuSimpleFragment, pushed on the back stack under "msf" so
        // Back returns to the grid.
        navBarView.findViewById(R.id.selectorTextLeft).setOnClickListener(null);
        navBarView.findViewById(R.id.selectorTextRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuSimpleFragment simpleFrag = new MenuSimpleFragment();
                // The new fragment is given the activity's R.id.navBar as its nav bar before the
                // transaction is committed.
                simpleFrag.setNavBarControl(getActivity().findViewById(R.id.navBar));
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.menu_fragment, simpleFrag).addToBackStack("msf").commit();
            }
        });
    }

    public void populateMenuList() {

        mItemArray = new ArrayList<>();

        ArrayList<Long> menuOrder = Managers.getPreferencesManager().getMenuOrder();

        // viewList is both the default order and the full set of ids this user should see; id 33
        // with the family label is present only for a family-plan subscription, giving 18 entries
        // instead of 17.
        ArrayList<Pair<Long, String>> viewList = new ArrayList<>();
        viewList.add(new Pair<Long, String>((long)10, this.getString(R.string.for_you)));
        viewList.add(new Pair<Long, String>((long)0, this.getString(R.string.browse)));
        viewList.add(new Pair<Long, String>((long)24, this.getString(R.string.search)));
        viewList.add(new Pair<Long, String>((long)2, this.getString(R.string.my_playlists)));
        viewList.add(new Pair<Long, String>((long)4, this.getString(R.string.liked)));
        viewList.add(new Pair<Long, String>((long)6, this.getString(R.string.my_tracks)));
        viewList.add(new Pair<Long, String>((long)36, this.getString(R.string.my_albums)));
        viewList.add(new Pair<Long, String>((long)34, this.getString(R.string.zalrodor_playlists)));
        viewList.add(new Pair<Long, String>((long)41, this.getString(R.string.my_stations)));
        viewList.add(new Pair<Long, String>((long)35, this.getString(R.string.my_performers)));
        viewList.add(new Pair<Long, String>((long)5, this.getString(R.string.recent)));
        viewList.add(new Pair<Long, String>((long)3, this.getString(R.string.most_played)));
        viewList.add(new Pair<Long, String>((long)9, this.getString(R.string.my_hashtags)));
        viewList.add(new Pair<Long, String>((long)11, this.getString(R.string.listening_history)));
        viewList.add(new Pair<Long, String>((long)15, this.getString(R.string.user_profile)));
        if (Managers.getSubscriptionManager().isFamilyPlan(Managers.getPreferencesManager().getSubscribedSKU())) {
            viewList.add(new Pair<Long, String>((long)33, this.getString(R.string.family)));
        }
        viewList.add(new Pair<Long, String>((long)22, this.getString(R.string.my_settings)));
        viewList.add(new Pair<Long, String>((long)38, this.getString(R.string.offline)));

        ArrayList<Long> viewListId = new ArrayList<>();
        // Copy so that sorting below leaves menuOrder, the saved display order, untouched.
        ArrayList<Long> savedViewIds = new ArrayList<>(menuOrder);

        for (Pair pair: viewList) {
            viewListId.add((Long) pair.first);
        }

        //lets check if the saved order equals to the new one
        Collections.sort(viewListId);
        Collections.sort(savedViewIds);

        // The saved order is used only if it is non-empty, has the same length and holds exactly
        // the same ids; for example, after a family plan ends the saved 18 ids no longer match the
        // 17 in viewList, so the default order is used and saved.
        if (menuOrder.size() != 0 && menuOrder.size() == viewList.size() && viewListId.equals(savedViewIds)) {
            for (Long id: menuOrder) {
                // In offline mode, ids the OfflineModeManager does not allow are skipped, so the
                // grid can show fewer tiles than the saved order lists.
                if (Managers.getOfflineModeManager().isOfflineModeEnabled() && !Managers.getOfflineModeManager().isViewAllowedOffline(id.intValue())) {
                    continue;
                } else if (id == 0L) {
                    mItemArray.add(new Pair<Long, String>((long)0, this.getString(R.string.browse)));
                } else if (id == 4L) {
                    mItemArray.add(new Pair<Long, String>((long)4, this.getString(R.string.liked)));
                } else if (id == 2L) {
                    mItemArray.add(new Pair<Long, String>((long)2, this.getString(R.string.my_playlists)));
                } else if (id == 3L) {
                    mItemArray.add(new Pair<Long, String>((long)3, this.getString(R.string.most_played)));
                } else if (id == 9L) {
                    mItemArray.add(new Pair<Long, String>((long)9, this.getString(R.string.my_hashtags)));
                } else if (id == 10L) {
                    mItemArray.add(new Pair<Long, String>((long)10, this.getString(R.string.for_you)));
                } else if (id == 5L) {
                    mItemArray.add(new Pair<Long, String>((long)5, this.getString(R.string.recent)));
                } else if (id == 11L) {
                    mItemArray.add(new Pair<Long, String>((long)11, this.getString(R.string.listening_history)));
                } else if (id == 6L) {
                    mItemArray.add(new Pair<Long, String>((long)6, this.getString(R.string.my_tracks)));
                } else if (id == 36L) {
                    mItemArray.add(new Pair<Long, String>((long)36, this.getString(R.string.my_albums)));
                } else if (id == 34L) {
                    mItemArray.add(new Pair<Long, String>((long)34, this.getString(R.string.zalrodor_playlists)));
                } else if (id == 35L) {
                    mItemArray.add(new Pair<Long, String>((long)35, this.getString(R.string.my_performers)));
                } else if (id == 41L) {
                    mItemArray.add(new Pair<Long, String>((long)41, this.getString(R.string.my_stations)));
                } else if (id == 15L) {
                    mItemArray.add(new Pair<Long, String>((long)15, this.getString(R.string.user_profile)));
                } else if (id == 24L) {
                    mItemArray.add(new Pair<Long, String>((long)24, this.getString(R.string.search)));
                } else if (id == 22L) {
                    mItemArray.add(new Pair<Long, String>((long)22, this.getString(R.string.my_settings)));
                } else if (id == 33L) {
                    // The family tile is added only while the subscribed SKU is a family plan.
                    if (Managers.getSubscriptionManager().isFamilyPlan(Managers.getPreferencesManager().getSubscribedSKU())) {
                        mItemArray.add(new Pair<Long, String>((long)33, this.getString(R.string.family)));
                    }
                } else if (id == 38L) {
                    mItemArray.add(new Pair<Long, String>((long)38, this.getString(R.string.offline)));
                }
            }
        } else {
            // Fallback: use the default order as is and save it, so the next call finds a matching
            // saved order; no offline filtering is applied on this path.
            mItemArray = viewList;
            ArrayList<Long> viewIDs = new ArrayList<>();
            for (Pair pair: viewList) {
                viewIDs.add((Long) pair.first);
            }
            Managers.getPreferencesManager().setMenuOrder(viewIDs);
        }
    }

    public void setupGridVerticalRecyclerView() {
        // Four columns; horizontal dragging is enabled below so tiles can move within a row as
        // well as between rows.
        mDragListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        MenuGridAdapter listAdapter = new MenuGridAdapter(mItemArray, R.layout.grid_menu_item, R.id.item_layout, true, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(true);
        mDragListView.setCustomDragItem(null);

        ((SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void showOrientation() {

        // Shown at most once, because the preference flag is set right after the overlay is
        // displayed.
        if (Managers.getPreferencesManager().getOrientationHoldMoveShown()) {
            return;
        }

        final DragListView listView = mDragListView;
        // Waits for layout so the RecyclerView has child views to anchor to; the listener removes
        // itself first so later layouts do not show the overlay again.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The circle surrounds getChildAt(1), the second laid-out tile, which is null if
                // fewer than two tiles are laid out; txtGotIt dismisses the overlay.
                TutoShowcase.from(getActivity())
                        .setContentView(R.layout.orientation_menu_overlay)
                        .withDismissView(R.id.txtGotIt)
                        .on(listView.getRecyclerView().getChildAt(1))
                        .addCircle(1f)
                        .show()
                        .onClickContentView(R.id.orientationOverlayContainer, null);

                Managers.getPreferencesManager().setOrientationHoldMoveShown();
            }
        });
    }

    @Override
    public void onActionClicked(View view) {

    }

    /**
     * Floating drag view that copies only the pressed item's R.id.text label.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
        }
    }
}
