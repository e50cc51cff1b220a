/*
 * Lists performers from entries of the form "name:guid" and shows only the name. A tap opens the
 * search screen in artist mode for that guid, then finishes the current activity.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.SearchActivity;

import java.util.List;

public class PerformersListAdapter extends RecyclerView.Adapter<PerformersListViewHolder> {

    Context context;
    private AQuery aq;
    List<String> performers;
    public PerformersListAdapter(Context context, List<String> performers) {
        super();
        aq = new AQuery(context);
        this.performers = performers;
        this.context = context;
    }

    @Override
    public PerformersListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.performers_list_item, parent, false);
        return new PerformersListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PerformersListViewHolder holder, int position) {
        // The text before the first colon is the name, so "Name:abc" shows "Name".
        holder.text.setText(performers.get(position).split(":")[0]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("SEARCH_VIEW", SearchActivity.KEY_ARTIST);
                // Reads the holder's adapter position at click time, so the guid matches the row
                // even if items moved after binding. The entry must contain a colon, or index 1 is
                // out of range.
                intent.putExtra("ARTIST_GUID", performers.get(holder.getAdapterPosition()).split(":")[1]);
                // The context is cast to Activity and finished after the search screen starts, so
                // it must be an Activity.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return performers.size();
    }

}
