/*
 * Caches the title, cover and overlay views of one small item, so the discover adapter can set
 * them on each bind without looking them up again.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class ForYouDiscoverViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public SimpleDraweeView coverImage;
    public ImageView coverImageOverlay;

    public ForYouDiscoverViewHolder(View v) {
        super(v);

        //Fetch view components
        name = (TextView) v.findViewById(R.id.playlist_name);
        // The cover is a Fresco drawee, so the adapter only hands it a URI and the library loads
        // the image.
        coverImage = (SimpleDraweeView) v.findViewById(R.id.playlist_cover);
        coverImageOverlay = (ImageView) v.findViewById(R.id.playlist_cover_overlay);
    }
}
