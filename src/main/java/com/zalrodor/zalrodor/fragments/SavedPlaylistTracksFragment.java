/*
 * Shows the user's saved tracks as a swipeable list, fetched from the saved-playlist service when
 * online or read from the tracks downloaded under the "saved" key when offline. onCreateView
 * starts the fetch or the local read and stores the result as two parallel arrays, songs (models)
 * and songArray (track identifiers). populateMenuList turns them into row items whose ids are
 * indices into both, then setupListRecyclerView binds the adapter, sizes the list and shows the
 * shuffle button and offline switch. A left swipe deletes a track from the saved playlist on the
 * server and, on success, prunes the row and both arrays at one shared index; a right swipe
 * downloads or deletes that track's audio file. playSong maps a row id back to songArray to start
 * playback, and the shuffle button calls it with a random row id.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.SavedTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.SavedPlaylistTracksAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedPlaylistTracksFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(SavedPlaylistTracksFragment.class.getSimpleName());
    /**
     * Rebuilt on every setupListRecyclerView call over mItemArray; the left-swipe success path
     * removes rows through it and the right-swipe path refreshes a row through it.
     */
    SavedPlaylistTracksAdapter adapter;
    private View view;
    private AQuery aq;
    /**
     * Opened in onCreateView and closed in onDestroyView, so each view creation gets its own
     * instance.
     */
    private Realm realm;

    /**
     * Track models in display order. Index i here, index i in songArray and adapter row i refer to
     * the same track; a successful left-swipe delete removes the same index from songs, songArray
     * and the adapter to keep that pairing.
     */
    private ArrayList<SavedTrackModel> songs;
    /**
     * Row items for the adapter: first is the row id, set to the row's index when built, second is
     * the track name. Stays null until populateMenuList runs, and setupListRecyclerView checks it
     * before sizing the list.
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    //ListItem swipe listener
    ItemTouchHelper itemTouchHelper;

    //Private boolean to make sure selector listeners are set only once
    private boolean selectorListenersSet = false;

    /**
     * Track identifiers parallel to songs; playSong, the swipe handlers and the swipe drawing all
     * index into it by adapter position or row id.
     */
    private String[] songArray;
    private DragListView mDragListView;
    /**
     * Passed along with every CPAudioTrackManager.playTrack call made by playSong.
     */
    private int playlistId;

    /**
     * Read from the "viewType" argument in onCreate: 1 when the key is absent, and left at 0 when
     * there are no arguments at all. Only the value 2 changes behaviour: in the timeline view mode
     * it makes the list show every row at full height with dragging on, while any other value
     * limits the list to three rows.
     */
    int viewType;

    /**
     * Set in onCreateView and used by this instance's network callbacks.
     */
    BaseActivity activity;

    /**
     * Returns a fresh instance with no arguments, so viewType stays 0 and a timeline layout shows
     * at most three rows.
     */
    public static ListFragment newInstance() {
        return new SavedPlaylistTracksFragment();
    }

    /**
     * Does nothing here; in classic view mode onCreateView gives the nav bar action button its own
     * listener, which opens MenuActivity.
     */
    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_saved_playlist_tracks, container, false);
        realm = Realm.getDefaultInstance();

        // The host must be a BaseActivity or this cast throws a ClassCastException; the network
        // callbacks below use it for loading animations, network status and expired sneak-peek
        // handling.
        activity = (BaseActivity) getActivity();
        aq = new AQuery(activity);

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Every drag event is ignored; setupListRecyclerView enables dragging only for the
        // full-list timeline layout, and onMove in the swipe callback refuses moves as well.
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

        // navBarView is inherited from the base class and may be null; every use of this query
        // below sits behind the null check.
        final AQuery query = new AQuery(navBarView);

        //Swipe handling for the list items
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        //Set up the nav bar
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
            // Only in classic mode with a nav bar present: the bar gets the Saved title, a back
            // button that goes through the activity's back handling and a menu button that opens
            // MenuActivity, and only this branch shows the background image.
            if (!(navBarView == null)) {
                query.id(R.id.navBarTitle).text(getString(R.string.saved));
                query.id(R.id.navBarBackImage).image(R.drawable.back);
                query.id(R.id.navBarActionImage).visibility(View.VISIBLE);
                query.id(R.id.navBarActionImage).image(R.drawable.menu);
                query.id(R.id.navBarActionButton).visibility(View.VISIBLE);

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

                aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
                aq.id(R.id.backgroundImage).image(R.drawable.bg_my_playlists);
            }
        }

        //Reset default offline download/delete listeners
        Managers.getOfflineModeManager().clearDownloadListeners();
        Managers.getOfflineModeManager().clearDeletionListeners();


        // Becomes true only on the offline path when populateMenuList has already bound the
        // adapter, so the call at the end of this method does not bind it a second time.
        boolean listSetUp = false;

        //Download/Fetch items
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {

            //Start the loading animation
            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0f, 200, "");

            // The answer arrives asynchronously; by then setupListRecyclerView has already bound
            // an empty adapter, and the success path binds a new one through populateMenuList.
            Managers.getSavedPlaylistManager().getSavedPlaylistTracks(true, 0, new SavedPlaylistManager.SavedPlaylistTracksResponseListener() {
                @Override
                public void networkUnavailable() {
                    // Only the network status is updated here; the loading overlay is not hidden
                    // on this path.
                    activity.setNetworkStatus(false);
                }

                @Override
                public void onSavedPlaylistResponseListenerFailure(String error) {
                    logger.error(error);
                }

                @Override
                public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedTrackModel> savedTrackObjectList, int totalResultCount, int currentPosition) {

                    // A non-empty result replaces the list. An empty one only reveals the
                    // empty-playlist view and ends the loading animation, leaving songs and
                    // mItemArray as they were.
                    if (savedTrackObjectList.size() > 0) {

                        // A copy is reversed, so rows show the service's order back to front:
                        // received [x, y, z] is shown as z, y, x. songArray is built from this
                        // reversed copy so both arrays stay index-aligned.
                        songs = new ArrayList<>(savedTrackObjectList);
                        Collections.reverse(songs);

                        // Runs before the new adapter exists and needs only songs, which was just
                        // set; setupListRecyclerView calls it again after revealing the switch
                        // row.
                        initSwitch();

                        songArray = Managers.getSavedPlaylistManager().convertSavedModelToGuidArray(songs, SavedPlaylistManager.TYPE_TRACK);

                        //Stop the loading animation
                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                            // Fades the overlay out only while it is still visible.
                            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                        }

                        populateMenuList(songs);

                        aq.id(R.id.empty_playlist).visibility(View.GONE);

                        activity.setNetworkStatus(true);
                    } else {
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);

                        if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                        }
                    }

                    activity.setNetworkStatus(true);
                }

                @Override
                public void onSneakPeekExpired() {
                    activity.sneakPeekExpired();
                }
            }, 0);
        } else {
            // Offline, rows come only from tracks downloaded under the "saved" key. songArray and
            // songs are both converted from this one list, which keeps their indices aligned for
            // populateMenuList.
            ArrayList<OfflineTrackModel> offlineTracks = Managers.getOfflineModeManager().getDownloadedTracks("saved");
            if (offlineTracks.size() > 0) {
                songArray = Managers.getOfflineModeManager().convertOfflineTracksToGuidArray(offlineTracks);
                songs = new ArrayList<>(Managers.getOfflineModeManager().convertOfflineTracksToArrayList(offlineTracks));
                populateMenuList(songs);
                listSetUp = true;
            } else {
                // With nothing downloaded the empty-playlist view appears after a 100 ms delay,
                // and songs and mItemArray stay null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    }
                }, 100);
            }
        }

        // Unless the offline list was already set up above, this runs right away, before the
        // online fetch answers. On that path mItemArray is still
        // null, so the adapter starts empty and the sizing block is skipped. populateMenuList
        // calls this again once the data arrives.
        if (!listSetUp) {
            setupListRecyclerView();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the instance opened in onCreateView; a later onCreateView opens a new one.
        realm.close();
    }

    /**
     * Called from the offline switch listener set in initSwitch, after the switch has already
     * changed state.
     */
    private void downloadTracks() {
        ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getDownloadedTracks("saved");
        ArrayList<TrackModel> downloadableTracks;

        // Follows the switch state. When the switch is on, every listed track is handed to the
        // downloader. When it is off, every downloaded track is deleted.
        if (((Switch) aq.id(R.id.swOfflineModeSetting).getView()).isChecked()) {
            downloadableTracks = new ArrayList<>();

            for (SavedTrackModel track : songs) {
                // Each download request carries only the track and album identifiers copied from
                // the saved model.
                TrackModel trackModel = new TrackModel();
                trackModel.setGuid(track.getGuid());
                trackModel.setAlbumGuid(track.getAlbumGuid());
                downloadableTracks.add(trackModel);
            }

            // All tracks go in one request under the "saved" key, the same key that initSwitch and
            // the offline path of onCreateView read back.
            Managers.getOfflineModeManager().downloadAudioFiles(activity, downloadableTracks, "saved");

        } else {
            //Delete all tracks
            for (OfflineTrackModel trackModel : downloadedTracks) {
                // Each downloaded track is deleted in turn under the "saved" key, and a single
                // toast is shown after the loop, even when the loop had nothing to delete.
                Managers.getOfflineModeManager().deleteDownloadedTrack(trackModel.getGuid(), "saved");
            }

            //Show deletion toast
            displayDeletedToast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but initSelector wires its listeners only once per fragment
        // instance.
        initSelector();
    }

    /**
     * Wires the category tabs, each of which replaces this fragment inside R.id.playlist_fragment.
     * The tracks tab gets no listener because it leads here. Albums and stations receive a
     * "fromSavedPage" argument. Performers and radio stations are wired only if offline mode is
     * off at the first resume; since the flag is set afterwards, turning offline mode off later
     * does not wire them while this instance lives.
     */
    private void initSelector() {
        if (!selectorListenersSet) {
            aq.id(R.id.savedTracks).getView().setOnClickListener(null);

            //Set albums listener
            aq.id(R.id.savedAlbums).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SavedPlaylistAlbumsFragment savedPlaylistAlbumsFragment = new SavedPlaylistAlbumsFragment();
                    // Each new fragment is given the activity's nav bar view before the
                    // transaction is committed.
                    savedPlaylistAlbumsFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromSavedPage", true);
                    savedPlaylistAlbumsFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, savedPlaylistAlbumsFragment).commit();
                }
            });

            //Set station listener
            aq.id(R.id.savedStations).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SavedPlaylistStationsFragment savedPlaylistStationsFragment = new SavedPlaylistStationsFragment();
                    savedPlaylistStationsFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromSavedPage", true);
                    savedPlaylistStationsFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, savedPlaylistStationsFragment).commit();
                }
            });

            //Set performers listener
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                aq.id(R.id.savedPerformers).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SavedPlaylistPerformersFragment savedPlaylistPerformersFragment = new SavedPlaylistPerformersFragment();
                        savedPlaylistPerformersFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, savedPlaylistPerformersFragment).commit();
                    }
                });
            }

            //Set radio stations listener
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                aq.id(R.id.savedRadioStations).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SavedPlaylistRadioStationsFragment savedPlaylistRadioStationsFragment = new SavedPlaylistRadioStationsFragment();
                        savedPlaylistRadioStationsFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, savedPlaylistRadioStationsFragment).commit();
                    }
                });
            }

            selectorListenersSet = true;
        }
    }

    /**
     * Builds one row item per track identifier, with id i and the name taken from savedTracks at
     * the same index, so savedTracks must be at least as long as songArray. Example: songArray [a,
     * b] with tracks named "One" and "Two" gives rows (0, "One") and (1, "Two").
     */
    private void populateMenuList(ArrayList<SavedTrackModel> savedTracks) {
        mItemArray = new ArrayList<>();
        for (int i = 0; i < songArray.length; i++) {
            mItemArray.add(new Pair<>((long) i, savedTracks.get(i).getName()));
        }

        // Online, the fetched list also replaces the stored "saved" offline tracks, which the
        // offline path of onCreateView and initSwitch read back; offline, the stored list is the
        // source and is left untouched.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            Managers.getOfflineModeManager().saveAndReplaceOfflineTracks(songs, "saved");
        }

        setupListRecyclerView();
    }

    /**
     * Binds a new layout manager and adapter each time it runs: once with a null item list on the
     * online path, and again after data arrives. Sizing, shuffle and offline-switch setup run only
     * when items exist, while the tutorial check runs on every call.
     */
    private void setupListRecyclerView() {

        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the item list, the row layout, the drag handle id and this
        // fragment; dragging starts disabled here and only the full timeline layout turns it on.
        adapter = new SavedPlaylistTracksAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setDragEnabled(false);

        //Add swipe item listener
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());

        //Disable change animations for notifyDataChanged and notifyItemChanged
        ((SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        if (mItemArray != null) {
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {

                final ViewGroup.LayoutParams layoutParams = mDragListView.getLayoutParams();
                final float scale = PartnerApplication.getContext().getResources().getDisplayMetrics().density;
                // Row height in pixels for 70 dp, rounded to the nearest pixel: at density 2.0 it
                // is 140, at density 2.75 it is 192.5 plus 0.5 truncated to 193. The list height
                // is this value times the number of rows shown.
                final int calculatedSize = (int) (scale * 70 + 0.5);

                // Full mode: the height covers every row, so 12 rows at 140 px give 1680 px. The
                // list itself does not scroll and reordering by drag is allowed.
                if (viewType == 2) { //Show all items

                    aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);

                    //Set the correct height for the drag view and show all tracks
                    layoutParams.height = (calculatedSize * mItemArray.size());

                    //Disable scrolling for the drag list view
                    mDragListView.setScrollingEnabled(false);

                    //Enable dragging
                    mDragListView.setDragEnabled(true);

                } else { //Show only 3 items
                    // Preview mode: with 3 or more rows the height is capped at three rows and
                    // Load More appears, so 10 rows at 140 px give 420 px; with 0 to 2 rows the
                    // height fits them exactly and Load More stays hidden. Scrolling is off in
                    // both cases, so only the sized rows are visible.
                    if (mItemArray.size() >= 3) {
                        //Ensure the list height is only 3 items high
                        layoutParams.height = (calculatedSize * 3);

                        //Show the 'Load More' option
                        aq.id(R.id.history_load_more).getView().setVisibility(View.VISIBLE);

                    } else { //There are 2 or fewer items so resize the drag view layout
                        //Set the correct height for the drag view
                        layoutParams.height = (calculatedSize * mItemArray.size());

                        //Hide the 'Load More' option
                        aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                    }

                    //Disable scrolling when we're in this mode
                    mDragListView.setScrollingEnabled(false);

                    //Disable dragging
                    mDragListView.setDragEnabled(false);
                }

                //Set the layout parameters with the new height
                mDragListView.setLayoutParams(layoutParams);

                //Clear the previous background drawable
                if (aq.id(R.id.historyImageBackground).getImageView().getDrawable() != null) {
                    aq.id(R.id.historyImageBackground).getImageView().setImageDrawable(null);
                }

                aq.id(R.id.historyImageBackground).image(R.drawable.history_background);
                // Matches the background image to the current height of history_view; if that view
                // has not been laid out yet, Android reports a height of 0.
                aq.id(R.id.historyImageBackground).height(aq.id(R.id.history_view).getView().getHeight());
                aq.id(R.id.historyImageBackground).visibility(View.VISIBLE);
            }

            // The shuffle button is optional in the layout; with at least one row it is shown and
            // wired, and the offline switch row is revealed along with it.
            if (aq.id(R.id.shuffleButton).getView() != null && mItemArray.size() > 0) {
                aq.id(R.id.shuffleButton).getView().setVisibility(View.VISIBLE);
                aq.id(R.id.shuffleButton).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time because left-swipe deletes can shrink the
                        // list after the listener was set.
                        if (mItemArray != null && mItemArray.size() > 0) {
                            //Enable shuffle mode and play a random track
                            Managers.getCPAudioTrackManager().setShuffle(true);
                            Random random = new Random();
                            // Picks a row uniformly at random and plays that row's id, the
                            // songArray index playSong expects; 5 rows give a position from 0 to
                            // 4.
                            int position = random.nextInt(mItemArray.size());
                            long id = mItemArray.get(position).first;
                            playSong((int) id);
                        }
                    }
                });
                //Display the offline option
                aq.id(R.id.swOfflineModeSettingLayout).getView().setVisibility(View.VISIBLE);
                // Refreshes the switch now that its row is visible.
                initSwitch();
            }
        }

        showOrientation();
    }

    /**
     * Shows a chain of tutorial overlays on the first row until the preference flags are set: the
     * left-swipe delete overlay first, then on its dismissal the right-swipe download overlay,
     * then on that dismissal the hold-options overlay unless it was already shown.
     */
    private void showOrientation() {
        if (!Managers.getPreferencesManager().getOrientationLeftDeleteRightDownloadShown()) {
            final DragListView listView = mDragListView;
            final ViewTreeObserver vto = listView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = listView.getViewTreeObserver();
                    // The listener removes itself on its first layout pass, so each call checks
                    // once. If the list has no child rows at that moment the flag stays unset, and
                    // a later setupListRecyclerView call tries again.
                    obs.removeOnGlobalLayoutListener(this);
                    if (listView.getRecyclerView().getChildCount() > 0) {
                        TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener() {
                            @Override
                            public void onDismissed() {
                                TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener() {
                                    @Override
                                    public void onDismissed() {
                                        if (!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {
                                            TutoShowcase.from(getActivity())
                                                    .setContentView(R.layout.orientation_options_overlay)
                                                    .withDismissView(R.id.txtGotIt)
                                                    .on(listView.getRecyclerView().getChildAt(0)).addRoundRect()
                                                    .show().onClickContentView(R.id.orientationOverlayContainer, null);
                                        }
                                        // The hold-options flag is set when the download overlay
                                        // is dismissed, whether or not the hold-options overlay
                                        // was just shown.
                                        Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                    }
                                })
                                        .setContentView(R.layout.orientation_download_overlay)
                                        .withDismissView(R.id.txtGotIt)
                                        .on(listView.getRecyclerView().getChildAt(0))
                                        .addRoundRect().on(listView.getRecyclerView().getChildAt(0))
                                        .displaySwipableRight().show().onClickContentView(R.id.orientationOverlayContainer, null);
                            }
                        })
                                .setContentView(R.layout.orientation_delete_overlay)
                                .withDismissView(R.id.txtGotIt).on(listView.getRecyclerView().getChildAt(0))
                                .addRoundRect().on(listView.getRecyclerView().getChildAt(0)).displaySwipableLeft()
                                .show().onClickContentView(R.id.orientationOverlayContainer, null);
                        // The swipe flag is set as soon as the first overlay is shown, not when it
                        // is dismissed, so leaving the screen midway does not show the delete and
                        // download overlays again.
                        Managers.getPreferencesManager().setOrientationLeftDeleteRightDownloadShown();
                    }
                }
            });
        }
    }

    /**
     * Starts playback at a row's item id, its index into songArray. Online, the full songArray is
     * queued. Offline, only downloaded tracks are queued, and the index is remapped into that
     * shorter array. Example:
     * songArray [a, b, c] with only a and c downloaded and position 2 gives queue [a, c] and start
     * index 1. If the chosen track is not downloaded, updatedPosition stays -1 and nothing plays.
     */
    public void playSong(int position) {
        String[] offlineArray;
        // Both labels are read through getContext(), so the fragment must still be attached when
        // this is called.
        String tracksLabel = getContext().getString(R.string.tracks);
        String savedLabel = getContext().getString(R.string.saved);

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            CPAudioTrackManager.playTrack(getActivity(), songArray, null, position, tracksLabel, savedLabel, playlistId);
        } else {
            ArrayList<String> offlineTracks = new ArrayList<>();
            int updatedPosition = -1;
            for (String trackIdentifier : songArray) {
                // Each identifier in songArray is looked up under the "saved" key, and its result
                // is used directly, so every listed track needs a stored entry while offline.
                if (Managers.getOfflineModeManager().getTrack(trackIdentifier, "saved").isDownloaded()) {
                    offlineTracks.add(trackIdentifier);
                    if (trackIdentifier.equals(songArray[position])) {
                        updatedPosition = offlineTracks.size() - 1;
                    }
                }
            }

            offlineArray = offlineTracks.toArray(new String[0]);

            if (offlineArray.length > 0 && updatedPosition != -1) {
                CPAudioTrackManager.playTrack(getActivity(), offlineArray, null, updatedPosition, tracksLabel, savedLabel, playlistId);
            }
        }
    }

    /**
     * Returns the live field rather than a copy, so callers see deletes made by left swipes, and
     * null before any data has loaded.
     */
    public ArrayList<SavedTrackModel> getSongs() {
        return this.songs;
    }

    /**
     * Fills the floating drag view from the pressed row by copying its title text, cover drawable
     * and artist text, so the dragged copy matches the row it came from. Both views must contain
     * R.id.text, R.id.coverImage and R.id.text_artist.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence songTitle = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(songTitle);
            Drawable albumArtwork = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(albumArtwork);
            CharSequence artistName = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(artistName);
        }
    }

    /**
     * Swipe-only callback: no drag directions and both horizontal swipe directions. As a field
     * initializer it exists before onCreateView builds itemTouchHelper from it. Inside it, the
     * swipe code calls its own displayDeletedToast(Activity), which skips the toast when the
     * activity is null.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        public void displayDeletedToast(final Activity activity) {
            if (activity != null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_deleted,
                        (ViewGroup) activity.findViewById(R.id.toast_layout_root));

                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        }

        // Same inflation and centring as displayDeletedToast, using the downloading layout.
        public void displayDownloadingToast(final Activity activity) {
            if (activity != null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_downloading,
                        (ViewGroup) activity.findViewById(R.id.toast_layout_root));

                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Offline, rows cannot be swiped at all: returning 0 stops ItemTouchHelper from
            // starting a swipe, so neither the delete nor the download path runs.
            if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                return 0;
            } else {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            //Moving items up and down is not supported
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

            final int swipePosition = viewHolder.getAdapterPosition();

            if (swipeDir == ItemTouchHelper.LEFT) {
                // The callbacks look the swiped track up again, as an earlier delete may have
                // moved its row in the meantime.
                final SavedTrackModel swipedSong = songs.get(swipePosition);
                // The server delete uses the identifier at the swipe position; the row and both
                // arrays change only after the success answer.
                Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_TRACK, songArray[swipePosition], "savedTrack", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void networkUnavailable() {
                        activity.setNetworkStatus(false);
                        // On network loss or failure the arrays are left unchanged and restoreRow
                        // is given the remembered model to bring the swiped row back.
                        restoreRow(songs, swipedSong, mDragListView, adapter);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String output) {
                        logger.error(output);
                        restoreRow(songs, swipedSong, mDragListView, adapter);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {

                        displayDeletedToast(activity);
                        activity.setNetworkStatus(true);

                        //Remove the song from the adapter and song array list
                        int index = songs.indexOf(swipedSong);
                        if (index < 0) {
                            return;
                        }
                        adapter.removeItem(index);
                        List<String> songArrayList = new ArrayList<>(Arrays.asList(songArray));
                        // The entry is removed by index, and songs is pruned at the same index,
                        // so both keep sharing indices with the rows after a delete.
                        songArrayList.remove(index);
                        songArray = songArrayList.toArray(new String[0]);
                        songs.remove(index);

                        //Renumber the row ids so they match the shortened arrays
                        renumberRows(mItemArray, adapter);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        activity.sneakPeekExpired();
                    }
                }, 0);

            } else if (swipeDir == ItemTouchHelper.RIGHT) {
                //Notify to show download icon
                mDragListView.setAdapter(adapter, true);
                // After a swipe ItemTouchHelper leaves the row moved off screen; re-setting the
                // adapter and refreshing this position draws the row again with its new download
                // state.
                adapter.notifyItemChanged(swipePosition);

                //Delete or download the audio file
                if (Managers.getOfflineModeManager().getTrack(songArray[swipePosition], "saved") != null && Managers.getOfflineModeManager().getTrack(songArray[swipePosition], "saved").isDownloaded()) {
                    // A downloaded track is deleted; otherwise a single-track download is
                    // requested with the album identifier taken from songs at the same index, so
                    // each right swipe toggles the file.
                    Managers.getOfflineModeManager().deleteDownloadedTrack(songArray[swipePosition], "saved");
                    displayDeletedToast(activity);
                } else {
                    ArrayList<TrackModel> downloadableTracks = new ArrayList<>();
                    TrackModel trackModel = new TrackModel();
                    trackModel.setGuid(songArray[swipePosition]);
                    trackModel.setAlbumGuid(songs.get(swipePosition).getAlbumGuid());
                    downloadableTracks.add(trackModel);
                    Managers.getOfflineModeManager().downloadAudioFiles(activity, downloadableTracks, "saved");
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // Icons are sized from the row: width here is a third of the row height, giving a
                // square icon one third of the row tall, centred vertically and inset one third
                // from the swiped edge. Example: a 150 px row on a left swipe gets a 50 px icon
                // spanning 100 to 50 px inside the right edge.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();
                // A left swipe (negative dX) paints from the row's right edge back by the swipe
                // distance, so the red area grows as the row moves.
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                } else {
                    int position = viewHolder.getAdapterPosition();
                    // A right swipe's colour and icon follow the track's download state: red with
                    // the remove icon when downloaded, blue with the download icon otherwise. An
                    // adapter position of -1, which RecyclerView reports while a row has no
                    // position, draws nothing extra.
                    if (position >= 0) {
                        if (Managers.getOfflineModeManager().getTrack(songArray[position], "saved") != null && Managers.getOfflineModeManager().getTrack(songArray[position], "saved").isDownloaded()) {
                            p.setColor(Color.parseColor("#D32616"));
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
            // Called in every action state so the row itself is still moved by dX on top of the
            // painted background.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Fragment-level variant used by downloadTracks; unlike the callback's version it has no null
     * check, so onCreateView must already have set activity.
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

    /**
     * Sets up the offline switch. It is dimmed and unclickable when offline mode is on or there
     * are no songs. Otherwise it is checked only when the stored "saved" downloads are as many as
     * songs: 5 songs with 5 downloads turns it on, with 4 downloads it stays off. songs must be
     * non-null when this runs.
     */
    public void initSwitch() {

        if (aq.id(R.id.swOfflineModeSetting).getView() != null) {

            if (Managers.getOfflineModeManager().isOfflineModeEnabled() || songs.isEmpty()) {
                aq.id(R.id.swOfflineModeSetting).getView().setAlpha(0.3f);
                aq.id(R.id.swOfflineModeSetting).getView().setClickable(false);
            } else {
                aq.id(R.id.swOfflineModeSetting).getView().setAlpha(1f);
                // The listener is detached before setChecked and attached again after it, so
                // setting the initial state does not call downloadTracks and start downloads or
                // deletions.
                aq.id(R.id.swOfflineModeSetting).getView().setClickable(true);

                //Set the default switch settings
                ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getDownloadedTracks("saved");
                ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(null);
                ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setChecked(downloadedTracks != null && !downloadedTracks.isEmpty() && downloadedTracks.size() == songs.size());


                ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // downloadTracks reads the switch state to decide between downloading
                        // and deleting.
                        downloadTracks();
                    }
                });
            }
        }
    }
}
