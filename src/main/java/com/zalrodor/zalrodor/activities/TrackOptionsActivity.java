/*
 * Shows an options sheet for one track, album, custom playlist, station or performer, and runs the
 * action the user taps. The mode is picked by which string flag extra in the launching intent is
 * non-empty. onCreate wires every option row to one shared click listener and adds a
 * swipe-down-to-close touch handler. onResume copies the extras into fields, hides the rows that
 * don't fit the mode, and calls initDetails, which asks DetailsManager for the saved and liked
 * state and hands it to initDetailsUI to color and enable the save buttons. The save, download and
 * alarm actions read those same fields and the cached details, so they rely on onResume having
 * filled them first.
 */
package com.zalrodor.zalrodor.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.DetailsManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PlaylistManager;
import com.zalrodor.components.managers.RecommenderEngineManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.managers.SearchAlbumManager;
import com.zalrodor.components.managers.SearchArtistManager;
import com.zalrodor.components.models.CustomPlaylistSongModel;
import com.zalrodor.components.models.DetailsArtistModel;
import com.zalrodor.components.models.DetailsModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.SavedStationModel;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.PerformersListAdapter;
import com.zalrodor.zalrodor.adapters.PerformersListRadioAdapter;
import com.zalrodor.zalrodor.adapters.PerformersListSaveAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class calls setNetworkStatus, displayToastMessage, sneakPeekExpired and
 * updateNowPlayingSaveButton without defining them, so they come from its superclass chain. Nearly
 * every network reply reports reachability through setNetworkStatus(false) on networkUnavailable
 * and hands sneak-peek expiry to sneakPeekExpired; the few empty failure callbacks are the
 * exception.
 */
