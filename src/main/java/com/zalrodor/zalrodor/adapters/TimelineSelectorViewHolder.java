/*
 * Holds the single label view of a timeline selector item.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class TimelineSelectorViewHolder extends RecyclerView.ViewHolder {
    public TextView text;

    public TimelineSelectorViewHolder(View view) {
        super(view);
        text = (TextView)view.findViewById(R.id.timelineSelectorText);
    }
}
