/*
 * Shows the user's saved passports in a list and lets them add another or leave the screen.
 * onCreate fetches the ready-partner list only when preferences hold none, caches the result, and
 * reports network or sneak-peek state to the host activity. onCreateView inflates the layout and
 * records the host activity. onResume rebuilds the list adapter from the saved passports, wires
 * the done button, and sets up the shared nav bar when one is attached. The nav bar's action
 * button swaps in a selection fragment on the back stack, and returning re-runs onResume.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PassportManager;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.adapters.PassportListAdapter;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportListFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(PassportListFragment.class.getSimpleName());
    private View view;
    private AQuery aq;
    /**
     * Set in onCreateView; the listener callbacks below go through it.
     */
    BaseActivity hostActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty cached list both trigger the request; once a non-empty list is stored,
        // later creations of this fragment skip the network call.
        if( Managers.getPreferencesManager().getReadyPartners() == null || Managers.getPreferencesManager().getReadyPartners().size() <= 0) {

            Managers.getPassportManager().getReadyPartners(new PassportManager.ReadyPartnerResponseListener() {
                @Override
                public void onReadyPartnerResponseListenerSuccess(ArrayList<Integer> partners) {
                    // Persisting the list here is what lets the check above skip the request next
                    // time.
                    Managers.getPreferencesManager().setReadyPartners(partners);
                    hostActivity.setNetworkStatus(true);
                }

                @Override
                public void networkUnavailable() {
                    hostActivity.setNetworkStatus(false);
                }

                @Override
                public void onReadyPartnerResponseListenerFailure(String errorMessage) {
                    logger.error("Ready partners request failed: {}", errorMessage);
                }

                @Override
                public void onSneakPeekExpired() {
                    hostActivity.sneakPeekExpired();
                }
            }, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        this.view = inflater.inflate(R.layout.fragment_passport_list, container, false);
        // The AQuery is built over the activity, so its id lookups search the whole activity view
        // hierarchy; they are only used from onResume, when this view is attached.
        this.aq=new AQuery(getActivity());
        hostActivity = (BaseActivity) getActivity();
        return this.view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        this.aq.id(R.id.personalizeLayout).visibility(View.GONE);
        RecyclerView passportRecyclerView = (RecyclerView) this.aq.id(R.id.passportListView).getView();
        passportRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is built on every resume from the current saved passports, so passports
        // added in the selection fragment show up after returning from it.
        passportRecyclerView.setAdapter(new PassportListAdapter( Managers.getPreferencesManager().getSavedPassports(), getActivity()));

        this.aq.id(R.id.btnPassportDone).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the values "BrowseActivity" and "ForYouActivity" start an activity; no
                // extra, or any other value, just finishes this screen.
                if(getActivity().getIntent().hasExtra("fromActivity")){
                    if(getActivity().getIntent().getExtras().getString("fromActivity").equals("BrowseActivity")){
                        Intent intent = new Intent(getActivity(), BrowseActivity.class);
                        startActivity(intent);
                    }else if(getActivity().getIntent().getExtras().getString("fromActivity").equals("ForYouActivity")){
                        Intent intent = new Intent(getActivity(), ForYouActivity.class);
                        startActivity(intent);
                    }
                }
                // Runs in every branch, after any target activity has been started.
                getActivity().finish();
            }
        });
        // The nav bar is set up only when the hosting code has given this fragment one.
        if(navBarView != null) {

            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportSelectionFragment passportSelectionFragment = new PassportSelectionFragment();
                    // The new fragment gets the activity's nav bar so it can set up the bar for
                    // itself.
                    passportSelectionFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    // Adding to the back stack lets back return to this list, where onResume
                    // rebuilds the adapter and sets the nav bar back up.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.passport_fragment, passportSelectionFragment).addToBackStack("plf").commit();
                }
            });
            //Initialize the  Nav bar
            AQuery navBarAquery = new AQuery(navBarView);
            // The action slot shows the add icon instead of text.
            navBarAquery.id(R.id.navBarActionText).visibility(View.GONE);
            navBarAquery.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBarAquery.id(R.id.navBarActionImage).image(R.drawable.add);
            navBarAquery.id(R.id.navBarTitle).text(getString(R.string.user_profile));
            navBarAquery.id(R.id.navBarBackImage).image(R.drawable.back);
            navBarAquery.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBarAquery.id(R.id.viewSelectorLayout).visibility(View.GONE);
        }

    }

    @Override
    public void onActionClicked(View view) {

    }
}
