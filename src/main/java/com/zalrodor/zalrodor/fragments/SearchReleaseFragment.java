/*
 * Shows one album found by search: a header with its name, track count, release year and cover, a
 * list of its tracks, a grid of its artists, and a switch that downloads the album for offline
 * play or deletes it. onCreate reads the album GUID from the arguments. onViewCreated calls
 * initControls, which takes the album from offline storage, from the model already held by the
 * fragment, or from a network fetch, and then calls populateLists to fill the track list and, only
 * when offline mode is off, the artist grid. The album field is shared by most handlers and stays
 * null until one of those sources fills it, so the shuffle button, the options button and
 * downloadAlbum expect it to be loaded. onResume sets the download switch from offline storage,
 * and swiping a track to the right adds it to the saved tracks.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.managers.SearchAlbumManager;
import com.zalrodor.components.managers.SearchArtistManager;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.SavedAlbumModel;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.models.SearchTrackRelatedPerformersViewModel;
import com.zalrodor.components.models.SearchTrackResultViewModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.adapters.SearchTrackResultAdapter;
import com.zalrodor.zalrodor.adapters.SearchTracksRelatedPerformersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen for a single album, selected by the GUID passed in its arguments.
 */
public class SearchReleaseFragment extends BaseFragment {

    /**
     * Argument key read in onCreate for the album GUID; the search string is read with the literal
     * key "KEY_SEARCH_STRING" instead.
     */
    public static final String KEY_ALBUM_GUID = "album_guid";

    /**
     * The GUID and album model below belong to this fragment instance. When its view is rebuilt,
     * the model already loaded is reused, and initControls then skips the network fetch.
     */
    private String strAlbumGUID = "";
    /**
     * Passed unchanged to the related performers adapter; stays null when there are no arguments
     * or the key is absent.
     */
    private String strSearchQuery;
    private static final Logger logger = LoggerFactory.getLogger(SearchReleaseFragment.class.getSimpleName());

