/*
 * Lists the playlists of a time-of-day model, plus one extra "browse" tile after the last
 * playlist. Positions below the playlist count show that playlist's name, cover and updated badge.
 * The final position shows a bundled frame image and the localized browse label.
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
import com.zalrodor.components.models.TimeOfDayModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class TimeOfDayAdapter extends RecyclerView.Adapter<TimeOfDayViewHolder> {
    ArrayList<PlaylistModel> playlists;

    @Override
    public int getItemCount() {
        // one extra trailing item for browsing
        return playlists.size() + 1;
    }

    private AQuery aq;
    private Context context;

    /**
     * Valid only for playlist positions; the browse position, equal to the list size, is out of
     * range.
     */
    public PlaylistModel getPlaylistModel(int index) {
        return playlists.get(index);
    }

    public TimeOfDayAdapter(TimeOfDayModel timeOfDayModel, Context context) {
        aq = new AQuery(context);
        this.playlists = timeOfDayModel.getPlaylists();
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TimeOfDayViewHolder holder, int index) {
        if (index < playlists.size()) {
            final PlaylistModel playlistModel = playlists.get(index);
            holder.name.setText(playlistModel.getName());

            String coverImage = playlistModel.getCoverImage();

            // With a null cover, no URI is set, so the view keeps whatever it last displayed.
            if (coverImage != null) {
                Uri imageUri = Uri.parse(coverImage);
                holder.coverImage.setImageURI(imageUri);
            }

            if (playlistModel.getUpdatedStatus()) {
                holder.updatedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.updatedIcon.setVisibility(View.GONE);
            }
        } else {
            // Builds a "res" scheme URI whose path is the drawable's resource id, so the same
            // image view can load a bundled resource.
            Uri imageUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.browse_frame)).build();
            holder.coverImage.setImageURI(imageUri);

            holder.name.setText(context.getString(R.string.browse));

            holder.updatedIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public TimeOfDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_of_day_item, parent, false);
        return new TimeOfDayViewHolder(view);
    }
}
