/*
 * Lists the tracks of a saved playlist in a draggable view, with a downloaded badge and a
 * downloading indicator on each row. Each bind fetches the SavedTrackModel whose index equals the
 * row's item id and sets the title, artist and cover. It reads the badge from the offline mode
 * manager and registers a download listener and a deletion listener, both keyed by the track guid.
 * Download callbacks run on the UI thread and act only while the event's track guid and the
 * holder's item id still match; they then adjust the icons and request a rebind. A tap plays the
 * track, and a long press or the options button leads to openOptions, which passes the track's
 * details to TrackOptionsActivity.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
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
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.SavedTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.SavedPlaylistTracksFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class SavedPlaylistTracksAdapter extends DragItemAdapter<Pair<Long, String>, SavedPlaylistTracksAdapter.ViewHolder> {
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    private SavedPlaylistTracksFragment savedPlaylistTracksFragment;
    private AQuery aq;

    public SavedPlaylistTracksAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, SavedPlaylistTracksFragment savedPlaylistTracksFragment) {
        super();
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids come from getUniqueItemId, so the RecyclerView keys each row by the pair's
        // Long rather than by its position.
        setHasStableIds(true);
        setItemList(list);

        this.savedPlaylistTracksFragment = savedPlaylistTracksFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final SavedPlaylistTracksAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The item id is cast to int and used as an index into getSongs(), so each pair's id must
        // be a valid index there. Binding, tap and long press all use the same rule.
        final SavedTrackModel savedTrackModel = savedPlaylistTracksFragment.getSongs().get((int) getItemId(position));

        String text = mItemList.get(position).second;
        holder.mText.setText(text);

        String artistName = savedTrackModel.getArtistName();
        holder.tvArtist.setText(artistName);

        Uri coverImageURI = Uri.parse(savedTrackModel.getCoverImage());

        // The cover path is the storage directory joined directly to the album guid and .mzi, with
        // no separator added here.
        String fileName = Managers.getOfflineModeManager().getOfflineStorageDirectory() + savedTrackModel.getAlbumGuid() + ".mzi";
        File file = new File(fileName);
        if (file.exists()) {
            holder.coverImage.setImageURI(Uri.fromFile(file));
        }

        // This replaces the local image unless offline mode is on and the file exists, so with
        // offline mode off the remote cover is shown.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled() || !file.exists()) {
            holder.coverImage.setImageURI(coverImageURI);
        }

        // The badge is read from the manager for this guid in the saved context on every bind, so
        // a rebind after a callback shows the manager's current state.
        if(Managers.getOfflineModeManager().isTrackDownloaded(savedTrackModel.getGuid(), "saved"))
        {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
        // The indicator is reset only when the holder now shows a different track guid. A rebind
        // of the same track keeps an indicator that a progress callback has just shown.
        if (!savedTrackModel.getGuid().equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(savedTrackModel.getGuid());
        }

        final String guid = savedTrackModel.getGuid();
        final Activity activity = savedPlaylistTracksFragment.getActivity();
        // itemId is captured so callbacks can skip a holder that has since been recycled for
        // another row.
        final long itemId = getUniqueItemId(position);

        // Events are matched on the track model's guid rather than on the key, so an event for
        // this track with any key updates the row.
        Managers.getOfflineModeManager().addDownloadListener(guid, new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloadFinishedFailure(final TrackModel trackModel, String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed download clears both icons, and the rebind then reads the
                            // badge again from the manager.
                            if (trackModel.getGuid().equals(guid) && holder.getItemId() == itemId) {
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.GONE);
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadFinishedSuccess(final TrackModel trackModel, String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the badge is shown at once, and the rebind confirms it
                            // through isTrackDownloaded.
                            if (trackModel.getGuid().equals(guid) && holder.getItemId() == itemId) {
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.VISIBLE);
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final TrackModel trackModel, int progress, String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (trackModel.getGuid().equals(guid) && holder.getItemId() == itemId) {
                                // Only the first progress event that finds the indicator hidden
                                // shows it and requests a rebind; later progress events change
                                // nothing.
                                if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                                    holder.downloadingIcon.setVisibility(View.VISIBLE);
                                    notifyItemChanged(holder.getAdapterPosition());
                                }
                            }
                        }
                    });
                }
            }
        });

        // Deletion callbacks update the views directly, with no runOnUiThread step here, so they
        // run on whatever thread the manager calls them on. A successful deletion of this track
        // clears both icons.
        Managers.getOfflineModeManager().addDeletionListener(guid, new OfflineModeManager.DeletionListener() {
            @Override
            public void onDeletionSuccess(String trackGuid) {
                if (trackGuid.equals(guid) && holder.getItemId() == itemId) {
                    holder.downloadingIcon.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.GONE);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }

            @Override
            public void onDeletionFailure(String message) {

            }
        });

        holder.itemView.setTag(text);
        // The listener captures this bind's model and is replaced on each bind, so it always opens
        // options for the track shown.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptions(savedTrackModel);
            }
        });
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);
    }

    @Override
    public SavedPlaylistTracksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new SavedPlaylistTracksAdapter.ViewHolder(view, savedPlaylistTracksFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;

        private ImageView dragIcon;
        private ImageView downloadedIcon;
        private ImageView downloadingIcon;

        private SavedPlaylistTracksFragment context;
        private AQuery aq;

        public ViewHolder(final View itemView, SavedPlaylistTracksFragment savedPlaylistTracksFragment) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);

            context = savedPlaylistTracksFragment;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            // Playback uses the item id, as long press and binding do.
            context.playSong((int) getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // The model is looked up by item id, as in binding, so the options match the row that
            // was pressed.
            SavedTrackModel savedTrackModel = savedPlaylistTracksFragment.getSongs().get((int)getItemId());
            openOptions(savedTrackModel);
            return true;
        }
    }

    /**
     * artistGuids holds one name:guid_;_ entry per artist, and the separator is kept after the
     * last entry. For example, two artists give A:1_;_B:2_;_, and the string is left empty when
     * there are no artists.
     */
    private void openOptions(SavedTrackModel savedTrackModel) {
        String guid = savedTrackModel.getGuid();
        String albumGuid = savedTrackModel.getAlbumGuid();
        StringBuilder artistGuids = new StringBuilder();
        for (ArtistModel model : savedTrackModel.getArtists()) {
            artistGuids.append(model.getName()).append(":").
                    append(model.getGuid()).
                    append("_;_");
        }

        Intent i = new Intent(savedPlaylistTracksFragment.getActivity(), TrackOptionsActivity.class);
        i.putExtra("coverImageURL", savedTrackModel.getCoverImage());
        i.putExtra("artistName", savedTrackModel.getArtistName());
        i.putExtra("trackName", savedTrackModel.getName());
        i.putExtra("guid", guid);
        i.putExtra("ALBUM_GUID", albumGuid);
        i.putExtra("ARTIST_GUIDS", artistGuids.toString());
        // displayAlarmTrack is passed as a boolean true, while the other extras here are strings.
        i.putExtra("displayAlarmTrack", true);
        // The activity is taken from the fragment, so the fragment must be attached when options
        // open.
        savedPlaylistTracksFragment.getActivity().startActivity(i);
    }
}
