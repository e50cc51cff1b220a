/*
 * Lists most-played playlists from play history as draggable rows keyed by playlist id. Binding
 * reads the playlist model from the history manager for the cover URL, formatted duration and
 * modified time. It shows a downloaded badge when the offline station with the model's playlist id
 * has any downloaded track. Clicking a row starts playback through BrowseAudioTrackManager with
 * the row id and the playlist's name; no detail screen opens.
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
import com.zalrodor.components.models.MostPlayedPlaylistModel;
import com.zalrodor.components.models.OfflineStationModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.MostPlayedPlaylistFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MostPlayedPlaylistAdapter extends DragItemAdapter<Pair<Long, String>, MostPlayedPlaylistAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private MostPlayedPlaylistFragment mostPlayedPlaylistFragment;
    private AQuery aq;

    public MostPlayedPlaylistAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, MostPlayedPlaylistFragment mostPlayedPlaylistFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        this.mostPlayedPlaylistFragment = mostPlayedPlaylistFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, mostPlayedPlaylistFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);
        // The int-cast row id selects the model, and the click handler repeats the same lookup.
        MostPlayedPlaylistModel tempModel = Managers.getHistoryManager().getPlaylistModel((int)holder.getItemId());

        // The cover URL string is parsed and handed to the Fresco view, which loads it itself, so
        // no download task is tracked here.
        Uri img_url = Uri.parse(tempModel.getCoverImage());
        holder.img.setImageURI(img_url);
        // This field shows the playlist's formatted duration, not a count.
        holder.tvCount.setText(tempModel.getDurationFormatted());

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        // The modified time is read as epoch milliseconds and shown after the last-updated label
        // as short month, two-digit day and four-digit year.
        holder.tvUpdated.setText(String.format("%s %s", holder.context.getContext().getString(R.string.last_updated), sdf.format(new Date(tempModel.getModified()))));
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // The offline lookup uses the model's playlist id rather than the row id directly.
        OfflineStationModel stationModel = Managers.getOfflineModeManager().getStation(tempModel.getPlaylistId());

        List<OfflineTrackModel> files = new ArrayList<>();

        if (stationModel != null) {

            List<OfflineTrackModel> trackModels = new ArrayList<>(stationModel.getTracks());
            for (OfflineTrackModel track : trackModels) {
                if (track.isDownloaded()) {
                    files.add(track);
                }
            }
        }

        // The badge shows when at least one station track is downloaded; with no station, or none
        // downloaded, it is hidden.
        if (files == null || files.isEmpty()) {
            holder.downloadedIcon.setVisibility(View.GONE);
        } else {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public SimpleDraweeView img;
        public TextView tvCount;
        public TextView tvUpdated;
        public ImageView dragIcon;
        private MostPlayedPlaylistFragment context;
        private View downloadingIcon;
        private View downloadedIcon;
        private AQuery aq;

        public ViewHolder(final View itemView, MostPlayedPlaylistFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            // find views
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            tvCount = (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated = (TextView) itemView.findViewById(R.id.text_updated);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            this.context = context;
            aq = new AQuery(context.getActivity());
            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public void onItemClicked(View view) {

            String title = context.getString(R.string.most_played);
            // Playback starts with the row id, the playlist name looked up again from history, and
            // the localized most-played title.
            BrowseAudioTrackManager.playTrack(context.getActivity(), (int) getItemId(),
                    Managers.getHistoryManager().getPlaylistModel((int) getItemId()).getPlaylistName(),
                    title, true);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true marks the long press as handled.
            return true;
        }
    }
}
