/*
 * Shows the About settings page: onCreateView only inflates the layout, while every onResume fills
 * the version label, sets up the shared nav bar and background, and installs the click listeners.
 * The nav bar back button goes back through the activity, the action button opens the menu
 * activity, and the terms and privacy buttons open fixed web pages with an ACTION_VIEW intent.
 * navBarView is used without a null check here, so it has to be set before the fragment resumes.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAboutFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(SettingsAboutFragment.class.getSimpleName());

    private View view;
    private AQuery aq;

    public SettingsAboutFragment() {
        // Required empty public constructor
    }


    @Override
    public void onActionClicked(View view)
    {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        logger.trace("onCreateView");
        view = inflater.inflate(R.layout.fragment_settings_about, container, false);
        aq = new AQuery(getActivity());
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Get current app version.
        String appVersion = "";
        try
        {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Concatenating with "" turns a null versionName into the text "null".
            appVersion = pInfo.versionName + "";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails the version stays empty, so the label shows nothing or,
            // on staging, just "s".
            logger.error("Exception while getting app versionName", e);
        }

        // Staging builds get an "s" suffix, so "2.1" becomes "2.1s".
        if (PartnerConfig.getInstance().isStagingEnabled())
            appVersion = appVersion + "s";

        aq.id(R.id.tvAppVersion).text(appVersion);

        // Listeners are set on every resume, and each call replaces the previous listener, so they
        // do not pile up.
        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });


        // link to Menu Activity Page
        navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingsAboutFragment.this.getActivity(),  MenuActivity.class);
                SettingsAboutFragment.this.getActivity().startActivity(intent);
            }
        });

        AQuery navBarQuery = new AQuery(navBarView);
        // The action text is hidden so that only the menu image shows in the action slot.
        navBarQuery.id(R.id.navBarActionText).visibility(View.GONE);

        navBarQuery.id(R.id.navBarActionImage).visibility(View.VISIBLE);
        navBarQuery.id(R.id.navBarActionImage).image(R.drawable.menu);

        navBarQuery.id(R.id.navBarTitle).text(getString(R.string.about));
        navBarQuery.id(R.id.navBarBackImage).image(R.drawable.back);
        navBarQuery.id(R.id.navBarActionButton).visibility(View.VISIBLE);
        navBarQuery.id(R.id.viewSelectorLayout).visibility(View.GONE);

        aq.id(R.id.fullscreen_content).image(R.drawable.settings_bg);
        // The background image is drawn at 15% opacity.
        aq.id(R.id.fullscreen_content).getView().setAlpha(.15f);

        aq.id(R.id.btnTerms).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Sent as ACTION_VIEW, so whichever installed app handles web links shows the
                // page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/terms/"));
                startActivity(intent);
            }
        });

        aq.id(R.id.btnPrivacy).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy-policy/"));
                startActivity(intent);
            }
        });
    }

}
