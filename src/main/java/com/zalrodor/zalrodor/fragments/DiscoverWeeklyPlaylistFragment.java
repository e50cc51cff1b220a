/*
 * Shows one of three personal track lists (most played, liked or saved), chosen by the
 * DISCOVER_WEEKLY_TYPE argument, in a RecyclerView with a header, a shuffle button and
 * swipe-to-save. The list and its type live in static fields, so reopening the same type reuses
 * the last fetched list, while a different type clears it and forces a new request to the
 * recommender engine manager. onCreateView sets up the nav bar and the touch helper, then
 * onViewCreated calls initControls, which configures the header, loads or reuses data and calls
 * populateLists to build the adapter. The swipe callback reads the adapter installed by
 * populateTracks and posts the swiped track's id to the saved playlist manager.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RecommenderEngineManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.models.DiscoverWeeklyTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.DiscoverWeeklyPlaylistAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverWeeklyPlaylistFragment extends BaseFragment {

    private final static Logger logger = LoggerFactory.getLogger(DiscoverWeeklyPlaylistFragment.class.getSimpleName());
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;
    /**
     * Bound to the activity rather than to the fragment view, so every aq.id lookup searches the
     * activity's whole view hierarchy.
     */
    private AQuery aq;
    /**
     * Host activity cast to BaseActivity so the loading overlay, network status and sneak-peek
     * callbacks can be reached; set in onCreateView before any network callback can fire.
     */
    BaseActivity activity;
    /**
     * Header title picked in initControls from the type; it stays null when the type matches none
     * of the three cases.
     */
    private String typeTitle;
    /**
     * Static cache shared by every instance; null means the current type still has to be fetched.
     * populateTracks sorts it in place.
     */
    private static ArrayList<DiscoverWeeklyTrackModel> playlist;
    /**
     * Static type of the cached playlist, compared against the incoming argument to decide whether
     * the cache is still valid.
     */
    private static String type;
    /**
     * Built from swipeCallback in onCreateView and attached to the track list in initControls.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        view = inflater.inflate(R.layout.fragment_discover_weekly_playlist, container, false);
        activity = (BaseActivity) getActivity();
        this.aq = new AQuery(activity);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // navBarView comes from the base class; when it is null the fragment simply skips nav bar
        // setup.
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
            // The action slot shows the menu image instead of text, and the back slot uses the
            // back drawable.
            AQuery navBarAQ = new AQuery(navBarView);
            navBarAQ.id(R.id.navBarActionText).visibility(View.GONE);
            navBarAQ.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBarAQ.id(R.id.navBarActionImage).image(R.drawable.menu);
            navBarAQ.id(R.id.navBarTitle).visibility(View.VISIBLE);
            navBarAQ.id(R.id.navBarBackImage).image(R.drawable.back);
            navBarAQ.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBarView.setVisibility(View.VISIBLE);
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initControls();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActionClicked(View view) {

    }

    //INIT CONTROLS:
    private void initControls() {

        //COLLECT ARGUMENTS:
        Bundle arguments = getArguments();
        // A changed type drops the cached playlist so the else branch below fetches new data; an
        // unchanged type keeps the cache and skips the request.
        if (arguments != null) {
            if (!arguments.getString("DISCOVER_WEEKLY_TYPE").equals(type)) {
                playlist = null;
                type = arguments.getString("DISCOVER_WEEKLY_TYPE");
            }
            // An unknown type leaves typeTitle and the overlay image untouched.
            if (type != null)
                switch (type) {

                    case "most_played":
                        typeTitle = getString(R.string.your_plays);
                        ((ImageView) activity.findViewById(R.id.imvAlbumHeaderCoverImageOverlay)).setImageResource(-1);
                        break;


                    case "liked":
                        typeTitle = getString(R.string.your_likes);
                        ((ImageView) activity.findViewById(R.id.imvAlbumHeaderCoverImageOverlay)).setImageResource(R.drawable.overlay_liked);
                        break;


                    case "saved":
                        typeTitle = getString(R.string.your_saves);
                        ((ImageView) activity.findViewById(R.id.imvAlbumHeaderCoverImageOverlay)).setImageResource(R.drawable.overlay_saved);
                        break;
                }
        }

        //CONFIGURE UI:
        aq.id(R.id.rlyAlbumHeaderMain).visibility(View.GONE);
        // Header and both containers start hidden and are shown again only once data or an empty
        // state is ready, so a stale list from an earlier type is never visible.
        aq.id(R.id.rlyAlbumTracksContainer).visibility(View.GONE);
        aq.id(R.id.rlyAlbumRelatedPerfomersContainer).visibility(View.GONE);
        RecyclerView tracksRecyclerView = (RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView();
        // A fresh LinearLayoutManager is set on every initControls call, replacing any earlier
        // one.
        tracksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        // Attached before any adapter exists; onSwiped looks the adapter up at swipe time, so
        // later adapter swaps in populateTracks are picked up.
        itemTouchHelper.attachToRecyclerView(tracksRecyclerView);
        //CLEAR OFFLINE LISTENERS:
        Managers.getOfflineModeManager().clearDownloadListeners();
        // Removes download and deletion listeners registered elsewhere in the offline mode manager
        // before this list is shown.
        Managers.getOfflineModeManager().clearDeletionListeners();
        //LOAD DATA:
        if (playlist != null) {
            ((TextView) aq.id(R.id.txtAlbumHeaderName).getView()).setText(typeTitle);
            ((TextView) aq.id(R.id.txtAlbumHeaderDetails).getView()).setText(String.valueOf(playlist.size()) + " " + getString(R.string.tracks));
            // The header cover shows the user's profile image from preferences, not album art.
            Uri profileImageURI = Uri.parse(Managers.getPreferencesManager().getFacebookProfileImage());
            ((SimpleDraweeView) activity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(profileImageURI);
            aq.id(R.id.rlyAlbumHeaderMain).visibility(View.VISIBLE);
            populateLists();

        } else {
            // Shows the loading overlay (fade to alpha 1.0 over 200 ms) until either callback
            // hides it again.
            activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0f, 200, "");
            // Captures the type this request was made for, because the static type can change if
            // another instance starts a different list before the response arrives.
            final String requestedType = type;
            Managers.getRecommenderEngineManager().getDiscoverWeeklyPlaylist(type, new RecommenderEngineManager.DiscoverWeeklyResponseListener() {
                @Override
                public void onDiscoverWeeklyResponseListenerSuccess(ArrayList<DiscoverWeeklyTrackModel> mPlaylist) {
                    // The overlay is hidden before the type check, so a discarded stale response
                    // still removes the spinner.
                    activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                    // A response for an older type is dropped so it cannot overwrite the cache for
                    // the newer type.
                    if (!TextUtils.equals(requestedType, type))
                        return;
                    playlist = mPlaylist;
                    // Each view is null-checked because the activity may no longer hold this
                    // layout when the asynchronous response arrives.
                    if (activity.findViewById(R.id.txtAlbumHeaderName) != null) {
                        ((TextView) aq.id(R.id.txtAlbumHeaderName).getView()).setText(typeTitle);
                        ((TextView) activity.findViewById(R.id.txtAlbumHeaderDetails)).setText(String.valueOf(playlist.size()) + " " + getString(R.string.tracks));
                    }
                    if (activity.findViewById(R.id.imvAlbumHeaderCoverImage) != null) {
                        Uri profileImageURI = Uri.parse(Managers.getPreferencesManager().getFacebookProfileImage());
                        ((SimpleDraweeView) activity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(profileImageURI);
                    }
                    if (activity.findViewById(R.id.rlyAlbumHeaderMain) != null)
                        (activity.findViewById(R.id.rlyAlbumHeaderMain)).setVisibility(View.VISIBLE);

                    if (activity.findViewById(R.id.txtAlbumHeaderShuffle) != null)
                        (activity.findViewById(R.id.txtAlbumHeaderShuffle)).setVisibility(View.VISIBLE);

                    if (activity.findViewById(R.id.emptyPlaylist) != null)
                        aq.id(R.id.emptyPlaylist).visibility(View.GONE);

                    populateLists();
                    activity.setNetworkStatus(true);
                }

                @Override
                public void onDiscoverWeeklyResponseListenerFailure(String message) {
                    // Any exception while building the empty state is swallowed, so a missing view
                    // here only leaves the screen partly updated.
                    try {
                        activity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                        if (activity.findViewById(R.id.txtAlbumHeaderName) != null)
                            ((TextView) aq.id(R.id.txtAlbumHeaderName).getView()).setText(typeTitle);
                        Uri profileImageURI = Uri.parse(Managers.getPreferencesManager().getFacebookProfileImage());
                        ((SimpleDraweeView) activity.findViewById(R.id.imvAlbumHeaderCoverImage)).setImageURI(profileImageURI);
                        activity.findViewById(R.id.rlyAlbumHeaderMain).setVisibility(View.VISIBLE);
                        // Shuffle is hidden because there are no tracks to play.
                        activity.findViewById(R.id.txtAlbumHeaderShuffle).setVisibility(View.GONE);
                        // Message is the empty-list text, a blank line, then a hint for the
                        // current type; an unknown or null type gets only the first part.
                        String mess = getString(R.string.this_list_is_empty) + "\n\n";
                        if (type != null)
                            switch (type) {
                                case "most_played":
                                    mess += getString(R.string.listen_to_more_tracks);
                                    break;
                                case "liked":
                                    mess += getString(R.string.like_more_tracks);
                                    break;
                                case "saved":
                                    mess += getString(R.string.save_more_tracks);
                                    break;
                            }
                        aq.id(R.id.emptyPlaylist).visibility(View.VISIBLE);
                        aq.id(R.id.emptyPlaylist).text(mess);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void networkUnavailable() {
                    activity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    activity.sneakPeekExpired();
                }
            }, 0);
        }

        // Shuffle plays the current adapter items in random order. Collections.shuffle reorders
        // a copy of the list returned by getArrItems.
        aq.id(R.id.txtAlbumHeaderShuffle).getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //REORDER TRACKS LIST:
                ArrayList<TrackModel> tracksList = new ArrayList<TrackModel>(((DiscoverWeeklyPlaylistAdapter) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getAdapter()).getArrItems());
                Collections.shuffle(tracksList);
                //CREATE PLAYER SETTINGS:
                String[] trackIDs = new String[tracksList.size()];
                for (int x = 0; x < tracksList.size(); x++) {
                    trackIDs[x] = tracksList.get(x).getGuid();
                }
                // Plays from index 0 of the shuffled ids, with a title joined from the shuffle and
                // tracks labels.
                CPAudioTrackManager.playTrack(getActivity(), trackIDs, null, 0, getString(R.string.shuffle) + " - " + getString(R.string.tracks), getString(R.string.made_for_you), -1);
            }
        });
    }

    //POPULATE LISTS (BASED ON PLAYLIST):
    private void populateLists() {
        // Always rebuilds the track list without the flag set.
        populateTracks(false);
    }


    //POPULATE TRACKS LIST:
    private void populateTracks(boolean deletear) {
        ArrayList<TrackModel> arrTracks = new ArrayList<TrackModel>();
        // Sorts the shared static list in place by DiscoverWeeklyTrackModel's natural ordering, so
        // the cached order changes for every later reuse as well.
        Collections.sort(playlist);
        // Each wrapper is unwrapped to its TrackModel, the type the adapter takes.
        for (DiscoverWeeklyTrackModel track : playlist) {
            arrTracks.add(track.getTrack());
        }
        // When the list view is absent, data is sorted but no adapter is installed.
        if (aq.id(R.id.rrvAlbumTracksResults).getView() != null) {
            // A new adapter is created on every call instead of updating the existing one.
            DiscoverWeeklyPlaylistAdapter trackListAdapter = new DiscoverWeeklyPlaylistAdapter(arrTracks, getContext());
            //SET RECYCLER VIEW ADAPTER:
            ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).setAdapter(trackListAdapter);
            //ADJUST HEIGHT:
            adjustRecycleViewHeight((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView(), arrTracks.size());
            //DISPLAY TRACKS CONTAINER:
            aq.id(R.id.rlyAlbumTracksContainer).visibility(View.VISIBLE);
            ((SimpleItemAnimator) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    //ADJUST RECYCLE VIEW HEIGHT:
    private void adjustRecycleViewHeight(RecyclerView recyclerView, int items) {
        ViewGroup.LayoutParams layoutParamRecycleView = recyclerView.getLayoutParams();
        int itemHeightPX = Utils.getInstance().dpToPx(60);
        // Fixed row height of 60 dp converted through Utils, for example 5 items give 5 ×
        // dpToPx(60); an empty list gets 10 px so the view keeps a small nonzero height.
        layoutParamRecycleView.height = (items == 0) ? 10 : items * itemHeightPX;
        // Setting the params again and requesting layout makes the new height take effect.
        recyclerView.setLayoutParams(layoutParamRecycleView);
        recyclerView.requestLayout();
    }

    //CONVERT STRING ARRAY TO STRING CSV:
    private static String toCSV(String[] array) {
        // Joins the items with commas and removes the trailing one, so {"a","b"} gives "a,b" and
        // an empty array gives "".
        String result = "";
        if (array.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : array)
                sb.append(s).append(",");
            result = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return result;
    }

    /**
     * Swipe-only callback: drag directions are 0 and only RIGHT is enabled for swiping.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // No swiping while offline mode is enabled
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled())
                return super.getSwipeDirs(recyclerView, viewHolder);
            // Returning 0 turns swiping off for every row while offline mode is on.
            return 0;

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drag is not enabled, so no move is ever accepted.
            return false;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Background and icon are drawn only during a swipe, then super draws the row shifted
            // by dX on top.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - itemView.getTop();
                // Icon side is a third of the row height and is also used as its inset, centring a
                // square vertically; for a 180 px row it spans 60 to 120 px from the top and from
                // the start edge.
                float width = height / 3;
                Paint p = new Paint();

                Bitmap icon;
                RectF destination;
                // The sign of dX picks the side: negative draws a red trash strip at the right
                // edge, positive a blue save strip from the left edge to dX.
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) (itemView.getRight()), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    destination = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                } else {
                    p.setColor(Color.parseColor("#3e65cc"));
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
                    destination = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                }
                // A null source rect scales the whole decoded bitmap into destination.
                c.drawBitmap(icon, null, destination, p);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Position is read before notifyDataSetChanged, which resets adapter positions.
            int position = viewHolder.getAdapterPosition();
            DiscoverWeeklyPlaylistAdapter discoverWeeklyPlaylistAdapter = ((DiscoverWeeklyPlaylistAdapter) ((RecyclerView) aq.id(R.id.rrvAlbumTracksResults).getView()).getAdapter());

            if (direction == ItemTouchHelper.RIGHT) {       //SWIPE IS RIGHT
                // Rebinding the data brings the swiped row back into place, so a save swipe never
                // removes the track from the list.
                discoverWeeklyPlaylistAdapter.notifyDataSetChanged();

                //SAVE TRACK:
                String trackId = discoverWeeklyPlaylistAdapter.getArrItems().get(position).getGuid();


                // Posts a one-element id array as a track to the saved playlist; the trailing 0 is
                // passed through as is.
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", new String[]{trackId}, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {

                        // getActivity is checked because the fragment may be detached when the
                        // request completes, and the toast needs a live activity.
                        Activity current = getActivity();
                        if (current != null)
                            displaySavedToast(current);
                        // The activity field is still used here, so network status is reported
                        // even if the fragment has been detached.
                        activity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String message) {
                        logger.error(message);
                    }

                    @Override
                    public void networkUnavailable() {
                        activity.setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {

                        activity.sneakPeekExpired();

                    }
                }, 0);
            }
        }

        // Shows a centred short toast with the custom saved layout, using the activity passed in
        // rather than the fragment's activity field.
        public void displaySavedToast(final Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_saved, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    };

}
