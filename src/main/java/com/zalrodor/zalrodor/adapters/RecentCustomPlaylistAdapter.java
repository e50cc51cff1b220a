/*
 * Drag-list adapter for the user's custom playlists, whose items are (id, title) pairs. Ids are
 * stable and also serve as the RecyclerView item ids. Each bind looks up the playlist model by id
 * and starts a cover download. It fills in the track count and last-updated date, then sets the
 * cover from a stored jpg if one exists. The downloaded icon shows when any track of the offline
 * copy is downloaded. Tapping a row replaces the playlist fragment with
 * CustomPlaylistSongFragment, passing the shown texts and a JPEG of the cover.
 */
package com.zalrodor.zalrodor.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.RecentCustomPlaylistModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistSongFragment;
import com.zalrodor.zalrodor.fragments.RecentCustomPlaylistFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentCustomPlaylistAdapter extends DragItemAdapter<Pair<Long, String>, RecentCustomPlaylistAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private RecentCustomPlaylistFragment recentCustomPlaylistFragment;
    private AQuery aq;

    public RecentCustomPlaylistAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, RecentCustomPlaylistFragment fragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids taken from each pair's first value let the drag library keep track of rows
        // while they move.
        setHasStableIds(true);
        setItemList(list);
        recentCustomPlaylistFragment = fragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, recentCustomPlaylistFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs the drag library's own binding before this row's content is filled in.
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        // With stable ids on, getItemId() is the pair's Long id. The int cast wraps any id above
        // Integer.MAX_VALUE.
        RecentCustomPlaylistModel playlist = Managers.getRecentCustomPlaylistManager().getCustomPlaylistModel((int) holder.getItemId());
        // Cancels the recycled holder's earlier download so it cannot deliver a former row's cover
        // to this row.
        if (holder.imgTask != null) {
            holder.imgTask.cancel(true);
        }
        holder.imgTask = new ImageDownloaderTask(holder.img);
        holder.imgTask.execute(playlist.getCovers());
        holder.tvCount.setText(String.format("%d %s", playlist.getSongCount(), holder.context.getContext().getString(R.string.tracks)));
        // getModified() is taken as epoch milliseconds and formatted with the pattern MMM dd, yyyy
        // in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        holder.tvUpdated.setText(String.format("%s %s", holder.context.getContext().getString(R.string.last_updated), sdf.format(new Date(playlist.getModified()))));
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // The directory string is joined directly with the id and ".jpg", so it must end with a
        // separator. Id 42 gives <dir>42.jpg.
        File file = new File(Managers.getOfflineModeManager().getCustomPlaylistImagesOfflineStorageDirectory() + String.valueOf(mItemList.get(position).first) + ".jpg");
        if (file.exists()) {
            holder.img.setImageURI(Uri.fromFile(file));
        }

        // With no offline copy, or none of its tracks downloaded, the icon is hidden. It loops
        // over a copy of the tracks list rather than the model's own list.
        OfflineCustomPlaylistModel offlineCustomPlaylist = Managers.getOfflineModeManager().getCustomPlaylist(mItemList.get(position).first.intValue());
        List<OfflineTrackModel> downloadedTracks = new ArrayList<OfflineTrackModel>();
        if (offlineCustomPlaylist != null) {
            ArrayList<OfflineTrackModel> tracksCopy = new ArrayList<OfflineTrackModel>(offlineCustomPlaylist.getTracks());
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
     * Inner class so its constructor can read the adapter's grab handle id and long-press setting.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView img;
        public TextView tvCount;
        public TextView tvUpdated;
        public ImageView dragIcon;
        private View downloadingIcon;
        private View downloadedIcon;
        private AQuery aq;
        private RecentCustomPlaylistFragment context;
        /**
         * Download in flight for this holder, cancelled when the holder is bound again.
         */
        private ImageDownloaderTask imgTask;

        public ViewHolder(final View itemView, RecentCustomPlaylistFragment ctx) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.coverImage);
            tvCount = (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated = (TextView) itemView.findViewById(R.id.text_updated);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            context = ctx;
            aq = new AQuery(ctx.getActivity());

            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
        }

        /**
         * The cover is sent only when the view has a drawable, compressed as JPEG at quality 100.
         * The cast expects that drawable to be a BitmapDrawable.
         */
        @Override
        public void onItemClicked(View view) {
            CustomPlaylistSongFragment customPlaylistSongFragment = new CustomPlaylistSongFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("playlistId", (int) getItemId());
            if (img.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable)img.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                bundle.putByteArray("coverImage", byteArray);
            }

            bundle.putString("playlistTitle", mText.getText().toString());
            bundle.putString("trackCount", tvCount.getText().toString());
            bundle.putString("updatedTime", tvUpdated.getText().toString());
            // Tag name is my_playlists when the host fragment reports "myPlaylists" as its current
            // fragment, and recent otherwise.
            String tagName =  context.getCurrentFragment().equals("myPlaylists") ? context.getString(R.string.my_playlists) : context.getString(R.string.recent);
            bundle.putString("tagName" ,tagName);
            customPlaylistSongFragment.setArguments(bundle);

            View navBarView = aq.id(R.id.navBar).getView();
            customPlaylistSongFragment.setNavBarControl(navBarView);

            // Added to the back stack as "cpsf", so back returns to this list.
            context.getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.playlist_fragment, customPlaylistSongFragment)
                    .addToBackStack("cpsf")
                    .commit();
        }

        /**
         * Reports the long click as handled without doing anything.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }

    }
}
