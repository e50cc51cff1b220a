/*
 * Caches the name, cover image and selection overlay views of one alarm clock cell so that binding
 * does not look them up again.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.R;

class AlarmClockViewHolder extends RecyclerView.ViewHolder {

    public TextView name;

    public SimpleDraweeView coverImage;
    public RelativeLayout coverImageOverlay;
    /**
     * Cover download running for this cell, if any; the adapter cancels it before it binds another
     * item.
     */
    public ImageDownloaderTask imgTask;

    public AlarmClockViewHolder(View itemView) {
        super(itemView);
        this.name = (TextView) itemView.findViewById(R.id.playlist_name);
        this.coverImage = (SimpleDraweeView) itemView.findViewById(R.id.playlist_cover);
        this.coverImageOverlay = (RelativeLayout) itemView.findViewById(R.id.playlist_cover_overlay);
    }
}
