/*
 * Shows the user's custom playlists as a vertical draggable list so a song can be added to one of
 * them, with a nav-bar action to create a new playlist instead. onCreateView inflates the layout,
 * reads the optional "guid" argument and wires the drag list and nav bar. onResume asks the custom
 * playlist manager for the playlists each time the fragment returns. A map response becomes id and
 * name pairs in mItemArray, and the adapter is rebuilt from them. The song guid string is only
 * passed on, to the create-playlist fragment opened by the action button.
 */
package com.zalrodor.zalrodor.fragments;

import android.content.Context;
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
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.adapters.CustomPlaylistAddSongAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistAddSongFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistAddSongFragment.class.getSimpleName());

    private AQuery aq;

    private DragListView mDragListView;

    /**
     * Rows shown by the adapter: each pair is a playlist id taken from the manager's map key, plus
     * that playlist's name. A map response replaces the whole list rather than editing it.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    /**
     * Set in onCreateView. The onResume callbacks read it, so onCreateView must run before them.
     */
    BaseActivity hostActivity;

    private View view;

    public static ListFragment newInstance() {
        return new CustomPlaylistAddSongFragment();
    }

    /**
     * Rows come out in the map's iteration order. Each Integer key is widened to a Long for the
     * pair, so key 7 becomes 7L. A new list object is made here, so the adapter must be rebuilt
     * afterwards to show it.
     */
    private void populateMenuList(Map<Integer, CustomPlaylistModel> playlistModelMap) {
        mItemArray = new ArrayList<>();
        for (Map.Entry<Integer, CustomPlaylistModel> me : playlistModelMap.entrySet()) {
            mItemArray.add(new Pair(Long.valueOf(me.getKey()), me.getValue().getName()));
        }

        setupListRecyclerView();
    }


    /**
     * Builds a fresh adapter and drag item over the current mItemArray on every call, so callers
     * rebuild the whole list instead of notifying changes. Rows use the custom_playlist_item
     * layout with drag_icon as the handle, and horizontal dragging is off so rows only move up and
     * down.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        CustomPlaylistAddSongAdapter listAdapter = new CustomPlaylistAddSongAdapter(mItemArray, R.layout.custom_playlist_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(), R.layout.custom_playlist_item));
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
        view = inflater.inflate(R.layout.fragment_custom_playlist_add_song, container, false);
        hostActivity = (BaseActivity) getActivity();
        // getString returns null when the arguments lack a "guid" key, so this empty default can
        // still become null; the action click handler checks for both.
        String songGuids = "";
        Bundle b = getArguments();
        if (b != null) {
            songGuids = b.getString("guid");
        }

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
            }
        });

        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The anonymous click listener can only capture a final local, hence this copy.
        final String finalSongGuids = songGuids;
        navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCustomPlaylistFragment addPlaylistFragment = new AddCustomPlaylistFragment();
                // The guid is forwarded only when non-empty; otherwise the new playlist fragment
                // gets no arguments at all.
                if (finalSongGuids != null && !finalSongGuids.equals("")) {
                    Bundle args = new Bundle();
                    args.putString("guid", finalSongGuids);
                    addPlaylistFragment.setArguments(args);
                }
                addPlaylistFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                // Swaps the fragment in the playlist_fragment container and pushes the step onto
                // the back stack under "acpf", so Back returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.playlist_fragment, addPlaylistFragment).
                        addToBackStack("acpf").
                        commit();
            }
        });
        AQuery querynav = new AQuery(navBarView);
        (querynav.id(R.id.navBarActionText)).visibility(View.GONE);
        (querynav.id(R.id.navBarActionImage)).visibility(View.VISIBLE);
        (querynav.id(R.id.navBarTitle)).text(getString(R.string.add_to_playlist));
        (querynav.id(R.id.navBarBackImage)).image(R.drawable.back);
        (querynav.id(R.id.navBarActionImage)).image(R.drawable.add);
        (querynav.id(R.id.navBarActionButton)).visibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, for example after returning from creating a playlist. Only
        // the map success fills the list; the single-playlist success just updates the network
        // status.
        Managers.getCustomPlaylistManager().getCustomPlaylists(false, "", new CustomPlaylistManager.CustomPlaylistResponseListener() {

            @Override
            public void networkUnavailable() {
                hostActivity.setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                hostActivity.sneakPeekExpired();

            }

            @Override
            public void onCustomPlaylistResponseListenerSuccess(CustomPlaylistModel customPlaylistModel) {
                hostActivity.setNetworkStatus(true);
            }

            @Override
            public void onCustomPlaylistResponseListenerSuccess(Map<Integer, CustomPlaylistModel> customPlaylistModelMap) {
                populateMenuList(customPlaylistModelMap);
                hostActivity.setNetworkStatus(true);
            }

            @Override
            public void onCustomPlaylistResponseListenerFailure(String message) {
                logger.error(message);
            }
        }, 0);
        // Runs right after the request is issued, so it builds the adapter from whatever
        // mItemArray holds at that moment; the map callback rebuilds it once playlists arrive.
        setupListRecyclerView();
    }

    /**
     * Floating view shown while a row is dragged; it copies the pressed row's label into its own
     * text view so the dragged copy reads the same.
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
