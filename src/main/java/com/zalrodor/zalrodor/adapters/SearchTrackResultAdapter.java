/*
 * Shows track search results with their offline download state, and plays the result list from the
 * tapped track. Each bind registers download and deletion listeners for the track id with the
 * offline mode manager. Their callbacks change the icons only if the holder still sits at the
 * bound position, and then ask for a rebind. The options button reads artist and album data from
 * trackModels at the same position, so that list must run parallel to items.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CPAudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.OfflineModeManager;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.models.SearchTrackResultViewModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;

import java.util.ArrayList;

public class SearchTrackResultAdapter  extends RecyclerView.Adapter<SearchTrackResultViewHolder> {

	ArrayList<SearchTrackResultViewModel> items;
	/**
	 * Parallel to items: entry pos describes the same track as items at pos.
	 */
	ArrayList<SearchTrackModel> trackModels;
	Context context;
	private AQuery aq;
	
	public SearchTrackResultAdapter(ArrayList<SearchTrackResultViewModel> items, Context activity, ArrayList<SearchTrackModel> trackModels) {
		this.aq = new AQuery(activity);
		this.items = items;
		this.context = activity;
		this.trackModels = trackModels;
	}

	public ArrayList<SearchTrackResultViewModel> getArrItems() {
		return items;
	}
	
	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(final SearchTrackResultViewHolder holder, final int pos) {
		final SearchTrackResultViewModel item = items.get(pos);
		holder.name.setText(item.getName());
		holder.artistNames.setText(item.getArtistNames());
		// Downloaded state is asked of the offline manager on every bind.
		if (Managers.getOfflineModeManager().isTrackDownloaded(item.getId(), "")) {
			holder.downloadedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.downloadedIcon.setVisibility(View.GONE);
		}
		// The tag records which track the downloading icon belongs to. A rebind of the same track,
		// such as after notifyItemChanged, keeps the icon a listener set. Binding a different
		// track hides it and retags it.
		if (!item.getId().equals(holder.downloadingIcon.getTag())) {
			holder.downloadingIcon.setVisibility(View.GONE);
			holder.downloadingIcon.setTag(item.getId());
		}
		
		final String id = item.getId();

		//Add download listener
		Managers.getOfflineModeManager().addDownloadListener(id, new OfflineModeManager.DownloadListener() {
			
			@Override
			public void onDownloading(final TrackModel originalModel, int percent,  String downloadId) {
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The guid and position checks skip updates once this holder shows another
						// row. Only the first progress callback changes anything, because later
						// ones find the icon already visible.
						if (originalModel.getGuid().equals(id) && holder.getAdapterPosition() == pos) {
							if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
								holder.downloadingIcon.setVisibility(View.VISIBLE);
								notifyItemChanged(pos);
							}
						}
						
					}
				});
				
			}
			
			@Override
			public void onDownloadFinishedSuccess(final TrackModel originalModel, String downloadId) {
				
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On success the spinner gives way to the downloaded icon; on failure,
						// below, both are hidden.
						if (originalModel.getGuid().equals(id) && holder.getAdapterPosition() == pos) {
							holder.downloadingIcon.setVisibility(View.GONE);
							holder.downloadedIcon.setVisibility(View.VISIBLE);
							notifyItemChanged(pos);
						}
					}
				});
				
			}
			
			@Override
			public void onDownloadFinishedFailure(final TrackModel originalModel, String downloadId) {
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (originalModel.getGuid().equals(id) && holder.getAdapterPosition() == pos) {
							holder.downloadingIcon.setVisibility(View.GONE);
							holder.downloadedIcon.setVisibility(View.GONE);
							notifyItemChanged(pos);
						}
					}
				});
				
			}
		});
		
		
		//Add deletion listener
		Managers.getOfflineModeManager().addDeletionListener(id, new OfflineModeManager.DeletionListener() {
			
			@Override
			public void onDeletionSuccess(String deletedId) {
				// A deletion of this row's track clears both icons, with the same position check.
				if (deletedId.equals(id) && holder.getAdapterPosition() == pos) {
					holder.downloadingIcon.setVisibility(View.GONE);
					holder.downloadedIcon.setVisibility(View.GONE);
					notifyItemChanged(pos);
				}
				
			}
			
			@Override
			public void onDeletionFailure(String deletedId) {
			}
		});

		holder.moreOptionsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent trackOptions = new Intent(PartnerApplication.getContext(),
						TrackOptionsActivity.class);
				Bundle b = new Bundle();
				b.putString("guid", items.get(pos).getId());
				b.putString("trackName", items.get(pos).getName());
				b.putString("coverImageURL", items.get(pos).getImage());
				b.putString("artistName", items.get(pos).getArtistNames());
				b.putBoolean("displayAlarmTrack", true);

				// trackModels must hold at least pos+1 entries. Artists are joined as "name:guid"
				// pairs separated by "_;_".
				SearchTrackModel trackModel = trackModels.get(pos);
				ArrayList<SearchArtistModel> artists = trackModel.getArtists();
				ArrayList<String> artistGuids = new ArrayList<String>();
				for(int i=0; i<artists.size(); i++) {
					artistGuids.add(artists.get(i).getName() + ":" + artists.get(i).getGuid());
				}
				b.putString("ARTIST_GUIDS", TextUtils.join("_;_", artistGuids));
				b.putString("ALBUM_GUID", trackModel.getAlbumGUID());

				trackOptions.putExtras(b);
				context.startActivity(trackOptions);
			}
		});
		
		// This list never shows the play button; playback starts by tapping the row.
		holder.playButton.setVisibility(View.GONE);
		final String[] trackList = this.createTrackList(pos);
		holder.contentContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the rotated ids together with the row's album guid and album name.
				CPAudioTrackManager.playTrack(((Activity) context), trackList,
						items.get(pos).getAblumGuid(), 0,
						context.getString(R.string.tracks),
						 items.get(pos).getAblumName(), -1);
			}

		});
	
		
	// The last row hides its bottom divider.
	if (pos == items.size() - 1) {
		holder.bottomBorder.setVisibility(View.GONE);
	} else {
		holder.bottomBorder.setVisibility(View.VISIBLE);
	}
}



	@Override
	public SearchTrackResultViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int pos) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.search_tracks_results_row, viewGroup, false);
		return new SearchTrackResultViewHolder(view);
	}
	
	/**
	 * Rotates ids so the list starts at pos: with three items and pos 1, the indexes are 1,2,0.
	 */
	private String[] createTrackList(int pos) {
		String[] trackList = new String[items.size()];
		
		for(int i =0 ; i<items.size(); i++) {
			int index = (i + pos)%items.size();
			trackList[i] = items.get(index).getId();
		} 
		return trackList;
	}
}
