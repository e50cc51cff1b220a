/*
 * Shows the user's saved stations in a DragListView. When online it loads them from the
 * saved-playlist service; when offline it uses stored stations that have downloaded tracks. Both
 * sources end in populateMenuList, which fills two index-aligned lists (full station models, and
 * id/name pairs for the adapter), rebuilds the list view and may show a one-time tutorial overlay.
 * Swipes go through an ItemTouchHelper callback: a left swipe removes the station from the saved
 * list at once and puts it back if the request fails, and a right swipe downloads or removes the
 * offline copy of a skippable station. A Realm instance is opened in onCreateView and closed in
 * onDestroyView.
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
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.zalrodor.components.managers.BrowseAudioTrackManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PlaylistManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.OfflineStationModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.SavedStationModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.SavedPlaylistStationsAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedPlaylistStationsFragment extends BaseFragment {

    /**
     * Used to log the error text from failed saved-playlist requests.
     */
    private static final Logger logger = LoggerFactory.getLogger(SavedPlaylistStationsFragment.class.getSimpleName());

    private View view;
    private AQuery aq;
    private DragListView mDragListView;
    /**
     * Station id and name for each row, handed to the adapter. Index i here matches index i in
     * stationModels, which the swipe code relies on when it reads stationModels by adapter
     * position.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Full models behind the rows, copied from the list given to populateMenuList; null until a
     * load has filled it.
     */
    private ArrayList<SavedStationModel> stationModels;
    /**
     * Display mode from the "viewType" argument. In timeline view mode, 2 lists every row with
     * dragging on, and any other value caps the list at three rows. It stays 0 when the fragment
     * has no arguments.
     */
    int viewType;
    BaseActivity activity;

    /**
     * Default Realm instance held for the view's lifetime: opened in onCreateView and closed in
     * onDestroyView.
     */
    private Realm realm;
    /**
     * Lets initSelector wire the tab listeners only once per fragment instance, although onResume
     * calls it on every resume.
     */
    private boolean selectorListenersSet = false;

    /**
     * Wires the saved-item tab bar so each tab replaces the content of R.id.playlist_fragment with
     * its own fragment and passes along the activity's nav bar view. The stations tab gets a null
     * listener because this fragment is the one already showing.
     */
    private void initSelector()
    {
        if (!selectorListenersSet)
        {
            aq.id(R.id.savedTracks).getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SavedPlaylistTracksFragment playlistFragment = new SavedPlaylistTracksFragment();
                    playlistFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    Bundle bundle = new Bundle();
                    // The tracks and albums fragments are told they were opened from the saved
                    // page; the radio stations and performers fragments below get no arguments.
                    bundle.putBoolean("fromSavedPage", true);
                    playlistFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();
                }

            });

            aq.id(R.id.savedAlbums).getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SavedPlaylistAlbumsFragment playlistFragment = new SavedPlaylistAlbumsFragment();
                    playlistFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromSavedPage", true);
                    playlistFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();
                }

            });

            aq.id(R.id.savedStations).getView().setOnClickListener(null);

            // In offline mode the radio stations and performers tabs get no listener here, so
            // tapping them has no effect from this fragment.
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                aq.id(R.id.savedRadioStations).getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SavedPlaylistRadioStationsFragment playlistFragment = new SavedPlaylistRadioStationsFragment();
                        playlistFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();
                    }

                });
            }

            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                aq.id(R.id.savedPerformers).getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SavedPlaylistPerformersFragment playlistFragment = new SavedPlaylistPerformersFragment();
                        playlistFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();
                    }

                });
            }

            selectorListenersSet = true;
        }
    }

    /**
     * Builds the floating view shown while a row is dragged by copying the title, cover drawable
     * and artist text from the pressed row, so the dragged copy looks like it. Both layouts must
     * contain text, coverImage and text_artist views, or the casts and lookups fail.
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
            CharSequence text_artist = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(text_artist);
        }
    }

    /**
     * Factory with no arguments, so viewType keeps its default of 0.
     */
    public static ListFragment newInstance() {
        return new SavedPlaylistStationsFragment();
    }

    /**
     * Rebuilds both row lists from the given models in the same order, then rebuilds the list view
     * and tries the tutorial. For example, models with station ids 7 and 3 give the pairs (7,
     * first name) and (3, second name) at indexes 0 and 1, matching stationModels.
     */
    private void populateMenuList(ArrayList<SavedStationModel> stationModel)
    {
        // A new ArrayList, so removing rows from stationModels during swipes leaves the caller's
        // list unchanged.
        stationModels = new ArrayList<>(stationModel);
        mItemArray = new ArrayList<>();
        for (int i = 0; i < stationModel.size(); i++) {
            mItemArray.add(new Pair<>(Long.valueOf(stationModel.get(i).getStationId()), stationModel.get(i).getName()));
        }
        setupListRecyclerView();
        showOrientation();
    }

    /**
     * Creates a fresh adapter over mItemArray, attaches the swipe helper and, in timeline view
     * mode, sizes the list to a fixed number of rows. It runs from onCreateView, where mItemArray
     * can still be null before data arrives and the sizing block is then skipped. It runs again
     * from populateMenuList once the list is filled.
     */
    private void setupListRecyclerView() {

        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SavedPlaylistStationsAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);

        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        // Dragging starts off. Only viewType 2 in timeline mode turns it back on below.
        mDragListView.setDragEnabled(false);

        // itemTouchHelper is built over swipeCallback in onCreateView before this method is first
        // called, so it is not null here.
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());

        SimpleItemAnimator animator = (SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator();
        // Turning off change animations lets notifyItemChanged after a right swipe rebind the row
        // in place without the default fade between old and new content.
        animator.setSupportsChangeAnimations(false);

        // Change the height of the mDragListView based on size

        if ((mItemArray != null) && (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE)) {
            android.view.ViewGroup.LayoutParams params = mDragListView.getLayoutParams();

            // Converts 70 dp to pixels and rounds to the nearest whole number. At density 2.0, 70
            // * 2.0 + 0.5 = 140.5 truncates to 140 pixels per row.
            int pixels = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5);

            // viewType 2 shows every row. For example, 5 stations at 140 pixels each give a height
            // of 700, with the load-more control hidden.
            if (viewType == 2) {

                aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);

                params.height = pixels * mItemArray.size();
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            }
            else {
                // Other view types show at most three rows. With 140-pixel rows, 5 stations give
                // 420 pixels with load-more visible, and 2 stations give 280 with it hidden.
                if (mItemArray.size() >= 3) {
                    params.height = pixels * 3;
                    aq.id(R.id.history_load_more).getView().setVisibility(View.VISIBLE);
                }
                else {
                    params.height = pixels * mItemArray.size();
                    aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                }

                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }

            mDragListView.setLayoutParams(params);

            // Recycles the bitmap already shown in the history background before decoding a new
            // copy of the same resource. This keeps repeated setups from holding older bitmaps.
            // The current drawable must be a BitmapDrawable for the cast to work.
            if ((aq.id(R.id.historyImageBackground).getImageView().getDrawable() != null)) {
                ((BitmapDrawable)aq.id(R.id.historyImageBackground).getImageView().getDrawable()).getBitmap().recycle();
            }
            aq.id(R.id.historyImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.history_background));
            // Matches the background to history_view's current height, which is 0 if that view has
            // not been laid out yet.
            aq.id(R.id.historyImageBackground).height(aq.id(R.id.history_view).getView().getHeight());
            aq.id(R.id.historyImageBackground).visibility(View.VISIBLE);
        }
    }

    /**
     * Shows the swipe tutorial once. It returns at once when the preference says the tutorial was
     * already shown; otherwise it waits for the list's next layout pass so that row 0 exists to
     * highlight.
     */
    private void showOrientation() {

        if (Managers.getPreferencesManager().getOrientationLeftDeleteShown()) {
            return;
        }

        final DragListView dragListView = mDragListView;

        dragListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removes itself first so the tutorial is tried only on this one layout
                        // pass.
                        dragListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // With no rows the shown flag stays unset, so a later populateMenuList
                        // call can try again.
                        if (dragListView.getRecyclerView().getChildCount() > 0) {

                            TutoShowcase.from(getActivity())
                                    .setListener(new TutoShowcase.Listener() {
                                        // Dismissing the delete overlay shows the hold-options
                                        // overlay on the same first row, unless that overlay was
                                        // already shown. Its flag is set in both cases.
                                        @Override
                                        public void onDismissed() {

                                            if (!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {

                                                TutoShowcase tutoShowcase = TutoShowcase.from(getActivity())
                                                        .setContentView(R.layout.orientation_options_overlay)
                                                        .withDismissView(R.id.txtGotIt)
                                                        .on(dragListView.getRecyclerView().getChildAt(0))
                                                        .addRoundRect()
                                                        .show();
                                                tutoShowcase.onClickContentView(R.id.orientationOverlayContainer, null);
                                            }
                                            Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                        }
                                    })
                                    .setContentView(R.layout.orientation_delete_overlay)
                                    .withDismissView(R.id.txtGotIt)
                                    .on(dragListView.getRecyclerView().getChildAt(0))
                                    .addRoundRect()
                                    .on(dragListView.getRecyclerView().getChildAt(0))
                                    .displaySwipableLeft()
                                    .show()
                                    .onClickContentView(R.id.orientationOverlayContainer, null);

                            // Marked as shown as soon as the overlay is displayed, not when the
                            // user dismisses it.
                            Managers.getPreferencesManager().setOrientationLeftDeleteShown();
                        }
                    }
                }
        );
    }

    /**
     * Returns the live list rather than a copy; null before the first load.
     */
    public ArrayList<SavedStationModel> getStations() {
        return stationModels;
    }

    /**
     * Inflates the layout and, in classic view mode, sets up the nav bar. It then loads stations
     * either from the server or from offline storage, and both paths reach populateMenuList.
     * setupListRecyclerView also runs at the end, before any asynchronous result, so the list view
     * has an adapter even before data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_saved_playlist_stations, container, false);
        // Bound to the activity, so every aq.id lookup in this fragment searches the activity's
        // view hierarchy rather than only the inflated view.
        aq = new AQuery(getActivity());

        realm = Realm.getDefaultInstance();

        // Stored in a field that the callbacks and swipe handlers use.
        activity = (BaseActivity)getActivity();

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

        // navBarView comes from the base class through setNavBarControl. The query is only used
        // below inside the null check.
        AQuery query = new AQuery(navBarView);

        // Built here from the swipeCallback field, which is set when the fragment instance is
        // created, so setupListRecyclerView can attach it at the end of this method.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // Screen view
        if ((Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) && (navBarView != null)) {
            query.id(R.id.navBarTitle).text(getString(R.string.saved));

            query.id(R.id.navBarBackImage).image(R.drawable.back);
            query.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            query.id(R.id.navBarActionImage).image(R.drawable.menu);
            query.id(R.id.navBarActionButton).visibility(View.VISIBLE);

            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    activity.startActivity(intent);
                }
            });

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_my_playlists);
        }

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            // Shows the loading overlay for the request. The success and failure callbacks hide it
            // if it is visible; networkUnavailable and onSneakPeekExpired leave it as it is.
            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, (float) 1.0, 200, "");

            Managers.getSavedPlaylistManager().getSavedPlaylistStations(new SavedPlaylistManager.SavedPlaylistStationsResponseListener() {

                @Override
                public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedStationModel> savedPlaylistStationModels) {
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, (float) 0.0, 200, "");
                    }

                    if (savedPlaylistStationModels.size() > 0) {
                        // The server order is reversed in place before display, and the reversed
                        // list is also what goes to the offline manager.
                        Collections.reverse(savedPlaylistStationModels);
                        populateMenuList(savedPlaylistStationModels);
                        // Hands the same reversed list to the offline manager to replace its
                        // stored stations.
                        Managers.getOfflineModeManager().saveAndReplaceOfflineStations(savedPlaylistStationModels);

                        activity.setNetworkStatus(true);
                        aq.id(R.id.empty_playlist).visibility(View.GONE);
                    } else {
                        // An empty answer shows the empty-playlist view and skips
                        // populateMenuList, so stationModels keeps whatever it held before.
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    }

                    activity.setNetworkStatus(true);
                }

                @Override
                public void onSavedPlaylistResponseListenerFailure(String error) {
                    logger.error(error);
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, (float) 0.0, 200, "");
                    }
                }

                @Override
                public void networkUnavailable()
                {
                    activity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    activity.sneakPeekExpired();
                }
            }, 0);
        } else {
            // Offline, only stored stations with at least one downloaded track are listed, checked
            // per station with getTracksByStation(guid, true). They are then converted to
            // saved-station models for the same populateMenuList path. For example, of three
            // stored stations with 4, 0 and 2 downloaded tracks, the first and third are shown.
            ArrayList<OfflineStationModel> offlineStationModels = Managers.getOfflineModeManager().getStations();

            if (offlineStationModels.size() > 0) {
                ArrayList<OfflineStationModel> offlineModeStations = new ArrayList<OfflineStationModel>();
                for (OfflineStationModel offlineStationModel : offlineStationModels) {
                    ArrayList<OfflineTrackModel> tracks = Managers.getOfflineModeManager().getTracksByStation(offlineStationModel.getGuid(), true);
                    if ((tracks != null) && (!tracks.isEmpty())) {
                        offlineModeStations.add(offlineStationModel);
                    }
                }

                if (offlineModeStations.size() > 0) {
                    populateMenuList(Managers.getOfflineModeManager().convertOfflineStationsToArrayList(offlineModeStations));
                } else {
                    // The empty view is shown through a Handler on the calling thread's looper
                    // after 100 ms, not set directly.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                        }
                    };
                    handler.postDelayed(runnable, 100);
                }
            } else {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    }
                };
                handler.postDelayed(runnable, 100);
            }
        }

        setupListRecyclerView();

        return view;
    }

    /**
     * Closes the Realm opened in onCreateView; a new view for this fragment opens a new instance.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Arguments without a viewType key give 1; with no arguments at all the field stays 0.
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        initSelector();
    }

    /**
     * Swipe rules for the rows: no moves, swipe directions chosen per row, custom backgrounds
     * drawn during the swipe, and the actions in onSwiped. Every handler indexes stationModels by
     * adapter position, so it must stay aligned with the adapter's item list.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        // Offline mode disables swiping entirely. Online, a position below 0 (a holder no longer
        // bound to an item) gets no swipe. A non-skippable station may only be swiped left to
        // delete, and a skippable one gets both directions from the constructor's LEFT | RIGHT.
        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                int position = viewHolder.getAdapterPosition();
                if (position < 0) {
                    return 0;
                }
                if (!stationModels.get(position).isSkippable()) {
                    return ItemTouchHelper.LEFT;
                } else {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
            } else {
                return 0;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // Icon size and margin are each a third of the row height. A 90-pixel row gives a
                // 30-pixel square icon that sits 30 pixels from the top, the bottom and the edge
                // the swipe uncovers.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;
                Paint p = new Paint();
                // Negative dX is a left swipe. The delete band grows in from the right edge by the
                // swiped distance, with the trash icon inside it.
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                } else {
                    // A right swipe is drawn only for skippable stations. It shows the
                    // remove-download icon on the delete color when the station already has
                    // downloaded tracks, and otherwise the download icon on a second color.
                    int position = viewHolder.getAdapterPosition();
                    if (position >= 0) {
                        String stationGuid = stationModels.get(position).getGuid();

                        boolean stationSkippable = stationModels.get(position).isSkippable();
                        if (stationSkippable) {
                            ArrayList<OfflineTrackModel> downloadedSkippableTracks = Managers.getOfflineModeManager().getTracksByStation(stationGuid, true);
                            if ((downloadedSkippableTracks != null) && (!downloadedSkippableTracks.isEmpty())) {
                                p.setColor(Color.parseColor("#D32616"));
                                // The band runs from the row's left edge to dX.
                                RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                                c.drawRect(background, p);
                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.download_swipe_remove);
                                RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                                c.drawBitmap(icon, null, icon_dest, p);
                            } else {
                                p.setColor(Color.parseColor("#3e65cc"));
                                RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                                c.drawRect(background, p);
                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.download_swipe);
                                RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                                c.drawBitmap(icon, null, icon_dest, p);
                            }
                        }
                    }
                }
            }

            // The parent call still moves the row itself by dX after the background is drawn.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Left removes the station from the saved list. Right toggles the offline copy of a
        // skippable station. The position is read once. The asynchronous callbacks use only the
        // values captured from it here.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            final int position = viewHolder.getAdapterPosition();

            // Swipe Left - Remove from saved stations list
            if (direction == ItemTouchHelper.LEFT) {
                // The model and adapter pair are kept before removal so a failed delete can
                // restore both lists at the same index.
                String removedGuid = stationModels.get(position).getGuid();
                final SavedStationModel removedModel = stationModels.get(position);
                final Pair<Long, String> removedItem = adapter.getItemList().get(position);
                adapter.removeItem(position);
                stationModels.remove(position);

                // The row is removed locally before the server answers. On failure the error is
                // logged and the row is put back into this list.
                Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_STATION, removedGuid, "savedStation", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // getActivity is null once the fragment is detached, and then the toast is
                        // skipped. The stored activity field is still used for the network status.
                        Activity current = getActivity();
                        if (current != null) {
                            displayDeletedToast(current);
                        }
                        activity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String error) {
                        logger.error(error);
                        // Restores at the old index, clamped to the current size. For example, if
                        // row 4 of 5 was removed and another row was removed meanwhile, the size
                        // is 3 and the row goes back at index 3, the end.
                        int restoreAt = Math.min(position, stationModels.size());
                        stationModels.add(restoreAt, removedModel);
                        adapter.addItem(restoreAt, removedItem);
                    }

                    @Override
                    public void networkUnavailable() {
                        // No network is handled like a failure: the network status is set to false
                        // and the row is put back in both lists.
                        activity.setNetworkStatus(false);
                        int restoreAt = Math.min(position, stationModels.size());
                        stationModels.add(restoreAt, removedModel);
                        adapter.addItem(restoreAt, removedItem);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        activity.sneakPeekExpired();
                    }
                }, 0);
            }

            // Swipe Right - Download station, or remove its downloaded tracks
            else if (direction == ItemTouchHelper.RIGHT) {

                final String stationGuid = stationModels.get(position).getGuid();

                boolean stationSkippable = stationModels.get(position).isSkippable();
                if (stationSkippable) {
                    // The swiped row stays in the list, so the adapter is reattached and the row
                    // refreshed to draw it back in place.
                    mDragListView.setAdapter(adapter, true);
                    adapter.notifyItemChanged(position);

                    ArrayList<OfflineTrackModel> downloadedSkippableTracks = Managers.getOfflineModeManager().getTracksByStation(stationGuid, true);
                    // A station with downloaded tracks has each one deleted under the tag
                    // "skippable_station:" plus its guid. The download calls below use the same
                    // tag.
                    if ((downloadedSkippableTracks != null) && (!downloadedSkippableTracks.isEmpty())) {
                        for (OfflineTrackModel downloadedSkippableTrack : downloadedSkippableTracks) {
                            Managers.getOfflineModeManager().deleteDownloadedTrack(downloadedSkippableTrack.getGuid(), "skippable_station:" + stationGuid);
                        }

                        displayDeletedToast(activity);
                    } else {
                        // No downloads yet. If the offline store holds the station's track list,
                        // those tracks are converted and downloaded; otherwise the playlist is
                        // fetched from the server first.
                        OfflineStationModel stationModel = Managers.getOfflineModeManager().getStation(stationGuid);

                        ArrayList<OfflineTrackModel> tracks = new ArrayList<>(stationModel.getTracks());
                        if ((tracks != null) && (!tracks.isEmpty())) {
                            ArrayList trackModels = new ArrayList<>();
                            for (OfflineTrackModel track : tracks) {
                                trackModels.add(Managers.getOfflineModeManager().convertToTrackModel(track));
                            }

                            OfflineStationModel offlineStationModel = Managers.getOfflineModeManager().getStation(stationGuid);
                            // Stores the saved model, converted with order 0, when no offline
                            // record exists under this guid.
                            if (offlineStationModel == null) {
                                Managers.getOfflineModeManager().updateStationInDb(Managers.getOfflineModeManager().convertToOfflineStationModel(stationModels.get(position), 0));
                            }
                            // Starts the audio downloads under the station's tag, with the stored
                            // activity as context.
                            Managers.getOfflineModeManager().downloadAudioFiles(activity, trackModels, "skippable_station:" + stationGuid);

                            String[] cover_image = new String[1];
                            cover_image[0] = stationModels.get(position).getCoverImage();

                            // Also downloads the cover image into the offline station image
                            // directory, passing the station id as text.
                            new ImageDownloaderTask(null, true, Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory(), String.valueOf(stationModels.get(position).getStationId())).execute(cover_image);
                        } else {
                            // The cover and id are read now, while position still points at this
                            // station, because the callback may run after the list has changed.
                            final String stationCoverImage = stationModels.get(position).getCoverImage();
                            final String stationIdText = String.valueOf(stationModels.get(position).getStationId());
                            Managers.getPlaylistManager().loadPlaylistV2(stationModels.get(position).getStationId(), new PlaylistManager.LoadPlaylistCallback() {
                                @Override
                                public void onSuccess(PlaylistModel playlistModel) {
                                    // Keeps an existing offline station's order when saving it
                                    // again; a station not yet stored gets order 0.
                                    int order = 0;
                                    OfflineStationModel offlineStationModel = Managers.getOfflineModeManager().getStation(stationGuid);
                                    if (offlineStationModel != null) {
                                        order = Managers.getOfflineModeManager().getStation(stationGuid).getOrder();
                                    }
                                    Managers.getOfflineModeManager().updateStationInDb(Managers.getOfflineModeManager().convertToOfflineStationModel(playlistModel, order));
                                    Managers.getOfflineModeManager().downloadAudioFiles(activity, playlistModel.getTracks(), "skippable_station:" + stationGuid);

                                    String[] cover_image = new String[1];
                                    cover_image[0] = stationCoverImage;

                                    new ImageDownloaderTask(null, true, Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory(), stationIdText).execute(cover_image);
                                }

                                @Override
                                public void onFailure(String message) {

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
                        }
                    }
                }
            }
        }

        // Inflates the deleted-toast layout and shows it centred for the short duration. It takes
        // an Activity so the delete callback can pass whichever activity is current.
        public void displayDeletedToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            @SuppressWarnings("ResourceType") View layout = inflater.inflate(R.layout.toast_deleted, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        public void displayDownloadingToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_downloading, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    };

    /**
     * Plays the station at the given row. Online, it plays playlistId with the row's name and the
     * Saved label as its genre. Offline, it opens CustomPlaylistActivity with playlistId only when
     * the stored station is skippable; other offline stations start nothing.
     */
    public void playStation(int position, int playlistId)
    {
        String stationName = stationModels.get(position).getName();
        String stationGenre = getString(R.string.saved);

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            BrowseAudioTrackManager.playTrack(getActivity(), playlistId, stationName, stationGenre, true);
        } else {
            if (Managers.getOfflineModeManager().getStation(playlistId).isSkippable()) {
                Intent intent = new Intent(getActivity(), CustomPlaylistActivity.class);
                intent.putExtra("VIEW_ID", 31L);
                intent.putExtra("playlistId", playlistId);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onActionClicked(View v) {
    }

    /**
     * Replaced by a new adapter on each setupListRecyclerView call. The swipe callback reads and
     * edits its item list.
     */
    SavedPlaylistStationsAdapter adapter;
    ItemTouchHelper itemTouchHelper;
}
