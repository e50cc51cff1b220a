/*
 * Holds the views of one playlist card. At construction it shows either the plain drawee cover or
 * the Ken Burns cover, based on the preference. The preference is read only here, so holders
 * created before it changes keep their old visibility. PlaylistAdapter.addImagesView reads the
 * preference again on every bind.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public SimpleDraweeView coverImage;
    public KenBurnsView coverImageKB;
    public RelativeLayout playlistOptionsButton;
    public RelativeLayout updatedIcon;
    public PlaylistViewHolder(View itemView) {
        super(itemView);
        boolean isKenBurnsEnabled = Managers.getPreferencesManager().getKenBurnsSetting();
        name = (TextView)itemView.findViewById(R.id.playlist_name);
        coverImage = (SimpleDraweeView)itemView.findViewById(R.id.playlist_cover);
        coverImageKB = (KenBurnsView)itemView.findViewById(R.id.playlist_cover_kb);
        updatedIcon = (RelativeLayout) itemView.findViewById(R.id.updated_icon);
        playlistOptionsButton = (RelativeLayout)itemView.findViewById(R.id.station_options_button);

        if (isKenBurnsEnabled) {
            coverImage.setVisibility(View.GONE);
            coverImageKB.setVisibility(View.VISIBLE);
        } else {
            coverImageKB.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
        }
    }

}
