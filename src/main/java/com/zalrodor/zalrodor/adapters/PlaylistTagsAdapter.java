/*
 * Backs a checklist of custom tags for AddCustomPlaylistFragment; each entry pairs a tag with its
 * checked flag. Pair is immutable, so every toggle replaces the list entry at that index. A tap
 * flips the flag and rebinds all rows. getSelectedTags then returns the names and ids of the
 * checked tags in list order.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.AddCustomPlaylistFragment;

import java.util.ArrayList;

public class PlaylistTagsAdapter extends RecyclerView.Adapter<PlaylistTagsViewHolder> {
    /**
     * List order is display order; the Boolean is true when the row is checked.
     */
    ArrayList<Pair<CustomTagModel,Boolean>> tagItems;
    private AQuery aq;
    AddCustomPlaylistFragment fragment;

    public PlaylistTagsAdapter(AddCustomPlaylistFragment fragment) {
        aq = new AQuery(fragment.getContext());
        tagItems = new ArrayList<>();
        this.fragment = fragment;
    }

    /**
     * Appends without checking for duplicates and refreshes the whole list.
     */
    public void addTag (Pair<CustomTagModel, Boolean> pair) {
        tagItems.add(pair);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tagItems.size();
    }

    /**
     * Returns an empty list when nothing is checked; the tag's name and id are copied into fresh
     * pairs.
     */
    public ArrayList<Pair<String, Integer>> getSelectedTags() {
        ArrayList<Pair<String, Integer>> returnValues = new ArrayList<>();
        for (Pair<CustomTagModel, Boolean> p : tagItems) {
            if (p.second) {
                Pair<String, Integer> tag = new Pair<String, Integer>(p.first.getName(), p.first.getId());
                returnValues.add(tag);
            }
        }
        return returnValues;
    }

    @Override
    public void onBindViewHolder(final PlaylistTagsViewHolder holder, final int position) {
        holder.text.setText(tagItems.get(position).first.getName());

        // The icon follows the flag: gray when unchecked, blue when checked.
        if (tagItems.get(position).second == false) {
            holder.addButton.setImageResource(R.drawable.check_gray);
            tagItems.set(position, new Pair<CustomTagModel, Boolean>(tagItems.get(position).first, false));
        } else {
            holder.addButton.setImageResource(R.drawable.check_blue);
            tagItems.set(position, new Pair<CustomTagModel, Boolean>(tagItems.get(position).first, true));
        }

        // The listener captures the position from bind time. Because notifyDataSetChanged rebinds
        // every row, each row gets a listener with its current position again.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagItems.get(position).second == false) {
                    tagItems.set(position, new Pair<CustomTagModel, Boolean>(tagItems.get(position).first, true));
                } else {
                    tagItems.set(position, new Pair<CustomTagModel, Boolean>(tagItems.get(position).first, false));
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public PlaylistTagsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_tag_item, viewGroup, false);
        return new PlaylistTagsViewHolder(itemView);
    }
}
