/*
 * Looks up the name, cover image and "updated" badge container of a time-of-day item once, for
 * reuse on each bind.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class TimeOfDayViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public SimpleDraweeView coverImage;
    public RelativeLayout updatedIcon;

    public TimeOfDayViewHolder(View view) {
        super(view);
        name = (TextView)view.findViewById(R.id.playlist_name);
        coverImage = (SimpleDraweeView)view.findViewById(R.id.playlist_cover);
        updatedIcon = (RelativeLayout)view.findViewById(R.id.updated_icon);
    }
}
