/*
 * Builds a home screen of horizontal, snapping carousels from four separate asynchronous manager
 * requests: time-of-day playlists, recent tracks, new albums and tracks, and exclusion playlists.
 * Each success callback reveals its section only when it has data, then wires taps either to
 * playback (through CPAudioTrackManager with track GUIDs, or BrowseAudioTrackManager with a
 * playlist ID) or to BrowseActivity. The callbacks share the AQuery field and the background
 * resource saved in preferences, which setupPlaylists and setupUI both read. aq must exist before
 * setupPlaylists runs, and a missing passport ID sends the user to PassportActivity instead.
 */
package com.zalrodor.zalrodor.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.controls.RecyclerItemClickListener;
import com.zalrodor.components.controls.RecyclerViewSnapListener;
import com.zalrodor.components.controls.SnappingRecyclerView;
import com.zalrodor.components.managers.BrowseAudioTrackManager;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.ForYouManager;
import com.zalrodor.components.managers.GetSongManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RecentTrackManager;
import com.zalrodor.components.models.ForYouNewModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.RecentTrackModel;
import com.zalrodor.components.models.TimeOfDayModel;
import com.zalrodor.components.models.TimeOfDayUIModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.ExclusionPlaylistsAdapter;
import com.zalrodor.zalrodor.adapters.ForYouDiscoverAdapter;
import com.zalrodor.zalrodor.adapters.ForYouNewAlbumsAdapter;
import com.zalrodor.zalrodor.adapters.ForYouNewTracksAdapter;
import com.zalrodor.zalrodor.adapters.ForYouRecentTracksAdapter;
import com.zalrodor.zalrodor.adapters.TimeOfDayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForYouActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(ForYouActivity.class.getSimpleName());
    /**
     * Intent extra key. When it is present and true, the recent-tracks list starts playing as soon
     * as it loads, and the back button does nothing.
     */
    public static final String FIRST_ENTRY_BUNDLE_KEY = "FIRST_ENTRY_BUNDLE_KEY";

    /**
     * Assigned only in onCreate's passport-present branch, before setupPlaylists; every carousel
     * callback reads it.
     */
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved passport IDs, the screen cannot load content, so it opens PassportActivity
        // (tagging the caller) and finishes; no layout is set in that branch.
        if(Managers.getPreferencesManager().getSavedPassportsIDsString().equals("")) {
            Intent intent = new Intent(this, PassportActivity.class);
            intent.putExtra("fromActivity", "ForYouActivity");
            startActivity(intent);
            finish();
        } else {
            // aq must be created before setupPlaylists, because that method and all its callbacks
            // look up views through it.
            aq = new AQuery(this);
            setContentView(R.layout.activity_for_you);
            setupPlaylists();
        }
        showSneakPeek();
    }

    /**
     * The View parameter gives this the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void onMenuClicked(View v) {
        Intent intent = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(intent);
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so each return to this screen is counted.
        Managers.getAnalyticsManager().trackScreen("For You Screen");
        checkSneakPeek();
    }

    /**
     * Plays a list of tracks starting at position, with four outcomes. With checkLastPlayed false,
     * it always plays. With it true, an unset preference shows the resume dialog, YES plays, and
     * NO does nothing.
     */
    private void playRecentTracksList(final ArrayList<TrackModel> tracksArray, Activity activity, int position, boolean checkLastPlayed) {

        if(checkLastPlayed && Managers.getPreferencesManager().getResumeLastPlayed() == RecentTrackManager.RESUME_LAST_PLAYED_UNSET) {
            showResumeLastPlayedDialog(tracksArray);
        } else if (!checkLastPlayed || Managers.getPreferencesManager().getResumeLastPlayed() == RecentTrackManager.RESUME_LAST_PLAYED_YES) {
            String prevListTitle = getString(R.string.last_played);
            String nextListTitle = getString(R.string.for_you);
            // GUIDs are copied in list order so that position refers to the same track in the
            // array as in the carousel; for example, position 2 starts the third track and the
            // rest stay queued.
            String[] guidsArray = new String[tracksArray.size()];
            for(int i = 0 ; i < guidsArray.length; i++) {
                guidsArray[i] = tracksArray.get(i).getGuid();
            }
            CPAudioTrackManager.playTrack(activity, guidsArray, null, position, prevListTitle, nextListTitle, -1);
            showNowPlayingBar();
        }
    }

    private void setupPlaylists() {
        // hasExtra is checked first so that getExtras is only read when the key exists; the result
        // is captured for the recent-tracks callback below.
        final boolean showFirst = getIntent().hasExtra(FIRST_ENTRY_BUNDLE_KEY) && getIntent().getExtras().getBoolean(FIRST_ENTRY_BUNDLE_KEY);
        // A value of -1 means no background has been saved yet. Otherwise the saved drawable ID is
        // turned into a res: URI so the Fresco view shows it while the time-of-day data loads.
        if(Managers.getPreferencesManager().getMainMenuBackgroundResource() != -1){
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(Managers.getPreferencesManager().getMainMenuBackgroundResource()))
                    .build();
            ((SimpleDraweeView) findViewById(R.id.for_you_bg)).setImageURI(uri);
        }
        final Activity activity = this;
        // Time-of-day request: setupUI updates the header and background first, then the playlist
        // carousel is built only when at least one playlist came back.
        Managers.getForYouManager().getTimeOfDayPlaylists(new ForYouManager.TimeOfDayPlaylistsResponseListener() {
            @Override
            public void onTimeOfDayPlaylistsResponseListenerSuccess(final TimeOfDayModel model) {
                setupUI(model);
                if(model.getPlaylists().size() > 0)
                {
                    aq.id(R.id.enjoyLayout).visibility(View.VISIBLE);
                    final SnappingRecyclerView view = ((SnappingRecyclerView)aq.id(R.id.timeOfDayView).getView());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ForYouActivity.this);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    view.setLayoutManager(mLayoutManager);
                    // Shuffles the model's own list in place before the adapter is built. The
                    // adapter and the click bounds check below therefore see the same order and
                    // size.
                    Collections.shuffle(model.getPlaylists());
                    view.setAdapter(new TimeOfDayAdapter(model, ForYouActivity.this));
                    view.addOnItemTouchListener(new RecyclerItemClickListener(ForYouActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            // A tapped position at or past the playlist count is not a playlist,
                            // so it opens BrowseActivity instead of playing.
                            if(position < model.getPlaylists().size()) {
                                int playlistID = ((TimeOfDayAdapter)view.getAdapter()).getPlaylistModel(position).getId();
                                String prevListTitle = getString(R.string.my_day_playlists);
                                String nextListTitle = getString(R.string.for_you);
                                BrowseAudioTrackManager.playTrack(activity, playlistID, prevListTitle, nextListTitle, true);
                                showNowPlayingBar();
                            } else {
                                Intent intent = new Intent(ForYouActivity.this, BrowseActivity.class);
                                startActivity(intent);
                            }
                        }
                    }));
                }
                setNetworkStatus(true);
            }

            // Failure leaves the section hidden and does not change the network status.
            @Override
            public void onTimeOfDayPlaylistsResponseListenerFailure(String code) {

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

        // Recent tracks load in two stages. First the recent-track models arrive; then their GUIDs
        // are used to fetch full song data as a map. The discover section is shown only in this
        // path, once at least one recent track exists.
        Managers.getRecentTrackManager().getRecentTracks(new RecentTrackManager.RecentTrackResponseListener() {
            @Override
            public void onRecentTrackResponseListenerSuccess(ArrayList<RecentTrackModel> recentTrackModel) {
                if(recentTrackModel.size() > 0)
                {
                    aq.id(R.id.lastPlayedLayout).visibility(View.VISIBLE);
                    showDiscoverLayout();
                    // This GUID array fixes the display order, because the song map returned below
                    // is keyed by GUID and not ordered.
                    final String[] recentTracksGuids = Managers.getRecentTrackManager().convertRecentTrackModelToGuidArray(recentTrackModel);
                    Managers.getSongManager().getMultipleSongsByGuid(recentTracksGuids, new GetSongManager.GetSongResponseListener() {
                        @Override
                        public void onGetSongResponseListenerSuccess(TrackModel data) {

                        }

                        @Override
                        public void onGetSongResponseListenerFailure(String e) {

                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

                        @Override
                        public void onGetSongResponseListenerSuccess(Map<String, TrackModel> data) {
                            final SnappingRecyclerView view = ((SnappingRecyclerView)aq.id(R.id.recentTracksView).getView());
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ForYouActivity.this);
                            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            view.setLayoutManager(mLayoutManager);
                            final ArrayList<TrackModel> tracksArray = new ArrayList<>();
                            // Rebuilds the list in the original recent-track order by looking up
                            // each GUID; for example, GUIDs [a, b, c] give tracks [map(a), map(b),
                            // map(c)].
                            for(int i = 0 ; i < recentTracksGuids.length ; i++)
                            {
                                tracksArray.add(data.get(recentTracksGuids[i]));
                            }
                            view.setAdapter(new ForYouRecentTracksAdapter(tracksArray, ForYouActivity.this));
                            view.setSnapEnabled(true);
                            // Keeps the title label in step with whichever track snaps to the
                            // centre of the carousel.
                            view.addSnappedToCenterListener(new RecyclerViewSnapListener() {
                                @Override
                                public void snappedToCenter(int snappedPosition) {
                                    aq.id(R.id.recent_track_title).text(((ForYouRecentTracksAdapter)view.getAdapter()).getTrackModel(snappedPosition).getName());
                                }
                            });
                            // The play button starts from the centred item and skips the resume
                            // check, because pressing it is an explicit request to play.
                            aq.id(R.id.recent_track_play_button).getView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playRecentTracksList(tracksArray, activity, view.getSelectedPosition(), false);
                                }
                            });
                            // On first entry, auto-play starts at the newest track but goes
                            // through the resume preference. The first time this happens, the user
                            // is asked before anything plays.
                            if(showFirst) {
                                playRecentTracksList(tracksArray, activity, 0, true);
                            }
                            setNetworkStatus(true);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            sneakPeekExpired();
                        }
                    }, 0);

                }
                // Marks the network as up even when the recent list is empty, because the request
                // itself succeeded.
                setNetworkStatus(true);
            }

            @Override
            public void onRecentTrackResponseListenerSuccess(RecentTrackModel recentTrackModel) {
                setNetworkStatus(true);
            }

            @Override
            public void onRecentTrackResponseListenerFailure(String code) {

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

        // One response carries both new albums and new tracks, each with its own section that is
        // shown only when its list is non-empty.
        Managers.getForYouManager().getNewTracksAlbums(new ForYouManager.NewTracksAlbumsResponseListener() {
            @Override
            public void onNewTracksAlbumsResponseListenerSuccess(final ForYouNewModel model) {
                if(model.getAlbums().size() > 0)
                {
                    aq.id(R.id.newAlbumsLayout).visibility(View.VISIBLE);
                    final SnappingRecyclerView view = ((SnappingRecyclerView)aq.id(R.id.newAlbumsView).getView());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ForYouActivity.this);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    view.setLayoutManager(mLayoutManager);
                    Collections.shuffle(model.getAlbums());
                    view.setAdapter(new ForYouNewAlbumsAdapter(model.getAlbums(), ForYouActivity.this));
                    view.addOnItemTouchListener(new RecyclerItemClickListener(ForYouActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            // Same rule as the time-of-day carousel: a position past the album
                            // count opens BrowseActivity, here with an initTag value different
                            // from the one the new-tracks section sends.
                            if(position < model.getAlbums().size()) {
                                int playlistID = ((ForYouNewAlbumsAdapter)view.getAdapter()).getPlaylistModel(position).getId();
                                String prevListTitle = getString(R.string.new_releases);
                                String nextListTitle = getString(R.string.for_you);
                                BrowseAudioTrackManager.playTrack(activity, playlistID, prevListTitle, nextListTitle, true);
                                showNowPlayingBar();
                            } else {
                                Intent intent = new Intent(ForYouActivity.this, BrowseActivity.class);
                                intent.putExtra("initTag", 171);
                                startActivity(intent);
                            }
                        }
                    }));
                }
                if(model.getTracks().size() > 0)
                {
                    aq.id(R.id.newTracksLayout).visibility(View.VISIBLE);
                    final SnappingRecyclerView view = ((SnappingRecyclerView)aq.id(R.id.newTracksView).getView());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ForYouActivity.this);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    view.setLayoutManager(mLayoutManager);
                    Collections.shuffle(model.getTracks());
                    view.setAdapter(new ForYouNewTracksAdapter(model.getTracks(), ForYouActivity.this));
                    view.addOnItemTouchListener(new RecyclerItemClickListener(ForYouActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if(position < model.getTracks().size()) {
                                String prevListTitle = getString(R.string.new_tracks);
                                String nextListTitle = getString(R.string.for_you);
                                // The whole shuffled track list is queued, and playback starts at
                                // the tapped index. For example, tapping index 1 of 4 tracks
                                // starts the second track with the other three still in the queue.
                                String[] guidsArray = new String[model.getTracks().size()];
                                for(int i = 0 ; i < model.getTracks().size(); i++)
                                {
                                    guidsArray[i] = model.getTracks().get(i).getGuid();
                                }
                                CPAudioTrackManager.playTrack(activity, guidsArray, null, position, prevListTitle, nextListTitle, -1);
                                showNowPlayingBar();
                            } else {
                                Intent intent = new Intent(ForYouActivity.this, BrowseActivity.class);
                                intent.putExtra("initTag", 12);
                                startActivity(intent);
                            }
                        }
                    }));
                }
                // The exclusion adapter is set only by the exclusion callback below. This check is
                // therefore true only if that request already finished with at least one playlist,
                // in which case its section is shown again here. The null checks cover the case
                // where it has not run yet.
                if(aq.id(R.id.exclusionListView).getView() != null
                        && ((SnappingRecyclerView)aq.id(R.id.exclusionListView).getView()).getAdapter() != null
                        && ((ExclusionPlaylistsAdapter)((SnappingRecyclerView)aq.id(R.id.exclusionListView).getView()).getAdapter()).getItemCount() > 0)
                {
                    aq.id(R.id.exclusionListLayout).visibility(View.VISIBLE);
                }
                setNetworkStatus(true);
            }

            @Override
            public void onNewTracksAlbumsResponseListenerFailure(String code) {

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

        // Exclusion playlists are shown in server order, without shuffling. Every tapped position
        // is treated as a playlist, with no browse fallback.
        Managers.getForYouManager().getExclusionPlaylists(new ForYouManager.ExclusionPlaylistsResponseListener() {
            @Override
            public void onExclusionPlaylistsResponseListenerSuccess(final ArrayList<PlaylistModel> playlists) {
                if(playlists.size() > 0)
                {
                    aq.id(R.id.exclusionListLayout).visibility(View.VISIBLE);
                    final SnappingRecyclerView view = ((SnappingRecyclerView)aq.id(R.id.exclusionListView).getView());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ForYouActivity.this);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    view.setLayoutManager(mLayoutManager);
                    view.setAdapter(new ExclusionPlaylistsAdapter(playlists, ForYouActivity.this));
                    view.addOnItemTouchListener(new RecyclerItemClickListener(ForYouActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            int playlistID = ((ExclusionPlaylistsAdapter)view.getAdapter()).getPlaylistModel(position).getId();
                            String prevListTitle = getString(R.string.stations_further_away);
                            String nextListTitle = getString(R.string.for_you);
                            BrowseAudioTrackManager.playTrack(activity, playlistID, prevListTitle, nextListTitle, true);
                            showNowPlayingBar();
                        }
                    }));
                }
                // Called on success whether or not any playlists came back.
                setNetworkStatus(true);
            }

            @Override
            public void onExclusionPlaylistsResponseListenerFailure(String code) {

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
     * Fills the time-of-day header and, when the period's background differs from the saved one,
     * cross-fades to it: fade out, swap the image, fade in, then save it.
     */
    private void setupUI(TimeOfDayModel model) {
        TimeOfDayUIModel uiModel = Managers.getTimeOfDayUIManager().getUIModel(model, this);
        aq.id(R.id.periodTv).text(uiModel.getPeriod());
        // Example: saved 5, new 7 animates, and 7 is saved at the end; new 7 again later matches
        // and skips the animation; a new value of -1 means none and is also skipped.
        if(uiModel.getBackground()!=-1 && uiModel.getBackground() != Managers.getPreferencesManager().getMainMenuBackgroundResource()){
            final int background=uiModel.getBackground();
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(Managers.getPreferencesManager().getMainMenuBackgroundResource()))
                    .build();
            // Re-applies the saved background before fading out, so the fade-out starts from the
            // old image even if setupPlaylists did not set it.
            if(Managers.getPreferencesManager().getMainMenuBackgroundResource() != -1)
                ((SimpleDraweeView)findViewById(R.id.for_you_bg)).setImageURI(uri);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.main_menu_fade_out);
        aq.id(R.id.for_you_bg).getImageView().startAnimation(fadeOut);
            final ForYouActivity forYouActivity=this;
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(background))
                        .build();
                ((SimpleDraweeView)findViewById(R.id.for_you_bg)).setImageURI(uri);
                Animation fadeIn = AnimationUtils.loadAnimation(forYouActivity, R.anim.main_menu_fade_in);
                aq.id(R.id.for_you_bg).getImageView().startAnimation(fadeIn);
                // The new background is saved only after the fade-out ends. A later call that
                // arrives mid-animation still compares against the old value.
                Managers.getPreferencesManager().setMainMenuBackgroundResource(background);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        }
        // -1 means no icon, so the existing image is left as is.
        if(uiModel.getWeatherIcon()!=-1)
            aq.id(R.id.weatherIcon).image(uiModel.getWeatherIcon());
        aq.id(R.id.dayOfWeekTv).text(uiModel.getDayOfWeek());

    }

    /**
     * Shows three fixed discover entries. Each one opens CustomPlaylistActivity with a type string
     * chosen by its position; any other position does nothing.
     */
    private void showDiscoverLayout() {
        aq.id(R.id.discoverLayout).visibility(View.VISIBLE);
        SnappingRecyclerView view = ((SnappingRecyclerView)aq.id(R.id.discoverView).getView());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        view.setLayoutManager(mLayoutManager);
        view.setAdapter(new ForYouDiscoverAdapter(ForYouActivity.this));
        view.addOnItemTouchListener(new RecyclerItemClickListener(ForYouActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String discoverType;
                // Positions 0, 1 and 2 map to most_played, liked and saved; any other position
                // returns before an Intent is built.
                if(position==0)
                        discoverType="most_played";
                        else
                        if(position==1)
                        discoverType="liked";
                        else
                        if(position==2)
                        discoverType="saved";
                        else
                        return;
                Intent intent = new Intent(ForYouActivity.this, CustomPlaylistActivity.class);
                intent.putExtra("VIEW_ID", 40L);
                intent.putExtra("DISCOVER_WEEKLY_TYPE", discoverType);
                startActivity(intent);
            }
        }));


    }

    @Override
    public void onBackPressed() {
        // When launched as the first entry, back is swallowed: super is not called, so the
        // activity stays open.
        boolean shouldReturnToSplash = getIntent().hasExtra(FIRST_ENTRY_BUNDLE_KEY) && getIntent().getExtras().getBoolean(FIRST_ENTRY_BUNDLE_KEY);
        if(!shouldReturnToSplash) {
            super.onBackPressed();
        }
    }

    /**
     * Asks once whether to resume the last-played list and stores the answer in preferences, so
     * later checked calls to playRecentTracksList act on it without asking.
     */
    private void showResumeLastPlayedDialog(final ArrayList<TrackModel> tracks) {
        final Dialog dialog = new Dialog(this, R.style.FullscreenTransparentTheme);
        dialog.setContentView(R.layout.resume_last_played_dialog);

        Button btnYes = (Button) dialog.findViewById(R.id.yes_button);
        Button btnNo = (Button) dialog.findViewById(R.id.no_button);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before playing, and playback is called with
                // checkLastPlayed false, so it cannot reopen this dialog.
                Managers.getPreferencesManager().setResumeLastPlayed(RecentTrackManager.RESUME_LAST_PLAYED_YES);
                playRecentTracksList(tracks, ForYouActivity.this, 0, false);
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving NO means later first-entry launches skip both the dialog and auto-play.
                Managers.getPreferencesManager().setResumeLastPlayed(RecentTrackManager.RESUME_LAST_PLAYED_NO);
                dialog.dismiss();
            }
        });

        // Cancelling by back or an outside touch saves nothing, so the preference stays unset and
        // the dialog appears again on the next checked call.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

}
