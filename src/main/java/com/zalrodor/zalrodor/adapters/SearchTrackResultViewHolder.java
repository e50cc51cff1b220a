/*
 * Looks up the views of one track result row once, when the holder is created, for
 * SearchTrackResultAdapter to bind. Each cast assumes search_tracks_results_row holds that id with
 * that widget type.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class SearchTrackResultViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView artistNames;
    public ImageButton playButton;
    public ImageButton moreOptionsButton;
    public LinearLayout contentContainer;
    public RelativeLayout bottomBorder;
    /**
     * Plain views whose visibility the adapter toggles from download callbacks. The adapter also
     * uses the downloading icon's tag to store the id of the track last bound to this row.
     */
    public View downloadingIcon;
    public View downloadedIcon;
    
    
    public SearchTrackResultViewHolder(View view) {
        super(view);
        name = (TextView)view.findViewById(R.id.txtTrackName);
        moreOptionsButton = (ImageButton)view.findViewById(R.id.btnPlayerOptions);
        playButton = (ImageButton)view.findViewById(R.id.btnPlayMedia);
        artistNames = (TextView)view.findViewById(R.id.txtArtistNames);
        bottomBorder = (RelativeLayout)view.findViewById(R.id.rlySearchItemBorderbottom);
        contentContainer = (LinearLayout)view.findViewById(R.id.rlyContent);
     // offline mode
        downloadedIcon = view.findViewById(R.id.downloaded_icon);
        downloadingIcon = view.findViewById(R.id.downloading_icon);
    }
}
