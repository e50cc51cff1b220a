/*
 * Shows the user's recently played tracks as a list: swiping a row right saves that track, and a
 * row position can be passed to playback. On view creation it shows a loading overlay and asks the
 * recent-track manager for recent entries. It turns those entries into a guid array, fetches the
 * matching tracks and hands them to populateMenuList, which rebuilds the adapter through
 * setupListRecyclerView. songArray is the shared state, and its order must match the adapter rows,
 * because the swipe callback and playSong both index into it by row position. The layout depends
 * on the home view mode: classic mode wires a navigation bar and text tabs, while timeline mode
 * wires selector tabs and a list collapsed to three rows that a load-more control expands. After
 * each list setup, a one-time tutorial overlay may be shown on the first row.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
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
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RecentTrackManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.RecentTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.RecentTrackAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apart from swipeCallback, no field gets a value at construction; the others are filled in
 * onCreate, onCreateView or the fetch callbacks, so they stay null until then.
 */
public class RecentTrackFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(RecentTrackFragment.class.getSimpleName());
    private View view;
    /**
     * Track guids in display order: row position N in the list is songArray[N], and the swipe
     * handler and playSong rely on that. It stays null until the recent-track fetch returns a
     * non-empty list.
     */
    private String[] songArray;
    private AQuery aq;
    BaseActivity baseActivity;
    /**
     * Adapter data, with one pair per row holding the row index as a long id and the track name.
     * It is null until populateMenuList runs, and setupListRecyclerView uses that null to skip its
     * sizing step.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Display mode of the timeline list. The value 2 shows every row; any other value shows at
     * most three rows plus the load-more control. Other values include the default of 1 read from
     * arguments, or 0 when no arguments were given.
     */
    int viewType;
    RecentTrackAdapter recentTrackAdapter;

    private DragListView mDragListView;
    /**
     * Built in onCreateView from swipeCallback and attached to the inner RecyclerView each time
     * setupListRecyclerView rebuilds the adapter.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Allows right swipes only and no drag directions, so ItemTouchHelper never starts a reorder;
     * drag reordering, when it is enabled, belongs to DragListView itself.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            final int swipePosition = viewHolder.getAdapterPosition();
            // swipe to the right saves the track
            if(direction == ItemTouchHelper.RIGHT) {
                // After a swipe, ItemTouchHelper leaves the row swiped off screen. Notifying the
                // change rebinds the row so it slides back into place, because saving does not
                // remove it from the recent list.
                recentTrackAdapter.notifyItemChanged(swipePosition);
                // The row position maps straight to a guid because populateMenuList keeps
                // songArray aligned with the adapter rows. Only this one track is sent, as a
                // track-type item under the name "savedTrack".
                String[] selected = new String[] {songArray[swipePosition]};
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", selected, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // The reply can arrive after the fragment has left its activity, so the
                        // toast is shown only while an activity is still attached.
                        Activity activity = RecentTrackFragment.this.getActivity();
                        if (activity != null) {
                            displaySavedToast(activity);
                        }
                        // Uses the baseActivity field captured in onCreateView, so the network
                        // indicator is updated even when no toast was shown.
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String error) {
                        // A failed save is only logged; the user sees no toast.
                        logger.error(error);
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
            }
        }

        // Builds a custom toast from the toast_saved layout and shows it centred on screen for the
        // short duration.
        public void displaySavedToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_saved, (ViewGroup)activity.findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        // While a row is being swiped, paints a coloured strip and an icon behind it, then lets
        // the superclass draw the moved row over them.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // The icon size and its margins are a third of the row height. For a 90 px row the
                // icon is 30 px square, inset 30 px from the edge and from the top and bottom, so
                // it sits centred vertically.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                if (dX < 0) {
                    Paint p = new Paint();
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(RecentTrackFragment.this.getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                } else {
                    Paint p = new Paint();
                    p.setColor(Color.parseColor("#3e65cc"));
                    // The strip runs from the row's left edge to dX, so it widens as the row
                    // slides right and uncovers the save icon.
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(RecentTrackFragment.this.getResources(), R.drawable.save);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft()+ 2 * width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                }
            }
            // Called after the background is drawn so the translated row view lands on top of it;
            // without this call the row would not move under the finger.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false rejects any move ItemTouchHelper reports, which keeps reordering out
            // of this callback.
            return false;
        }

    };
    /**
     * TrackModels in the same order as songArray and mItemArray, rebuilt by populateMenuList.
     * getSongs returns this field, which is null before the first successful lookup.
     */
    private ArrayList<TrackModel> songs;

    public ArrayList<TrackModel> getSongs() {
        return songs;
    }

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

    public static ListFragment newInstance() {
        return new RecentTrackFragment();
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Reads viewType from the arguments and defaults to 1 when the key is missing. With no
        // arguments at all it stays 0, which setupListRecyclerView treats the same as 1.
        if (getArguments() != null) {
            viewType = getArguments().getInt("viewType", 1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_recent_track, container, false);
        // AQuery bound to the activity, so its id lookups search the whole activity's views, not
        // only this fragment's layout.
        aq = new AQuery(getActivity());
        // This field is set on every view creation. The swipe and network callbacks
        // read it.
        baseActivity = (BaseActivity) getActivity();


        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        // The helper is created here but only attached in setupListRecyclerView, once an adapter
        // has been set.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        // The drag callbacks are empty, so nothing here reorders songArray or songs after a drag.
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }
        });

        //nav bar controls
        if(navBarView != null) {
            // Classic mode: the nav bar given to this fragment gets back and menu actions, and the
            // three text tabs switch between the recent views.
            if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
                navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });

                navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), MenuActivity.class);
                        getActivity().startActivity(intent);
                    }
                });

                AQuery navBarAQ = new AQuery(navBarView);

                navBarAQ.id(R.id.navBarActionText).visibility(View.GONE);
                navBarAQ.id(R.id.navBarActionImage).visibility(View.VISIBLE).image(R.drawable.menu);
                navBarAQ.id(R.id.navBarTitle).text(getString(R.string.recent));
                navBarAQ.id(R.id.navBarBackImage).image(R.drawable.back);
                navBarAQ.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                // Replaces the playlist_fragment container without adding to the back stack, and
                // hands the new fragment the navBar view found through aq.
                view.findViewById(R.id.playlistsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment playlistFragment = new RecentCustomPlaylistFragment();

                        Bundle b = new Bundle();
                        b.putString("currentFragment", "recent");
                        playlistFragment.setArguments(b);

                        ((RecentCustomPlaylistFragment)playlistFragment).setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();
                    }
                });

                view.findViewById(R.id.stationsText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment playlistFragment = new RecentPlaylistFragment();

                        ((RecentPlaylistFragment)playlistFragment).setNavBarControl(aq.id(R.id.navBar).getView());
                        getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, playlistFragment).commit();
                    }
                });

                // Tracks is the tab already being shown, so it gets no click action.
                view.findViewById(R.id.tracksText).setOnClickListener(null);

                aq.id(R.id.backgroundImage).visibility(View.VISIBLE).image(R.drawable.bg_recent);
            }
        }
        // Timeline mode has three selector tabs. Selector 3 stands for this list and is marked
        // blue with no action; selectors 1 and 2 open the other recent views.
        if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
            aq.id(R.id.recent_selector_1).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.recent_selector_1).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putString("currentFragment", "recent");
                    b.putInt("viewType", viewType);
                    Fragment playlistFragment = new RecentCustomPlaylistFragment();
                    ((RecentCustomPlaylistFragment) playlistFragment).setNavBarControl(null);
                    playlistFragment.setArguments(b);

                    // Replaces the whole recent_fragment container and adds the change to the back
                    // stack, so Back returns to this list; the current viewType is forwarded in
                    // the arguments.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.recent_fragment, playlistFragment).addToBackStack("rcpf").commit();
                }
            });

            aq.id(R.id.recent_selector_2).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_inactive));
            aq.id(R.id.recent_selector_2).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putInt("viewType", viewType);
                    Fragment fragment = new RecentPlaylistFragment();
                    ((RecentPlaylistFragment) fragment).setNavBarControl(null);
                    fragment.setArguments(b);

                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.recent_fragment, fragment).addToBackStack("rpf").commit();
                }
            });

            aq.id(R.id.recent_selector_3).getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            aq.id(R.id.recent_selector_3).getView().setOnClickListener(null);

            aq.id(R.id.recent_load_more).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to expanded mode and rebuilds the adapter; setupListRecyclerView
                    // then sizes the list to fit every row and hides this control.
                    viewType = 2;
                    setupListRecyclerView();
                }
            });
        }
        // Shows the loading overlay before the fetch. The success and failure callbacks below hide
        // it again, checking visibility first so it is not animated out twice.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),View.VISIBLE, 1f, 200, "");

        // Data path: recent entries, then their guids, then one batch song lookup, then
        // populateMenuList, which builds the rows and calls setupListRecyclerView again.
        Managers.getRecentTrackManager().getRecentTracks(new RecentTrackManager.RecentTrackResponseListener() {
            @Override
            public void onRecentTrackResponseListenerSuccess(RecentTrackModel recentTrackModel) {
                // The single-model callback only marks the network as up; nothing is shown.
                baseActivity.setNetworkStatus(true);
            }
            @Override
            public void onRecentTrackResponseListenerSuccess(ArrayList<RecentTrackModel> recentTrackModels) {
                // An empty recent list skips the song lookup, hides the overlay and shows
                // empty_playlist. It also appears when the lookup returns no
                // tracks.
                if(recentTrackModels.size() > 0) {
                    // songArray is set here, in the order of the recent entries, before the
                    // lookup; populateMenuList may shorten it later.
                    songArray = Managers.getRecentTrackManager().convertRecentTrackModelToGuidArray(recentTrackModels);
                    Managers.getSongManager().getMultipleSongsByGuid(songArray, new GetSongManager.GetSongResponseListener() {
                        @Override
                        public void onGetSongResponseListenerFailure(String error) {
                            logger.error(error);
                            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),View.GONE, 0f, 200, "");
                            }
                            // A failed lookup leaves the list without rows and shows the
                            // empty-playlist message.
                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                        }

                        @Override
                        public void onGetSongResponseListenerSuccess(TrackModel track) {

                        }

                        @Override
                        public void onGetSongResponseListenerSuccess(Map<String, TrackModel> trackModels) {
                            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                                baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),View.GONE, 0f, 200, "");
                            // populateMenuList runs first, so an empty map still sets the list up
                            // with zero rows before the empty message appears.
                            populateMenuList(trackModels);
                            if (trackModels.size() == 0) {
                                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                            }
                            baseActivity.setNetworkStatus(true);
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
                }
                else {
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),View.GONE, 0f, 200, "");
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }
                // Runs on both branches, including right after the song lookup has only been
                // started.
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onRecentTrackResponseListenerFailure(String error) {

                logger.error(error);
                // A failed recent fetch hides the overlay but does not show empty_playlist.
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),View.GONE, 0f, 200, "");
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
        // Runs regardless of the fetch callbacks. While mItemArray is still null, the adapter is
        // built over null data and the sizing block in setupListRecyclerView is skipped.
        setupListRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts playback of the whole recent list from the given row; trackPosition indexes
     * songArray, so it must be a position in the current list.
     */
    public void playSong(int trackPosition) {
        // Selects which track manager playback goes through before CPAudioTrackManager is asked to
        // play.
        Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER);
        String sourceName = getString(R.string.tracks);
        String itemName = getString(R.string.recent);

        CPAudioTrackManager.playTrack(getActivity(),  songArray, null, trackPosition, sourceName, itemName, -1);
    }

    private void populateMenuList (Map<String,TrackModel> trackModels) {

        // Drops the guids whose track the lookup did not return and keeps the recent order. For
        // example, songArray [a, b, c] with a map holding a and c becomes [a, c]. The filter runs
        // only when the counts differ.
        if (trackModels.size() != songArray.length) {
            ArrayList<String> songList = new ArrayList<>();
            for (String songID : songArray) {
                if (trackModels.containsKey(songID)) {
                    songList.add(songID);
                }
            }
            songArray = songList.toArray(new String[songList.size()]);
        }

        // Both lists are rebuilt, so row i holds (i, name of songArray[i]) and songs.get(i) is
        // that same track. For [a, c] the rows are (0, a's name) and (1, c's name).
        mItemArray = new ArrayList<>();
        songs = new ArrayList<>();
        for (int i = 0; i < songArray.length; i++) {
            songs.add(trackModels.get(songArray[i]));
            mItemArray.add(new Pair<>((long)i, trackModels.get(songArray[i]).getName()));
        }

        setupListRecyclerView();
    }

    /**
     * Rebuilds the list from scratch: a new layout manager and a new adapter over mItemArray, the
     * swipe helper reattached, and drag turned off. Timeline mode then turns drag back on only in
     * the expanded view.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        recentTrackAdapter = new RecentTrackAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(recentTrackAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());
        mDragListView.setDragEnabled(false);


        if(mItemArray != null){
            if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                //setting initial recent fragment sizing
                ViewGroup.LayoutParams layoutParams = mDragListView.getLayoutParams();
                DisplayMetrics displayMetrics = PartnerApplication.getContext().getResources().getDisplayMetrics();
                // Each row is 70 dp, rounded to pixels; at density 2.0 this gives (int)(140 + 0.5)
                // = 140 px.
                int pixelVal = (int) (70 * displayMetrics.density + 0.5);

                if (viewType == 2) {
                    aq.id(R.id.recent_load_more).getView().setVisibility(View.GONE);
                    // With 5 rows at 140 px the list becomes 700 px tall and shows every row
                    // without scrolling itself.
                    layoutParams.height = pixelVal * mItemArray.size();
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(true);
                } else {
                    // Collapsed view: 5 rows give 3 × 140 = 420 px with load-more visible, and 2
                    // rows give 280 px with load-more hidden. Exactly 3 rows still shows
                    // load-more.
                    if(mItemArray.size() >= 3) {
                        layoutParams.height = pixelVal * 3;
                        aq.id(R.id.recent_load_more).getView().setVisibility(View.VISIBLE);
                    }
                    else {
                        layoutParams.height = pixelVal * mItemArray.size();
                        aq.id(R.id.recent_load_more).getView().setVisibility(View.GONE);
                    }
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(false);
                }
                // Setting the params back is what makes the new height take effect.
                mDragListView.setLayoutParams(layoutParams);
                //background image
                if (aq.id(R.id.recentImageBackground).getImageView().getDrawable() != null)
                    ((BitmapDrawable) aq.id(R.id.recentImageBackground).getImageView().getDrawable()).getBitmap().recycle();

                // Each setup call decodes the background again; the previous bitmap is recycled
                // just above, before it is replaced.
                aq.id(R.id.recentImageBackground).image(BitmapFactory.decodeResource(getResources(), R.drawable.recent_background));
                // Matches recent_view's height as it stands at this moment.
                aq.id(R.id.recentImageBackground).height(aq.id(R.id.recent_view).getView().getHeight());
                aq.id(R.id.recentImageBackground).visibility(View.VISIBLE);
            }else if(Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC){
                // Classic mode only reveals title_bar, and only when the layout has one.
                if(aq.id(R.id.title_bar).getView() != null) {
                    aq.id(R.id.title_bar).getView().setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs after every list setup and returns at once when the save tutorial is already marked
        // as shown.
        showOrientation();
    }

    /**
     * Shows a two-step tutorial anchored on the first visible row. The first step is the
     * swipe-right save overlay; when it is dismissed, the hold-options overlay follows if that one
     * has not yet been shown.
     */
    private void showOrientation() {
        if(Managers.getPreferencesManager().getOrientationRightSaveShown()){
            return;
        }

        final DragListView listView = mDragListView;
        // Waits for the next layout pass so the RecyclerView has child views to anchor the overlay
        // to.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //this layout listener gets notified everytime 'visibility' property changes in the whole view hierarchy
                //so, this method can be called several times
                //that's why i remove layout listener as soon as i do what i want
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // When no rows are laid out, nothing is shown and the flag stays unset, so a later
                // setupListRecyclerView call registers the listener again.
                if( listView.getRecyclerView().getChildCount() > 0 ){

                    TutoShowcase.from(getActivity())
                            .setListener(new TutoShowcase.Listener() {
                                @Override
                                public void onDismissed() {
                                    if(!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {
                                        TutoShowcase.from(getActivity())
                                                .setContentView(R.layout.orientation_options_overlay)
                                                .withDismissView(R.id.txtGotIt)
                                                .on(listView.getRecyclerView().getChildAt(0))
                                                .addRoundRect()
                                                .show().onClickContentView(R.id.orientationOverlayContainer, null);
                                    }
                                    // Marked shown on every dismissal of the first overlay,
                                    // whether or not the second overlay was displayed this time.
                                    Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                }
                            })
                            .setContentView(R.layout.orientation_save_overlay)
                            .withDismissView(R.id.txtGotIt)
                            .on(listView.getRecyclerView().getChildAt(0))
                            .addRoundRect()
                            .on(listView.getRecyclerView().getChildAt(0))
                            .displaySwipableRight()
                            .show().onClickContentView(R.id.orientationOverlayContainer, null);
                    // Set as soon as the first overlay is shown, not when it is dismissed, so it
                    // is not offered again even if the user leaves without dismissing it.
                    Managers.getPreferencesManager().setOrientationRightSaveShown();
                }
            }
        });

    }
}
