/*
 * Backs a draggable list of recently played tracks. Each item is a pair of id and title, and the
 * id is also an index into the fragment's song list. That is where bind, long press and click
 * fetch the TrackModel. Binding fills the title, artist, cover and downloaded badge, and hides the
 * drag handle. The options button and a long press both launch TrackOptionsActivity through
 * openOptions. A plain click asks the fragment to play the song at that index.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.TrackHistoryFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class TrackHistoryAdapter extends DragItemAdapter<Pair<Long, String>, TrackHistoryAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private TrackHistoryFragment trackHistoryFragment;
    private AQuery aq;

    public TrackHistoryAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, TrackHistoryFragment trackHistoryFragment) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
        setItemList(list);
        this.trackHistoryFragment = trackHistoryFragment;

        // Uses the application context, so this instance does not depend on the fragment's
        // activity.
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, trackHistoryFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);

        // The item id, the pair's first value, is narrowed to int and used as a position in the
        // fragment's songs, so ids must stay in range of that list.
        final TrackModel track = trackHistoryFragment.getSongs().get((int) getItemId(position));
        String artistName = track.getArtistName();
        holder.tvArtist.setText(artistName);

        Uri imageUri = Uri.parse(track.getCoverImage());
        holder.coverImage.setImageURI(imageUri);

        holder.itemView.setTag(text);

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptions(track);
            }
        });

        // The drag handle is made invisible but still takes its space in the layout.
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // Only the downloaded badge is managed here, checked against the "saved" category for this
        // track's guid.
        if (Managers.getOfflineModeManager().isTrackDownloaded(track.getGuid(), "saved")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Packs the track's details into an intent for TrackOptionsActivity, started from the
     * fragment's activity.
     */
    private void openOptions(TrackModel track) {

        String trackGuid = track.getGuid();
        String albumGuid = track.getAlbumGuid();
        StringBuilder artistGuidString = new StringBuilder();

        // Each artist adds "name:guid_;_", so two artists give "A:g1_;_B:g2_;_", ending with a
        // separator; no artists gives an empty string.
        for (ArtistModel artist : track.getArtists()) {
            artistGuidString.append(artist.getName()).append(":").append(artist.getGuid()).append("_;_");
        }

        artistGuidString = new StringBuilder(artistGuidString.substring(0, artistGuidString.length()));

        Intent optionsIntent = new Intent(trackHistoryFragment.getActivity(), TrackOptionsActivity.class);
        optionsIntent.putExtra("coverImageURL", track.getCoverImage());
        optionsIntent.putExtra("artistName", track.getArtistName());
        optionsIntent.putExtra("trackName", track.getName());
        optionsIntent.putExtra("guid", trackGuid);
        optionsIntent.putExtra("ALBUM_GUID", albumGuid);
        optionsIntent.putExtra("ARTIST_GUIDS", artistGuidString.toString());
        optionsIntent.putExtra("displayAlarmTrack", true);

        trackHistoryFragment.getActivity().startActivity(optionsIntent);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;

        public ImageView optionsButton;

        private ImageView dragIcon;
        private TrackHistoryFragment context;
        private AQuery aq;
        private ImageView downloadedIcon;
        private ImageView downloadingIcon;

        public ViewHolder(final View itemView, TrackHistoryFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);

            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);

            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            this.context = context;

            aq = new AQuery(context.getActivity());
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Looks up the track the same way as onBindViewHolder, using the item id as the song
            // index, and opens the same options screen as the options button.
            TrackModel track = trackHistoryFragment.getSongs().get((int) getItemId());
            openOptions(track);
            return true;
        }

        @Override
        public void onItemClicked(View view) {
            // The fragment receives the item id as the index of the song to play.
            context.playSong((int) getItemId());
        }
    }
}
