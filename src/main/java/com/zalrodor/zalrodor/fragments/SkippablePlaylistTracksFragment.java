/*
 * Shows one station's playlist as a header plus a track list, and lets the user save a single
 * track by swiping its row right, shuffle-play the tracks, open an options screen and switch an
 * offline download of the whole station on or off. onCreate takes the playlist id from the
 * arguments, and onCreateView inflates the layout, builds aq and itemTouchHelper and wires the nav
 * bar. onViewCreated then runs initControls, which relies on those fields. initControls picks a
 * playlist from memory, from the offline database or from a network load, then fills the header,
 * the download switch and the list through populateLists. Every handler reads the shared static
 * playlist and playlistId.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PlaylistManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.SavedStationModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.adapters.SkippablePlaylistTracksAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkippablePlaylistTracksFragment extends BaseFragment
{
    /**
     * Logs under the class's simple name, so entries carry a short tag instead of the fully
     * qualified one.
     */
    private static final Logger logger = LoggerFactory.getLogger(SkippablePlaylistTracksFragment.class.getSimpleName());

    /**
     * Argument key that onCreate reads the playlist id from; whoever creates this fragment must
     * put the id under this exact key.
     */
    private static final String KEY_PLAYLIST_ID = "playlistId";

    /**
     * Static: all instances of this fragment share playlistId and playlist. Each
     * onCreate with arguments, and each initControls, replaces the values the others see.
     */
    private static int playlistId;
    /**
     * Bound to the activity rather than to the inflated layout, so every aq.id lookup searches the
     * activity's view hierarchy.
     */
    private AQuery aq;
    /**
     * Root of the inflated layout, kept from onCreateView.
     */
    private View view;
    /**
     * Created in onCreateView around swipeCallback and attached to the track list in initControls;
     * initControls needs it to exist first.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Station being shown. initControls replaces it, and the load callback replaces it again; the
     * click handlers, the download switch and populateTracks all read it at the moment they run.
     */
    private static PlaylistModel playlist;

    /**
     * Host activity, cast once in onCreateView and used for network status, sneak-peek expiry,
     * toasts and direct view lookups from callbacks.
     */
    BaseActivity baseActivity;

    /**
     * Swipe handling for the track rows: no drag directions and only a rightward swipe. A
     * completed swipe saves the track and does not remove it from the list.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        // Inflates the saved toast under the activity's toast_layout_root and centers it. Taking
        // the activity as a parameter lets the network callback pass the activity that is current
        // when the response arrives.
        public void displaySavedToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_saved,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        @Override
        public int getSwipeDirs( RecyclerView recyclerView,  RecyclerView.ViewHolder viewHolder) {
            // In offline mode, returning 0 turns off swiping for every row, because saving a track
            // needs the network.
            if(Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                return 0;
            } else {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        }

        @Override
        public boolean onMove( RecyclerView recyclerView,  RecyclerView.ViewHolder viewHolder,  RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction) {
            // Adapter position read at swipe time; it indexes the adapter's current list when the
            // guid is taken below.
            int intPosition = viewHolder.getAdapterPosition();
            RecyclerView rrvAlbumTracksResults = (RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView();

            SkippablePlaylistTracksAdapter adapter = (SkippablePlaylistTracksAdapter) rrvAlbumTracksResults.getAdapter();



            switch (direction) {
                case ItemTouchHelper.RIGHT:

                    // The item stays in the list after a swipe, so notifying rebinds the swiped
                    // row and brings it back into view instead of leaving an empty gap.
                    adapter.notifyDataSetChanged();

                    // One-element array, because the manager takes a batch of guids; here it holds
                    // only the swiped track's guid.
                    String guids[] = {adapter.getArrItems().get(intPosition).getGuid()};

                    Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids,
                            new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                                @Override
                                public void networkUnavailable() {
                                    baseActivity.setNetworkStatus(false);
                                }
                                @Override
                                public void onSavedPlaylistPostListenerSuccess() {
                                    // The response can arrive after the user has left the screen,
                                    // so the toast is shown only while an activity is still
                                    // attached.
                                    Activity current = getActivity();
                                    if (current != null) {
                                        displaySavedToast(current);
                                    }
                                    baseActivity.setNetworkStatus(true);
                                }

                                @Override
                                public void onSavedPlaylistPostListenerFailure(String error) {
                                    logger.error(error);
                                }

                                @Override
                                public void onSneakPeekExpired() {
                                    baseActivity.sneakPeekExpired();
                                }
                            }, 0);
                    break;
            }



        }
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Paints a colored backdrop and an icon behind the row only while it is being swiped;
            // super still handles the row's own translation for every state.
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
            {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                // Icon size and inset are both a third of the row height. Example: a 60 px row
                // gives width 20, so the icon is a 20 by 20 square placed 20 px in from the edge
                // and 20 px from the top and bottom.
                float width = height / 3;
                Paint p = new Paint();
                // Negative dX means a leftward drag: a red backdrop from the drag point to the
                // right edge, with the trash icon one icon-width in from that edge.
                if(dX < 0)
                {
                    p.setColor(Color.parseColor("#D32616"));

                    //Draw background
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    // icon.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);

                    c.drawBitmap(icon, null, icon_dest, p);

                }
                else
                {
                    p.setColor(Color.parseColor("#3e65cc"));
                    //Draw background
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    // icon.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.save);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width ,(float) itemView.getTop() + width, (float) itemView.getLeft()+ 2*width ,(float) itemView.getBottom() - width);

                    c.drawBitmap(icon, null, icon_dest, p);
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the static playlistId keeps whatever value was set last, which may
        // belong to another instance.
        if (bundle != null) {
            playlistId = bundle.getInt(KEY_PLAYLIST_ID);
        }
    }



    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");

        view = inflater.inflate(R.layout.fragment_skippable_playlist_tracks, container, false);
        // Built on the activity so later lookups can reach views outside the fragment layout, such
        // as the header views the load callback updates.
        aq = new AQuery(getActivity());
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        baseActivity = (BaseActivity) getActivity();


        // navBarView may be null; the back and menu wiring and the icon setup then happen only
        // when it exists.
        if (navBarView != null) {
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }});

            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }});

            AQuery faq = new AQuery(navBarView);

            // Switches the action slot from text to a menu icon, which opens MenuActivity when
            // tapped.
            faq.id(R.id.navBarActionText).visibility(View.GONE);
            faq.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            faq.id(R.id.navBarActionImage).image(R.drawable.menu);

            faq.id(R.id.navBarTitle).visibility(View.VISIBLE);
            faq.id(R.id.navBarBackImage).image(R.drawable.back);
            faq.id(R.id.navBarActionButton).visibility(View.VISIBLE);

            navBarView.setVisibility(View.VISIBLE);
        }


        return view;
    }


    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        // Runs after onCreateView, so aq and itemTouchHelper are already set when initControls
        // uses them.
        initControls();
    }



    /**
     * Gives the list a fixed height of 60 dp per row, or 10 px when there are no rows. Example: 5
     * rows with 60 dp converting to 120 px gives 600 px. Rows taller than 60 dp would not all fit
     * in that height.
     */
    private void adjustRecycleViewHeight(RecyclerView rcvResults, int rowCount) {

        ViewGroup.LayoutParams params = rcvResults.getLayoutParams();

        int height = Utils.getInstance().dpToPx(60);
        if (rowCount == 0) {
            height = 10;
        } else {
            height *= rowCount;
        }
        params.height = height;
        rcvResults.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        rcvResults.requestLayout();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Same toast pattern as displaySavedToast, but it inflates from baseActivity, so it needs
     * onCreateView to have run first.
     */
    public void displayDownloadingToast(){
        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_downloading,
                (ViewGroup) baseActivity.findViewById(R.id.toast_layout_root));


        Toast toast = new Toast(baseActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shown after downloadSkippableStation removes the station's downloaded tracks.
     */
    public void displayDeletedToast(){
        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_deleted,
                (ViewGroup) baseActivity.findViewById(R.id.toast_layout_root));


        Toast toast = new Toast(baseActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts the station's guid to the saved list as a station item; failures are only logged, and
     * the result is not shown to the user.
     */
    private void saveSkippableStation(){
        final String guids[]  = {playlist.getGuid()};

        Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_STATION, "savedStation", guids,
                new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void networkUnavailable() {


                        baseActivity.setNetworkStatus(false);
                    }
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        baseActivity.setNetworkStatus(true);
                    }
                    @Override
                    public void onSavedPlaylistPostListenerFailure(String error) {

                        logger.error(error);

                    }

                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }

                }, 0);
    }

    /**
     * Works as a toggle based on what is stored, not on the switch state: if any tracks of this
     * station are downloaded it deletes them all; if none are, it saves the station, stores it and
     * starts the download.
     */
    private void downloadSkippableStation(){
        /*
         * Checks if download already exists
         */
        ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByStation(playlist.getGuid(), true);

        if(downloadedTracks != null && !downloadedTracks.isEmpty()){       //---------------- delete ----------------
            for(OfflineTrackModel dT : downloadedTracks){

                // Deletion uses the same "skippable_station:" plus guid tag that
                // downloadAudioFiles is given below, so both refer to the same station.
                Managers.getOfflineModeManager().deleteDownloadedTrack(dT.getGuid(), "skippable_station:" + playlist.getGuid());
            }

            displayDeletedToast();
        }

        else{

            //if not downloaded


            /*
             * Adds station to saved list
             */
            Managers.getSavedPlaylistManager().getSavedPlaylistStations(new SavedPlaylistManager.SavedPlaylistStationsResponseListener() {
                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedStationModel> response) {
                    baseActivity.setNetworkStatus(true);

                    //if not saved yet
                    if(!Arrays.asList(Managers.getSavedPlaylistManager().convertSavedModelToGuidArray(response, SavedPlaylistManager.TYPE_STATION)).contains(playlist.getGuid())) {
                        saveSkippableStation();
                    }
                }

                @Override
                public void onSavedPlaylistResponseListenerFailure(String error) {

                    logger.error(error);
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }

            }, 0);


            /*
             * Checks if station exists in DB
             */

            if(Managers.getOfflineModeManager().getStation(playlist.getGuid()) == null){
                /*
                 * Inserts station in DB
                 */
                Managers.getOfflineModeManager().updateStationInDb(
                        Managers.getOfflineModeManager().convertToOfflineStationModel(playlist, 0));
            }
            // The station row is made to exist in the database before the download starts. When it
            // is new it gets order 0; an existing row is left unchanged here.
            ArrayList<TrackModel> tracksList = playlist.getTracks();

            /*
             * Calls Manager to start download process
             */
            Managers.getOfflineModeManager().downloadAudioFiles(baseActivity, tracksList, "skippable_station:" + playlist.getGuid());

            String coverUrls[] = new String[1];
            coverUrls[0] = playlist.getCoverImage();

            // Saves the cover under the station images directory, named by playlistId, the same
            // directory and id that initControls uses to find a local cover.
            new ImageDownloaderTask(null,  true,  Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory(),  String.valueOf(playlistId)).execute(coverUrls);

        }
    }

    private void initControls() {

        // The header, the tracks and the related sections stay hidden until a playlist is
        // available to fill them.
        aq.id(R.id.rlyAlbumHeaderMain).visibility(View.GONE);
        aq.id(R.id.rlyAlbumTracksContainer).visibility(View.GONE);
        aq.id(R.id.rlyAlbumRelatedPerfomersContainer).visibility(View.GONE);


        RecyclerView rrvAlbumTracksResults = (RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView();
        rrvAlbumTracksResults.setLayoutManager(new LinearLayoutManager(getContext()));

        itemTouchHelper.attachToRecyclerView(rrvAlbumTracksResults);

        // Removes download and deletion listeners held by the offline manager before this screen
        // rebuilds its state.
        Managers.getOfflineModeManager().clearDownloadListeners();
        Managers.getOfflineModeManager().clearDeletionListeners();

        // Online, this reuses the playlist the manager last loaded. Offline, it rebuilds the
        // playlist from the stored station and leaves the screen when the station is missing or
        // has no tracks.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled())
            playlist = Managers.getPlaylistManager().getLastLoadedPlaylist();
        else {
            //get playlist from db
            playlist = Managers.getOfflineModeManager().convertToStationModel(Managers.getOfflineModeManager().getStation(playlistId));
            if(playlist == null || playlist.getTracks().size() == 0)
                //playlist not in db finish activity
                baseActivity.onBackPressed();
        }

        // A cached playlist is used only when its id matches the requested one; otherwise the
        // playlist is loaded by id, and the header and list are filled in the callback.
        if (playlist == null || playlist.getId() != playlistId) {
            Managers.getPlaylistManager().loadPlaylistV2(playlistId, new PlaylistManager.LoadPlaylistCallback() {
                @Override
                public void onSuccess(PlaylistModel response) {

                    playlist = response;

                    // The callback can outlive the screen, so header views are looked up through
                    // the activity and set only when they are still present.
                    if (baseActivity.findViewById(R.id.txtAlbumHeaderName) != null) {
                        ((TextView) baseActivity.findViewById(R.id.txtAlbumHeaderName)).setText(playlist.getName());
                        ((TextView) baseActivity.findViewById(R.id.txtAlbumHeaderDetails)).setText(
                                String.valueOf(playlist.getTracks().size()) + " " + getString(R.string.tracks));
                    }

                    /*
                     * If station was downloaded before, it is updated in DB keeping its order
                     */
                    if (Managers.getOfflineModeManager().getStation(playlist.getGuid()) != null) {
                        // The stored copy is refreshed with the new data, but it keeps its saved
                        // order, which is read back from the existing row.
                        Managers.getOfflineModeManager().updateStationInDb(
                                Managers.getOfflineModeManager().convertToOfflineStationModel(playlist,
                                Managers.getOfflineModeManager().getStation(playlist.getGuid()).getOrder()));
                    }

                    // Runs before the isAdded check, so the switch state is refreshed even when
                    // the list itself is not rebuilt.
                    initDownloadSwitch();


                    // Once the screen has been left, its views are gone: only the data above and
                    // the reload below still apply.
                    if (isAdded()) {
                        Uri imageUri = Uri.parse(playlist.getCoverImage());
                        // Same path that the cover download in downloadSkippableStation writes to:
                        // the station images directory plus playlistId plus ".jpg".
                        String imagePath = Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory() + playlistId + ".jpg";

                        File file = new File(imagePath);
                        // Trace of the two cover steps: online, the remote URI set next replaces
                        // the local file. Offline with the file present, only the local file is
                        // shown. Offline without the file, the remote URI is used.
                        if (file.exists())
                            ((SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(Uri.fromFile(file));

                        /*
                         * If is not in offline mode, then it download images from internet
                         * else shows cached image
                         */
                        if (Managers.getOfflineModeManager().isOfflineModeEnabled() && file.exists()) {
                            //should just show downloaded image when offline
                        } else {  //is not in offline mode or files do not exist
                            ((SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(imageUri);
                        }


                        baseActivity.findViewById(R.id.rlyAlbumHeaderMain).setVisibility(View.VISIBLE);
                        populateLists();
                    }

                    // When browse playback is active, its playlist is reloaded with no callback,
                    // so the call only refreshes the manager's data.
                    if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER) {
                        /*
                         * Reloads the playlist of the browse audio track manager
                         */

                        Managers.getPlaylistManager().loadPlaylistV2(Managers.getBrowseAudioTrackManager().getPlaylistId(), null, 0);

                    }
                    baseActivity.setNetworkStatus(true);
                }

                @Override
                public void onFailure(String error) {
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
        } else {
            ((TextView) aq.id(R.id.txtAlbumHeaderName).getView()).setText(playlist.getName());
            ((TextView) aq.id(R.id.txtAlbumHeaderDetails).getView()).setText(
                    String.valueOf(playlist.getTracks().size()) + " " + getString(R.string.tracks));


            /*
             * Checking if there are downloaded tracks of this station
             */
            initDownloadSwitch();

            Uri imageUri = Uri.parse(playlist.getCoverImage());
            String imagePath = Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory() + playlistId + ".jpg";

            File file = new File(imagePath);
            // Same cover rule as in the load callback: the local file is set first, and the remote
            // URI replaces it unless offline mode is on and the file exists.
            if (file.exists())
                ((SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(Uri.fromFile(file));

            /*
             * If is not in offline mode, then it download images from internet
             * else shows cached image
             */
            if (Managers.getOfflineModeManager().isOfflineModeEnabled() && file.exists()) {
                //should just show downloaded image when offline
            } else {  //is not in offline mode or files do not exist
                ((SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(imageUri);
            }

            aq.id(R.id.rlyAlbumHeaderMain).visibility(View.VISIBLE);

            populateLists();

        }



        ((TextView) aq.id(R.id.txtAlbumHeaderShuffle).getView()).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                ArrayList<TrackModel> tracksList = null;
                tracksList = new ArrayList<>(((SkippablePlaylistTracksAdapter) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getAdapter()).
                        getArrItems());


                // Shuffles a copy of the adapter's list, so the rows keep their order, then plays
                // it from index 0 in that order.
                Collections.shuffle(tracksList);


                // Keeps the shuffled order, because playTrack starts at index 0 and goes through
                // the guids in array order.
                String guidsArray[] = new String[tracksList.size()];
                for (int i = 0; i < tracksList.size(); i++) {
                    TrackModel tmpTrack = tracksList.get(i);
                    guidsArray[i] = tmpTrack.getGuid();
                }


                CPAudioTrackManager.playTrack(getActivity(),
                        guidsArray, null,
                        0, getString(R.string.shuffle) + " - " + getString(R.string.browse),
                        playlist.getName(), -1);


            }
        });

        ((ImageButton)aq.id(R.id.btnPlayerOptions).getView()).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                ArrayList<TrackModel> tracksList = null;
                // This takes the adapter's own list, not a copy, and passes its guids in displayed
                // order.
                tracksList = ((SkippablePlaylistTracksAdapter) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getAdapter()).
                        getArrItems();

                String guidsArray[] = new String[tracksList.size()];
                for (int i = 0; i < tracksList.size(); i++) {
                    TrackModel tmpTrack = tracksList.get(i);
                    guidsArray[i] = tmpTrack.getGuid();
                }
                // All track guids travel as one comma-separated string under the "guid" extra.
                String guid = toCSV(guidsArray);

                Intent intent = new Intent(getActivity(), TrackOptionsActivity.class);
                intent.putExtra("coverImageURL", playlist.getCoverImage());
                intent.putExtra("artistName", " ");
                intent.putExtra("trackName", playlist.getName());
                intent.putExtra("guid", guid);
                intent.putExtra("PLAYLIST_ID", playlistId);
                // These flags are passed as the string "true", not as booleans, so the options
                // screen must read them as strings.
                intent.putExtra("KEY_IS_STATION", "true");
                intent.putExtra("KEY_IS_SKIPPABLE_STATION", "true");
                intent.putExtra("ALBUM_GUID", playlist.getGuid());
                startActivity(intent);
            }
        });


    }

    /**
     * Does nothing when the layout has no offline switch. Otherwise it shows the switch on exactly
     * when at least one track of this station is downloaded.
     */
    private void initDownloadSwitch(){
        if(((Switch) aq.id(R.id.swOfflineModeSetting).getView()) != null) {


            // The old listener is removed before setChecked, so setting the state in code does not
            // start a download or deletion; the listener is attached again afterwards.
            ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByStation(playlist.getGuid(), true);
            ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(null);
            ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setChecked(!(downloadedTracks == null || downloadedTracks.isEmpty()));
            ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ignores isChecked; downloadSkippableStation decides between download
                            // and delete from what is stored.
                            downloadSkippableStation();
                        }
                    });

            // Offline, the switch is dimmed to 30% opacity and made unclickable, because
            // downloading needs the network.
            if (Managers.getOfflineModeManager().isOfflineModeEnabled()) { //should be disabled when is offline--> cannot download station when offline
                aq.id(R.id.swOfflineModeSetting).getView().setAlpha(0.3f);
                aq.id(R.id.swOfflineModeSetting).getView().setClickable(false);
            } else {
                aq.id(R.id.swOfflineModeSetting).getView().setAlpha(1f);
                aq.id(R.id.swOfflineModeSetting).getView().setClickable(true);
            }


        }
    }


    private void populateLists() {
        // Always passes false.
        populateTracks(false);
    }


    private void populateTracks(boolean forcePopulating) {
        // Online, the rows come from the playlist's own tracks. Offline, they are replaced by the
        // station's downloaded tracks converted from the database.
        ArrayList<TrackModel> listTracks = playlist.getTracks();

        if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            //get tracks from db
            ArrayList<OfflineTrackModel> tracks = Managers.getOfflineModeManager().getTracksByStation(playlist.getGuid(), true);

            listTracks = new ArrayList<TrackModel>();
            for (OfflineTrackModel track : tracks) {
                listTracks.add(Managers.getOfflineModeManager().convertToTrackModel(track));
            }
        }

        // Creates a new adapter on each call, so a refresh replaces the list and any earlier
        // adapter state.
        SkippablePlaylistTracksAdapter adapter = new SkippablePlaylistTracksAdapter(listTracks, getContext());
        ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).setAdapter(adapter);

        // Height follows the row count that is actually shown, which can be smaller offline than
        // the playlist's full size.
        adjustRecycleViewHeight(((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()), listTracks.size());

        aq.id(R.id.rlyAlbumTracksContainer).visibility(View.VISIBLE);

        /*
         * Disables change animations to avoid flickering and inconsistency errors
         * when items are notified as changed
         */
        ((SimpleItemAnimator) (((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getItemAnimator()))
                .setSupportsChangeAnimations(false);
    }


    /**
     * Joins the guids with commas and then deletes the trailing comma. Example: {"a","b","c"}
     * builds "a,b,c," and returns "a,b,c". An empty array returns "", and a null element is
     * appended as the text "null".
     */
    private static String toCSV(String[] array) {
        String result = "";
        if (array.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : array) {
                sb.append(s).append(",");
            }
            result = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return result;
    }
}
