package com.zalrodor.zalrodor.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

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
     * Puts a swiped row back in place while its model is still listed: the adapter is set on the
     * list again and the row bound anew. The saved lists call this when a delete fails or finds no
     * connection.
     */
    protected static void restoreRow(List<?> models, Object model, DragListView listView, DragItemAdapter<?, ?> adapter) {
        int index = models.indexOf(model);
        if (index >= 0) {
            listView.setAdapter(adapter, true);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * The fragments inflate their own layouts, which hold no ListView, so ListFragment's lookup of
     * android.R.id.list is not run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
