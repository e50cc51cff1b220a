/*
 * Media settings screen. Each time the fragment resumes, it sets four switches from stored
 * preferences and from the offline-mode manager, and gives each switch a listener that writes
 * every toggle straight back. It also sets up the navigation bar: back, a menu button that opens
 * MenuActivity, and the title. It then fills two lists with low/high quality choices through their
 * adapters. onCreateView must run before onResume, because onResume uses the AQuery field set
 * there.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.RecentTrackManager;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.DownloadQualityAdapter;
import com.zalrodor.zalrodor.adapters.SoundQualityAdapter;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings fragment
 *
 */
public class SettingsMediaFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(SettingsMediaFragment.class.getSimpleName());

    /**
     * Both fields are assigned in onCreateView and read in onResume; reading them earlier would
     * hit null.
     */
    private View view;
    private AQuery aq;

    /**
     * Only delegates to the superclass, like onDetach below; no extra state is attached or
     * released.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        logger.trace("onCreateView");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing true would try to add it twice.
        view = inflater.inflate(R.layout.fragment_settings_media, container, false);
        // Built on the activity, so aq.id lookups search the whole activity hierarchy, which holds
        // the fragment view once it is attached by onResume.
        aq = new AQuery(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        // Each switch is checked before its new listener is set. On a later resume the previous
        // listener is still attached during setChecked, so it just writes the stored value back
        // unchanged.
        super.onResume();

        ((Switch) aq.id(R.id.swKenBurnsSetting).getView()).setChecked(Managers.getPreferencesManager().getKenBurnsSetting());
        ((Switch) aq.id(R.id.swKenBurnsSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the toggle at once; there is no separate save step on leaving the screen.
                Managers.getPreferencesManager().setKenBurnsSetting(isChecked);
            }
        });

        ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setChecked(Managers.getOfflineModeManager().isForcedOfflineModeEnabled());
        ((Switch) aq.id(R.id.swOfflineModeSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Offline mode goes to the offline-mode manager rather than the preferences
                // manager, like the value read just above.
                Managers.getOfflineModeManager().setForcedOfflineModeEnabled(isChecked);
            }
        });

        ((Switch) aq.id(R.id.swDownloadCellularSetting).getView()).setChecked(Managers.getPreferencesManager().isDownloadUsingCellular());
        ((Switch) aq.id(R.id.swDownloadCellularSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Managers.getPreferencesManager().setDownloadUsingCellular(isChecked);
            }
        });


        // resume-last-played is stored as 2 when enabled and 1 when disabled
        ((Switch) aq.id(R.id.swResumeLastPlayedSetting).getView()).setChecked(Managers.getPreferencesManager().getResumeLastPlayed() == RecentTrackManager.RESUME_LAST_PLAYED_YES);
        ((Switch) aq.id(R.id.swResumeLastPlayedSetting).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps the boolean back to the stored constants, so reading and writing stay
                // symmetric with the comparison above.
                Managers.getPreferencesManager().setResumeLastPlayed(isChecked?RecentTrackManager.RESUME_LAST_PLAYED_YES:RecentTrackManager.RESUME_LAST_PLAYED_NO);
            }
        });


        // navBarView is a shared bar, so its listeners are replaced on every resume to point at
        // this fragment's activity.
        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new MenuActivity on top of the current one.
                Intent menu = new Intent(getActivity(), MenuActivity.class);
                getActivity().startActivity(menu);
            }
        });


        AQuery navBarAQ = new AQuery(navBarView);
        // The action slot shows the menu image and hides its text label.
        navBarAQ.id(R.id.navBarActionText).visibility(View.GONE);
        navBarAQ.id(R.id.navBarActionImage).visibility(View.VISIBLE);
        navBarAQ.id(R.id.navBarActionImage).image(R.drawable.menu);
        navBarAQ.id(R.id.navBarTitle).text(getString(R.string.media));
        navBarAQ.id(R.id.navBarBackImage).image(R.drawable.back);
        navBarAQ.id(R.id.navBarActionButton).visibility(View.VISIBLE);
        // The view selector is hidden because this screen has nothing to switch between.
        navBarAQ.id(R.id.viewSelectorLayout).visibility(View.GONE);


        aq.id(R.id.fullscreen_content).image(R.drawable.settings_bg);
        // The background image is drawn at 15% opacity.
        aq.id(R.id.fullscreen_content).getView().setAlpha(0.15f);

        RecyclerView preferredSoundQualityByCellularView = (RecyclerView) aq.id(R.id.soundQualityView).getView();
        preferredSoundQualityByCellularView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both lists hold the same two labels, low first and high second. A new adapter and list
        // are built on every resume.
        ArrayList<String> cellularSoundQuality = new ArrayList<String>();
        cellularSoundQuality.add(getString(R.string.low));
        cellularSoundQuality.add(getString(R.string.high));
        preferredSoundQualityByCellularView.setAdapter(new SoundQualityAdapter(cellularSoundQuality, getActivity()));

        RecyclerView preferredDownloadQualityByCellularView = (RecyclerView) aq.id(R.id.downloadQualityView).getView();
        preferredDownloadQualityByCellularView.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<String> cellularDownloadQuality = new ArrayList<String>();
        cellularDownloadQuality.add(getString(R.string.low));
        cellularDownloadQuality.add(getString(R.string.high));
        preferredDownloadQualityByCellularView.setAdapter(new DownloadQualityAdapter(cellularDownloadQuality, getActivity()));
    }

    /**
     * Left empty; the action button is handled by the click listener set in onResume.
     */
    @Override
    public void onActionClicked(View actionClicked) {

    }

}
