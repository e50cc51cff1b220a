/*
 * Holds the label, the check image and the tappable row layout of one tag entry, all found once at
 * construction. The casts need addButton to be an ImageView and item_layout a RelativeLayout.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class EditPlaylistTagsViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public ImageView addButton;
    public RelativeLayout rowLayout;
    public EditPlaylistTagsViewHolder(View v) {
        super(v);
        text = (TextView) v.findViewById(R.id.text);
        addButton = (ImageView) v.findViewById(R.id.addButton);
        rowLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
    }
}
