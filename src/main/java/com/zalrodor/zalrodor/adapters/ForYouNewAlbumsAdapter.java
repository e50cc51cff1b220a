/*
 * Shows a list of playlists followed by one extra trailing card for new releases. Positions below
 * the list size bind the playlist's name and, when it has one, its cover URI. The last position
 * binds a bundled drawable and the new releases title. getPlaylistModel maps an adapter position
 * back to its playlist, which only works for positions below the list size.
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

public class ForYouNewAlbumsAdapter extends RecyclerView.Adapter<ForYouNewAlbumsViewHolder> {

    ArrayList<PlaylistModel> playlists;
    private Context context;
    private AQuery aq;

    public ForYouNewAlbumsAdapter(ArrayList<PlaylistModel> playlists,
                                            Context context) {
        this.aq = new AQuery(context);
        this.playlists = playlists;
        this.context = context;
    }

    @Override
    public ForYouNewAlbumsViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.for_you_small_item, parent, false);
        return new ForYouNewAlbumsViewHolder(v);
    }

    public PlaylistModel getPlaylistModel(int adapterPosition) {
        return playlists.get(adapterPosition);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ForYouNewAlbumsViewHolder vh, int position) {
        // With 4 playlists, getItemCount is 5: positions 0 to 3 bind playlists and position 4
        // takes the else branch.
        if (position < playlists.size()) {
            PlaylistModel playlist = playlists.get(position);

            vh.name.setText(playlist.getName());

            // A null cover skips the call, and the drawee keeps its current image.
            if(playlist.getCoverImage() != null) {
                Uri coverUri = Uri.parse(playlist.getCoverImage());
                vh.coverImage.setImageURI(coverUri);
            }
        } else {
            // Builds a res: URI whose path is the drawable's numeric id, the form Fresco uses to
            // load an app resource.
            Uri coverUri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.new_releases))
                    .build();

            vh.coverImage.setImageURI(coverUri);
            vh.name.setText(context.getString(R.string.new_releases));
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One more than the list for the trailing new releases card, so an empty list still yields
        // a single card.
        return playlists.size() + 1;
    }
}
