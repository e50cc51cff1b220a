/*
 * Binds a draggable list of saved albums in which each item is a pair of a stable id and a title,
 * and the id indexes the fragment's album list. Each bind sets the downloaded icon from the
 * offline manager's tracks for the album and shows a locally stored cover file or the remote cover
 * URL. It also registers a download listener that switches the row between downloading, downloaded
 * and neither, always on the UI thread. The downloading icon's tag records the album guid the
 * holder last showed, so rebinding the same album keeps an in-progress icon while a recycled
 * holder clears it. A tap opens the album through the fragment, and a long press or the options
 * button opens TrackOptionsActivity with the album's details, artists and offline track guids.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.SavedAlbumModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.SavedPlaylistAlbumsFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class SavedPlaylistAlbumsAdapter extends DragItemAdapter<Pair<Long, String>, SavedPlaylistAlbumsAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private SavedPlaylistAlbumsFragment savedPlaylistAlbumsFragment;
    private AQuery aq;

    public SavedPlaylistAlbumsAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, SavedPlaylistAlbumsFragment _savedPlaylistAlbumsFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        this.savedPlaylistAlbumsFragment = _savedPlaylistAlbumsFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    /**
     * Joins one "name:guid" entry per artist with "_;_": artists A with guid 1 and B with guid 2
     * give "A:1_;_B:2", and an empty list gives an empty string.
     */
    private String getArtistGUIDS(ArrayList<ArtistModel> artistModels) {
        ArrayList<java.lang.String> names = new ArrayList<java.lang.String>();
        for(int i = 0; i < artistModels.size(); i++) {
            String name = artistModels.get(i).getName() + ":" + artistModels.get(i).getGuid();
            names.add(name);
        }

        return TextUtils.join("_;_", names);
    }

    /**
     * Names are joined with a bare comma, so A and B give "A,B" with no space.
     */
    private String getArtistString(ArrayList<ArtistModel> artistModels) {
        ArrayList<java.lang.String> names = new ArrayList<java.lang.String>();
        for(int i = 0; i < artistModels.size(); i++) {
            String name = artistModels.get(i).getName();
            names.add(name);
        }

        return TextUtils.join(",", names);
    }

    /**
     * Opens the options screen for the given album.
     */
    private void openOptions(final SavedAlbumModel album)
    {
        // The extras are collected in a Bundle and added with putExtras; KEY_IS_ALBUM is sent as
        // the string "true", not as a boolean.
        final Intent intent = new Intent(savedPlaylistAlbumsFragment.getActivity(), TrackOptionsActivity.class);
        final Bundle arguments = new Bundle();
        arguments.putString("ALBUM_GUID", album.getGuid());
        arguments.putString("trackName", album.getName());
        arguments.putString("coverImageURL", album.getCoverImage());
        arguments.putString("ARTIST_GUIDS", getArtistGUIDS(album.getArtists()));
        arguments.putString("artistName", getArtistString(album.getArtists()));
        arguments.putString("KEY_IS_ALBUM", "true");
        // The guid extra is only added when the album has offline tracks; it holds their guids
        // joined by commas, such as "t1,t2", and is left out otherwise.
        ArrayList<OfflineTrackModel> tracks = new ArrayList<>(Managers.getOfflineModeManager().getAlbum(album.getGuid()).getTracks());
        if (tracks != null && !tracks.isEmpty()) {
            ArrayList<String> guids = new ArrayList<>();
            for (int i = 0; i < tracks.size(); i++) {
                guids.add(tracks.get(i).getGuid());
            }
            arguments.putString("guid", TextUtils.join(",", guids));
        }
        intent.putExtras(arguments);
        savedPlaylistAlbumsFragment.getActivity().startActivity(intent);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // As in the other adapters, the pair's id rather than the position indexes the album list,
        // so a row keeps its album after a drag.
        final SavedAlbumModel album = savedPlaylistAlbumsFragment.getAlbums().get((int) getItemId(position));
        // Any track returned by getTracksByAlbum with true shows the downloaded icon; both
        // branches set visibility so that recycled rows are reset.
        final ArrayList<OfflineTrackModel> tracks = Managers.getOfflineModeManager().getTracksByAlbum(album.getGuid(), true);
        if (tracks != null && !tracks.isEmpty()) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
        // When the holder is rebound to a different album, the downloading icon is hidden and the
        // tag moves to the new guid. For the same album, including the rebind that
        // notifyItemChanged causes, the icon keeps its state.
        if (!album.getGuid().equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(album.getGuid());
        }

        // Captured once per bind; if the fragment is detached this is null and every callback
        // below does nothing.
        final Activity activity = savedPlaylistAlbumsFragment.getActivity();
        final long itemId = getUniqueItemId(position);
        // A listener is added for this album guid on every bind. Each listener acts on the holder
        // captured here only while it still shows this album, and refreshes its current position.
        Managers.getOfflineModeManager().addDownloadListener(album.getGuid(), new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloadFinishedSuccess(final TrackModel model, final String source) {
                if (activity != null) {
                    // Views are only touched inside runOnUiThread, so the manager may call these
                    // callbacks from any thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only downloads whose source is "album" and whose track belongs to
                            // this album count; other download events leave the row alone.
                            if (model.getAlbumGuid().equals(album.getGuid()) && source.equals("album") && holder.getItemId() == itemId) {
                                // The row switches to downloaded only when getTracksByAlbum with
                                // false returns a list that is non-null and empty; the call is
                                // made twice, once for each check.
                                if (Managers.getOfflineModeManager().getTracksByAlbum(album.getGuid(), false) != null && Managers.getOfflineModeManager().getTracksByAlbum(album.getGuid(), false).isEmpty()) {
                                    holder.downloadingIcon.setVisibility(View.GONE);
                                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                                    // The position is read now, not taken from bind time, because
                                    // a drag may have moved the row; NO_POSITION means the row is
                                    // gone or waiting for layout, so the refresh is skipped.
                                    int currentPosition = holder.getAdapterPosition();
                                    if (currentPosition != RecyclerView.NO_POSITION) {
                                        notifyItemChanged(currentPosition);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final TrackModel model, final int progress, final String source) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (model.getAlbumGuid().equals(album.getGuid()) && source.equals("album") && holder.getItemId() == itemId) {
                                // Only the first progress callback changes the views; later ones
                                // find the downloading icon already visible, so notifyItemChanged
                                // is not fired on every progress step.
                                if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                                    holder.downloadedIcon.setVisibility(View.GONE);
                                    holder.downloadingIcon.setVisibility(View.VISIBLE);
                                    int currentPosition = holder.getAdapterPosition();
                                    if (currentPosition != RecyclerView.NO_POSITION) {
                                        notifyItemChanged(currentPosition);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadFinishedFailure(final TrackModel model, final String source) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (model.getAlbumGuid().equals(album.getGuid()) && source.equals("album") && holder.getItemId() == itemId) {
                                // A failure clears both icons, so the row shows neither
                                // downloading nor downloaded.
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.GONE);
                                int currentPosition = holder.getAdapterPosition();
                                if (currentPosition != RecyclerView.NO_POSITION) {
                                    notifyItemChanged(currentPosition);
                                }
                            }
                        }
                    });
                }
            }
        });

        // The title comes from the pair, and the artist line comes from the album model.
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        text = album.getArtistName();
        holder.tvArtist.setText(text);
        Uri uri = Uri.parse(album.getCoverImage());
        // The local cover path is built by plain concatenation: directory "/d/" and guid "g" give
        // "/d/g.mzi".
        String filename = Managers.getOfflineModeManager().getOfflineStorageDirectory() + album.getGuid() + ".mzi";
        File file = new File(filename);
        if (file.exists()) {
            holder.coverImage.setImageURI(Uri.fromFile(file));
        }
        // With offline mode on and the file present, the local cover set above stays. With offline
        // mode off, the remote URI replaces it even when the file exists.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled() || !file.exists()) {
            holder.coverImage.setImageURI(uri);
        }
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);
        // A new listener on each bind points the button at the album this row shows now.
        holder.optionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openOptions(album);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new SavedPlaylistAlbumsAdapter.ViewHolder(view, savedPlaylistAlbumsFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;
        private ImageView dragIcon;
        private SavedPlaylistAlbumsFragment context;
        private AQuery aq;
        private ImageView downloadedIcon;
        /**
         * Its tag holds the album guid from the last bind, which onBindViewHolder compares with
         * the album being bound.
         */
        private ImageView downloadingIcon;

        public ViewHolder(final View itemView, SavedPlaylistAlbumsFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon =(ImageView) itemView.findViewById(R.id.drag_icon);
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);
            this.context = context;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            // goToAlbum receives the item id, which stays the album's index after a drag.
            context.goToAlbum((int) getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Uses the same id-as-index lookup as onBindViewHolder; returning true marks the long
            // press as handled.
            SavedAlbumModel album = savedPlaylistAlbumsFragment.getAlbums().get((int) getItemId());
            openOptions(album);
            return true;
        }
    }
}
