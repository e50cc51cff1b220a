/*
 * Shows the songs of one custom playlist as a list that can be reordered by dragging and swiped
 * sideways, and starts playback, shuffle and the playlist options screen from it. onCreateView
 * reads the playlist id from the arguments. Online it requests the songs from the song manager;
 * offline it builds them from downloaded tracks. When there are songs, both paths go through
 * populateMenuList, which fills songMap and mItemArray, while songArray holds the matching guids
 * used for playback. setupListRecyclerView binds mItemArray to a new adapter and wires the header,
 * shuffle button and swipe helper; it runs after an online response and again on every onResume.
 * Drag ends send the new order to the server, left swipes delete a song and right swipes save it.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.CustomPlaylistSongModel;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.adapters.CustomPlaylistSongAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistSongFragment extends BaseFragment {
    static private final Logger logger = LoggerFactory.getLogger(CustomPlaylistSongFragment.class.getSimpleName());
    /**
     * Created from the host activity in onCreateView and used for nearly all view lookups and
     * updates below.
     */
    private AQuery aq;
    private View view;
    /**
     * Replaced by each setupListRecyclerView call. The swipe callbacks read and change it, so
     * swiping assumes the list has been set up at least once.
     */
    CustomPlaylistSongAdapter adapter;
    /**
     * Built in onCreateView but attached to the RecyclerView only in setupListRecyclerView.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Host activity cast once; it supplies the loading overlay, network status and sneak-peek
     * handling used by the callbacks.
     */
    BaseActivity activity;

    /**
     * One pair per song: the song id as a Long and the track name, in the order songMap's keys are
     * iterated. It is the adapter's item list and the pool for shuffle.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    private DragListView mDragListView;

    /**
     * Holds -1 when the arguments carry no "playlistId".
     */
    private int playlistId;
    /**
     * Guids of the current songs from convertCustomPlaylistSongModelToGuidArray. playSong hands it
     * to the player, the options button joins it with toCSV, and right swipes index into it with
     * getArrayPosition.
     */
    private String[] songArray;
    /**
     * Last map passed to populateMenuList. In offline mode its keys are 0 to n-1.
     */
    private Map<Integer, CustomPlaylistSongModel> songMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the screen and starts loading. Offline mode only fills the data here, so the adapter
     * is first bound by onResume. Online mode binds it in the response callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_custom_playlist_song, container, false);
        aq = new AQuery(getActivity());
        activity = (BaseActivity) getActivity();

        // Id of the playlist whose songs are shown
        playlistId = getArguments().getInt("playlistId", -1);

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Only the drag-end callback does anything. Start and dragging events are ignored.
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop back on the starting row sends nothing.
                if (fromPosition != toPosition) {
                    // The adapter's list already has the post-drag order. Its ids are collected in
                    // display order, so dragging the first of ids [5, 7, 9] to the end sends [7,
                    // 9, 5].
                    ArrayList<Pair<Long, String>> itemArray = (ArrayList<Pair<Long, String>>) mDragListView.getAdapter().getItemList();
                    ArrayList orderedList = new ArrayList<>();
                    for (Pair<Long, String> item : itemArray) {
                        orderedList.add(item.first);
                    }

                    Managers.getCustomPlaylistSongManager().setCustomPlaylistSongOrders(orderedList, 0);
                }
            }
        });

        // Uses swipeCallback below, which handles sideways swipes only.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // Classic mode configures the shared nav bar and background. navBarView can be null, in
        // which case only the background is set.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
            if (navBarView != null) {
                final AQuery aqNavBar = new AQuery(navBarView);

                // Action Text
                aqNavBar.id(R.id.navBarActionText).visibility(View.GONE);

                // Action Image
                aqNavBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                aqNavBar.id(R.id.navBarActionImage).image(R.drawable.menu);

                // Title
                aqNavBar.id(R.id.navBarTitle).text(getString(R.string.my_playlists));

                // Back Button
                aqNavBar.id(R.id.navBarBackImage).image(R.drawable.back);

                aqNavBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);

                // The activity is captured once, so both click handlers act on the activity that
                // was present when the view was created.
                final Activity hostActivity = getActivity();
                navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If MenuActivity cannot be started, the host activity is closed instead.
                        try {
                            Intent intent = new Intent(hostActivity, MenuActivity.class);
                            hostActivity.startActivity(intent);
                        } catch (Exception e) {
                            hostActivity.finish();
                        }
                    }
                });

                navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostActivity.onBackPressed();
                    }
                });
            }

            // Background Image
            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_my_playlists);
        }

        // Download and deletion listeners registered elsewhere are dropped before this screen
        // loads.
        Managers.getOfflineModeManager().clearDownloadListeners();
        Managers.getOfflineModeManager().clearDeletionListeners();

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1, 200, "");
            // The loading overlay stays up until the success or failure callback hides it.
            Managers.getCustomPlaylistSongManager().getCustomPlaylistSongsById(playlistId, true,
                new CustomPlaylistSongManager.CustomPlaylistSongResponseListener() {
                    @Override
                    public void onCustomPlaylistSongResponseListenerSuccess(final Map<Integer, CustomPlaylistSongModel> songs) {
                        // The list is rebuilt before the adapter is created so the adapter
                        // receives the new mItemArray. songArray is derived from the same map
                        // afterwards.
                        populateMenuList(songs);
                        setupListRecyclerView();
                        songArray = Managers.getCustomPlaylistSongManager().
                            convertCustomPlaylistSongModelToGuidArray(songs);

                        // The overlay is hidden only if it is still showing, which avoids a second
                        // fade-out.
                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                                aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
                        }
                        // An empty response shows the empty-playlist placeholder, and the list
                        // stays empty.
                        if (songArray.length == 0) {
                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                        }

                        // If this playlist is also stored for offline use, its stored tracks are
                        // rebuilt from the fresh response. Each track is tagged with its song
                        // order and a source string such as "custom_playlist:12" for playlist 12.
                        if (Managers.getOfflineModeManager().getCustomPlaylist(playlistId) != null) {
                            OfflineCustomPlaylistModel offlinePlaylist = Managers.getOfflineModeManager().getCustomPlaylist(playlistId);
                            RealmList<OfflineTrackModel> tracks = new RealmList<>();

                            for (Map.Entry<Integer, CustomPlaylistSongModel> entry : songs.entrySet()) {
                                OfflineTrackModel offlineTrack = Managers.getOfflineModeManager().convertToOfflineTrackModel(
                                    entry.getValue().getTrack(), "custom_playlist:" + String.valueOf(playlistId), entry.getValue().getOrder());
                                tracks.add(offlineTrack);
                            }
                            offlinePlaylist.setTracks(tracks);

                            Managers.getOfflineModeManager().updateCustomPlaylistInDb(offlinePlaylist);
                        }

                        // A successful response marks the network as available again.
                        activity.setNetworkStatus(true);
                    }

                    @Override
                    public void onCustomPlaylistSongResponseListenerFailure(String error) {
                        // On failure the error is only logged and the overlay hidden. No adapter
                        // is created here, so any earlier list stays in place.
                        logger.error(error);

                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0, 200, "");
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
            // Offline, the stored copy of the playlist is the only source of songs.
            ArrayList<OfflineTrackModel> offlineTracks = new ArrayList<>(Managers.getOfflineModeManager().getCustomPlaylist(playlistId).getTracks());

            // A playlist with no stored tracks returns to the previous screen instead of showing
            // an empty list.
            if (offlineTracks.size() > 0) {
                ArrayList<OfflineTrackModel> tracksToDisplay = new ArrayList<>();

                for (OfflineTrackModel offlineTrack : offlineTracks) {
                    // Only tracks that finished downloading are listed.
                    if (offlineTrack.isDownloaded()) {
                        tracksToDisplay.add(offlineTrack);
                    }
                }

                // This local map hides the field. populateMenuList stores it into the field
                // afterwards.
                Map<Integer, CustomPlaylistSongModel> songMap = new HashMap<>();
                int counter = 0;
                for (OfflineTrackModel offlineTrack : tracksToDisplay) {
                    // The counter fills both numeric slots, so the third downloaded track gets 2
                    // in each and key 2 in the map.
                    CustomPlaylistSongModel playlistSongModel = new CustomPlaylistSongModel(offlineTrack.getGuid(), counter, playlistId, counter);
                    playlistSongModel.setTrack(Managers.getOfflineModeManager().convertToTrackModel(offlineTrack));
                    songMap.put(counter, playlistSongModel);
                    counter++;
                }
                this.songArray = Managers.getCustomPlaylistSongManager().
                    convertCustomPlaylistSongModelToGuidArray(songMap);

                // Fills the data only. The adapter is created when onResume calls
                // setupListRecyclerView.
                populateMenuList(songMap);
            } else {
                activity.onBackPressed();
            }
        }

        // Set after either path, so the list has a layout manager whether the data came online or
        // offline.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    /**
     * Rebuilds mItemArray from scratch, in songMap's key iteration order. Each entry pairs the
     * song's id with its track's name.
     */
    private void populateMenuList(Map<Integer, CustomPlaylistSongModel> songMap) {
        this.songMap = songMap;
        mItemArray = new ArrayList<>();
        for (int songId : songMap.keySet()) {
            mItemArray.add(new Pair<>(Long.valueOf(songMap.get(songId).getId()), songMap.get(songId).getTrack().getName()));
        }
    }

    /**
     * Creates a fresh adapter over the current mItemArray on every call.
     */
    private void setupListRecyclerView() {
        adapter = new CustomPlaylistSongAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon,
            false, this, getContext());
        mDragListView.setAdapter(adapter, true);
        // Drag moves stay vertical, while sideways gestures go to the swipe helper.
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(PartnerApplication.getContext(),
            R.layout.custom_playlist_song_item));

        // The swipe helper is attached to the list's RecyclerView so left and right swipes reach
        // swipeCallback.
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());
        ((SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        if (mItemArray != null) {
            // Timeline mode sizes the list to fit every row and turns off its own scrolling. Each
            // row is 70 dp, rounded to pixels: at density 2.0, 70 × 2.0 + 0.5 = 140.5, truncated
            // to 140 px, so 5 songs give 700 px.
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                ViewGroup.LayoutParams layoutParams = mDragListView.getLayoutParams();
                int rowPixelSize = (int) (70 * PartnerApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
                int totalHeight = rowPixelSize * mItemArray.size();
                aq.id(R.id.my_playlists_load_more).getView().setVisibility(View.GONE);
                layoutParams.height = totalHeight;
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
                mDragListView.setLayoutParams(layoutParams);
            }

            final Bundle bundle = getArguments();

            // The playlist header is filled from the arguments only when the layout has a title
            // section.
            if (bundle != null) {

                if (aq.id(R.id.custom_playlist_title_layout).getView() != null) {

                    // Cover image passed in the arguments
                    byte[] coverImageByteArray = bundle.getByteArray("coverImage");
                    // An optional cover image arrives as encoded bytes and is decoded into a
                    // bitmap.
                    if (coverImageByteArray != null) {
                        Bitmap coverImage = BitmapFactory.decodeByteArray(coverImageByteArray, 0, coverImageByteArray.length);
                        aq.id(R.id.coverImage).image(coverImage);
                    }

                    // Make playlist title layout visible
                    aq.id(R.id.custom_playlist_title_layout).getView().setVisibility(View.VISIBLE);

                    // Sets data for the custom playlist music cover
                    aq.id(R.id.text).text(bundle.getString("playlistTitle"));
                    aq.id(R.id.text_track_count).text(bundle.getString(
                        "trackCount"));
                    aq.id(R.id.text_updated).text(bundle.getString(
                        "updatedTime"));

                    // The options button opens TrackOptionsActivity for the whole playlist. The
                    // track count goes in as "artistName", the title as "trackName", and all guids
                    // are joined into one "guid" string.
                    aq.id(R.id.playlist_options_button).getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // songArray is read at click time, so the options screen gets the
                            // guids of the latest load.
                            String guid = CustomPlaylistSongFragment.toCSV(songArray);

                            Intent trackOptionsIntent = new Intent(getActivity(), TrackOptionsActivity.class);
                            trackOptionsIntent.putExtra("coverImage", coverImageByteArray);
                            trackOptionsIntent.putExtra("artistName", bundle.getString("trackCount"));
                            trackOptionsIntent.putExtra("trackName", bundle.getString("playlistTitle"));
                            trackOptionsIntent.putExtra("guid", guid);
                            trackOptionsIntent.putExtra("PLAYLIST_ID", playlistId);
                            trackOptionsIntent.putExtra("KEY_IS_CUSTOM_PLAYLIST", "true");
                            startActivity(trackOptionsIntent);
                        }
                    });
                }
            }

            // Don't allow shuffle button if the playlist has fewer than two songs
            if (mItemArray == null || mItemArray.size() <= 1) {
                if (aq.id(R.id.customPlaylistSongShuffleButton).getView() != null) {
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setAlpha(0.3f);
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setEnabled(false);
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setClickable(false);
                }
            } else {
                if (aq.id(R.id.customPlaylistSongShuffleButton).getView() != null) {
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setAlpha(1f);
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setEnabled(true);
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setClickable(true);
                }

                if (aq.id(R.id.customPlaylistSongShuffleButton).getView() != null) {
                    // Set onClick listener, randomly selects a song and plays
                    aq.id(R.id.customPlaylistSongShuffleButton).getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The size is checked again at click time because mItemArray can be
                            // replaced after the listener is set. Any row can be picked with equal
                            // chance: for 4 songs nextInt returns 0 to 3, and that row's song id
                            // is played with shuffle turned on.
                            if (mItemArray != null && mItemArray.size() > 1) {
                                Managers.getCPAudioTrackManager().setShuffle(true);
                                Random r = new Random();
                                int random = r.nextInt(mItemArray.size());
                                long songId = mItemArray.get(random).first;
                                playSong((int) songId);
                            }
                        }
                    });
                }
            }
        }
    }

    // The comma separated value function
    private static String toCSV(String[] array) {
        // An empty array gives "". Otherwise each value is followed by a comma and the last comma
        // is removed, so ["a", "b"] becomes "a,b," and then "a,b".
        String result = "";
        if (array.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : array) {
                sb.append(s)
                    .append(",");
            }
            result = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return result;
    }

    /**
     * Each resume rebuilds the adapter from mItemArray. This is the only place where an offline
     * list gets bound.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupListRecyclerView();
    }

    /**
     * Returns the field itself, as last set by populateMenuList.
     */
    public Map<Integer, CustomPlaylistSongModel> getSongs() {
        return this.songMap;
    }

    /**
     * Plays the whole songArray starting at the index that getArrayPosition finds for songId in
     * songMap. Title and tag come from the arguments when present. A missing title falls back to
     * the playlist manager's name for playlistId, and a missing tag falls back to the "my
     * playlists" string.
     */
    public void playSong(int songId) {
        Bundle bundleObj = getArguments();
        String tagName = "";
        String playlistTitle = "";

        if (!bundleObj.isEmpty()) {
            playlistTitle = bundleObj.getString("playlistTitle");
            tagName = bundleObj.getString("tagName");
        }

        if (Managers.getCustomPlaylistManager().getCustomPlaylistModel(playlistId) != null) {
            if (playlistTitle == null || playlistTitle.equals("")) {
                playlistTitle = Managers.getCustomPlaylistManager().getCustomPlaylistModel(playlistId).getName();
            }
        }

        if (tagName == null || tagName.equals("")) {
            tagName = getContext().getString(R.string.my_playlists);
        }

        CPAudioTrackManager.playTrack(getActivity(), songArray, null, Managers.getCustomPlaylistSongManager().getArrayPosition(this.songMap, songId),
            playlistTitle, tagName, playlistId);
    }

    /**
     * Fills the floating view shown while dragging with the title, cover and artist of the pressed
     * row, so the moving copy looks like that row. It uses the same row layout as the adapter.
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

    /**
     * No drag directions are given, because reordering is done by the drag list. Only left and
     * right swipes are handled, and onMove never accepts a move.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Left swipe removes the row from the adapter before the server call. A failed delete
            // is logged and the row is put back.
            final int position = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.LEFT) {
                // The removed pair is kept so it can be re-inserted if the delete fails.
                final Pair<Long, String> removedItem = adapter.getItemList().get(position);
                adapter.removeItem(position);
                int songId = (int) viewHolder.getItemId();
                // The row disappears at once, before the server answers. The song id comes from
                // the view holder's item id.
                Managers.getCustomPlaylistSongManager().deleteCustomPlaylistSong(songId,
                    new CustomPlaylistSongManager.CustomPlaylistSongPostListener() {
                        @Override
                        public void onCustomPlaylistSongPostListenerSuccess(int position) {
                            displayDeletedToast(getActivity());
                            activity.setNetworkStatus(true);
                        }

                        @Override
                        public void onCustomPlaylistSongPostListenerFailure(String error) {
                            logger.error(error);
                            // The re-insert index is clamped to the current count. If the list
                            // shrank to 3 rows while the row had been at 4, it goes back at 3, the
                            // end.
                            adapter.addItem(Math.min(position, adapter.getItemCount()), removedItem);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            activity.sneakPeekExpired();
                        }

                        @Override
                        public void networkUnavailable() {
                            activity.setNetworkStatus(false);
                            // With no network the row is restored the same way as after a failed
                            // delete.
                            adapter.addItem(Math.min(position, adapter.getItemCount()), removedItem);
                        }
                    }, 0);
            } else if (direction == ItemTouchHelper.RIGHT) {
                // A right swipe keeps the row. Refreshing the row and resetting the adapter brings
                // the swiped view back into place.
                adapter.notifyItemChanged(position);
                mDragListView.getRecyclerView().setAdapter(adapter);


                // The row's song id is mapped to its index in songMap, and that index of songArray
                // gives the one guid sent to the saved-tracks list.
                int swipedId = (int) adapter.getItemId(position);
                int positionOfItem = Managers.getCustomPlaylistSongManager().getArrayPosition(songMap, swipedId);
                String[] guidStrings = new String[1];
                guidStrings[0] = songArray[positionOfItem];
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guidStrings, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        displaySavedToast(getActivity());
                        activity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String error) {
                        // A failed save is only logged. The row was never removed, so nothing
                        // needs restoring.
                        logger.error(error);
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
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Offline mode returns 0, which turns off both swipes. Otherwise the left and right
            // directions from the constructor apply.
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            } else {
                return 0;
            }
        }

        @Override
        public void onChildDraw (Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                 float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // A background and icon are drawn only while a row is being swiped.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                // The icon is a square one third of the row height. For a 150 px row it is 50 px,
                // placed 50 px in from the edge and centred vertically.
                float width = height / 3;

                Paint p = new Paint();
                // A negative dX means a left swipe: the strip uncovered on the right gets the
                // delete background and the trash icon.
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(bmp, null, icon_dest, p);
                } else {
                    // A right swipe gets the save background and icon on the left side.
                    p.setColor(Color.parseColor("#3e65cc"));
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.save);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft()+ 2 * width, (float) itemView.getBottom() - width);
                    c.drawBitmap(bmp, null, icon_dest, p);
                }
            }
            // The superclass draws the moved row after the background, so the row stays on top of
            // it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Shows a centred custom toast for a saved track. Any exception is swallowed, for example
        // when getActivity() returned null after the fragment detached.
        public void displaySavedToast(Activity activity) {
            try {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_saved, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            } catch (Exception e) {
            }
        }

        // The same toast pattern for a deleted song, using the deleted layout.
        public void displayDeletedToast(Activity activity) {
            try {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_deleted, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * This screen's action button needs no handling here, so the body is empty.
     */
    @Override
    public void onActionClicked(View view) {

    }

    /**
     * Returns a fragment with no arguments. onCreateView reads playlistId and the header data from
     * the arguments, so callers have to set them before the fragment is shown.
     */
    public static ListFragment newInstance() {
        return new CustomPlaylistSongFragment();
    }
}
