/*
 * Shows the passport screen, choosing one of three fragments at creation: a selection fragment
 * when the saved passport ID string is empty, otherwise a list fragment or, when the stored
 * country code is in the passport manager's country list, PassportHolyIslamFragment. When the
 * selection is opened from Browse or For You, it also shows a matching personalization banner and
 * posts an analytics event. Back only goes back when passports are saved; otherwise it brings the
 * menu forward.
 */
package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.BaseFragment;
import com.zalrodor.zalrodor.fragments.PassportHolyIslamFragment;
import com.zalrodor.zalrodor.fragments.PassportListFragment;
import com.zalrodor.zalrodor.fragments.PassportSelectionFragment;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(PassportActivity.class.getSimpleName());

    AQuery aq;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);
        aq = new AQuery(this);
        aq.hardwareAccelerated11();

        // A second AQuery scoped to the nav bar view, so the ids below are looked up inside it;
        // the action text is hidden and the title is set before any branch runs.
        AQuery navbar = new AQuery(findViewById(R.id.navBar));
        navbar.id(R.id.navBarActionText).visibility(View.GONE);
        navbar.id(R.id.navBarTitle).text(getString(R.string.passport));
        // no saved passports: show the selection, personalized when opened from Browse or For You
        if (Managers.getPreferencesManager().getSavedPassportsIDsString().equals("")){
            PassportSelectionFragment passportSelectionFragment = new PassportSelectionFragment();
            passportSelectionFragment.setNavBarControl(findViewById(R.id.navBar));
            getSupportFragmentManager().beginTransaction().replace(R.id.passport_fragment, passportSelectionFragment).commit();

            // Only the exact values "BrowseActivity" and "ForYouActivity" change anything; any
            // other fromActivity value shows the plain selection. In both cases the banner takes
            // the place of the nav bar title, which is cleared.
            if (getIntent().hasExtra("fromActivity")) {
                if (getIntent().getExtras().getString("fromActivity").equals("BrowseActivity")) {
                    aq.id(R.id.personalizeLayout).visibility(View.VISIBLE);
                    aq.id(R.id.personalizeIconImage).image(R.drawable.browse);
                    aq.id(R.id.personalizeIconText).text(getString(R.string.browse));
                    aq.id(R.id.personalizeText).text(getString(R.string.personalize_your_browsing_experience));

                    navbar.id(R.id.navBarTitle).text("");

                    // Posted from onCreate, so each time the activity is created from Browse,
                    // including a recreation, the event is posted again.
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_CLICKED, ActionAnalyticsModel.TARGET_BUTTON, "PASSPORT_FROM_BROWSE"), 0);
                }
                else if (getIntent().getExtras().getString("fromActivity").equals("ForYouActivity")) {
                    aq.id(R.id.personalizeLayout).visibility(View.VISIBLE);
                    aq.id(R.id.personalizeIconImage).image(R.drawable.for_you);
                    aq.id(R.id.personalizeIconText).text(getString(R.string.for_you));
                    aq.id(R.id.personalizeText).text(getString(R.string.personalize_your_for_you_experience));

                    navbar.id(R.id.navBarTitle).text("");

                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_CLICKED, ActionAnalyticsModel.TARGET_BUTTON,
                            "PASSPORT_FROM_FORYOU"), 0);
                }
            }
        }
        else {
            BaseFragment fragment;
            if (!checkHolyIslamCountry())
            {
                fragment = new PassportListFragment();
                ((PassportListFragment) fragment).setNavBarControl(findViewById(R.id.navBar));
            }
            else
            {
                fragment = new PassportHolyIslamFragment();
                ((PassportHolyIslamFragment) fragment).setNavBarControl(findViewById(R.id.navBar));
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.passport_fragment, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Managers.getAnalyticsManager().trackScreen("Passport Screen");
        checkSneakPeek();
    }

    @Override
    public void onBackPressed() {
        // Tests the size of the saved-passport list; with at least one saved, the normal back
        // behaviour finishes this activity.
        if (Managers.getPreferencesManager().getSavedPassports().size()>0) {
            super.onBackPressed();
        }
        else // no passport saved yet, so bring the menu to the front instead
        {
            Intent intent = new Intent(this, MenuActivity.class);
            // REORDER_TO_FRONT brings an existing MenuActivity instance forward instead of
            // creating a new one; this activity is not finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Delegates to onBackPressed so the saved-passport check applies to this click handler too.
     */
    public void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Returns true only when the manager's country list is non-empty and contains the stored
     * country code; for example, stored code "XX" with list ["XX","YY"] gives true, and an empty
     * list gives false.
     */
    private boolean checkHolyIslamCountry() {

        String countryCode = Managers.getPreferencesManager().getCountryCode();

        ArrayList<String> holyIslamCountries = Managers.getPassportManager().getHolyIslamCountries();
        if (holyIslamCountries.size()>0 && holyIslamCountries.contains(countryCode)) {
            return true;
        }
        else
            return false;
    }
}
