/*
 * Shows a list of tracks with one extra card after them that leads to new tracks. A position
 * inside the list binds that track's name and, if present, its cover URI. The final position binds
 * the bundled new tracks drawable through a res-scheme URI and the new tracks title. getTrackModel
 * returns the track at an adapter position, and only positions below the list size are valid.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class ForYouNewTracksAdapter extends RecyclerView.Adapter<ForYouNewTracksViewHolder> {

    ArrayList<TrackModel> tracks;
    private Context context;
    private AQuery aq;

    public ForYouNewTracksAdapter(ArrayList<TrackModel> tracks,
                                  Context context) {
        this.aq = new AQuery(context);
        this.tracks = tracks;
        this.context = context;
    }

    @Override
    public ForYouNewTracksViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.for_you_small_item, parent, false);
        return new ForYouNewTracksViewHolder(v);
    }

    public TrackModel getTrackModel(int adapterPosition) {
        return tracks.get(adapterPosition);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ForYouNewTracksViewHolder vh, int position) {
        // Example: with 2 tracks there are 3 positions; positions 0 and 1 are tracks and position
        // 2 is the new tracks card.
        if (position < tracks.size()) {
            TrackModel track = tracks.get(position);

            vh.name.setText(track.getName());

            // When the track has no cover URI, the drawee is left unchanged.
            if(track.getCoverImage() != null) {
                Uri coverUri = Uri.parse(track.getCoverImage());
                vh.coverImage.setImageURI(coverUri);
            }
        } else {
            // The URI path is the drawable's resource id as text under the res scheme, which
            // Fresco resolves to the bundled image.
            Uri coverUri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.new_tracks))
                    .build();

            vh.coverImage.setImageURI(coverUri);
            vh.name.setText(context.getString(R.string.new_tracks));
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Adds one slot for the trailing card, so the count is at least 1 even with no tracks.
        return tracks.size() + 1;
    }
}
