/*
 * Holds the label, check mark and clickable layout of a sound quality row for SoundQualityAdapter.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class SoundQualityViewHolder extends RecyclerView.ViewHolder {

    public TextView text;
    public ImageView check;
    public View row;

    public SoundQualityViewHolder(View itemView) {
        super(itemView);
        this.text = (TextView) itemView.findViewById(R.id.text);
        this.check = (ImageView) itemView.findViewById(R.id.check);
        // Clicks are attached to this item_layout child rather than to itemView.
        this.row = itemView.findViewById(R.id.item_layout);
    }

}
