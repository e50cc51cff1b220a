/*
 * Holds the title and cover views of one small item for the new albums adapter, looked up once
 * when the holder is created.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class ForYouNewAlbumsViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public SimpleDraweeView coverImage;

    public ForYouNewAlbumsViewHolder(View v) {
        super(v);

        //Fetch view components
        name = (TextView) v.findViewById(R.id.playlist_name);
        coverImage = (SimpleDraweeView) v.findViewById(R.id.playlist_cover);
    }
}
