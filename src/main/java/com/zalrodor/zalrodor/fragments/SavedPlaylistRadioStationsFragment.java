/*
 * Shows the user's saved recommender-engine radio stations as a swipe-to-delete list and wires the
 * selector tabs that switch to the other saved pages. onCreateView builds the view, creates the
 * swipe helper, starts the asynchronous station fetch and sets the list up while it is still
 * empty. The fetch's success callback reverses the stations, copies them into stationModels,
 * builds id/name rows in mItemArray, rebuilds the adapter and may then run the one-time swipe
 * tutorial. stationModels and mItemArray stay index-aligned: a left swipe deletes the station on
 * the server, and only on success is that index removed from both the adapter and the model.
 * playStation reads stationModels by position, and onResume installs the selector listeners once.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.SavedTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.SavedPlaylistRadioStationsAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedPlaylistRadioStationsFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(SavedPlaylistRadioStationsFragment.class.getSimpleName());
    /**
     * It holds the activity that most recently created this fragment's view, and all the network
     * callbacks below report through it.
     */
    BaseActivity baseActivity;
    /**
     * Stations in display order, held as a private copy made in populateMenuList; index i here is
     * adapter row i and id i in mItemArray. It stays null until a fetch returns at least one
     * station.
     */
    private ArrayList<SavedTrackModel> stationModels;
    private AQuery aq;
    private View view;
    /**
     * Rows handed to the adapter as (id, station name) pairs, with ids starting at zero in list
     * order. It is null until the first successful fetch, which is why setupListRecyclerView
     * checks it before sizing the list.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private DragListView mDragListView;
    /**
     * Guards initSelector so the tab listeners are installed only once per fragment instance, even
     * though onResume runs every time the page comes back.
     */
    private boolean selectorListenersSet = false;
    SavedPlaylistRadioStationsAdapter adapter;
    /**
     * Read from the "viewType" argument in onCreate; in timeline mode the value 2 selects the
     * full-height draggable list, and any other value selects the list capped at three rows.
     */
    int viewType;
    /**
     * Built in onCreateView before the first setupListRecyclerView call, which attaches it to the
     * list's RecyclerView; each later setup attaches it again.
     */
    ItemTouchHelper itemTouchHelper;

    /**
     * Drag directions are 0 and the only swipe direction is LEFT, so this callback cannot reorder
     * rows and a row can only be swiped leftward.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses any move; with no drag directions enabled this is not
            // expected to be reached.
            return false;
        }

        // Shows the delete confirmation as a short, centred toast with a custom inflated layout.
        // It takes the activity as a parameter so the success callback can pass one it has already
        // checked for null.
        public void displayDeletedToast(android.app.Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_deleted, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The swiped station is captured before the asynchronous delete so the callbacks act on
            // the row that was actually swiped.
            final int swipedPosition = viewHolder.getAdapterPosition();
            if (swipeDir == ItemTouchHelper.LEFT) {
                // The model is looked up by its position at swipe time. The callbacks below keep
                // this object rather than the position, because the list may have shifted by the
                // time the server answers.
                final SavedTrackModel swipedModel = stationModels.get(swipedPosition);
                // Delete the swiped station
                Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_REC_ENG_STATION, swipedModel.getGuid(), "savedRecommenderEngineStation", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void networkUnavailable() {
                        baseActivity.setNetworkStatus(false);
                        // The swipe has already moved the row out of view while the station still
                        // exists, so the same model is handed to restoreRow.
                        restoreRow(stationModels, swipedModel, mDragListView, adapter);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String errorMessage) {
                        logger.error(errorMessage);
                        restoreRow(stationModels, swipedModel, mDragListView, adapter);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // getActivity() can be null if the fragment was detached while the delete
                        // was in flight, so the toast is shown only when an activity exists; the
                        // list and model are updated either way.
                        android.app.Activity current = SavedPlaylistRadioStationsFragment.this.getActivity();
                        if (current != null) {
                            displayDeletedToast(current);
                        }
                        // The adapter row and the model are removed at the same index so that
                        // later positions still line up for further swipes.
                        int index = stationModels.indexOf(swipedModel);
                        // indexOf returns -1 when the model is no longer in the list, and in that
                        // case nothing is removed.
                        if (index >= 0) {
                            adapter.removeItem(index);
                            stationModels.remove(index);
                            // Row ids index stationModels, so they are renumbered to match it.
                            renumberRows(mItemArray, adapter);
                        }
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        // An expired sneak peek is passed to the activity, and the list is left
                        // untouched.
                        baseActivity.sneakPeekExpired();
                    }
                }, 0);


            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // The icon size comes from the row height: width is a third of it, so a 210 px row
                // gives 70.
                float height = (float) viewHolder.itemView.getBottom() - (float) viewHolder.itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));
                    // The background runs leftward from the row's right edge by the swipe
                    // distance, so it widens as the row slides; a dX of 0 or more draws nothing.
                    RectF background = new RectF((float) viewHolder.itemView.getRight() + dX, (float) viewHolder.itemView.getTop(), (float) viewHolder.itemView.getRight(), (float) viewHolder.itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    // The icon box sits one width in from the right edge and one width in from the
                    // top and bottom. For a 210 px row ending at x=1080, it spans x 940 to 1010
                    // across the middle 70 px of the height, a 70 by 70 square.
                    RectF icon_dest = new RectF((float) viewHolder.itemView.getRight() - 2 * width, (float) viewHolder.itemView.getTop() + width, (float) viewHolder.itemView.getRight() - width, (float) viewHolder.itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                }
            }
            // The super call still applies the default swipe translation of the row over the drawn
            // background.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    public SavedPlaylistRadioStationsFragment()
    {
        // Required
    }

    /**
     * Wires the saved-page selector. The tracks, albums and stations tabs each replace the
     * playlist_fragment container with their own fragment, passing the nav bar and
     * fromSavedPage=true.
     */
    private void initSelector()
    {
        if(!selectorListenersSet)
        {
            aq.id(R.id.savedTracks).getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SavedPlaylistTracksFragment fragment = new SavedPlaylistTracksFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));

                    Bundle args = new Bundle();
                    args.putBoolean("fromSavedPage", true);
                    fragment.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(
                            R.id.playlist_fragment, fragment)
                            .commit();
                }
            });

            aq.id(R.id.savedAlbums).getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SavedPlaylistAlbumsFragment fragment = new SavedPlaylistAlbumsFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));

                    Bundle args = new Bundle();
                    args.putBoolean("fromSavedPage", true);
                    fragment.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(
                            R.id.playlist_fragment, fragment)
                            .commit();
                }
            });

            aq.id(R.id.savedStations).getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SavedPlaylistStationsFragment fragment = new SavedPlaylistStationsFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));

                    Bundle args = new Bundle();
                    args.putBoolean("fromSavedPage", true);
                    fragment.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(
                            R.id.playlist_fragment, fragment)
                            .commit();
                }
            });

            // This page's own tab has its listener removed, so tapping it does nothing.
            aq.id(R.id.savedRadioStations).getView().setOnClickListener(null);

            // The performers tab gets a listener only if offline mode is off at the first call,
            // and that fragment is given no arguments, unlike the other three.
            if(!Managers.getOfflineModeManager().isOfflineModeEnabled())
            {
                aq.id(R.id.savedPerformers).getView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        SavedPlaylistPerformersFragment fragment = new SavedPlaylistPerformersFragment();
                        fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));

                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(
                                R.id.playlist_fragment, fragment)
                                .commit();
                    }
                });
            }

            selectorListenersSet = true;
        }
    }

    /**
     * Returns a fresh fragment with no arguments, so onCreate leaves viewType at 0 and the
     * capped-list branch applies in timeline mode.
     */
    public static ListFragment newInstance() {
        return new SavedPlaylistRadioStationsFragment();
    }

    /**
     * Receives the list already reversed by the fetch callback. The copy keeps the caller's list
     * separate, and ids 0..n-1 follow list order, so three stations get ids 0, 1 and 2.
     */
    private void populateMenuList(ArrayList<SavedTrackModel> stationModels)
    {
        this.stationModels = new ArrayList<>(stationModels);

        mItemArray = new ArrayList<>();

        for(int i=0; i<stationModels.size(); i++)
        {
            mItemArray.add(new Pair<>((long) i, stationModels.get(i).getName()));
        }

        // Rebuilds the adapter around the new rows before queuing the tutorial, which needs
        // laid-out rows to point at.
        setupListRecyclerView();
        showOrientation();
    }

    @Override
    public void onActionClicked(View view)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Mark this fragment as having its own options menu.
        setHasOptionsMenu(true);

        // With no arguments viewType stays 0; with arguments but no "viewType" key it becomes 1;
        // both values take the capped-list path.
        if(getArguments() != null)
        {
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    /**
     * Builds a new adapter over mItemArray on every call. It therefore runs once with null rows
     * from onCreateView and again after each successful fetch. Drag is switched off here and
     * switched back on only for viewType 2 in timeline mode.
     */
    private void setupListRecyclerView()
    {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SavedPlaylistRadioStationsAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, SavedPlaylistRadioStationsFragment.this);
        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setDragEnabled(false);
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());
        ((SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // Sizing happens only in timeline mode once rows exist; in classic mode the list keeps the
        // height from its layout.
        if(mItemArray != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE)
        {
            ViewGroup.LayoutParams params = mDragListView.getLayoutParams();
            // Converts 70 dp to pixels and rounds: at density 2.0, 70*2+0.5 = 140.5, which
            // truncates to 140 px per row.
            int height = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5);

            if(viewType == 2)
            {
                aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);

                // Sized for every row, so 5 rows at 140 px give 700 px, and with scrolling off all
                // rows are shown on the page.
                params.height = height * mItemArray.size();

                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            }
            else
            {
                // At most three rows show: 5 rows give 420 px with the load-more view shown, while
                // 2 rows give 280 px with it hidden.
                if(mItemArray.size() >= 3)
                {
                    params.height = height * 3;
                    aq.id(R.id.history_load_more).getView().setVisibility(View.VISIBLE);
                }
                else
                {
                    params.height = height * mItemArray.size();
                    aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                }

                // Scrolling is off in both branches, so the fixed height decides how many rows are
                // visible.
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }

            mDragListView.setLayoutParams(params);

            // The old drawable is cleared before the same background is loaded again.
            if(aq.id(R.id.historyImageBackground).getImageView().getDrawable() != null)
            aq.id(R.id.historyImageBackground).getImageView().setImageDrawable(null);

            aq.id(R.id.historyImageBackground).image(R.drawable.history_background);

            // The background takes history_view's current height, which reads 0 if that view has
            // not been laid out yet.
            aq.id(R.id.historyImageBackground).height(aq.id(R.id.history_view).getView().getHeight());
            aq.id(R.id.historyImageBackground).visibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_saved_playlist_radio_stations, container, false);
        aq = new AQuery(getActivity());
        baseActivity = (BaseActivity) getActivity();
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        DragListView.DragListListener mDragListListener = new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

            }
        };

        mDragListView.setDragListListener(mDragListListener);

        // navBarView is inherited and may be null; the AQuery wrapper is built regardless, but the
        // nav bar is changed only when it exists and the classic view mode is active.
        AQuery navBarQuery = new AQuery(navBarView);

        // Must exist before setupListRecyclerView runs at the end of this method, because that
        // call attaches it.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC && navBarView != null)
        {
            navBarQuery.id(R.id.navBarTitle).text(getString(R.string.saved));
            navBarQuery.id(R.id.navBarBackImage).image(R.drawable.back);
            navBarQuery.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBarQuery.id(R.id.navBarActionImage).image(R.drawable.menu);
            navBarQuery.id(R.id.navBarActionButton).visibility(View.VISIBLE);


            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    baseActivity.onBackPressed();
                }
            });


            // link to Menu Activity Page
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(),  MenuActivity.class);
                    baseActivity.startActivity(intent);
                }
            });

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_my_playlists);
        }

        // The loading overlay is shown before the fetch starts; the success and failure callbacks
        // hide it only if it is still visible.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1, 200, "");

        Managers.getSavedPlaylistManager().getSavedPlaylistRecommenderEngineStations(new SavedPlaylistManager.SavedPlaylistRecommenderEngineStationsResponseListener() {
            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onSavedPlaylistResponseListenerFailure(String error) {
                logger.error(error);

                if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }
            }

            @Override
            public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedTrackModel> stationModels) {
                if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }

                // Reversed in place, so the manager's list is reordered as well before
                // populateMenuList copies it.
                if (stationModels.size() > 0) {
                    // Reverse the order of the returned stations.
                    Collections.reverse(stationModels);

                    populateMenuList(stationModels);
                    baseActivity.setNetworkStatus(true);
                    aq.id(R.id.empty_playlist).visibility(View.GONE);
                } else {
                    // With no stations the empty-playlist view is shown and populateMenuList is
                    // not called, so stationModels stays null.
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }
        }, 0);

        // Sets the list up straight away with mItemArray still null, so the list exists before the
        // fetch answers; the success path builds it again with rows.
        setupListRecyclerView();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The selector is wired on resume rather than in onCreateView, and the flag inside
        // initSelector stops repeat resumes from adding the listeners again.
        initSelector();
    }

    private void showOrientation()
    {
        // Does nothing once the delete tutorial is recorded as shown in preferences.
        if(Managers.getPreferencesManager().getOrientationLeftDeleteShown()) return;

        final DragListView dragListView = mDragListView;
        dragListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // remove listener so it only fires once
                dragListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // only show the tutorial once a row has been laid out
                if(dragListView.getRecyclerView().getChildCount() > 0)
                {
                    // The delete tutorial points at the first visible row with a left-swipe hint.
                    // When it is dismissed, the hold-options tutorial follows unless it was
                    // already shown, and that flag is then set either way.
                    TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener()
                    {
                        @Override
                        public void onDismissed()
                        {
                            if(!Managers.getPreferencesManager().getOrientationHoldOptionsShown())
                            {
                                TutoShowcase.from(getActivity())
                                        .setContentView(R.layout.orientation_options_overlay)
                                        .withDismissView(R.id.txtGotIt)
                                        .on(dragListView.getRecyclerView().getChildAt(0))
                                        .addRoundRect()
                                        .show()
                                        .onClickContentView(R.id.orientationOverlayContainer, null);
                            }

                            Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                        }
                    }).setContentView(R.layout.orientation_delete_overlay).withDismissView(R.id.txtGotIt).on(dragListView.getRecyclerView().getChildAt(0)).addRoundRect().on(dragListView.getRecyclerView().getChildAt(0)).displaySwipableLeft().show().onClickContentView(R.id.orientationOverlayContainer, null);

                    // The flag is set only when a row existed, so if no children were laid out the
                    // next populateMenuList tries again.
                    Managers.getPreferencesManager().setOrientationLeftDeleteShown();
                }
            }
        });
    }

    /**
     * stationPosition indexes stationModels, which matches the adapter row order; it needs a prior
     * successful fetch, since stationModels is null until then. The station's name and guid go to
     * the recommender-engine track manager along with baseActivity.
     */
    public void playStation(int stationPosition)
    {
        // Start playing the selected station
        Managers.getRecommenderEngineAudioTrackManager().startPlaylist(baseActivity, stationModels.get(stationPosition).getName(), stationModels.get(stationPosition).getGuid(),
                new AudioTrackManager.RecommenderEngineAudioTrackLoadedListener()
                {
                    @Override
                    public void networkUnavailable()
                    {
                        baseActivity.setNetworkStatus(false);
                    }

                    @Override
                    public void onRecommenderEngineAudioTrackLoadedFailure(String error)
                    {
                        // A load failure still means the network answered, so the status is set to
                        // available before the error is logged.
                        baseActivity.setNetworkStatus(true);
                        logger.error(error);
                    }

                    @Override
                    public void onRecommenderEngineAudioTrackLoadedSuccess(TrackModel track, int availability)
                    {
                        baseActivity.setNetworkStatus(true);
                    }
                    @Override
                    public void onSneakPeekExpired()
                    {
                        baseActivity.sneakPeekExpired();
                    }
                });
    }

    /**
     * Returns the fragment's own list, not a copy, so callers see rows removed by swipes, and any
     * change they make also reaches playStation.
     */
    public ArrayList<SavedTrackModel> getStations()
    {
        return stationModels;
    }

    /**
     * Drag preview that copies the pressed row's title text, cover drawable and artist text into
     * the drag view.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable icon = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(icon);
            CharSequence artist = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(artist);
        }
    }
}