    /**
     * Bound to the activity in onCreateView, so its id lookups search the activity's views; nearly
     * every view in this class is reached through it.
     */
    private AQuery aq;
    /**
     * Root of the inflated layout; both height adjusters register their one-shot layout listeners
     * on its ViewTreeObserver.
     */
    private View view;
    /**
     * The host activity cast once in onCreateView; used for the loading overlay, the network
     * status, sneak peek expiry, toasts and the cover view lookup.
     */
    BaseActivity baseActivity;
    /**
     * Null until initControls or its fetch callback fills it; onCreate clears it when the GUID
     * changes.
     */
    private SearchAlbumModel album;
    /**
     * Created in onCreateView with swipeCallback and attached to the track list in initControls.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onActionClicked(View actionView) {

    }

    /**
     * When getArguments returns null, the GUID, album and search string keep whatever values they
     * already hold.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String albumGUID = args.getString(KEY_ALBUM_GUID);
            // A new GUID drops any album loaded before, which makes initControls fetch it.
            if (!strAlbumGUID.equals(albumGUID)) {
                strAlbumGUID = albumGUID;
                album = null;
            }
            strSearchQuery = args.getString("KEY_SEARCH_STRING");
        }
    }

    /**
     * Inflates the layout, creates the helpers used by initControls, and sets up the shared
     * navigation bar only when navBarLayout is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        view = inflater.inflate(R.layout.fragment_search_album, container, false);
        aq = new AQuery(getActivity());
        baseActivity = ((BaseActivity)getActivity());
        // swipeCallback is an instance field initialised at construction, so it already exists
        // when this runs.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // Navigation bar
        if (navBarLayout != null) {
            navBarLayout.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back simply delegates to the activity, so the previous screen is whatever
                    // the activity's back stack holds.
                    getActivity().onBackPressed();
                }
            });

            navBarLayout.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            // The action button shows the menu image in place of text and the title is hidden, so
            // the bar holds only the back and menu controls.
            AQuery navBarQuery = new AQuery(navBarLayout);
            navBarQuery.id(R.id.navBarActionText).visibility(View.GONE);
            navBarQuery.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBarQuery.id(R.id.navBarActionImage).image(R.drawable.menu);
            navBarQuery.id(R.id.navBarTitle).visibility(View.GONE);
            navBarQuery.id(R.id.navBarBackImage).image(R.drawable.back);
            navBarQuery.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBarQuery.id(R.id.navBar).backgroundColor(Color.rgb(26, 26, 26));
            navBarQuery.id(R.id.navBar).height(50);

            navBarLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Runs on every resume, so the switch reflects downloads or deletions finished while this
     * screen was not in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        initSwitch();
    }

    /**
     * Runs after onCreateView has set aq, baseActivity and itemTouchHelper, which initControls
     * needs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initControls();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

    }

    /**
     * Hides all three sections and shows the loading overlay, then fills the header from the album
     * and lets populateLists hide the overlay and show the lists. The shuffle and options
     * listeners are attached at the end on every path except the offline exit, where the activity
     * is finished first.
     */
    private void initControls() {

        aq.id(R.id.rlyAlbumHeaderMain).visibility(View.GONE);
        aq.id(R.id.rlyAlbumTracksContainer).visibility(View.GONE);
        aq.id(R.id.rlyAlbumRelatedPerfomersContainer).visibility(View.GONE);

        // Nested scrolling is turned off and adjustRecycleViewHeight later sets the height to fit
        // every row, so the list shows all tracks without scrolling by itself.
        RecyclerView rvAlbumTracksResults = (RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView();
        rvAlbumTracksResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAlbumTracksResults.setNestedScrollingEnabled(false);
        itemTouchHelper.attachToRecyclerView(rvAlbumTracksResults);

        // Makes the loading overlay visible; hideLoadingOverlay calls the same method with GONE
        // and 0.0f to remove it.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                aq.id(R.id.txtLoadingLabel).getTextView(),
                View.VISIBLE,
                1.0f,
                200,
                "");

        /** Offline Mode **/
        if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            // In offline mode the album is always rebuilt from storage, replacing any model kept
            // from an earlier view, and no network fetch is made.
            album = Managers.getOfflineModeManager().convertToSearchAlbumModel(Managers.getOfflineModeManager().getAlbum(strAlbumGUID));

            // With nothing stored, or no stored tracks, the whole host activity is finished, not
            // only this fragment.
            if (album == null || album.getTrackList().size() == 0) {
                baseActivity.finish();
                return;
            }
        }

