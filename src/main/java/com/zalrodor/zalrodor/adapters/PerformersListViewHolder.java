/*
 * Holds the single text view that shows a performer's name in the search-linked list.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class PerformersListViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public PerformersListViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
    }
}
