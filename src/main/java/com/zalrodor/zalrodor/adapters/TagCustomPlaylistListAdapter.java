/*
 * Backs a drag-reorderable list of custom playlists shown under a tag. Each item is a pair of
 * playlist id and title, and the id doubles as the stable item id. On bind, the id is used to
 * fetch the playlist model from the custom playlist manager, which supplies the track count, the
 * modified date and the covers. Covers load through an ImageDownloaderTask, but a locally saved
 * offline image takes precedence. A click on a row opens CustomPlaylistSongFragment with the row's
 * displayed text and cover passed as arguments.
 */
package com.zalrodor.zalrodor.adapters;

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
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistSongFragment;
import com.zalrodor.zalrodor.fragments.TagCustomPlaylistListFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TagCustomPlaylistListAdapter extends DragItemAdapter<Pair<Long, String>, TagCustomPlaylistListAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private TagCustomPlaylistListFragment customPlaylistListFragment;

    public TagCustomPlaylistListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, TagCustomPlaylistListFragment customPlaylistListFragment) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids come from getUniqueItemId, the first element of each pair, so they must be
        // unique across the list.
        setHasStableIds(true);
        setItemList(list);
        this.customPlaylistListFragment = customPlaylistListFragment;
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, customPlaylistListFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        // The holder's item id is the playlist id from the pair, narrowed to int for the manager
        // lookup.
        CustomPlaylistModel customPlaylistModel = Managers.getCustomPlaylistManager().getCustomPlaylistModel((int) holder.getItemId());
        // A recycled holder may still have a download running for its previous playlist;
        // cancelling it first keeps that result from landing on this row.
        if (holder.imgTask != null) {
            holder.imgTask.cancel(true);
        }
        holder.imgTask = new ImageDownloaderTask(holder.img);
        holder.imgTask.execute(customPlaylistModel.getCovers());

        // Yields the count followed by the localized word for tracks, for example 12 and that
        // word.
        String trackCount = String.format("%d %s", customPlaylistModel.getSongCount(), holder.context.getContext().getString(R.string.tracks));
        holder.tvCount.setText(trackCount);

        // Formats the modified timestamp as an abbreviated month, two-digit day and four-digit
        // year, after the localized "last updated" label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        String pattern = holder.context.getContext().getString(R.string.last_updated);
        String updatedTime = String.format("%s %s", pattern, dateFormat.format(new Date(customPlaylistModel.getModifiedDate())));

        holder.tvUpdated.setText(updatedTime);

        // The offline file name is the storage directory followed by the playlist id and ".jpg";
        // id 42 gives that directory plus "42.jpg", so the directory string must end in a
        // separator.
        File file = new File(Managers.getOfflineModeManager().getCustomPlaylistImagesOfflineStorageDirectory() + String.valueOf(mItemList.get(position).first) + ".jpg");

        if (file.exists()) {
            /* prefer the image saved for offline mode */
            holder.img.setImageURI(Uri.fromFile(file));
        }
    }

    /**
     * Per-row view references plus the owning fragment, which supplies the tag name and fragment
     * manager used when a row is clicked.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView img;
        public TextView tvCount;
        public TextView tvUpdated;
        private TagCustomPlaylistListFragment context;
        private AQuery aq;
        private ImageDownloaderTask imgTask;

        public ViewHolder(final View itemView, TagCustomPlaylistListFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.coverImage);

            tvCount = (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated = (TextView) itemView.findViewById((R.id.text_updated));
            this.context = context;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press and does nothing else.
            return true;
        }

        @Override
        public void onItemClicked(View view) {

            CustomPlaylistSongFragment fragment = new CustomPlaylistSongFragment();

            Bundle args = new Bundle();
            args.putInt("playlistId", (int) this.getItemId());
            // Passes the cover shown on screen as JPEG bytes at quality 100. The cast assumes the
            // drawable is a BitmapDrawable; with no drawable, the key is left out.
            if (img.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                args.putByteArray("coverImage", byteArray);
            }

            // Title, count and updated text are taken from the row's views, so the next screen
            // shows exactly what was displayed.
            args.putString("playlistTitle", mText.getText().toString());
            args.putString("tagName", context.getTagName());
            args.putString("trackCount", tvCount.getText().toString());
            args.putString("updatedTime", tvUpdated.getText().toString());
            fragment.setArguments(args);
            fragment.setNavBarControl(aq.id(R.id.navBar).getView());

            // The fragment's container depends on the home view mode; in any mode other than
            // classic or timeline, nothing is committed. Both paths use the back-stack name
            // "cpsf".
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC) {
                context.getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).addToBackStack("cpsf").commit();
            } else if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                context.getFragmentManager().beginTransaction().replace(R.id.my_playlists_fragment, fragment).addToBackStack("cpsf").commit();
            }
        }

    }
}
