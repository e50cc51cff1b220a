/*
 * Keeps an in-memory list of tags, each paired with a selected flag, shows every tag as a row with
 * a gray or blue check, and flips the flag on tap. The list starts empty and fills only through
 * addTag, which skips any tag whose name is already present. getSelectedTags turns the flagged
 * entries into name and id pairs for the caller. Because Pair is immutable, every flag change
 * replaces the whole entry.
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
import com.zalrodor.zalrodor.fragments.EditCustomPlaylistFragment;

import java.util.ArrayList;

public class EditPlaylistTagsAdapter extends RecyclerView.Adapter<EditPlaylistTagsViewHolder> {

    private AQuery aq = null;
    ArrayList<Pair<CustomTagModel, Boolean>> tagEntries;
    EditCustomPlaylistFragment fragment;
    public EditPlaylistTagsAdapter(EditCustomPlaylistFragment fragment) {
        aq = new AQuery(fragment.getContext());
        tagEntries = new ArrayList<>();
        this.fragment = fragment;
    }

    /**
     * Duplicates are detected by name alone. A second tag with the same name but a different id or
     * flag is dropped, and the existing entry keeps its flag. The rebind runs even when nothing
     * was added.
     */
    public void addTag(Pair<CustomTagModel, Boolean> item) {
        boolean alreadyExists = false;
        for(Pair<CustomTagModel, Boolean> tag : tagEntries) {
            if(tag.first.getName().equals(item.first.getName())) {
                alreadyExists = true;
            }
        }

        if(!alreadyExists) {
            tagEntries.add(item);
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return tagEntries.size();
    }

    /**
     * Returns a new list in insertion order, holding only entries whose flag is true.
     */
    public ArrayList<Pair<String, Integer>> getSelectedTags() {
        ArrayList<Pair<String, Integer>> selectedTags = new ArrayList<>();
        for(Pair<CustomTagModel, Boolean> tag : tagEntries) {
            if(tag.second) {
                selectedTags.add(new Pair(tag.first.getName(), tag.first.getId()));
            }
        }

        return selectedTags;
    }

    @Override
    public void onBindViewHolder(EditPlaylistTagsViewHolder holder, final int position) {
        holder.text.setText(tagEntries.get(position).first.getName());

        //set button
        if(!tagEntries.get(position).second) {
            holder.addButton.setImageResource(R.drawable.check_gray);
            tagEntries.set(position, new Pair<>(tagEntries.get(position).first, false));
        }
        else {
            holder.addButton.setImageResource(R.drawable.check_blue);
            tagEntries.set(position, new Pair<>(tagEntries.get(position).first, true));
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry at the position captured during bind is read at click time and
                // replaced with its flag inverted. A full rebind then redraws its check.
                if(!tagEntries.get(position).second) {
                    tagEntries.set(position, new Pair<>(tagEntries.get(position).first, true));
                }
                else {
                    tagEntries.set(position, new Pair<>(tagEntries.get(position).first, false));
                }
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public EditPlaylistTagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_tag_item, parent, false);
        return new EditPlaylistTagsViewHolder(itemView);
    }
}
