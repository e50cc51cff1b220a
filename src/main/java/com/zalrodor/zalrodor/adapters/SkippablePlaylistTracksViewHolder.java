/*
 * Looks up once the views of a track result row that SkippablePlaylistTracksAdapter fills and
 * toggles on each bind.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

/**
 * The view holder which holds elements of a track item
 */
class SkippablePlaylistTracksViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageButton moreOptionsButton;
    public ImageButton playButton;
    public TextView artistNames;
    public RelativeLayout bottomBorder;
    public LinearLayout contentContainer;
    /**
     * Held as plain Views, since only their visibility is changed.
     */
    public View downloadedIcon;
    /**
     * The adapter also uses this view's tag to store the guid it was last bound for.
     */
    public View downloadingIcon;

    public SkippablePlaylistTracksViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.txtTrackName);
        moreOptionsButton = (ImageButton) itemView.findViewById(R.id.btnPlayerOptions);
        // SkippablePlaylistTracksAdapter always hides this button.
        playButton = (ImageButton) itemView.findViewById(R.id.btnPlayMedia);
        artistNames = (TextView) itemView.findViewById(R.id.txtArtistNames);
        bottomBorder = (RelativeLayout) itemView.findViewById(R.id.rlySearchItemBorderbottom);
        contentContainer = (LinearLayout) itemView.findViewById(R.id.rlyContent);
        downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
        downloadingIcon = itemView.findViewById(R.id.downloading_icon);

    }
}
