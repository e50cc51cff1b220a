/*
 * Holds one performer row's text and background layout. The save adapter colours that layout to
 * mark saved performers.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class PerformersListSaveViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public RelativeLayout itemLayout;
    public PerformersListSaveViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
    }
}
