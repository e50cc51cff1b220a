/*
 * Lists the custom playlists from play history as draggable rows keyed by playlist id. Binding
 * pulls the playlist's details from the history manager and starts a cover download. It also sets
 * a locally stored cover file when one exists, and shows a downloaded badge when any track of the
 * matching offline playlist is on the device. Clicking a row opens a track-list fragment in the
 * hosting fragment's container, handing over the id, the cover bytes and the texts already shown
 * on the row.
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
import com.zalrodor.components.models.MostPlayedCustomPlaylistModel;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistSongFragment;
import com.zalrodor.zalrodor.fragments.MostPlayedCustomPlaylistFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MostPlayedCustomPlaylistAdapter extends DragItemAdapter<Pair<Long, String>, MostPlayedCustomPlaylistAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private MostPlayedCustomPlaylistFragment mostPlayedCustomPlaylistFragment;
    private AQuery aq;

    public MostPlayedCustomPlaylistAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, MostPlayedCustomPlaylistFragment mostPlayedCustomPlaylistFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        this.mostPlayedCustomPlaylistFragment = mostPlayedCustomPlaylistFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, mostPlayedCustomPlaylistFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);
        // Details come from the history manager by the row's int-cast id; the same id keys the
        // cover file and the offline playlist below.
        MostPlayedCustomPlaylistModel tempModel = Managers.getHistoryManager().getCustomPlaylistModel((int)holder.getItemId());
        // Populate all views
        if (holder.imgTask != null) {
            holder.imgTask.cancel(true);
        }
        ImageDownloaderTask imgDownloader = new ImageDownloaderTask(holder.img);
        holder.imgTask = imgDownloader;
        imgDownloader.execute(tempModel.getCovers());

        // Shows the song count followed by the localized tracks string; for example, a count of 12
        // becomes "12 " plus that string.
        holder.tvCount.setText(String.format("%d %s", tempModel.getSongCount(), holder.context.getContext().getString(R.string.tracks)));
        // The modified time is read as epoch milliseconds and shown after the last-updated label
        // as short month, two-digit day and four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        holder.tvUpdated.setText(String.format("%s %s", holder.context.getContext().getString(R.string.last_updated), sdf.format(new Date(tempModel.getModified()))));
        // INVISIBLE hides the drag icon but keeps its space in the layout.
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // Image
        File coverFile = new File(Managers.getOfflineModeManager().getCustomPlaylistImagesOfflineStorageDirectory() + mItemList.get(position).first + ".jpg");
        if (coverFile.exists()) {
            holder.img.setImageURI(Uri.fromFile(coverFile));
        }

        OfflineCustomPlaylistModel customPlaylistModel = Managers.getOfflineModeManager().getCustomPlaylist(mItemList.get(position).first.intValue());

        List<OfflineTrackModel> files = new ArrayList<>();

        // A missing offline playlist leaves files empty, so the badge is hidden.
        if (customPlaylistModel != null) {

            List<OfflineTrackModel> trackModels = new ArrayList<>(customPlaylistModel.getTracks());
            for (OfflineTrackModel track : trackModels) {
                if (track.isDownloaded()) {
                    files.add(track);
                }
            }
        }

        // The badge shows when at least one track is downloaded; for example, 1 of 20 is enough.
        if (files == null || files.isEmpty()) {
            holder.downloadedIcon.setVisibility(View.GONE);
        } else {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }

    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView img;
        public TextView tvCount;
        public TextView tvUpdated;
        public ImageView dragIcon;
        private View downloadingIcon;
        private View downloadedIcon;
        private MostPlayedCustomPlaylistFragment context;
        private AQuery aq;
        private ImageDownloaderTask imgTask;


        public ViewHolder(final View itemView, MostPlayedCustomPlaylistFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            // find views
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.coverImage);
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
            // Opens the track list for this playlist; the title, count and updated strings are
            // copied from the row as displayed, not reloaded.
            CustomPlaylistSongFragment fragment = new CustomPlaylistSongFragment();
            // Pass data to fragment
            Bundle bundle = new Bundle();
            bundle.putInt("playlistId", (int) getItemId());
            // The cover is passed on only if the image view holds a drawable; that drawable must
            // be a BitmapDrawable, and it is re-encoded as full-quality JPEG bytes.
            if (img.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) img.getDrawable()).getBitmap();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                bundle.putByteArray("coverImage", bs.toByteArray());
            }

            bundle.putString("playlistTitle", mText.getText().toString());
            bundle.putString("trackCount", tvCount.getText().toString());
            bundle.putString("updatedTime", tvUpdated.getText().toString());
            bundle.putString("tagName", context.getString(R.string.most_played));
            fragment.setArguments(bundle);

            // Hands the new fragment the activity's navBar view, looked up through this holder's
            // AQuery, which is bound to the activity.
            fragment.setNavBarControl(aq.id(R.id.navBar).getView());

            // Replaces the playlist_fragment container and adds the change to the back stack under
            // "cpsf", so Back returns to this list.
            context.getFragmentManager().beginTransaction()
                    .replace(R.id.playlist_fragment, fragment)
                    .addToBackStack("cpsf")
                    .commit();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true marks the long press as handled.
            return true;
        }
    }
}
