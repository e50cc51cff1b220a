/*
 * Shows playlist tracks with their name, artist, download state, an options button and
 * tap-to-play. On each bind it registers download and deletion listeners with the offline mode
 * manager for the track's guid. Each callback checks that the guid matches and that the holder is
 * still at the bound position before it changes icons, because holders are recycled. Tapping a row
 * plays the whole list rotated so the tapped track comes first. The options button opens
 * TrackOptionsActivity with that track's details.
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

/**
 * This is the adapter used for viewing track results
 */
public class SkippablePlaylistTracksAdapter extends RecyclerView.Adapter<SkippablePlaylistTracksViewHolder> {
    ArrayList<TrackModel> trackList;
    Context context;

    private AQuery aq;

    public SkippablePlaylistTracksAdapter(ArrayList<TrackModel> tracks, Context context) {
        this.aq = new AQuery(context);
        this.trackList = tracks;
        this.context = context;
    }

    /**
     * Creates an array of track GUIDs for the CPAudioTrackManager to play.
     * Offsets the array by the tracks position so selected tracks are first in the list
     *
     * @param position The particular track selected in UI by the player
     * @return Array of track GUIDs
     */
    private String[] createTrackList(int position) {
        // The result is the same length as trackList. An empty list gives an empty array, because
        // the loop body never runs and so the modulo never divides by zero.
        String[] tracks = new String[this.trackList.size()];

        for (int i = 0; i < this.trackList.size(); i++) {
            //used to get correct array index if the index goes over the length of the current array
            int index = (i + position) % this.trackList.size();

            // With 4 tracks and position 2, the indices run 2, 3, 0, 1, so the selected track is
            // at index 0.
            tracks[i] = this.trackList.get(index).getGuid();
        }
        return tracks;
    }


    /**
     * Returns the array of TrackModel items
     *
     * @return the list of tracks
     */
    public ArrayList<TrackModel> getArrItems() {
        // Returns the same list instance the adapter renders, not a copy.
        return this.trackList;
    }

    @Override
    public int getItemCount() {
        return trackList.size();
    }

    @Override
    public void onBindViewHolder(final SkippablePlaylistTracksViewHolder holder, final int position) {
        TrackModel track = trackList.get(position);
        holder.name.setText(track.getName());
        holder.artistNames.setText(track.getArtistName());
        final String guid = track.getGuid();

        // Update download icons
        if (Managers.getOfflineModeManager().isTrackDownloaded(guid, "")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
        // The downloading icon's tag holds the guid it was last bound for. When a recycled holder
        // moves to another track, a leftover spinner is hidden; rebinding the same track keeps its
        // current visibility.
        if (!guid.equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(guid);
        }

        // Update download status
        Managers.getOfflineModeManager().addDownloadListener(guid, new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloading(final TrackModel downloadingModel, int progress, String downloadId) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The visibility check makes only the first progress update trigger
                        // notifyItemChanged, not every update.
                        if (downloadingModel.getGuid().equals(guid) && holder.getAdapterPosition() == position && holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                            holder.downloadingIcon.setVisibility(View.VISIBLE);
                            // notifyItemChanged rebinds the row, which runs onBindViewHolder again
                            // and registers the listeners again.
                            notifyItemChanged(position);
                        }
                    }
                });
            }
            @Override
            public void onDownloadFinishedFailure(final TrackModel downloadedModel, String downloadId) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure not an old download returned
                        if (downloadedModel.getGuid().equals(guid) && holder.getAdapterPosition() == position) {
                            holder.downloadingIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.GONE);
                            notifyItemChanged(position);
                        }
                    }
                });
            }
            @Override
            public void onDownloadFinishedSuccess(final TrackModel downloadedModel, String downloadId) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure not an old download returned
                        if (downloadedModel.getGuid().equals(guid) && holder.getAdapterPosition() == position) {
                            holder.downloadingIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.VISIBLE);
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        });
        // Update download deletion status
        Managers.getOfflineModeManager().addDeletionListener(guid, new OfflineModeManager.DeletionListener() {
            @Override
            public void onDeletionFailure(String reason) {}
            @Override
            public void onDeletionSuccess(String deletedGuid) {
                // Runs directly in the caller's thread. It hides both icons only when the deleted
                // guid is this row's track and the holder has not moved.
                if (deletedGuid.equals(guid) && holder.getAdapterPosition() == position) {
                    holder.downloadingIcon.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.GONE);
                    notifyItemChanged(position);                }
            }
        });

        holder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the application context but started from the adapter's
                // context.
                Intent trackOptionsActivity = new Intent(PartnerApplication.getContext(), TrackOptionsActivity.class);

                Bundle params = new Bundle();
                // The position is the one captured at bind time, so these values come from that
                // entry of trackList when tapped.
                params.putString("guid", trackList.get(position).getGuid());
                params.putString("trackName", trackList.get(position).getName());
                params.putString("coverImageURL", trackList.get(position).getCoverImage());
                params.putString("artistName", trackList.get(position).getArtistName());
                params.putString("ALBUM_GUID", trackList.get(position).getAlbumGuid());
                params.putString("ARTIST_GUIDS", trackList.get(position).getArtistsString());
                // Always sets displayAlarmTrack to true for tracks opened from this list.
                params.putBoolean("displayAlarmTrack", true);

                trackOptionsActivity.putExtras(params);

                context.startActivity(trackOptionsActivity);
            }
        });

        // Hide the play button
        holder.playButton.setVisibility(View.GONE);

        // Cache the track offset list
        final String[] tracks = createTrackList(position);

        // Whole row triggers playback of the playlist
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 of the rotated array is the tapped track, so playback starts there and
                // then runs on through the rest of the list.
                CPAudioTrackManager.playTrack((Activity) context, tracks, null, 0,
                        context.getString(R.string.tracks),
                        trackList.get(position).getAlbumName(), -1);
            }
        });

        // Hide border on last item
        if (position == trackList.size() - 1) {
            // With 5 tracks only position 4 hides the border; every other position shows it again,
            // which resets recycled rows.
            holder.bottomBorder.setVisibility(View.GONE);
        } else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SkippablePlaylistTracksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_tracks_results_row, parent, false);
        return new SkippablePlaylistTracksViewHolder(view);
    }
}
