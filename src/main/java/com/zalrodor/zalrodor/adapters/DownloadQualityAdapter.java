/*
 * Lists download-quality labels, shows a check beside the one matching the stored preference, and
 * lets a tap on another row switch the preference. The preference is an int read from the
 * preferences manager on each bind: 1 checks the row whose text equals the high string, and 2
 * checks the low one. After a change, notifyDataSetChanged rebinds every row so the check moves.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class DownloadQualityAdapter extends RecyclerView.Adapter<DownloadQualityViewHolder> {

    private AQuery aq = null;
    ArrayList<String> qualities;
    Context context;
    public DownloadQualityAdapter(ArrayList<String> qualities, Context context) {
        aq = new AQuery(context);
        this.qualities = qualities;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return qualities.size();
    }

    @Override
    public void onBindViewHolder(DownloadQualityViewHolder holder, final int position) {
        final String quality = qualities.get(position);
        holder.text.setText(quality);
        // A stored value other than 1 or 2 matches no case, so this bind sets no check visibility
        // and attaches no click listener. In either case the already-checked row gets no listener
        // of its own.
        switch (Managers.getPreferencesManager().getDownloadQuality()) {
            case 1:
                if(quality.equals(context.getString(R.string.high))) {
                    holder.check.setVisibility(View.VISIBLE);
                }
                else {
                    holder.check.setVisibility(View.GONE);
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With high selected, tapping the other row stores 2, the value that
                            // case 2 maps to the low label.
                            Managers.getPreferencesManager().setDownloadQuality(2);
                            notifyDataSetChanged();
                        }
                    });
                }
                break;

            case 2:
                if(quality.equals(context.getString(R.string.low))) {
                    holder.check.setVisibility(View.VISIBLE);
                }
                else {
                    holder.check.setVisibility(View.GONE);
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The mirror case: with low selected, tapping the other row stores 1,
                            // which checks the high label on the next bind.
                            Managers.getPreferencesManager().setDownloadQuality(1);
                            notifyDataSetChanged();
                        }
                    });
                }
                break;
        }

    }

    @Override
    public DownloadQualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sound_quality_item, parent, false);
        return new DownloadQualityViewHolder(itemView);
    }
}
