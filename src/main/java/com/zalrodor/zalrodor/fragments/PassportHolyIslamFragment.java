/*
 * Shows the Holy Islam passport screen with the activity's nav bar hidden. Continue stores a list
 * holding one fixed PassportModel as saved passports and opens MenuActivity, while the
 * other-identity option swaps PassportSelectionFragment into passport_fragment. Click handlers are
 * set in onResume through an AQuery built on the activity, so they are attached again on every
 * resume.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportHolyIslamFragment extends BaseFragment {
    private final static Logger logger = LoggerFactory.getLogger(PassportHolyIslamFragment.class.getSimpleName());
    private View view;
    private AQuery aq;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        view = inflater.inflate(R.layout.fragment_passport_holy_islam, container, false);
        // aq searches the activity's view tree rather than the inflated view, which lets it reach
        // the activity's navBar.
        aq = new AQuery(getActivity());

        // The nav bar is hidden while this screen shows; PassportSelectionFragment later receives
        // it through setNavBarControl.
        aq.id(R.id.navBar).visibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handlers are attached here, not in onCreateView, because aq looks in the activity
        // and the fragment's layout is only part of that hierarchy after the fragment is added.
        aq.id(R.id.continueButton).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PassportModel> passportToSave = new ArrayList<>();
                // Builds a one-entry list from fixed values and passes it to addSavedPassports
                // before leaving for the menu.
                passportToSave.add(new PassportModel(6, 18, "Arabia", "Holy Muslim"));
                Managers.getPreferencesManager().addSavedPassports(passportToSave);
                Intent intent = new Intent(PassportHolyIslamFragment.this.getActivity(), MenuActivity.class);
                PassportHolyIslamFragment.this.getActivity().startActivity(intent);
            }
        });

        aq.id(R.id.chooseAnotherIdentityLayout).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportSelectionFragment passportSelectionFragment = new PassportSelectionFragment();
                // The replace adds no back-stack entry, so Back from the selection screen does not
                // return here.
                passportSelectionFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.passport_fragment, passportSelectionFragment)
                        .commit();
            }
        });
    }

    @Override
    public void onActionClicked(View view) { }
}