        // Reached with a model from offline storage or one kept from an earlier view of the same
        // GUID.
        if (album != null) {
            TextView txtAlbumHeaderName = (TextView)aq.id(R.id.txtAlbumHeaderName).getView();
            txtAlbumHeaderName.setText(album.getName());

            TextView txtAlbumHeaderDetails = (TextView)aq.id(R.id.txtAlbumHeaderDetails).getView();
            // For example 12 tracks and a release date of "2015-03-01" give "12", a space, the
            // tracks label and " - 2015".
            txtAlbumHeaderDetails.setText(String.valueOf(album.getTrackList().size()) + " " + getString(R.string.tracks) + getAlbumReleaseDate());

            if (album.getAlbumCover() != null && ! album.getAlbumCover().isEmpty()) {

                Uri imageUri = Uri.parse(album.getAlbumCover());

                // The directory and file name are joined with no separator, so the storage
                // directory string must end with one.
                String path = Managers.getOfflineModeManager().getOfflineStorageDirectory() + album.getGuid() + ".mzi";
                File file = new File(path);

                // A local cover file is shown first; online mode then replaces it with the remote
                // URI. Offline with the file shows only the file, and offline without it falls
                // back to the remote URI.
                if (file.exists()) {
                    // The cover view is looked up through the activity rather than aq.
                    SimpleDraweeView imvAlbumCoverTemp = (SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage);
                    imvAlbumCoverTemp.setImageURI(Uri.fromFile(file));
                }

                if ( ! Managers.getOfflineModeManager().isOfflineModeEnabled() || ! file.exists() ) {
                    SimpleDraweeView imvAlbumCover = (SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage);
                    imvAlbumCover.setImageURI(imageUri);
                }
            }

            aq.id(R.id.rlyAlbumHeaderMain).visibility(View.VISIBLE);

            populateLists();

        } else {
            // Download and deletion listeners held by the offline manager are cleared before the
            // album is fetched.
            Managers.getOfflineModeManager().clearDownloadListeners();
            Managers.getOfflineModeManager().clearDeletionListeners();

            // The manager takes an array of GUIDs; here it holds only this album's.
            final String[] guids = {strAlbumGUID};

            Managers.getSearchAlbumManager().getAlbums(guids, new SearchAlbumManager.SearchAlbumResponseListener() {

                @Override
                public void networkUnavailable() {
                    hideLoadingOverlay();
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }

                @Override
                public void OnSuccess(Map<String, SearchAlbumModel> map) {

                    try {
                        // The response map is keyed by the GUID as returned, so the lookup
                        // uses the requested one as it is.
                        album = map.get(guids[0]);
                        TextView txtAlbumHeaderName = (TextView) aq.id(R.id.txtAlbumHeaderName).getView();
                        txtAlbumHeaderName.setText(album.getName());

                        TextView txtAlbumHeaderDetails = (TextView) aq.id(R.id.txtAlbumHeaderDetails).getView();
                        txtAlbumHeaderDetails.setText(String.valueOf(album.getTrackList().size()) + " " + getString(R.string.tracks) + getAlbumReleaseDate());


                        // An album with an empty cover list has no cover, and shows none.
                        SimpleDraweeView imvAlbumCover = (SimpleDraweeView) baseActivity.findViewById(R.id.imvAlbumHeaderCoverImage);
                        imvAlbumCover.setImageURI(album.getAlbumCover());

                        aq.id(R.id.rlyAlbumHeaderMain).visibility(View.VISIBLE);

                        // When the album is already stored offline, its stored record is rewritten
                        // from the fresh data while keeping the order it had.
                        if (Managers.getOfflineModeManager().getAlbum(strAlbumGUID) != null) {
                            Managers.getOfflineModeManager().updateAlbumInDb(Managers.getOfflineModeManager().convertToOfflineAlbumModel(album, Managers.getOfflineModeManager().getAlbum(strAlbumGUID).getOrder()));
                        }

                        // Runs only after album is set, since populateLists and the methods it
                        // calls read it.
                        populateLists();

                    } catch (Exception e) {
                        logger.error("getAlbums", e);
                        hideLoadingOverlay();
                    }
                    baseActivity.setNetworkStatus(true);
                }

                @Override
                public void OnFailure(String message)
                {
                    logger.error("getAlbums: {}", message);
                    // On failure the album stays null and the sections stay hidden; only the
                    // overlay is removed.
                    hideLoadingOverlay();
                }

            }, 0);
        }

        // The shuffle listener reads the adapter that populateTracks sets, and album for the
        // title, so it expects the lists to be populated.
        TextView txtAlbumHeaderShuffle = (TextView)aq.id(R.id.txtAlbumHeaderShuffle).getView();
        txtAlbumHeaderShuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SearchTrackResultAdapter adapter = (SearchTrackResultAdapter) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getAdapter();
                ArrayList<SearchTrackResultViewModel> arrSearchTracks = new ArrayList<>(adapter.getArrItems());

                // A copy of the adapter's list is shuffled, so the rows keep their order, and
                // playback starts at index 0 of the new order. The album GUID is taken from the
                // first track after shuffling.
                Collections.shuffle(arrSearchTracks);
                String[] arrTrackIds =new String[arrSearchTracks.size()];

                for(int i=0; i < arrSearchTracks.size(); i++) {
                    arrTrackIds[i] = arrSearchTracks.get(i).getId();
                }

