/*
 * Binds a drag-reorderable list of the tracks in one custom playlist, where each item is an (id,
 * title) pair and the id indexes the fragment's getSongs() list. That index provides the
 * TrackModel used for the artist, cover URI, guid and options screen. Binding hides the
 * empty-playlist view, sets the downloaded icon from the offline manager, and registers download
 * and deletion listeners keyed by the track guid. Those listeners update the row's icons only
 * while it still shows that track. A click plays the song through the fragment, and a long press
 * or the options button opens TrackOptionsActivity with the track's details.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.CustomPlaylistSongFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class CustomPlaylistSongAdapter extends DragItemAdapter<Pair<Long, String>, CustomPlaylistSongAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private CustomPlaylistSongFragment customPlaylistSongFragment;
    private Context context;
    /**
     * Built from the adapter's context; onBindViewHolder uses it to hide the empty-playlist view.
     */
    private AQuery aq;

    public CustomPlaylistSongAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, CustomPlaylistSongFragment customPlaylistSongFragment, Context context) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        this.context = context;
        setHasStableIds(true);
        setItemList(list);
        this.customPlaylistSongFragment = customPlaylistSongFragment;
        this.aq = new AQuery(this.context);
    }

    /**
     * Passes the track's cover, names and guids as extras, with displayAlarmTrack always true, and
     * starts the activity from the adapter's context.
     */
    private void openOptions(TrackModel model) {
        Intent intent = new Intent(customPlaylistSongFragment.getActivity(), TrackOptionsActivity.class);
        intent.putExtra("coverImageURL", model.getCoverImage());
        intent.putExtra("artistName", model.getArtistName());
        intent.putExtra("trackName", model.getName());
        intent.putExtra("guid", model.getGuid());
        intent.putExtra("ALBUM_GUID", model.getAlbumGuid());
        intent.putExtra("ARTIST_GUIDS", model.getArtistsString());
        intent.putExtra("displayAlarmTrack", true);
        context.startActivity(intent);
    }

    /**
     * The downloading icon's tag holds the guid last bound to the row, so this tells whether a
     * recycled holder still shows the track and has not been removed from the adapter.
     */
    private boolean isBoundTo(ViewHolder holder, String guid) {
        return guid.equals(holder.downloadingIcon.getTag()) && holder.getAdapterPosition() != RecyclerView.NO_POSITION;
    }

    @Override
    public long getUniqueItemId(int position) {
        // The first value is both the stable id and the index into the fragment's song list.
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Binding any row means the playlist has content, so the empty placeholder is hidden.
        aq.id(R.id.empty_playlist).visibility(View.GONE);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);

        // The item id is used as a position, e.g. id 3 reads getSongs().get(3), so ids must stay
        // aligned with the song list's indexes.
        final TrackModel track = customPlaylistSongFragment.getSongs().get((int) getItemId(position)).getTrack();
        String artistName = track.getArtistName();
        holder.tvArtist.setText(artistName);

        // coverImage is a Fresco SimpleDraweeView, which loads the parsed cover URI itself.
        Uri uri = Uri.parse(track.getCoverImage());
        holder.coverImage.setImageURI(uri);
        holder.itemView.setTag(text);

        // The click listener is replaced on each bind and captures this binding's track, so a
        // recycled row opens options for the track it currently shows.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptions(track);
            }
        });
        
        final String guid = customPlaylistSongFragment.getSongs().get((int) getItemId(position)).getTrack().getGuid();

        // The spinner is reset only when the row switches to a different track; rebinds caused by
        // the callbacks below keep it visible.
        if (!guid.equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(guid);
        }

        // The downloaded icon reflects the stored state at bind time; the listeners below update
        // it afterwards.
        if (Managers.getOfflineModeManager().isTrackDownloaded(guid, "")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else holder.downloadedIcon.setVisibility(View.GONE);

        // Every callback casts the adapter's context to Activity, so the adapter must be
        // constructed with an Activity context.
        Managers.getOfflineModeManager().addDownloadListener(guid, new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloadFinishedFailure(final TrackModel model, final String key) {
                  ((Activity) CustomPlaylistSongAdapter.this.context).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          // Events are matched by the model's guid rather than by the key, and the
                          // row must still be bound to that guid.
                          if (model.getGuid().equals(guid) && isBoundTo(holder, guid)) {
                              holder.downloadingIcon.setVisibility(View.GONE);
                              holder.downloadedIcon.setVisibility(View.GONE);
                              notifyItemChanged(holder.getAdapterPosition());
                          }
                      }
                  });
            }

            @Override
            public void onDownloadFinishedSuccess(final TrackModel model, final String key) {
                ((Activity) CustomPlaylistSongAdapter.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model.getGuid().equals(guid) && isBoundTo(holder, guid)) {
                            holder.downloadingIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.VISIBLE);
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final TrackModel model, final int progress, final String key) {
                ((Activity) CustomPlaylistSongAdapter.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model.getGuid().equals(guid) && isBoundTo(holder, guid)) {
                            // Only the first progress tick after the spinner was hidden makes the
                            // row visible and rebinds it; later ticks do nothing.
                            if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                                holder.downloadingIcon.setVisibility(View.VISIBLE);
                                CustomPlaylistSongAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    }
                }); 
            }

        });
        // After a successful deletion of this track both icons are cleared and the row is rebound;
        // deletion failures are ignored.
        Managers.getOfflineModeManager().addDeletionListener(guid, new OfflineModeManager.DeletionListener() {
            @Override
            public void onDeletionFailure(String key) {
            }

            @Override
            public void onDeletionSuccess(String key) {
                if (key.equals(guid) && isBoundTo(holder, guid)) {
                    holder.downloadingIcon.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.GONE);
                    CustomPlaylistSongAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                } 
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, customPlaylistSongFragment);
    }

    /**
     * This is an inner class so its constructor can read the adapter's grab handle id and drag
     * flag.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;
        private CustomPlaylistSongFragment context;
        private AQuery aq;
        public View downloadedIcon;
        public View downloadingIcon;

        public ViewHolder(final View itemView, CustomPlaylistSongFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            this.context = context;
            aq = new AQuery(context.getActivity());
            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public void onItemClicked(View view) {
            // Passes the item id, which is the song's index, to the fragment's playSong.
            context.playSong((int) getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Looks up the track through the same id-as-index rule used in binding, then returns
            // true to consume the long click.
            TrackModel t = customPlaylistSongFragment.getSongs().get((int) getItemId()).getTrack();
            openOptions(t);
            return true;
        }
    }
}
