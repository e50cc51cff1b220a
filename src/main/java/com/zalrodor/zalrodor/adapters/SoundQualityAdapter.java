/*
 * Lists the sound quality option labels and marks the one that matches the stored streaming
 * quality with a check. The match is made by comparing each label to the high or low string
 * resource. Tapping an unchecked row stores the other quality, rebinds all rows and asks the
 * playback manager to change quality.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

/**
 * Adapter for the list of the sound quality options
 */
public class SoundQualityAdapter extends RecyclerView.Adapter<SoundQualityViewHolder> {
    ArrayList<String> qualityOptions;
    Context context;

    private AQuery aq;

    public SoundQualityAdapter(ArrayList<String> qualityOptions, Context context) {
        this.aq = new AQuery(context);
        this.qualityOptions = qualityOptions;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return qualityOptions.size();
    }

    @Override
    public void onBindViewHolder(final SoundQualityViewHolder holder, final int position) {
        // Labels must equal the R.string.high and R.string.low texts for the check to appear on
        // any row.
        String soundQuality = qualityOptions.get(position);
        holder.text.setText(soundQuality);

        switch (Managers.getPreferencesManager().getStreamingQuality())
        {
            case AudioTrackManager.STREAMING_QUALITY_HIGH: // high quality
                if (soundQuality.equals(context.getString(R.string.high))){
                    holder.check.setVisibility(View.VISIBLE);
                    // Clearing the listener makes a tap on the checked row do nothing, and drops
                    // any listener a recycled holder still carries.
                    holder.row.setOnClickListener(null);
                } else {
                    holder.check.setVisibility(View.GONE);
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // While quality is high, any row other than the high one selects low,
                            // so with two options a tap switches between them.
                            Managers.getPreferencesManager().setStreamingQuality(AudioTrackManager.STREAMING_QUALITY_LOW);
                            // The rebind moves the check before the playback manager is told about
                            // the change.
                            notifyDataSetChanged();
                            Managers.getPlaybackManager().changeAudioQuality();
                        }
                    });
                }

                break;
            case AudioTrackManager.STREAMING_QUALITY_LOW: // low quality

                if (soundQuality.equals(context.getString(R.string.low))){
                    holder.check.setVisibility(View.VISIBLE);
                    holder.row.setOnClickListener(null);
                }  else {
                    holder.check.setVisibility(View.GONE);
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The mirror case: while quality is low, any row other than the low
                            // one selects high.
                            Managers.getPreferencesManager().setStreamingQuality(AudioTrackManager.STREAMING_QUALITY_HIGH);
                            notifyDataSetChanged();
                            Managers.getPlaybackManager().changeAudioQuality();
                        }
                    });
                }

                break;
            // Any other stored value leaves the views untouched, so a recycled row keeps its
            // earlier check and listener.
            default:
                break;
        }

    }

    @Override
    public SoundQualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sound_quality_item, parent, false);
        return new SoundQualityViewHolder(view);
    }
}
