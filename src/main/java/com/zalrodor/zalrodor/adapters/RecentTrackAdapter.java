/*
 * Binds a draggable list of recent tracks in which each item is a pair holding a stable id and the
 * title text. The id also serves as an index into the fragment's song list, and each row takes its
 * artist, cover image and downloaded state from that song. Tapping a row asks the fragment to play
 * the song at that index. A long press or the options button opens TrackOptionsActivity with the
 * track's details as intent extras. The ViewHolder reads the grab handle id and long-press flag
 * from the adapter, so the constructor sets both before any holder can be created.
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
import com.zalrodor.zalrodor.fragments.RecentTrackFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class RecentTrackAdapter extends DragItemAdapter<Pair<Long, String>, RecentTrackAdapter.ViewHolder> {

    /**
     * Layout resource inflated for every row in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * View id handed to DragItemAdapter.ViewHolder as the drag handle, with mDragOnLongPress
     * choosing whether a long press starts a drag.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private RecentTrackFragment recentTrackFragment;
    private AQuery aq;

    public RecentTrackAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, RecentTrackFragment _recentTrackFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Ids come from getUniqueItemId, the pair's first value, so RecyclerView can follow rows
        // across reorders; RecyclerView only accepts this call before observers are registered,
        // which is why it happens here in the constructor.
        setHasStableIds(true);
        setItemList(list);
        this.recentTrackFragment = _recentTrackFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    /**
     * Opens the options screen for the given track.
     */
    private void openOptions(final TrackModel track)
    {
        String guidsStr = track.getGuid();
        String albumGuid = track.getAlbumGuid();
        String str = track.getArtistsString();
        // The fragment must be attached, because both building the intent and starting it go
        // through getActivity().
        Intent intent = new Intent(recentTrackFragment.getActivity(), TrackOptionsActivity.class);
        intent.putExtra("coverImageURL", track.getCoverImage());
        intent.putExtra("artistName", track.getArtistName());
        intent.putExtra("trackName", track.getName());
        intent.putExtra("guid", guidsStr);
        intent.putExtra("ALBUM_GUID", albumGuid);
        intent.putExtra("ARTIST_GUIDS", str);
        // Only this adapter sets displayAlarmTrack; the album and performer adapters send their
        // own KEY_IS_ flags instead.
        intent.putExtra("displayAlarmTrack", true);
        recentTrackFragment.getActivity().startActivity(intent);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The same value is what onBindViewHolder and the holder's click handlers use as an index
        // into the fragment's song list.
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);
        // The track is chosen by the pair's id, not by the adapter position, so a dragged row
        // keeps its song: an item with id 4 moved to position 0 still reads getSongs().get(4).
        final TrackModel track = recentTrackFragment.getSongs().get((int) getItemId(position));

        text = track.getArtistName();
        holder.tvArtist.setText(text);
        Uri uri = Uri.parse(track.getCoverImage());
        holder.coverImage.setImageURI(uri);

        // A fresh listener on each bind replaces the one left by the holder's previous item, so
        // the button opens the track the row now shows.
        holder.optionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openOptions(track);
            }
        });
        // The drag icon is hidden on every row, whatever mDragOnLongPress is.
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // Both branches set visibility so that a recycled row never keeps the icon from the track
        // it showed before.
        if (Managers.getOfflineModeManager().isTrackDownloaded(track.getGuid(), "saved")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, recentTrackFragment);
    }

    /**
     * An inner class, not a static one, so its constructor can pass the adapter's mGrabHandleId
     * and mDragOnLongPress to the superclass.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;
        public ImageView dragIcon;
        private RecentTrackFragment context;
        private AQuery aq;
        private ImageView downloadedIcon;
        private ImageView downloadingIcon;

        public ViewHolder(final View itemView, RecentTrackFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon =(ImageView) itemView.findViewById(R.id.drag_icon);
            this.context = context;
            aq = new AQuery(context.getActivity());
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public void onItemClicked(View view) {
            // Passes the item id rather than the position, so playSong gets the same index that
            // onBindViewHolder used to pick the track.
            context.playSong((int)getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true marks the long press as handled after the options screen is opened.
            TrackModel track = recentTrackFragment.getSongs().get((int) getItemId());
            openOptions(track);
            return true;
        }
    }
}
