/*
 * Shows a scrolling list of playlist cards for whichever tag is selected in a separate
 * SnappingRecyclerView, found by the id tag_view. onCreateViewHolder sizes each card from the
 * screen size. onBindViewHolder folds the adapter position onto the selected tag's playlists with
 * a modulo. addImagesView loads the cover into the plain view or into the Ken Burns view,
 * depending on a preference. The options button opens TrackOptionsActivity with the playlist's
 * details, and a touch on it keeps the parent list from taking over the gesture.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalrodor.components.controls.SnappingRecyclerView;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
    private Activity context;
    private AQuery aq;

    /**
     * Tag count of the current partner, refreshed on each bind that finds a partner; it stays 0
     * until one does.
     */
    private int tagSize = 0;

    public PlaylistAdapter(Activity context) {
        aq = new AQuery(context);
        this.context = context;
    }
    /**
     * Posts the work to the cover view's message queue, so it runs after the current bind returns.
     * The preference branch has to agree with the visibility that PlaylistViewHolder set, or the
     * image goes into a hidden view.
     */
    public void addImagesView(final PlaylistViewHolder holder, final PlaylistModel playlistModel) {
        holder.coverImage.post(new Runnable() {
            @Override
            public void run() {
                if (!Managers.getPreferencesManager().getKenBurnsSetting()) {
                    Uri uri = Uri.parse(playlistModel.getCoverImage());
                    holder.coverImage.setImageURI(uri);
                } else {
                    // Ken Burns path: a bitmap already in AQuery's cache is used directly.
                    // Otherwise the URL is fetched with memory and file caching, sized to the
                    // cover's width, with R.drawable.bg as the fallback and its cached bitmap as
                    // the placeholder.
                    Bitmap cache = aq.getCachedImage(playlistModel.getCoverImage());
                    if (cache == null) {
                        Bitmap placeholder = aq.getCachedImage(R.drawable.bg);
                        aq.id(holder.coverImageKB).image(playlistModel.getCoverImage(), true, true,
                                holder.coverImage.getLayoutParams().width, R.drawable.bg, placeholder, -1);
                    } else {
                        aq.id(holder.coverImageKB).image(cache);
                    }
                }

                // Both branches set visibility because holders are recycled and may still show a
                // previous playlist's marker.
                if (playlistModel.getUpdatedStatus()) {
                    holder.updatedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.updatedIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_element, viewGroup, false);
        PlaylistViewHolder holder = new PlaylistViewHolder(itemView);

        // Cover height is screen height minus screen width minus 10, and cover width is 70% of
        // screen width minus 10. On a 1080x1920 screen that gives 830 by 746. The plain and Ken
        // Burns views share the same params object.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
        params.height = height - width - 10;
        params.width = (int) (width * 0.7) - 10;
        holder.coverImage.setLayoutParams(params);
        holder.coverImageKB.setLayoutParams(params);

        ViewGroup.LayoutParams nameParams = holder.name.getLayoutParams();
        // Keeps the name label exactly as wide as the cover above it.
        nameParams.width = params.width;
        holder.name.setLayoutParams(nameParams);

        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        // Reads the selected tag on every bind, so a change of tag only shows in cards that are
        // bound again.
        if (position < 0) {
            return;
        }

        SnappingRecyclerView tagView = (SnappingRecyclerView) aq.id(R.id.tag_view).getView();
        int tagIndex = tagView.getSelectedPosition();

        // tagSize is updated before the null check below; with no partner the method returns and
        // the recycled holder keeps its old content.
        if (Managers.getPartnerManager().getPartner() != null) {
            tagSize = Managers.getPartnerManager().getPartner().getTags().size();
        }

        if (Managers.getPartnerManager().getPartner() == null) {
            return;
        }

        // Both modulos need nonzero divisors: the partner must have at least one tag, and the
        // selected tag at least one playlist. Example: position 7 with 3 playlists binds
        // playlists.get(1), so the cards repeat in a cycle.
        ArrayList<PlaylistModel> playlists = Managers.getPartnerManager().getPartner().getTags().get(tagIndex % tagSize).getPlaylists();

        holder.name.setText(playlists.get(position % playlists.size()).getName());

        final PlaylistModel playlist = playlists.get(position % playlists.size());
        addImagesView(holder, playlist);
        holder.playlistOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // artistName is a single space, and KEY_IS_STATION is passed as the string "true",
                // not a boolean.
                Intent intent = new Intent(context, TrackOptionsActivity.class);
                intent.putExtra("coverImageURL", playlist.getCoverImage());
                intent.putExtra("artistName", " ");
                intent.putExtra("trackName", playlist.getName());
                intent.putExtra("ALBUM_GUID", playlist.getGuid());
                intent.putExtra("PLAYLIST_ID", playlist.getId());
                intent.putExtra("KEY_IS_STATION", "true");
                context.startActivity(intent);
            }
        });
        holder.playlistOptionsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting the rest of this gesture, so the scrolling
                // list does not steal a tap on the button. Returning false lets the click listener
                // above still fire.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    // Effectively endless list; positions wrap around the playlists of the selected tag
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }
}
