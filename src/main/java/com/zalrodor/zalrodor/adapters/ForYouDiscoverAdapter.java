/*
 * Shows a fixed row of three cards, all inflated from the same small item layout and bound by
 * position rather than from a data list. Positions 0, 1 and 2 get the plays, likes and saves
 * titles, and positions 1 and 2 also get their own overlay drawables. Every card shows the same
 * cover, the profile image URI stored by the preferences manager.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

public class ForYouDiscoverAdapter extends RecyclerView.Adapter<ForYouDiscoverViewHolder> {


    private AQuery aq;
    private Context context;

    public ForYouDiscoverAdapter(Context context) {
        this.aq = new AQuery(context);
        this.context = context;
    }

    @Override
    public ForYouDiscoverViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.for_you_small_item, parent, false);
        return new ForYouDiscoverViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ForYouDiscoverViewHolder vh, int position) {
        String playlistName = "";

        // Maps position to title and overlay; getItemCount keeps positions within 0 to 2, so the
        // default branch is not reached.
        switch(position) {
            case 0:
                playlistName = context.getString(R.string.your_plays);
                vh.coverImageOverlay.setImageResource(-1);
                break;
            case 1:
                playlistName = context.getString(R.string.your_likes);
                vh.coverImageOverlay.setImageResource(R.drawable.overlay_liked);
                break;
            case 2:
                playlistName = context.getString(R.string.your_saves);
                vh.coverImageOverlay.setImageResource(R.drawable.overlay_saved);
                break;
            default:
                break;
        }

        // The cover does not depend on position, so all three cards share one image under
        // different overlays.
        Uri coverUri = Uri.parse(Managers.getPreferencesManager().getFacebookProfileImage());
        vh.coverImage.setImageURI(coverUri);
        vh.name.setText(playlistName);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Fixed count matching the three cases in onBindViewHolder.
        return 3;
    }
}
