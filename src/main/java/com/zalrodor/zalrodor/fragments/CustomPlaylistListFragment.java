/*
 * Shows the user's custom playlists in a draggable list, fetched from the playlist manager when
 * online or rebuilt from the stored offline copies when offline mode is on. onCreateView wires the
 * nav bar and view-mode tabs, starts the load, and calls setupListRecyclerView. The load's result
 * goes through populateMenuList, which sorts the playlists and rebuilds mItemArray as (id, name)
 * pairs before setting the list up again. A right swipe on a row either deletes that playlist's
 * downloaded tracks or starts downloading them, and a drag in manual mode saves the new order. The
 * first time rows are laid out, a one-time tutorial overlay is shown.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.CustomPlaylistSongModel;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.CustomPlaylistListAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for the "my playlists" screen, drawn in one of two home layouts (classic or timeline)
 * and in one of two sort modes (A–Z or manual order), both chosen from the fragment arguments.
 */
public class CustomPlaylistListFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistListFragment.class.getSimpleName());
    /**
     * Query helper bound to the activity, so ids are looked up across the whole activity layout
     * and not only this fragment's view.
     */
    private AQuery aq;

    /**
     * View mode constants.
     */
    public static final String KEY_VIEW_MODE = "viewMode";
    /**
     * Values for KEY_VIEW_MODE: KEY_AZ sorts playlists by name, KEY_MANUAL by their stored order
     * and enables saving the order after a drag.
     */
    public static final int KEY_AZ = 0;
    public static final int KEY_MANUAL = 1;
    /**
     * Rows in display order as (playlist id, playlist name); the swipe callback indexes it by
     * adapter position, so it must match what the adapter shows. Stays null until populateMenuList
     * runs.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private DragListView mDragListView;
    /**
     * Timeline row limit: 2 shows every row, any other value (1 by default) caps the list at three
     * rows with a "load more" button.
     */
    private int viewType;
    /**
     * Current sort mode, KEY_AZ or KEY_MANUAL; defaults to KEY_AZ in onCreate and is overwritten
     * from the arguments in onCreateView and populateMenuList.
     */
    int viewMode;
    BaseActivity activity;


    /**
     * Created in onCreateView from swipeCallback and attached to the list's RecyclerView in every
     * setupListRecyclerView call.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Swipe handling for rows: no drag directions here and right swipes only, since reordering is
     * left to the DragListView.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

        // Both helpers inflate a custom toast layout into the activity's toast root and show it
        // centered for the short duration.
        public void displayDeletedToast(Activity activity) {
            View layout = activity.getLayoutInflater().inflate(R.layout.toast_deleted, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        public void displayDownloadingToast(Activity activity) {
            View layout = activity.getLayoutInflater().inflate(R.layout.toast_downloading, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read before the rebind below so it names the row that was swiped.
            int adapterPosition = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.RIGHT) {
                // Rebinding the row brings it back into place; the swipe only triggers an action
                // and never removes the playlist from the list.
                mDragListView.getAdapter().notifyItemChanged(adapterPosition);
                // The id is stored as a Long and narrowed to int for the offline manager; the cast
                // keeps only the low 32 bits, so ids must fit in an int.
                int listId = (int) (long) mItemArray.get(adapterPosition).first;
                // The same downloaded-tracks check drives onChildDraw, so the overlay color and
                // icon shown while swiping match the action taken here.
                ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByCustomPlaylist(listId, true);
                // A null or empty result both count as "nothing downloaded" and fall through to
                // the download path.
                if (downloadedTracks != null && !downloadedTracks.isEmpty()) {
                    for (final OfflineTrackModel track : downloadedTracks) {
                        Managers.getOfflineModeManager().deleteDownloadedTrack(track.getGuid(), "custom_playlist:" + String.valueOf(listId));
                    }
                    // One toast for the whole playlist, shown after every track has been passed to
                    // the delete call with the same "custom_playlist:<id>" tag used when
                    // downloading.
                    displayDeletedToast(activity);
                } else {
                    // Nothing is downloaded yet, so the swipe downloads the playlist instead.
                    // Tracks come from the stored offline copy first. When that copy is empty, the
                    // songs are requested from the playlist song manager, and downloaded once they
                    // arrive.
                    final ArrayList playlistTracks = new ArrayList<>();
                    // Copies the stored playlist's tracks into a new list; getCustomPlaylist is
                    // expected to return a non-null entry for any id shown in the list.
                    ArrayList<OfflineTrackModel> tracks = new ArrayList<>(Managers.getOfflineModeManager().getCustomPlaylist(listId).getTracks());
                    if (!tracks.isEmpty()) {
                        for (final OfflineTrackModel track : tracks) {
                            playlistTracks.add(Managers.getOfflineModeManager().convertToTrackModel(track));
                        }
                    } else {
                        // Asynchronous path: the listener fills playlistTracks and starts the
                        // download itself with the same tag, because the check after this block
                        // has already run by the time the songs arrive.
                        Managers.getCustomPlaylistSongManager().getCustomPlaylistSongsById(listId, true, new CustomPlaylistSongManager.CustomPlaylistSongResponseListener() {
                            @Override
                            public void onCustomPlaylistSongResponseListenerSuccess(Map<Integer, CustomPlaylistSongModel> values) {
                                // The map's keys are ignored; only each song's track is added, in
                                // the map's iteration order.
                                Iterator it = values.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    CustomPlaylistSongModel playlistSongModel = (CustomPlaylistSongModel) pair.getValue();
                                    playlistTracks.add(playlistSongModel.getTrack());
                                }
                                // A playlist with no songs starts no download.
                                if (!playlistTracks.isEmpty()) {
                                    Managers.getOfflineModeManager().downloadAudioFiles(activity, playlistTracks, "custom_playlist:" + String.valueOf(listId));
                                }
                            }

                            @Override
                            public void onCustomPlaylistSongResponseListenerFailure(String errorMessage) {

                            }

                            @Override
                            public void networkUnavailable() {
                                // Both callbacks hand network and preview state to the activity
                                // stored in the fragment's field.
                                activity.setNetworkStatus(false);
                            }

                            @Override
                            public void onSneakPeekExpired() {
                                activity.sneakPeekExpired();
                            }
                        }, 0 );
                    }
                    // Covers the offline-copy path, where playlistTracks was filled synchronously
                    // above.
                    if (!playlistTracks.isEmpty()) {
                        Managers.getOfflineModeManager().downloadAudioFiles(activity, playlistTracks, "custom_playlist:" + String.valueOf(listId));
                    }
                }
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Swiping is turned off in offline mode by returning no directions; otherwise the
            // right direction given to the constructor is used.
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            } else {
                return 0;
            }
        }

        // Returning false tells the helper no move happened; row dragging is handled by the
        // DragListView listener instead.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Custom drawing only while swiping; in every other state only the default drawing at
            // the end runs.
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                // The icon takes the middle third of the row height. Example: a 210 px row gives
                // width 70, so the icon is drawn from left+70 to left+140 and from top+70 to
                // bottom−70, a 70 px square.
                float width = height / 3;

                Paint p = new Paint();
                // Only a rightward or zero offset gets the overlay, matching the right-only swipe
                // direction.
                if (!(dX < 0)) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // Looks up the same playlist and downloaded tracks as onSwiped to choose
                    // between the delete and download overlay.
                    int listId = (int) (long) mItemArray.get(adapterPosition).first;
                    ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByCustomPlaylist(listId, true);
                    if (downloadedTracks != null && !downloadedTracks.isEmpty()) {
                        //overlay
                        p.setColor(Color.parseColor("#D32616"));
                        // The colored background spans from the row's left edge to the current
                        // swipe offset dX and grows as the finger moves.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        // The icon resource is decoded again on each draw call while swiping.
                        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download_swipe_remove);
                        RectF iconDest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(iconBitmap, null, iconDest, p);
                    } else {
                        //overlay
                        p.setColor(Color.parseColor("#3e65cc"));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download_swipe);
                        RectF iconDest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(iconBitmap, null, iconDest, p);
                    }
                }
            }
            // Always called so the row itself is still translated by the swipe offset.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    public static ListFragment newInstance() {
        return new CustomPlaylistListFragment();
    }

    /**
     * Fragment arguments; read again in onCreate, onResume and onCreateView, and used by
     * populateMenuList to pick the sort mode.
     */
    Bundle arguments;
    private View view;

    @Override
    public void onResume() {
        super.onResume();
        arguments = getArguments();
    }

    /**
     * Sets the default sort mode and reads viewType before the view exists; a missing "viewType"
     * argument leaves it at 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        viewMode = KEY_AZ;
        arguments = getArguments();
        if (arguments != null) {
            viewType = arguments.getInt("viewType", 1);
        }
    }

    /**
     * Floating view shown while a row is dragged; it is inflated from the same row layout so the
     * copied fields line up.
     */
    static private class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * Copies the title, cover image, track count and "updated" text from the touched row, so
         * the dragged copy looks like the row it came from.
         */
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // The inflated root is kept in a field and returned at the end, after the base class's
       // onCreateView has run.
       this.view = inflater.inflate(R.layout.fragment_custom_playlist_list, container, false);

        aq = new AQuery(getActivity());

        // Stored in a field that the swipe callback and the network listeners use. Each new
        // view of this fragment overwrites it.
        activity = (BaseActivity) getActivity();

        // The helper must exist before setupListRecyclerView runs, since that method attaches it
        // to the list.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Only drag end does anything; start and dragging callbacks are left empty.
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping a row where it started saves nothing.
                if(fromPosition != toPosition){
                    // In A–Z mode a drag changes the list on screen only; the stored order is
                    // written only in manual mode.
                    if(viewMode == KEY_MANUAL){
                        // Reads the adapter's list after the move and sends every playlist id, in
                        // the new on-screen order, to the playlist manager.
                        ArrayList<Pair<Long, String>> itemList = (ArrayList<Pair<Long, String>>) mDragListView.getAdapter().getItemList();
                        ArrayList<Long> mIds = new ArrayList<>();
                        for (final Pair<Long, String> item : itemList) {
                            Long mId = item.first;
                            mIds.add(mId);
                        }
                        // update custom playlist order
                        Managers.getCustomPlaylistManager().setCustomPlaylistOrders(mIds, 0);
                    }
                }
            }
        });

        // Arguments decide the sort mode here, before the tabs below are highlighted and wired.
        if (arguments != null) {
            viewMode = arguments.getInt(KEY_VIEW_MODE, KEY_AZ);
        }

        AQuery navBar = new AQuery(navBarView);

        // Classic layout: fills the shared nav bar, adds the sort tabs and shows the fixed
        // background image.
        if ( Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC ) {
            navBar.id(R.id.navBarTitle).text(getString(R.string.my_playlists));
            navBar.id(R.id.navBarBackImage).image(R.drawable.back);
            navBar.id(R.id.navBarActionText).visibility(View.GONE);
            // The action button opens the menu activity and the back button forwards to the
            // activity's back handling.
            navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE)
                    .image(R.drawable.menu);
            navBar.id(R.id.navBarBackImage).image(R.drawable.back);
            navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);

            if (navBarView != null) {
                navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), MenuActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }
                );

                navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().onBackPressed();
                            }
                        }
                );
            }

            // In A–Z mode the A–Z tab is highlighted and gets no click listener, so tapping the
            // active tab does nothing.
            if(viewMode == KEY_AZ){
                this.view.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.atozText)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_overlay));
                this.view.findViewById(R.id.atozText).setOnClickListener(null);
                // "Recent" replaces this fragment with the recent-playlists screen in the same
                // container, without a back stack entry; in A–Z mode the tap is ignored while
                // offline mode is on.
                this.view.findViewById(R.id.recentText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                            RecentCustomPlaylistFragment fragmentToCreate = new RecentCustomPlaylistFragment();
                            Bundle args = new Bundle();
                            args.putString("currentFragment", "myPlaylists");
                            fragmentToCreate.setArguments(args);
                            fragmentToCreate.setNavBarControl(aq.id(R.id.navBar).getView());
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.playlist_fragment, fragmentToCreate).commit();
                        }
                    }
                });

                // Switching sort mode replaces this fragment with a new instance carrying the
                // other KEY_VIEW_MODE, so the whole load and setup runs again.
                this.view.findViewById(R.id.manualText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomPlaylistListFragment fragmentToCreate = new CustomPlaylistListFragment();
                        Bundle args = new Bundle();
                        args.putInt(KEY_VIEW_MODE, KEY_MANUAL);
                        fragmentToCreate.setArguments(args);
                        fragmentToCreate.setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.playlist_fragment, fragmentToCreate).commit();
                    }
                });
            }else if(viewMode == KEY_MANUAL){
                this.view.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.manualText)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_overlay));
                this.view.findViewById(R.id.atozText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomPlaylistListFragment fragmentToCreate = new CustomPlaylistListFragment();
                        Bundle args = new Bundle();
                        args.putInt(KEY_VIEW_MODE, KEY_AZ);
                        fragmentToCreate.setArguments(args);
                        fragmentToCreate.setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.playlist_fragment, fragmentToCreate).commit();
                    }
                });
                this.view.findViewById(R.id.recentText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecentCustomPlaylistFragment fragmentToCreate = new RecentCustomPlaylistFragment();
                        Bundle args = new Bundle();
                        args.putString("currentFragment", "myPlaylists");
                        fragmentToCreate.setArguments(args);
                        fragmentToCreate.setNavBarControl(aq.id(R.id.navBar).getView());
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.playlist_fragment, fragmentToCreate).commit();
                    }
                });
                // In manual mode the manual tab is highlighted and made inert instead.
                this.view.findViewById(R.id.manualText).setOnClickListener(null);
            }

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE).image(R.drawable.bg_my_playlists);
        } else if ( Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE ) {

            // Timeline layout: three selectors in the nav bar area, where selector 1 is A–Z,
            // selector 2 is recent and selector 3 is manual; the active one is colored and the
            // others gray.
            navBar.id(R.id.viewSelectorLayout).visibility(View.VISIBLE);

            if (viewMode == KEY_AZ) {

                aq.id(R.id.my_playlists_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
                aq.id(R.id.my_playlists_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));

                // The active A–Z selector gets no listener.
                aq.id(R.id.my_playlists_selector_1).getView().setOnClickListener(null);

            } else {

                aq.id(R.id.my_playlists_selector_1).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode check repeats the branch condition at click time, so a tap does
                        // nothing once this fragment is in A–Z mode.
                        if (viewMode != KEY_AZ) {
                            Bundle args = new Bundle();
                            args.putInt(KEY_VIEW_MODE, KEY_AZ);
                            // viewType is passed on so an expanded list stays expanded after
                            // switching mode.
                            args.putInt("viewType", viewType);
                            CustomPlaylistListFragment fragmentToCreate = new CustomPlaylistListFragment();
                            fragmentToCreate.setNavBarControl(getActivity().findViewById(R.id.navBar));
                            fragmentToCreate.setArguments(args);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Timeline replacements go into the my_playlists_fragment container
                            // and are added to the back stack, so back returns to the previous
                            // mode.
                            fragmentManager.beginTransaction().replace(R.id.my_playlists_fragment, fragmentToCreate).addToBackStack("cplf").commit();
                        }
                    }
                });

            }

            // Recent is never the active selector here, so it is always gray and always clickable.
            aq.id(R.id.my_playlists_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.my_playlists_selector_2).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("currentFragment", "myPlaylists");
                    args.putInt("viewType", viewType);
                    RecentCustomPlaylistFragment fragmentToCreate = new RecentCustomPlaylistFragment();
                    // The recent screen gets no nav bar in the timeline layout.
                    fragmentToCreate.setNavBarControl(null);
                    fragmentToCreate.setArguments(args);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.my_playlists_fragment, fragmentToCreate).addToBackStack("rcpf").commit();
                }
            });

            if (viewMode == KEY_MANUAL) {

                aq.id(R.id.my_playlists_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
                aq.id(R.id.my_playlists_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
                aq.id(R.id.my_playlists_selector_3).getView().setOnClickListener(null);

            } else {

                // Same pattern as selector 1: clickable only when not already in manual mode.
                aq.id(R.id.my_playlists_selector_3).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewMode != KEY_MANUAL) {
                            Bundle args = new Bundle();
                            args.putInt(KEY_VIEW_MODE, KEY_MANUAL);
                            args.putInt("viewType", viewType);
                            CustomPlaylistListFragment fragmentToCreate = new CustomPlaylistListFragment();
                            fragmentToCreate.setNavBarControl(getActivity().findViewById(R.id.navBar));
                            fragmentToCreate.setArguments(args);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.my_playlists_fragment, fragmentToCreate).addToBackStack("cplf").commit();
                        }

                    }
                });

            }

            // "Load more" expands the list in place: viewType 2 makes setupListRecyclerView size
            // the list for all rows and hide this button.
            aq.id(R.id.my_playlists_load_more).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    viewType = 2;

                    setupListRecyclerView();

                }
            });

        }

        // Online: shows the loading overlay, then fetches the playlists from the manager.
        if( ! Managers.getOfflineModeManager().isOfflineModeEnabled()){
            activity.animateLoadingScreen(
                    aq.id(R.id.flyLoadingOverlay).getView(),
                    aq.id(R.id.txtLoadingLabel).getTextView(),
                    View.VISIBLE,
                    1f, 200, ""
            );

            // The empty string and trailing 0 are passed to the manager unchanged; results arrive
            // later through the listener.
            Managers.getCustomPlaylistManager().getCustomPlaylists(true, "", new CustomPlaylistManager.CustomPlaylistResponseListener(){
                @Override
                public void onCustomPlaylistResponseListenerSuccess(Map<Integer, CustomPlaylistModel> values) {
                    // Rows are built and shown before the offline copy is saved.
                    populateMenuList(values);
                    // Stores the fresh result as the offline copy, replacing what was saved
                    // before; the offline branch below and the swipe download path read this copy.
                    Managers.getOfflineModeManager().saveAndReplaceOfflineCustomPlaylists(values);
                    // The overlay is hidden only if still visible, so a second response does not
                    // run the hide animation again.
                    if ( aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE ) {
                        activity.animateLoadingScreen(
                                aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(),
                                View.GONE,
                                0.0f, 200, ""
                        );
                    }

                    // An empty result shows the empty-playlist view; the list itself is then set
                    // up with no rows.
                    if (values.size() == 0) {
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    }

                    // Any successful response marks the network as available again.
                    activity.setNetworkStatus(true);
                }

                @Override
                public void onCustomPlaylistResponseListenerSuccess(CustomPlaylistModel model) {
                    activity.setNetworkStatus(true);
                }
                @Override
                public void onCustomPlaylistResponseListenerFailure(String errorMessage) {
                    logger.error(errorMessage);
                    // On failure the error is logged and the overlay hidden; the list keeps
                    // whatever rows it had.
                    if ( aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE ) {
                        activity.animateLoadingScreen(
                                aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(),
                                View.GONE,
                                0.0f, 200, ""
                        );
                    }
                }
                @Override
                public void networkUnavailable() {
                    activity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    activity.sneakPeekExpired();
                }
            }, 0);
        }else{
            // Offline: only stored playlists that still have at least one downloaded track are
            // shown.
            ArrayList<OfflineCustomPlaylistModel> customPlaylists = Managers.getOfflineModeManager().getCustomPlaylists();
            if(customPlaylists.size() > 0){
                ArrayList<OfflineCustomPlaylistModel> offlineCustomPlaylistModels = new ArrayList<>();
                for (OfflineCustomPlaylistModel customPlaylist : customPlaylists) {
                    ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByCustomPlaylist(customPlaylist.getPlaylistId(), true);
                    if(downloadedTracks != null && ! downloadedTracks.isEmpty()){
                        offlineCustomPlaylistModels.add(customPlaylist);
                    }
                }
                if(offlineCustomPlaylistModels.size() > 0){
                    Map<Integer, CustomPlaylistModel> stringCustomPlaylistModelMap = Managers.getOfflineModeManager().convertOfflineCustomPlaylistsToMap(offlineCustomPlaylistModels);
                    populateMenuList(stringCustomPlaylistModelMap);
                }else{
                    // With no downloaded playlists, a toast is shown and the screen closes itself
                    // through the activity's back handling, as it does below when nothing is
                    // stored at all.
                    activity.displayToastMessage(getString(R.string.this_list_is_empty), false);
                    activity.onBackPressed();
                }
            }else{
                activity.displayToastMessage(getString(R.string.this_list_is_empty), false);
                activity.onBackPressed();
            }
        }

            // Re-read so populateMenuList and later calls see the current arguments.
            arguments = getArguments();

        // Runs before the online response arrives, when mItemArray may still be null;
        // populateMenuList runs it again once rows exist.
        setupListRecyclerView();

        super.onCreateView(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public void onActionClicked(View v) {

    }

    /**
     * Turns a map of playlists into sorted rows and rebuilds the list; the map's keys are ignored.
     */
    private void populateMenuList(Map<Integer, CustomPlaylistModel> playlists) {

        ArrayList<CustomPlaylistModel> rawList = new ArrayList<>();

        for (Map.Entry<Integer, CustomPlaylistModel> entry : playlists.entrySet()) {
            rawList.add(entry.getValue());
        }

        // The sort mode is taken from the arguments again, so each call sorts by the mode this
        // fragment was created with.
        if (arguments != null) {
            viewMode = arguments.getInt(KEY_VIEW_MODE, KEY_AZ);
        }

        if(viewMode == KEY_AZ){
            Comparator comparator = new Comparator<CustomPlaylistModel>() {
                public int compare(CustomPlaylistModel o1, CustomPlaylistModel o2) {
                    // Case-insensitive name order. Example: "beta", "Alpha", "alpha2" become
                    // "Alpha", "alpha2", "beta"; a null name would throw here.
                    return  o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
            };
            Collections.sort(rawList, comparator);
        }else if(viewMode == KEY_MANUAL){
            // Ascending by stored order; ties return 0, and since Collections.sort is stable, tied
            // playlists keep the map's iteration order.
            Comparator comparator = new Comparator<CustomPlaylistModel>() {
                public int compare(CustomPlaylistModel o1, CustomPlaylistModel o2) {
                    if(o1.getOrder() < o2.getOrder()){
                        return -1;
                    }else if(o1.getOrder() > o2.getOrder()){
                        return 1;
                    }else {
                        return 0;
                    }
                }
            };
            Collections.sort(rawList, comparator);
        }

        // A new list replaces the old one on every call, so earlier rows are dropped, not merged.
        mItemArray = new ArrayList<>();

        for (final CustomPlaylistModel customPlaylist : rawList) {
            // The int id is widened to Long to match the pair type used by the adapter and by the
            // drag listener.
            Pair<Long, String> mPair = new Pair<Long, String>(Long.valueOf(customPlaylist.getId()), customPlaylist.getName());
            mItemArray.add(mPair);
        }

        setupListRecyclerView();
    }

    /**
     * Rebuilds the list from mItemArray; called from onCreateView, populateMenuList and the "load
     * more" button, so each step must hold up when repeated.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is made on every call, so list state on screen comes only from mItemArray.
        CustomPlaylistListAdapter listAdapter = new CustomPlaylistListAdapter(mItemArray, R.layout.custom_playlist_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        // Attaches the swipe helper to the DragListView's inner RecyclerView, the same view the
        // callback reads positions from.
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());
        // The drag item is built from the application context, not the activity.
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(), R.layout.custom_playlist_item));

        // Timeline only: the list sits inside a larger page with scrolling off, so its height is
        // set to fit a whole number of rows.
        if ( mItemArray != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE ) {

            ViewGroup.LayoutParams params = mDragListView.getLayoutParams();

            // 70dp item height in pixels
            int pixels = (int) (PartnerApplication.getContext().getResources().getDisplayMetrics().density * 70 + 0.5);

            // Expanded (viewType 2): every row is shown and dragging is allowed. Example: density
            // 2.0 gives 140 px per row, so 5 rows make a 700 px list.
            if (viewType == 2) {

                aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);

                params.height = pixels * mItemArray.size();

                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);

            } else {

                // Collapsed: at most three rows. Example: with 5 rows at 140 px, height is 420 px
                // and "load more" is shown; with 2 rows it is 280 px and hidden.
                if (mItemArray.size() >= 3) {
                    params.height = pixels * 3;
                    aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.VISIBLE);
                } else {
                    params.height = pixels * mItemArray.size();
                    aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);
                }

                mDragListView.setScrollingEnabled(false);
                // Dragging is off while collapsed, so reordering only happens in the expanded
                // list.
                mDragListView.setDragEnabled(false);

            }

            // The changed height takes effect once the params are set back on the view.
            mDragListView.setLayoutParams(params);

            // The previous bitmap is recycled before the same background is set again, because
            // this method runs on every setup and reload. Each setup decodes its own copy, so the
            // one recycled is never the resources' shared one.
            if ( aq.id(R.id.my_playlists_bg_image).getImageView().getDrawable() != null ) {
                ((BitmapDrawable)aq.id(R.id.my_playlists_bg_image).getImageView().getDrawable()).getBitmap().recycle();
                aq.id(R.id.my_playlists_bg_image).getImageView().refreshDrawableState();
            }

            // The decoded background is sized to the current height of the playlists container;
            // before that container's first layout this height is 0.
            aq.id(R.id.my_playlists_bg_image).image(BitmapFactory.decodeResource(getResources(), R.drawable.my_playlists_background));
            aq.id(R.id.my_playlists_bg_image).height(aq.id(R.id.my_playlists_view).getView().getHeight());
            aq.id(R.id.my_playlists_bg_image).visibility(View.VISIBLE);

        }

        // Runs after every setup, and returns early once the tutorial has been shown.
        showOrientation();
    }

    /**
     * Shows the one-time swipe tutorial on the first row, followed by the hold-for-options
     * tutorial when the first is dismissed.
     */
    private void showOrientation() {
        // The preference flag makes the tutorial one-time across launches.
        if(Managers.getPreferencesManager().getOrientationRightDownloadShown()){
            return;
        }
        final DragListView listView = mDragListView;
        // Waits for a layout pass so the first row exists and has a position to highlight.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each setup tries the tutorial
                // at most once.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // With no rows laid out nothing is shown and the flag stays unset, so a later
                // setup tries again.
                if (listView.getRecyclerView().getChildCount() > 0) {
                    // The first overlay points at row 0 with a swipe-right hint; dismissing it
                    // triggers the listener below.
                    TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener() {
                        @Override
                        public void onDismissed() {
                            if(!Managers.getPreferencesManager().getOrientationHoldOptionsShown()){
                                // The second overlay targets the same first row and is shown only
                                // if its own flag is unset.
                                TutoShowcase.from(getActivity()).setContentView(R.layout.orientation_options_overlay).withDismissView(R.id.txtGotIt).on(listView.getRecyclerView().getChildAt(0)).addRoundRect().show().onClickContentView(R.id.orientationOverlayContainer, null);
                            }
                            // Set on every dismissal, whether or not the second overlay was just
                            // shown.
                            Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                        }
                    }).setContentView(R.layout.orientation_save_overlay).withDismissView(R.id.txtGotIt).on(listView.getRecyclerView().getChildAt(0)).addRoundRect().on(listView.getRecyclerView().getChildAt(0)).displaySwipableRight().show().onClickContentView(R.id.orientationOverlayContainer, null);

                    // Marked as shown right after the overlay is displayed, not when the user
                    // dismisses it.
                    Managers.getPreferencesManager().setOrientationRightDownloadShown();

                }
            }
        });
    }
}
