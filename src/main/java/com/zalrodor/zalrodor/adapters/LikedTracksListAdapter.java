/*
 * Lists the liked tracks of one category as draggable rows. Each item is a pair whose Long key is
 * both the stable id and an index into the owning fragment's song list. Binding takes the title
 * from the pair, and the artist, cover and download status from that song model. It also wires the
 * options button to TrackOptionsActivity and registers download and deletion listeners with the
 * offline mode manager, keyed by track guid. Each holder records the guid it was last bound to in
 * boundGuid, and callbacks touch the holder only while that guid still matches. A click asks the
 * fragment to play the song at the key, and a long click opens the options screen.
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
import com.zalrodor.components.models.LikedTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.LikedTracksListFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class LikedTracksListAdapter extends DragItemAdapter<Pair<Long, String>, LikedTracksListAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private LikedTracksListFragment likedTracksListFragment;
    private AQuery aq;

    public LikedTracksListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, LikedTracksListFragment likedTracksListFragment) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
        setItemList(list);
        this.likedTracksListFragment = likedTracksListFragment;
        this.aq = new AQuery(PartnerApplication.getContext());
    }

    @Override
    public long getUniqueItemId(int position) {
        // The key is later used as an index into getSongs(), so every id must be a valid position
        // in that list.
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, this.likedTracksListFragment);
    }

    /**
     * Packs one liked track into extras for TrackOptionsActivity and starts it from the fragment's
     * activity, so the fragment must be attached.
     */
    private void openOptions(LikedTrackModel likedTrack) {
        final String songGuid = likedTrack.getSongGuid();
        String albumGuid = likedTrack.getAlbumGuid();

        // Artists are joined as name:guid entries, each ending in _;_. For example, artists A
        // (guid 1) and B (guid 2) give A:1_;_B:2_;_, and no artists give an empty string.
        StringBuilder artistGuids = new StringBuilder();
        for(ArtistModel artist: likedTrack.getArtists()) {
            artistGuids.append(artist.getName());
            artistGuids.append(":");
            artistGuids.append(artist.getGuid());
            artistGuids.append("_;_");
        }

        Intent intent = new Intent(likedTracksListFragment.getActivity(), TrackOptionsActivity.class);
        intent.putExtra("coverImageURL", likedTrack.getCoverURL());
        intent.putExtra("artistName", likedTrack.getArtistName());
        intent.putExtra("trackName", likedTrack.getName());
        intent.putExtra("guid", songGuid);
        intent.putExtra("ALBUM_GUID", albumGuid);
        intent.putExtra("ARTIST_GUIDS", artistGuids.toString());
        // Set to true for every track opened from this list.
        intent.putExtra("displayAlarmTrack", true);
        likedTracksListFragment.getActivity().startActivity(intent);
    }

    @Override
    public void onBindViewHolder(final LikedTracksListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);

        // The item's key indexes the fragment's song list for the artist name; a key outside that
        // list throws.
        String artistName = likedTracksListFragment.getSongs().get((int) holder.getItemId()).getArtistName();
        holder.tvArtist.setText(artistName);

        // Final so the options listener and download callbacks below can capture it.
        final LikedTrackModel likedTrack =
                likedTracksListFragment.getSongs().get((int) getItemId(position));

        Uri coverUri = Uri.parse(likedTracksListFragment.getSongs().get((int) holder.getItemId()).getCoverURL());
        holder.coverImage.setImageURI(coverUri);

        holder.itemView.setTag(text);

        // setOnClickListener replaces the listener from the holder's previous bind, so the button
        // always opens the track now shown.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptions(likedTrack);
            }
        });

        // Downloaded state is checked for this guid in the liked collection and reset on every
        // bind, since holders are recycled between tracks.
        if(Managers.getOfflineModeManager().isTrackDownloaded(likedTrack.getSongGuid(), "liked")) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
        // The downloading icon is hidden only when the holder moves to a different track;
        // rebinding the same track keeps a visible icon, and the tag records which guid it belongs
        // to.
        if(!likedTrack.getSongGuid().equals(holder.downloadingIcon.getTag())) {
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setTag(likedTrack.getSongGuid());
        }

        final String trackGuid = likedTrack.getSongGuid();
        final Activity activity = likedTracksListFragment.getActivity();
        // boundGuid is the guard every callback checks, because listeners from earlier binds can
        // still fire after the holder has been reused for another track.
        holder.boundGuid = trackGuid;

        // Each download callback switches to the UI thread with runOnUiThread before touching
        // views; when the fragment has no activity, the update is dropped.
        Managers.getOfflineModeManager().addDownloadListener(trackGuid, new OfflineModeManager.DownloadListener() {
            @Override
            public void onDownloadFinishedSuccess(final TrackModel model, final String downloadLocation) {
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Both checks must hold: the event is for this listener's track, and
                            // the holder still shows that track. A holder bound to guid X and then
                            // reused for Y ignores X's finish event.
                            if(model.getGuid().equals(trackGuid) && trackGuid.equals(holder.boundGuid)) {
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.VISIBLE);
                                // notifyItemChanged asks RecyclerView to rebind the row at the
                                // holder's current position.
                                LikedTracksListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadFinishedFailure(final TrackModel model, final String downloadLocation) {
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // On failure both icons are cleared, so the row shows neither state.
                            if(model.getGuid().equals(trackGuid) && trackGuid.equals(holder.boundGuid)) {
                                holder.downloadingIcon.setVisibility(View.GONE);
                                holder.downloadedIcon.setVisibility(View.GONE);
                                LikedTracksListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final TrackModel model, int step, final String downloadLocation) {
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Because of the visibility check, only the first progress step for a
                            // shown row makes the icon visible and triggers a rebind; later steps
                            // change nothing.
                            if(model.getGuid().equals(trackGuid) && trackGuid.equals(holder.boundGuid) && holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                                holder.downloadingIcon.setVisibility(View.VISIBLE);
                                LikedTracksListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }
        });

        // Deletion callbacks touch views directly, so the manager must deliver them on the main
        // thread.
        Managers.getOfflineModeManager().addDeletionListener(trackGuid, new OfflineModeManager.DeletionListener() {
            @Override
            public void onDeletionSuccess(final String guid) {
                // A successful deletion clears both icons on the row that still shows that guid.
                if(guid.equals(trackGuid) && trackGuid.equals(holder.boundGuid)) {
                    holder.downloadingIcon.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.GONE);
                    LikedTracksListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                }
            }

            @Override
            public void onDeletionFailure(final String guid) {
            }
        });
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;
        private ImageView downloadedIcon;
        private ImageView downloadingIcon;
        /**
         * Guid of the track this holder was last bound to; callbacks compare against it to skip
         * updates meant for an earlier track.
         */
        private String boundGuid;
        private LikedTracksListFragment context;
        private AQuery aq;


        public ViewHolder(final View itemView, LikedTracksListFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            this.context = context;
            this.aq = new AQuery(context.getActivity());
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = (ImageView) itemView.findViewById(R.id.downloading_icon);
        }

        @Override
        public void onItemClicked(View view) {
            // Asks the fragment to play using the row's key, the same index used into getSongs().
            context.playSong((int) getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Looks the song up by key, opens the same options screen as the button, and consumes
            // the long press.
            LikedTrackModel likedSongModel = likedTracksListFragment.getSongs().get((int) getItemId());

            openOptions(likedSongModel);
            return true;
        }
    }
}