                // The display source is the shuffle label and the search label joined with " - ",
                // and the album name is passed as well.
                Managers.getCPAudioTrackManager().playTrack(getActivity(), arrTrackIds, arrSearchTracks.get(0).getAblumGuid(),
                        0,
                        getString(R.string.shuffle) + " - " + getString(R.string.search),
                        album.getName(),
                        -1);

            }
        });

        // Player Options
        final ImageButton btnPlayerOptions = (ImageButton) aq.id(R.id.btnPlayerOptions).getView();
        btnPlayerOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(SearchReleaseFragment.this.getContext(), TrackOptionsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("ALBUM_GUID", album.getGuid());
                bundle.putString("trackName", album.getName());
                bundle.putString("coverImageURL", album.getAlbumCover());
                // Artists are sent both as name:GUID pairs and as a plain comma-separated name
                // list; see getArtistGUIDS and getArtistString.
                bundle.putString("ARTIST_GUIDS", getArtistGUIDS(album.getArtistList()));
                bundle.putString("artistName", getArtistString(album.getArtistList()));
                bundle.putString("KEY_IS_ALBUM", "true");

                if (album.getTrackList() != null) {

                    ArrayList<String> listItem = new ArrayList<>();
                    ArrayList<SearchTrackModel> track = album.getTrackList();

                    for (int i = 0; i < track.size(); i++) {
                        listItem.add(track.get(i).getGuid());
                    }

                    bundle.putString("guid", TextUtils.join(",", listItem));
                }

                intent.putExtras(bundle);

                SearchReleaseFragment.this.getContext().startActivity(intent);
            }
        });
    }

    /**
     * The overlay is hidden first. Related artists need a network request, so they are loaded only
     * when offline mode is off and the grid stays hidden otherwise.
     */
    private void populateLists() {

        hideLoadingOverlay();

        populateTracks(false);

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            populatedRelatedArtists();
        }
    }

    private void hideLoadingOverlay() {
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(),
                aq.id(R.id.txtLoadingLabel).getTextView(),
                View.GONE,
                0.0f,
                200,
                "");
    }

    /**
     * Builds one row view model per track and hands both lists to a new adapter, replacing any
     * earlier one. The only caller here passes false, so the time-seeded shuffle is not used by
     * this class.
     */
    private void populateTracks(boolean shuffle) {

        ArrayList<SearchTrackModel> track = album.getTrackList();

        // In offline mode the album's tracks are replaced by the stored tracks, fetched with the
        // same call initSwitch uses for its downloaded-track check, converted back to search
        // models.
        if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            ArrayList<OfflineTrackModel> tracks = Managers.getOfflineModeManager().getTracksByAlbum(album.getGuid(), true);
            track = new ArrayList<>();

            for (OfflineTrackModel offlineModel : tracks) {
                track.add(Managers.getOfflineModeManager().convertToSearchTrackModel(offlineModel));
            }
        }

        if (shuffle) {
            // Seeding with the current time gives a different order on each call.
            Collections.shuffle(track, new Random(Calendar.getInstance().getTimeInMillis()));
        }

        ArrayList<SearchTrackResultViewModel> arrSearchTracks = new ArrayList<>();

        for (int i = 0; i < track.size(); i++) {

            SearchTrackResultViewModel searchTrackResultViewModel = new SearchTrackResultViewModel();
            searchTrackResultViewModel.setName(track.get(i).getName());
            searchTrackResultViewModel.setImage(track.get(i).getCoverArt());
            searchTrackResultViewModel.setId(track.get(i).getGuid());
            searchTrackResultViewModel.setAblumGuid(track.get(i).getAlbumGUID());
            track.get(i).getArtists();

            ArrayList<SearchArtistModel> tArtistList = track.get(i).getArtists();

            String strArtists = "";
            ArrayList<String> listArtist = new ArrayList<>();

            // Artist names are joined with ", ", for example "A, B"; a track with a null or empty
            // artist list gets an empty string.
            if (tArtistList != null && tArtistList.size() > 0) {

                for (int j = 0; j < tArtistList.size(); j++) {
                    listArtist.add(tArtistList.get(j).getName());
                }

                strArtists = StringUtils.join(listArtist, ", ");
            }

            searchTrackResultViewModel.setArtistNames(strArtists);

            searchTrackResultViewModel.setAblumName(album.getName());

            arrSearchTracks.add(searchTrackResultViewModel);
        }

        // Row view models and track models are built in the same order, so index i of one matches
        // index i of the other.
        SearchTrackResultAdapter searchTrackResultAdapter = new SearchTrackResultAdapter(arrSearchTracks, getContext(), track);

        RecyclerView rvAlbumTracksResults = (RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView();
        rvAlbumTracksResults.setAdapter(searchTrackResultAdapter);

        // The list's height is set from the track count on the next layout pass, once the rows
        // have been laid out.
        adjustRecycleViewHeight(aq.id(R.id.rrvAlbumTracksResults).getView().getId(), track.size());
        ((SimpleItemAnimator)rvAlbumTracksResults.getItemAnimator()).setSupportsChangeAnimations(false);


        // The tracks container was hidden in initControls and becomes visible only here.
        aq.id(R.id.rlyAlbumTracksContainer).visibility(View.VISIBLE);
    }

    /**
     * Encodes each artist as name:GUID and joins them with "_;_"; for example A with g1 and B with
     * g2 give "A:g1_;_B:g2". An empty list gives an empty string.
     */
    private String getArtistGUIDS(ArrayList<SearchArtistModel> tArtistList) {

        ArrayList<String> listArtist = new ArrayList<>();
        for (int i = 0; i < tArtistList.size(); i++) {
            listArtist.add(tArtistList.get(i).getName() + ":" + tArtistList.get(i).getGuid());
        }

        return TextUtils.join("_;_", listArtist);
    }

    /**
     * Joins names with "," and no space, unlike the ", " used for the track rows; for example
     * "A,B".
     */
    private String getArtistString(ArrayList<SearchArtistModel> tArtistList) {

        ArrayList<String> listArtist = new ArrayList<>();
        for (int i = 0; i < tArtistList.size(); i++) {
            listArtist.add(tArtistList.get(i).getName());
        }

        return TextUtils.join(",", listArtist);
    }


    /**
     * Fetches full artist records for every GUID in the album's artist list and shows each
     * returned artist once in the grid, in album order.
     */
    private void populatedRelatedArtists()
    {
        final ArrayList<SearchArtistModel> artistsList = album.getArtistList();
        String[] artists = new String[artistsList.size()];

        for (int i = 0; i < artistsList.size(); i++) {
            SearchArtistModel arist = artistsList.get(i);
            artists[i] = arist.getGuid();
        }
        // The response is handled only in onSuccess; onFailure does nothing, so on failure the
        // related performers container stays hidden.
        Managers.getSearchArtistManager().getArtist(artists, "main", new SearchArtistManager.SearchArtistResponseListener() {

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }

            @Override
            public void onSuccess (Map <String, SearchArtistModel> map)
            {
                try {

                    SearchTrackRelatedPerformersViewModel searchTrackRelatedPerformersViewModel;

                    ArrayList<SearchTrackRelatedPerformersViewModel> arrSearchRelatedPerfomers = new ArrayList<>();
                    Map<String, Boolean> mapAritsts = new HashMap<String, Boolean>();

                    for (int i = 0; i < artistsList.size(); i++) {

                        searchTrackRelatedPerformersViewModel = new SearchTrackRelatedPerformersViewModel();
                        // The response map is read with the lowercased GUID; artists missing from
                        // it are skipped.
                        SearchArtistModel artist = map.get(artistsList.get(i).getGuid().toLowerCase());
                        if (artist == null) {
                            continue;
                        }

                        // Duplicates are dropped by the GUID of the returned artist, so an artist
                        // listed twice on the album shows once.
                        if (!mapAritsts.containsKey(artist.getGuid())) {
                            searchTrackRelatedPerformersViewModel.setName(artist.getName());
                            searchTrackRelatedPerformersViewModel.setId(artist.getGuid());
                            searchTrackRelatedPerformersViewModel.setImage(artist.getPhoto());

                            arrSearchRelatedPerfomers.add(searchTrackRelatedPerformersViewModel);
                            mapAritsts.put(artist.getGuid(), true);
                        }
                    }

                    SearchTracksRelatedPerformersAdapter searchTracksRelatedPerformersAdapter = new SearchTracksRelatedPerformersAdapter(baseActivity, arrSearchRelatedPerfomers, strSearchQuery);

                    GridView grvRelatedPerfomers = (GridView) aq.id(R.id.grvRelatedPerfomers).getView();
                    grvRelatedPerfomers.setAdapter(searchTracksRelatedPerformersAdapter);

                    // The grid height is computed from the album's full artist count, including
                    // artists skipped or merged above.
                    adjustGridViewHeight(aq.id(R.id.grvRelatedPerfomers).getView().getId(), album.getArtistList().size());

                    // The container becomes visible only after the adapter is set; an exception
                    // before this point leaves it hidden and is only logged.
                    aq.id(R.id.rlyAlbumRelatedPerfomersContainer).visibility(View.VISIBLE);

                }catch (Exception ex){ logger.error("getArtist", ex); }
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onFailure(String message) {
            }

        }, 0);

    }

    /**
     * Defers sizing to the next global layout, when grid children have been measured, and removes
     * the listener first so it runs only once. The grid is given the height of all rows so it
     * shows every item without scrolling.
     */
    private void adjustGridViewHeight(final int nResId, final int nItemCount) {

        ViewTreeObserver vto = view.getViewTreeObserver();

        // A dead observer cannot take listeners, so the height is left unchanged.
        if (!vto.isAlive()) {

            return;
        }

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Rows are the item count divided by 3, rounded up. For example, 2 or 3 artists
                // give 1 row and 4 artists give 2 rows.
                int nRowCount = (nItemCount + 2) / 3;
                // 116 dp per row is the fallback used when no child is measured yet.
                int nViewProportionalHeight = Utils.getInstance().dpToPx(116) * nRowCount;

                GridView grdList = (GridView)aq.id(nResId).getView();
                int totalHeight = 0;

                // This local view shadows the fragment's root view field within this block.
                View view = grdList.getChildAt(0);

                if (view != null) {
                    // The first child's measured height times the row count; for example 4 artists
                    // give 2 rows, and a 300 px item gives 600 px.
                    totalHeight = (view.getMeasuredHeight() * nRowCount);
                }

                if (totalHeight != 0) {
                    nViewProportionalHeight = totalHeight;
                }

                ViewGroup.LayoutParams params = grdList.getLayoutParams();
                params.height = nViewProportionalHeight;
                grdList.setLayoutParams(params);
                grdList.requestLayout();
            }
        });
    }

    /**
     * Defers sizing to the next global layout and removes the listener at once so it runs only
     * once. The height is one row's height times the item count, so the list shows every row.
     */
    private void adjustRecycleViewHeight(final int nResId, final int nItemCount) {

        ViewTreeObserver vto = view.getViewTreeObserver();

        if (!vto.isAlive()) {

            return;
        }

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                try {

                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.LayoutParams params = aq.id(nResId).getView().getLayoutParams();

                    // 60 dp is used when the list has no child to measure yet.
                    int nViewProportionalHeight = Utils.getInstance().dpToPx(60);  // Set it to default value in dp

                    RecyclerView recyclerView = (RecyclerView) aq.id(nResId).getView();
                    View vHeaderRow = recyclerView.getChildAt(0);

                    if (vHeaderRow != null) {

                        // The first row is measured at the list's exact width with unbounded
                        // height, so its full wrapped height is found; one pixel is added to it.
                        vHeaderRow.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                        int nCalculatedHeight = vHeaderRow.getMeasuredHeight() + 1;
                        if (nCalculatedHeight != 0) {
                            nViewProportionalHeight = nCalculatedHeight;
                        }
                    }

                    if (nItemCount == 0) {
                        params.height = 10;
                    }
                    else
                    {
                        // For example 12 rows measuring 143 px each give 12 times 144, that is
                        // 1728 px. An empty list is given a height of 10 px instead.
                        params.height = nItemCount * nViewProportionalHeight;
                    }

                    aq.id(nResId).getView().setLayoutParams(params);
                    aq.id(nResId).getView().requestLayout();
                }
                catch (Exception ex) { }

            }
        });
    }

    /**
     * The switch is on when the album has stored tracks or a track of it is still downloading; a
     * null result from the first call leaves it off.
     */
    private void initSwitch() {

        ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByAlbum(strAlbumGUID, true);
        boolean isChecked = (downloadedTracks != null && (! downloadedTracks.isEmpty() ||
                Managers.getOfflineModeManager().isTrackDownloading(Managers.getOfflineModeManager().getTracksByAlbum(strAlbumGUID, false))));

        ((Switch)aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(null);
        ((Switch)aq.id(R.id.swOfflineModeSetting).getView()).setChecked(isChecked);
        ((Switch)aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Both turning on and turning off call downloadAlbum, which decides what to do
                // from storage rather than from isChecked.
                downloadAlbum();
            }
        });

        // In offline mode the switch is dimmed to 0.3 alpha and made unclickable, since
        // downloading needs the network.
        if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            aq.id(R.id.swOfflineModeSetting).getView().setAlpha(0.3f);
            aq.id(R.id.swOfflineModeSetting).getView().setClickable(false);
        } else {
            aq.id(R.id.swOfflineModeSetting).getView().setAlpha(1f);
            aq.id(R.id.swOfflineModeSetting).getView().setClickable(true);
        }
    }

    /**
     * Toggles offline storage for the album: with stored tracks it deletes each of them and shows
     * the deleted toast, otherwise it adds the album to the saved albums if needed, stores the
     * album record and starts downloading every track. It reads album, so the album must be
     * loaded.
     */
    private void downloadAlbum() {
        ArrayList<OfflineTrackModel> downloadedTracks = Managers.getOfflineModeManager().getTracksByAlbum(strAlbumGUID, true);

        //Album is already downloaded. Delete album from offline storage.
        if (downloadedTracks != null && ! downloadedTracks.isEmpty()) {
            for (OfflineTrackModel track : downloadedTracks) {
                Managers.getOfflineModeManager().deleteDownloadedTrack(track.getGuid(), "album");
            }

            displayDeletedToast();

        }
        //First time downloading album. Save album and add to offline storage.
        else {
            // The saved-album check is asynchronous, so the record and the downloads below start
            // before its answer arrives.
            Managers.getSavedPlaylistManager().getSavedPlaylistAlbums(new SavedPlaylistManager.SavedPlaylistAlbumsResponseListener() {

                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }

                @Override
                public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedAlbumModel> albums) {
                    baseActivity.setNetworkStatus(true);

                    String[] albumGuids = Managers.getSavedPlaylistManager().convertSavedModelToGuidArray(albums, SavedPlaylistManager.TYPE_ALBUM);
                    List<String> list = Arrays.asList(albumGuids);
                    // The GUID is compared as an exact string; saveAlbum runs only when the album
                    // is not yet in the saved list.
                    boolean containsGuid = list.contains(strAlbumGUID);

                    if (! containsGuid) {
                        saveAlbum();
                    }
                }

                @Override
                public void onSavedPlaylistResponseListenerFailure(String message) {
                    logger.error(message);
                }

            }, 0);

            // An album record is written with order 0 only when none exists, so an existing record
            // keeps its order.
            if (Managers.getOfflineModeManager().getAlbum(strAlbumGUID) == null) {
                Managers.getOfflineModeManager().updateAlbumInDb(Managers.getOfflineModeManager().convertToOfflineAlbumModel(album, 0));
            }

            ArrayList<SearchTrackModel> tempTracks = album.getTrackList();
            ArrayList<TrackModel> tracks = new ArrayList<TrackModel>();
            // Each download model carries only the track GUID and album GUID.
            for (SearchTrackModel track : tempTracks) {
                TrackModel model = new TrackModel();
                model.setGuid(track.getGuid());
                model.setAlbumGuid(track.getAlbumGUID());

                tracks.add(model);
            }

            Managers.getOfflineModeManager().downloadAudioFiles(baseActivity, tracks, "album");
        }
    }

    /**
     * Adds only this album's GUID to the saved albums; failures are logged and the switch is not
     * changed.
     */
    private void saveAlbum() {
        String[] albumGuids = {strAlbumGUID};

        Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_ALBUM, "savedAlbum", albumGuids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

            @Override
            public void networkUnavailable() {
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                baseActivity.sneakPeekExpired();
            }

            @Override
            public void onSavedPlaylistPostListenerSuccess() {
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onSavedPlaylistPostListenerFailure(String message) {
                logger.error(message);
            }

        }, 0);
    }

    /**
     * Allows right swipes only and no dragging. A swipe saves the track but does not remove its
     * row, so the row is redrawn in place.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read before notifyDataSetChanged, which redraws the swiped row back
            // into its slot.
            int nPosition = viewHolder.getAdapterPosition();
            SearchTrackResultAdapter adapter = (SearchTrackResultAdapter) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getAdapter();

            if (direction == ItemTouchHelper.RIGHT) {
                adapter.notifyDataSetChanged();

                // The saved id is the row's track GUID, taken from the adapter's current list,
                // which matches what is on screen.
                String savedId = adapter.getArrItems().get(nPosition).getId();
                String[] savedIds = {savedId};

                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", savedIds, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

                    @Override
                    public void networkUnavailable() {
                        baseActivity.setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }

                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // The fragment may be detached by the time the request returns, so the
                        // toast is shown only when an activity is still attached.
                        Activity activity = getActivity();
                        if (activity != null) {
                            displaySavedToast(activity);
                        }
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String message) {
                        logger.error(message);
                    }

                }, 0);
            }
        }

        // Shows the saved layout as a short centred toast; it takes the activity as a parameter so
        // the caller can check for null first.
        public void displaySavedToast(Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_saved, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        // In offline mode swiping is turned off for every row, since saving needs the network.
        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (! Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            } else {
                return 0;
            }
        }

        // While a row is swiped, paints a coloured band behind it with an icon; left swipes use
        // the trash icon and all others the save icon.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                // The icon is a square one third of the row height; for a 120 px row it is 40 px,
                // inset 40 px from the edge and from the top and bottom.
                float width = height / 3;
                Paint p = new Paint();

                if(dX < 0){
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2*width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                } else {
                    p.setColor(Color.parseColor("#3e65cc"));
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float)itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft()+ 2*width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                }
            }
            // The parent call still moves the row itself by dX.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Returns " - " and the part before the first hyphen; for example "2015-03-01" and "2015" both
     * give " - 2015". Null, empty or the text "null" give an empty string.
     */
    private String getAlbumReleaseDate() {
        String date = album.getReleaseDate();

        if (date != null) {
            if (!date.isEmpty() && !date.equals("null")) {
                String[] year = date.split("-");
                return " - " + year[0];
            }
        }
        return "";
    }

    /**
     * Shows the deleted layout as a short centred toast, built on the host activity.
     */
    public void displayDeletedToast() {
        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_deleted, (ViewGroup) baseActivity.findViewById(R.id.toast_layout_root));

        Toast toast = new Toast(baseActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows the downloading layout the same way as the deleted toast.
     */
    public void displayDownloadingToast() {
        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_downloading, (ViewGroup) baseActivity.findViewById(R.id.toast_layout_root));

        Toast toast = new Toast(baseActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
