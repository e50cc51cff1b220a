/*
 * Shows timeline option labels in a RecyclerView and marks as selected the item whose index
 * matches the home view manager's current timeline position. Selection is recomputed on every
 * bind. A one-time flag also forces index 0 to appear selected the first time it is bound.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

public class TimelineSelectorAdapter extends RecyclerView.Adapter<TimelineSelectorViewHolder> {
    @Override
    public int getItemCount() {
        return items.length;
    }

    String[] items;
    private AQuery aq;
    private boolean init = true;

    public TimelineSelectorAdapter(String[] items, Context context) {
        aq = new AQuery(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(TimelineSelectorViewHolder holder, final int index) {

        holder.text.setText(items[index]);

        // Each bind sets selected to either true or false, so a recycled view never keeps the
        // state of its previous position.
        if (index == Managers.getHomeViewManager().getCurrentTimelinePosition()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        // the first item starts out selected on the first bind
        if (index == 0 && init) {
            // Because init is cleared here, this override applies once per adapter instance; later
            // binds of index 0 follow only the stored position.
            holder.itemView.setSelected(true);
            init = false;
        }

    }

    @Override
    public TimelineSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_selector_item, parent, false);
        return new TimelineSelectorViewHolder(view);
    }
}
