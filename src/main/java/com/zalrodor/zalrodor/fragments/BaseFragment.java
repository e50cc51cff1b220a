package com.zalrodor.zalrodor.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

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
     * Gives each row its position as its id again and binds every row anew. The saved lists use a
     * row's id as its index into their model list, so they call this after removing a row there.
     */
    protected static void renumberRows(List<Pair<Long, String>> rows, RecyclerView.Adapter adapter) {
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, new Pair<>((long) i, rows.get(i).second));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The fragments inflate their own layouts, which hold no ListView, so ListFragment's lookup of
     * android.R.id.list is not run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