public class TrackOptionsActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(TrackOptionsActivity.class.getSimpleName());

    /**
     * These are the extra keys a caller puts in the launching intent. The five KEY_IS_* flags are
     * read as strings, and only emptiness is tested, so any non-empty value turns a mode on and
     * the value itself is never inspected.
     */
    public static final String KEY_ALBUM_GUID = "ALBUM_GUID";
    public static final String KEY_COVER_IMAGE = "coverImage";
    public static final String KEY_COVER_IMAGE_URL = "coverImageURL";
    public static final String KEY_ARTIST_GUID = "ARTIST_GUID";
    public static final String KEY_ARTIST_GUIDS = "ARTIST_GUIDS";
    public static final String KEY_ARTIST_NAME = "artistName";
    public static final String KEY_TRACK_NAME = "trackName";
    public static final String KEY_TRACK_GUID = "guid";
    public static final String KEY_IS_ALBUM = "KEY_IS_ALBUM";
    public static final String KEY_IS_CUSTOM_PLAYLIST = "KEY_IS_CUSTOM_PLAYLIST";
    public static final String KEY_IS_STATION = "KEY_IS_STATION";
    public static final String KEY_IS_SKIPPABLE_STATION = "KEY_IS_SKIPPABLE_STATION";
    public static final String KEY_IS_PERFORMER = "KEY_IS_PERFORMER";
    public static final String KEY_PLAYLIST_ID = "PLAYLIST_ID";
    public static final String KEY_DISPLAY_ALARM_TRACK = "displayAlarmTrack";
    public static final String KEY_DISPLAY_ALARM_STATION = "displayAlarmStation";
    /**
     * Stays -1 only when the intent has no extras. Bundle.getInt returns 0 for a missing key, and
     * any value of 0 or less hides the station/playlist alarm row in onResume.
     */
    private int playlistId = -1;
    /**
     * Raw screen coordinates saved on ACTION_DOWN by the sheet's touch listener and compared on
     * ACTION_UP to detect a downward swipe.
     */
    private int gestureStartX;
    private int gestureStartY;
    /**
     * In track mode this holds one track guid. In album, custom playlist and station modes it may
     * hold several guids joined by commas, which the download and save-to-tracks methods split,
     * for example "t1,t2" becomes two TrackModels.
     */
    private String guid = "";
    /**
     * In track and album modes this holds the album guid. In station mode the same field carries
     * the station guid: initDetails sends it as the station id, and downloadSkippableStation uses
     * it for the offline collection key and the station record.
     */
    private String albumGuid = "";
    /**
     * Performers joined by "_;_". Each entry is either a bare guid or "name:guid", the same shape
     * savePerformer builds from the details. For example "A:g1_;_B:g2" splits into two entries,
     * which opens a chooser dialog instead of acting on one performer.
     */
    private String artistGuids = "";
    /**
     * Mode flags. onResume and the click listener test them in the order album, custom playlist,
     * station, performer, so the first non-empty one wins there; initDetails checks performer
     * first.
     */
    private String isAlbum = "";
    private String isCustomPlaylist = "";
    private String isStation = "";
    private String isSkippableStation = "";
    private String isPerformer = "";
    private String artistName = "";
    private String trackName = "";
    private String coverImageURL = "";

    /**
     * AQuery helper bound to this activity. aq.id(...) selects a view by its id, and the chained
     * call after it acts on that view.
     */
    private AQuery aq;

    /**
     * Last state returned by DetailsManager, set only in initDetailsUI, so it stays null while
     * offline or until the first reply arrives. The save methods call their add request only when
     * this reports the item as not saved; any other state, null included, takes the delete
     * request.
     */
    private DetailsModel details = null;

    /**
     * Skips super and finishes directly, with the sheet's own exit animation. Background taps, the
     * swipe down and every action that closes the sheet all end here, so changing this changes
     * every way the sheet is dismissed.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.track_options_enter, R.anim.track_options_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only playlistId is read here, because the listeners wired below need no other extras;
        // all other extras are re-read on every onResume.
        super.onCreate(savedInstanceState);

        aq = new AQuery(this);

        setContentView(R.layout.activity_track_options);

        // getExtras returns null when the intent carries no extras, which leaves playlistId at -1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            playlistId = bundle.getInt(KEY_PLAYLIST_ID);
        }

        // On click listener for background
        aq.id(R.id.trackOptionsLayout).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // On click listeners for options
        aq.id(R.id.addToPlaylistLayout).getView().setOnClickListener(optionsClickListener);
        // Every option row shares one listener, which tells the rows apart by view id; a row wired
        // here without a case in its switch falls into the default branch and does nothing.
        aq.id(R.id.cancelLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.likeLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.seeArtistLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.seeAlbumLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.startPerformerRadioLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.saveTrackLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.saveAlbumLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.saveSmartRadioLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.saveStationLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.savePerformerLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.downloadLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.saveToTracksLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.editPlaylistLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.startSmartRadioLayout).getView().setOnClickListener(optionsClickListener);
        // Both alarm rows are forced visible here. onResume runs after onCreate and hides them per
        // mode, so its later GONE calls decide what the user finally sees.
        aq.id(R.id.addTrackToAlarmClockLayout).getView().setVisibility(View.VISIBLE);
        aq.id(R.id.addTrackToAlarmClockLayout).getView().setOnClickListener(optionsClickListener);
        aq.id(R.id.addStationToAlarmClockLayout).getView().setVisibility(View.VISIBLE);
        aq.id(R.id.addStationToAlarmClockLayout).getView().setOnClickListener(optionsClickListener);

        aq.id(R.id.trackOptionsMainView).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // Every touch on the sheet, including the one that starts a swipe, counts as user
                // activity for the are-you-still-there manager.
                Managers.getAreYouStillThereManager().userInteractionReceived();

                final int action = ev.getAction();
                // Masking strips the pointer-index bits, so secondary-pointer actions are not
                // mistaken for the base ACTION_DOWN or ACTION_UP values tested below.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        final int x = (int) ev.getRawX();
                        final int y = (int) ev.getRawY();

                        gestureStartX = x;
                        gestureStartY = y;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        final int x = (int) ev.getRawX();
                        final int y = (int) ev.getRawY();

                        int differenceX = x - gestureStartX;
                        int differenceY = y - gestureStartY;

                        // Horizontal movement is tested first and wins ties of dominance. For
                        // example dx=30 and dy=150 is vertical, above 100 and downward, so the
                        // sheet closes; dx=200 and dy=150 counts as horizontal and is ignored;
                        // dy=-150 is an upward move and does nothing.
                        if (Math.abs(differenceX) > Math.abs(differenceY)) {
                            // Horizontal swipe: ignored

                        } else if (Math.abs(differenceY) > 100) {
                            // Vertical Swipe
                            if (differenceY > 0) {
                                // Going down
                                logger.info("Going down");

                                onBackPressed();
                            }
                        }
                        break;
                }

                // Returning true for ACTION_DOWN keeps this listener receiving the rest of the
                // gesture; without it ACTION_UP would never arrive here and the swipe could not be
                // measured.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // Everything below re-runs each time the sheet returns to the front, so coming back from a
        // screen it launched re-applies row visibility and re-queries the saved state.
        super.onResume();

        // The transition is applied again on resume, so the enter animation also plays when the
        // sheet comes back into view.
        overridePendingTransition(R.anim.track_options_enter, R.anim.track_options_exit);

        // Rows are dimmed before the mode logic runs. Dimming alone doesn't block them; the click
        // listener separately refuses every row except cancel while offline mode is on.
        dimOptions(Managers.getOfflineModeManager().isOfflineModeEnabled());

        Managers.getAnalyticsManager().trackScreen("Track Options Screen");

        Bundle bundle = getIntent().getExtras();
        // Cover precedence: the embedded bytes, or else the player's current cover, are set first;
        // a non-empty coverImageURL then replaces them, and an offline album image file replaces
        // that. The last image call wins.
        byte[] image = null;
        if (bundle != null) {
            image = bundle.getByteArray(KEY_COVER_IMAGE);
            // Bundle.getString returns null for a missing key, so any of these fields can become
            // null here even though they start as "". That is why every later check tests null
            // before emptiness.
            artistName = bundle.getString(KEY_ARTIST_NAME);
            trackName = bundle.getString(KEY_TRACK_NAME);
            coverImageURL = bundle.getString(KEY_COVER_IMAGE_URL);
            guid = bundle.getString(KEY_TRACK_GUID);
            albumGuid = bundle.getString(KEY_ALBUM_GUID);
            artistGuids = bundle.getString(KEY_ARTIST_GUIDS);
            isAlbum = bundle.getString(KEY_IS_ALBUM);
            isCustomPlaylist = bundle.getString(KEY_IS_CUSTOM_PLAYLIST);
            isStation = bundle.getString(KEY_IS_STATION);
            isSkippableStation = bundle.getString(KEY_IS_SKIPPABLE_STATION);
            isPerformer = bundle.getString(KEY_IS_PERFORMER);
        }

        if (image == null) {
            if (Managers.getPlaybackManager().getCurrentCoverImage() != null) {

                Uri imageUri = Uri.parse(Managers.getPlaybackManager().getCurrentCoverImage());
                SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.coverImage);
                draweeView.setImageURI(imageUri);
            }
        } else {
            // Decodes the whole byte array as one image; the bytes are expected in an encoded
            // format that BitmapFactory can read.
            Bitmap image_decoded = BitmapFactory.decodeByteArray(image, 0, image.length);
            aq.id(R.id.coverImage).image(image_decoded);
        }
        // Without an artist extra the sheet shows the playing track's artist, so a caller can open
        // it for the current track with no name extras at all.
        if (artistName != null && (!artistName.equals(""))) {
            aq.id(R.id.artistName).text(artistName);
        } else {
            aq.id(R.id.artistName).text(Managers.getPlaybackManager().getCurrentArtistName());
        }

        if (trackName != null && (!trackName.equals(""))) {
            aq.id(R.id.trackName).text(trackName);
        } else {
            aq.id(R.id.trackName).text(Managers.getPlaybackManager().getCurrentTrackTitle());
        }

        // Only the first non-empty flag in this chain applies; when none is set the final else
        // branch is track mode.
        if (isAlbum != null && !isAlbum.isEmpty()) {
            aq.id(R.id.addToPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.likeLayout).visibility(View.GONE);
            aq.id(R.id.editPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.seeAlbumLayout).visibility(View.GONE);
            aq.id(R.id.addTrackToAlarmClockLayout).visibility(View.GONE);
            aq.id(R.id.startSmartRadioLayout).visibility(View.GONE);
            initDetails();
        } else if (isCustomPlaylist != null && !isCustomPlaylist.isEmpty()) {
            aq.id(R.id.likeLayout).visibility(View.GONE);
            aq.id(R.id.addToPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.seeAlbumLayout).visibility(View.GONE);
            aq.id(R.id.seeArtistLayout).visibility(View.GONE);
            aq.id(R.id.addTrackToAlarmClockLayout).visibility(View.GONE);
            aq.id(R.id.startPerformerRadioLayout).visibility(View.GONE);
            aq.id(R.id.saveLayout).visibility(View.GONE);
            aq.id(R.id.startSmartRadioLayout).visibility(View.GONE);
            aq.id(R.id.txtAddStationToAlarmClock).text(R.string.alarm_playlist_header);
            updateDownloadButton();
        } else if (isStation != null && !isStation.isEmpty()) {
            aq.id(R.id.likeLayout).visibility(View.GONE);
            aq.id(R.id.addToPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.seeAlbumLayout).visibility(View.GONE);
            aq.id(R.id.seeArtistLayout).visibility(View.GONE);
            aq.id(R.id.addTrackToAlarmClockLayout).visibility(View.GONE);
            aq.id(R.id.startPerformerRadioLayout).visibility(View.GONE);
            aq.id(R.id.editPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.startSmartRadioLayout).visibility(View.GONE);
            // Skippable stations keep download and save-to-tracks but lose the alarm row.
            // Non-skippable stations keep the alarm row but lose both download rows, and the
            // download row is also made unclickable.
            if (isSkippableStation != null && !isSkippableStation.isEmpty()) {
                aq.id(R.id.addStationToAlarmClockLayout).visibility(View.GONE);
            } else {
                aq.id(R.id.downloadLayout).getView().setClickable(false);
                aq.id(R.id.downloadLayout).getView().setVisibility(View.GONE);
                aq.id(R.id.saveToTracksLayout).visibility(View.GONE);
            }
            if (playlistId <= 0) {
                aq.id(R.id.addStationToAlarmClockLayout).visibility(View.GONE);
            }
            initDetails();
        } else if (isPerformer != null && !isPerformer.isEmpty()) {
            // The performer mode leaves only the save rows and the smart-radio save row reachable;
            // initDetails then asks for this one performer's saved state.
            aq.id(R.id.likeLayout).visibility(View.GONE);
            aq.id(R.id.addToPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.seeAlbumLayout).visibility(View.GONE);
            aq.id(R.id.seeArtistLayout).visibility(View.GONE);
            aq.id(R.id.addStationToAlarmClockLayout).visibility(View.GONE);
            aq.id(R.id.addTrackToAlarmClockLayout).visibility(View.GONE);
            aq.id(R.id.startPerformerRadioLayout).visibility(View.GONE);
            aq.id(R.id.editPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.downloadLayout).getView().setVisibility(View.GONE);
            aq.id(R.id.saveToTracksLayout).visibility(View.GONE);
            aq.id(R.id.startSmartRadioLayout).visibility(View.GONE);
            initDetails();
        } else {
            // Track mode hides playlist editing and the download rows. initDetailsUI calls
            // updateDownloadButton once details arrive, and that makes the download row visible
            // and clickable again.
            aq.id(R.id.editPlaylistLayout).visibility(View.GONE);
            aq.id(R.id.downloadLayout).getView().setClickable(false);
            aq.id(R.id.downloadLayout).getView().setVisibility(View.GONE);
            aq.id(R.id.saveToTracksLayout).visibility(View.GONE);
            // With a guid the sheet describes one specific track and asks for its saved state.
            // Without one it describes whatever is playing, so track-specific actions are hidden
            // and no details are requested.
            if (guid != null && (!guid.isEmpty())) {
                // A custom playlist is playing
                if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) {
                    aq.id(R.id.txtAddStationToAlarmClock).text(R.string.alarm_playlist_header);
                }
                initDetails();
            } else {
                aq.id(R.id.likeLayout).visibility(View.GONE);
                aq.id(R.id.addToPlaylistLayout).visibility(View.GONE);
                aq.id(R.id.downloadLayout).getView().setVisibility(View.GONE);
                aq.id(R.id.addTrackToAlarmClockLayout).visibility(View.GONE);
                aq.id(R.id.startPerformerRadioLayout).visibility(View.GONE);
                aq.id(R.id.startSmartRadioLayout).visibility(View.GONE);
            }
        }

        // These guards run after the mode chain and apply in every mode: a navigation row whose
        // target guid is missing is hidden.
        if (albumGuid == null || albumGuid.equals("")) {
            aq.id(R.id.seeAlbumLayout).visibility(View.GONE);
        }

        // seeArtist and startPerformerRadio both split artistGuids, so both rows go when it is
        // empty or null.
        if (artistGuids == null || artistGuids.equals("")) {
            aq.id(R.id.seeArtistLayout).visibility(View.GONE);
            aq.id(R.id.startPerformerRadioLayout).visibility(View.GONE);
        }

        // A playlist or station alarm needs a positive id, because addStationToAlarmClock sends
        // playlistId as the alarm content.
        if (playlistId <= 0) {
            aq.id(R.id.addStationToAlarmClockLayout).visibility(View.GONE);
        }

        if (coverImageURL != null && (!coverImageURL.equals(""))) {
            aq.id(R.id.coverImage).image(coverImageURL);
        }

        // Only when offline mode is on and the offline manager holds this track is the cover taken
        // from disk. The path is the offline storage directory plus albumGuid plus ".mzi", for
        // example directory "/d/" and album "a1" give "/d/a1.mzi".
        if (Managers.getOfflineModeManager().isOfflineModeEnabled() && Managers.getOfflineModeManager().getTrack(guid, "") != null) {
            String imagePath = Managers.getOfflineModeManager().getOfflineStorageDirectory() + albumGuid + ".mzi";
            File imageFile = new File(imagePath);
            boolean imageExists = imageFile.exists();
            if (imageExists) {
                aq.id(R.id.coverImage).image(Managers.getOfflineModeManager().getOfflineStorageDirectory() + albumGuid + ".mzi");
            }
        }
    }

    /**
     * on click listener for each option
     */
    final View.OnClickListener optionsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Online, a case that breaks falls through to onBackPressed and closes the sheet. A
            // case that returns leaves it open, because that action closes the sheet itself later,
            // opens a dialog, or stays open to show refreshed save state.
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                switch (view.getId()) {
                    case R.id.addToPlaylistLayout:
                        addToPlaylist();
                        break;
                    // Cancel does nothing except fall through to the shared close.
                    case R.id.cancelLayout:
                        break;
                    case R.id.likeLayout:
                        like();
                        break;
                    case R.id.seeArtistLayout:
                        seeArtist();
                        return;
                    case R.id.seeAlbumLayout:
                        seeAlbum();
                        break;
                    case R.id.startPerformerRadioLayout:
                        startPerformerRadio();
                        return;
                    case R.id.saveTrackLayout:
                        saveTrack(false);
                        return;
                    case R.id.saveAlbumLayout:
                        saveAlbum(false);
                        return;
                    case R.id.savePerformerLayout:
                        savePerformer(false);
                        return;
                    case R.id.saveStationLayout:
                        saveStation(false);
                        return;
                    case R.id.saveSmartRadioLayout:
                        saveRadioStation(false);
                        return;
                    case R.id.downloadLayout:
                        // Download uses the same precedence as onResume (album, custom playlist,
                        // skippable station), and everything else is treated as a single track.
                        // Non-skippable stations and performers never get here because their
                        // download row is hidden.
                        if (isAlbum != null && !isAlbum.isEmpty()) {
                            downloadAlbum();
                        } else if (isCustomPlaylist != null && !isCustomPlaylist.isEmpty()) {
                            downloadPlaylist();
                        } else if (isSkippableStation != null && !isSkippableStation.isEmpty()) {
                            downloadSkippableStation();
                        } else {
                            downloadTrack();
                        }
                        return;
                    case R.id.saveToTracksLayout:
                        // With none of the three flags set nothing happens here; track and
                        // performer modes hide this row.
                        if (isAlbum != null && !isAlbum.isEmpty()) {
                            saveAlbumToTracks();
                        } else if (isCustomPlaylist != null && !isCustomPlaylist.isEmpty()) {
                            savePlaylistToTracks();
                        } else if (isStation != null && !isStation.isEmpty()) {
                            saveSkippableStationToTracks();
                        }
                        return;
                    case R.id.editPlaylistLayout:
                        editPlaylist();
                        // The edit screen is started and the sheet stays open behind it.
                        return;
                    case R.id.startSmartRadioLayout:
                        startSmartRadio();
                        return;
                    case R.id.addTrackToAlarmClockLayout:
                        addTrackToAlarmClock();
                        break;
                    case R.id.addStationToAlarmClockLayout:
                        addStationToAlarmClock();
                        break;
                    default:
                        return;
                }
                onBackPressed();
            } else {
                // While offline every row except cancel shows the offline toast and leaves the
                // sheet open; cancel still closes it.
                if(view.getId() != R.id.cancelLayout) {
                    displayToastMessage(getString(R.string.offline), false);
                    return;
                }
                onBackPressed();
            }
        }
    };

    private void editPlaylist() {
        Intent intent = new Intent(this, EditCustomPlaylistActivity.class);
        // The playlist is identified only by playlistId, under the plain "playlistId" key that the
        // edit screen reads.
        intent.putExtra("playlistId", playlistId);
        startActivity(intent);
    }

    /**
     * Adds the song to playlist
     */
    private void addToPlaylist() {
        // Overwrites the guid field from the raw "guid" extra before starting the picker. With an
        // empty or null guid the picker starts without one.
        Intent intent;
        intent = new Intent(this, AddCustomPlaylistSongActivity.class);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            guid = bundle.getString("guid");
        }
        if ((guid != null) && (!guid.equals(""))) {
            intent.putExtra("guid", guid);
        }
        startActivity(intent);

        onBackPressed();
    }


    /**
     * Opens the alarm settings with the track as alarm content
     */
    private void addTrackToAlarmClock() {
        // Opens the settings screen on a fixed fragment type with the track alarm type. The
        // content id is the track extra, or the playing track's guid when that extra is empty or
        // missing.
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FRAGMENT_TYPE", 18);
        bundle.putString("ALARM_TYPE", "TRACK_KEY");
        String trackGuid = "";
        Bundle intentBundle = this.getIntent().getExtras();
        if (intentBundle != null) {
            trackGuid = intentBundle.getString(KEY_TRACK_GUID);
        }
        if (trackGuid == null || trackGuid.equals("")) {
            trackGuid = Managers.getPlaybackManager().getCurrentTrackGuid();
        }
        bundle.putString("ALARM_CONTENT_ID", trackGuid);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the alarm settings with the playlist or station as alarm content
     */
    private void addStationToAlarmClock() {
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FRAGMENT_TYPE", 18);
        // A playlist type wins over a station type, and each may come from the flag or from the
        // manager type currently playing. If neither matches, no ALARM_TYPE is put. The content id
        // is playlistId as text, for example 42 gives "42".
        if ((isCustomPlaylist != null && !isCustomPlaylist.isEmpty()) || Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) {
            bundle.putString("ALARM_TYPE", "PLAYLIST_KEY");
        } else if ((isStation != null && !isStation.isEmpty() || Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER)) {
            bundle.putString("ALARM_TYPE", "STATION_KEY");
        }
        bundle.putString("ALARM_CONTENT_ID", String.valueOf(playlistId));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Creates the intent to take user to the like screen
     */
    private void like() {
        // Uses the same track-guid fallback as addTrackToAlarmClock, so liking from a sheet opened
        // without extras applies to the playing track.
        Intent intent = new Intent(this, LikeActivity.class);
        Bundle bundle = this.getIntent().getExtras();
        String trackGuid = "";
        if (bundle != null) {
            trackGuid = bundle.getString("guid");
        }
        if (trackGuid == null || trackGuid.equals("")) {
            trackGuid = Managers.getPlaybackManager().getCurrentTrackGuid();
        }
        intent.putExtra("guid", trackGuid);
        startActivity(intent);
    }

    /**
     * Creates the intent to take user to the album view
     */
    private void seeAlbum() {
        // Online this opens the search screen in album view; in offline mode it opens the custom
        // playlist screen with a fixed view id. Both receive albumGuid under KEY_ALBUM_GUID.
        Intent intent;
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            intent = new Intent(this, SearchActivity.class);
            intent.putExtra("SEARCH_VIEW", SearchActivity.KEY_ALBUM);
        } else {
            intent = new Intent(this, CustomPlaylistActivity.class);
            intent.putExtra("VIEW_ID", 39L);
        }
        intent.putExtra(KEY_ALBUM_GUID, albumGuid);
        startActivity(intent);
    }

    /**
     * Creates the intent to take user to the search screen performer view
     */
    private void seeArtist() {

        // Splitting a string that has no separator yields a one-element list, so a single
        // performer takes the else branch. With several performers a chooser dialog opens and the
        // sheet stays open, because a tap inside the dialog is handled by the adapter.
        final List<String> artistInfo = Arrays.asList(artistGuids.split("_;_"));
        if (artistInfo.size() > 1) {  //let the user choose a performer in a dialog
            final Dialog performersDialog = new Dialog(this);
            performersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_performers, null, false);
            performersDialog.setContentView(dialogView);
            View closeDialog = performersDialog.findViewById(R.id.cancel_button);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    performersDialog.dismiss();
                }
            });
            performersDialog.show();
            PerformersListAdapter performerListAdapter = new PerformersListAdapter(this, artistInfo);
            RecyclerView performersRecyclerView = (RecyclerView) performersDialog.findViewById(R.id.performersRecyclerView);
            performersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            performersRecyclerView.setAdapter(performerListAdapter);

            return;
        } else {  //just one performer to deal with

            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("SEARCH_VIEW", SearchActivity.KEY_ARTIST);
            // A "name:guid" entry sends only the text after the first colon, for example "A:g1"
            // sends "g1"; a bare guid is sent as it is.
            if (artistInfo.get(0).contains(":")) {
                intent.putExtra(KEY_ARTIST_GUID, artistInfo.get(0).split(":")[1]);
            } else {
                intent.putExtra(KEY_ARTIST_GUID, artistInfo.get(0));
            }
            startActivity(intent);
            // One performer: close the sheet right after starting the search screen. The click
            // listener returned for this row, so this is the only close.
            onBackPressed();

        }

    }

    /**
     * Plays the shuffled tracks of the performer, letting the user choose a performer first if there are several
     */
    private void startPerformerRadio() {

        // Uses the same performer split and chooser dialog as seeArtist, but with the radio
        // adapter, so a choice made in the dialog starts playback instead of opening search.
        final List<String> artistInfo = Arrays.asList(artistGuids.split("_;_"));


        if (artistInfo.size() > 1) {  //let the user choose a performer in a dialog
            final Dialog performersDialog = new Dialog(this);
            performersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_performers, null, false);
            performersDialog.setContentView(dialogView);
            View closeDialog = performersDialog.findViewById(R.id.cancel_button);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    performersDialog.dismiss();
                }
            });
            performersDialog.show();
            PerformersListRadioAdapter performerListAdapter = new PerformersListRadioAdapter(this, artistInfo);
            RecyclerView performersRecyclerView = (RecyclerView) performersDialog.findViewById(R.id.performersRecyclerView);
            performersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            performersRecyclerView.setAdapter(performerListAdapter);

            return;
        } else {  //just one performer to deal with

            // Sends a single-id array, because the request takes an array but this path only ever
            // asks for one performer.
            final String[] artistIds;
            if (artistInfo.get(0).contains(":")) {
                artistIds = new String[]{artistInfo.get(0).split(":")[1]};
            } else {
                artistIds = new String[]{artistInfo.get(0)};
            }

            // Get all of the tracks of the artist and start playing them
            Managers.getSearchArtistManager().getArtist(artistIds, "tracks", new SearchArtistManager.SearchArtistResponseListener() {
                @Override
                public void onSuccess(Map<String, SearchArtistModel> artists) {
                    // The result map is keyed by the lower-cased id, so the lookup lower-cases
                    // artistIds[0]. The track list is shuffled in place, then its guids are copied
                    // out in the shuffled order.
                    ArrayList<SearchTrackModel> trackModels = artists.get(artistIds[0].toLowerCase()).getTracks();
                    Collections.shuffle(trackModels);

                    String[] trackGuids = new String[trackModels.size()];
                    for (int i = 0; i < trackModels.size(); i++) {
                        trackGuids[i] = trackModels.get(i).getGuid();
                    }
                    // A successful reply marks the network as reachable again before playback
                    // starts.
                    setNetworkStatus(true);

                    final String category = getString(R.string.tracks);
                    final String playlistName;
                    // The playlist name is the artist-name extra when it is present and non-empty,
                    // otherwise the playing track's artist.
                    if (TrackOptionsActivity.this.getIntent().getExtras() != null && TrackOptionsActivity.this.getIntent().getExtras().containsKey(KEY_ARTIST_NAME)
                            && !TrackOptionsActivity.this.getIntent().getExtras().getString(KEY_ARTIST_NAME).equals("")) {
                        playlistName = TrackOptionsActivity.this.getIntent().getExtras().getString(KEY_ARTIST_NAME);
                    } else {
                        playlistName = Managers.getPlaybackManager().getCurrentArtistName();
                    }
                    // Play the tracks
                    CPAudioTrackManager.playTrack(TrackOptionsActivity.this, trackGuids, null, 0, category, playlistName, -1);
                    // The listener returned for this row, so the sheet closes only here, once
                    // playback has been started. On failure it stays open and the error is only
                    // logged.
                    onBackPressed();
                }

                @Override
                public void onFailure(final String error) {
                    logger.error(error);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }

    }

    /**
     * Starts a smart radio station based on the track
     */
    private void startSmartRadio() {
        // Fills in the current title so the radio station gets a name even when the sheet was
        // opened without a track-name extra.
        if(trackName  == null || trackName.equals("")) {
            trackName = Managers.getPlaybackManager().getCurrentTrackTitle();
        }

        // The smart radio row is visible only in track mode with a non-empty guid, so guid holds a
        // real value here. The row behaves differently when that track is the one playing.
        if (guid.equals(Managers.getPlaybackManager().getCurrentTrackGuid())) {
            // The track is playing: play its radio station next
            Managers.getRecommenderEngineManager().getPlaylistPreview(guid, new RecommenderEngineManager.PlaylistPreviewResponseListener() {
                @Override
                public void onPlaylistPreviewResponseListenerSuccess(TrackModel track) {
                    // For the playing track, a successful preview queues the radio to follow the
                    // current track instead of interrupting it; a failed preview shows the
                    // missing-station toast.
                    AudioTrackManager.setPlayRadioNext(true, guid, trackName);
                }

                @Override
                public void onPlaylistPreviewResponseListenerFailure(String message) {
                    displayToastMessage(getString(R.string.station_doesnt_exist), false);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            // For any other track the recommender playlist starts at once. Its success callback is
            // empty because playback itself is the result.
            Managers.getRecommenderEngineAudioTrackManager().startPlaylist(this, this.trackName, guid,
                    new AudioTrackManager.RecommenderEngineAudioTrackLoadedListener() {
                        @Override
                        public void onRecommenderEngineAudioTrackLoadedSuccess(TrackModel track, int currentIndex) {
                        }

                        @Override
                        public void onRecommenderEngineAudioTrackLoadedFailure(final String reason) {
                            logger.error(reason);
                            displayToastMessage(getString(R.string.station_doesnt_exist), false);
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            sneakPeekExpired();
                        }
                    });
        }
        // Closes without waiting for either callback, so a failure toast is shown after the sheet
        // is gone.
        onBackPressed();
    }

    private void downloadTrack() {
        // A track that the details report as unsaved is added to saved tracks first, without
        // closing, before the download toggle.
        if (details != null && details.isTrackSaved() != null && !details.isTrackSaved()) {
            saveTrack(false);
        }

        // Toggle: a downloaded copy in the "saved" collection is deleted and the sheet closes.
        // Otherwise one TrackModel carrying guid and albumGuid is queued in that collection and
        // the sheet stays open.
        if (Managers.getOfflineModeManager().getTrack(guid, "saved") != null &&
                Managers.getOfflineModeManager().getTrack(guid, "saved").isDownloaded()) {
            Managers.getOfflineModeManager().deleteDownloadedTrack(guid, "saved");
            displayDeletedToast();
            onBackPressed();
        } else {
            ArrayList<TrackModel> trackModels = new ArrayList<>();
            TrackModel trackModel = new TrackModel();
            trackModel.setGuid(guid);
            trackModel.setAlbumGuid(albumGuid);
            trackModels.add(trackModel);

            Managers.getOfflineModeManager().downloadAudioFiles(this, trackModels, "saved");
        }
    }

    private void downloadAlbum() {
        // An album that the details report as unsaved is saved first, as in downloadTrack.
        if (details != null && details.isAlbumSaved() != null && !details.isAlbumSaved()) {
            saveAlbum(false);
        }

        ArrayList<OfflineTrackModel> offlineTrackModelArrayList = Managers.getOfflineModeManager().getTracksByAlbum(albumGuid, true);
        // Any downloaded track of the album counts as the album being downloaded, so this deletes
        // every one of them from the "album" collection and closes.
        if (offlineTrackModelArrayList != null && !offlineTrackModelArrayList.isEmpty()) {
            for (OfflineTrackModel offlineTrackModel : offlineTrackModelArrayList) {
                Managers.getOfflineModeManager().deleteDownloadedTrack(offlineTrackModel.getGuid(), "album");
            }
            displayDeletedToast();
            onBackPressed();
        } else {
            String[] albumGuids = new String[1];
            albumGuids[0] = albumGuid;
            Managers.getSearchAlbumManager().getAlbums(albumGuids, new SearchAlbumManager.SearchAlbumResponseListener() {
                @Override
                public void OnSuccess(Map<String, SearchAlbumModel> albumSearchModels) {
                    // The album map is keyed by the requested guid. Each track becomes a
                    // TrackModel carrying only its guid and the album guid, which is all
                    // downloadAudioFiles receives.
                    ArrayList<SearchTrackModel> trackModels = albumSearchModels.get(albumGuid).getTrackList();
                    ArrayList<TrackModel> trackModelArrayList = new ArrayList<>();
                    for (SearchTrackModel searchTrackModel : trackModels) {
                        TrackModel trackModel = new TrackModel();
                        trackModel.setGuid(searchTrackModel.getGuid());
                        trackModel.setAlbumGuid(albumGuid);
                        trackModelArrayList.add(trackModel);
                    }

                    // An existing offline album keeps its order value and a new one gets 0. The
                    // album record is upserted before the files download.
                    int order = Managers.getOfflineModeManager().getAlbum(albumGuid) != null ? Managers.getOfflineModeManager().getAlbum(albumGuid).getOrder() : 0;
                    Managers.getOfflineModeManager().updateAlbumInDb(Managers.getOfflineModeManager().convertToOfflineAlbumModel(albumSearchModels.get(albumGuid), order));
                    Managers.getOfflineModeManager().downloadAudioFiles(TrackOptionsActivity.this, trackModelArrayList, "album");
                }

                @Override
                public void OnFailure(String error) {
                    logger.error(error);
                    displayToastMessage(getString(R.string.an_unknown_error_has_occurred), false);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void downloadPlaylist() {
        // Custom playlist downloads live in the collection "custom_playlist:" plus the id, for
        // example id 7 gives "custom_playlist:7". The delete and download paths must build the
        // same key, or a delete would miss its files.
        ArrayList<OfflineTrackModel> offlineTrackModelArrayList = Managers.getOfflineModeManager().getTracksByCustomPlaylist(playlistId, true);
        if (offlineTrackModelArrayList != null && !offlineTrackModelArrayList.isEmpty()) {
            for (OfflineTrackModel offlineTrackModel : offlineTrackModelArrayList) {
                Managers.getOfflineModeManager().deleteDownloadedTrack(offlineTrackModel.getGuid(), "custom_playlist:" + String.valueOf(playlistId));
            }
            displayDeletedToast();
            onBackPressed();
        } else {
            // A comma-separated guid extra saves a fetch. Every track gets the same albumGuid,
            // since only one album guid is known here.
            if (guid != null && !guid.isEmpty()) {
                ArrayList<TrackModel> trackModelArrayList = new ArrayList<>();
                String[] guids = guid.split(",");
                for (String guid : guids) {
                    TrackModel trackModel = new TrackModel();
                    trackModel.setGuid(guid);
                    trackModel.setAlbumGuid(albumGuid);
                    trackModelArrayList.add(trackModel);
                }
                Managers.getOfflineModeManager().downloadAudioFiles(TrackOptionsActivity.this, trackModelArrayList, "custom_playlist:" + String.valueOf(playlistId));
            } else {
                Managers.getCustomPlaylistSongManager().getCustomPlaylistSongsById(playlistId, true, new CustomPlaylistSongManager.CustomPlaylistSongResponseListener() {
                    @Override
                    public void onCustomPlaylistSongResponseListenerSuccess(Map<Integer, CustomPlaylistSongModel> songs) {
                        ArrayList<TrackModel> trackModelArrayList = new ArrayList<>();
                        Iterator<Map.Entry<Integer, CustomPlaylistSongModel>> iterator = songs.entrySet().iterator();

                        // Tracks are added in the map's iteration order; the download needs no
                        // particular order.
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, CustomPlaylistSongModel> entry = iterator.next();
                            trackModelArrayList.add(entry.getValue().getTrack());
                        }

                        Managers.getOfflineModeManager().downloadAudioFiles(TrackOptionsActivity.this, trackModelArrayList, "custom_playlist:" + String.valueOf(playlistId));
                    }

                    @Override
                    public void onCustomPlaylistSongResponseListenerFailure(String error) {
                        logger.error(error);
                        displayToastMessage(getString(R.string.an_unknown_error_has_occurred), false);
                    }

                    @Override
                    public void networkUnavailable() {
                        setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        sneakPeekExpired();
                    }
                }, 0);
            }
        }
    }

    private void downloadSkippableStation() {
        // A station that the details report as unsaved is saved first, as in downloadTrack.
        if (details != null && details.isStationSaved() != null && !details.isStationSaved()) {
            saveStation(false);
        }

        ArrayList<OfflineTrackModel> offlineTrackModelArrayList = Managers.getOfflineModeManager().getTracksByStation(albumGuid, true);
        if (offlineTrackModelArrayList != null && !offlineTrackModelArrayList.isEmpty()) {
            for (OfflineTrackModel offlineTrackModel : offlineTrackModelArrayList) {
                // Here albumGuid holds the station guid, so the collection key is
                // "skippable_station:" plus that guid, for example "skippable_station:s9".
                Managers.getOfflineModeManager().deleteDownloadedTrack(offlineTrackModel.getGuid(), "skippable_station:" + albumGuid);
            }
            displayDeletedToast();
            onBackPressed();
        } else {
            if (guid != null && !guid.isEmpty()) {
                ArrayList<TrackModel> trackModelArrayList = new ArrayList<>();
                String[] guids = guid.split(",");
                for (String guid : guids) {
                    TrackModel trackModel = new TrackModel();
                    trackModel.setGuid(guid);
                    trackModel.setAlbumGuid(albumGuid);
                    trackModelArrayList.add(trackModel);
                }

                // A station record is inserted only when none exists yet. It takes trackName for
                // all three name fields, playlistId as station id and an order of 0, so an
                // existing record keeps its order.
                if(Managers.getOfflineModeManager().getStation(albumGuid) == null) {
                    SavedStationModel savedStationModel = new SavedStationModel();
                    savedStationModel.setCoverImage(coverImageURL);
                    savedStationModel.setGroup("savedStation");
                    savedStationModel.setGuid(albumGuid);
                    savedStationModel.setName(trackName);
                    savedStationModel.setNameAr(trackName);
                    savedStationModel.setNameEn(trackName);
                    savedStationModel.setSkippable(true);
                    savedStationModel.setStationId(playlistId);
                    Managers.getOfflineModeManager().updateStationInDb(Managers.getOfflineModeManager().convertToOfflineStationModel(savedStationModel, 0));
                }

                Managers.getOfflineModeManager().downloadAudioFiles(TrackOptionsActivity.this, trackModelArrayList, "skippable_station:" + albumGuid);
                // The cover image goes to the station images directory under the playlistId as its
                // name, so both download paths store the image under the same name.
                ImageDownloaderTask imageTask = new ImageDownloaderTask(null, true,
                        Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory(),
                        String.valueOf(playlistId));
                imageTask.execute(coverImageURL);
            } else {
                Managers.getPlaylistManager().loadPlaylistV2(playlistId, new PlaylistManager.LoadPlaylistCallback() {
                    @Override
                    public void onSuccess(PlaylistModel playlist) {
                        // After a fetch the station record is upserted from the playlist, keeping
                        // any existing order, before the files and image download.
                        int order = Managers.getOfflineModeManager().getStation(playlist.getGuid()) != null ? Managers.getOfflineModeManager().getStation(playlist.getGuid()).getOrder() : 0;
                        Managers.getOfflineModeManager().updateStationInDb(Managers.getOfflineModeManager().convertToOfflineStationModel(playlist, order));
                        Managers.getOfflineModeManager().downloadAudioFiles(TrackOptionsActivity.this, playlist.getTracks(), "skippable_station:" + albumGuid);

                        ImageDownloaderTask imageTask = new ImageDownloaderTask(null, true,
                                Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory(),
                                String.valueOf(playlistId));
                        imageTask.execute(playlist.getCoverImage());
                    }

                    @Override
                    public void onFailure(String error) {
                        logger.error(error);
                        displayToastMessage(getString(R.string.an_unknown_error_has_occurred), false);
                    }

                    @Override
                    public void networkUnavailable() {
                        setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        sneakPeekExpired();
                    }
                }, 0);
            }
        }
    }

    private void initDetails() {
        // Offline it returns before showing the loading row. details then stays as it was, and the
        // save rows keep the state from their last update.
        if(Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            return;
        }

        aq.id(R.id.saveLoadingLayout).getView().setVisibility(View.VISIBLE);
        String track = null, album = null, station = null, artist = null;
        // Mode order here is performer, album, custom playlist, station, then track. It differs
        // from onResume only when several flags are set at once.
        if (isPerformer != null && !isPerformer.isEmpty()) {
            // Takes the text after the first colon of the whole artistGuids string, so it relies
            // on a single "name:guid" entry in performer mode; for example "A:g1" gives "g1".
            artist = artistGuids.split(":")[1];
        } else if (isAlbum != null && !isAlbum.isEmpty()) {
            album = albumGuid;
        } else if (isCustomPlaylist != null && !isCustomPlaylist.isEmpty()) {
            // Custom playlists have no saved state to ask for, so the loading row is hidden again
            // at once.
            aq.id(R.id.saveLoadingLayout).getView().setVisibility(View.GONE);
            return;
        } else if (isStation != null && !isStation.isEmpty()) {
            station = albumGuid;
        } else {
            // Track mode asks for both the track and its album. When this track is the one playing
            // from a browse station, that station's guid is also sent, so its saved state comes
            // back and saveStation can act on the same guid.
            track = guid;
            album = albumGuid;
            // The track is playing from a station
            if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER &&
                    Managers.getPlaybackManager().getCurrentTrackGuid().equals(guid)) {
                station = Managers.getBrowseAudioTrackManager().getPlaylistGuid();
            }
        }
        // Up to four ids are sent; the ones left null are not asked about. Success and failure
        // both hide the loading row, and only success updates the buttons.
        Managers.getDetailsManager().getDetails(track, album, station, artist, new DetailsManager.DetailsResponseListener() {
            @Override
            public void onDetailsResponseListenerSuccess(final DetailsModel detailsModel) {
                initDetailsUI(detailsModel);
                aq.id(R.id.saveLoadingLayout).getView().setVisibility(View.GONE);
            }

            @Override
            public void onDetailsResponseListenerFailure(final String reason) {
                aq.id(R.id.saveLoadingLayout).getView().setVisibility(View.GONE);
            }

            @Override
            public void networkUnavailable() {
                setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                sneakPeekExpired();
            }
        }, 0);
    }

    /**
     * First dims and disables all five save rows, then re-enables each row whose state the reply
     * includes (a non-null value). Each button gets its own saved color or the shared "#7f7f7f"
     * unsaved color.
     */
    private void initDetailsUI(DetailsModel detailsModel) {
        details = detailsModel;

        LinearLayout track = (LinearLayout) aq.id(R.id.saveTrackLayout).getView();
        LinearLayout album = (LinearLayout) aq.id(R.id.saveAlbumLayout).getView();
        LinearLayout station = (LinearLayout) aq.id(R.id.saveStationLayout).getView();
        LinearLayout performer = (LinearLayout) aq.id(R.id.savePerformerLayout).getView();
        LinearLayout smartRadio = (LinearLayout) aq.id(R.id.saveSmartRadioLayout).getView();

        track.setAlpha(0.3f);
        track.setClickable(false);
        album.setAlpha(0.3f);
        album.setClickable(false);
        station.setAlpha(0.3f);
        station.setClickable(false);
        performer.setAlpha(0.3f);
        performer.setClickable(false);
        smartRadio.setAlpha(0.3f);
        smartRadio.setClickable(false);

        if (detailsModel.isAlbumSaved() != null) {
            aq.id(R.id.saveAlbumButton).getView().setBackgroundColor(Color.parseColor(detailsModel.isAlbumSaved() ? "#ee5e1f" : "#7f7f7f"));
            album.setClickable(true);
            album.setAlpha(1.0f);
        }

        // The like row is only relabelled here and never disabled, because onResume has already
        // hidden it in the modes where liking doesn't apply.
        if (detailsModel.isTrackLiked() != null) {
            if(detailsModel.isTrackLiked()) {
                aq.id(R.id.likeImage).image(R.drawable.liked);
                aq.id(R.id.like_text).text(getString(R.string.unlike));
            } else {
                aq.id(R.id.likeImage).image(R.drawable.heart);
                aq.id(R.id.like_text).text(getString(R.string.like));
            }
        }

        // A non-empty saved-performer list means at least one performer of this item is saved.
        if (detailsModel.getSavedPerformers() != null) {
            aq.id(R.id.savePerformerButton).getView().setBackgroundColor(Color.parseColor(detailsModel.getSavedPerformers().size() > 0 ? "#d44444" : "#7f7f7f"));
            performer.setClickable(true);
            performer.setAlpha(1.0f);
        }

        // Runs after the block above, so when both lists are present this one decides the color:
        // the unsaved color unless any album performer is saved. An empty album-performer list
        // leaves the earlier color but still enables the row.
        if (detailsModel.getAlbumPerformers() != null) {
            if (detailsModel.getAlbumPerformers().size() > 0) {
                aq.id(R.id.savePerformerButton).getView().setBackgroundColor(Color.parseColor("#7f7f7f"));
                for(DetailsArtistModel artistModel : detailsModel.getAlbumPerformers()) {
                    if(artistModel.isSaved()) {
                        aq.id(R.id.savePerformerButton).getView().setBackgroundColor(Color.parseColor("#d44444"));
                        break;
                    }
                }
            }
            performer.setClickable(true);
            performer.setAlpha(1.0f);
        }

        if (detailsModel.isSmartRadioSaved() != null) {
            aq.id(R.id.saveSmartRadioButton).getView().setBackgroundColor(detailsModel.isSmartRadioSaved() ? ContextCompat.getColor(this, R.color.green) : Color.parseColor("#7f7f7f"));
            smartRadio.setAlpha(1.0f);
            smartRadio.setClickable(true);
        }

        if (detailsModel.isStationSaved() != null) {
            aq.id(R.id.saveStationButton).getView().setBackgroundColor(Color.parseColor(detailsModel.isStationSaved() ? "#390165" : "#7f7f7f"));
            station.setAlpha(1.0f);
            station.setClickable(true);
        }

        if (detailsModel.isTrackSaved() != null) {
            aq.id(R.id.saveTrackButton).getView().setBackgroundColor(Color.parseColor(detailsModel.isTrackSaved() ? "#3269b7" : "#7f7f7f"));
            track.setAlpha(1.0f);
            track.setClickable(true);
        }
        // && binds tighter than ||, so this reads (not performer and not station) or skippable. A
        // skippable station sets both station flags, fails the first part and passes the second; a
        // non-skippable station fails both, so its hidden download row stays hidden.
        if ((isPerformer == null || isPerformer.isEmpty()) && (isStation == null || isStation.isEmpty()) || (isSkippableStation != null && !isSkippableStation.isEmpty())) {
            updateDownloadButton();
        }
    }

    private void savePerformer(final boolean finishAfter) {
        // The same "_;_" split as seeArtist. With several performers the dialog opens only once
        // details exist and include performer state; otherwise the tap does nothing.
        final List<String> artistInfo = Arrays.asList(artistGuids.split("_;_"));
        if (artistInfo.size() > 1) {
            if (details != null && ((details.getSavedPerformers() != null) || (details.getAlbumPerformers() != null && details.getAlbumPerformers().size() > 0 ))) {
                final Dialog performersDialog = new Dialog(this);
                performersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_performers, null, false);
                performersDialog.setContentView(dialogView);
                View closeDialog = performersDialog.findViewById(R.id.cancel_button);

                closeDialog.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        performersDialog.dismiss();
                    }
                });
                performersDialog.show();

                PerformersListSaveAdapter performerListAdapter;
                // In album mode the dialog lists the album's performers from details as
                // "name:guid" entries, plus the guids already saved. Other modes pass the raw
                // artist entries and the saved-performer list.
                if (isAlbum != null && !isAlbum.isEmpty()) {
                    List<String> detailsArtists = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    for(DetailsArtistModel detailsArtistModel : details.getAlbumPerformers()) {
                        detailsArtists.add(detailsArtistModel.getName() + ":" + detailsArtistModel.getGuid());
                        if(detailsArtistModel.isSaved()) {
                            ids.add(detailsArtistModel.getGuid());
                        }
                    }
                    performerListAdapter = new PerformersListSaveAdapter(this, detailsArtists, ids);
                } else {
                    performerListAdapter = new PerformersListSaveAdapter(this, artistInfo, details.getSavedPerformers());
                }

                RecyclerView performersRecyclerView = (RecyclerView) performersDialog.findViewById(R.id.performersRecyclerView);
                performersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                performersRecyclerView.setAdapter(performerListAdapter);
            }
        } else {
            // A single entry must be "name:guid"; the guid is the text after the first colon.
            String artistId = artistInfo.get(0).split(":")[1];
            // Adds when the saved-performer list is present but empty, or when album performers
            // are present and this one isn't saved; every other case deletes. For example, an
            // album reply listing g1 as saved, with artistId g1, takes the delete branch.
            if (details != null && ((details.getSavedPerformers() != null && details.getSavedPerformers().size() <= 0) || (details.getAlbumPerformers()!= null && !details.isPerformerSaved(artistId)))) {
                String[] artistIds = new String[]{artistId};
                // Success toasts and then either closes or calls initDetails to recolor the
                // buttons. The listener always passes false, so the sheet stays open and shows the
                // new state.
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_PERFORMER, "savedPerformer", artistIds, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        displaySavedToast();
                        setNetworkStatus(true);
                        if (finishAfter) {
                            onBackPressed();
                        } else {
                            initDetails();
                        }
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String reason) {
                        logger.error(reason);
                    }

                    @Override
                    public void networkUnavailable() {
                        setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        sneakPeekExpired();
                    }
                }, 0);
            } else {
                Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_PERFORMER, artistId, "savedPerformer", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        setNetworkStatus(true);
                        displayDeletedToast();
                        if (finishAfter) {
                            onBackPressed();
                        } else {
                            initDetails();
                        }
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String reason) {
                        logger.error(reason);
                    }

                    @Override
                    public void networkUnavailable() {
                        setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        sneakPeekExpired();
                    }
                }, 0);
            }
        }
    }

    private void saveTrack(final boolean finishAfter) {
        // Toggle keyed by guid under the track type. Both outcomes refresh the now-playing save
        // button, because the same track may be the one playing.
        if (details != null && details.isTrackSaved() != null && !details.isTrackSaved()) {
            String[] trackId = new String[]{guid};
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", trackId, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    updateNowPlayingSaveButton();
                    displaySavedToast();
                    setNetworkStatus(true);
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_TRACK, guid, "savedTrack", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    updateNowPlayingSaveButton();
                    setNetworkStatus(true);
                    displayDeletedToast();
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void saveAlbum(final boolean finishAfter) {
        // Same toggle pattern as saveTrack, keyed by albumGuid under the album type.
        if (details != null && details.isAlbumSaved() != null && !details.isAlbumSaved()) {
            String[] albumId = new String[]{albumGuid};
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_ALBUM, "savedAlbum", albumId, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    displaySavedToast();
                    setNetworkStatus(true);
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_ALBUM, albumGuid, "savedAlbum", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    setNetworkStatus(true);
                    displayDeletedToast();
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void saveStation(final boolean finishAfter) {
        String stationGuid = albumGuid;
        // In track mode, while this track plays from a station, the browse manager's playlist
        // guid is saved or deleted instead of albumGuid. This matches the station initDetails queried.
        if ((isStation == null || isStation.isEmpty()) && Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER &&
                Managers.getPlaybackManager().getCurrentTrackGuid().equals(guid)) {
            stationGuid = Managers.getBrowseAudioTrackManager().getPlaylistGuid();
        }
        // The add/delete choice reads details.isStationSaved, which in track mode comes from the
        // station guid initDetails sent, so the choice and stationGuid refer to the same station.
        if (details != null && details.isStationSaved() != null && !details.isStationSaved()) {
            String[] stationId = new String[]{stationGuid};
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_STATION, "savedStation", stationId, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    displaySavedToast();
                    setNetworkStatus(true);
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_STATION, stationGuid, "savedStation", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    setNetworkStatus(true);
                    displayDeletedToast();
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void saveRadioStation(final boolean finishAfter) {
        // The smart radio station is identified by the seed track's guid, so saving and deleting
        // both use guid under the recommender-engine type.
        if (details != null && details.isSmartRadioSaved() != null && !details.isSmartRadioSaved()) {
            String[] stationId = new String[]{guid};
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_REC_ENG_STATION, "savedRecommenderEngineStation", stationId, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    displaySavedToast();
                    setNetworkStatus(true);
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_REC_ENG_STATION, guid, "savedRecommenderEngineStation", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    setNetworkStatus(true);
                    displayDeletedToast();
                    if (finishAfter) {
                        onBackPressed();
                    } else {
                        initDetails();
                    }
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void saveAlbumToTracks() {
        // A comma-separated guid extra saves every listed track in one request. Without it the
        // album's track list is fetched first. Neither path closes the sheet or refreshes details;
        // only a saved toast is shown.
        if (guid != null && !guid.isEmpty()) {
            String[] guids = guid.split(",");
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    displaySavedToast();
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            String[] albumIds = new String[]{albumGuid};
            Managers.getSearchAlbumManager().getAlbums(albumIds, new SearchAlbumManager.SearchAlbumResponseListener() {
                @Override
                public void OnSuccess(Map<String, SearchAlbumModel> albumSearchModels) {
                    // The map is keyed by the requested album guid, and its guids are copied in
                    // track-list order.
                    ArrayList<SearchTrackModel> trackModels = albumSearchModels.get(albumGuid).getTrackList();
                    String[] guids = new String[trackModels.size()];

                    for (int i = 0; i < trackModels.size(); i++) {
                        guids[i] = trackModels.get(i).getGuid();
                    }
                    Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                        @Override
                        public void onSavedPlaylistPostListenerSuccess() {
                            displaySavedToast();
                        }

                        @Override
                        public void onSavedPlaylistPostListenerFailure(String reason) {
                            logger.error(reason);
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            sneakPeekExpired();
                        }
                    }, 0);
                }

                @Override
                public void OnFailure(String error) {

                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void saveSkippableStationToTracks() {
        // Same two-path pattern as saveAlbumToTracks, but the fallback loads the station's
        // playlist by playlistId.
        if (guid != null && !guid.isEmpty()) {
            String[] guids = guid.split(",");
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    displaySavedToast();
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            Managers.getPlaylistManager().loadPlaylistV2(playlistId, new PlaylistManager.LoadPlaylistCallback() {
                @Override
                public void onSuccess(PlaylistModel playlist) {
                    // The array is sized from the loaded track list, and the loop copies each
                    // track's guid in list order.
                    String[] guids = new String[playlist.getTracks().size()];

                    for (int i = 0; i < guids.length; i++) {
                        guids[i] = playlist.getTracks().get(i).getGuid();
                    }
                    Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                        @Override
                        public void onSavedPlaylistPostListenerSuccess() {
                            displaySavedToast();
                        }

                        @Override
                        public void onSavedPlaylistPostListenerFailure(String reason) {
                            logger.error(reason);
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            sneakPeekExpired();
                        }
                    }, 0);
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void savePlaylistToTracks() {
        // Same two-path pattern again, with the custom playlist's songs as the fallback source.
        if (guid != null && !guid.isEmpty()) {
            String[] guids = guid.split(",");
            Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                @Override
                public void onSavedPlaylistPostListenerSuccess() {
                    displaySavedToast();
                }

                @Override
                public void onSavedPlaylistPostListenerFailure(String reason) {
                    logger.error(reason);
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        } else {
            Managers.getCustomPlaylistSongManager().getCustomPlaylistSongsById(playlistId, true, new CustomPlaylistSongManager.CustomPlaylistSongResponseListener() {
                @Override
                public void onCustomPlaylistSongResponseListenerSuccess(Map<Integer, CustomPlaylistSongModel> songs) {
                    // The array is sized to the map, and i advances once per entry, so it is
                    // filled exactly in iteration order.
                    String[] guids = new String[songs.size()];
                    int i = 0;
                    Iterator<Map.Entry<Integer, CustomPlaylistSongModel>> iterator = songs.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, CustomPlaylistSongModel> entry = iterator.next();
                        guids[i++] = entry.getValue().getTrack().getGuid();
                    }
                    Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                        @Override
                        public void onSavedPlaylistPostListenerSuccess() {
                            displaySavedToast();
                        }

                        @Override
                        public void onSavedPlaylistPostListenerFailure(String reason) {
                            logger.error(reason);
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            sneakPeekExpired();
                        }
                    }, 0);
                }

                @Override
                public void onCustomPlaylistSongResponseListenerFailure(String error) {

                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }
            }, 0);
        }
    }

    private void updateDownloadButton() {
        // Makes the row usable again even if onResume hid it or made it unclickable; callers
        // decide when this should happen.
        aq.id(R.id.downloadLayout).getView().setClickable(true);
        aq.id(R.id.downloadLayout).getView().setVisibility(View.VISIBLE);

        // The bulk modes switch to the downloaded label when at least one offline track is found.
        // Otherwise they leave the row's current label and image unchanged.
        if (isAlbum != null && !isAlbum.isEmpty()) {
            final ArrayList<OfflineTrackModel> offlineTrackModelArrayList = Managers.getOfflineModeManager().getTracksByAlbum(albumGuid, true);
            if (offlineTrackModelArrayList != null && !offlineTrackModelArrayList.isEmpty()) {
                aq.id(R.id.downloadText).text(getString(R.string.downloaded));
                aq.id(R.id.imgDownload).image(R.drawable.downloaded);
            }
        } else if (isSkippableStation != null && !isSkippableStation.isEmpty()) {
            final ArrayList<OfflineTrackModel> offlineTrackModelArrayList = Managers.getOfflineModeManager().getTracksByStation(albumGuid, true);
            if (offlineTrackModelArrayList != null && !offlineTrackModelArrayList.isEmpty()) {
                aq.id(R.id.downloadText).text(getString(R.string.downloaded));
                aq.id(R.id.imgDownload).image(R.drawable.downloaded);
            }
        } else if (isCustomPlaylist != null && !isCustomPlaylist.isEmpty()) {
            final ArrayList<OfflineTrackModel> offlineTrackModelArrayList = Managers.getOfflineModeManager().getTracksByCustomPlaylist(playlistId, true);
            if (offlineTrackModelArrayList != null && !offlineTrackModelArrayList.isEmpty()) {
                aq.id(R.id.downloadText).text(getString(R.string.downloaded));
                aq.id(R.id.imgDownload).image(R.drawable.downloaded);
            }
        } else {
            // Only single tracks reset the row to the download label when no downloaded copy
            // exists, so repeated refreshes keep it correct after a delete.
            OfflineTrackModel offlineTrackModel = Managers.getOfflineModeManager().getTrack(guid, "saved");
            if (offlineTrackModel != null && offlineTrackModel.isDownloaded()) {
                aq.id(R.id.downloadText).text(getString(R.string.downloaded));
                aq.id(R.id.imgDownload).image(R.drawable.downloaded);
            } else {
                aq.id(R.id.downloadText).text(getString(R.string.offline));
                aq.id(R.id.imgDownload).image(R.drawable.download);
            }
        }
    }

    private void dimOptions(boolean isOffline) {
        // Offline sets alpha 0.3 on the save, like, add-to-playlist and download rows. Online
        // restores 1.0 on the same rows, but on offlineLayout instead of the download row. The
        // remaining rows below get the same alpha either way.
        float alpha = 1.0f;
        if(isOffline) {
            alpha = 0.3f;
            // The save rows inside this group get their own alpha later in initDetailsUI, which
            // runs only online.
            aq.id(R.id.saveLayout).getView().setAlpha(alpha);
            aq.id(R.id.likeLayout).getView().setAlpha(alpha);
            aq.id(R.id.addToPlaylistLayout).getView().setAlpha(alpha);
            aq.id(R.id.downloadLayout).getView().setAlpha(alpha);
        } else {
            aq.id(R.id.saveLayout).getView().setAlpha(alpha);
            aq.id(R.id.likeLayout).getView().setAlpha(alpha);
            aq.id(R.id.addToPlaylistLayout).getView().setAlpha(alpha);
            aq.id(R.id.offlineLayout).getView().setAlpha(alpha);
        }

        aq.id(R.id.seeAlbumLayout).getView().setAlpha(alpha);
        aq.id(R.id.seeArtistLayout).getView().setAlpha(alpha);
        aq.id(R.id.addStationToAlarmClockLayout).getView().setAlpha(alpha);
        aq.id(R.id.addTrackToAlarmClockLayout).getView().setAlpha(alpha);
        aq.id(R.id.startPerformerRadioLayout).getView().setAlpha(alpha);
        aq.id(R.id.saveToTracksLayout).getView().setAlpha(alpha);
        aq.id(R.id.editPlaylistLayout).getView().setAlpha(alpha);
        aq.id(R.id.startSmartRadioLayout).getView().setAlpha(alpha);

    }

    /**
     * Inflates the custom layout with the root found by toast_layout_root as its parent and shows
     * it centered for the short duration; the saved and downloading toasts below follow the same
     * steps.
     */
    public void displayDeletedToast() {
        View layout = getLayoutInflater().inflate(R.layout.toast_deleted, (ViewGroup) findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void displayDownloadingToast() {
        View layout = getLayoutInflater().inflate(R.layout.toast_downloading, (ViewGroup) findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void displaySavedToast() {
        View layout = getLayoutInflater().inflate(R.layout.toast_saved, (ViewGroup) findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
