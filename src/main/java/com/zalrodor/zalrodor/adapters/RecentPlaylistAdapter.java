/*
 * Drag-list adapter for recently played station playlists, keyed by stable (id, title) pairs like
 * the custom-playlist adapter. A bind loads the cover URI into a drawee view, shows the formatted
 * duration and last-updated date, and shows the downloaded icon from the offline station's tracks.
 * A tap starts playback through BrowseAudioTrackManager instead of opening a detail screen.
 */
package com.zalrodor.zalrodor.adapters;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.BrowseAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.OfflineStationModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.RecentPlaylistModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.RecentPlaylistFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentPlaylistAdapter extends DragItemAdapter<Pair<Long, String>, RecentPlaylistAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private RecentPlaylistFragment recentPlaylistFragment;
    private AQuery aq;

    public RecentPlaylistAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, RecentPlaylistFragment fragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids from the pair's first value let the drag library follow rows while they are
        // dragged.
        setHasStableIds(true);
        setItemList(list);
        recentPlaylistFragment = fragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, recentPlaylistFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        // The lookup uses the stable item id, which the int cast wraps above Integer.MAX_VALUE.
        // The offline lookup below uses the model's own playlist id instead.
        RecentPlaylistModel playlist = Managers.getRecentPlaylistManager().getPlaylistModel((int) holder.getItemId());
        Uri uri = Uri.parse(playlist.getCoverImage());
        holder.img.setImageURI(uri);
        // This field shows the playlist's formatted duration here, not a track count.
        holder.tvCount.setText(playlist.getDurationFormatted());
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        // getModified() is taken as epoch milliseconds, formatted as MMM dd, yyyy in the default
        // locale.
        holder.tvUpdated.setText(String.format("%s %s", holder.context.getContext().getString(R.string.last_updated), sdf.format(new Date(playlist.getModified()))));
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // The icon is visible only when the offline station exists and at least one of its tracks
        // is downloaded. The loop runs over a copy of the tracks list.
        OfflineStationModel offlineStation = Managers.getOfflineModeManager().getStation(playlist.getPlaylistId());
        List<OfflineTrackModel> downloadedTracks = new ArrayList<OfflineTrackModel>();
        if (offlineStation != null) {
            ArrayList<OfflineTrackModel> tracksCopy = new ArrayList<OfflineTrackModel>(offlineStation.getTracks());
            for (OfflineTrackModel track : tracksCopy) {
                if (track.isDownloaded()) {
                    downloadedTracks.add(track);
                }
            }
        }

        if (downloadedTracks != null && !downloadedTracks.isEmpty()) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Inner class so the base constructor can read the adapter's grab handle id and long-press
     * setting.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public SimpleDraweeView img;
        public TextView tvCount;
        public TextView tvUpdated;
        public ImageView dragIcon;
        private View downloadedIcon;
        private View downloadingIcon;
        private RecentPlaylistFragment context;
        private AQuery aq;

        public ViewHolder(final View itemView, RecentPlaylistFragment ctx) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            tvCount = (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated = (TextView) itemView.findViewById(R.id.text_updated);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            context = ctx;
            aq = new AQuery(ctx.getActivity());

            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public void onItemClicked(View view) {
            // Reads the playlist name from the manager at tap time, always uses the recent label
            // as the tag name, and passes true as the last argument to playTrack.
            int id = (int) getItemId();
            String playlistName = Managers.getRecentPlaylistManager().getPlaylistModel(id).getName();
            String tagName = context.getString(R.string.recent);

            BrowseAudioTrackManager.playTrack(context.getActivity(), id, playlistName, tagName, true);
        }

        /**
         * Consumes the long click without any action.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
