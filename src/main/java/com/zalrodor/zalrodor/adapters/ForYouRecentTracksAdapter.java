/*
 * Shows one cover per track using the recent track item layout. Unlike the other small adapters,
 * it adds no trailing card and binds no text. getTrackModel returns the track at an adapter
 * position.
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

public class ForYouRecentTracksAdapter extends RecyclerView.Adapter<ForYouRecentTracksViewHolder> {

    ArrayList<TrackModel> tracks;
    private AQuery aq;

    public ForYouRecentTracksAdapter(ArrayList<TrackModel> tracks,
                                  Context context) {
        this.aq = new AQuery(context);
        this.tracks = tracks;
    }

    @Override
    public ForYouRecentTracksViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_of_day_recent_track_item, parent, false);
        return new ForYouRecentTracksViewHolder(v);
    }

    public TrackModel getTrackModel(int adapterPosition) {
        return tracks.get(adapterPosition);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ForYouRecentTracksViewHolder vh, int position) {
        // Positions index tracks directly, which holds because getItemCount is exactly
        // tracks.size().
        TrackModel track = tracks.get(position);

        // Only the cover is bound; a track with a null cover leaves the drawee as it was.
        if(track.getCoverImage() != null) {
            Uri coverUri = Uri.parse(track.getCoverImage());
            vh.coverImage.setImageURI(coverUri);
        }
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // No extra card, so an empty list shows nothing.
        return tracks.size();
    }
}
