/*
 * Caches the title and detail text views of one permission row.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class FBPermissionsViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView description;
    public FBPermissionsViewHolder(View v) {
        super(v);
        title = (TextView) v.findViewById(R.id.fb_permission_title);
        description = (TextView) v.findViewById(R.id.fb_permission_detail);
    }
}
