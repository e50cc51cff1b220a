/*
 * Holds the views of one track row, looked up once when the holder is created so binding does not
 * repeat findViewById. The casts require the layout's border to be a RelativeLayout, its content a
 * LinearLayout and its buttons ImageButtons, or construction throws ClassCastException. The two
 * download icons are kept as plain Views because only their visibility and tag are touched.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.zalrodor.R;

class DiscoverWeeklyPlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView artistNames;
    public ImageButton moreOptionsButton;
    public ImageButton playButton;
    public RelativeLayout bottomBorder;
    public LinearLayout contentContainer;
    public View downloadedIcon;
    public View downloadingIcon;
    public DiscoverWeeklyPlaylistViewHolder(View v) {
        super(v);
        name = (TextView) v.findViewById(R.id.txtTrackName);
        moreOptionsButton = (ImageButton) v.findViewById(R.id.btnPlayerOptions);
        playButton = (ImageButton) v.findViewById(R.id.btnPlayMedia);
        artistNames = (TextView) v.findViewById(R.id.txtArtistNames);
        bottomBorder = (RelativeLayout) v.findViewById(R.id.rlySearchItemBorderbottom);
        contentContainer = (LinearLayout) v.findViewById(R.id.rlyContent);
        downloadedIcon = v.findViewById(R.id.downloaded_icon);
        downloadingIcon = v.findViewById(R.id.downloading_icon);
    }
}
