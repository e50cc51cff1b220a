/*
 * Binds a drag-reorderable list of custom playlists to rows that show a cover image, track count,
 * last-updated date and offline download state. Each item is a (playlist id, title) pair, and the
 * id serves both as the stable item id and as the key for every lookup. Binding first shows a
 * locally stored cover file. When offline mode is off, it also fetches the playlist model, starts
 * a cover download and fills in the count and date. Each bind registers a download listener keyed
 * by the playlist id; its callbacks switch the downloading and downloaded icons on the UI thread,
 * but only while the row still shows that playlist. Clicking a row bundles its title, texts and
 * cover bitmap, then opens the playlist's song fragment in a container chosen by the home view
 * mode.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.OfflineCustomPlaylistModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistListFragment;
import com.zalrodor.zalrodor.fragments.CustomPlaylistSongFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomPlaylistListAdapter extends DragItemAdapter<Pair<Long, String>, CustomPlaylistListAdapter.ViewHolder> {

    /**
     * The layout is inflated for every row, and the grab handle id and long-press flag are handed
     * to each ViewHolder's superclass constructor.
     */
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Owning fragment: it supplies the Activity used to post callbacks to the UI thread and the
     * FragmentManager used for navigation.
     */
    private CustomPlaylistListFragment customPlaylistListFragment;

    public CustomPlaylistListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, CustomPlaylistListFragment customPlaylistListFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids come from getUniqueItemId, so a playlist id should appear only once in the
        // list for RecyclerView to match rows correctly.
        setHasStableIds(true);
        setItemList(list);
        this.customPlaylistListFragment = customPlaylistListFragment;
    }

    @Override
    public long getUniqueItemId(int position) {
        // The playlist id is the stable id, so holder.getItemId() later returns it and is cast to
        // int for manager lookups.
        return mItemList.get(position).first;
    }

    /**
     * A recycled holder may now show another playlist or be detached, so this checks that its item
     * id still equals the playlist captured at bind time and that its position is not NO_POSITION
     * (-1).
     */
    private boolean isBoundTo(ViewHolder holder, long playlistId) {
        return holder.getItemId() == playlistId && holder.getAdapterPosition() >= 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        final long playlistId = mItemList.get(position).first;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        // The path is built by plain concatenation, e.g. id 42 gives the directory string followed
        // by "42.jpg".
        File image = new File(Managers.getOfflineModeManager().getCustomPlaylistImagesOfflineStorageDirectory() + String.valueOf(playlistId) + ".jpg");
        // Showing the cached cover right away gives the row art before any download finishes.
        if (image.exists()) {
            holder.img.setImageURI(Uri.fromFile(image));
        }


        // The holder is recycled, so the download started for its previous playlist is cancelled;
        // otherwise a late result could overwrite this playlist's cover.
        if (holder.imgTask != null) {
            holder.imgTask.cancel(true);
        }
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            // holder.getItemId() equals playlistId because ids are stable; it is narrowed to int
            // for the manager.
            CustomPlaylistModel c = Managers.getCustomPlaylistManager().getCustomPlaylistModel((int) holder.getItemId());
            // The task receives the same offline image directory and playlist id that the
            // cached-file lookup above uses.
            ImageDownloaderTask downloadThread = new ImageDownloaderTask(holder.img, true, Managers.getOfflineModeManager().getCustomPlaylistImagesOfflineStorageDirectory(), String.valueOf(c.getId()));
            holder.imgTask = downloadThread;
            downloadThread.execute(c.getCovers());

            // For example, 12 songs give "12 " followed by the localized tracks string.
            holder.tvCount.setText(String.format("%d %s", c.getSongCount(), holder.context.getContext().getString(R.string.tracks)));

            // The pattern gives an abbreviated month, a two-digit day and a four-digit year in the
            // default locale; the Date constructor treats getModifiedDate() as epoch milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            holder.tvUpdated.setText(String.format("%s %s", holder.context.getContext().getString(R.string.last_updated), dateFormat.format(new Date(c.getModifiedDate()))));
        }
        // Returns null when the playlist is not stored offline; the track list then stays empty
        // and the downloaded icon is hidden.
        OfflineCustomPlaylistModel ocpm = Managers.getOfflineModeManager().getCustomPlaylist((int) playlistId);
        ArrayList<OfflineTrackModel> tracks = new ArrayList<OfflineTrackModel>();
        if (ocpm != null) {
            // The loop iterates over a copy, so changes to the model's own list during the loop do
            // not affect the iterator.
            for (OfflineTrackModel otm : new ArrayList<OfflineTrackModel>(ocpm.getTracks())) {
                if (otm.isDownloaded()) {
                    tracks.add(otm);
                }
            }
        }
        // The icon appears as soon as at least one track is downloaded, not only when all of them
        // are.
        holder.downloadedIcon.setVisibility(tracks != null && !tracks.isEmpty() ? View.VISIBLE : View.GONE);
        // The tag records which playlist the row last showed. The spinner is reset only when the
        // row switches playlists, so a rebind of the same playlist (such as one caused by
        // notifyItemChanged below) keeps it visible.
        if (!String.valueOf(playlistId).equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(String.valueOf(playlistId));
        }

        // Captured once per bind; if the fragment is detached this is null and every callback does
        // nothing.
        final Activity activity = customPlaylistListFragment.getActivity();

        // A new listener is registered on every bind under the playlist id string, and each one
        // captures this holder and id.
        Managers.getOfflineModeManager().addDownloadListener(String.valueOf(playlistId), new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloadFinishedFailure(final TrackModel model, final String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Events carry keys such as "custom_playlist:42"; keys for other
                            // playlists, and holders rebound elsewhere, are ignored.
                            if (key.equals("custom_playlist:" + playlistId) && isBoundTo(holder, playlistId)) {
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.GONE);
                                // The rebind recomputes the downloaded icon from stored tracks;
                                // for a failure with none downloaded, that icon stays hidden.
                                CustomPlaylistListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    });

                }
            }

            @Override
            public void onDownloadFinishedSuccess(final TrackModel model, final String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals("custom_playlist:" + playlistId) && isBoundTo(holder, playlistId)) {
                                // The icon switches to downloaded only when this query returns no
                                // tracks; otherwise the event leaves the row unchanged.
                                if (Managers.getOfflineModeManager().getTracksByCustomPlaylist((int) playlistId, false).isEmpty()) {
                                    holder.downloadingIcon.setVisibility(View.GONE);
                                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                                    CustomPlaylistListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final TrackModel model, final int progress, final String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals("custom_playlist:" + playlistId) && isBoundTo(holder, playlistId)) {
                                // Progress arrives many times per download, so only the first tick
                                // after the spinner was hidden triggers a rebind.
                                if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                                    holder.downloadedIcon.setVisibility(View.GONE);
                                    holder.downloadingIcon.setVisibility(View.VISIBLE);
                                    CustomPlaylistListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                                }
                            }
                        }
                    });
                }
            }

        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, customPlaylistListFragment);
    }

    /**
     * This is an inner class so its constructor can read the adapter's grab handle id and drag
     * flag.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView img;
        public TextView tvCount;
        public TextView tvUpdated;
        private CustomPlaylistListFragment context;
        private AQuery aq;
        private View downloadedIcon;
        private View downloadingIcon;
        /**
         * Holds the cover download last started for this row, so the next bind can cancel it.
         */
        private ImageDownloaderTask imgTask;

        public ViewHolder(final View itemView, CustomPlaylistListFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.coverImage);
            tvCount = (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated = (TextView) itemView.findViewById(R.id.text_updated);
            this.context = context;
            // Used in onItemClicked to find the navBar view in the activity's hierarchy.
            aq = new AQuery(context.getActivity());
            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public void onItemClicked(View view) {
            CustomPlaylistSongFragment cpsp = new CustomPlaylistSongFragment();
            Bundle b = new Bundle();
            // The stable id is the playlist id, narrowed to int for the song fragment.
            b.putInt("playlistId", (int) getItemId());

            // The cover is passed as JPEG bytes at quality 100 so the song fragment can show it
            // without reloading; the cast assumes the drawable is a BitmapDrawable.
            if (img.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                b.putByteArray("coverImage", byteArray);
            }
            b.putString("playlistTitle", mText.getText().toString());
            b.putString("trackCount", tvCount.getText().toString());
            b.putString("updatedTime", tvUpdated.getText().toString());
            cpsp.setArguments(b);
            cpsp.setNavBarControl(aq.id(R.id.navBar).getView());
            // The target container depends on the home view mode; in any other mode no transaction
            // is made.
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
                // Adding the transaction to the back stack lets Back return to this list.
                context.getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, cpsp).addToBackStack("cpsf").commit();
            } else if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                context.getFragmentManager().beginTransaction().replace(R.id.my_playlists_fragment, cpsp).addToBackStack("cpsf").commit();
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click, so no further action follows.
            return true;
        }
    }
}
