/*
 * Builds the home screen's list of library sections, such as playlists, tracks and albums, as
 * draggable rows whose order is kept in the preferences manager. populateMenuList reconciles the
 * saved order of section ids with a fixed set of eleven known sections. setupListRecyclerView then
 * builds the adapter over that result, so the two must run in this order, as onCreateView does.
 * When a drag ends, the new row order is merged back into the saved id list. The nav bar's action
 * button opens MenuActivity, and its back button defers to the activity's back handling.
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
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.CustomPlaylistHomeAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistHomeFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistHomeFragment.class.getSimpleName());

    private AQuery aq;

    private DragListView mDragListView;

    /**
     * Rows in display order, each a section id paired with its label; filled by populateMenuList
     * before the adapter is created from it.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    private View view;

    public static ListFragment newInstance() {
        return new CustomPlaylistHomeFragment();
    }

    private void populateMenuList() {
        mItemArray = new ArrayList<>();
        ArrayList<Long> list = Managers.getPreferencesManager().getCPHomeOrder();
        // Default order and labels for all eleven sections; this order is also what gets saved
        // when the stored one is rejected.
        ArrayList<Pair<Long, String>> newList = new ArrayList<>();
        newList.add(new Pair(2l, getString(R.string.my_playlists)));
        newList.add(new Pair(6l, getString(R.string.my_tracks)));
        newList.add(new Pair(36l, getString(R.string.my_albums)));
        newList.add(new Pair(34l, getString(R.string.zalrodor_playlists)));
        newList.add(new Pair(41l, getString(R.string.my_stations)));
        newList.add(new Pair(35l, getString(R.string.my_performers)));
        newList.add(new Pair(4l, getString(R.string.liked)));
        newList.add(new Pair(3l, getString(R.string.most_played)));
        newList.add(new Pair(5l, getString(R.string.recent)));
        newList.add(new Pair(9l, getString(R.string.my_hashtags)));
        newList.add(new Pair(11l, getString(R.string.listening_history)));

        ArrayList<Long> listFromNewList = new ArrayList<>();
        ArrayList<Long> listFromSortedList = new ArrayList<>();
        listFromSortedList.addAll(list);
        for (Pair<Long, String> item : newList) {
            listFromNewList.add(item.first);
        }
        // Sorting copies of both id lists lets equals compare which ids they hold, ignoring order,
        // while the saved list keeps its own order. For example, a saved [6, 2, 36, ...] holding
        // all eleven ids matches the defaults after sorting, but a saved list that repeats 2 in
        // place of 11 does not.
        Collections.sort(listFromNewList);
        Collections.sort(listFromSortedList);
        // An empty, wrongly sized or mismatched saved order is replaced by the default one, which
        // is stored back so later calls find a valid order.
        if (list.size() == 0 || list.size() != newList.size() || !listFromNewList.equals(listFromSortedList)) {
            mItemArray = newList;
            ArrayList<Long> arrayList = new ArrayList<>();
            for (Pair<Long, String> item : newList) {
                arrayList.add(item.first);
            }
            Managers.getPreferencesManager().setCPHomeOrder(arrayList);
        } else {
            // Follows the saved order. With offline mode on, a section is listed only if the
            // offline mode manager allows its id, so fewer rows than saved ids can appear while
            // the saved list stays whole.
            for (Long id : list) {
                if(!Managers.getOfflineModeManager().isOfflineModeEnabled() ||  Managers.getOfflineModeManager().isViewAllowedOffline(id.intValue())){
                    // id is a Long, and comparing it with a long literal unboxes it, so the values
                    // compare by number. Since the set check above passed, every id reaching here
                    // matches one of these branches.
                    if (id == 2l) {
                        mItemArray.add(new Pair(2l, getString(R.string.my_playlists)));
                    } else if (id == 3l) {
                        mItemArray.add(new Pair(3l, getString(R.string.most_played)));
                    } else if (id == 4l) {
                        mItemArray.add(new Pair(4l, getString(R.string.liked)));
                    } else if (id == 5l) {
                        mItemArray.add(new Pair(5l, getString(R.string.recent)));
                    } else if (id == 9l) {
                        mItemArray.add(new Pair(9l, getString(R.string.my_hashtags)));
                    } else if (id == 6l) {
                        mItemArray.add(new Pair(6l, getString(R.string.my_tracks)));
                    } else if (id == 36l) {
                        mItemArray.add(new Pair(36l, getString(R.string.my_albums)));
                    } else if (id == 34l) {
                        mItemArray.add(new Pair(34l, getString(R.string.zalrodor_playlists)));
                    } else if (id == 35l) {
                        mItemArray.add(new Pair(35l, getString(R.string.my_performers)));
                    } else if (id == 41l) {
                        mItemArray.add(new Pair(41l, getString(R.string.my_stations)));
                    } else if (id == 11l) {
                        mItemArray.add(new Pair(11l, getString(R.string.listening_history)));
                    }
                }
            }
        }
    }


    /**
     * Uses the menu image item layout with drag_icon as the handle, vertical-only dragging, and a
     * drag item that mirrors the pressed row's text.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        CustomPlaylistHomeAdapter listAdapter = new CustomPlaylistHomeAdapter(mItemArray, R.layout.custom_playlist_menu_image_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(), R.layout.custom_playlist_menu_image_item));
    }

    @Override
    public void onActionClicked(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_custom_playlist_home, container, false);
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
                // Saves only when a row actually moved. The adapter's current row order is
                // merged into the saved list of ids, keeping ids without a row in place.
                if (fromPosition != toPosition) {
                    // The adapter's item list already reflects the drop, so it gives the rows in
                    // their new order; each item is a Pair built in populateMenuList.
                    ArrayList arrayList = (ArrayList)mDragListView.getAdapter().getItemList();
                    ArrayList<Long> newList = new ArrayList<Long>();
                    for (Object o: arrayList) {
                        newList.add(((Pair<Long, String>)o).first);
                    }
                    ArrayList<Long> savedList = Managers.getPreferencesManager().getCPHomeOrder();
                    // next walks the new row order while i walks the saved order. Example: saved
                    // [2, 6, 36, 34] with 6 hidden offline shows rows [2, 36, 34]. Dragging 34 to
                    // the top gives rows [34, 2, 36]. The loop writes 34 at index 0, keeps 6 at
                    // index 1, then writes 2 and 36, saving [34, 6, 2, 36].
                    int next = 0;
                    for (int i = 0; i < savedList.size() && next < newList.size(); i++) {
                        if (newList.contains(savedList.get(i))) {
                            savedList.set(i, newList.get(next++));
                        }
                    }
                    Managers.getPreferencesManager().setCPHomeOrder(savedList);
                }
            }
        });

        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Opens MenuActivity as a new activity rather than replacing this fragment through a
        // transaction.
        navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MenuActivity.class);
                getActivity().startActivity(intent);
            }
        });
        AQuery querynav = new AQuery(navBarView);
        (querynav.id(R.id.navBarActionText)).visibility(View.GONE);
        (querynav.id(R.id.navBarActionImage)).visibility(View.VISIBLE);
        (querynav.id(R.id.navBarActionImage)).image(R.drawable.menu);
        (querynav.id(R.id.navBarTitle)).text(getString(R.string.home));
        (querynav.id(R.id.navBarBackImage)).image(R.drawable.back);
        (querynav.id(R.id.navBarActionButton)).visibility(View.VISIBLE);

        // mItemArray must be filled first, because setupListRecyclerView hands it to the adapter.
        populateMenuList();
        setupListRecyclerView();
        (aq.id(R.id.backgroundImage)).visibility(View.GONE);
        return view;
    }

    /**
     * Drag shadow for a row: copies the pressed row's text into the floating view so the dragged
     * copy shows the same section name.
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
