/*
 * Binds a list of tracks to rows that show the name, the artist and the download state, and wires
 * each row to the offline-mode manager, a track-options screen and playback. Every bind registers
 * download and deletion listeners for the row's guid. Their callbacks change the icons only while
 * the holder still sits at the position it was bound for, and then call notifyItemChanged so the
 * row rebinds. Tapping a row plays the whole list, rotated so it starts at the tapped track. The
 * context passed in must be an Activity, because the callbacks and the play call cast it to one.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;

import java.util.ArrayList;

public class DiscoverWeeklyPlaylistAdapter extends RecyclerView.Adapter<DiscoverWeeklyPlaylistViewHolder> {

    private AQuery aq = null;
    ArrayList<TrackModel> tracks;
    Context context;
    public DiscoverWeeklyPlaylistAdapter(ArrayList<TrackModel> tracks, Context context) {
        aq = new AQuery(context);
        this.tracks = tracks;
        this.context = context;
    }

    /**
     * Builds the guid list rotated to start at position and wraps around with the modulo: with 4
     * tracks and position 2, the order is tracks 2, 3, 0, 1. On an empty list the loop never runs,
     * so no modulo by zero happens.
     */
    private String[] createTrackList(int position) {
        String[] list = new String[tracks.size()];
        for(int i = 0; i < tracks.size(); i++) {
            list[i] = tracks.get((i + position) % tracks.size()).getGuid();
        }

        return list;
    }

    /**
     * Returns the same list instance the adapter binds from, so a change a caller makes to it
     * shows only after a notify call.
     */
    public ArrayList<TrackModel> getArrItems() {
        return tracks;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(final DiscoverWeeklyPlaylistViewHolder holder, final int position) {
        TrackModel trackModel = tracks.get(position);
        holder.name.setText(trackModel.getName());
        holder.artistNames.setText(trackModel.getArtistName());
        final String guid = trackModel.getGuid();

        if(Managers.getOfflineModeManager().isTrackDownloaded(guid, "")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
        // The downloading icon's tag records the guid it was last bound to. When a recycled holder
        // arrives for a different track, the spinner is hidden and the tag is reset so the old
        // track's progress does not carry over. A rebind for the same guid, such as the one
        // onDownloading triggers, keeps the current visibility.
        if(!guid.equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(guid);
        }
        // A listener is added on every bind. Its callbacks post their view changes through
        // runOnUiThread, which is why the context is cast to Activity.
        Managers.getOfflineModeManager().addDownloadListener(guid, new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloading(final TrackModel track, int percentage, final String tag) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Events are ignored unless the guid matches and the holder is still at
                        // the bound position, so a holder reused for another row is left alone.
                        // notifyItemChanged fires only when the spinner first becomes visible, not
                        // on every progress update.
                        if (track.getGuid().equals(guid) && holder.getAdapterPosition() == position) {
                            if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                                holder.downloadingIcon.setVisibility(View.VISIBLE);
                                notifyItemChanged(position);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadFinishedSuccess(final TrackModel track, String tag) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (track.getGuid().equals(guid) && holder.getAdapterPosition() == position) {
                            holder.downloadingIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.VISIBLE);
                            notifyItemChanged(position);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFinishedFailure(final TrackModel track, String tag) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (track.getGuid().equals(guid) && holder.getAdapterPosition() == position) {
                            holder.downloadingIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.GONE);
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        });

        // These callbacks change the views directly, without posting to the UI thread as the
        // download callbacks do.
        Managers.getOfflineModeManager().addDeletionListener(guid, new OfflineModeManager.DeletionListener() {
            @Override
            public void onDeletionSuccess(String guidToDelete) {
                if(guidToDelete.equals(guid) && holder.getAdapterPosition() == position) {
                    holder.downloadingIcon.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.GONE);
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onDeletionFailure(String guidToDelete) {

            }
        });

        holder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The track is read from tracks at click time at the position captured during
                // bind, and its fields are passed to the options screen as string extras.
                Intent intent = new Intent(PartnerApplication.getContext(), TrackOptionsActivity.class);
                Bundle extras = new Bundle();
                extras.putString("guid", tracks.get(position).getGuid());
                extras.putString("trackName", tracks.get(position).getName());
                extras.putString("coverImageURL" , tracks.get(position).getCoverImage());
                extras.putString("artistName", tracks.get(position).getArtistName());
                extras.putString("ALBUM_GUID", tracks.get(position).getAlbumGuid());
                extras.putString("ARTIST_GUIDS", tracks.get(position).getArtistsString());
                extras.putBoolean("displayAlarmTrack", true);
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        });
        // The separate play button stays hidden, because tapping the row content starts playback
        // instead.
        holder.playButton.setVisibility(View.GONE);

        // The rotated guid order is computed once per bind and captured by the click listener
        // below.
        final String[] trackGuids = createTrackList(position);
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback starts at index 0 of the rotated array, which is the tapped track; the
                // following tracks wrap around to the top of the list.
                CPAudioTrackManager.playTrack((Activity) context, trackGuids, null, 0,
                        context.getString(R.string.tracks), context.getString(R.string.made_for_you), -1);
            }
        });
        
        // Only the last row hides its bottom border. The else branch is needed because recycled
        // holders may carry a hidden border from an earlier last row.
        if(position == tracks.size() - 1) {
            holder.bottomBorder.setVisibility(View.GONE);
        }
        else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DiscoverWeeklyPlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_tracks_results_row, parent, false);
        return new DiscoverWeeklyPlaylistViewHolder(itemView);
    }
}
