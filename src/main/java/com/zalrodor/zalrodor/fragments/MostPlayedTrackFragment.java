/*
 * Shows the most played tracks in a DragListView, loaded in two steps: HistoryManager returns
 * play-count models (the call passes 10), these become a GUID array, and GetSongManager resolves
 * the GUIDs into TrackModels. populateMenuList keeps the resolved GUIDs in their original order,
 * so songArray, songs and mItemArray share indices; playSong and the swipe callback rely on that
 * by using a row position as an index into songArray. In timeline mode the list sits under three
 * selector tabs and is sized to three rows or to every row, depending on viewType. Otherwise the
 * nav bar and the text tabs are wired up. Swiping a row right saves that track through
 * SavedPlaylistManager, and a tutorial overlay shown once points at the first row.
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
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.GetSongManager;
import com.zalrodor.components.managers.HistoryManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.MostPlayedTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.MostPlayedTrackAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MostPlayedTrackFragment extends BaseFragment {
    private final static Logger logger = LoggerFactory.getLogger(MostPlayedTrackFragment.class.getSimpleName());
    /**
     * Adapter data: pairs of a row's index in the filtered songArray and the track name, rebuilt
     * by populateMenuList and reused whenever setupListRecyclerView rebuilds the adapter.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * GUIDs in the order history returned them; after populateMenuList it holds only GUIDs that
     * resolved to a TrackModel, so adapter positions index it directly.
     */
    private String[] songArray;
    private View view;
    private DragListView mDragListView;
    private AQuery aq;
    /**
     * Created once in onCreateView from swipeCallback and attached again each time
     * setupListRecyclerView installs a new adapter.
     */
    ItemTouchHelper itemTouchHelper;
    BaseActivity baseActivity;
    /**
     * Replaced on every setupListRecyclerView call; onSwiped refreshes the swiped row through it.
     */
    MostPlayedTrackAdapter adapter;
    /**
     * GUID-to-TrackModel map from the last successful song lookup, kept even when it is empty.
     */
    Map<String, TrackModel> trackMap;
    /**
     * TrackModels in the same order as mItemArray; null until the first successful lookup fills
     * it.
     */
    private ArrayList<TrackModel> songs;

    // View type: 2 shows the whole list, otherwise at most three items are shown
    int viewType;

    /**
     * Returns null if called before populateMenuList has run.
     */
    public ArrayList<TrackModel> getSongs() {
        return songs;
    }

    /**
     * Sets no arguments, so onCreate leaves viewType at its field default of 0, which gives the
     * three-row layout.
     */
    public static ListFragment newInstance() {
        return new MostPlayedTrackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // When arguments exist but lack the key, viewType becomes 1; both 0 and 1 give the
        // collapsed list.
        if (getArguments() != null)
            this.viewType = getArguments().getInt("viewType", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_most_played_track, container, false);
        aq = new AQuery(getActivity());

        baseActivity = (BaseActivity) getActivity();

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // swipeCallback is a field initializer, so it already exists when onCreateView builds the
        // helper from it.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        // The drag callbacks do nothing, so any reordering done in full view changes only what is
        // on screen and is never saved or mirrored into songArray.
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

        // Timeline mode embeds this fragment in the home timeline with selector tabs; the else
        // branch is the standalone screen with a nav bar.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {

            // Selectors 1 and 2 are the inactive tabs; each replaces this fragment in
            // most_played_fragment with a playlist-based most-played view.
            aq.id(R.id.most_played_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.most_played_selector_1).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passes the current viewType on so the other tab opens expanded or collapsed
                    // to match; the back-stack entry lets Back return here.
                    bundle.putInt("viewType", viewType);
                    MostPlayedCustomPlaylistFragment mostPlayedFragment = new MostPlayedCustomPlaylistFragment();
                    mostPlayedFragment.setNavBarControl(null);
                    mostPlayedFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.most_played_fragment, mostPlayedFragment)
                            .addToBackStack("mpcpf")
                            .commit();
                }
            });
            aq.id(R.id.most_played_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.most_played_selector_2).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("viewType", viewType);

                    MostPlayedPlaylistFragment mostPlayedFragment = new MostPlayedPlaylistFragment();
                    mostPlayedFragment.setNavBarControl(null);
                    mostPlayedFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.most_played_fragment, mostPlayedFragment)
                            .addToBackStack("mppf")
                            .commit();
                }
            });
            // Selector 3 is the active tab, so it gets no click handler and the highlight colour.
            aq.id(R.id.most_played_selector_3).getView().setOnClickListener(null);
            aq.id(R.id.most_played_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));

            aq.id(R.id.most_played_load_more).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to full view and rebuilds the adapter from the existing mItemArray,
                    // so this only has rows to show after populateMenuList has filled it.
                    viewType = 2;
                    setupListRecyclerView();
                }
            });

        } else {
            // Nothing in this branch is wired when navBarView is null, so the standalone screen
            // then has no tab or nav-bar handlers.
            if (navBarView != null) {
                navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

                navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MenuActivity.class);
                        getActivity().startActivity(intent);
                    }
                });

                AQuery navBarAQ = new AQuery(navBarView);
                navBarAQ.id(R.id.navBarActionText).visibility(View.GONE);

                navBarAQ.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                navBarAQ.id(R.id.navBarActionImage).image(R.drawable.menu);
                navBarAQ.id(R.id.navBarTitle).text(getString(R.string.most_played));
                navBarAQ.id(R.id.navBarBackImage).image(R.drawable.back);
                navBarAQ.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
                aq.id(R.id.backgroundImage).image(R.drawable.bg_most_played);

                // Unlike the timeline selectors, these tabs replace the playlist_fragment
                // container without a back-stack entry and hand the nav bar to the new fragment.
                view.findViewById(R.id.playlistsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostPlayedCustomPlaylistFragment mostPlayedFragment = new MostPlayedCustomPlaylistFragment();
                        mostPlayedFragment.setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, mostPlayedFragment).commit();
                    }
                });

                view.findViewById(R.id.stationsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostPlayedPlaylistFragment mostPlayedFragment = new MostPlayedPlaylistFragment();
                        mostPlayedFragment.setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, mostPlayedFragment).commit();
                    }
                });

                // The tracks tab is the current one, so its click is cleared.
                view.findViewById(R.id.tracksText).setOnClickListener(null);
            }
        }

        // The overlay appears before the request. The success, empty and failure paths hide it
        // only while it is still VISIBLE, which avoids a second fade-out.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0f, 200, "");
        Managers.getHistoryManager().getMostPlayedTracks(10, new HistoryManager.MostPlayedTracksResponseListener() {
            @Override
            public void onMostPlayedTracksResponseListenerSuccess(ArrayList<MostPlayedTrackModel> mostPlayedTrackModelList) {
                // An empty history skips the song lookup and goes straight to the empty-state
                // view.
                if (mostPlayedTrackModelList.size() > 0) {
                    // Kept in a field because populateMenuList filters it and playSong and
                    // onSwiped later index it by row position.
                    songArray = Managers.getHistoryManager().convertMostPlayedTrackModelToGuidArray(mostPlayedTrackModelList);
                    Managers.getSongManager().getMultipleSongsByGuid(songArray, new GetSongManager.GetSongResponseListener() {
                        @Override
                        public void onSneakPeekExpired() {
                            baseActivity.sneakPeekExpired();
                        }

                        @Override
                        public void networkUnavailable() {
                            baseActivity.setNetworkStatus(false);
                        }

                        // Only the map variant applies to a multi-GUID lookup, so the single-track
                        // callback is left empty.
                        @Override
                        public void onGetSongResponseListenerSuccess(TrackModel trackModel) {

                        }

                        @Override
                        public void onGetSongResponseListenerSuccess(Map<String, TrackModel> trackModels) {
                            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                            }
                            // Every returned map is stored, and only a non-empty one builds the
                            // list; an empty map shows the empty-playlist view instead.
                            trackMap = trackModels;
                            if (trackModels.size() > 0) {
                                populateMenuList(trackModels);
                            }
                            if (trackModels.size() == 0) {
                                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                            }
                            baseActivity.setNetworkStatus(true);
                        }

                        @Override
                        public void onGetSongResponseListenerFailure(String errorMessage) {
                            logger.error(errorMessage);
                            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                            }
                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                        }
                    }, 0);
                } else {
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                    }
                }
                // Marks the network as available after any history success, whether or not the
                // song lookup has finished.
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }

            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onMostPlayedTracksResponseListenerFailure(String errorMessage) {
                logger.error(errorMessage);
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                }
            }
        }, 0);

        return view;
    }

    /**
     * Example: songArray [a, b, c, d] with only a, c, d resolved gives size 3 against length 4, so
     * songArray becomes [a, c, d] and mItemArray gets (0, a's name), (1, c's name), (2, d's name).
     * Row 1 then plays or saves c.
     */
    private void populateMenuList(Map<String, TrackModel> trackModels) {
        // Filtering runs only when the counts differ, and it removes GUIDs that did not resolve
        // while keeping the original order.
        if (trackModels.size() != songArray.length) {
            ArrayList<String> songsArrayList = new ArrayList<>();
            for(String song : songArray) {
                if (trackModels.containsKey(song)) {
                    songsArrayList.add(song);
                }
            }
            songArray = songsArrayList.toArray(new String[songsArrayList.size()]);
        }

        mItemArray = new ArrayList<>();
        songs = new ArrayList<>();
        for (int i = 0; i < songArray.length; i++) {
            // After the filter every remaining GUID is normally in the map, so i stays equal to
            // the row's position and to its Pair id.
            if (trackModels.containsKey(songArray[i])) {
                songs.add(trackModels.get(songArray[i]));
                mItemArray.add(new Pair<Long, String>((long) i, trackModels.get(songArray[i]).getName()));
            }
        }

        // The list is installed first so that showOrientation's layout listener has rows to point
        // at.
        setupListRecyclerView();
        showOrientation();
    }

    /**
     * Can run more than once (after the lookup and again from load-more), so each call installs a
     * fresh layout manager and adapter built from mItemArray. The fragment itself is passed to the
     * adapter.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));

        int layoutID = R.layout.custom_playlist_song_item;

        adapter = new MostPlayedTrackAdapter(mItemArray, layoutID, R.id.drag_icon, false, this);

        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        // Dragging is off by default; only the full timeline view turns it on.
        mDragListView.setDragEnabled(false);
        // Re-attaching to the same RecyclerView is a no-op in ItemTouchHelper, so repeated calls
        // do not stack swipe handlers.
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());

        // In timeline mode the list does not scroll by itself, so its height is set to fit exactly
        // the rows meant to show.
        if (mItemArray != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
            ViewGroup.LayoutParams layoutParams = mDragListView.getLayoutParams();
            // Converts 70dp per row to pixels, rounded: at density 2.0, 70*2+0.5 = 140.5 becomes
            // 140 px.
            int adjustedHeight = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5);

            // Full view: the height grows with the row count, e.g. 10 rows at 140 px give 1400 px,
            // and load-more is hidden.
            if (viewType == 2) {
                aq.id(R.id.most_played_load_more).getView().setVisibility(View.GONE);
                layoutParams.height = adjustedHeight * mItemArray.size();
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            }
            else {
                // Collapsed view: 5 rows give 3*140 = 420 px with load-more shown, while 2 rows
                // give 280 px with load-more hidden.
                if (mItemArray.size() >= 3) {
                    layoutParams.height = adjustedHeight * 3;
                    aq.id(R.id.most_played_load_more).getView().setVisibility(View.VISIBLE);
                } else {
                    layoutParams.height = adjustedHeight * mItemArray.size();
                    aq.id(R.id.most_played_load_more).getView().setVisibility(View.GONE);
                }

                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }

            mDragListView.setLayoutParams(layoutParams);

            // This block runs again on load-more, so the bitmap decoded last time is recycled
            // before a new one replaces it.
            if (aq.id(R.id.mostPlayedImageBackground).getImageView().getDrawable() != null) {
                ((BitmapDrawable)aq.id(R.id.mostPlayedImageBackground).getImageView().getDrawable()).getBitmap().recycle();
            }

            aq.id(R.id.mostPlayedImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.most_played_background));
            // Takes most_played_view's height as measured at the moment this runs, so the
            // background matches the section's current size.
            aq.id(R.id.mostPlayedImageBackground).height(aq.id(R.id.most_played_view).getView().getHeight());
            aq.id(R.id.mostPlayedImageBackground).visibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the title, cover image and artist text from the pressed row onto the floating view
     * shown while a row is dragged.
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
            CharSequence textArtist = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(textArtist);
        }
    }

    @Override
    public void onActionClicked(View view) { }

	/**
	 * Switches playback to the custom-playlist track manager, then hands over the whole songArray
	 * with the start position. The position must index songArray, which populateMenuList aligned
	 * with the rows.
	 */
	public void playSong(int position) {
        Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER);
        String caption = getString(R.string.tracks);
        String mostPlayedLabel = getString(R.string.most_played);
        CPAudioTrackManager.playTrack(getActivity(), songArray, null, position, caption, mostPlayedLabel, -1);
	}

    /**
     * The preference flag makes the tutorial appear once; when it is already set the method
     * returns before adding any listener.
     */
    private void showOrientation() {
        if (Managers.getPreferencesManager().getOrientationRightSaveShown()) {
            return;
        }
        final DragListView dragListView = mDragListView;
        // Waits for a layout pass so the RecyclerView has child rows, then removes the listener at
        // once so a single call reacts to only one pass.
        dragListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dragListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The flag is set only when a row existed, so a layout with no children leaves the
                // tutorial for a later call.
                if (dragListView.getRecyclerView().getChildCount() > 0) {
                    TutoShowcase.from(getActivity())
                            .setListener(new TutoShowcase.Listener() {
                                @Override
                                public void onDismissed() {
                                    // Dismissing the first overlay chains a second one about hold
                                    // options, unless that one was already shown; its flag is set
                                    // either way.
                                    if (!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {
                                        TutoShowcase.from(getActivity())
                                                .setContentView(R.layout.orientation_options_overlay)
                                                .withDismissView(R.id.txtGotIt)
                                                .on(dragListView.getRecyclerView().getChildAt(0))
                                                .addRoundRect().show()
                                                .onClickContentView(R.id.orientationOverlayContainer, null);
                                    }
                                    Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                }
                            })
                            .setContentView(R.layout.orientation_save_overlay)
                            .withDismissView(R.id.txtGotIt)
                            .on(dragListView.getRecyclerView().getChildAt(0))
                            .addRoundRect().on(dragListView.getRecyclerView().getChildAt(0)).displaySwipableRight().show().onClickContentView(R.id.orientationOverlayContainer, null);
                    Managers.getPreferencesManager().setOrientationRightSaveShown();
                }
            }
        });
    }

    /**
     * Drag directions are 0 and the only swipe direction is RIGHT, so this helper handles right
     * swipes and never moves rows.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        // Used for drawing icons when user swipes across tracks
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // While swiping, a coloured strip and icon are drawn behind the row; the icon is a
            // square of side height/3, inset by that side. Example: a 210 px row gives width 70,
            // so the save icon spans left+70 to left+140 and top+70 to bottom-70.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();

                // Adjust Image depending upon what swipe direction
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(bitmap, null, icon_dest, p);
                } else {
                    p.setColor(Color.parseColor("#3e65cc"));
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                    c.drawBitmap(bitmap, null, icon_dest, p);
                }
            }
            // The superclass call applies the row's own translation after the background is
            // painted, so the row slides over it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        // Save the swiped track
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The adapter position is used as an index into songArray, which relies on the
            // alignment built by populateMenuList.
            int pos = viewHolder.getAdapterPosition();
            if (swipeDir == ItemTouchHelper.RIGHT) {
                // Rebinds the swiped row so it returns to its place; saving a track does not
                // remove it from this list.
                adapter.notifyItemChanged(pos);
                String[] trackToSave = {songArray[pos]};
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", trackToSave, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }

                    @Override
                    public void networkUnavailable() {
                        baseActivity.setNetworkStatus(false);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // The save can complete after the fragment has detached, when getActivity
                        // returns null, so the toast is shown only while an activity is present.
                        Activity activity = getActivity();
                        if (activity != null) {
                            displaySavedToast(activity);
                        }
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String errorMsg) {
                        logger.error(errorMsg);
                    }
                }, 0);
            }
        }

        // Inflates the saved layout into a custom toast centred on screen for a short duration.
        public void displaySavedToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_saved, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
            Toast customToast = new Toast(activity);
            customToast.setGravity(Gravity.CENTER, 0, 0);
            customToast.setDuration(Toast.LENGTH_SHORT);
            customToast.setView(layout);
            customToast.show();
        }
    };
}
