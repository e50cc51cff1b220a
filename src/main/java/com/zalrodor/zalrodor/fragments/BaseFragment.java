package com.zalrodor.zalrodor.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

/**
 * Base of the app's fragments. The hosting activity hands in its navigation bar with
 * setNavBarControl before the fragment is shown, and each fragment wires the bar's buttons itself.
 */
public abstract class BaseFragment extends ListFragment {

    /**
     * The navigation bar passed to setNavBarControl; null when none was passed.
     */
    protected View navBarView;
    protected View navBarLayout;

    public void setNavBarControl(View navBar) {
        navBarView = navBar;
        navBarLayout = navBar;
    }

    /**
     * The action button of the navigation bar.
     */
    public abstract void onActionClicked(View view);

    /**
     * The fragments inflate their own layouts, which hold no ListView, so ListFragment's lookup of
     * android.R.id.list is not run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
