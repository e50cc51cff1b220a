/*
 * Looks up the views of one search result row once, when the holder is created, so
 * SearchResultAdapter can bind them without searching again. Each cast assumes search_results_row
 * holds that id with that widget type; a mismatch throws ClassCastException here.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class SearchResultViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView type;
    public SimpleDraweeView coverImage;
    public ImageView playButton;
    public ImageView moreOptionsButton;
    public RelativeLayout textContent;
    public RelativeLayout bottomBorder;

    public SearchResultViewHolder(View view) {
        super(view);
        name = (TextView)view.findViewById(R.id.txtName);
        type = (TextView)view.findViewById(R.id.txtType);
        coverImage = (SimpleDraweeView)view.findViewById(R.id.imvCoverImage);
        moreOptionsButton = (ImageView)view.findViewById(R.id.btnPlayerOptions);
        playButton = (ImageView)view.findViewById(R.id.btnPlayMedia);
        textContent = (RelativeLayout)view.findViewById(R.id.rlyContainer);
        bottomBorder = (RelativeLayout)view.findViewById(R.id.rlySearchItemBorderbottom);
		
    }
}
