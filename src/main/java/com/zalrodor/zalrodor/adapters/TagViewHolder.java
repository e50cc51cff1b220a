/*
 * Holds the name and the two alternative cover views of a tag card. Only one cover view is
 * visible, chosen from the Ken Burns preference when the holder is created.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

class TagViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public SimpleDraweeView coverImage;
    KenBurnsView kenBurnsView;
    public TagViewHolder(View view) {
        super(view);

        // The preference is read once here, so a holder keeps its visibility choice for as long as
        // it is reused.
        boolean kenBurns = Managers.getPreferencesManager().getKenBurnsSetting();


        name = (TextView)view.findViewById(R.id.playlist_name);
        coverImage = (SimpleDraweeView)view.findViewById(R.id.playlist_cover);
        kenBurnsView = (KenBurnsView) view.findViewById(R.id.playlist_cover_kb);

        if (kenBurns) {
            coverImage.setVisibility(View.GONE);
            kenBurnsView.setVisibility(View.VISIBLE);
        } else {
            kenBurnsView.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
        }

    }
}
