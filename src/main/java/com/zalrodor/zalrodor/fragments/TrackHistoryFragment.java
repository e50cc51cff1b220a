/*
 * Shows the user's listening history as a vertical list and saves a track to the saved-track
 * playlist when its row is swiped right. onCreateView inflates the layout, sets up the nav bar in
 * classic view mode, shows a loading overlay and requests the history. The history entries become
 * an array of guids, and their tracks are fetched in one batch. populateMenuList then drops guids
 * with no track, builds the adapter rows and runs the first-run swipe tutorial. songArray, songs
 * and mItemArray share one index order, so an adapter position indexes songArray directly for
 * saving and for playSong. In timeline view mode the list does not scroll; its height is fixed
 * from the row count.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.GetSongManager;
import com.zalrodor.components.managers.HistoryManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.TrackHistoryModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.TrackHistoryAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackHistoryFragment extends BaseFragment {
    /**
     * Creates the fragment with no arguments, so onCreate never reads viewType and it keeps its
     * field default of 0, which setupListRecyclerView treats like any value other than 2.
     */
    public static ListFragment newInstance() {
        return new TrackHistoryFragment();
    }

    private static final Logger logger = LoggerFactory.getLogger(TrackHistoryFragment.class.getSimpleName());

    private DragListView mDragListView;
    /**
     * Adapter rows: each pair holds the row's index into songArray and the track name shown for
     * it.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    private int playlistId;
    /**
     * Track guids in history order; populateMenuList trims it to guids that resolved to a track,
     * so it stays index-aligned with the adapter rows.
     */
    private String songArray[];
    /**
     * TrackModels in the same order as songArray; null until the batch song request succeeds.
     */
    private ArrayList<TrackModel> songs;
    /**
     * Set in onCreateView; the network and expiry callbacks use it to report status, so it must be
     * assigned before any request is started.
     */
    BaseActivity baseActivity;
    private View view;
    TrackHistoryAdapter trackHistoryAdapter;
    ItemTouchHelper itemTouchHelper;
    private AQuery aq;
    /**
     * Read from the "viewType" argument (default 1 when arguments exist); the value 2 makes
     * setupListRecyclerView show every row at full height instead of capping at three.
     */
    int viewType;

    /**
     * swipe right to save a track
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false means no move is ever accepted through this callback.
            return false;
        }

        /**
         * save the song to the my songs when swiped
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position indexes songArray directly, which relies on populateMenuList keeping
            // songArray aligned with the adapter rows.
            int position = viewHolder.getAdapterPosition();
            if(direction == ItemTouchHelper.RIGHT) {
                //redraw the swiped item in place
                trackHistoryAdapter.notifyItemChanged(position);
                // Wraps the one swiped guid in an array because addSavedPlaylistItems takes a
                // batch of guids.
                String[] selectedSong = {songArray[position]};
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", selectedSong, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void networkUnavailable() {
                        baseActivity.setNetworkStatus(false);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // The request is asynchronous, so the fragment may be detached by the time
                        // it succeeds; the toast is only shown while an activity is still
                        // attached.
                        Activity activity = getActivity();
                        if (activity != null) {
                            displaySavedToast(activity);
                        }
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String errorMessage) {
                        logger.error(errorMessage);
                    }
                }, 0);
            }
        }

        /**
         * method used to display the toast within the device
         */
        public void displaySavedToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflates the custom toast_saved layout; the toast is shown centered on screen for
            // the short duration rather than with the default text style.
            View layout = inflater.inflate(R.layout.toast_saved, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                float dY, int actionState, boolean isCurrentlyActive) {
            // Custom painting happens only while swiping; drags and idle states fall straight
            // through to the default drawing.
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                View itemView = viewHolder.itemView;
                // Icon geometry comes from the row height: the icon side is a third of the height
                // and is inset by that same third, e.g. a 90px row gives width 30, so the icon
                // spans left+30 to left+60 and top+30 to bottom-30, a 30x30 square centred
                // vertically.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();
                RectF icon_dest;
                Bitmap icon;
                // A rightward drag (dX >= 0) paints the uncovered strip from the row's left edge
                // out to dX with the save icon. A leftward drag paints the strip from right+dX to
                // the right edge with the trash icon in a different color.
                if (dX >= 0) {
                    p.setColor(Color.parseColor("#3e65cc"));
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    // The icon bitmap is decoded from resources on every draw pass during the
                    // swipe.
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
                    icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width,
                            (float) itemView.getLeft() + 2*width, (float) itemView.getBottom() - width);
                } else {
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(),
                            (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    icon_dest = new RectF((float) itemView.getRight() - 2*width, (float) itemView.getTop() + width,
                            (float) itemView.getRight() - width,(float)itemView.getBottom() - width);
                }
                // A null source rectangle draws the whole bitmap scaled into icon_dest.
                c.drawBitmap(icon, null, icon_dest, p);
            }
            // The default implementation translates the row by dX, which uncovers the background
            // and icon painted above.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    private void populateMenuList(Map<String, TrackModel> songGuidToTrackMap) {

        // keep only the guids that have a matching track
        if (songGuidToTrackMap.size() != songArray.length){ // true when at least one guid does not have a corresponding track
            // Example: songArray [a, b, c] with a map holding only a and c gives sizes 2 and 3, so
            // songArray becomes [a, c]; rows, swipes and playback then all use the shortened
            // array.
            List<String> correctArray = new ArrayList<String>();
            for (String songGuid : songArray) {
                if (songGuidToTrackMap.containsKey(songGuid)) {
                    correctArray.add(songGuid);
                }
            }
            songArray = correctArray.toArray(new String[correctArray.size()]);
        }

        mItemArray = new ArrayList<>();
        songs = new ArrayList<>();
        // create a list of songs
        for (int index = 0; index < songArray.length; index++) {
            songs.add(songGuidToTrackMap.get(songArray[index]));
            // map the index of each known track to its name
            if (songGuidToTrackMap.get(songArray[index]) != null) {
                mItemArray.add(new Pair<>((long) index, songGuidToTrackMap.get(songArray[index]).getName()));
            }
        }

        // Rebuilds the adapter now that mItemArray holds real data, then tries the tutorial, which
        // needs rows to exist.
        setupListRecyclerView();
        showOrientation();
    }

    /**
     * Sets up the list adapter and sizes the list for the current view mode.
     */
    private void setupListRecyclerView() {
        // Runs twice per view: once from onCreateView before data arrives, and again from
        // populateMenuList; each pass installs a fresh layout manager and adapter.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));

        trackHistoryAdapter = new TrackHistoryAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(trackHistoryAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setDragEnabled(false);
        // ItemTouchHelper ignores a repeat attach to the same RecyclerView, so the second setup
        // pass does not register the swipe handling twice.
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());

        // The null check skips sizing on the first pass from onCreateView, when no rows exist yet;
        // classic view mode never resizes the list.
        if (mItemArray != null && Managers.getHomeViewManager().getViewMode()==HomeViewManager.VIEW_TIMELINE) {
            ViewGroup.LayoutParams layoutParams = mDragListView.getLayoutParams();
            Resources r = PartnerApplication.getContext().getResources();
            // Converts 70dp to pixels for one row, rounding to nearest: at density 2.0, 70 * 2.0 +
            // 0.5 = 140.5 truncates to 140px.
            int px = (int) (70 * r.getDisplayMetrics().density + 0.5);
            // viewType 2 sizes the view to hold every row, so it never needs to scroll, hides the
            // load-more control and allows dragging.
            if(viewType == 2) {
                aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                layoutParams.height = px * mItemArray.size();
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            } else {
                // Otherwise the list is capped at three rows: 5 rows at 140px gives 420px with
                // load-more visible, while 2 rows gives 280px with it hidden; exactly 3 rows still
                // shows load-more.
                if (mItemArray.size() >= 3) {
                    layoutParams.height = px * 3;
                    aq.id(R.id.history_load_more).getView().setVisibility(View.VISIBLE);
                } else {
                    layoutParams.height = px * mItemArray.size();
                    aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                }
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }
            mDragListView.setLayoutParams(layoutParams);

            // The previous background drawable is cleared before the resource is loaded again on
            // each setup pass.
            if(aq.id(R.id.historyImageBackground).getImageView().getDrawable() !=null) {
                aq.id(R.id.historyImageBackground).getImageView().setImageDrawable(null);
            }

            aq.id(R.id.historyImageBackground).image(R.drawable.history_background);
            // Matches the background image to history_view's current measured height at the time
            // this runs.
            aq.id(R.id.historyImageBackground).height(baseActivity.findViewById(R.id.history_view).getHeight());
            aq.id(R.id.historyImageBackground).visibility(View.VISIBLE);
        }
    }

    /**
     * Shows the swipe-to-save tutorial overlay once.
     */
    private void showOrientation(){
        // Show a tutorial if we've not shown it before
        if (Managers.getPreferencesManager().getOrientationRightSaveShown())
            return;

        //we need to wait until views are drawn
        final DragListView listView = mDragListView;
        // Waits for the next layout pass so the RecyclerView has bound its first row, which the
        // overlay is anchored to.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the tutorial check runs once per registration
                // instead of on every layout.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // With no rows there is nothing to anchor to; the shown flag is then left unset,
                // so a later populateMenuList can try again.
                if (listView.getRecyclerView().getChildCount() > 0) {
                        TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener() {

                            @Override
                            public void onDismissed() {
                                // After the swipe tutorial is dismissed, the hold-options overlay
                                // is chained on the same first row, but only if it has not been
                                // shown before.
                                if (!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {
                                    TutoShowcase.from(getActivity())
                                            .setContentView(R.layout.orientation_options_overlay)
                                            .withDismissView(R.id.txtGotIt)
                                            .on(listView.getRecyclerView().getChildAt(0))
                                            .addRoundRect()
                                            .show().onClickContentView(R.id.orientationOverlayContainer, null);
                                }
                                // Marked shown even when the overlay was skipped, so it never
                                // appears on later dismissals.
                                Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                            }
                        }).setContentView(R.layout.orientation_save_overlay)
                                .withDismissView(R.id.txtGotIt)
                                .on(listView.getRecyclerView().getChildAt(0)).addRoundRect()
                                .on(listView.getRecyclerView().getChildAt(0))
                                .displaySwipableRight()
                                .show().onClickContentView(R.id.orientationOverlayContainer, null);
                    // Marked right after the overlay is requested, not on dismissal, so leaving
                    // the screen mid-tutorial does not bring it back.
                    Managers.getPreferencesManager().setOrientationRightSaveShown();
                }
            }
        });
    }

    /**
     * Returns the list built by populateMenuList; null until the batch song request succeeds, and
     * it may hold null entries.
     */
    public ArrayList<TrackModel> getSongs() {
        return songs;
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if(getArguments() != null) {
            // Only read when arguments exist; fragments from newInstance keep the field's default
            // of 0.
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_track_history, container, false);
        aq = new AQuery(getActivity(), view);

        // Cast without a check: the host activity must be a BaseActivity, since every callback
        // below reports through it.
        baseActivity = (BaseActivity) getActivity();
        // Created once per view and attached to the list in setupListRecyclerView.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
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

        // The nav bar is only customised in classic view mode and only when navBarView exists.
        AQuery navBar = new AQuery(navBarView);

        if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC && navBarView != null)
        {
            navBar.id(R.id.navBarTitle).text(getString(R.string.listening_history));
            navBar.id(R.id.navBarBackImage).image(R.drawable.back);
            navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBar.id(R.id.navBarActionImage).image(R.drawable.menu);
            navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // The action button opens MenuActivity as a new activity on top of this one.
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_history);
        }

        //show loading screen
        ((BaseActivity) this.getActivity()).animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1, 200, "");

        //fetch the list of tracks that need to be populated into the history
        Managers.getHistoryManager().getTrackHistory(1, 100, new HistoryManager.TrackHistoryResponseListener() {
            // Most response paths first hide the loading overlay if it is still visible; the
            // visibility check keeps it from being animated out twice when the outer and inner
            // callbacks both try.
            @Override
            public void onTrackHistoryResponseListenerSuccess(int pageNum, ArrayList<TrackHistoryModel> tracks, int totalEntries, int pageSize) {
                //hide loading screen
                if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                            aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }

                // An empty history skips the song request and shows the empty-playlist view.
                if(tracks.size() > 0) {
                    //fetch track data for the provided track guids in the history
                    songArray = Managers.getHistoryManager().convertHistoryTracksToGuidArray(tracks);

                    // songArray is assigned before this request so that populateMenuList can
                    // filter it against the returned guid-to-track map.
                    Managers.getSongManager().getMultipleSongsByGuid(songArray, new GetSongManager.GetSongResponseListener() {
                        @Override
                        public void onGetSongResponseListenerSuccess(TrackModel track) {
                        }

                        @Override
                        public void onGetSongResponseListenerSuccess(Map<String, TrackModel> songs) {
                            //hide loading screen
                            if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                        aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                            }
                            populateMenuList(songs);
                            // The empty view is shown after populating, so a map with no tracks
                            // gives an empty list plus the empty-playlist message.
                            if(songs.size() == 0)
                                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                            baseActivity.setNetworkStatus(true);
                        }

                        @Override
                        public void onGetSongResponseListenerFailure(String errorMessage) {
                            logger.error(errorMessage);
                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                            //hide loading screen
                            if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                        aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                            }
                        }

                        @Override
                        public void networkUnavailable() {
                            if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                        aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                            }
                            baseActivity.setNetworkStatus(false);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            baseActivity.sneakPeekExpired();
                        }
                    }, 0);
                }
                else {
                    //hide loading screen
                    if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                    }
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }
                // Reports the network as up for both the empty and non-empty history, even while
                // the inner song request is still pending.
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void networkUnavailable() {
                if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                            aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }

            @Override
            public void onTrackHistoryResponseListenerFailure(String errorMessage) {
                logger.error(errorMessage);
                //hide loading screen
                if(aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                            aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                }
                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
            }
        }, 0);

        // Runs before any data arrives so the list has an adapter and swipe handling right away;
        // populateMenuList repeats this once the tracks load.
        setupListRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts playback from the given adapter position using the whole trimmed guid array as the
     * queue, so the position must come from the same alignment populateMenuList set up.
     */
    public void playSong(int position) {
        String playlistName = getContext().getString(R.string.tracks);
        String playlistTitle = getContext().getString(R.string.listening_history);
        CPAudioTrackManager.playTrack(getActivity(), this.songArray, null, position, playlistName, playlistTitle,
                playlistId);
    }

    /**
     * Builds the floating view shown while a row is dragged by copying the pressed row's title,
     * cover image and artist into the drag view, so both layouts must contain the text, coverImage
     * and text_artist ids.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable imageDrawable = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(imageDrawable);
            CharSequence text_artist = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(text_artist);
        }
    }
}
