package com.zalrodor.zalrodor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SearchManager;
import com.zalrodor.host.AppTest;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.LibraryJobsTest;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Area E: search the catalogue, open albums and artists, play results. */
public class SearchJobsTest extends AppTest {

    /** Opens search for a user who has listened before, so no welcome station starts playing meanwhile. */
    private static SearchActivity openSearch() {
        MenuActivity menu = ListeningJobsTest.listenerAtMenu(ListeningJobsTest.LISTENED);
        assertTrue(shown(menu, R.id.btnSearch));
        tap(menu.findViewById(R.id.btnSearch));
        Intent search = nextStarted(SearchActivity.class);
        assertNotNull(search);
        return start(SearchActivity.class, search);
    }

    private static void type(SearchActivity search, String text) {
        EditText box = search.findViewById(R.id.edtSearchText);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for the list to show its row at pos and returns it. */
    private static View row(RecyclerView list, int pos) {
        assertTrue(Host.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, WAIT));
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(SearchActivity search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    /** Job 35: a search shows segmented results and is kept as a recent search. */
    @Test
    public void searchShowsSegmentsAndRemembersTerm() {
        SearchActivity search = openSearch();
        type(search, "sand and stars");
        assertTrue(shown(search, R.id.rlySearchResultsContainer));
        assertTrue(shown(search, R.id.rlyReleasesResultsContainer));
        assertTrue(shown(search, R.id.rlyTracksResultsContainer));
        RecyclerView tracks = search.findViewById(R.id.rrvTracksResultResults);
        assertTrue(Host.waitFor(() -> tracks.getAdapter().getItemCount() == 1, WAIT));
        assertTrue(Managers.getPreferencesManager().getSearchRecentSearches().startsWith("sand and stars"));
        // with no connection a search is tried three times in all, not again and again
        assertEquals(3, LibraryJobsTest.unavailableCalls(SearchManager.SearchResultsRequestListener.class,
                listener -> Managers.getSearchManager().search("sand and stars", listener)));
        // and the search screen then takes its loading overlay away
        Host.backend("stop");
        try {
            type(search, "quiet river");
            assertTrue(Host.waitFor(() -> search.findViewById(R.id.flyLoadingOverlay).getVisibility() != View.VISIBLE, WAIT));
        } finally {
            Host.backend("start");
        }
    }

    /** Job 35: a term with no hits is retried without its last word, then shows the "no results" panel. */
    @Test
    public void unknownTermShowsNoResults() {
        SearchActivity search = openSearch();
        type(search, "qqqq zzzz");
        assertTrue(shown(search, R.id.rlyNoSearchResultsFound));
        assertTrue(Managers.getPreferencesManager().getSearchRecentSearches().startsWith("qqqq_-_qqqq zzzz"));
        // back from a segment expanded before such a search leaves the segments hidden
        type(search, "sand and stars");
        assertTrue(shown(search, R.id.rlyTracksResultsContainer));
        tap(search.findViewById(R.id.rlyTracksResultsContainer));
        type(search, "qqqq zzzz");
        assertTrue(shown(search, R.id.rlyNoSearchResultsFound));
        tap(search.findViewById(R.id.navBarBackImageSearch));
        assertTrue(search.findViewById(R.id.rlyTracksResultsContainer).getVisibility() != View.VISIBLE);
    }

    /** Job 36: a release row opens the album page with its tracks and performers, and the header shuffles. */
    @Test
    public void releaseRowOpensAlbumPage() {
        SearchActivity search = openSearch();
        type(search, "harbour songs");
        tap(row(search.findViewById(R.id.rrvReleasesResultResults), 0).findViewById(R.id.rlyContainer));
        assertTrue(shown(search, R.id.rlyAlbumHeaderMain));
        assertEquals("Harbour Songs", text(search, R.id.txtAlbumHeaderName));
        RecyclerView tracks = search.findViewById(R.id.rrvAlbumTracksResults);
        assertTrue(Host.waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 5, WAIT));
        assertTrue(shown(search, R.id.rlyAlbumRelatedPerfomersContainer));
        ListeningJobsTest.shuffleKeepsRows(search);
    }

    /** Job 37: a performer row opens the artist page with its details and releases. */
    @Test
    public void performerRowOpensArtistPage() {
        SearchActivity search = openSearch();
        type(search, "karim adel");
        tap(row(search.findViewById(R.id.rrvPerformersResultResults), 0).findViewById(R.id.rlyContainer));
        assertTrue(shown(search, R.id.rlyArtistMetaData));
        assertTrue(Host.waitFor(() -> text(search, R.id.navBarTitle).equals("Karim Adel"), WAIT));
        assertTrue(shown(search, R.id.rlyReleasesContainer));
        assertTrue(shown(search, R.id.rlyTracksContainer));
        // coming back from a release again and again shows the artist page, and no "no results"
        for (int i = 0; i < 8; i++) {
            tap(row(search.findViewById(R.id.rrvReleasesResults), 0).findViewById(R.id.rlyContainer));
            assertTrue(shown(search, R.id.rlyAlbumHeaderMain));
            search.onBackPressed();
            assertTrue(shown(search, R.id.rlyReleasesContainer));
        }
        for (Toast toast : Shadows.shadowOf(app()).getShownToasts()) {
            assertFalse(SignedInTest.texts(toast.getView()).contains(search.getString(R.string.no_search_results)));
        }
        // a release's options there save its performer
        tap(row(search.findViewById(R.id.rrvReleasesResults), 0).findViewById(R.id.btnPlayerOptions));
        TrackOptionsActivity album = start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class));
        LibraryJobsTest.tapWhenLoaded(album, R.id.savePerformerLayout);
        assertTrue(SignedInTest.toastShows(R.string.saved));
    }

    /**
     * Job 38: tapping a track result plays it; the options of a track result offer its performer, and
     * those of a release save its performer (job 41) and each of its tracks (job 44).
     */
    @Test
    public void trackRowPlays() {
        SearchActivity search = openSearch();
        type(search, "blue door");
        tap(row(search.findViewById(R.id.rrvTracksResultResults), 0).findViewById(R.id.rlyContainer));
        assertTrue(Host.waitFor(() -> "T12".equals(Managers.getPlaybackManager().getCurrentTrackGuid())
                && Managers.getPlaybackManager().isPlaying(), WAIT));
        tap(row(search.findViewById(R.id.rrvTracksResultResults), 0).findViewById(R.id.btnPlayerOptions));
        assertTrue(shown(start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class)), R.id.seeArtistLayout));
        tap(row(search.findViewById(R.id.rrvReleasesResultResults), 0).findViewById(R.id.btnPlayerOptions));
        TrackOptionsActivity album = start(TrackOptionsActivity.class, nextStarted(TrackOptionsActivity.class));
        LibraryJobsTest.tapWhenLoaded(album, R.id.savePerformerLayout);
        assertTrue(SignedInTest.toastShows(R.string.saved));
        tap(album.findViewById(R.id.saveToTracksLayout));
        assertTrue(LibraryJobsTest.saved("tracks", "T12") && LibraryJobsTest.saved("tracks", "T13")
                && LibraryJobsTest.saved("tracks", "T14"));
    }
}
