/*
 * Shows one artist's search-result page: a metadata header, the latest album and single, and
 * several result lists, most fetched by their own request. loadAllResults compares the artist ID
 * with a static cache to decide whether each loader reuses stored data or asks the network. Every
 * successful response is copied into that cached model, so later visits and expand or collapse
 * toggles can repopulate without a new request. Eight loaders share one failure counter, and the
 * screen backs out once it reaches eight. Tapping a header shows that list in full on its own, and
 * a right swipe on a track or sampled row saves it.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.managers.SearchArtistManager;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchResultViewModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.adapters.SearchResultAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment hosted in a BaseActivity, which onCreateView casts to, and in a SearchActivity for
 * navigation from the latest-album cover. It expects arguments holding the artist ID under
 * KEY_ARTIST_GUID and the query under "KEY_SEARCH_STRING"; with no arguments nothing loads. View
 * lookups go through aq, which is built on the activity, so every R.id used here is resolved
 * against the activity's whole view hierarchy rather than against the fragment's own root.
 */
public class SearchArtistFragment extends BaseFragment {


    /**
     * Named after the simple class name. failedToLoad and the save-failure callbacks of both swipe
     * handlers write their errors here.
     */
    private static final Logger
            logger
            =
            LoggerFactory.getLogger (SearchArtistFragment.class.getSimpleName ());
    /**
     * Argument key under which initControls reads the artist ID that it hands to loadAllResults.
     */
    public static final String KEY_ARTIST_GUID = "KEY_ARTIST_GUID";
    /**
     * ID of the artist last loaded by any instance of this fragment. Because it is static it
     * outlives the fragment, so reopening the same artist (compared ignoring case) reuses
     * samLastUsedArtistModel instead of starting from an empty model.
     */
    private static String strLastUsedArtistGUID;
    /**
     * Cache shared by all instances. It is replaced with an empty model for a new artist and then
     * filled section by section as responses arrive. Loaders check its lists for null to decide
     * whether to skip the network, and expandSections, the options button and playRandomTracks
     * read from it directly.
     */
    private static SearchArtistModel samLastUsedArtistModel;
    /**
     * Set in onCreateView. The swipe and network listeners call through it.
     */
    BaseActivity activity;
    /**
     * Created in onCreateView around tracksSwipeCallback and attached to the tracks list in
     * initControls; it has to exist before initControls runs.
     */
    private ItemTouchHelper itemTouchHelperTracks;
    /**
     * Same pairing for the sampled list and sampledSwipeCallback, also created in onCreateView and
     * attached in initControls.
     */
    private ItemTouchHelper itemTouchHelperSampled;
    /**
     * Built on the host activity in onCreateView; almost every view lookup and text or visibility
     * change in this class goes through it.
     */
    private AQuery aq;
    /**
     * Container and list last passed to togglArtistResultSegment, kept so the nav-bar back button
     * can collapse that same section again.
     */
    private RelativeLayout rlyExpandedLayout;
    private RecyclerView rrvExpandedRecyclerView;
    /**
     * Search text read from the arguments. It is handed to every SearchResultAdapter and forwarded
     * to SearchReleaseFragment so that screen receives the same query.
     */
    private String
            strSearchQuery;
    /**
     * populateArtist sets the total to 8 and the failed count to 0 before starting the loaders;
     * failedToLoad compares the two for equality after each increment.
     */
    private int total_sections_count = 0, failed_loaded_sections = 0;
    /**
     * Each flag is set from the loadAlbum or loadTracks result in its populate method, except
     * hasLatestAlbum, which populateArtistLatest sets when an album or single is shown. Collapsing
     * an expanded section reads them to decide which containers come back.
     */
    boolean hasTopTen = false, hasSampled = false, hasReleases = false, hasSingles =
            false,
            hasAppearsOn = false, hasLatestAlbum, hasTracks = false;
    /**
     * True while one section fills the screen. It picks the branch in togglArtistResultSegment,
     * decides what the back button does, and chooses the More or Less label in
     * adjustRecycleViewHeight.
     */
    private boolean
            isExpanded
            =
            false;
    /**
     * Root inflated in onCreateView and returned from it; adjustRecycleViewHeight reads its tree
     * observer and height inside the layout listener.
     */
    private View view;

    /**
     * Empty: this screen takes no action from this callback.
     */
    @Override
    public void onActionClicked (View view) {

    }

