/*
 * Binds saved smart-radio entries into a draggable list. Each row is an (id, title) pair, and the
 * id is also the index of the matching entry in the fragment's station list. onBindViewHolder
 * takes the title from the pair and the cover from the matching SavedTrackModel, and shows a fixed
 * smart radio subtitle. A tap asks the fragment to play by that same id. The drag settings given
 * to the constructor are read by each ViewHolder when it is built.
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
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.SavedTrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.SavedPlaylistRadioStationsFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class SavedPlaylistRadioStationsAdapter extends DragItemAdapter<Pair<Long, String>, SavedPlaylistRadioStationsAdapter.ViewHolder> {
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    private SavedPlaylistRadioStationsFragment savedPlaylistRadioStationsFragment;
    private AQuery aq;

    public SavedPlaylistRadioStationsAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, SavedPlaylistRadioStationsFragment savedPlaylistRadioStationsFragment) {
        super();
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids come from getUniqueItemId, so the RecyclerView keys each row by the pair's
        // Long rather than by its position.
        setHasStableIds(true);
        setItemList(list);

        this.savedPlaylistRadioStationsFragment = savedPlaylistRadioStationsFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(SavedPlaylistRadioStationsAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The row's item id is cast to int and used as an index into getStations(), so each pair's
        // id must be a valid index there; an id outside the list throws.
        SavedTrackModel savedTrackModel = savedPlaylistRadioStationsFragment.getStations().get((int) getItemId(position));
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.tvArtist.setText(savedPlaylistRadioStationsFragment.getString(R.string.smart_radio));

        Uri coverImageURI = Uri.parse(savedTrackModel.getCoverImage());

        // The offline cover path is the storage directory joined directly to the album guid and
        // the .mzi suffix. No separator is added here, so the directory string must already end
        // with one.
        String fileName = Managers.getOfflineModeManager().getOfflineStorageDirectory() + savedTrackModel.getAlbumGuid() + ".mzi";
        File file = new File(fileName);
        if (file.exists()) {
            holder.coverImage.setImageURI(Uri.fromFile(file));
        }

        // This replaces the local image set above unless offline mode is on and the file exists.
        // With offline mode off, the remote cover wins even when a local copy is present.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled() || !file.exists()) {
            holder.coverImage.setImageURI(coverImageURI);
        }

        holder.itemView.setTag(text);
        // Radio rows get no options action: any listener is cleared and an arrow image is shown
        // instead.
        holder.optionsButton.setOnClickListener(null);
        holder.optionsButton.setImageResource(R.drawable.right_arrow);
        // The drag icon is hidden on every bind. Dragging itself depends on the grab handle id and
        // the long-press flag given to the holder.
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);
    }

    @Override
    public SavedPlaylistRadioStationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new SavedPlaylistRadioStationsAdapter.ViewHolder(view, savedPlaylistRadioStationsFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;

        private ImageView dragIcon;
        private ImageView downloadedIcon;
        private ImageView downloadingIcon;
        private AQuery aq;

        private SavedPlaylistRadioStationsFragment context;

        public ViewHolder(final View itemView, SavedPlaylistRadioStationsFragment savedPlaylistRadioStationsFragment) {
            // mGrabHandleId and mDragOnLongPress are fields of the enclosing adapter, so the
            // constructor must set them before any holder is created, as it does.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);

            context = savedPlaylistRadioStationsFragment;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            // Playback is keyed by item id, as binding is.
            context.playStation((int) getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press without opening anything.
            return true;
        }
    }
}
