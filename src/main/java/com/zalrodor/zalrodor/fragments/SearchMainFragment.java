/*
 * Runs the search screen: a query comes from the text box, the recent-search list, fragment
 * arguments or the last used term, and search() records it and calls fetchSearchResults, which
 * answers from a static per-term cache or SearchManager. populateSearchResults then fills five
 * RecyclerView segments (top result, releases, performers, bands, tracks), each capped at three
 * rows until toggleSearchResultSegment expands one and hides the rest. An empty answer makes it
 * retry with the last word dropped, until a single word fails. Recent searches persist in
 * preferences as one separator-joined string. Right-swiping a track row saves that track through
 * SavedPlaylistManager.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.GetSongManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.managers.SearchAlbumManager;
import com.zalrodor.components.managers.SearchManager;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchResultModel;
import com.zalrodor.components.models.SearchResultViewModel;
import com.zalrodor.components.models.SearchResultsModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.adapters.SearchRecentAdapter;
import com.zalrodor.zalrodor.adapters.SearchResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All view lookups go through aq, which onCreateView binds to the host activity; initControls, run
 * from onViewCreated, wires listeners and may start a search at once.
 */
public class SearchMainFragment extends BaseFragment {
    /**
     * Segment type keys stored as each view model's category and passed to SearchResultAdapter;
     * segmentTypeToString maps them to localized labels.
     */
    public final static String TYPE_TRACKS = "TYPE_TRACKS";
    public final static String TYPE_BAND = "TYPE_BAND";
    public final static String TYPE_SINGER = "TYPE_SINGER";
    public final static String TYPE_PERFORMER = "TYPE_PERFORMER";
    public final static String TYPE_RELEASES = "TYPE_RELEASES";
    /**
     * Argument key read in initControls; a string stored under it is searched as soon as the
     * controls are set up.
     */
    public final static String KEY_SEARCH_STRING = "KEY_SEARCH_STRING";
    /**
     * Static, so the term outlives this fragment instance; search() sets it, initControls searches
     * it again on the next view creation, and the back button clears it only when it closes the
     * activity.
     */
    public static String strLastUsedSearchTerm = "";
    /**
     * Set in onCreateView and used by this instance's callbacks.
     */
    BaseActivity baseActivity;
    private static final Logger logger = LoggerFactory.getLogger(SearchMainFragment.class.getSimpleName());
    /**
     * Static cache keyed by the exact search string and shared by all instances;
     * fetchSearchResults stores only non-null, non-empty results, so empty or failed searches hit
     * the network again.
     */
    private static Map<String, SearchResultsModel> cachedSearchResults = new HashMap<String, SearchResultsModel>();
    /**
     * Joins the recent terms into the single preference string, e.g. "rock_-_jazz"; a term
     * containing this sequence would be split into two entries when read back.
     */
    private final String RECENT_SEARCHES_SEPERATOR = "_-_";
    private AQuery aq;
    private View view;
    private RelativeLayout rlyExpandedLayout;
    private RecyclerView rrvExpandedRecyclerView;
    private String strTopResultGUID;
    /**
     * The albums and tracks of the results, keyed by lower-cased GUID, as SearchResultAdapter's
     * options read them. Album and track GUIDs differ, so one map serves every segment.
     */
    private Map<String, Object> mapResultDetails = new HashMap<String, Object>();
    /**
     * Created in onCreateView from swipeCallback and attached only to the tracks RecyclerView in
     * initControls, so it must exist before initControls runs.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Drag directions 0 and swipe direction RIGHT: rows cannot be reordered and only a rightward
     * swipe completes, which saves the track instead of removing it.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.RIGHT) {
        // Builds a centered short toast from the toast_saved layout; it takes the activity as a
        // parameter because the fragment may already be detached when the save callback arrives.
        public void displaySavedToast(Activity activity) {

            // inflate the custom view shown in the toast
            View layoutView = activity.getLayoutInflater().inflate(R.layout.toast_saved,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            // initialize a Toast instance and display the custom layout
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layoutView);
            toast.show();
        }

        // Returning false rejects any move; with no drag directions enabled this path is not used
        // for reordering.
        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            return false;
        }

        // Looks up the tracks adapter again, not the viewHolder's own, because only the tracks
        // list has this helper attached.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            RecyclerView recyclerview = (RecyclerView) aq.id(R.id.rrvTracksResultResults).getView();
            SearchResultAdapter adapter = (SearchResultAdapter) recyclerview.getAdapter();

            if (direction == ItemTouchHelper.RIGHT) {
                // The swiped row stays in the data set, so notifying a change redraws it back in
                // place instead of leaving it slid off screen.
                adapter.notifyItemChanged(position);
                // Sends a one-element ID array; the adapter position indexes getArrItems(), so the
                // list must not have changed between the swipe and this call.
                String[] arrIDs = new String[]{adapter.getArrItems().get(position).getId()};
                SavedPlaylistManager.SavedPlaylistItemsPostListener mListener = new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {
                        // getActivity() is read when the server answers, not at swipe time; a null
                        // activity only skips the toast, while the network flag is still set
                        // through baseActivity.
                        Activity activity = getActivity();
                        if (activity != null) {
                            displaySavedToast(activity);
                        }
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String strError) {
                        logger.error(strError);
                    }

                    @Override
                    public void networkUnavailable() {
                        baseActivity.setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }
                }   ;
                // Saves the single track under the "savedTrack" label; the listener's success path
                // confirms with a toast and marks the network as reachable.
                Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack", arrIDs, mListener, 0);

            }

        }

        // Paints a colored strip behind the row for the swiped distance and a square icon one
        // third of the row height in size, then lets the superclass translate the row itself.
        @Override
        public void onChildDraw (Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                 float dX, float dY, int actionState, boolean isCurrentlyActive) {

            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                View itemView = viewHolder.itemView;
                // Example: a 210 px row gives width 70, so the icon is a 70 px square inset 70 px
                // from the top, bottom and swipe-side edge.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();
                Bitmap icon;
                // A negative dX means the row moves left, painted red with the trash icon at the
                // right edge; otherwise blue with the save icon at the left edge.
                if(dX < 0){
                    //if swipe left
                    p.setColor(Color.parseColor("#D32616"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background,p);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float)itemView.getBottom() - width);
                    c.drawBitmap(icon,null,icon_dest,p);
                }else {
                    p.setColor(Color.parseColor("#3e65cc"));
                    // The right edge of the strip is dX itself, in the row's left-to-right span.
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background,p);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width ,(float) itemView.getTop() + width,(float)itemView.getLeft()+ 2*width,(float) itemView.getBottom() - width);
                    c.drawBitmap(icon,null,icon_dest,p);
                }
            }
            // Must run after the background is drawn so that the translated row is painted over
            // it.
            super.onChildDraw(c,recyclerView,viewHolder, dX, dY,actionState, isCurrentlyActive);
        }
    };


    public SearchMainFragment() {
    }

    /**
     * Defers resizing until the next global layout pass, when the adapter's rows can be measured.
     * nMaxItems 0 collapses the list to 10 px; otherwise the height fits up to nMaxItems rows
     * (Integer.MAX_VALUE means all). It also flips the segment's more/less label and arrow. Any
     * exception while registering is dropped silently.
     */
    private void adjustRecycleViewHeight(final int nRecycleViewID, final int nMaxItems) {
        try {
            ViewTreeObserver vto = view.getViewTreeObserver();

            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Removing the listener first makes the body run once per call;
                            // without it every later layout would resize the list again.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            RecyclerView recyclerView = (RecyclerView) aq.id(nRecycleViewID).getView();
                            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();

                            if (nMaxItems == 0) {
                                layoutParams.height = 10;
                            } else {
                                // Refreshes the rows before measuring so getRecylcerViewHeight
                                // sees the current adapter contents.
                                recyclerView.getAdapter().notifyDataSetChanged();
                                layoutParams.height = getRecylcerViewHeight((RecyclerView) aq.id(nRecycleViewID).getView(), nMaxItems);
                            }
                            aq.id(nRecycleViewID).getView().setLayoutParams(layoutParams);
                            aq.id(nRecycleViewID).getView().requestLayout();

                            int nIcon = 0;
                            String strLabel = "";

                            // isExpanded is read when the layout pass fires, after
                            // toggleSearchResultSegment has flipped it, so an expand shows "less"
                            // with the down arrow and a collapse shows "more".
                            if (!isExpanded) {
                                nIcon = R.drawable.view_all_arrow_icon;
                                strLabel = getString(R.string.more);
                            } else {
                                nIcon = R.drawable.view_all_arrow_icon_down;
                                strLabel = getString(R.string.less);
                            }

                            // The top-result list has no case here, so resizing it changes no
                            // label.
                            switch (nRecycleViewID) {
                                case R.id.rrvTracksResultResults: {
                                    aq.id(R.id.btnTracksViewAllImage).image(nIcon);
                                    aq.id(R.id.btnTracksViewAllText).text(strLabel);
                                }
                                break;
                                case R.id.rrvReleasesResultResults: {
                                    aq.id(R.id.btnReleasesViewAllImage).image(nIcon);
                                    aq.id(R.id.btnReleasesViewAllText).text(strLabel);
                                }
                                break;
                                case R.id.rrvPerformersResultResults: {
                                    aq.id(R.id.btnPerformersViewAllImage).image(nIcon);
                                    aq.id(R.id.btnPerformersViewAllText).text(strLabel);
                                }
                                break;
                                case R.id.rrvBandsResultResults: {
                                    aq.id(R.id.btnBandsViewAllImage).image(nIcon);
                                    aq.id(R.id.btnBandsViewAllText).text(strLabel);
                                }
                                break;
                            }
                        } catch (Exception ex) {
                            logger.error("SearchMainFragment adjustRecycleViewHeight crashed with:" + ex.getMessage(), ex);
                        }
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Maps raw search results to adapter view models, copying GUID, cover image and name and
     * tagging each with strResultType as its category. The top result always shows its segment
     * name as the type label. Other rows use a per-segment label: the details text for tracks, a
     * track count for releases, and nothing for bands and performers. Other types keep the segment
     * name.
     */
    private ArrayList<SearchResultViewModel> convertToSearchResultViewModelList(ArrayList<SearchResultModel> arrResultList, String strResultType, boolean isTopResult) {
        ArrayList<SearchResultViewModel> arrNewList = new ArrayList<SearchResultViewModel>();

        for (SearchResultModel model : arrResultList) {
            SearchResultViewModel newModel = new SearchResultViewModel();

            newModel.setId(model.getGuid());
            newModel.setImage(model.getCoverImage());
            newModel.setName(model.getName());
            newModel.setCategory(strResultType);

            // Returns "" for an unknown type, which happens when the top result's details matched
            // no known segment.
            String strTypeLabel = segmentTypeToString(strResultType);

            if (!isTopResult) {
                if (strResultType.equals(TYPE_TRACKS)) {
                    strTypeLabel = model.getDetails();
                } else if (strResultType.equals(TYPE_RELEASES)) {
                    // Release details must be a number; e.g. "1" gives "1 track" and "12" gives
                    // "12 tracks". A non-numeric value throws NumberFormatException, which
                    // populateSearchResults catches, shows the no-results view, then rethrows.
                    int nTrackNumber = Integer.parseInt(model.getDetails());

                    strTypeLabel = model.getDetails() + " " + getString((nTrackNumber > 1 ? R.string.tracks : R.string.track));
                } else if (strResultType.equals(TYPE_BAND) || strResultType.equals(TYPE_PERFORMER)) {
                    strTypeLabel = "";
                }
            }

            newModel.setType(strTypeLabel);
            arrNewList.add(newModel);
        }

        return arrNewList;
    }

    /**
     * Only strings longer than two characters start a search; e.g. "ab" hides the keyboard and
     * brings back the recent-search list while hiding results and the no-results view. The
     * keyboard is hidden in both branches.
     */
    private void doSearch(String strSearchString) {
        if (strSearchString.length() > 2) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Newlines are removed and the string trimmed again because the text box can hand over
            // text containing the Enter key's newline.
            search(strSearchString.replaceAll("\n", "").trim());
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.VISIBLE);
            ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView()).setVisibility(View.GONE);
            ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView()).setVisibility(View.GONE);
        }
    }

    /**
     * Requests full album and track records for every GUID in the results and stores them in
     * mapResultDetails, which the adapters were given by reference, so details appear in the map
     * as the replies arrive. No request is made for an empty list, and failures are only logged.
     * Entries from earlier searches stay in the map.
     */
    private void fetchResultDetails(SearchResultsModel searchResultsModel) {
        String[] arrAlbumGuids = new String[searchResultsModel.getAlbums().size()];
        for (int i = 0; i < arrAlbumGuids.length; i++) {
            arrAlbumGuids[i] = searchResultsModel.getAlbums().get(i).getGuid();
        }
        if (arrAlbumGuids.length > 0) {
            Managers.getSearchAlbumManager().getAlbums(arrAlbumGuids, new SearchAlbumManager.SearchAlbumResponseListener() {
                @Override
                public void OnSuccess(Map<String, SearchAlbumModel> albumList) {
                    for (SearchAlbumModel album : albumList.values()) {
                        // Keys are lower-cased so lookups work regardless of the GUID's case in
                        // the reply.
                        mapResultDetails.put(album.getGuid().toLowerCase(), album);
                    }
                }

                @Override
                public void OnFailure(String error) {
                    logger.error("getAlbums: {}", error);
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }

                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }
            }, 0);
        }

        String[] arrTrackGuids = new String[searchResultsModel.getSongs().size()];
        for (int i = 0; i < arrTrackGuids.length; i++) {
            arrTrackGuids[i] = searchResultsModel.getSongs().get(i).getGuid();
        }
        if (arrTrackGuids.length > 0) {
            // Only the map-returning callback is used; the single-track callback is empty because
            // this request asks for several GUIDs.
            Managers.getSongManager().getMultipleSongsByGuid(arrTrackGuids, new GetSongManager.GetSongResponseListener() {
                @Override
                public void onGetSongResponseListenerSuccess(TrackModel track) {
                }

                @Override
                public void onGetSongResponseListenerSuccess(Map<String, TrackModel> tracks) {
                    for (TrackModel track : tracks.values()) {
                        mapResultDetails.put(track.getGuid().toLowerCase(), track);
                    }
                }

                @Override
                public void onGetSongResponseListenerFailure(String message) {
                    logger.error("getMultipleSongsByGuid: {}", message);
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }

                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }
            }, 0);
        }
    }

    /**
     * Shows the loading overlay, then fills the segments either from cachedSearchResults or from a
     * network search. Every path except network-unavailable ends in populateSearchResults, which
     * hides the overlay; networkUnavailable hides it directly.
     */
    private void fetchSearchResults(final String strSearchTerm) {


        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0f, 200, "");
        // The cache key is the exact string, so "Rock" and "rock" are fetched and cached
        // separately.
        if (!cachedSearchResults.containsKey(strSearchTerm)) {
            Managers.getSearchManager().search(strSearchTerm, new SearchManager.SearchResultsRequestListener() {
                @Override
                public void onSearchResultsRequestSuccess(SearchResultsModel searchResultsModel) {
                    try {
                        if (searchResultsModel != null && !searchResultsModel.isEmpty()) {
                            cachedSearchResults.put(strSearchTerm, searchResultsModel);
                        }

                        // Called even for null or empty results so populateSearchResults can try a
                        // shorter term or show the no-results view; exceptions it rethrows end
                        // here and are only logged.
                        populateSearchResults(searchResultsModel, strSearchTerm);
                    } catch (Exception ex) {
                        Log.e("SearchMainFragment", ex.getMessage());
                    }

                    baseActivity.setNetworkStatus(true);
                }

                @Override
                public void onSearchResultsRequestFailure(String strError) {
                    try {
                        // A failed request is handled like an empty one: null makes
                        // populateSearchResults shorten the term or show no results.
                        populateSearchResults(null, strSearchTerm);
                    } catch (Exception ex) {
                        Log.e("SearchMainFragment", ex.getMessage());
                    }
                }

                @Override
                public void networkUnavailable() {
                    // Without this the overlay shown at the start would stay up, because
                    // populateSearchResults is never reached on this path.
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0f, 200, "");
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }
            });
        } else {
            try {

                SearchResultsModel searchResultsModel = cachedSearchResults.get(strSearchTerm);
                populateSearchResults(searchResultsModel, strSearchTerm);
            } catch (Exception ex) {
                Log.e("SearchMainFragment", ex.getMessage());
            }
        }

    }

    /**
     * Returns the pixel height for min(row count, nMaxItems) rows, or 0 for an empty adapter or
     * null view. The row height comes from measuring the first child at the list's exact width
     * with unbounded height, plus 1 px per row; it falls back to 71 dp when no child is laid out.
     * Example: a 200 px row, 5 items and nMaxItems 3 give 201 × 3 = 603.
     */
    private int getRecylcerViewHeight(RecyclerView recyclerView, int nMaxItems) {
        int nHeight = 0;

        if (recyclerView != null) {
            int nExpectedCount = 0;
            int nRowCount = recyclerView.getAdapter().getItemCount();

            if (nRowCount <= 0) {
                return 0;
            }

            int nDefaultHeight = Utils.getInstance().dpToPx(71);
            int nRowHeight = nDefaultHeight;
            View view = recyclerView.getChildAt(0);

            if (view != null) {
                // The child is measured here because the list may not have been laid out at this
                // height yet; UNSPECIFIED lets the row report its natural height.
                view.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                nRowHeight = view.getMeasuredHeight();

                if (nRowHeight + 1 == 0) {
                    nRowHeight = nDefaultHeight;
                } else {
                    nRowHeight++;
                }
            } else {
                nRowHeight = nDefaultHeight;
            }

            // Integer.MAX_VALUE, passed when a segment is expanded, always takes this else branch
            // and sizes the list for every row.
            if (recyclerView.getAdapter().getItemCount() >= nMaxItems) {
                nExpectedCount = nMaxItems;
            } else {
                nExpectedCount = recyclerView.getAdapter().getItemCount();
            }
            nHeight = nRowHeight * nExpectedCount;
        }

        return nHeight;
    }

    /**
     * Wires the search box, segment headers, result lists and back button, then starts any pending
     * search. The itemTouchHelper from onCreateView is attached here, so onCreateView must have
     * run first. The recent list is shown only if results are not currently visible.
     */
    private void initControls() {
        if (aq.id(R.id.rlySearchResultsContainer).getView().getVisibility() == View.GONE) {
            populateRecentSearch(false);
        }

        ImageButton btnSearch = (ImageButton) aq.id(R.id.ibtSearch).getView();

        // The icon beside the box acts as a clear button: it only empties the text, and
        // afterTextChanged then restores the hint label and search icon.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((EditText) aq.id(R.id.edtSearchText).getView()).getText().toString().length() > 0) {
                    aq.id(R.id.edtSearchText).text("");
                }
            }
        });

        final EditText edtSearchText = (EditText) aq.id(R.id.edtSearchText).getView();

        edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    String strSearchString = aq.id(R.id.edtSearchText).getText().toString();

                    // Runs doSearch, which starts a search only for text longer than two
                    // characters, then writes the text back with newlines removed.
                    doSearch(strSearchString.toString().trim());

                    ((EditText) aq.id(R.id.edtSearchText).getView()).setText(strSearchString.toString().replaceAll("\n", ""));
                    return true;
                }

                return false;
            }
        });

        // The font file name comes from a string resource and is loaded from the assets "fonts"
        // folder; a missing asset makes createFromAsset throw here.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getString(R.string.font_champagne));

        ((EditText) aq.id(R.id.edtSearchText).getView()).setTypeface(tf);

        final EditText searchBox = ((EditText) aq.id(R.id.edtSearchText).getView());
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Swaps the hint label and search/clear icon on every change. A newline in the text,
            // e.g. from Enter on a multi-line keyboard, starts a search. The following setText
            // runs this listener again, but without the newline, so it does not loop.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() <= 0) {
                    ((TextView) (aq.id(R.id.txtSearchBoxLabel).getView())).setVisibility(View.VISIBLE);
                    ((ImageView) (aq.id(R.id.ibtSearch).getView())).setImageResource(R.drawable.search_icon_dark);
                } else {
                    ((TextView) (aq.id(R.id.txtSearchBoxLabel).getView())).setVisibility(View.GONE);
                    ((ImageView) (aq.id(R.id.ibtSearch).getView())).setImageResource(R.drawable.search_clear_icon);
                }

                if (s.toString().contains("\n")) {
                    doSearch(s.toString().trim());

                    ((EditText) aq.id(R.id.edtSearchText).getView()).setText(s.toString().replaceAll("\n", ""));
                }
            }
        });

        ((RelativeLayout) aq.id(R.id.rlyTracksResultsContainer).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearchResultSegment((RelativeLayout) aq.id(R.id.rlyTracksResultsContainer).getView(), (RecyclerView) aq.id(R.id.rrvTracksResultResults).getView());
            }
        });
        ((RelativeLayout) aq.id(R.id.rlyReleasesResultsContainer).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearchResultSegment((RelativeLayout) aq.id(R.id.rlyReleasesResultsContainer).getView(), (RecyclerView) aq.id(R.id.rrvReleasesResultResults).getView());
            }
        });
        ((RelativeLayout) aq.id(R.id.rlyBandsResultsContainer).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearchResultSegment((RelativeLayout) aq.id(R.id.rlyBandsResultsContainer).getView(), (RecyclerView) aq.id(R.id.rrvBandsResultResults).getView());
            }
        });
        ((RelativeLayout) aq.id(R.id.rlyPerformersResultsContainer).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearchResultSegment((RelativeLayout) aq.id(R.id.rlyPerformersResultsContainer).getView(), (RecyclerView) aq.id(R.id.rrvPerformersResultResults).getView());
            }
        });

        // Nested scrolling is off for every result list so the enclosing container scrolls them as
        // one page.
        RecyclerView rrvTopResultResults = (RecyclerView) aq.id(R.id.rrvTopResultResults).getView();
        rrvTopResultResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rrvTopResultResults.setNestedScrollingEnabled(false);

        RecyclerView rrvTracksResultResults = (RecyclerView) aq.id(R.id.rrvTracksResultResults).getView();
        rrvTracksResultResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rrvTracksResultResults.setNestedScrollingEnabled(false);
        // Swipe-to-save is attached only to the tracks list, matching the tracks adapter that
        // onSwiped reads.
        itemTouchHelper.attachToRecyclerView(rrvTracksResultResults);

        RecyclerView rrvReleasesResultResults = (RecyclerView) aq.id(R.id.rrvReleasesResultResults).getView();
        rrvReleasesResultResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rrvReleasesResultResults.setNestedScrollingEnabled(false);

        RecyclerView rrvBandsResultResults = (RecyclerView) aq.id(R.id.rrvBandsResultResults).getView();
        rrvBandsResultResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rrvBandsResultResults.setNestedScrollingEnabled(false);

        RecyclerView rrvPerformersResultResults = (RecyclerView) aq.id(R.id.rrvPerformersResultResults).getView();
        rrvPerformersResultResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rrvPerformersResultResults.setNestedScrollingEnabled(false);

        ImageView imgBack = (ImageView) aq.id(R.id.navBarBackImageSearch).getView();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a segment expanded, back collapses it. Otherwise back closes the activity
                // from the recent list, clearing the remembered term so the next screen starts
                // empty, or returns from results to the recent list.
                if (!isExpanded) {
                    if (((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).getVisibility() == View.VISIBLE) {
                        getActivity().finish();

                        strLastUsedSearchTerm = "";
                    } else {
                        populateRecentSearch(false);

                        aq.id(R.id.rlySearchResultsContainer).getView().setVisibility(View.GONE);
                    }
                } else {
                    toggleSearchResultSegment(rlyExpandedLayout, rrvExpandedRecyclerView);
                }


            }
        });

        // The three sources are checked one after another and each can start a search; since
        // search() stores its term in strLastUsedSearchTerm, the last check searches that same
        // term again when an earlier one ran.
        Bundle arguments = getArguments();

        if (arguments != null) {
            String strSearchString = arguments.getString(KEY_SEARCH_STRING);

            search(strSearchString);
        }

        String strSearchString = (((EditText) aq.id(R.id.edtSearchText).getView()).getText().toString());

        if (strSearchString != null && !strSearchString.isEmpty()) {
            search(strSearchString);
        }
        // Searching the remembered term again restores the results when the view is recreated,
        // with no network call when the cache holds it.
        if (!strLastUsedSearchTerm.isEmpty()) {
            search(strLastUsedSearchTerm);
        }
    }

    /**
     * Hides the loading overlay and then shows one of three states: results, a retry with a
     * shorter term, or the no-results view. Any exception switches to the no-results view and is
     * rethrown to the caller.
     */
    private void populateSearchResults(SearchResultsModel searchResultsModel, String strSearchTerm) {
        try {
            baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0f, 200, "");

            if (searchResultsModel != null && !searchResultsModel.isEmpty()) {
                if ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView() != null) {
                    ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.GONE);
                }
                if ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView() != null) {
                    ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView()).setVisibility(View.VISIBLE);
                }
                if ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView() != null) {
                    ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView()).setVisibility(View.GONE);
                }

                // Container and list IDs in the same order as arrDataSource below (top, releases,
                // performers, bands, tracks); the loop pairs them by index, so both lists must
                // change together.
                ArrayList<Pair<Integer, Integer>> arrResultSegment = new ArrayList<Pair<Integer, Integer>>();

                arrResultSegment.add(new Pair<>(R.id.rlyTopResultsContainer, R.id.rrvTopResultResults));
                arrResultSegment.add(new Pair<>(R.id.rlyReleasesResultsContainer, R.id.rrvReleasesResultResults));
                arrResultSegment.add(new Pair<>(R.id.rlyPerformersResultsContainer, R.id.rrvPerformersResultResults));
                arrResultSegment.add(new Pair<>(R.id.rlyBandsResultsContainer, R.id.rrvBandsResultResults));
                arrResultSegment.add(new Pair<>(R.id.rlyTracksResultsContainer, R.id.rrvTracksResultResults));

                ArrayList<SearchResultModel> arrTemp = new ArrayList<>();

                // The top result is wrapped in a one-item list so it goes through the same
                // conversion and adapter as the other segments.
                arrTemp.add(searchResultsModel.getTopResult());

                ArrayList<ArrayList<SearchResultViewModel>> arrDataSource = new ArrayList<>();
                String strTopResultType = "";

                // The details text holds the top result's source category; an unmatched value
                // leaves the type "", so its label and adapter category are empty.
                switch (searchResultsModel.getTopResult().getDetails()) {
                    case "performers_singers":
                        strTopResultType = TYPE_PERFORMER;
                        break;
                    case "bands":
                        strTopResultType = TYPE_BAND;
                        break;
                    case "songs":
                        strTopResultType = TYPE_TRACKS;
                        break;

                    case "albums":
                        strTopResultType = TYPE_RELEASES;
                        break;
                }
                arrDataSource.add(convertToSearchResultViewModelList(arrTemp, strTopResultType, true));
                arrDataSource.add(convertToSearchResultViewModelList(searchResultsModel.getAlbums(), TYPE_RELEASES, false));
                arrDataSource.add(convertToSearchResultViewModelList(searchResultsModel.getPerformers(), TYPE_PERFORMER, false));
                arrDataSource.add(convertToSearchResultViewModelList(searchResultsModel.getBands(), TYPE_BAND, false));
                arrDataSource.add(convertToSearchResultViewModelList(searchResultsModel.getSongs(), TYPE_TRACKS, false));
                // Started after the view models are built; the adapters receive mapResultDetails
                // before these replies fill it.
                fetchResultDetails(searchResultsModel);

                // A segment with data is shown with a new adapter and sized to at most three rows;
                // an empty one is hidden.
                for (int nIndex = 0; nIndex < arrResultSegment.size(); nIndex++) {
                    if (arrDataSource.get(nIndex) != null && !arrDataSource.get(nIndex).isEmpty()) {
                        if (aq.id(arrResultSegment.get(nIndex).first).getView() != null) {
                            aq.id(arrResultSegment.get(nIndex).first).getView().setVisibility(View.VISIBLE);

                            String strSearchString = ((EditText) aq.id(R.id.edtSearchText).getView()).getText().toString();

                            // The adapter category is taken from the first item, so every item in
                            // a segment must share it; the current box text is passed along with
                            // the rows.
                            SearchResultAdapter viewAdapter = new SearchResultAdapter(arrDataSource.get(nIndex), getContext(), arrDataSource.get(nIndex).get(0).getCategory(), strSearchString, mapResultDetails);
                            ((RecyclerView) aq.id(arrResultSegment.get(nIndex).second).getView()).setAdapter(viewAdapter);


                            adjustRecycleViewHeight(aq.id(arrResultSegment.get(nIndex).second).getView().getId(), (arrDataSource.get(nIndex).size() > 3 ? 3 : arrDataSource.get(nIndex).size()));
                        }
                    } else {
                        if (aq.id(arrResultSegment.get(nIndex).first).getView() != null) {
                            aq.id(arrResultSegment.get(nIndex).first).getView().setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Fallback for empty or failed results: drops the last word and searches again.
                // Example: "red hot chili" retries as "red hot", then "red"; a single word that
                // still fails shows the no-results view. Each retry also goes into the recent
                // searches.
                String strNewSearchTerm = "";

                String[] arrTerms = strSearchTerm.split(" ");

                if (arrTerms.length > 1) {
                    strNewSearchTerm = arrTerms[0];

                    // The loop stops before the last index, so words 0 through length-2 are kept.
                    for (int nTermIndex = 1; nTermIndex < arrTerms.length - 1; nTermIndex++) {
                        strNewSearchTerm += " " + arrTerms[nTermIndex];
                    }

                    search(strNewSearchTerm);
                } else {
                    if ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView() != null) {
                        ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.GONE);
                    }
                    if ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView() != null) {
                        ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView()).setVisibility(View.GONE);
                    }

                    if ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView() != null) {
                        ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView()).setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {

            if ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView() != null) {
                ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.GONE);
            }
            if ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView() != null) {
                ((RelativeLayout) aq.id(R.id.rlySearchResultsContainer).getView()).setVisibility(View.GONE);
            }

            if ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView() != null) {
                ((RelativeLayout) aq.id(R.id.rlyNoSearchResultsFound).getView()).setVisibility(View.VISIBLE);
            }

            // Rethrown after the no-results view is set so the caller in fetchSearchResults logs
            // it.
            throw ex;
        }
    }

    /**
     * Records the term, moves it to the top of the recent list with that container hidden, writes
     * it into the box, hides all five segments so stale results are not shown during loading, then
     * fetches. populateSearchResults shows the segments again.
     */
    private void search(String strSearchTerm) {
        logger.error("Search string:" + strSearchTerm);

        strLastUsedSearchTerm = strSearchTerm;

        updateRecentSearches(strSearchTerm, true);

        ((EditText) aq.id(R.id.edtSearchText).getView()).setText(strSearchTerm);

        ((RelativeLayout) aq.id(R.id.rlyTopResultsContainer).getView()).setVisibility(View.GONE);
        ((RelativeLayout) aq.id(R.id.rlyTracksResultsContainer).getView()).setVisibility(View.GONE);
        ((RelativeLayout) aq.id(R.id.rlyReleasesResultsContainer).getView()).setVisibility(View.GONE);
        ((RelativeLayout) aq.id(R.id.rlyBandsResultsContainer).getView()).setVisibility(View.GONE);
        ((RelativeLayout) aq.id(R.id.rlyPerformersResultsContainer).getView()).setVisibility(View.GONE);

        fetchSearchResults(strSearchTerm);
    }

    /**
     * Reverse of segmentTypeToString: matches a localized label against the string resources and
     * returns its type key, or "" when none matches.
     */
    private String segmentStringToType(String strSegment) {
        String strType = "";

        if (strSegment.equals(getString(R.string.band))) {
            strType = TYPE_BAND;
        } else if (strSegment.equals(getString(R.string.performer))) {
            strType = TYPE_PERFORMER;
        } else if (strSegment.equals(getString(R.string.albums))) {
            strType = TYPE_RELEASES;
        } else if (strSegment.equals(getString(R.string.singer))) {
            strType = TYPE_SINGER;
        } else if (strSegment.equals(getString(R.string.track))) {
            strType = TYPE_TRACKS;
        }

        return strType;
    }

    /**
     * Maps a type key to its localized label; unknown keys, including "", return "" without
     * touching resources.
     */
    private String segmentTypeToString(String strSegment) {
        int nResourceID = 0;
        switch (strSegment) {
            case TYPE_BAND:
                nResourceID = R.string.band;
                break;
            case TYPE_PERFORMER:
                nResourceID = R.string.performer;
                break;
            case TYPE_RELEASES:
                nResourceID = R.string.albums;
                break;
            case TYPE_SINGER:
                nResourceID = R.string.singer;
                break;
            case TYPE_TRACKS:
                nResourceID = R.string.track;
                break;
            default:
                return "";
        }

        return getString(nResourceID);
    }

    /**
     * True while one segment fills the screen; read by the back button and by the label update in
     * adjustRecycleViewHeight.
     */
    private boolean isExpanded = false;

    /**
     * Expands or collapses the given segment depending on isExpanded. It stores the segment first
     * so the back button can collapse the same one later.
     */
    private void toggleSearchResultSegment(RelativeLayout rlyLayout, RecyclerView rrvRecycler) {
        rlyExpandedLayout = rlyLayout;
        rrvExpandedRecyclerView = rrvRecycler;

        RelativeLayout rlyTopResultsContainerView = (RelativeLayout) aq.id(R.id.rlyTopResultsContainer).getView();
        RelativeLayout rlyTracksResultsContainerView = (RelativeLayout) aq.id(R.id.rlyTracksResultsContainer).getView();
        RelativeLayout rlyReleasesResultsContainerView = (RelativeLayout) aq.id(R.id.rlyReleasesResultsContainer).getView();
        RelativeLayout rlyBandsResultsContainerView = (RelativeLayout) aq.id(R.id.rlyBandsResultsContainer).getView();
        RelativeLayout rlyPerformersResultsContainerView = (RelativeLayout) aq.id(R.id.rlyPerformersResultsContainer).getView();

        // Expanding hides all five segments and then shows only the chosen one, with its list
        // sized for every row.
        if (!isExpanded) {
            rlyTopResultsContainerView.setVisibility(View.GONE);
            rlyTracksResultsContainerView.setVisibility(View.GONE);
            rlyReleasesResultsContainerView.setVisibility(View.GONE);
            rlyBandsResultsContainerView.setVisibility(View.GONE);
            rlyPerformersResultsContainerView.setVisibility(View.GONE);

            rlyLayout.setVisibility(View.VISIBLE);

            adjustRecycleViewHeight(rrvRecycler.getId(), Integer.MAX_VALUE);

            // Set after adjustRecycleViewHeight is called, but its layout listener runs later and
            // sees the new value.
            isExpanded = true;
        } else {

            // Restoring the collapsed view reads the cached results for strLastUsedSearchTerm.
            // Segments are shown again only if fetchSearchResults stored that term, which it does
            // only for non-empty results.
            SearchResultsModel cachedResults = cachedSearchResults.get(strLastUsedSearchTerm);
            if (cachedResults != null) {
                if (!cachedResults.getTopResult().getGuid().isEmpty())
                    rlyTopResultsContainerView.setVisibility(View.VISIBLE);

                if (!cachedResults.getSongs().isEmpty())
                    rlyTracksResultsContainerView.setVisibility(View.VISIBLE);
                if (!cachedResults.getAlbums().isEmpty())
                    rlyReleasesResultsContainerView.setVisibility(View.VISIBLE);
                if (!cachedResults.getBands().isEmpty())
                    rlyBandsResultsContainerView.setVisibility(View.VISIBLE);
                if (!cachedResults.getPerformers().isEmpty())
                    rlyPerformersResultsContainerView.setVisibility(View.VISIBLE);
            }

            // Back to at most three rows, matching the cap used by populateSearchResults.
            adjustRecycleViewHeight(rrvRecycler.getId(), 3);

            isExpanded = false;
        }
    }

    /**
     * Puts the term first and appends up to four of the stored terms, skipping case-insensitive
     * matches, so at most five are kept. Example: stored "rock_-_jazz" plus search "Jazz" gives
     * "Jazz_-_rock". bHideContainer is passed to populateRecentSearch.
     */
    private void updateRecentSearches(String strSearchTerm, boolean bHideContainer) {
        String strRecentSearches = Managers.getPreferencesManager().getSearchRecentSearches();
        String strNewRecetnSeaches = strSearchTerm;

        if (!strRecentSearches.isEmpty() && strRecentSearches != null) {
            String[] strTerms = strRecentSearches.split(RECENT_SEARCHES_SEPERATOR);

            // Only the first four stored entries are considered, so a skipped duplicate among them
            // leaves room for none beyond the fourth.
            for (int nIndex = 0; nIndex < strTerms.length && nIndex < 4; nIndex++) {
                if (!strSearchTerm.equalsIgnoreCase(strTerms[nIndex])) {
                    strNewRecetnSeaches += RECENT_SEARCHES_SEPERATOR + strTerms[nIndex];
                }
            }
        }

        Managers.getPreferencesManager().setSearchRecentSearches(strNewRecetnSeaches);

        populateRecentSearch(bHideContainer);
    }

    @Override
    public void onActionClicked(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, then binds aq to the host activity and creates itemTouchHelper;
     * initControls in onViewCreated depends on both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.trace("onCreateView");

        view = inflater.inflate(R.layout.fragment_search_main, container, false);

        baseActivity = (BaseActivity) getActivity();
        aq = new AQuery(baseActivity);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // navBarView is hidden when set; this screen uses its own back button,
        // navBarBackImageSearch.
        if (navBarView != null) {
            navBarView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initControls();
    }

    /**
     * Rebuilds the recent-search list from preferences and shows or hides its container according
     * to bHideContainer; with nothing stored the container is always hidden. Tapping an entry runs
     * it through doSearch. aq is created here if onCreateView has not yet set it.
     */
    public void populateRecentSearch(boolean bHideContainer) {
        if (aq == null) {
            aq = new AQuery(getActivity());
        }

        final String strRecentSearches = Managers.getPreferencesManager().getSearchRecentSearches();

        if (!strRecentSearches.isEmpty() && strRecentSearches != null) {
            if (bHideContainer) {
                ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.GONE);
            } else {
                ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.VISIBLE);
            }

            // searchTerms is captured by the click listener, so a tapped position maps to the same
            // array the adapter was built from.
            final String[] searchTerms = strRecentSearches.split(RECENT_SEARCHES_SEPERATOR);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < searchTerms.length; i++) {
                list.add(searchTerms[i]);
            }
            SearchRecentAdapter mAdapter = new SearchRecentAdapter(getContext(), list);

            ((ListView) aq.id(R.id.lstRecentSearchResults).getView()).setAdapter(mAdapter);

            ((ListView) aq.id(R.id.lstRecentSearchResults).getView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    doSearch(searchTerms[position]);
                }
            });
        } else {
            ((RelativeLayout) aq.id(R.id.rlySearchRecentContainer).getView()).setVisibility(View.GONE);
        }
    }
}
