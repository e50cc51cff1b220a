/*
 * Lists performers from "name:guid" entries. A tap fetches that artist's tracks and plays them as
 * a queue named after the tracks label and the artist. The fetch is asynchronous through the
 * search artist manager. Its listener reports network state to the hosting BaseActivity and
 * forwards an expired preview. On success it builds an array of track guids, hands it to the audio
 * track manager from index 0, and finishes the activity. The context must be a BaseActivity for
 * these casts.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SearchArtistManager;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PerformersListRadioAdapter extends RecyclerView.Adapter<PerformersListRadioViewHolder> {

    Context context;
    private AQuery aq;
    List<String> performers;
    public PerformersListRadioAdapter(Context context, List<String> performers) {
        super();
        aq = new AQuery(context);
        this.performers = performers;
        this.context = context;
    }

    @Override
    public PerformersListRadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.performers_list_item, parent, false);
        return new PerformersListRadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PerformersListRadioViewHolder holder, final int position) {
        holder.text.setText(performers.get(position).split(":")[0]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position <= performers.size()) {


                    // The guid is the text after the colon. It is passed as a one-element array,
                    // the form getArtist takes here.
                    final String[] artistGuid = {performers.get(position).split(":")[1]};
                    // Passed to getArtist as the attempt count, starting at zero.
                    int attemptNumber = 0;

                    // -1 is passed as the playlist id when playback starts.
                    final int noPlaylistId = -1;


                    Managers.getSearchArtistManager().getArtist(artistGuid, "tracks", new SearchArtistManager.SearchArtistResponseListener() {
                        @Override
                        public void onSuccess(Map<String, SearchArtistModel> playlists) {
                            final String tracksPlaylistName = context.getString(R.string.tracks);
                            final String artistName = performers.get(position).split(":")[0];
                            // Results are looked up by the lowercased guid, so guid "AbC" is found
                            // under key "abc".
                            SearchArtistModel selectedPlaylist = playlists.get(artistGuid[0].toLowerCase());
                            ArrayList<SearchTrackModel> tracks = selectedPlaylist.getTracks();
                            // With no tracks there is nothing to play; the method returns and the
                            // activity stays open.
                            if (tracks == null || tracks.size() <= 0) {
                                return;
                            }

                            // Copies each track's guid in list order, so track i of the result
                            // becomes queue position i.
                            String[] trackGuids = new String[tracks.size()];
                            for (int i = 0; i < tracks.size(); i++)
                                trackGuids[i] = tracks.get(i).getGuid();

                            ((BaseActivity) context).setNetworkStatus(true);
                            // Start index 0 plays the first track of the queue.
                            CPAudioTrackManager.playTrack((Activity) context, trackGuids, null, 0, tracksPlaylistName, artistName, noPlaylistId);

                            ((Activity) context).finish();

                        }

                        // A failure is ignored and no message is shown.
                        @Override
                        public void onFailure(String errorResponse) {
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            ((BaseActivity) context).sneakPeekExpired();
                        }

                        @Override
                        public void networkUnavailable() {
                            ((BaseActivity) context).setNetworkStatus(false);
                        }
                    }, attemptNumber);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return performers.size();
    }

}
