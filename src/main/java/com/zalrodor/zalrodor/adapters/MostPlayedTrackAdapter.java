/*
 * Shows a draggable list of tracks for a most-played fragment. Each entry is a pair of a numeric
 * key and a title. The key is both the stable item id and an index into the fragment's song list,
 * so binding, taps and long presses all find the full track through it. Binding fills in the
 * title, artist, cover and a downloaded badge, and hides the drag icon. A tap asks the fragment to
 * play that index. The options button or a long press opens a track options screen built from the
 * track's fields.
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
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.MostPlayedTrackFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class MostPlayedTrackAdapter extends DragItemAdapter<Pair<Long, String>, MostPlayedTrackAdapter.ViewHolder> {

    /**
     * Row layout, inflated in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * Drag handle view id and the long-press setting. Every row's library ViewHolder constructor
     * receives both.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private MostPlayedTrackFragment mostPlayedTrackFragment;
    private AQuery aq;
    public MostPlayedTrackAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, MostPlayedTrackFragment mostPlayedTrackFragmentRef) {
        super();
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids let the library follow items by getUniqueItemId while they move during a
        // drag.
        setHasStableIds(true);
        setItemList(list);
        this.mostPlayedTrackFragment = mostPlayedTrackFragmentRef;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        // Returns the pair's Long key, so a pair (3, "Title") has id 3.
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new MostPlayedTrackAdapter.ViewHolder(view, mostPlayedTrackFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        // The item id is the pair's key, cast to int and used as an index into the fragment's
        // songs. Each key must therefore be a valid position in that list: key 3 resolves to
        // getSongs().get(3).
        final TrackModel track = mostPlayedTrackFragment.getSongs().get((int)getItemId(position));
        String artistName = track.getArtistName();
        holder.tvArtist.setText(artistName);
        Uri coverImageURL = Uri.parse(track.getCoverImage());
        holder.coverImage.setImageURI(coverImageURL);
        holder.itemView.setTag(text);
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptions(track);
            }
        });

        // Hidden on every bind, so a recycled row never shows the drag icon.
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // Both branches set visibility because holders are reused. Without the GONE branch, a row
        // recycled from a downloaded track would keep the badge.
        if (Managers.getOfflineModeManager().isTrackDownloaded(track.getGuid(),"saved")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.downloadedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the track options screen from the fragment's activity. The track's display fields and
     * ids go in as extras, with the alarm-track flag set to true.
     */
    private void openOptions(TrackModel track) {
        String guid = track.getGuid();
        String albumGuid = track.getAlbumGuid();
        String artistGuid = track.getArtistsString();
        Intent intent;
        intent = new Intent(mostPlayedTrackFragment.getActivity(), TrackOptionsActivity.class);
        intent.putExtra("coverImageURL", track.getCoverImage());
        intent.putExtra("artistName", track.getArtistName());
        intent.putExtra("trackName", track.getName());
        intent.putExtra("guid", guid);
        intent.putExtra("ALBUM_GUID", albumGuid);
        // This extra carries whatever getArtistsString returns for the track.
        intent.putExtra("ARTIST_GUIDS", artistGuid);
        intent.putExtra("displayAlarmTrack", true);
        mostPlayedTrackFragment.getActivity().startActivity(intent);
    }

    /**
     * An inner class, so its constructor can read the enclosing adapter's grab handle id and
     * long-press setting.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;
        public ImageView dragIcon;
        private ImageView downloadingIcon;
        private ImageView downloadedIcon;
        private MostPlayedTrackFragment context;
        private AQuery aq;



        public ViewHolder(final View itemView, MostPlayedTrackFragment fragment) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            context = fragment;
            aq = new AQuery(context.getActivity());

            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);

        }


        /**
         * Plays by item id, using the same key-as-index mapping as onBindViewHolder.
         */
        @Override
        public void onItemClicked(View view) {
            context.playSong((int)getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            TrackModel track = MostPlayedTrackAdapter.this.mostPlayedTrackFragment.getSongs().get((int)getItemId());
            openOptions(track);
            // Returning true reports the long click as handled once the options screen is opened.
            return true;
        }
    }
}
