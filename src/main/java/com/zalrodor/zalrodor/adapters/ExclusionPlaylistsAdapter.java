/*
 * Shows playlists as small rows with a name, a cover image loaded from a URI string and an updated
 * badge. getPlaylistModel lets callers map a clicked position back to its model. The context is
 * used only to create the AQuery instance.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class ExclusionPlaylistsAdapter extends RecyclerView.Adapter<ExclusionPlaylistsViewHolder> {

    private AQuery aq = null;
    ArrayList<PlaylistModel> playlists;
    public ExclusionPlaylistsAdapter(ArrayList<PlaylistModel> playlists, Context context) {
        aq = new AQuery(context);
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public PlaylistModel getPlaylistModel(int position) {
        return playlists.get(position);
    }

    @Override
    public void onBindViewHolder(ExclusionPlaylistsViewHolder holder, int position) {
        PlaylistModel model = playlists.get(position);
        holder.name.setText(model.getName());

        // The cover is set only when the model has a cover string; otherwise this bind leaves the
        // image view as it is.
        if(model.getCoverImage() != null) {
            Uri uri = Uri.parse(model.getCoverImage());
            holder.coverImage.setImageURI(uri);
        }
        // The badge is set explicitly both ways so a recycled row does not keep it from another
        // playlist.
        if(model.getUpdatedStatus())
            holder.updatedIcon.setVisibility(View.VISIBLE);
        else
            holder.updatedIcon.setVisibility(View.GONE);
    }

    @Override
    public ExclusionPlaylistsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.for_you_small_item, parent, false);
        return new ExclusionPlaylistsViewHolder(itemView);
    }
}
