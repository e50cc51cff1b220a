/*
 * Shows the user's liked tracks in a draggable list that can be filtered by like category, played,
 * shuffled and saved for offline listening. onCreateView sets the default category and calls
 * fetchLikedTracks, which loads grouped liked tracks from LikedTracksManager, or from downloaded
 * tracks when offline mode is on. populateMenuList then filters, sorts and de-duplicates them into
 * three parallel structures (songs, songArray, mItemArray) whose positions match the adapter rows.
 * The swipe callback, shuffle button, offline switch and playSong all read these structures by row
 * position, so populateMenuList rebuilds them together. Category tabs call setLikedCategory and
 * then setupSelector to rebuild the list and redraw the tab overlays.
 */
package com.zalrodor.zalrodor.fragments;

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
import android.os.Handler;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.LikedTracksManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.LikedTrackModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.LikedTracksListAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikedTracksListFragment extends BaseFragment {

    private final static Logger logger = LoggerFactory.getLogger(LikedTracksListFragment.class
            .getSimpleName());
    
    /**
     * Liked tracks as returned by the manager, one inner list per group; the groups are read with
     * the LikedTracksManager KEY_ constants. Kept so a category change can rebuild the list
     * without fetching again.
     */
    ArrayList<ArrayList<LikedTrackModel>> likedTrackGroups;
    /**
     * Lookup from song guid to its model; populateMenuList takes each shown row's model from here
     * rather than from the filtered group lists.
     */
    Map<String, LikedTrackModel> likedTracksByGuid;
    /**
     * One pair per visible row: first is the row's position (0, 1, 2, ...), second is the track
     * name. The adapter is built from it, and the shuffle button plays the position in first.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private String categoryName;
    private DragListView mDragListView;
    private int category, playlistId;
    private AQuery aq;
    private View view;
    /**
     * Guards initSelector, which onResume calls on every resume, so the tab click listeners are
     * registered only once.
     */
    private boolean selectorListenersSet = false;
    BaseActivity activity;
    /**
     * Models of the visible rows in display order; index i matches adapter position i and
     * songArray[i].
     */
    private ArrayList<LikedTrackModel> songs;
    /**
     * Song guids for playback and swipe actions. populateMenuList overwrites positions 0..n-1 with
     * the visible rows in display order, so an adapter position can index it directly.
     */
    private String[] songArray;
    ItemTouchHelper swipeHelper;
    LikedTracksListAdapter adapter;
    /**
     * Swipe-only touch handling: no drag directions and only RIGHT as swipe direction. Swiping a
     * row toggles that single track's download instead of removing the row.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reordering is left to DragListView, so this helper never reports a move.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

            // Position is used as an index into songArray and songs, which populateMenuList keeps
            // aligned with the adapter rows.
            int position = viewHolder.getAdapterPosition();

            if (swipeDir == ItemTouchHelper.RIGHT) {

                // ItemTouchHelper leaves a swiped view translated off screen; notifying a change
                // rebinds the row so it returns to its place in the list.
                adapter.notifyItemChanged(position);

                // A downloaded track is removed from the device, otherwise it gets downloaded
                if (Managers.getOfflineModeManager().getTrack(songArray[position], "liked") != null
                    && Managers.getOfflineModeManager().getTrack(songArray[position], "liked").isDownloaded()) {

                    Managers.getOfflineModeManager().deleteDownloadedTrack(songArray[position], 
                        "liked");

                    displayDeletedToast();

                } else {

                    // The download manager takes TrackModel objects, so a minimal one is built
                    // holding only the guid and the album guid of the swiped row.
                    ArrayList<TrackModel> tracks = new ArrayList<>();
                    TrackModel track = new TrackModel();
                    track.setGuid(songArray[position]);
                    track.setAlbumGuid(songs.get(position).getAlbumGuid());

                    tracks.add(track);

                    Managers.getOfflineModeManager().downloadAudioFiles(activity, 
                        tracks, "liked");
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float 
            dX, float dY, int actionState, boolean isCurrentlyActive) {

             // Draws a colored background and an icon behind the row while it is swiped;
             // super.onChildDraw at the end moves the row itself by dX, so the drawing shows
             // through the gap.
             View itemView = viewHolder.itemView;

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                // Icon side length is a third of the row height. For a 90 px row, iconSize is 30,
                // so the icon spans top+30 to bottom-30 vertically and sits one icon width in from
                // the row edge.
                float iconSize = ((float) itemView.getBottom() - itemView.getTop()) / 3.0F;
                Paint paint = new Paint();

                // Negative dX means the row moves left, so the background fills from right+dX to
                // the right edge with the trash icon near that edge.
                if (dX < 0) {

                    paint.setColor(Color.parseColor("#D32616"));
                    c.drawRect(new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), 
                        (float) itemView.getRight(), (float) itemView.getBottom()), paint);
                    Bitmap trash = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    c.drawBitmap(trash, null, new RectF((float)itemView.getRight()-2*iconSize, 
                        (float)itemView.getTop()+iconSize, (float) itemView.getRight()-iconSize, 
                        (float)itemView.getBottom() - iconSize), paint);

                } else {

                    int position = viewHolder.getAdapterPosition();
                    // getAdapterPosition returns a negative value (NO_POSITION) while the row is
                    // being laid out or removed, and indexing songArray with it would throw.
                    if (position >= 0) {

                        // Background and icon depend on whether the track is already downloaded
                        if (Managers.getOfflineModeManager().getTrack(songArray[position], 
                            "liked") != null
                            && Managers.getOfflineModeManager().getTrack(songArray[position], 
                            "liked").isDownloaded()) {

                            paint.setColor(Color.parseColor("#D32616"));
                            // Right edge of the background is dX itself, so the filled area runs
                            // from the row's left edge to the current swipe distance.
                            c.drawRect(new RectF((float) itemView.getLeft(), (float) itemView.getTop(), 
                                dX, (float) itemView.getBottom()), paint);
                            Bitmap downloaded = BitmapFactory.decodeResource(getResources(), 
                                R.drawable.download_swipe_remove);
                            c.drawBitmap(downloaded, null, new RectF((float)itemView.getLeft()+iconSize, 
                                (float)itemView.getTop()+iconSize, (float) itemView.getLeft()+2*iconSize, 
                                (float)itemView.getBottom() - iconSize), paint);

                        } else {

                            // Blue background with the download icon marks a swipe that will start
                            // a download; the red variant above marks one that will delete the
                            // local copy.
                            paint.setColor(Color.parseColor("#3e65cc"));
                            c.drawRect(new RectF((float) itemView.getLeft(), (float) itemView.getTop(), 
                                dX, (float) itemView.getBottom()), paint);
                            Bitmap downloaded = BitmapFactory.decodeResource(getResources(), 
                                R.drawable.download_swipe);
                            c.drawBitmap(downloaded, null, new RectF((float)itemView.getLeft()+iconSize, 
                                (float)itemView.getTop()+iconSize, (float) itemView.getLeft()+2*iconSize, 
                                (float)itemView.getBottom() - iconSize), paint);
                        }
                    }
                }                
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };    

    /**
     * Toggles the whole list offline: when the count of downloaded liked tracks equals the count
     * of shown songs, every downloaded liked track is deleted; otherwise all shown songs are
     * requested for download. For 5 songs with 5 downloaded, all 5 are deleted; with 3 downloaded,
     * all 5 are passed to downloadAudioFiles.
     */
    private void downloadTracks() {

        ArrayList<OfflineTrackModel> trackList = Managers.getOfflineModeManager()
            .getDownloadedTracks("liked");
        
        // The check compares only counts, not guids, so any equal-sized set of downloads counts as
        // fully downloaded.
        if (trackList != null && !trackList.isEmpty() && trackList.size() == songs.size()) {

            for (OfflineTrackModel track : trackList) {

                Managers.getOfflineModeManager().deleteDownloadedTrack(track.getGuid(), "liked");
            }

            displayDeletedToast();

        } else {

            ArrayList<TrackModel> tracks = new ArrayList<>();
            for (LikedTrackModel track : songs) {

                TrackModel newTrack = new TrackModel();
                newTrack.setGuid(track.getSongGuid());
                newTrack.setAlbumGuid(track.getAlbumGuid());

                tracks.add(newTrack);
            }

            Managers.getOfflineModeManager().downloadAudioFiles(activity, tracks,
                "liked");
        }
    }

    /**
     * Loads liked tracks and builds the list. Online, the result comes back asynchronously through
     * the listener; in offline mode it is built at once from downloaded tracks. Either way, the
     * loading overlay is hidden only if it is still visible.
     */
    private void fetchLikedTracks() {

        // Listeners registered by an earlier load are dropped before a new load starts.
        Managers.getOfflineModeManager().clearDownloadListeners();
        Managers.getOfflineModeManager().clearDeletionListeners();

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {

            Managers.getLikedTracksManager().getLikedTracks(true, new LikedTracksManager.LikedTracksResponseListener() {
                @Override
                public void onLikedTracksResponseListenerSuccess(final ArrayList<ArrayList<LikedTrackModel>> likedTracks) {

                    // Each outcome that ends loading hides the overlay shown by onCreateView.
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                    }

                    // Only the four named groups are checked; if all are empty the empty-playlist
                    // view is shown instead of building the list.
                    if (likedTracks.get(LikedTracksManager.KEY_ARRANGEMENT).size() > 0
                            || likedTracks.get(LikedTracksManager.KEY_PERFORMANCE).size() > 0
                            || likedTracks.get(LikedTracksManager.KEY_MELODY).size() > 0
                            || likedTracks.get(LikedTracksManager.KEY_LYRICS).size() > 0) {

                        // Guids are collected across every group (KEY_ALL); populateMenuList then
                        // rewrites the leading entries in display order for the current category.
                        songArray = Managers.getLikedTracksManager().convertLikedTrackModelToGuidArray(LikedTracksManager.KEY_ALL,
                                likedTracks);

                        if (songArray.length > 0) {
                            Map<String, LikedTrackModel> songsByGuid = Managers.getLikedTracksManager()
                                    .convertLikedTrackModelToLikedTrackModelMap(likedTracks);

                            // Stored so setLikedCategory can rebuild the list for another tab
                            // without a network call.
                            likedTracksByGuid = songsByGuid;
                            likedTrackGroups = likedTracks;

                            // populateMenuList already builds the adapter; setupListRecyclerView
                            // is called once more right after with the same mItemArray.
                            populateMenuList(songsByGuid, likedTracks, category);
                            setupListRecyclerView();

                            if (songsByGuid.size() == 0) {
                                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                            }

                            // The switch state depends on songs, which populateMenuList has just
                            // filled, so this must follow it.
                            initSwitch();

                            // Cached groups let the offline branch below rebuild the list when
                            // there is no network.
                            Managers.getOfflineModeManager().saveAndReplaceOfflineLikedTracks(likedTracks);
                        } else if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                    aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                        }
                    } else {
                        // The empty view is shown after a 100 ms delay, while the loading overlay
                        // fades out over 200 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                            }
                        }, 100);

                        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                    }

                    // Any successful response, even an empty one, marks the network as available.
                    activity.setNetworkStatus(true);
                }

                @Override
                public void onLikedTracksResponseListenerFailure(String error) {
                    logger.error(error);

                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                    }
                }

                @Override
                public void onSneakPeekExpired() {
                    activity.sneakPeekExpired();
                }

                @Override
                public void networkUnavailable() {
                    activity.setNetworkStatus(false);
                }
            }, 0);
        } else {

            if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                        aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
            }

            // Offline, only downloaded liked tracks are listed; they are converted into the same
            // grouped shape the online path returns, so the same helpers can build the list.
            ArrayList<OfflineTrackModel> downloadedLikedTracks = Managers.getOfflineModeManager()
                .getDownloadedTracks("liked");

            // With no downloads, songArray and the list are left as they were and only the empty
            // view is shown.
            if (downloadedLikedTracks.size() > 0) {

                likedTrackGroups = Managers.getOfflineModeManager()
                    .convertOfflineTracksToLikedTracksList(downloadedLikedTracks);
                songArray = Managers.getLikedTracksManager().convertLikedTrackModelToGuidArray(LikedTracksManager.KEY_ALL, likedTrackGroups);
                likedTracksByGuid = Managers.getLikedTracksManager()
                    .convertLikedTrackModelToLikedTrackModelMap(likedTrackGroups);

                populateMenuList(likedTracksByGuid, likedTrackGroups, category);
                setupListRecyclerView();

            } else {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
    }

    /**
     * Wires the five category tabs; each click first changes the category and list, then redraws
     * the tab highlight and title via setupSelector.
     */
    private void initSelector() {

        if(!selectorListenersSet) {

            aq.id(R.id.likedAll).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLikedCategory(LikedTracksManager.KEY_ALL);
                    setupSelector();
                }
            });

            aq.id(R.id.likedArrangement).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLikedCategory(LikedTracksManager.KEY_ARRANGEMENT);
                    setupSelector();
                }
            });

            aq.id(R.id.likedMelody).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLikedCategory(LikedTracksManager.KEY_MELODY);
                    setupSelector();
                }
            });

            aq.id(R.id.likedWords).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLikedCategory(LikedTracksManager.KEY_LYRICS);
                    setupSelector();
                }
            });

            aq.id(R.id.likedPerformance).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLikedCategory(LikedTracksManager.KEY_PERFORMANCE);
                    setupSelector();
                }
            });

            selectorListenersSet = true;
        }
    }

    /**
     * Creates the fragment with no arguments; all state is set up later in onCreateView and
     * fetchLikedTracks.
     */
    public static ListFragment newInstance() {
        return new LikedTracksListFragment();
    }

    /**
     * Rebuilds songs, mItemArray and the leading entries of songArray for one tab, then rebuilds
     * the adapter and may show the first-run tutorial. songArray must already hold at least as
     * many entries as there are distinct guids in the tab, since entries are written by index.
     */
    private void populateMenuList(Map<String, LikedTrackModel> songsByGuid, final ArrayList<ArrayList<LikedTrackModel>>
            allSongs, int currentTab) {
        mItemArray = new ArrayList<>();
        this.songs = new ArrayList<>();

        ArrayList<LikedTrackModel> tabSongs = new ArrayList<>();

        for (int i = 0; i < allSongs.size(); i++) {
            for (int id = 0; id < allSongs.get(i).size(); id++) {

                // KEY_ALL takes every track from every group; other tabs keep tracks whose heart
                // category equals the tab key.
                if (allSongs.get(i).get(id).getHeartCategory() == currentTab || currentTab == LikedTracksManager.KEY_ALL) {
                    tabSongs.add(allSongs.get(i).get(id));
                }
            }
        }

        // Newest likes first
        Collections.sort(tabSongs, new Comparator<LikedTrackModel>() {
            @Override
            public int compare(LikedTrackModel lhs, LikedTrackModel rhs) {
                // Sorts by id descending, as rhs is compared with lhs. Ids 3, 7, 5 come out as 7,
                // 5, 3.
                return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf(lhs.getId()));
            }
        });

        // A guid can appear in several groups when a song is liked for more than one reason; only
        // its first, newest occurrence becomes a row.
        Map<String, Boolean> seenSongs = new HashMap<>();

        long idx = 0;
        for (int i = 0; i < tabSongs.size(); i++) {

            String songGuid = tabSongs.get(i).getSongGuid();

            // Tracks missing from the guid map are skipped and take no index, so positions stay
            // contiguous.
            if (songsByGuid.containsKey(songGuid)) {

                if (!seenSongs.containsKey(songGuid)) {

                    this.songs.add(songsByGuid.get(songGuid));
                    // idx is both the row's stable id for the drag list and its position. For
                    // sorted ids 7 (guid A), 5 (guid B) and 3 (guid A), A gets 0, B gets 1 and the
                    // second A is dropped.
                    mItemArray.add(new Pair<>(idx, songsByGuid.get(songGuid).getName()));
                    seenSongs.put(songGuid, true);

                    this.songArray[(int) idx] = songGuid;
                    idx++;
                }
            }

        }

        setupListRecyclerView();
        showOrientation();

    }

    /**
     * Changes the active tab. The display name for setupSelector is always set, but the list is
     * rebuilt only once data has been loaded; before that, the later fetch uses the new category.
     */
    private void setLikedCategory(int category) {

        this.category = category;

        switch (this.category) {
            case LikedTracksManager.KEY_ALL:
                this.categoryName = getContext().getString(R.string.all);
                break;

            case LikedTracksManager.KEY_ARRANGEMENT:
                this.categoryName = getContext().getString(R.string.arrangement);
                break;

            case LikedTracksManager.KEY_PERFORMANCE:
                this.categoryName = getContext().getString(R.string.performance);
                break;

            case LikedTracksManager.KEY_LYRICS:
                this.categoryName = getContext().getString(R.string.lyrics);
                break;

            case LikedTracksManager.KEY_MELODY:
                this.categoryName = getContext().getString(R.string.melody);
        }

        if (likedTrackGroups != null && likedTracksByGuid != null) {
            // songArray is recomputed for this category before populateMenuList overwrites its
            // leading entries in display order.
            this.songArray = Managers.getLikedTracksManager().convertLikedTrackModelToGuidArray(
                    this.category, likedTrackGroups);
            populateMenuList(likedTracksByGuid, likedTrackGroups, this.category);
        }
    }

    /**
     * Creates a fresh adapter over the current mItemArray and attaches the swipe helper to the
     * list's RecyclerView. The shuffle button and offline switch row are shown only when there is
     * at least one row.
     */
    private void setupListRecyclerView() {

        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment itself is passed to the adapter along with the row layout and drag handle
        // id.
        adapter = new LikedTracksListAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);

        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        swipeHelper.attachToRecyclerView(mDragListView.getRecyclerView());

        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(),
                R.layout.custom_playlist_song_item));

        if (aq.id(R.id.shuffleButton).getView() != null) {
            if (mItemArray.size() > 0) {

                aq.id(R.id.shuffleButton).getView().setVisibility(View.VISIBLE);

                aq.id(R.id.shuffleButton).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mItemArray is read when clicked, not when the listener was set, so the
                        // pick comes from the rows shown at that moment.
                        if (mItemArray != null && mItemArray.size() > 0) {
                            Managers.getCPAudioTrackManager().setShuffle(true);

                            Random random = new Random();
                            int pos = random.nextInt(mItemArray.size());

                            // Pair.first is the row position, which also indexes songArray in
                            // playSong.
                            long songIdx = mItemArray.get(pos).first;
                            playSong((int) songIdx);
                        }
                    }
                });

                aq.id(R.id.swOfflineModeSettingLayout).getView().setVisibility(View.VISIBLE);

                initSwitch();
            }
        }
    }

    /**
     * Puts the category name in the title and hides the overlay of the selected tab only. Every
     * overlay is made visible first, so the previous tab's overlay returns; a category that
     * matches no case leaves all overlays visible.
     */
    private void setupSelector() {

        aq.id(R.id.title).text(categoryName);

        aq.id(R.id.likedAllOverlay).getView().setVisibility(View.VISIBLE);
        aq.id(R.id.likedArrangementOverlay).getView().setVisibility(View.VISIBLE);
        aq.id(R.id.likedMelodyOverlay).getView().setVisibility(View.VISIBLE);
        aq.id(R.id.likedWordsOverlay).getView().setVisibility(View.VISIBLE);
        aq.id(R.id.likedPerformanceOverlay).getView().setVisibility(View.VISIBLE);

        switch (this.category) {

            case LikedTracksManager.KEY_ALL:
                aq.id(R.id.likedAllOverlay).getView().setVisibility(View.INVISIBLE);
                break;

            case LikedTracksManager.KEY_ARRANGEMENT:
                aq.id(R.id.likedArrangementOverlay).getView().setVisibility(View.INVISIBLE);
                break;

            case LikedTracksManager.KEY_PERFORMANCE:
                aq.id(R.id.likedPerformanceOverlay).getView().setVisibility(View.INVISIBLE);
                break;

            case LikedTracksManager.KEY_LYRICS:
                aq.id(R.id.likedWordsOverlay).getView().setVisibility(View.INVISIBLE);
                break;

            case LikedTracksManager.KEY_MELODY:
                aq.id(R.id.likedMelodyOverlay).getView().setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Shows the swipe-to-download tutorial once, anchored to the first row. It waits for the next
     * layout so the rows exist, and removes its layout listener at once so it runs a single time
     * per call.
     */
    private void showOrientation() {

        if (Managers.getPreferencesManager().getOrientationRightDownloadShown()) {
            return;
        }

        final DragListView dragList = mDragListView;
        dragList.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    dragList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // With no rows yet, nothing is shown and the shown flag stays unset, so a
                    // later call tries again.
                    if (dragList.getRecyclerView().getChildCount() > 0) {

                        TutoShowcase.from(getActivity())
                            .setListener(new TutoShowcase.Listener() {
                                 @Override
                                 public void onDismissed() {

                                     // After the swipe tutorial is dismissed, a second overlay
                                     // about row options is chained onto the same first row unless
                                     // it was already shown.
                                     if (!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {

                                         TutoShowcase.from(getActivity())
                                            .setContentView(R.layout.orientation_options_overlay)
                                            .withDismissView(R.id.txtGotIt)
                                            .on(dragList.getRecyclerView().getChildAt(0))
                                            .addRoundRect()
                                            .show()
                                            .onClickContentView(R.id.orientationOverlayContainer, null);
                                     }

                                     Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                }
                            })
                            .setContentView(R.layout.orientation_download_overlay)
                            .withDismissView(R.id.txtGotIt)
                            .on(dragList.getRecyclerView().getChildAt(0))
                            .addRoundRect()
                            .on(dragList.getRecyclerView().getChildAt(0))
                            .displaySwipableRight()
                            .show()
                            .onClickContentView(R.id.orientationOverlayContainer, null);

                        // Marked as shown right after display, not on dismissal, so the tutorial
                        // does not come back even if the screen is left without dismissing it.
                        Managers.getPreferencesManager().setOrientationRightDownloadShown();
                    }
                }
            }
        );
    }

    /**
     * Shows the custom deleted notice centred for a short time; it is used after removing one
     * downloaded track by swipe and after removing all by the switch.
     */
    public void displayDeletedToast() {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_deleted,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        Toast toast = new Toast(activity);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onActionClicked(View view) {
    }

    /**
     * Returns the list held by this fragment itself, in the same order as the adapter rows.
     */
    public ArrayList<LikedTrackModel> getSongs() {
        return this.songs;
    }

    /**
     * Sets up the download-all switch, which appears only on the KEY_ALL tab. It is dimmed and
     * unclickable in offline mode or when there are no songs; otherwise it shows whether every
     * shown song is downloaded.
     */
    public void initSwitch() {

        if (aq.id(R.id.swOfflineModeSetting).getView() != null) {
            if (category == LikedTracksManager.KEY_ALL) {
                if (!Managers.getOfflineModeManager().isOfflineModeEnabled() && !songs.isEmpty()) {

                    aq.id(R.id.swOfflineModeSetting).getView().setAlpha(1);
                    aq.id(R.id.swOfflineModeSetting).getView().setClickable(true);

                    ArrayList<OfflineTrackModel> trackList = 
                        Managers.getOfflineModeManager().getDownloadedTracks(
                        "liked");
                    
                    ((Switch)aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(null);
                    ((Switch)aq.id(R.id.swOfflineModeSetting).getView())
                        .setChecked(trackList != null && !trackList.isEmpty() 
                        && trackList.size() == songs.size());

                    ((Switch)aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // isChecked is ignored: downloadTracks decides from the current
                                // downloads whether to delete everything or download everything.
                                downloadTracks();
                            }
                        }
                    );

                } else {

                    aq.id(R.id.swOfflineModeSetting).getView().setAlpha((float) 0.3);
                    aq.id(R.id.swOfflineModeSetting).getView().setClickable(false);
                }

            } else {

                aq.id(R.id.swOfflineModeSettingLayout).getView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, builds the list and navigation bar, then starts the load. Order
        // matters: swipeHelper and category must be set before fetchLikedTracks, which may call
        // setupListRecyclerView and populateMenuList at once in offline mode.
        view = inflater.inflate(R.layout.fragment_liked_tracks_list, container, false);

        aq = new AQuery(getActivity());
        // Stored in a field so the swipe callback and listeners can reach the hosting
        // activity.
        activity = (BaseActivity) getActivity();

        // Scroll bar enabled so the position in long liked lists is visible.
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        swipeHelper = new ItemTouchHelper(swipeCallback);

        // Drag callbacks do nothing, so dragging a row stores no new order in this fragment.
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
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MenuActivity.class);
                getActivity().startActivity(i);
            }
        });

        // Classic home view mode shows a menu icon instead of action text and a liked background
        // image.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {

            AQuery navBar = new AQuery(navBarView);

            navBar.id(R.id.navBarActionText).visibility(View.GONE);
            navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);

            navBar.id(R.id.navBarActionImage).image(R.drawable.menu);

            navBar.id(R.id.navBarTitle).text(getString(R.string.app_name).toUpperCase());
            navBar.id(R.id.navBarBackImage).image(R.drawable.back);
            navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_liked);
        }

        AQuery navBar = new AQuery(navBarView);

        navBar.id(R.id.navBarTitle).text(R.string.liked);

        // Default tab is KEY_ALL; populateMenuList and initSwitch read category during the first
        // load.
        this.category = LikedTracksManager.KEY_ALL;
        this.categoryName = getContext().getString(R.string.all);
        // Loading overlay is made visible here and hidden by each outcome in fetchLikedTracks.
        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id
                .txtLoadingLabel).getTextView(), View.VISIBLE, 1, 200, "");

        fetchLikedTracks();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs are wired once, but the highlight is redrawn on each resume to match the current
        // category.
        initSelector();
        setupSelector();
    }

    /**
     * Plays the full songArray starting at index, with a title that depends on the current tab.
     * index is a row position, which populateMenuList made line up with songArray; a category with
     * no matching case leaves the title empty.
     */
    public void playSong(int index) {
        String playlistTitle = "";
        switch (category) {
            case LikedTracksManager.KEY_ALL:
                playlistTitle = getContext().getString(R.string.everything);
                break;

            case LikedTracksManager.KEY_ARRANGEMENT:
                playlistTitle = getContext().getString(R.string.liked_arrangements);
                break;

            case LikedTracksManager.KEY_PERFORMANCE:
                playlistTitle = getContext().getString(R.string.liked_performances);
                break;

            case LikedTracksManager.KEY_LYRICS:
                playlistTitle = getContext().getString(R.string.liked_words);
                break;

            case LikedTracksManager.KEY_MELODY:
                playlistTitle = getContext().getString(R.string.liked_melodies);
                break;

        }
        String playlistSubtitle = getContext().getString(R.string.my_likes);
        CPAudioTrackManager.playTrack(getActivity(), songArray, null, index, playlistTitle,
                playlistSubtitle, playlistId);
    }

    /**
     * Floating view shown while a row is dragged; binding copies the row's title, cover image and
     * artist text so it looks like the row being moved.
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
            CharSequence ArtistText = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(ArtistText);

        }
    }
}