    /**
     * Swipe handler for the tracks list, with no drag directions and right swipes only. A swipe
     * saves the row's track to a playlist and puts the row back rather than removing it.
     */
    ItemTouchHelper.SimpleCallback
            tracksSwipeCallback
            = new ItemTouchHelper.SimpleCallback (0,
                                                  ItemTouchHelper.RIGHT) {
        @Override
        public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {

            // Looks the list up by ID instead of through the view holder; the adapter position
            // below is read against this list's adapter.
            RecyclerView
                    recyclerView
                    =
                    (RecyclerView) aq.id (R.id.rrvTracksResults).getView ();
            // Position in the adapter at swipe time, used both to restore the row and to read its
            // item.
            int position = viewHolder.getAdapterPosition ();
            SearchResultAdapter adapter = (SearchResultAdapter) recyclerView.getAdapter ();
            if (direction == ItemTouchHelper.RIGHT) {
                // Rebinding this position brings the swiped row back into place; without it the
                // row would stay swiped off while its item is still in the adapter.
                adapter.notifyItemChanged (position);
                String tracksIDs[] = new String[1];
                // The save request takes an array of IDs; here it holds only this row's ID.
                tracksIDs[0] = adapter.getArrItems ().get (position).getId ();
                // The outcome comes back through the listener below; the list itself does not
                // change on success or failure.
                Managers.getSavedPlaylistManager ().addSavedPlaylistItems (SavedPlaylistManager.TYPE_TRACK,
                                                                           "savedTrack",
                                                                           tracksIDs,
                                                                           new SavedPlaylistManager.SavedPlaylistItemsPostListener () {
                                                                               @Override
                                                                               public void
                                                                               onSavedPlaylistPostListenerSuccess
                                                                               () {
                                                                                   // The response may arrive after the fragment is
                                                                                   // detached, when getActivity returns null; the toast
                                                                                   // is skipped in that case.
                                                                                   Activity current = getActivity ();
                                                                                   if (current != null) {
                                                                                       displaySavedToast (current);
                                                                                   }
                                                                                   // Reports a working network through the activity
                                                                                   // captured in onCreateView rather than through
                                                                                   // getActivity.
                                                                                   activity.setNetworkStatus
                                                                                           (
                                                                                                   true);
                                                                               }

                                                                               @Override
                                                                               public void
                                                                               onSavedPlaylistPostListenerFailure
                                                                               (
                                                                                       String
                                                                                               errorMessage) {
                                                                                   // do
                                                                                   // nothing,
                                                                                   // just log
                                                                                   // the
                                                                                   // message
                                                                                   logger.error
                                                                                           (
                                                                                                   errorMessage);
                                                                               }

                                                                               // Only the network status is reported here; there is
                                                                               // no toast and no retry.
                                                                               @Override
                                                                               public void
                                                                               networkUnavailable
                                                                               () {
                                                                                   activity.setNetworkStatus
                                                                                           (
                                                                                                   false);
                                                                               }

                                                                               // Passes the event straight to the host activity.
                                                                               @Override
                                                                               public void
                                                                               onSneakPeekExpired
                                                                               () {
                                                                                   activity.sneakPeekExpired
                                                                                           ();
                                                                               }
                                                                           },
                                                                           0);
            }
        }

        // Inflates the saved-toast layout against the given activity and shows it centred for a
        // short time. The parameter shadows the fragment's activity field inside this method.
        public void displaySavedToast (Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater ();
            View
                    layout
                    =
                    inflater.inflate (R.layout.toast_saved,
                                      (ViewGroup) activity.findViewById (R.id.toast_layout_root));

            Toast toast = new Toast (activity);
            toast.setGravity (Gravity.CENTER, 0, 0);
            toast.setDuration (Toast.LENGTH_SHORT);
            toast.setView (layout);
            toast.show ();
        }

        // Returning false refuses any move; with zero drag directions passed to the constructor
        // above, no drag starts anyway.
        @Override
        public boolean
        onMove (
                RecyclerView recyclerView, RecyclerView.ViewHolder
                viewHolder,
                RecyclerView.ViewHolder
                        target) {
            return false;
        }

        // While the row is being swiped, paints a coloured strip and an icon behind it, then lets
        // super move the row. Other action states go straight to super.
        @Override
        public void
        onChildDraw (
                Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder
                viewHolder,
                float
                        dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                // The item view's bounds give the row's rectangle, which sets both the strip and
                // the icon position.
                View itemView = viewHolder.itemView;
                // a third of the row height, used as icon size and margin
                float iconSize = ((float) itemView.getBottom () - itemView.getTop ()) / 3;


                // A new Paint and a freshly decoded bitmap are made on every draw call during the
                // swipe.
                Paint p = new Paint ();
                Bitmap icon;
                RectF icon_dest;
                // Negative dX means the row is dragged left: the strip covers the gap from right
                // plus dX to the right edge, and the trash icon sits one icon width in from the
                // right. Example: a 90px row gives iconSize 30, so the icon spans right minus 60
                // to right minus 30 horizontally and top plus 30 to bottom minus 30 vertically.
                if (dX < 0) {
                    p.setColor (Color.parseColor ("#D32616"));
                    RectF background = new RectF ((float) itemView.getRight () + dX,
                                                  (float) itemView.getTop (),
                                                  (float) itemView.getRight (),
                                                  (float) itemView.getBottom ());
                    c.drawRect (background, p);
                    icon = BitmapFactory.decodeResource (getResources (), R.drawable.trash);
                    icon_dest = new RectF ((float) itemView.getRight () - 2 * iconSize,
                                           (float) itemView.getTop () + iconSize,
                                           (float) itemView.getRight () - iconSize,
                                           (float) itemView.getBottom () - iconSize);
                }
                else {
                    // Otherwise the strip runs from the row's left edge to dX, and the save icon
                    // sits one icon width in from the left. With a 90px row, left at 0 and dX of
                    // 200, iconSize is 30, the strip spans 0 to 200 and the icon 30 to 60
                    // horizontally.
                    p.setColor (Color.parseColor ("#3e65cc"));
                    RectF background = new RectF ((float) itemView.getLeft (),
                                                  (float) itemView.getTop (),
                                                  dX,
                                                  (float) itemView.getBottom ());
                    c.drawRect (background, p);
                    icon = BitmapFactory.decodeResource (getResources (), R.drawable.save);
                    icon_dest = new RectF ((float) itemView.getLeft () + iconSize,
                                           (float) itemView.getTop () + iconSize,
                                           (float) itemView.getLeft () + 2 * iconSize,
                                           (float) itemView.getBottom () - iconSize);
                }
                // The null source rectangle draws the whole bitmap, scaled into icon_dest.
                c.drawBitmap (icon, null, icon_dest, p);
            }
            // Called in every state so the default behaviour still moves the row by dX; the row is
            // drawn over the strip painted above.
            super.onChildDraw (c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);


        }
    };
    /**
     * Sampled-list counterpart of tracksSwipeCallback; the only difference is the list looked up
     * in onSwiped.
     */
    ItemTouchHelper.SimpleCallback
            sampledSwipeCallback
            = new ItemTouchHelper.SimpleCallback (0,
                                                  ItemTouchHelper.RIGHT) {
        @Override
        public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {

            // Always reads the sampled list, so this callback is only correct when attached to
            // that list, as initControls does.
            RecyclerView
                    recyclerView
                    =
                    (RecyclerView) aq.id (R.id.rrvSampledResults).getView ();
            int position = viewHolder.getAdapterPosition ();
            SearchResultAdapter adapter = (SearchResultAdapter) recyclerView.getAdapter ();
            if (direction == ItemTouchHelper.RIGHT) {
                // Restores the swiped row in place, as the tracks callback does.
                adapter.notifyItemChanged (position);
                String tracksIDs[] = new String[1];
                tracksIDs[0] = adapter.getArrItems ().get (position).getId ();
                // The sampled item's ID is saved with the same track type and arguments as a
                // tracks-list save.
                Managers.getSavedPlaylistManager ().addSavedPlaylistItems (SavedPlaylistManager.TYPE_TRACK,
                                                                           "savedTrack",
                                                                           tracksIDs,
                                                                           new SavedPlaylistManager.SavedPlaylistItemsPostListener () {
                                                                               @Override
                                                                               public void
                                                                               onSavedPlaylistPostListenerSuccess
                                                                               () {
                                                                                   // Skips the toast when the fragment is no longer
                                                                                   // attached to an activity.
                                                                                   Activity current = getActivity ();
                                                                                   if (current != null) {
                                                                                       displaySavedToast (current);
                                                                                   }
                                                                                   activity.setNetworkStatus
                                                                                           (
                                                                                                   true);
                                                                               }

                                                                               // A failed save is only logged; the user sees
                                                                               // nothing.
                                                                               @Override
                                                                               public void
                                                                               onSavedPlaylistPostListenerFailure
                                                                               (
                                                                                       String
                                                                                               errorMessage) {
                                                                                   // do
                                                                                   // nothing,
                                                                                   // just log
                                                                                   // the
                                                                                   // message
                                                                                   logger.error
                                                                                           (
                                                                                                   errorMessage);
                                                                               }

                                                                               @Override
                                                                               public void
                                                                               networkUnavailable
                                                                               () {
                                                                                   // Loss of network is reported to the activity only.
                                                                                   activity.setNetworkStatus
                                                                                           (
                                                                                                   false);
                                                                               }

                                                                               @Override
                                                                               public void
                                                                               onSneakPeekExpired
                                                                               () {
                                                                                   activity.sneakPeekExpired
                                                                                           ();
                                                                               }
                                                                           },
                                                                           0);
            }

        }

        // Same toast helper as in the tracks callback, repeated inside this anonymous class.
        public void displaySavedToast (Activity activity) {
            LayoutInflater inflater = activity.getLayoutInflater ();
            View
                    layout
                    =
                    inflater.inflate (R.layout.toast_saved,
                                      (ViewGroup) activity.findViewById (R.id.toast_layout_root));

            Toast toast = new Toast (activity);
            toast.setGravity (Gravity.CENTER, 0, 0);
            toast.setDuration (Toast.LENGTH_SHORT);
            toast.setView (layout);
            toast.show ();
        }

        @Override
        public boolean
        onMove (
                RecyclerView recyclerView, RecyclerView.ViewHolder
                viewHolder,
                RecyclerView.ViewHolder
                        target) {
            return false;
        }

        // Same drawing as the tracks callback: strip and icon behind the row, then super moves it
        // by dX.
        @Override
        public void
        onChildDraw (
                Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder
                viewHolder,
                float
                        dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                View itemView = viewHolder.itemView;
                // a third of the row height, used as icon size and margin
                float iconSize = ((float) itemView.getBottom () - itemView.getTop ()) / 3;


                Paint p = new Paint ();
                Bitmap icon;
                RectF icon_dest;
                // Left drag: strip from right plus dX to the right edge, trash icon one icon width
                // in from the right.
                if (dX < 0) {
                    p.setColor (Color.parseColor ("#D32616"));
                    RectF background = new RectF ((float) itemView.getRight () + dX,
                                                  (float) itemView.getTop (),
                                                  (float) itemView.getRight (),
                                                  (float) itemView.getBottom ());
                    c.drawRect (background, p);
                    icon = BitmapFactory.decodeResource (getResources (), R.drawable.trash);
                    icon_dest = new RectF ((float) itemView.getRight () - 2 * iconSize,
                                           (float) itemView.getTop () + iconSize,
                                           (float) itemView.getRight () - iconSize,
                                           (float) itemView.getBottom () - iconSize);
                }
                else {
                    // Right drag: strip from the left edge to dX, save icon one icon width in from
                    // the left.
                    p.setColor (Color.parseColor ("#3e65cc"));
                    RectF background = new RectF ((float) itemView.getLeft (),
                                                  (float) itemView.getTop (),
                                                  dX,
                                                  (float) itemView.getBottom ());
                    c.drawRect (background, p);
                    icon = BitmapFactory.decodeResource (getResources (), R.drawable.save);
                    icon_dest = new RectF ((float) itemView.getLeft () + iconSize,
                                           (float) itemView.getTop () + iconSize,
                                           (float) itemView.getLeft () + 2 * iconSize,
                                           (float) itemView.getBottom () - iconSize);
                }
                c.drawBitmap (icon, null, icon_dest, p);
            }
            super.onChildDraw (c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);


        }
    };

    /**
     * Only calls super; nothing is restored from savedInstanceState here.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        // initControls depends on aq, the touch helpers and the activity, which
        // onCreateView has already set up.
        initControls ();
    }

    /**
     * Sizes both latest-release covers to half the display width in each dimension, so they are
     * squares that fit side by side. Example: a 1080px-wide display gives two 540 by 540 covers.
     */
    private void adjustLatestImages () {
        Display display = getActivity ().getWindowManager ().getDefaultDisplay ();

        Point size = new Point ();
        display.getSize (size);
        // Uses the full display width, not the fragment's own width.
        int width = size.x;
        aq.id (R.id.imvLatestAlbumAlbumCover).width (width / 2, false);
        aq.id (R.id.imvLatestAlbumAlbumCover).height (width / 2, false);
        aq.id (R.id.imvLatestAlbumSingleCover).width (width / 2, false);
        aq.id (R.id.imvLatestAlbumSingleCover).height (width / 2, false);

    }


    /**
     * Resizes the given list to show count rows at full height and updates that section's More or
     * Less header. The work waits for a global-layout pass so that rows already exist to be
     * measured.
     */
    private void adjustRecycleViewHeight (final int resID, final int count) {
        final ViewTreeObserver
                observer
                = aq.id (resID).getView ().
                getViewTreeObserver ();


        // A dead observer cannot accept listeners, so nothing is adjusted in that case.
        if (observer.isAlive ()) {
            observer.addOnGlobalLayoutListener (
                    new ViewTreeObserver.OnGlobalLayoutListener () {

                        @Override
                        public void onGlobalLayout () {
                            // Any exception inside is caught and ignored below, leaving the list
                            // at its old height and its header label unchanged.
                            try {
                                // remove after adjust
                                view
                                        .getViewTreeObserver ()
                                        .removeOnGlobalLayoutListener (this);
                                final RecyclerView
                                        recyclerView
                                        =
                                        (RecyclerView) aq.id (resID).getView ();


                                // Rebinds the adapter's rows before the height is measured.
                                recyclerView.getAdapter ().notifyDataSetChanged ();

                                int height = view.getHeight ();


                                ViewGroup.LayoutParams
                                        params
                                        =
                                        aq.id (resID).getView ()
                                                .getLayoutParams ();

                                // A zero count gives a 10px placeholder height; otherwise
                                // getRecylcerViewHeight multiplies the measured row height by
                                // count, capped by the adapter's size.
                                if (count != 0) {
                                    // Changes the height and width to x

                                    params.height =
                                            getRecylcerViewHeight (
                                                    (RecyclerView) aq.id (resID).getView (),
                                                    count
                                            );
                                }
                                else {
                                    params.height = 10;
                                }
                                // Setting the params and requesting layout makes the new height
                                // take effect on the next layout pass.
                                aq.id (resID).getView ().setLayoutParams (params);
                                aq.id (resID).getView ().requestLayout ();
                                String seeAllText = "";
                                int seeAllImage = 0;
                                // Collapsed sections offer More with the side arrow, the expanded
                                // one Less with the down arrow. The listener runs on a later
                                // layout pass, so it sees isExpanded after
                                // togglArtistResultSegment has changed it.
                                if (!isExpanded) {
                                    seeAllImage = R.drawable.view_all_arrow_icon;
                                    seeAllText = getString (R.string.more);
                                }
                                else {
                                    seeAllImage = R.drawable.view_all_arrow_icon_down;
                                    seeAllText = getString (R.string.less);
                                }
                                // Each list ID maps to its own header image and text views; an ID
                                // without a case gets no label change.
                                switch (resID) {
                                    case R.id.rrvReleasesResults:
                                        aq.id (R.id.btnReleasesHeaderMoreImage).image (
                                                seeAllImage
                                        );
                                        aq.id (R.id.btnReleasesHeaderMoreText)
                                                .text (seeAllText);
                                        break;
                                    case R.id.rrvTopTenResults:
                                        aq.id (R.id.btnTopTenHeaderMoreImage).image (
                                                seeAllImage
                                        );
                                        aq.id (R.id.btnTopTenHeaderMoreText).text (seeAllText);
                                        break;
                                    case R.id.rrvSinglesResults:
                                        aq.id (R.id.btnSinglesHeaderMoreImage).image (
                                                seeAllImage
                                        );
                                        aq.id (R.id.btnSinglesHeaderMoreText).text (seeAllText);
                                        break;
                                    case R.id.rrvAppearsOnResults:
                                        aq.id (R.id.btnAppearsOnHeaderMoreImage).image (
                                                seeAllImage
                                        );
                                        aq.id (R.id.btnAppearsOnHeaderMoreText)
                                                .text (seeAllText);
                                        break;
                                    case R.id.rrvSampledResults:
                                        aq.id (R.id.btnSampledHeaderMoreImage).image (
                                                seeAllImage
                                        );
                                        aq.id (R.id.btnSampledHeaderMoreText).text (seeAllText);
                                        break;
                                    case R.id.rrvTracksResults:
                                        aq.id (R.id.btnTracksHeaderMoreImage).image (
                                                seeAllImage
                                        );
                                        aq.id (R.id.btnTracksHeaderMoreText).text (seeAllText);
                                        break;
                                    default:
                                        break;

                                }
                            } catch (Exception exeception) {
                            }
                        }
                    }
                                                       );
        }
    }


    /**
     * Repopulates one section from the cached samLastUsedArtistModel, showing the full list when
     * show is true and the first four otherwise. The artist ID array passed is null, so this
     * relies on the cache already holding that section's data; the loaders then skip the network.
     */
    private void expandSections (int layoutID, boolean show) {
        switch (layoutID) {

            // The top-ten section has no repopulation step.
            case R.id.rlyTopTenContainer:
                break;

            case R.id.rlyReleasesContainer:
                loadArtistOwners (samLastUsedArtistModel, null, show);

                break;
            case R.id.rlySinglesContainer:
                loadArtistSingles (samLastUsedArtistModel, null, show);
                break;
            case R.id.rlyAppearsOnContainer:
                loadArtistAppearsOn (samLastUsedArtistModel, null, show);
                break;
            case R.id.rlySampledContainer:
                loadArtistSampled (samLastUsedArtistModel, null, show);
                break;
            case R.id.rlyTracksContainer:
                loadArtistTracks (samLastUsedArtistModel, null, show);
                break;
            // populateArtistLatest does not read show, so this call redraws the same latest block
            // either way.
            case R.id.rlyLatestAlbumsContainer:
                loadArtistLatest (samLastUsedArtistModel, null, show);
                break;
        }
    }

    /**
     * Each section adds one failure here. The search is abandoned only when the failure count
     * reaches total_sections_count, which populateArtist sets to 8 on each load, when it also
     * sets the count back to 0. A successful response without this artist's key and a failed
     * request both reach this method.
     */
    private void failedToLoad (String strReason) {
        // The count has no clamp; the back-out fires only on the call that makes it equal to the
        // total. Example: loadArtistTopTen always adds one, so seven more failures from the other
        // loaders trigger it.
        failed_loaded_sections++;
        logger.error ("Search: failed to load" + strReason);
        if (failed_loaded_sections == total_sections_count) {
            // The search failed
            displayToastMessage (getString (R.string.no_search_results));
            // Leaves the screen through the activity's back handling, right after the no-results
            // toast.
            getActivity ().onBackPressed ();
        }
    }


    /**
     * Estimates a list's height as one measured row times the number of rows to show. Example: a
     * 70px row plus a 1px border gives 71; Count 4 returns 284 with 10 items and 142 with 2 items.
     * An empty adapter returns 0 before any child is touched.
     */
    private int getRecylcerViewHeight (RecyclerView rv, int Count) {
        if (rv.getAdapter ().getItemCount () <= 0) {
            return 0;
        }
        // Fallback row height of 71dp, kept when measuring yields 0.
        int rowHeight = Utils.getInstance ().dpToPx (71);
        View
                firstRow
                =
                rv.getChildAt (0);
        // Measures the first row; its height plus the border view's measured height becomes
        // rowHeight, replacing the 71dp default.
        firstRow.measure (RelativeLayout.LayoutParams.WRAP_CONTENT,
                       RelativeLayout.LayoutParams.WRAP_CONTENT);

        rowHeight = firstRow.getMeasuredHeight () + aq.id (R.id.rlySearchItemBorderbottom)
                .getView ().getMeasuredHeight ();
        // A zero measurement restores the 71dp fallback.
        if (rowHeight == 0) {
            rowHeight = Utils.getInstance ().dpToPx (71);
        }
        // The result never covers more rows than the adapter holds.
        if (rv.getAdapter ().getItemCount () >= Count) {
            return rowHeight * Count;
        }
        else {
            return rowHeight * rv.getAdapter ().getItemCount ();
        }

    }

    /**
     * Hides the header, artist info and several list containers before a load; each populate
     * method shows its own container again when it has data.
     */
    private void hideAllSections () {
        aq.id (R.id.rlyArtistMetaData).visibility (View.GONE);
        aq.id (R.id.rlyArtistInfoConatiner).visibility (View.GONE);
        aq.id (R.id.rlySampledContainer).visibility (View.GONE);
        aq.id (R.id.rlyReleasesContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlySinglesContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlyTracksContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlyTracksContainer).getView ().setVisibility (View.GONE);

    }

    /**
     * Wires up the screen once the view exists: header taps toggle sections, lists get linear
     * layout managers, swipe helpers attach, the play button starts disabled and every section
     * starts hidden. Loading from the arguments comes last, so listeners and layout managers are
     * in place before any response is shown.
     */
    private void initControls () {
        RelativeLayout
                rlyTopTenContainer
                = (RelativeLayout) aq.id (R.id.rlyTopTenContainer).getView ();
        // Each header click passes its own container and list; the lookups run again at click
        // time.
        rlyTopTenContainer.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                togglArtistResultSegment ((RelativeLayout) aq.id (R.id.rlyTopTenContainer).getView ()
                        , (RecyclerView) aq.id (R.id
                                                        .rrvTopTenResults).getView ());
            }
        });
        RelativeLayout
                rlyReleasesContainer
                = (RelativeLayout) aq.id (R.id.rlyReleasesContainer).getView ();
        rlyReleasesContainer.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                togglArtistResultSegment ((RelativeLayout) aq.id (R.id
                                                                          .rlyReleasesContainer)
                                                  .getView ()
                        , (RecyclerView) aq.id (R.id.rrvReleasesResults).getView ());
            }
        });
        RelativeLayout
                rlySinglesContainer
                = (RelativeLayout) aq.id (R.id.rlySinglesContainer).getView ();
        rlySinglesContainer.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                togglArtistResultSegment ((RelativeLayout) aq.id (R.id.rlySinglesContainer).getView ()
                        , (RecyclerView) aq.id (R.id.rrvSinglesResults).getView ());
            }
        });
        RelativeLayout
                rlyAppearsOnContainer
                = (RelativeLayout) aq.id (R.id.rlyAppearsOnContainer).getView ();
        rlyAppearsOnContainer.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                togglArtistResultSegment ((RelativeLayout) aq.id (R.id
                                                                          .rlyAppearsOnContainer)
                                                  .getView ()
                        , (RecyclerView) aq.id (R.id.rrvAppearsOnResults).getView ());
            }
        });
        RelativeLayout
                rlySampledContainer
                = (RelativeLayout) aq.id (R.id.rlySampledContainer).getView ();
        rlySampledContainer.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                togglArtistResultSegment ((RelativeLayout) aq.id (R.id.rlySampledContainer).getView ()
                        , (RecyclerView) aq.id (R.id.rrvSampledResults).getView ());
            }
        });
        RelativeLayout
                rlyTracksContainer
                = (RelativeLayout) aq.id (R.id.rlyTracksContainer).getView ();
        rlyTracksContainer.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                togglArtistResultSegment ((RelativeLayout) aq.id (R.id.rlyTracksContainer).getView ()
                        , (RecyclerView) aq.id (R.id.rrvTracksResults).getView ());
            }
        });

        RecyclerView
                rrvTopTenResults
                =
                (RecyclerView) aq.id (R.id.rrvTopTenResults).getView ();
        // A layout manager is needed before the adapters set later in loadAlbum or loadTracks can
        // lay out rows.
        rrvTopTenResults.setLayoutManager (new LinearLayoutManager (getContext ()));
        // Nested recyclerView
        rrvTopTenResults.setNestedScrollingEnabled (false);

        RecyclerView
                rrvReleasesResults
                =
                (RecyclerView) aq.id (R.id.rrvReleasesResults).getView ();
        rrvReleasesResults.setLayoutManager (new LinearLayoutManager (getContext ()));
        // Nested recyclerView
        rrvReleasesResults.setNestedScrollingEnabled (false);

        RecyclerView
                rrvSinglesResults
                =
                (RecyclerView) aq.id (R.id.rrvSinglesResults).getView ();
        rrvSinglesResults.setLayoutManager (new LinearLayoutManager (getContext ()));
        // Nested recyclerView
        rrvSinglesResults.setNestedScrollingEnabled (false);

        RecyclerView
                rrvAppearsOnResults
                =
                (RecyclerView) aq.id (R.id.rrvAppearsOnResults).getView ();
        rrvAppearsOnResults.setLayoutManager (new LinearLayoutManager (getContext ()));
        // Nested recyclerView
        rrvAppearsOnResults.setNestedScrollingEnabled (false);

        RecyclerView
                rrvSampledResults
                =
                (RecyclerView) aq.id (R.id.rrvSampledResults).getView ();
        rrvSampledResults.setLayoutManager (new LinearLayoutManager (getContext ()));
        // Nested recyclerView
        rrvSampledResults.setNestedScrollingEnabled (false);
        // Swipe-to-save is attached only to the sampled and tracks lists.
        itemTouchHelperSampled.attachToRecyclerView (rrvSampledResults);
        RecyclerView
                rrvTracksResults
                =
                (RecyclerView) aq.id (R.id.rrvTracksResults).getView ();
        rrvTracksResults.setLayoutManager (new LinearLayoutManager (getContext ()));
        // Nested recyclerView
        rrvTracksResults.setNestedScrollingEnabled (false);
        itemTouchHelperTracks.attachToRecyclerView (rrvTracksResults);
        // disable the button
        ((TextView) aq.id (R.id.txtPlayButton).getView ()).setText (getString (R.string
                                                                                       .loading_performer_radio));
        ((TextView) aq.id (R.id.txtPlayButton)
                .getView ()).setBackgroundResource (R.drawable.rounded_play_button_inactive);
        ((TextView) aq.id (R.id.txtPlayButton).getView ()).setTextSize
                (TypedValue.COMPLEX_UNIT_SP, 12);
        // The play button stays off, with loading text and the inactive background, until
        // populateArtistTracks finds tracks and restyles it.
        aq.id (R.id.txtPlayButton).getView ().setEnabled (false);
        ((TextView) aq.id (R.id.txtPlayButton).getView ())
                .setOnClickListener (new OnClickListener () {
                    @Override
                    public void onClick (View view) {
                        // Plays the cached tracks in shuffled order.
                        playRandomTracks ();
                    }
                });
        // Artist info starts hidden until populateArtistMetaData shows it.
        aq.id (R.id.rlyArtistInfoConatiner).getView ().setVisibility (View.GONE);
        // remove visibility to start hiding the sections if empty


        aq.id (R.id.rlyReleasesContainer).getView ().setVisibility (View.GONE);
        // Sections that never receive data stay hidden, since only the populate methods show them.
        aq.id (R.id.rlyTopTenContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlyTracksContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlySinglesContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlySampledContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlyAppearsOnContainer).getView ().setVisibility (View.GONE);
        aq.id (R.id.rlyArtistMetaData).getView ().setVisibility (View.GONE);


        // Depends only on the display, so it can run before any data arrives.
        adjustLatestImages ();
        // Without arguments there is no artist ID, and nothing is loaded.
        Bundle arguments = getArguments ();
        if (arguments != null) {

            String
                    strArtistID
                    =
                    arguments.getString (SearchArtistFragment.KEY_ARTIST_GUID);
            // Read under a literal key; the same key is used again when opening
            // SearchReleaseFragment.
            strSearchQuery = arguments.getString ("KEY_SEARCH_STRING");
            loadAllResults (strArtistID);
        }
        ImageButton
                btnPlayerOptions
                =
                (ImageButton) aq.id (R.id.btnPlayerOptions).getView ();
        // Opens TrackOptionsActivity for the artist as a whole, using the cached
        // samLastUsedArtistModel. ARTIST_GUIDS carries the name and GUID joined by a colon, so
        // name X and GUID g1 give "X:g1"; artistName is a single space and KEY_IS_PERFORMER is the
        // string "true". A tap before metadata arrives sends whatever the cache holds then.
        btnPlayerOptions.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                // open the track options for the performer
                Intent
                        trackOptionsIntent
                        =
                        new Intent (getContext (), TrackOptionsActivity.class);
                Bundle bundle = new Bundle ();
                bundle.putString ("coverImageURL", samLastUsedArtistModel.getPhoto ());
                bundle.putString ("ARTIST_GUIDS", samLastUsedArtistModel.getName () + ":" +
                        samLastUsedArtistModel.getGuid ());
                bundle.putString ("trackName", samLastUsedArtistModel.getName ());
                bundle.putString ("artistName", " ");
                bundle.putString ("KEY_IS_PERFORMER", "true");
                trackOptionsIntent.putExtras (bundle);
                getContext ().startActivity (trackOptionsIntent);
            }
        });
    }

    /**
     * Fills one album section: shows the container, turns the first four albums (or all of them
     * when bShowAll) into view models, sets a new adapter and schedules the height fix. Returns
     * true only when albums were shown. A null or empty list hides the container and returns
     * false; an exception returns false and leaves whatever visibility was already set.
     */
    private boolean
    loadAlbum (
            final ArrayList<SearchAlbumModel> arrAlbumItems,
            final RelativeLayout rlyContainer, final String typeIdentifier,
            final RecyclerView
                    recyclerView,
            final boolean
                    bShowAll) {
        try {
            if (arrAlbumItems != null && arrAlbumItems.size () > 0) {
                // Example: 10 albums collapsed give 4 rows, 3 albums give 3, and 10 albums with
                // bShowAll give 10.
                int
                        counterLimit
                        =
                        (bShowAll || arrAlbumItems.size () < 4) ? arrAlbumItems.size () : 4;
                aq.id (rlyContainer).getView ().setVisibility (View.VISIBLE);
                ArrayList<SearchResultViewModel>
                        srvmArtistResults =
                        new ArrayList<> ();

                for (int i = 0; i < counterLimit; i++) {
                    SearchResultViewModel srmResult = new SearchResultViewModel ();
                    srmResult.setId (arrAlbumItems.get (i).getGuid ());
                    srmResult.setName (arrAlbumItems.get (i).getName ());
                    srmResult.setImage (arrAlbumItems.get (i).getAlbumCover ());
                    // The row's type slot carries the album's artists joined by commas.
                    srmResult.setType (joinArtistNames (arrAlbumItems.get (i)
                                                                .getArtistList ()));
                    // Every row gets a score of 0.
                    srmResult.setScore (0);
                    srvmArtistResults.add (srmResult);


                }
                // The view model's own ordering is applied after the cut to counterLimit, so only
                // the first albums of the input list can appear.
                Collections.sort (srvmArtistResults);
                Map<String, SearchAlbumModel>
                        searchAlbumModels
                        =
                        new HashMap<> ();
                // The lookup map covers every album, not only the shown ones, keyed by lowercased
                // GUID; the first album with a given key wins and later duplicates are skipped.
                for (int j = 0; j < arrAlbumItems.size (); j++) {
                    if (!searchAlbumModels.containsKey (arrAlbumItems.get (j).getGuid ().toLowerCase ())) {
                        searchAlbumModels.put (arrAlbumItems.get (j).getGuid ().toLowerCase (), arrAlbumItems
                                .get
                                         (j));
                    }
                }

                // A new adapter on each call replaces the earlier one, so expanding and collapsing
                // rebuild the list.
                SearchResultAdapter
                        srvAdapter
                        =
                        new SearchResultAdapter (srvmArtistResults, getContext (), typeIdentifier,
                                                 strSearchQuery, searchAlbumModels);
                RecyclerView rrvSearchResults = (RecyclerView) aq.id (recyclerView).getView ();

                rrvSearchResults.setAdapter (srvAdapter);
                // Height target is the whole list when bShowAll, otherwise four rows, fewer when
                // there are fewer items because of getRecylcerViewHeight's cap.
                if (bShowAll) {

                    adjustRecycleViewHeight (aq.id (recyclerView).getView ().getId (),
                                             arrAlbumItems.size ());
                }
                else {
                    adjustRecycleViewHeight (aq.id (recyclerView).getView ().getId (), 4);
                }
                return true;
            }
            aq.id (rlyContainer).getView ().setVisibility (View.GONE);

        } catch (Exception ex) {
            // Exceptions turn into false, and the populate methods then hide the container.
            return false;
        }
        return false;

    }

    /**
     * Starts a load for one artist: decides whether the cache matches, hides sections, shows the
     * loading overlay and calls populateArtist. The first loader response that finds the overlay
     * visible hides it.
     */
    private void loadAllResults (String strArtistID) {

        boolean bIsDifferentSearch = false;
        // Compared ignoring case. On the first load strLastUsedArtistGUID is null, and
        // equalsIgnoreCase with null is false, so it counts as a new artist.
        if (!strArtistID.equalsIgnoreCase (strLastUsedArtistGUID)) {
            strLastUsedArtistGUID = strArtistID;
            bIsDifferentSearch = true;
        }
        hideAllSections ();
        // Shows the loading overlay with an empty label while the loaders run.
        activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id
                                                                                                 .txtLoadingLabel)
                .getTextView (), View.VISIBLE, 1f, 200, "");

        String[] artistIDs = new String[1];
        artistIDs[0] = strArtistID;
        // A new artist gets a fresh empty cache and a null model, so each loader goes to the
        // network; a repeat visit passes the cache, so sections it already holds skip their
        // request.
        if (bIsDifferentSearch) {
            // initialize the model, new artist
            samLastUsedArtistModel = new SearchArtistModel ();
            populateArtist (null, artistIDs);
        }
        else {
            // On a repeat visit the results container is shown right away.
            aq.id (R.id.rlyArtistResultsContainer).getView ().setVisibility (View.VISIBLE);
            populateArtist (samLastUsedArtistModel, artistIDs);
        }

    }

    /**
     * Loads the appears-on albums. A cache hit populates directly; otherwise it requests the
     * "appears" section and, on success, populates, stores the list on the cache and hides the
     * overlay. A response without this artist's key, or a failed request, counts one failure.
     */
    private void loadArtistAppearsOn (
                                       SearchArtistModel
                                               searchArtistModel, final String[] strArtistID, final
    boolean
            bShowAll) {
        // Only the appears list is checked; an empty but non-null list still counts as cached and
        // ends up hiding the section.
        if (searchArtistModel != null && searchArtistModel.getAppearsAlbums () != null) {
            populateArtistAppearsOn (searchArtistModel, bShowAll);
        }
        else {
            Managers.getSearchArtistManager ().getArtist
                    (strArtistID,
                     "appears",
                     new
                             SearchArtistManager
                                     .SearchArtistResponseListener () {
                         @Override
                         public void
                         onSuccess (
                                 Map<String, SearchArtistModel>
                                         loadedArtistMap) {
                             // The response is looked up by the lowercased ID, so a key stored in
                             // any other case counts as missing and becomes a failure.
                             if (loadedArtistMap.size () > 0
                                     && loadedArtistMap.containsKey (strArtistID[0]
                                                                             .toLowerCase ())) {
                                 populateArtistAppearsOn (loadedArtistMap
                                                                  .get (strArtistID[0]
                                                                                .toLowerCase ()),
                                                          bShowAll);
                                 // Stored on the shared cache so later expands and repeat visits
                                 // skip this request.
                                 samLastUsedArtistModel.setAppearsAlbums (loadedArtistMap.get
                                                                                  (
                                                                                          strArtistID[
                                                                                                  0]
                                                                                                  .toLowerCase
                                                                                                          ()
                                                                                  )
                                                                                          .getAppearsAlbums
                                                                                                  ()
                                                                         );

                                 // Whichever loader succeeds first hides the overlay; later ones
                                 // skip this once it is no longer visible.
                                 if (aq.id (R.id.flyLoadingOverlay).getView ().getVisibility ()
                                         == View.VISIBLE) {
                                     activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay)
                                                                            .getView (),
                                                                    aq.id (R.id.txtLoadingLabel)
                                                                            .getTextView (), View
                                                                            .GONE, 0f, 200,
                                                                    "");
                                 }
                             }
                             else {
                                 failedToLoad ("appears");
                             }
                             // Any success response, whether or not it held this artist, marks the
                             // network as available.
                             activity.setNetworkStatus (true);
                         }

                         // A request failure counts toward failedToLoad as well.
                         @Override
                         public void onFailure (String errorString) {
                             // A failed request counts toward the same total as a missing key.
                             failedToLoad ("appears");
                         }

                         @Override
                         public void networkUnavailable () {
                             // Loss of network hides the overlay and flags the activity without
                             // counting a failure, so it alone never triggers the back-out.
                             activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                             activity.setNetworkStatus (false);
                         }

                         @Override
                         public void onSneakPeekExpired () {
                             activity.sneakPeekExpired ();
                         }
                     }, 0);
        }
    }

    /**
     * Latest album and single, cached or requested as "latest". Unlike the list loaders, a failed
     * request also calls populateArtistLatest with null, hiding the whole latest block.
     */
    private void loadArtistLatest (
            SearchArtistModel searchArtistModel, final String[] strArtistID, final boolean
            bShowAll) {
        // Either item being present is enough to skip the request, even if the other was never
        // loaded.
        if (searchArtistModel != null && (searchArtistModel.getLatestAlbum () != null || searchArtistModel
                .getLatestSingle () != null)) {
            populateArtistLatest (searchArtistModel, bShowAll);
        }
        else {
            Managers.getSearchArtistManager ().getArtist (strArtistID,
                                                          "latest",
                                                          new SearchArtistManager
                                                                  .SearchArtistResponseListener () {
                                                              @Override
                                                              public void onSuccess (Map<String,
                                                                      SearchArtistModel> mapSearchArtistModels) {
                                                                  if (mapSearchArtistModels
                                                                          .size () > 0 &&
                                                                          mapSearchArtistModels
                                                                                  .containsKey
                                                                                          (strArtistID[
                                                                                                   0]
                                                                                                   .toLowerCase
                                                                                                           ()))
                                                                  {
                                                                      populateArtistLatest
                                                                              (
                                                                                      mapSearchArtistModels
                                                                                              .get
                                                                                                      (strArtistID[
                                                                                                               0]
                                                                                                               .toLowerCase
                                                                                                                       ()),
                                                                                      bShowAll);
                                                                      // Both values are copied whether null or not, so a
                                                                      // missing single is stored as null on the cache.
                                                                      samLastUsedArtistModel
                                                                              .setLatestAlbum (
                                                                                      mapSearchArtistModels
                                                                                              .get
                                                                                                      (
                                                                                                              strArtistID[
                                                                                                                      0]
                                                                                                                      .toLowerCase
                                                                                                                              ())
                                                                                              .getLatestAlbum
                                                                                                      ());
                                                                      samLastUsedArtistModel
                                                                              .setLatestSingle (
                                                                                      mapSearchArtistModels
                                                                                              .get
                                                                                                      (
                                                                                                              strArtistID[
                                                                                                                      0]
                                                                                                                      .toLowerCase
                                                                                                                              ())
                                                                                              .getLatestSingle
                                                                                                      ());
                                                                      if (aq.id (R.id
                                                                                         .flyLoadingOverlay)
                                                                              .getView ()
                                                                              .getVisibility ()
                                                                              == View.VISIBLE) {
                                                                          activity
                                                                                  .animateLoadingScreen
                                                                                          (
                                                                                                  aq.id (R.id.flyLoadingOverlay)
                                                                                                          .getView (),
                                                                                                  aq.id (R.id.txtLoadingLabel)
                                                                                                          .getTextView (),
                                                                                                  View
                                                                                                          .GONE,
                                                                                                  0f,
                                                                                                  200,
                                                                                                  "");
                                                                      }
                                                                  }
                                                                  else {
                                                                      failedToLoad ("latest");
                                                                  }
                                                                  activity
                                                                          .setNetworkStatus (
                                                                                  true);
                                                              }

                                                              @Override
                                                              public void
                                                              onFailure (
                                                                      String strErrorMessage) {
                                                                  // A null model hides the latest container before the
                                                                  // failure is counted.
                                                                  populateArtistLatest (null,
                                                                                        false);
                                                                  failedToLoad ("latest");
                                                              }

                                                              @Override
                                                              public void networkUnavailable () {
                                                                  activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                                                                  activity
                                                                          .setNetworkStatus (
                                                                                  false);
                                                              }

                                                              @Override
                                                              public void onSneakPeekExpired () {
                                                                  activity.sneakPeekExpired ();
                                                              }
                                                          }, 0);
        }
    }

    /**
     * Metadata loader using "main". A non-null name on the passed model counts as cached. On
     * success it copies the loaded fields into the shared cache before filling the header.
     */
    private void loadArtistMetaData (
                                      SearchArtistModel
                                              searchArtistModel, final String[] strArtistID, final
    boolean
            bShowAll) {
        // For a new artist the model passed in is null, so this branch always requests.
        if (searchArtistModel != null && searchArtistModel.getName () != null) {
            populateArtistMetaData (searchArtistModel, bShowAll);

        }
        else {
            Managers.getSearchArtistManager ().getArtist
                    (strArtistID,
                     "main",
                     new
                             SearchArtistManager
                                     .SearchArtistResponseListener () {
                         @Override
                         public void
                         onSuccess (
                                 Map<String, SearchArtistModel>
                                         loadedArtistMap) {
                             if (loadedArtistMap.size () > 0
                                     && loadedArtistMap.containsKey (strArtistID[0]
                                                                             .toLowerCase ())) {
                                 SearchArtistModel
                                         loadedArtist
                                         =
                                         loadedArtistMap.get (strArtistID[0].toLowerCase ());
                                 // A key mapped to null skips everything here, with no failure
                                 // counted and the overlay left as it is.
                                 if (loadedArtist != null) {
                                     // update the artist model
                                     samLastUsedArtistModel.setArtistTypesAr (
                                             loadedArtist.getArtistTypesAr ());
                                     samLastUsedArtistModel.setArtistTypesEn (
                                             loadedArtist.getArtistTypesEn ());
                                     samLastUsedArtistModel.setActiveSince (
                                             loadedArtist.getActiveSince ());
                                     samLastUsedArtistModel.setArtistCity (
                                             loadedArtist.getArtistCity ());
                                     samLastUsedArtistModel.setArtistCountry (
                                             loadedArtist.getArtistCountry ());
                                     samLastUsedArtistModel.setArtistGenresAr (
                                             loadedArtist.getArtistGenresAr ());
                                     samLastUsedArtistModel.setArtistGenresEn (
                                             loadedArtist.getArtistGenresEn ());
                                     // GUID, photo and names are copied as well; the options
                                     // button reads name, GUID and photo from this cache.
                                     samLastUsedArtistModel.setGuid (
                                             loadedArtist.getGuid ());
                                     samLastUsedArtistModel.setPhoto (
                                             loadedArtist.getPhoto ());
                                     samLastUsedArtistModel.setNameAr (
                                             loadedArtist.getNameAr ());
                                     samLastUsedArtistModel.setNameEn (
                                             loadedArtist.getNameEn ());

                                     // Fills the header from the response object; the cache
                                     // received the same fields just above.
                                     populateArtistMetaData (loadedArtist, bShowAll);
                                     if (aq.id (R.id.flyLoadingOverlay).getView ()
                                                     .getVisibility ()
                                             == View.VISIBLE) {
                                         activity.animateLoadingScreen (aq.id (R.id
                                                                                       .flyLoadingOverlay)
                                                                                .getView (),
                                                                        aq.id (R.id
                                                                                       .txtLoadingLabel)
                                                                                .getTextView (),
                                                                        View.GONE, 0f, 200, "");
                                     }
                                 }
                             }
                             else {
                                 failedToLoad ("meta");
                             }
                             // Marks the network as available after any success response, found or
                             // not.
                             activity.setNetworkStatus (true);
                         }

                         @Override
                         public void onFailure (String errorString) {
                             failedToLoad ("meta");
                         }

                         @Override
                         public void networkUnavailable () {
                             activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                             activity.setNetworkStatus (false);
                         }

                         @Override
                         public void onSneakPeekExpired () {
                             activity.sneakPeekExpired ();
                         }
                     }, 0);
        }
    }

    /**
     * Owner albums, requested as "owner" and shown in the releases section. Any exception thrown
     * while setting up the request is caught and ignored.
     */
    private void loadArtistOwners (
                                    SearchArtistModel
                                            searchArtistModel, final String[] strArtistID, final
    boolean
            bShowAll) {
        try {
            // A non-null owner list on the passed model counts as cached, even when empty.
            if (searchArtistModel != null && searchArtistModel.getOwnerAlbums () != null) {
                populateArtistOwners (searchArtistModel, bShowAll);
            }
            else {
                Managers.getSearchArtistManager ().getArtist
                        (strArtistID,
                         "owner",
                         new
                                 SearchArtistManager
                                         .SearchArtistResponseListener () {
                             @Override
                             public void
                             onSuccess (
                                     Map<String, SearchArtistModel>
                                             loadedArtistMap) {
                                 if (loadedArtistMap.size () > 0
                                         && loadedArtistMap.containsKey (strArtistID[0]
                                                                                 .toLowerCase ())) {
                                     populateArtistOwners (loadedArtistMap.get (strArtistID[0]
                                                                                        .toLowerCase
                                                                                                 ()),
                                                           bShowAll);
                                     // Stored on the shared cache for later expands and repeat
                                     // visits.
                                     samLastUsedArtistModel.setOwnerAlbums (loadedArtistMap.get
                                                                                    (strArtistID[0]
                                                                                             .toLowerCase
                                                                                                     ())
                                                                                    .getOwnerAlbums
                                                                                            ());
                                     if (aq.id (R.id.flyLoadingOverlay).getView ().getVisibility
                                             () == View.VISIBLE) {
                                         activity
                                                 .animateLoadingScreen (aq.id (R.id
                                                                                       .flyLoadingOverlay)
                                                                                .getView (),
                                                                        aq.id (R.id
                                                                                       .txtLoadingLabel)
                                                                                .getTextView (),
                                                                        View.GONE, 0f, 200, "");
                                     }
                                 }
                                 else {
                                     failedToLoad ("owner");
                                 }
                                 activity.setNetworkStatus (true);
                             }

                             @Override
                             public void onFailure (String errorString) {
                                 // A failed request counts one failure.
                                 failedToLoad ("owner");
                             }

                             @Override
                             public void networkUnavailable () {
                                 activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                                 activity.setNetworkStatus (false);
                             }

                             @Override
                             public void onSneakPeekExpired () {
                                 activity.sneakPeekExpired ();
                             }
                         }, 0);
            }
        } catch (
                Exception ex
                ) {
            return;
        }
    }

    /**
     * Sample songs, requested as "sample", go into the sampled list; exceptions in setup are
     * caught and ignored as in the owners loader.
     */
    private void loadArtistSampled (
                                     SearchArtistModel
                                             searchArtistModel, final String[] strArtistID, final
    boolean
            bShowAll) {
        try {

            if (searchArtistModel != null && searchArtistModel.getSampleSongs () != null) {
                populateArtistSampled (searchArtistModel, bShowAll);
            }
            else {
                Managers.getSearchArtistManager ().getArtist (strArtistID,
                                                              "sample",
                                                              new SearchArtistManager
                                                                      .SearchArtistResponseListener () {
                                                                  @Override
                                                                  public void
                                                                  onSuccess (
                                                                          Map<String,
                                                                                  SearchArtistModel>
                                                                                  loadedArtistMap) {
                                                                      if (loadedArtistMap.size
                                                                              () > 0 &&
                                                                              loadedArtistMap
                                                                                      .containsKey
                                                                                              (strArtistID[
                                                                                                       0]
                                                                                                       .toLowerCase
                                                                                                               ()))
                                                                      {
                                                                          // The container is shown before populating;
                                                                          // populateArtistSampled hides it again if loadTracks
                                                                          // finds nothing.
                                                                          aq.id (R.id
                                                                                         .rlySampledContainer)
                                                                                  .visibility (
                                                                                          View.VISIBLE);
                                                                          // Here the cache is set before populating, the
                                                                          // opposite order to the other loaders;
                                                                          // populateArtistSampled reads the response object,
                                                                          // so the order does not change what is shown.
                                                                          samLastUsedArtistModel
                                                                                  .setSampleSongs (
                                                                                          loadedArtistMap
                                                                                                  .get
                                                                                                          (
                                                                                                                  strArtistID[
                                                                                                                          0]
                                                                                                                          .toLowerCase
                                                                                                                                  ())
                                                                                                  .getSampleSongs
                                                                                                          ());
                                                                          populateArtistSampled
                                                                                  (
                                                                                          loadedArtistMap
                                                                                                  .get
                                                                                                          (
                                                                                                                  strArtistID[
                                                                                                                          0]
                                                                                                                          .toLowerCase
                                                                                                                                  ()),
                                                                                          bShowAll);
                                                                          if (aq.id (R.id
                                                                                             .flyLoadingOverlay)
                                                                                  .getView ()
                                                                                  .getVisibility
                                                                                          () ==
                                                                                  View.VISIBLE) {
                                                                              activity
                                                                                      .animateLoadingScreen
                                                                                              (
                                                                                                      aq.id (R.id.flyLoadingOverlay)
                                                                                                              .getView (),
                                                                                                      aq.id (R.id.txtLoadingLabel)
                                                                                                              .getTextView (),
                                                                                                      View
                                                                                                              .GONE,
                                                                                                      0f,
                                                                                                      200,
                                                                                                      "");
                                                                          }
                                                                      }
                                                                      else {
                                                                          failedToLoad ("sampled");
                                                                      }
                                                                      activity
                                                                              .setNetworkStatus (
                                                                                      true);
                                                                  }

                                                                  @Override
                                                                  public void
                                                                  onFailure (
                                                                          String errorString) {
                                                                      failedToLoad ("sampled");
                                                                  }

                                                                  @Override
                                                                  public void
                                                                  networkUnavailable () {
                                                                      activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                                                                      activity
                                                                              .setNetworkStatus (
                                                                                      false);
                                                                  }

                                                                  @Override
                                                                  public void
                                                                  onSneakPeekExpired () {
                                                                      activity
                                                                              .sneakPeekExpired ();
                                                                  }
                                                              }, 0);
            }
        } catch (
                Exception ex
                ) {
            // do nothing
            return;
        }
    }

    /**
     * Singles, cached or requested as "singles", shown in the singles section.
     */
    private void loadArtistSingles (
                                     SearchArtistModel
                                             searchArtistModel, final String[] strArtistID, final
    boolean
            bShowAll) {
        // A non-null singles list on the passed model counts as cached.
        if (searchArtistModel != null && searchArtistModel.getSingleAlbums () != null) {
            populateArtistSingles (searchArtistModel, bShowAll);
        }
        else {
            Managers.getSearchArtistManager ().getArtist
                    (strArtistID,
                     "singles",
                     new
                             SearchArtistManager
                                     .SearchArtistResponseListener () {
                         @Override
                         public void
                         onSuccess (
                                 Map<String, SearchArtistModel>
                                         loadedArtistMap) {
                             if (loadedArtistMap.size () > 0
                                     && loadedArtistMap.containsKey (strArtistID[0]
                                                                             .toLowerCase ())) {
                                 populateArtistSingles (loadedArtistMap.get (strArtistID[0]
                                                                                     .toLowerCase
                                                                                             ()),
                                                        bShowAll);
                                 // Stored on the shared cache for expand and repeat visits.
                                 samLastUsedArtistModel.setSingleAlbums (loadedArtistMap.get
                                                                                 (strArtistID[0]
                                                                                          .toLowerCase
                                                                                                  ())
                                                                                 .getSingleAlbums
                                                                                         ());
                                 if (aq.id (R.id.flyLoadingOverlay).getView ().getVisibility () ==
                                         View.VISIBLE) {
                                     activity
                                             .animateLoadingScreen (aq.id (R.id.flyLoadingOverlay)
                                                                            .getView (),
                                                                    aq.id (R.id.txtLoadingLabel)
                                                                            .getTextView (), View
                                                                            .GONE, 0f, 200, "");
                                 }
                             }
                             else {
                                 failedToLoad ("singles");
                             }
                             activity.setNetworkStatus (true);
                         }

                         @Override
                         public void onFailure (String errorString) {
                             failedToLoad ("singles");
                         }

                         @Override
                         public void networkUnavailable () {
                             activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                             activity.setNetworkStatus (false);
                         }

                         @Override
                         public void onSneakPeekExpired () {
                             activity.sneakPeekExpired ();
                         }
                     }, 0);
        }
    }

    /**
     * Makes no request: clears hasTopTen, hides the top-ten container and counts one failure on
     * every load. That fixed failure means failedToLoad needs only seven more to reach the total
     * of eight.
     */
    private void loadArtistTopTen (
            SearchArtistModel searchArtistModel, final String[] strArtistIDs, final boolean
            bShowAll) {

        try {
            hasTopTen = false;
            aq.id (R.id.rlyTopTenContainer).getView ().setVisibility (View.GONE);
            failedToLoad ("topten");
        } catch (
                Exception ex
                ) {
            return;
        }

    }

    /**
     * Tracks, cached or requested as "tracks". On a cache hit this loader also hides the overlay
     * itself, going through getActivity rather than the activity field.
     */
    private void
    loadArtistTracks (
            final SearchArtistModel
                    searchArtistModel, final String[] strArtistID, final boolean bShowAll) {


        if (searchArtistModel != null && searchArtistModel.getTracks () != null) {
            populateArtistTracks (searchArtistModel, bShowAll);
            if (aq.id (R.id.flyLoadingOverlay).getView ().getVisibility () == View.VISIBLE) {
                ((BaseActivity) getActivity ())
                        .animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (),
                                               aq.id (R.id
                                                              .txtLoadingLabel).getTextView (),
                                                      View.GONE, 0f, 200, "");
            }
        }
        else {
            Managers.getSearchArtistManager ().getArtist (strArtistID,
                                                          "tracks",
                                                          new
                                                                  SearchArtistManager
                                                                          .SearchArtistResponseListener () {
                                                              @Override
                                                              public void
                                                              onSuccess (
                                                                      Map<String, SearchArtistModel>
                                                                              loadedArtistMap) {
                                                                  if (loadedArtistMap.size () > 0
                                                                          && loadedArtistMap
                                                                          .containsKey
                                                                                  (strArtistID[
                                                                                           0]
                                                                                           .toLowerCase
                                                                                                   ()))
                                                                  {
                                                                      populateArtistTracks (
                                                                              loadedArtistMap
                                                                                      .get
                                                                                              (
                                                                                                      strArtistID[
                                                                                                              0]
                                                                                                              .toLowerCase
                                                                                                                      ()),
                                                                              bShowAll);
                                                                      // Tracks stored here are what playRandomTracks
                                                                      // shuffles and plays.
                                                                      samLastUsedArtistModel
                                                                              .setTracks (
                                                                                      loadedArtistMap
                                                                                              .get
                                                                                                      (
                                                                                                              strArtistID[
                                                                                                                      0]
                                                                                                                      .toLowerCase
                                                                                                                              ())
                                                                                              .getTracks
                                                                                                      ());
                                                                      if (aq.id (R.id
                                                                                         .flyLoadingOverlay)
                                                                              .getView ()
                                                                              .getVisibility ()
                                                                              == View.VISIBLE) {
                                                                          activity
                                                                                  .animateLoadingScreen
                                                                                          (
                                                                                                  aq.id (R.id.flyLoadingOverlay)
                                                                                                          .getView (),
                                                                                                  aq.id (R.id.txtLoadingLabel)
                                                                                                          .getTextView (),
                                                                                                  View
                                                                                                          .GONE,
                                                                                                  0f,
                                                                                                  200,
                                                                                                  "");
                                                                      }
                                                                  }
                                                                  else {
                                                                      failedToLoad ("tracks");
                                                                  }
                                                                  activity
                                                                          .setNetworkStatus (
                                                                                  true);
                                                              }

                                                              @Override
                                                              public void
                                                              onFailure (
                                                                      String strErrorMessage) {
                                                                  // A failed request counts one failure; the play
                                                                  // button stays disabled.
                                                                  failedToLoad ("tracks");
                                                              }

                                                              @Override
                                                              public void networkUnavailable () {
                                                                  activity.animateLoadingScreen (aq.id (R.id.flyLoadingOverlay).getView (), aq.id (R.id.txtLoadingLabel).getTextView (), View.GONE, 0f, 200, "");
                                                                  activity
                                                                          .setNetworkStatus (
                                                                                  false);
                                                              }

                                                              @Override
                                                              public void onSneakPeekExpired () {
                                                                  activity.sneakPeekExpired ();
                                                              }
                                                          }, 0);
        }
    }

    /**
     * Track counterpart of loadAlbum for the sampled and tracks lists, with the same four-row cut,
     * adapter and height logic. Artist names are read per track, and the exception handling covers
     * only the non-empty branch.
     */
    private boolean
    loadTracks (
            final ArrayList<SearchTrackModel>
                    arrReleaseItems,
            final
            RelativeLayout rlyContainer,
            final String typeIdentifier, final RecyclerView
                    recyclerView,
            final boolean
                    bShowAll) {
        if (arrReleaseItems != null && arrReleaseItems.size () > 0) {

            try {
                aq.id (rlyContainer).getView ().setVisibility (View.VISIBLE);
                // Example: 7 tracks collapsed give 4 rows; 2 tracks give 2; 7 with bShowAll give
                // 7.
                int
                        counterLimit
                        =
                        (bShowAll || arrReleaseItems.size () < 4) ? arrReleaseItems.size () : 4;
                ArrayList<SearchResultViewModel>
                        srvmArtistResults =
                        new ArrayList<> ();

                for (int i = 0; i < counterLimit; i++) {
                    SearchResultViewModel srmResult = new SearchResultViewModel ();
                    srmResult.setId (arrReleaseItems.get (i).getGuid ());
                    srmResult.setName (arrReleaseItems.get (i).getName ());
                    srmResult.setImage (arrReleaseItems.get (i).getCoverArt ());
                    ArrayList<String> artistName = new ArrayList<> ();
                    if (arrReleaseItems.get (i).getArtists () != null) {
                        for (int artistIndex = 0; artistIndex < arrReleaseItems.get (i).getArtists ().size (); artistIndex++) {
                            // A null artist list leaves the subtitle empty.
                            artistName.add (arrReleaseItems.get (i).getArtists ().get (artistIndex).getName
                                                    ());
                        }
                    }

                    // Two artists A and B give "A, B"; an empty name list gives an empty string.
                    srmResult.setType (StringUtils.join (artistName, ", "));
                    srmResult.setScore (0);
                    srvmArtistResults.add (srmResult);


                }
                Collections.sort (srvmArtistResults);
                Map<String, SearchTrackModel>
                        searchTrackModels
                        =
                        new HashMap<> ();
                // Every track goes into the lookup map keyed by lowercased GUID; the first of any
                // duplicate key is kept.
                for (int j = 0; j < arrReleaseItems.size (); j++) {
                    if (!searchTrackModels.containsKey (arrReleaseItems.get (j).getGuid ().toLowerCase ())) {
                        searchTrackModels.put (arrReleaseItems.get (j).getGuid ().toLowerCase (), arrReleaseItems
                                .get
                                         (j));
                    }
                }

                // The adapter gets the shown rows plus the full track map.
                SearchResultAdapter
                        srvAdapter
                        =
                        new SearchResultAdapter (srvmArtistResults, getContext (), typeIdentifier,
                                                 strSearchQuery, searchTrackModels);
                RecyclerView rrvSearchResults = (RecyclerView) aq.id (recyclerView).getView ();


                rrvSearchResults.setAdapter (srvAdapter);
                if (bShowAll) {

                    adjustRecycleViewHeight (aq.id (recyclerView).getView ().getId (),
                                             arrReleaseItems.size ());
                }
                else {
                    adjustRecycleViewHeight (aq.id (recyclerView).getView ().getId (), 4);
                }
                return true;
            } catch (Exception ex) {
                return false;
            }


        }
        else {
            aq.id (rlyContainer).getView ().setVisibility (View.GONE);
            return false;
        }

    }

    /**
     * Plays all cached tracks in random order through CPAudioTrackManager. The tracks adapter
     * existing is the readiness check, while the list itself comes from the cache, not from the
     * adapter.
     */
    private void playRandomTracks () {
        SearchResultAdapter
                srAdapter
                =
                (SearchResultAdapter) ((RecyclerView) aq.id (R.id.rrvTracksResults).getView ()).getAdapter ();

        if (srAdapter != null) {
            ArrayList<SearchTrackModel>
                    tracks
                    =
                    samLastUsedArtistModel.getTracks ();
            // Shuffles the cached list in place, so the order stored in samLastUsedArtistModel
            // changes too.
            Collections.shuffle (tracks);
            // IDs are copied out in the shuffled order, one per cached track.
            String strTrackIDs[] = new String[tracks.size ()];
            for (int i = 0; i < strTrackIDs.length; i++) {
                strTrackIDs[i] = tracks.get (i).getGuid ();
            }
            CPAudioTrackManager.playTrack (getActivity (), strTrackIDs, null, 0,
                                           getString (R.string.tracks), getString (R.string.search),
                                           -1);
        }
        else {
            // Before the tracks adapter exists, only a still-loading toast is shown.
            displayToastMessage (getString (R.string.still_loading));
        }
    }

    /**
     * Joins the artists' names with ", "; names A and B give "A, B". A null list gives an empty
     * string.
     */
    private String joinArtistNames (ArrayList<SearchArtistModel> artists) {
        String joinedNames = "";
        if (artists != null) {
            ArrayList<String> artistNames = new ArrayList<> ();
            for (int i = 0; i < artists.size (); i++) {
                artistNames.add (artists.get (i).getName ());
            }

            joinedNames = StringUtils.join (artistNames, ", ");
        }

        return joinedNames;
    }

    /**
     * Runs all eight loaders with collapsed lists. The failure counter is reset first so failures
     * from an earlier load cannot add to this one.
     */
    private void
    populateArtist (
            SearchArtistModel
                    searchArtistModel, final String[]
            strArtistIDs) {
        // Eight matches the number of loader calls below; adding or removing a loader means
        // changing this count.
        total_sections_count = 8;
        failed_loaded_sections = 0;
        // First get meta data
        loadArtistMetaData (searchArtistModel, strArtistIDs, false);
        loadArtistLatest (searchArtistModel, strArtistIDs, false);
        loadArtistTopTen (searchArtistModel, strArtistIDs, false);
        loadArtistOwners (searchArtistModel, strArtistIDs, false);
        loadArtistSingles (searchArtistModel, strArtistIDs, false);
        loadArtistAppearsOn (searchArtistModel, strArtistIDs, false);
        loadArtistSampled (searchArtistModel, strArtistIDs, false);
        loadArtistTracks (searchArtistModel, strArtistIDs, false);

    }

    /**
     * Appears-on population; hasAppearsOn records the result for the collapse path.
     */
    private void populateArtistAppearsOn (
            SearchArtistModel
                    searchArtistModel, boolean
            bShowAll) {
        try {
            hasAppearsOn =
                    loadAlbum (searchArtistModel.getAppearsAlbums (),
                               (RelativeLayout) aq.id (R.id.rlyAppearsOnContainer).getView (),
                               "TYPE_ARTISIT_APPEARS_ON", (RecyclerView) aq.id (R.id
                                                                                        .rrvAppearsOnResults).getView (),
                               bShowAll);
            // Repeats loadAlbum's visibility decision, which also covers the exception path where
            // loadAlbum returns false after showing the container.
            if (hasAppearsOn) {
                aq.id (R.id.rlyAppearsOnContainer).getView ().setVisibility (View.VISIBLE);
            }
            else {
                aq.id (R.id.rlyAppearsOnContainer).getView ().setVisibility (View.GONE);
            }
        } catch (
                Exception ex
                ) {
            return;
        }
    }

    /**
     * Fills the latest album and single slots independently; a null model hides the whole block.
     * Each present item gets a cover, name and click action, and sets hasLatestAlbum to true.
     */
    private void populateArtistLatest (SearchArtistModel searchArtistModel, boolean bShowAll) {
        if (searchArtistModel == null) {
            aq.id (R.id.rlyLatestAlbumsContainer).visibility (View.GONE);
            return;
        }
        try {
            if (searchArtistModel.getLatestAlbum () != null) {
                final SearchAlbumModel latestAlbum = searchArtistModel.getLatestAlbum ();
                // The cover view is found through the host activity.
                addImagesView ((SimpleDraweeView) activity.findViewById (R.id
                                                                                 .imvLatestAlbumAlbumCover),
                               latestAlbum.getAlbumCover ());
                // The album cover opens SearchReleaseFragment in the search_fragment container,
                // added to the back stack under "searchmain" so back returns here. The context
                // must be a SearchActivity for the casts below.
                aq.id (R.id.imvLatestAlbumAlbumCover).getImageView ().setOnClickListener (new
                                                                                                  OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        SearchReleaseFragment
                                searchReleaseFragment
                                =
                                new SearchReleaseFragment ();
                        // Attach the data to the fragment by passing the data into the bundle
                        Bundle bundle = new Bundle ();
                        bundle.putString ("album_guid", latestAlbum.getGuid ());
                        bundle.putString ("KEY_SEARCH_STRING",
                                          strSearchQuery);
                        searchReleaseFragment.setArguments (bundle);

                        searchReleaseFragment.setNavBarControl (((SearchActivity) getContext
                                ()).findViewById (R.id
                                                          .navBar));
                        // Replace whatever is in the fragment_container view with this
                        // fragment,
                        // and add the transaction to the back stack so the user can navigate
                        // back
                        ((SearchActivity) getContext ()).getSupportFragmentManager ()
                                                        .beginTransaction ()
                                                        .replace (R.id.search_fragment,
                                                                  searchReleaseFragment)
                                                        .addToBackStack ("searchmain")
                                                        .commit ();

                    }
                });
                aq.id (R.id.txtLatestAlbumAlbumName).text (latestAlbum.getName ());
                aq.id (R.id.imvLatestAlbumAlbumCover).visibility (View.VISIBLE);
                aq.id (R.id.txtLatestAlbumAlbumHeaderText).visibility (View.VISIBLE);
                aq.id (R.id.llyLatestAlbumText).visibility (View.VISIBLE);
                hasLatestAlbum = true;
            }
            else {
                aq.id (R.id.imvLatestAlbumAlbumCover).visibility (View.GONE);
                aq.id (R.id.txtLatestAlbumAlbumHeaderText).visibility (View.GONE);
                aq.id (R.id.llyLatestAlbumText).visibility (View.GONE);
            }
            if (searchArtistModel.getLatestSingle () != null) {
                final SearchTrackModel latestSingle = searchArtistModel.getLatestSingle ();
                addImagesView ((SimpleDraweeView) activity.findViewById (R.id
                                                                                 .imvLatestAlbumSingleCover),
                               latestSingle.getCoverArt ());
                aq.id (R.id.imvLatestAlbumSingleCover).getImageView ().setOnClickListener (new
                                                                                                   OnClickListener () {
                    // The single cover plays just that one track.
                    @Override
                    public void onClick (View v) {
                        String strTrackIDs[] = new String[1];
                        strTrackIDs[0] = latestSingle.getGuid ();
                        CPAudioTrackManager.playTrack ((Activity) getContext (), strTrackIDs,
                                                       null, 0, latestSingle.getName (),
                                                       getContext ().getString (R.string
                                                                                        .latest_single),
                                                       -1);
                    }
                });
                aq.id (R.id.txtLatestAlbumSingleName).text (latestSingle.getName ());
                aq.id (R.id.imvLatestAlbumSingleCover).visibility (View.VISIBLE);
                aq.id (R.id.txtLatestAlbumSingleHeaderText).visibility (View.VISIBLE);
                aq.id (R.id.llyLatestSingleText).visibility (View.VISIBLE);
                hasLatestAlbum = true;
            }
            else {
                aq.id (R.id.imvLatestAlbumSingleCover).visibility (View.GONE);
                aq.id (R.id.txtLatestAlbumSingleHeaderText).visibility (View.GONE);
                aq.id (R.id.llyLatestSingleText).visibility (View.GONE);
            }
            // The container is shown even when both items are absent, with their parts hidden.
            aq.id (R.id.rlyLatestAlbumsContainer).visibility (View.VISIBLE);

        } catch (
                Exception ex
                ) {
            return;
        }

    }

    /**
     * Fills the header: types, active-since year, city, country, genres, nav-bar title and photo.
     * Each row shows only when its value is usable and hides otherwise; an exception stops the
     * remaining steps silently.
     */
    private void populateArtistMetaData (SearchArtistModel searchArtistModel, boolean bShowAll) {

        try {
            aq.id (R.id.rlyArtistMetaData).visibility (View.VISIBLE);
            aq.id (R.id.rlyArtistInfoConatiner).visibility (View.VISIBLE);
            // Types are joined with ", " and shown only when the list is non-empty.
            if (searchArtistModel.getArtistTypes () != null && searchArtistModel.getArtistTypes
                    ().size () > 0) {
                aq.id (R.id.txtArtistType).visibility (View.VISIBLE);
                TextView textView = (TextView) aq.id (R.id.txtArtistType).getView ();
                textView.setText (TextUtils.join (", ",
                                                  searchArtistModel.getArtistTypes ()));
            }
            else {
                aq.id (R.id.txtArtistType).visibility (View.GONE);
            }
            // Needs a non-empty value other than "null" that contains a dash; the part before the
            // first dash is the year, and year 1800 is hidden. Example: "1995-03-01" shows the
            // active-since label plus 1995, while "1800-01-01" or "1995" hides the row.
            if (searchArtistModel.getActiveSince () != null && !searchArtistModel.getActiveSince
                    ().equalsIgnoreCase ("null") && !(searchArtistModel
                    .getActiveSince ().isEmpty ())
                    && searchArtistModel.getActiveSince ().contains ("-")
                    && !searchArtistModel.getActiveSince ().split ("-")[0].equals ("1800")) {
                aq.id (R.id.txtArtistAdditionalInfo).visibility (View.VISIBLE);
                TextView
                        additionalInfo
                        = (TextView) aq.id (R.id.txtArtistAdditionalInfo).getView ();
                additionalInfo.setText (getString (R.string.active_since) + " " +
                                                searchArtistModel.getActiveSince ().split ("-")[0]);
            }
            else {
                aq.id (R.id.txtArtistAdditionalInfo).visibility (View.GONE);
            }
            //  city
            if (searchArtistModel.getArtistCity () != null && !searchArtistModel.getArtistCity ()
                    .isEmpty () && !searchArtistModel.getArtistCity ().equalsIgnoreCase
                    ("null")) {
                // City value and label show together; a null, empty or "null" value hides both.
                aq.id (R.id.txtArtistMetaDataBornInValue).visibility (View.VISIBLE);
                aq.id (R.id.txtArtistMetaDataBornInLabel).visibility (View.VISIBLE);
                aq.id (R.id.txtArtistMetaDataBornInValue).text (searchArtistModel
                                                                        .getArtistCity ());
            }
            else {
                aq.id (R.id.txtArtistMetaDataBornInValue).visibility (View.GONE);
                aq.id (R.id.txtArtistMetaDataBornInLabel).visibility (View.GONE);
            }
            //  country
            if (searchArtistModel.getArtistCountry () != null && !searchArtistModel
                    .getArtistCountry ()
                    .isEmpty () && !searchArtistModel.getArtistCountry ().equalsIgnoreCase
                    ("null")) {
                // Country follows the same rule as city.
                aq.id (R.id.txtArtistMetaDataFromValue).visibility (View.VISIBLE);
                aq.id (R.id.txtArtistMetaDataFromLabel).visibility (View.VISIBLE);
                aq.id (R.id.txtArtistMetaDataFromValue).text (searchArtistModel
                                                                      .getArtistCountry ());
            }
            else {
                aq.id (R.id.txtArtistMetaDataFromValue).visibility (View.GONE);
                aq.id (R.id.txtArtistMetaDataFromLabel).visibility (View.GONE);
            }
            //                     genres
            if (searchArtistModel.getArtistGenres () != null && searchArtistModel.getArtistGenres
                    ().size () > 0) {
                // Genres are joined with ", " and shown only when the list is non-empty.
                aq.id (R.id.txtArtistMetaDataMainGenresValue).visibility (View.VISIBLE);
                aq.id (R.id.txtArtistMetaDataMainGenresLabel).visibility (View.VISIBLE);
                aq.id (R.id.txtArtistMetaDataMainGenresValue).text (TextUtils.join (", ",
                                                                                    searchArtistModel
                                                                                            .getArtistGenres ()));
            }
            else {
                aq.id (R.id.txtArtistMetaDataMainGenresValue).visibility (View.GONE);
                aq.id (R.id.txtArtistMetaDataMainGenresLabel).visibility (View.GONE);
            }

            aq.id (R.id.rlyArtistMetaData).visibility (View.VISIBLE);
            // navBarView comes from the base class; the title is set through a separate AQuery on
            // it.
            new AQuery (navBarView).id (R.id.navBarTitle).text (searchArtistModel.getName ());
            // The photo is loaded into the image view found through the activity.
            addImagesView ((SimpleDraweeView) activity.findViewById (R.id.imvArtistImage),
                           searchArtistModel.getPhoto ());
            aq.id (R.id.rlyArtistInfoConatiner).getView ().setVisibility (View.VISIBLE);


        } catch (
                Exception ex
                ) {
            return;
        }

    }

    /**
     * Owner albums go into the releases section; hasReleases records the result for the collapse
     * path.
     */
    private void populateArtistOwners (
            SearchArtistModel
                    searchArtistModel, boolean
            bShowAll) {
        try {
            hasReleases =
                    loadAlbum (searchArtistModel.getOwnerAlbums (),
                               (RelativeLayout) aq.id (R.id.rlyReleasesContainer).getView (),
                               "TYPE_ARTISIT_RELEASES", (RecyclerView) aq.id (R.id
                                                                                      .rrvReleasesResults).getView (),
                               bShowAll);
            if (hasReleases) {
                aq.id (R.id.rlyReleasesContainer).getView ().setVisibility (View.VISIBLE);
            }
            else {
                aq.id (R.id.rlyReleasesContainer).getView ().setVisibility (View.GONE);
            }
        } catch (
                Exception ex
                ) {
            return;
        }
    }

    /**
     * Sample songs go into the sampled section; hasSampled records the result.
     */
    private void populateArtistSampled (
            SearchArtistModel
                    searchArtistModel, boolean
            bShowAll) {
        try {
            hasSampled = loadTracks (searchArtistModel.getSampleSongs
                    (), (RelativeLayout) aq.id (R.id.rlySampledContainer).getView (),
                                     "TYPE_ARTISIT_SAMPLED", (RecyclerView) aq.id (R.id
                                                                                           .rrvSampledResults).getView (),
                                     bShowAll);
            if (hasSampled) {
                ((RelativeLayout) aq.id (R.id.rlySampledContainer).getView ()).setVisibility (View
                                                                                                       .VISIBLE);
            }
            else {
                ((RelativeLayout) aq.id (R.id.rlySampledContainer).getView ()).setVisibility (View
                                                                                                       .GONE);
            }
        } catch (
                Exception ex
                ) {
            return;
        }
    }

    /**
     * Singles go into the singles section; hasSingles records the result.
     */
    private void populateArtistSingles (
            SearchArtistModel
                    searchArtistModel, boolean
            bShowAll) {
        try {
            hasSingles = loadAlbum (searchArtistModel.getSingleAlbums
                                            (), (RelativeLayout) aq.id (R.id
                                                                                .rlySinglesContainer).getView (),
                                    "TYPE_ARTISIT_SINGLES", (RecyclerView) aq.id (R.id
                                                                                          .rrvSinglesResults).getView (),
                                    bShowAll);
            if (hasSingles) {
                aq.id (R.id.rlySinglesContainer).getView ().setVisibility (View.VISIBLE);
            }
            else {
                aq.id (R.id.rlySinglesContainer).getView ().setVisibility (View.GONE);
            }
        } catch (
                Exception ex
                ) {
            return;
        }
    }

    /**
     * Tracks go into the tracks section; the result also switches the play button.
     */
    private void populateArtistTracks (
            SearchArtistModel
                    searchArtistModel, boolean
            bShowAll) {
        try {
            hasTracks = loadTracks (searchArtistModel.getTracks
                                            (), (RelativeLayout) aq.id (R.id
                                                                                .rlyTracksContainer).getView (),
                                    "TYPE_ARTISIT_TRACKS", (RecyclerView) aq.id (R.id
                                                                                         .rrvTracksResults).getView (),
                                    bShowAll);
            if (hasTracks) {
                // enable the button
                aq.id (R.id.rlyTracksContainer).getView ().setVisibility (View.VISIBLE);
                // The play button is enabled only once tracks are shown.
                aq.id (R.id.txtPlayButton).getView ().setEnabled (true);
                aq.id (R.id.txtPlayButton).getView ()
                        .setBackgroundResource (R.drawable.rounded_play_button);
                ((TextView) aq.id (R.id.txtPlayButton).getView ()).setTextSize
                        (TypedValue.COMPLEX_UNIT_SP, 22);
                ((TextView) aq.id (R.id.txtPlayButton).getView ()).setText
                        (getString (R.string
                                            .play));

            }
            else {
                aq.id (R.id.rlyTracksContainer).getView ().setVisibility (View.GONE);
                // Without tracks the play button is hidden entirely, not just left disabled.
                aq.id (R.id.txtPlayButton).visibility (View.GONE);
            }
        } catch (
                Exception ex
                ) {
            // do nothing
            return;
        }
    }

    /**
     * Switches between one expanded section and the overview. Expanding hides every container,
     * shows the chosen one and repopulates it in full; collapsing restores containers whose flag
     * is true and repopulates the chosen one with four rows. The layout and list are kept for the
     * back button.
     */
    private void
    togglArtistResultSegment (
            RelativeLayout
                    rlyExpandedLayout, RecyclerView
            rrvExpandedRecyclerView) {
        this.rlyExpandedLayout = rlyExpandedLayout;
        this.rrvExpandedRecyclerView = rrvExpandedRecyclerView;
        RelativeLayout
                rlyTopTenContainer
                =
                (RelativeLayout) aq.id (R.id.rlyTopTenContainer).getView ();
        RelativeLayout
                rlyReleasesContainer
                =
                (RelativeLayout) aq.id (R.id.rlyReleasesContainer).getView ();
        RelativeLayout
                rlySinglesContainer
                =
                (RelativeLayout) aq.id (R.id.rlySinglesContainer).getView ();
        RelativeLayout
                rlyAppearsOnContainer
                =
                (RelativeLayout) aq.id (R.id.rlyAppearsOnContainer).getView ();
        RelativeLayout
                rlyTracksContainer
                =
                (RelativeLayout) aq.id (R.id.rlyTracksContainer).getView ();
        RelativeLayout
                rlySampledContainer
                =
                (RelativeLayout) aq.id (R.id.rlySampledContainer).getView ();
        RelativeLayout
                rlyLatestAlbumsContainer
                =
                (RelativeLayout) aq.id (R.id.rlyLatestAlbumsContainer).getView ();

        // Expand path: every container is hidden first so only the chosen one remains.
        if (!isExpanded) {
            rlyTopTenContainer.setVisibility (View.GONE);
            rlySinglesContainer.setVisibility (View.GONE);
            rlyReleasesContainer.setVisibility (View.GONE);
            rlyAppearsOnContainer.setVisibility (View.GONE);
            rlyTracksContainer.setVisibility (View.GONE);
            rlySampledContainer.setVisibility (View.GONE);
            rlyLatestAlbumsContainer.setVisibility (View.GONE);

            rlyExpandedLayout.setVisibility (View.VISIBLE);
            // Repopulates while isExpanded is still false; the header label is set later in the
            // layout listener, after the flag below is true.
            expandSections (rlyExpandedLayout.getId (), true);
            isExpanded = true;
        }
        else {
            // Only sections that had data come back.
            if (hasTopTen) {
                rlyTopTenContainer.setVisibility (View.VISIBLE);
            }
            if (hasSingles) {
                rlySinglesContainer.setVisibility (View.VISIBLE);
            }
            if (hasReleases) {
                rlyReleasesContainer.setVisibility (View.VISIBLE);
            }
            if (hasAppearsOn) {
                rlyAppearsOnContainer.setVisibility (View.VISIBLE);
            }
            if (hasSampled) {
                rlySampledContainer.setVisibility (View.VISIBLE);
            }
            if (hasTracks) {
                rlyTracksContainer.setVisibility (View.VISIBLE);
            }
            if (hasLatestAlbum) {
                rlyLatestAlbumsContainer.setVisibility (View.VISIBLE);
            }

            // Repopulates the section with four rows before the flag is cleared.
            expandSections (rlyExpandedLayout.getId (), false);
            isExpanded = false;
        }
    }

    /**
     * Parses the URL string into a Uri and hands it to the image view.
     */
    public void addImagesView (SimpleDraweeView imageView, String imageUrl) {
        imageView.setImageURI (Uri.parse (imageUrl));
    }

    /**
     * Inflates the generic toast layout, sets its text and shows it centred for a short time;
     * needs an attached activity.
     */
    public void displayToastMessage (String message) {
        View
                layout
                =
                getActivity ().getLayoutInflater ().inflate (R.layout.toast,
                                                             (ViewGroup) aq.id (R.id.toast_layout_root).getView ());
        ((TextView) layout.findViewById (R.id.toastText)).setText (message);

        Toast toast = new Toast (getActivity ());
        toast.setGravity (Gravity.CENTER, 0, 0);
        toast.setDuration (Toast.LENGTH_SHORT);
        toast.setView (layout);
        toast.show ();
    }

    @Override
    public void onResume () {
        super.onResume ();
    }

    /**
     * Inflates the layout and sets up what initControls depends on: aq, the activity field and
     * both touch helpers. When the base class supplies a nav bar, it wires the back and menu
     * buttons and resets the bar's look.
     */
    @Override
    public View onCreateView (LayoutInflater inflater,

                              ViewGroup container,
                              Bundle savedInstanceState
    ) {
        logger.trace ("onCreateView");
        view = inflater.inflate (R.layout.fragment_search_artist, container, false);
        // Built on the activity, not the inflated view, so lookups search the activity's
        // hierarchy.
        aq = new AQuery (getActivity ());
        activity = (BaseActivity) getActivity ();
        // The helpers are created here but attached in initControls, once the lists exist.
        itemTouchHelperTracks = new ItemTouchHelper (tracksSwipeCallback);
        itemTouchHelperSampled = new ItemTouchHelper (sampledSwipeCallback);
        if (navBarView != null) {
            View backButton = navBarView.findViewById (R.id.navBarBackButton);
            backButton.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick (View v) {
                    // While a section is expanded, back collapses it instead of leaving the
                    // screen.
                    if (!isExpanded) {
                        activity.onBackPressed ();
                    }
                    else {
                        togglArtistResultSegment (rlyExpandedLayout, rrvExpandedRecyclerView);
                    }

                }
            });
            // The menu button opens MenuActivity.
            View hamburgerButton = navBarView.findViewById (R.id.navBarActionButton);
            hamburgerButton.setOnClickListener (new OnClickListener () {
                @Override
                public void onClick (View v) {
                    Intent menuIntent = new Intent (getActivity (), MenuActivity.class);
                    getActivity ().startActivity (menuIntent);
                }
            });

            // The title starts empty and is filled by populateArtistMetaData.
            AQuery aqNavBar = new AQuery (navBarView);
            aqNavBar.id (R.id.navBarActionText).visibility (View.GONE);
            aqNavBar.id (R.id.navBarActionImage).visibility (View.VISIBLE);
            aqNavBar.id (R.id.navBarActionImage).image (R.drawable.menu);
            aqNavBar.id (R.id.navBarTitle).visibility (View.VISIBLE);
            aqNavBar.id (R.id.navBarTitle).text ("");
            aqNavBar.id (R.id.navBarBackImage).image (R.drawable.back);
            aqNavBar.id (R.id.navBarActionButton).visibility (View.VISIBLE);
            aqNavBar.id (R.id.navBar).backgroundColor (Color.rgb (26, 26, 26));
            aqNavBar.id (R.id.navBar).height (50);

            navBarView.setVisibility (View.VISIBLE);
        }
        return view;
    }



    @Override
    public void onDetach () {
        super.onDetach ();
    }


}
