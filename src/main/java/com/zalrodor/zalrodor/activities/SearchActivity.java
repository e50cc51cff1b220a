/*
 * Hosts the search screen and, from an int stored under SEARCH_VIEW in the launching intent's
 * extras, picks whether the search fragment slot shows the main search, a release page or an
 * artist page. onCreate builds that fragment, gives it the nav bar view and any id copied from the
 * extras, and commits it into R.id.search_fragment. While a SearchMainFragment is present,
 * onBackPressed switches between the recent-searches and results containers instead of leaving at
 * once. The fragment's static last search term is cleared when the screen is left from the recent
 * list or through the menu button.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.SearchArtistFragment;
import com.zalrodor.zalrodor.fragments.SearchMainFragment;
import com.zalrodor.zalrodor.fragments.SearchReleaseFragment;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Search activity.
 */
public class SearchActivity extends BaseActivity {

    private final static org.slf4j.Logger logger = LoggerFactory.getLogger(SearchActivity.class.getSimpleName());

    /**
     * Extra key whose int value picks the fragment; a missing key or an unknown value ends at the
     * main search view.
     */
    public static final String SEARCH_VIEW = "SEARCH_VIEW";
    public static final int KEY_SEARCH_MAIN = 0;
    public static final int KEY_ALBUM = 1;
    public static final int KEY_ARTIST = 2;

    /**
     * Instance of AQuery
     */
    AQuery query;

    /**
     * Back Button clicked.
     *
     * @param view
     */
    public void onBackClicked(View view) {
        finish();
    }

    /**
     * Back button pressed by the user
     */
    @Override
    public void onBackPressed() {

        boolean fragmentPopped = false;

        // With no fragment list, fragmentPopped stays false and the default back handling runs.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (fragList != null) {
            for (Fragment fragment : fragList) {
                if (fragment instanceof SearchMainFragment) {
                    // The press is handled here only when the recent-searches container exists;
                    // otherwise fragmentPopped stays false and the default back handling runs.
                    if (query.id(R.id.rlySearchRecentContainer) != null && query.id(R.id.rlySearchRecentContainer).getView() != null) {
                        // With the recent list on screen, back leaves the activity and wipes the
                        // fragment's last search term.
                        if (query.id(R.id.rlySearchRecentContainer).getView().getVisibility() == View.VISIBLE) {
                            finish();
                            ((SearchMainFragment)fragment).strLastUsedSearchTerm = "";
                        } else {
                            // With results on screen and no saved recent searches, the default
                            // back handling runs; otherwise the recent list is rebuilt and the
                            // results container hidden, so the user stays on this screen.
                            if (Managers.getPreferencesManager().getSearchRecentSearches().isEmpty()) {
                                super.onBackPressed();
                            } else {
                                ((SearchMainFragment)fragment).populateRecentSearch(false);
                                query.id(R.id.rlySearchResultsContainer).getView().setVisibility(View.GONE);
                            }
                        }

                        fragmentPopped = true;
                    }
                }
            }
        }
        if (!fragmentPopped) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        query = new AQuery(this);
        query.hardwareAccelerated11();

        FragmentTransaction fragmentTransaction;

        SearchMainFragment searchMainFragment;
        SearchReleaseFragment searchReleaseFragment;
        SearchArtistFragment searchArtistFragment;

        Bundle bundle;

        Bundle extras = getIntent().getExtras();

        // getInt returns 0 for a missing key, which is KEY_SEARCH_MAIN; mode can differ from it
        // only after extras were read, so the album and artist branches never see null extras.
        int mode = KEY_SEARCH_MAIN;

        if (extras != null) {
            mode = extras.getInt(SEARCH_VIEW);
        }

        switch(mode) {
            case KEY_ALBUM:
                searchReleaseFragment = new SearchReleaseFragment();
                bundle = new Bundle();
                // The release fragment gets the id under "album_guid", copied from ALBUM_GUID; the
                // artist branch uses a different key pair.
                bundle.putString("album_guid", extras.getString("ALBUM_GUID"));
                searchReleaseFragment.setArguments(bundle);
                searchReleaseFragment.setNavBarControl(findViewById(R.id.navBar));

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, searchReleaseFragment);
                break;

            case KEY_ARTIST:
                searchArtistFragment = new SearchArtistFragment();
                bundle = new Bundle();
                bundle.putString("KEY_ARTIST_GUID", extras.getString("ARTIST_GUID"));
                searchArtistFragment.setArguments(bundle);
                searchArtistFragment.setNavBarControl(findViewById(R.id.navBar));

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, searchArtistFragment);
                break;
            // Any mode other than 1 or 2, including 0, shows the main search fragment.
            default:
                // Manually show 'SearchMainFragment'
                searchMainFragment = new SearchMainFragment();
                searchMainFragment.setNavBarControl(findViewById(R.id.navBar));

                fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, searchMainFragment);
                break;
        }

        // Every branch assigns the transaction, so exactly one fragment replaces whatever the
        // container held.
        fragmentTransaction.commit();

    }

    /**
     * On hamburger menu clicked.
     *
     * @param view
     */
    public void onMenuClicked(View view) {
        // The field is static, so it is cleared through the class name before the activity closes.
        SearchMainFragment.strLastUsedSearchTerm = "";
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Managers.getAnalyticsManager().trackScreen("Search Screen");
        Managers.getPreferencesManager().setMenuDrawerOpen(true);
        checkSneakPeek();
    }

}
