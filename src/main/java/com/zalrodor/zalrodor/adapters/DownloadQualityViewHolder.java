/*
 * Caches the label, the check mark and the clickable row of one quality item. The row is kept as a
 * plain View because only a click listener is set on it.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class DownloadQualityViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public View row;
    public ImageView check;
    public DownloadQualityViewHolder(View v) {
        super(v);
        text = (TextView) v.findViewById(R.id.text);
        check = (ImageView) v.findViewById(R.id.check);
        row = v.findViewById(R.id.item_layout);
    }
}
