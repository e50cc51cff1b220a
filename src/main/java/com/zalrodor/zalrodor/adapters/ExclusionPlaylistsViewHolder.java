/*
 * Caches the name label, the cover image and the updated badge of one playlist row. The cover is a
 * Fresco SimpleDraweeView, so the adapter can load it straight from a URI with setImageURI.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class ExclusionPlaylistsViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public SimpleDraweeView coverImage;
    public RelativeLayout updatedIcon;
    public ExclusionPlaylistsViewHolder(View v) {
        super(v);
        name = (TextView) v.findViewById(R.id.playlist_name);
        coverImage = (SimpleDraweeView) v.findViewById(R.id.playlist_cover);
        updatedIcon = (RelativeLayout) v.findViewById(R.id.updated_icon);
    }
}
