/*
 * Holds one passport row's region label, identity label and remove button, looked up once when the
 * row view is created.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class PassportListViewHolder extends RecyclerView.ViewHolder {
    public TextView region;
    public TextView identity;
    public ImageView removeButton;
    public PassportListViewHolder(View itemView) {
        super(itemView);
        region = (TextView) itemView.findViewById(R.id.regionText);
        identity = (TextView) itemView.findViewById(R.id.identityText);
        removeButton = (ImageView) itemView.findViewById(R.id.removeButton);
    }
}
