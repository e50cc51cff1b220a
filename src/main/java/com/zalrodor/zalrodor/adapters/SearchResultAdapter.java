/*
 * Binds search results of one kind to rows, and the adapter's single result type decides what taps
 * do. Release rows open SearchReleaseFragment, performer and band rows open SearchArtistFragment,
 * and track rows play the whole result list starting at the tapped track. A release row's play
 * button first fetches the album's tracks, then plays them. Every row's options button opens
 * TrackOptionsActivity with a bundle built from the row and, when given, from the details map
 * looked up by lowercased item id. The context must be the hosting activity, since handlers cast
 * it to SearchActivity, Activity or BaseActivity.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.zalrodor.components.managers.SearchAlbumManager;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchResultViewModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.SearchArtistFragment;
import com.zalrodor.zalrodor.fragments.SearchReleaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

	ArrayList<SearchResultViewModel> items;
	Context context;
	/**
	 * Looked up by lowercased item id. Its value type follows resultType: SearchAlbumModel for
	 * release types, TrackModel for TYPE_TRACKS, and SearchTrackModel for the sampled and
	 * artist-track types. When null, option bundles carry only the row's own fields.
	 */
	Object detailsMap;
	/**
	 * resultType is one value for the whole adapter and selects every branch in onBindViewHolder.
	 * searchString is forwarded to opened fragments under KEY_SEARCH_STRING.
	 */
	String resultType, searchString;
	private AQuery aq;

	/**
	 * Result type values for artist detail lists; TYPE_RELEASES, TYPE_TRACKS, TYPE_PERFORMER,
	 * TYPE_BAND and TYPE_SINGER are compared as string literals instead.
	 */
	public static final String TYPE_ARTISIT_SINGLES = "TYPE_ARTISIT_SINGLES";
	public static final String TYPE_ARTISIT_RELEASES = "TYPE_ARTISIT_RELEASES";
	public static final String TYPE_ARTISIT_APPEARS_ON = "TYPE_ARTISIT_APPEARS_ON";
	public static final String TYPE_ARTISIT_SAMPLED = "TYPE_ARTISIT_SAMPLED";
	public static final String TYPE_ARTISIT_TRACKS = "TYPE_ARTISIT_TRACKS";

	public SearchResultAdapter(ArrayList<SearchResultViewModel> items,
			Context activity, String resultType, String searchString,
			Object detialsMap) {
		this.aq = new AQuery(activity);
		this.items = items;
		this.context = activity;
		this.resultType = resultType;
		this.searchString = searchString;
		this.detailsMap = detialsMap;
	}

	/**
	 * Only called with a non-null image string; the drawee view loads the image from the parsed
	 * Uri itself.
	 */
	public void addImagesView(SearchResultViewHolder holder,
			SearchResultViewModel item) {
		Uri uri = Uri.parse(item.getImage());
		holder.coverImage.setImageURI(uri);

	}

	/**
	 * Returns the adapter's own list, not a copy, so callers see and change the data the rows are
	 * bound from.
	 */
	public ArrayList<SearchResultViewModel> getArrItems() {
		return items;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(SearchResultViewHolder holder, final int pos) {
		final SearchResultViewModel item = items.get(pos);
		holder.name.setText(item.getName());
		holder.type.setText(item.getType());
		if (item.getImage() != null)
			addImagesView(holder, item);

		// Release types: tapping the text area replaces the search fragment with the album view
		// and adds it to the "searchmain" back stack, so Back returns to these results.
		if (resultType.equals("TYPE_RELEASES")
				|| resultType.equals(TYPE_ARTISIT_APPEARS_ON)
				|| resultType.equals(TYPE_ARTISIT_RELEASES)
				|| resultType.equals(TYPE_ARTISIT_SINGLES)) {
			holder.textContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchReleaseFragment mFragment = new SearchReleaseFragment();
					Bundle args = new Bundle();
					// The item is read again at click time through pos, which was fixed when the
					// row was bound.
					args.putString("album_guid", items.get(pos).getId());
					args.putString("KEY_SEARCH_STRING",
							searchString);
					mFragment.setArguments(args);
					// The nav bar is handed to the fragment before the transaction; the cast means
					// release and artist taps need a SearchActivity host.
					mFragment.setNavBarControl(((SearchActivity) context)
							.findViewById(R.id.navBar));
					((SearchActivity) context).getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.search_fragment, mFragment)
							.addToBackStack("searchmain").commit();
				}
			});
		}
		
		// Artist types follow the same fragment swap, passing the row id as the artist guid
		// instead of an album guid.
		if (resultType.equals("TYPE_PERFORMER") || resultType.equals("TYPE_BAND")) {
			holder.textContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchArtistFragment mFragment = new SearchArtistFragment();
					Bundle args = new Bundle();
					args.putString("KEY_ARTIST_GUID", items.get(pos).getId());
					args.putString("KEY_SEARCH_STRING", searchString);
					mFragment.setArguments(args);
					mFragment.setNavBarControl(((SearchActivity) context).findViewById(R.id.navBar));
					((SearchActivity) context).getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.search_fragment, mFragment)
							.addToBackStack("searchmain").commit();
				}

			});
		}

		// Captured as final locals at bind time so the listener keeps these values whenever it
		// runs.
		final String resultTypeValue = resultType;
		final Object details = detailsMap;
		holder.moreOptionsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent trackOptions = new Intent(PartnerApplication.getContext(), TrackOptionsActivity.class);
				Bundle b = new Bundle();
				// Release branch; "" + true stores the string "true", not a boolean, under
				// KEY_IS_ALBUM.
				if (resultTypeValue.equals(TYPE_ARTISIT_SINGLES)
						|| resultTypeValue.equals(TYPE_ARTISIT_APPEARS_ON)
						|| resultTypeValue.equals(TYPE_ARTISIT_RELEASES)
						|| resultTypeValue.equals("TYPE_RELEASES")) {
					SearchAlbumModel albumModel;
					b.putString("trackName", items.get(pos).getName());
					b.putString("coverImageURL", items.get(pos).getImage());
					b.putString("artistName", items.get(pos).getType());
					b.putString("ALBUM_GUID", items.get(pos).getId());
					b.putString("KEY_IS_ALBUM", "" + true);

					if (details != null) {
						@SuppressWarnings("unchecked")
						Map<String, SearchAlbumModel> albumsMap = (Map<String, SearchAlbumModel>) details;
						// Keys must be lowercase to match, because the id is lowercased first: id
						// "AB12" finds key "ab12".
						if (albumsMap != null
								&& albumsMap.containsKey(items.get(pos).getId()
										.toLowerCase())) {
							albumModel = albumsMap.get(items.get(pos).getId()
									.toLowerCase());

							if (albumModel != null) {
								ArrayList<String> trackGuid = new ArrayList<String>();
								if (albumModel.getTrackList() != null) {
									ArrayList<SearchTrackModel> tracksArr = albumModel
											.getTrackList();
									for (int i = 0; i < tracksArr.size(); i++) {
										trackGuid.add(tracksArr.get(i)
												.getGuid());
									}
									// Track guids are joined with ",", e.g. ["a","b"] becomes
									// "a,b". An empty track list gives "".
									b.putString("guid",
											TextUtils.join(",", trackGuid));
								}

								// Each artist becomes "name:guid", joined by "_;_": (Ann, g1) and
								// (Bo, g2) give "Ann:g1_;_Bo:g2".
								if (albumModel.getArtistList() != null) {
									ArrayList<String> artistGuid = new ArrayList<String>();
									ArrayList<SearchArtistModel> artistArr = albumModel
											.getArtistList();
									for (int i = 0; i < artistArr.size(); i++) {
										artistGuid.add(artistArr.get(i).getName() + ":" + artistArr.get(i).getGuid());
									}
									b.putString("ARTIST_GUIDS",
											TextUtils.join("_;_", artistGuid));
								}
							}
						}
					}
				} else if (resultTypeValue.equals("TYPE_TRACKS")) {
					b.putString("guid", items.get(pos).getId());
					b.putString("trackName", items.get(pos).getName());
					b.putString("coverImageURL", items.get(pos).getImage());
					b.putString("artistName", items.get(pos).getType());
					b.putBoolean("displayAlarmTrack", true);
					if (details != null) {
						@SuppressWarnings("unchecked")
						Map<String, TrackModel> trackMap = (Map<String, TrackModel>) details;
						if (trackMap != null && trackMap.containsKey(items.get(pos).getId().toLowerCase())) {
							TrackModel trackModel = trackMap.get(items.get(pos).getId().toLowerCase());
							ArrayList<ArtistModel> artists = trackModel.getArtists();
							ArrayList<String> artistGuids = new ArrayList<String>();
							for(int i=0; i<artists.size(); i++) {
								artistGuids.add(artists.get(i).getName() + ":" + artists.get(i).getGuid());
							}
							b.putString("ARTIST_GUIDS", TextUtils.join("_;_", artistGuids));
							b.putString("ALBUM_GUID", trackModel.getAlbumGuid());
						}
					}
				} else if (resultTypeValue.equals(TYPE_ARTISIT_SAMPLED)
						|| resultTypeValue.equals(TYPE_ARTISIT_TRACKS)) {
					b.putString("guid", items.get(pos).getId());
					b.putString("trackName", items.get(pos).getName());
					b.putString("coverImageURL", items.get(pos).getImage());
					b.putString("artistName", items.get(pos).getType());
					b.putBoolean("displayAlarmTrack", true);
					if (details != null) {
						@SuppressWarnings("unchecked")
						Map<String, SearchTrackModel> trackMap = (Map<String, SearchTrackModel>) details;
						if (trackMap != null && trackMap.containsKey(items.get(pos).getId().toLowerCase())) {
							SearchTrackModel trackModel = trackMap.get(items.get(pos).getId().toLowerCase());
							ArrayList<SearchArtistModel> artists = trackModel.getArtists();
							ArrayList<String> artistGuids = new ArrayList<String>();
							for(int i=0; i<artists.size(); i++) {
								artistGuids.add(artists.get(i).getName() + ":" + artists.get(i).getGuid());
							}
							b.putString("ARTIST_GUIDS", TextUtils.join("_;_", artistGuids));
							b.putString("ALBUM_GUID", trackModel.getAlbumGUID());
						}
					}
				}  else if (resultTypeValue.equals("TYPE_PERFORMER")
						|| resultTypeValue.equals("TYPE_BAND") 
						|| resultTypeValue.equals("TYPE_SINGER")) {
					b.putString("coverImageURL", items.get(pos).getImage());
					b.putString("artistName", " ");
					b.putString("trackName", items.get(pos).getName());
					b.putString("ARTIST_GUIDS", items.get(pos).getName() + ":" + items.get(pos).getId());
					b.putString("KEY_IS_PERFORMER", "" + true);
				}
				trackOptions.putExtras(b);
				context.startActivity(trackOptions);
			}
		});

		// Track types: the rotated id list is built once per bind and reused by every tap on that
		// row.
		if (resultType.equals("TYPE_TRACKS")
				|| resultType.equals(TYPE_ARTISIT_SAMPLED)
				|| resultType.equals(TYPE_ARTISIT_TRACKS)) {
			final String[] trackList = this.createTrackList(pos);
			holder.textContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list begins with the tapped track and wraps around, so the rest of the
					// results play after it in list order.
					CPAudioTrackManager.playTrack((Activity) context,
							trackList,
							null,
							0,
							context.getString(R.string.tracks),
							context.getString(R.string.search), -1);
				}

			});
		}

		// Release types get a visible play button; every other type hides it below, because
		// holders are reused across rows.
		if (resultType.equals("TYPE_RELEASES")
				|| resultType.equals(TYPE_ARTISIT_APPEARS_ON)
				|| resultType.equals(TYPE_ARTISIT_SINGLES)
				|| resultType.equals(TYPE_ARTISIT_RELEASES)) {

			holder.playButton.setVisibility(View.VISIBLE);
			holder.playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fetches just this album; playback starts only once OnSuccess returns it with
					// at least one track.
					String[] albumId = { items.get(pos).getId() };
					
					Managers.getSearchAlbumManager().getAlbums(albumId,
							new SearchAlbumManager.SearchAlbumResponseListener() {
								@Override
								public void OnFailure(String errorMessage) {
								}

								@Override
								public void OnSuccess(Map<String, SearchAlbumModel> albums) {
									// The result map is read with the id as it stands. A missing
									// album, or one with no tracks, plays nothing, but the network
									// is still marked available.
									SearchAlbumModel album= albums.get(items
											.get(pos).getId());
									if (album != null
											&& album.getTrackList() != null
											&& album.getTrackList().size() > 0) {
										ArrayList<SearchTrackModel> tracks = album
												.getTrackList();
										String[] trackList = new String[tracks.size()];
										for (int i = 0; i < tracks.size(); i++) {
											trackList[i] = tracks.get(i)
													.getGuid();
										}
										
										CPAudioTrackManager.playTrack(((Activity) context), trackList, null,
												0,  context.getString(R.string.albums),
												context.getString(R.string.search), -1);
									}
									((BaseActivity) context).setNetworkStatus(true);
								}

								// Reports the network as unavailable to the host, which must be a
								// BaseActivity.
								@Override
								public void networkUnavailable() {
									((BaseActivity) context).setNetworkStatus(false);
								}

								@Override
								public void onSneakPeekExpired() {
									((BaseActivity) context).sneakPeekExpired();
									
								}

							}, 0);
				}
			});
		} else {
			holder.playButton.setVisibility(View.GONE);
		}

		// The last row hides its bottom divider, and all other rows show it.
		if (pos == items.size() - 1) {
			holder.bottomBorder.setVisibility(View.GONE);
		} else {
			holder.bottomBorder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int pos) {
		// The second parameter is the view type and goes unused, since every row uses the same
		// layout. attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.search_results_row, viewGroup, false);
		return new SearchResultViewHolder(view);
	}

	/**
	 * Rotates ids so the list starts at pos: ids [a,b,c,d] with pos 2 give indexes 2,3,0,1, which
	 * is [c,d,a,b].
	 */
	private String[] createTrackList(int pos) {
		String[] trackList = new String[items.size()];

		for (int i = 0; i < items.size(); i++) {
			int index = (i + pos) % items.size();
			trackList[i] = items.get(index).getId();
		}
		return trackList;
	}
}
