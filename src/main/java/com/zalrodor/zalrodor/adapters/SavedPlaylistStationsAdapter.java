/*
 * Shows saved stations in a draggable list and keeps each row's downloaded badge and downloading
 * indicator in step with the offline mode manager. Each bind reads the SavedStationModel at the
 * row's position and sets the badge from the station's stored tracks. It then registers a download
 * listener keyed by the station guid. That listener's callbacks switch to the UI thread, check the
 * event key and the holder's identity, adjust the icons and request a rebind. The options button
 * and a long press both open TrackOptionsActivity through openOptions, and a tap asks the fragment
 * to play the station.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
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
import com.zalrodor.components.models.OfflineStationModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.SavedStationModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.SavedPlaylistStationsFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class SavedPlaylistStationsAdapter extends DragItemAdapter<Pair<Long, String>, SavedPlaylistStationsAdapter.ViewHolder> {
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    private SavedPlaylistStationsFragment savedPlaylistStationsFragment;
    private AQuery aq;

    public SavedPlaylistStationsAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, SavedPlaylistStationsFragment savedPlaylistStationsFragment) {
        super();
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids come from getUniqueItemId, so the RecyclerView keys each row by the pair's
        // Long rather than by its position.
        setHasStableIds(true);
        setItemList(list);

        this.savedPlaylistStationsFragment = savedPlaylistStationsFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final SavedPlaylistStationsAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // The model is looked up by adapter position, so getStations() must stay in the same order
        // as mItemList. After a drag reorder, both lists must be changed together, or rows show
        // another station's data.
        final SavedStationModel savedStationModel = savedPlaylistStationsFragment.getStations().get(position);

        OfflineStationModel stationModel = Managers.getOfflineModeManager().getStation(savedStationModel.getGuid());
        ArrayList<OfflineTrackModel> downloadedTracks = new ArrayList<>();

        // A null station leaves downloadedTracks empty, which hides the badge below.
        if (stationModel != null) {
            // The tracks are copied into a new list before the loop, so the loop works on a
            // snapshot rather than on the model's own list.
            ArrayList<OfflineTrackModel> tracks = new ArrayList<>(stationModel.getTracks());

            for (OfflineTrackModel track : tracks) {
                if (track.isDownloaded())
                    downloadedTracks.add(track);
            }
        }

        // The tag remembers the last guid bound to this holder. The downloading indicator is reset
        // only when the holder now shows a different station, so a rebind of the same station, as
        // notifyItemChanged causes, keeps an indicator that a callback has just shown.
        if (!savedStationModel.getGuid().equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(savedStationModel.getGuid());
        }

        // The badge shows as soon as one stored track is marked downloaded. For example, 3 stored
        // tracks with 1 downloaded give a visible badge, and 0 downloaded hide it.
        if (downloadedTracks == null || downloadedTracks.isEmpty()) {
            holder.downloadedIcon.setVisibility(View.GONE);
        } else {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }

        final Activity activity = savedPlaylistStationsFragment.getActivity();
        // itemId is captured at bind time so each callback can tell whether this holder still
        // shows the same row. Once the holder is recycled for another row, holder.getItemId()
        // differs and the event is ignored.
        final long itemId = getUniqueItemId(position);

        // A new listener is added on every bind of this station, under the station guid, and each
        // callback posts its work to the activity's UI thread. A detached fragment gives a null
        // activity, and the event is then dropped.
        Managers.getOfflineModeManager().addDownloadListener(savedStationModel.getGuid(), new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloadFinishedFailure(TrackModel trackModel, final String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only events whose key is skippable_station: followed by this
                            // station's guid are handled; events with any other key are ignored.
                            if (key.equals("skippable_station:" + savedStationModel.getGuid()) && holder.getItemId() == itemId) {
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.GONE);
                                // The position is read from the holder now. The refresh rebinds the
                                // row, which recomputes the downloaded icon from stored tracks and
                                // registers a fresh listener.
                                int currentPosition = holder.getAdapterPosition();
                                if (currentPosition != RecyclerView.NO_POSITION) {
                                    notifyItemChanged(currentPosition);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadFinishedSuccess(TrackModel trackModel, final String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals("skippable_station:" +
                                                   savedStationModel.getGuid()) && holder.getItemId() == itemId)
                            {
                                // The badge is switched on only when getTracksByStation for this
                                // guid with false returns a non-null, empty list. Otherwise the
                                // success event changes nothing. The manager is queried twice,
                                // once for each check.
                                if (Managers.getOfflineModeManager().getTracksByStation(savedStationModel.getGuid(), false) != null && Managers.getOfflineModeManager().getTracksByStation(savedStationModel.getGuid(), false).isEmpty()) {
                                    holder.downloadingIcon.setVisibility(View.GONE);
                                    holder.downloadedIcon.setVisibility(View.VISIBLE);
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
            public void onDownloading(TrackModel trackModel, int progress, final String key) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals("skippable_station:" +
                                                   savedStationModel.getGuid()) && holder.getItemId() == itemId)
                            {
                                // Progress events repeat. The icons change and a rebind is
                                // requested only on the first event that finds the indicator
                                // hidden; later ones do nothing until it is hidden again.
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
        });

        String text = mItemList.get(position).second;
        holder.mText.setText(text);

        Uri coverImageURI = Uri.parse(savedStationModel.getCoverImage());

        // The station image path is the image directory joined directly to the station id and
        // .jpg. The local file is kept only if offline mode is on and the file exists; otherwise
        // the remote URI set below replaces it.
        String fileName = Managers.getOfflineModeManager().getStationImagesOfflineStorageDirectory() + savedStationModel.getStationId() + ".jpg";
        File file = new File(fileName);
        if (file.exists()) {
            holder.coverImage.setImageURI(Uri.fromFile(file));
        }

        if (!Managers.getOfflineModeManager().isOfflineModeEnabled() || !file.exists()) {
            holder.coverImage.setImageURI(coverImageURI);
        }

        // The drag icon is hidden on every bind; dragging depends on the grab handle id and the
        // long-press flag given to the holder.
        aq.id(holder.dragIcon).visibility(View.INVISIBLE);

        // The listener captures this bind's model and is replaced on each bind, so it opens
        // options for the station the row shows now.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptions(savedStationModel);
            }
        });
    }

    @Override
    public SavedPlaylistStationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new SavedPlaylistStationsAdapter.ViewHolder(view, savedPlaylistStationsFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;

        private ImageView dragIcon;
        private View downloadedIcon;
        private View downloadingIcon;
        private AQuery aq;

        private SavedPlaylistStationsFragment context;

        public ViewHolder(final View itemView, SavedPlaylistStationsFragment savedPlaylistStationsFragment) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag_icon);
            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);

            context = savedPlaylistStationsFragment;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            // The item id is cast to int for both arguments. The first is turned back into the
            // row's current position by the drag adapter, so the fragment receives both the
            // position and the id.
            context.playStation(getPositionForItemId((int)getItemId()), (int)getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // The long press looks up the model by adapter position, as onBindViewHolder does, so
            // the options match the row shown.
            SavedStationModel savedStationModel = savedPlaylistStationsFragment.getStations().get(getAdapterPosition());
            openOptions(savedStationModel);
            // Returning true consumes the long press once the options screen has been started.
            return true;
        }
    }

    /**
     * Packs the station into extras for TrackOptionsActivity. The flags are the string true rather
     * than booleans, the skippable flag is added only for skippable stations, and artistName is a
     * single space.
     */
    private void openOptions(SavedStationModel savedStationModel) {
        Intent i = new Intent(savedPlaylistStationsFragment.getActivity(), TrackOptionsActivity.class);
        // tracks of the station stored for offline use
        OfflineStationModel stationModel = Managers.getOfflineModeManager().getStation(savedStationModel.getGuid());

        ArrayList<OfflineTrackModel> storedTracks = stationModel != null
                ? new ArrayList<>(stationModel.getTracks())
                : new ArrayList<OfflineTrackModel>();
        // guid is set only when the station has stored tracks. For example, tracks g1 and g2 give
        // guid g1,g2; with no stored tracks the extra is left out.
        if (storedTracks != null && !storedTracks.isEmpty()) {
            String[] temp = new String[storedTracks.size()];
            for(int index = 0; index < storedTracks.size(); index++) {
                temp[index] = storedTracks.get(index).getGuid();
            }
            i.putExtra("guid", toCSV(temp));
        }

        i.putExtra("coverImageURL", savedStationModel.getCoverImage());
        i.putExtra("artistName", " ");
        i.putExtra("trackName", savedStationModel.getName());
        i.putExtra("PLAYLIST_ID", savedStationModel.getStationId());
        i.putExtra("KEY_IS_STATION", "true");
        if (savedStationModel.isSkippable())
            i.putExtra("KEY_IS_SKIPPABLE_STATION", "true");
        i.putExtra("ALBUM_GUID", savedStationModel.getGuid());
        // The activity is taken from the fragment, so the fragment must be attached when this
        // runs.
        savedPlaylistStationsFragment.getActivity().startActivity(i);
    }

    /**
     * Joins the elements with commas and no trailing comma: each element gets a comma, then the
     * last character is removed. For example, {a, b} becomes a,b. The length check keeps
     * deleteCharAt from being called on an empty builder, where index -1 would throw.
     */
    private static String toCSV(String[] array)
    {
        String result = "";
        if (array.length > 0)
        {
            StringBuilder sb = new StringBuilder();

            for (String s : array){
                sb.append(s).append(",");
            }
            result = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return result; }
}
