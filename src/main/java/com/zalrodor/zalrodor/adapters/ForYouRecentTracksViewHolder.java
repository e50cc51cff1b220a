/*
 * Looks up the cover drawee of one recent track item once, when the holder is created, so the
 * adapter can set its image on each bind.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class ForYouRecentTracksViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public SimpleDraweeView coverImage;

    public ForYouRecentTracksViewHolder(View v) {
        super(v);

        //Fetch view components
        coverImage = (SimpleDraweeView) v.findViewById(R.id.playlist_cover);
    }
}
