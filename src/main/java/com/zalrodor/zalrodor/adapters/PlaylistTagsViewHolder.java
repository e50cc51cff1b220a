/*
 * Looks up the label, the check icon and the clickable row of one tag item once, when the item
 * view is inflated.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class PlaylistTagsViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public ImageView addButton;
    public RelativeLayout rowLayout;

    public PlaylistTagsViewHolder(View itemView) {
        super(itemView);
        text = (TextView)itemView.findViewById(R.id.text);
        addButton = (ImageView)itemView.findViewById(R.id.addButton);
        rowLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
    }
}
