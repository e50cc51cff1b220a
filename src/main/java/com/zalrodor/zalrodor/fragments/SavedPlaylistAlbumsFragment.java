/*
 * Shows the user's saved albums as a swipeable list. The albums come from the saved-playlist
 * service when online, or from the offline store when offline mode is on. They fill two parallel
 * lists: albumModels holds the models, and mItemArray holds id/name pairs whose ids are indexes
 * into albumModels, which the adapter and goToAlbum rely on. setupListRecyclerView builds the
 * adapter from mItemArray and attaches an ItemTouchHelper whose callback paints swipe backgrounds:
 * a left swipe deletes the saved album remotely, a right swipe deletes or starts the album's
 * downloads. On first display a chain of tutorial overlays explains the gestures, and the category
 * selector buttons get their listeners once, on resume.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.zalrodor.components.managers.HomeViewManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.managers.SearchAlbumManager;
import com.zalrodor.components.models.OfflineAlbumModel;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.SavedAlbumModel;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.SavedPlaylistAlbumsAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedPlaylistAlbumsFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(SavedPlaylistAlbumsFragment.class.getSimpleName());

    /**
     * Opened from the default configuration in onCreateView and closed in onDestroyView, so it is
     * valid only while the view exists.
     */
    private Realm realm;
    /**
     * AQuery bound to the hosting activity, used to find and update views by id; it is created in
     * onCreateView, which initSelector and the load callbacks depend on.
     */
    private AQuery aq;
    private View view;
    /**
     * Rows handed to the adapter: each pair's id is the album's index in albumModels and its value
     * is the album name. Stays null until populateMenuList runs, which setupListRecyclerView
     * checks for.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Album models in display order; the swipe handlers and goToAlbum index into it with row
     * positions, so it must stay aligned with the adapter's rows.
     */
    private ArrayList<SavedAlbumModel> albumModels;
    /**
     * Guards initSelector so the selector listeners are installed once per fragment instance
     * rather than on every resume.
     */
    private boolean selectorListenersSet = false;
    private DragListView mDragListView;
    SavedPlaylistAlbumsAdapter adapter;
    /**
     * Read from the "viewType" argument with a default of 1, and stays 0 if the fragment has no
     * arguments. In timeline mode, 2 means show every row and allow dragging; any other value caps
     * the list at three rows.
     */
    int viewType;
    /**
     * The activity set in this instance's onCreateView.
     */
    BaseActivity baseActivity;

    /**
     * Created in onCreateView from swipeCallback and attached to the list's RecyclerView each time
     * setupListRecyclerView runs.
     */
    ItemTouchHelper itemTouchHelper;

    @Override
    public void onActionClicked(View actionButton) {
    }


    /**
     * Allows no drag directions and both horizontal swipe directions; getSwipeDirs turns swiping
     * off entirely in offline mode.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false means this helper never reorders rows; its drag flags are 0 anyway.
            return false;
        }


        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {

            // Only swipe motion gets a custom background, and other action states fall straight
            // through to the default drawing. The icon is a square one third of the row height,
            // inset one third from the row's edge and centred vertically. Example: a 90 px row
            // gives width 30, so on a left swipe the icon spans right-60 to right-30 and top+30 to
            // bottom-30.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();

                // Negative dX is a leftward swipe, the delete gesture. A red strip is drawn from
                // the moving edge to the row's right side, behind the trash icon.
                if (dX < 0) {
                    p.setColor(Color.parseColor("#D32616"));

                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                } else {
                    // getAdapterPosition returns a negative value while the row is being removed
                    // or rebound, so nothing is painted then rather than indexing albumModels with
                    // it.
                    int position = viewHolder.getAdapterPosition();
                    if (position >= 0) {
                        String albumGuid = albumModels.get(position).getGuid();
                        ArrayList<OfflineTrackModel> offTracks = Managers.getOfflineModeManager().getTracksByAlbum(albumGuid, true);
                        // On a right swipe, an album with downloaded tracks will have them
                        // removed, so it gets red with a remove icon; otherwise a download starts,
                        // drawn in blue with a download icon. The strip runs from the row's left
                        // side to dX.
                        if (offTracks != null && !offTracks.isEmpty()) {
                            //downloaded
                            p.setColor(Color.parseColor("#D32616"));
                            RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                            c.drawRect(background, p);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.download_swipe_remove);
                            RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                            c.drawBitmap(icon, null, icon_dest, p);

                        } else {
                            p.setColor(Color.parseColor("#3e65cc"));
                            RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                            c.drawRect(background, p);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.download_swipe);
                            RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                            c.drawBitmap(icon, null, icon_dest, p);

                        }
                    }
                }
            }
            // The default drawing runs last and shifts the item view by dX, uncovering the
            // background painted above.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Captured now because the delete finishes asynchronously. The success callback
            // looks up the album's current index and removes it from both the adapter and
            // albumModels, keeping the two lists aligned.
            final int position = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.LEFT) {
                // A left swipe deletes the album from the saved playlist on the server; the row is
                // removed locally only once the success callback runs.
                final SavedAlbumModel album = albumModels.get(position);
                Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_ALBUM, album.getGuid(), "savedAlbum", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                    @Override
                    public void onSavedPlaylistPostListenerSuccess() {

                        // displayDeletedToast does nothing if baseActivity is null.
                        displayDeletedToast(baseActivity);
                        // The album is looked up by object rather than by the captured position,
                        // since other rows may have been removed while the request was pending.
                        int index = albumModels.indexOf(album);
                        if (index >= 0) {
                            adapter.removeItem(index);
                            albumModels.remove(index);
                            // Row ids index albumModels, so they are renumbered to match it.
                            renumberRows(mItemArray, adapter);
                        }
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String message) {
                        // On failure the message is logged and the swiped row is put back in place.
                        logger.error(message);
                        restoreRow(albumModels, album, mDragListView, adapter);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        baseActivity.sneakPeekExpired();
                    }

                    @Override
                    public void networkUnavailable() {
                        // Marks the network as down and puts the row back, so the list still shows
                        // the album as saved.
                        baseActivity.setNetworkStatus(false);
                        restoreRow(albumModels, album, mDragListView, adapter);
                    }
                }, 0);
            } else if (direction == ItemTouchHelper.RIGHT) {
                // A right swipe never removes the row: resetting the adapter and refreshing the
                // item brings the swiped row back into place before the download action runs.
                mDragListView.setAdapter(adapter, true);
                adapter.notifyItemChanged(position);
                final String albumGuid = albumModels.get(position).getGuid();
                // There are three cases, based on what is stored offline. Tracks already
                // downloaded are all deleted. An album whose offline record lists tracks is
                // downloaded again from those records. Anything else is fetched from the album
                // search service and then downloaded.
                ArrayList<OfflineTrackModel> offTracks = Managers.getOfflineModeManager().getTracksByAlbum(albumGuid, true);
                if (offTracks != null && !offTracks.isEmpty()) {
                    //downloaded, so let's delete all its files
                    for (OfflineTrackModel trackModel : offTracks) {
                        // Each downloaded track of the album is removed; the album stays in the
                        // saved list.
                        Managers.getOfflineModeManager().deleteDownloadedTrack(trackModel.getGuid(), "album");
                    }
                    displayDeletedToast(baseActivity);
                } else {
                    // Tracks recorded for the album in the offline store, converted below to
                    // TrackModel because that is what downloadAudioFiles takes.
                    ArrayList<OfflineTrackModel> tracks = new ArrayList<>(Managers.getOfflineModeManager().getAlbum(albumGuid).getTracks());
                    if (tracks != null && !tracks.isEmpty()) {
                        //present in db, deleted files
                        ArrayList<TrackModel> temp = new ArrayList<>();
                        for (OfflineTrackModel track : tracks) {
                            temp.add(Managers.getOfflineModeManager().convertToTrackModel(track));
                        }
                        // Stores the album with its list position as its order, but only when the
                        // offline store has no entry for it yet.
                        if (Managers.getOfflineModeManager().getAlbum(albumGuid) == null) {
                            Managers.getOfflineModeManager().updateAlbumInDb(Managers.getOfflineModeManager().
                                    convertToOfflineAlbumModel(albumModels.get(position), position));
                        }
                        Managers.getOfflineModeManager().downloadAudioFiles(baseActivity, temp, "album");
                    } else {
                        //not downloaded here, let's download it!
                        String[] albumguids = {albumGuid};
                        // Requests just this one album so its track list can be turned into
                        // download jobs.
                        Managers.getSearchAlbumManager().getAlbums(albumguids,
                                new SearchAlbumManager.SearchAlbumResponseListener() {
                                    @Override
                                    public void OnSuccess(Map<String, SearchAlbumModel> albums) {

                                        // Each TrackModel built here carries only the track guid
                                        // and the album guid.
                                        ArrayList<SearchTrackModel> trackList = albums.get(albumGuid).getTrackList();
                                        ArrayList<TrackModel> temp = new ArrayList<>();
                                        for (SearchTrackModel track : trackList) {
                                            TrackModel x = new TrackModel();
                                            x.setGuid(track.getGuid());
                                            x.setAlbumGuid(albumGuid);
                                            temp.add(x);
                                        }
                                        // Keeps the order of an existing offline entry, or uses 0
                                        // for a new one, when the album record is rewritten.
                                        int order = 0;
                                        if (Managers.getOfflineModeManager().getAlbum(albumGuid) != null) {
                                            order = Managers.getOfflineModeManager().getAlbum(albumGuid).getOrder();
                                        }

                                        Managers.getOfflineModeManager().updateAlbumInDb(Managers.getOfflineModeManager().
                                                convertToOfflineAlbumModel(albums.get(albumGuid), order));
                                        Managers.getOfflineModeManager().downloadAudioFiles(baseActivity, temp, "album");
                                    }

                                    @Override
                                    public void OnFailure(String message) {
                                        logger.error(message);
                                        // A failed lookup is logged and the user sees a generic
                                        // error toast; nothing is downloaded.
                                        Toast.makeText(baseActivity, R.string.an_unknown_error_has_occurred, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSneakPeekExpired() {
                                        baseActivity.sneakPeekExpired();
                                    }

                                    @Override
                                    public void networkUnavailable() {
                                        baseActivity.setNetworkStatus(false);
                                    }
                                }, 0);
                    }
                }
            }
        }


        // Inflates the "deleted" toast layout and shows it centred for a short time; a null
        // activity skips it silently.
        public void displayDeletedToast(Activity activity) {
            if (activity != null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_deleted, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        }

        // Same as displayDeletedToast but inflates the downloading layout.
        public void displayDownloadingToast(Activity activity) {
            if (activity != null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_downloading, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // In offline mode this returns 0, which disables both swipe actions; otherwise the
            // constructor's left and right flags apply.
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            } else return 0;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            viewType = getArguments().getInt("viewType", 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned at the end; everything below builds on
        // it.
        view = inflater.inflate(R.layout.fragment_saved_playlist_albums, container, false);

        aq = new AQuery(getActivity());
        // Paired with realm.close() in onDestroyView.
        realm = Realm.getDefaultInstance();
        // The cast requires the host to be a BaseActivity; the swipe and load callbacks call into
        // it.
        baseActivity = (BaseActivity) getActivity();

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // The drag listener callbacks are empty; dragging is enabled only in timeline mode with
        // viewType 2.
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

            }

        });

        // Wraps navBarView, which may be null; it is used only inside the classic-mode branch
        // after the null check.
        AQuery temp = new AQuery(navBarView);
        // Must exist before setupListRecyclerView attaches it, which happens later in this method
        // or inside populateMenuList.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // In classic view mode the shared nav bar is retitled, its back button goes back, and its
        // action button opens MenuActivity.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC && navBarView != null) {
            temp.id(R.id.navBarTitle).text(getString(R.string.saved));
            temp.id(R.id.navBarBackImage).image(R.drawable.back);
            temp.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            temp.id(R.id.navBarActionImage).image(R.drawable.menu);
            temp.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            aq.id(R.id.backgroundImage).visibility(View.VISIBLE).image(R.drawable.bg_my_playlists);

        }

        // When online, the loading overlay is shown and albums are requested from the
        // saved-playlist service. When offline, only stored albums that still have downloaded
        // tracks are listed.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                    View.VISIBLE, 1.0f, 200, "");
            Managers.getSavedPlaylistManager().getSavedPlaylistAlbums(new SavedPlaylistManager.SavedPlaylistAlbumsResponseListener() {
                @Override
                public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedAlbumModel> savedAlbums) {
                    // The callback can arrive after the view is destroyed; returning here avoids
                    // touching views that no longer exist.
                    if (getView() == null) {
                        return;
                    }

                    // The overlay is hidden only while it is still visible, so a second hide
                    // animation is not started.
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                                View.GONE, 0.0f, 200, "");
                    }
                    if (savedAlbums.size() > 0) {
                        // Collections.reverse reorders the received list in place, so the
                        // displayed list and the offline cache both get the reversed order.
                        // populateMenuList copies it into albumModels.
                        Collections.reverse(savedAlbums);
                        populateMenuList(savedAlbums);
                        // Replaces the offline album records with the freshly loaded list.
                        Managers.getOfflineModeManager().saveAndReplaceOfflineAlbums(savedAlbums);
                        baseActivity.setNetworkStatus(true);
                        aq.id(R.id.empty_playlist).visibility(View.GONE);
                    } else
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    // Reached for both empty and non-empty results, so the network is marked up
                    // either way.
                    baseActivity.setNetworkStatus(true);
                }

                @Override
                public void onSavedPlaylistResponseListenerFailure(String errorMessage) {
                    logger.error(errorMessage);
                    // The error is logged even when the view is already gone.
                    if (getView() == null) {
                        return;
                    }
                    if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE) {
                        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(),
                                View.GONE, 0.0f, 200, "");
                    }
                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }

                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }
            }, 0);
        } else {
            ArrayList<OfflineAlbumModel> offAlbums = Managers.getOfflineModeManager().getAlbums();
            if (offAlbums.size() > 0) {
                ArrayList<OfflineAlbumModel> albumsWithTracks = new ArrayList<>();
                for (OfflineAlbumModel offAlbum : offAlbums) {
                    // The same call with true is what the swipe drawing uses to treat an album as
                    // downloaded; albums without such tracks are left out of the list.
                    ArrayList<OfflineTrackModel> offTracks = Managers.getOfflineModeManager().getTracksByAlbum(offAlbum.getGuid(), true);
                    if (offTracks != null && !offTracks.isEmpty()) {
                        albumsWithTracks.add(offAlbum);
                    }
                }
                if (albumsWithTracks.size() > 0) {
                    populateMenuList(Managers.getOfflineModeManager().convertOfflineAlbumsToArrayList(albumsWithTracks));
                } else {
                    // With nothing to show, the empty-playlist view is made visible 100 ms later
                    // through a Handler on the current thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                        }
                    }, 100);
                }
            } else
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                    }
                }, 100);
        }

        // Runs on every path. On the online path mItemArray is still null here, so an empty
        // adapter is set and populateMenuList rebuilds it when data arrives. On the offline path
        // with albums, populateMenuList has already run, so the adapter is built a second time.
        setupListRecyclerView();


        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onCreateView; this fragment's Realm cannot be used after
        // this.
        realm.close();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, but initSelector's flag lets only the first call install
        // listeners.
        initSelector();
    }

    private void initSelector() {
        if (!selectorListenersSet) {
            // The tracks and stations buttons replace this fragment in playlist_fragment with
            // their own fragment, passing the nav bar and a fromSavedPage flag.
            aq.id(R.id.savedTracks).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to saved tracks fragment
                    SavedPlaylistTracksFragment fragment = new SavedPlaylistTracksFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    Bundle args = new Bundle();
                    args.putBoolean("fromSavedPage", true);
                    fragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();

                }
            });

            // The albums button gets no listener, since this fragment is the albums page.
            aq.id(R.id.savedAlbums).getView().setOnClickListener(null);

            aq.id(R.id.savedStations).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to saved stations fragment
                    SavedPlaylistStationsFragment fragment = new SavedPlaylistStationsFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    Bundle args = new Bundle();
                    args.putBoolean("fromSavedPage", true);
                    fragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();

                }
            });

            // The performers and radio stations buttons get listeners only when offline mode is
            // off, and their fragments are created without arguments.
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                aq.id(R.id.savedPerformers).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //go to performers Fragment


                        SavedPlaylistPerformersFragment fragment = new SavedPlaylistPerformersFragment();
                        fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();

                    }
                });

                aq.id(R.id.savedRadioStations).getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //go to radio stations fragment
                        SavedPlaylistRadioStationsFragment fragment = new SavedPlaylistRadioStationsFragment();
                        fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();
                    }
                });
            }

            selectorListenersSet = true;
        }
    }

    /**
     * No arguments are set, so viewType stays 0 for instances made here.
     */
    public static ListFragment newInstance() {
        return new SavedPlaylistAlbumsFragment();
    }

    /**
     * Replaces both lists from the given albums. albumModels is a copy in the same order, and row
     * i gets id i and the album name, so a row id is its index into albumModels. Example: albums
     * A, B, C give rows (0,"A"), (1,"B"), (2,"C"). The method then rebuilds the adapter and may
     * show the swipe tutorial.
     */
    private void populateMenuList(ArrayList<SavedAlbumModel> albumItemList) {
        mItemArray = new ArrayList<>();
        albumModels = new ArrayList<>(albumItemList);
        for (int i = 0; i < albumItemList.size(); i++) {

            mItemArray.add(new Pair<>((long) i, albumItemList.get(i).getName()));
        }

        setupListRecyclerView();
        showOrientation();
    }

    private void setupListRecyclerView() {

        // A new layout manager and adapter are created on each call, so rows always mirror
        // mItemArray at call time. The adapter receives this fragment, which exposes goToAlbum and
        // getAlbums.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SavedPlaylistAlbumsAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        // Dragging starts disabled; only the timeline branch with viewType 2 turns it back on.
        mDragListView.setDragEnabled(false);
        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());
        //fixes the flicker on the notifyItemChanged(position)
        ((SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        // Sizing applies only once rows exist, so the first call from onCreateView, with a null
        // list, skips it.
        if (mItemArray != null) {
            if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE) {
                //Let's shorten our layout and add our background.
                ViewGroup.LayoutParams params = mDragListView.getLayoutParams();

                // Converts a 70 dp row to pixels with rounding: at density 2.0, 70 * 2 + 0.5 =
                // 140.5, which truncates to 140 px.
                float scale = PartnerApplication.getContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (70 * scale + 0.5);
                // viewType 2 sizes the list to fit every row, for example 5 rows at 140 px give
                // 700 px. It turns scrolling off, turns drag on and hides the load-more control.
                if (viewType == 2) {
                    aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                    params.height = pixels * mItemArray.size();
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(true);
                } else {
                    // Otherwise the list shows at most three rows (420 px at density 2.0), and
                    // load-more appears for three or more albums. Fewer albums get an exact height
                    // with load-more hidden.
                    if (mItemArray.size() >= 3) {
                        params.height = pixels * 3;
                        aq.id(R.id.history_load_more).getView().setVisibility(View.VISIBLE);
                    } else {
                        params.height = pixels * mItemArray.size();
                        aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                    }
                    mDragListView.setScrollingEnabled(false);
                    mDragListView.setDragEnabled(false);
                }
                mDragListView.setLayoutParams(params);

                // The previous background drawable is cleared before a new image is set on the
                // same view.
                if (aq.id(R.id.historyImageBackground).getImageView().getDrawable() != null) {
                    aq.id(R.id.historyImageBackground).getImageView().setImageDrawable(null);
                }

                // The background image is sized to the history container's height as measured at
                // the moment of this call.
                aq
                        .id(R.id.historyImageBackground)
                        .image(R.drawable.history_background)
                        .height(aq.id(R.id.history_view).getView().getHeight())
                        .visibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drag ghost that copies the title, cover drawable and artist name from the pressed row into
     * its own layout, so the dragged view matches its row.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {

            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable drawable = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(drawable);
            CharSequence artistName = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(artistName);
        }
    }

    private void showOrientation() {
        // The tutorial runs once: after it is shown the preference is set and later calls return
        // here.
        if (Managers.getPreferencesManager().getOrientationLeftDeleteRightDownloadShown()) {
            return;
        } else {
            final DragListView listView = mDragListView;
            // Waits for a layout pass so the RecyclerView has child views to anchor the overlays
            // to.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //To not repeat all the time

                    // If no row is laid out, the listener has already been removed and the
                    // preference stays unset, so the next populateMenuList call tries again.
                    if (listView.getRecyclerView().getChildCount() > 0) {
                        // Three overlays are chained through dismissal listeners, each anchored on
                        // the first visible row. The left-swipe delete hint shows first.
                        // Dismissing it shows the right-swipe download hint, and dismissing that
                        // shows the hold-options hint unless it was shown before.
                        TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener() {
                            @Override
                            public void onDismissed() {
                                TutoShowcase.from(getActivity()).setListener(new TutoShowcase.Listener() {
                                    @Override
                                    public void onDismissed() {
                                        if (!Managers.getPreferencesManager().getOrientationHoldOptionsShown()) {
                                            TutoShowcase.from(getActivity())
                                                    .setContentView(R.layout.orientation_options_overlay)
                                                    .withDismissView(R.id.txtGotIt)
                                                    .on(listView.getRecyclerView().getChildAt(0))
                                                    .addRoundRect()
                                                    .show()
                                                    .onClickContentView(R.id.orientationOverlayContainer, null);
                                        }
                                        // Set whether or not the hold-options overlay was shown
                                        // just now.
                                        Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                    }
                                }).setContentView(R.layout.orientation_download_overlay)
                                        .withDismissView(R.id.txtGotIt)
                                        .on(listView.getRecyclerView().getChildAt(0))
                                        .addRoundRect()
                                        .on(listView.getRecyclerView().getChildAt(0))
                                        .displaySwipableRight()
                                        .show().onClickContentView(R.id.orientationOverlayContainer, null);
                            }
                        }).setContentView(R.layout.orientation_delete_overlay)
                                .withDismissView(R.id.txtGotIt)
                                .on(listView.getRecyclerView().getChildAt(0))
                                .addRoundRect()
                                .on(listView.getRecyclerView().getChildAt(0))
                                .displaySwipableLeft()
                                .show().onClickContentView(R.id.orientationOverlayContainer, null);
                        // Marked as shown as soon as the first overlay appears, not when the chain
                        // finishes.
                        Managers.getPreferencesManager().setOrientationLeftDeleteRightDownloadShown();
                    }
                }
            });
        }
    }


    /**
     * position is the row's item id, its index into albumModels.
     */
    public void goToAlbum(int position) {
        // albumModels is null until populateMenuList runs, so this works only once the list has
        // been loaded.
        Intent intent = new Intent(getActivity(), CustomPlaylistActivity.class);
        intent.putExtra("VIEW_ID", 39L);
        intent.putExtra("ALBUM_GUID", albumModels.get(position).getGuid());
        getActivity().startActivity(intent);
    }

    /**
     * Returns the live list itself, not a copy, so callers see removals made by the swipe
     * handlers; it is null before any albums load.
     */
    public ArrayList<SavedAlbumModel> getAlbums() {
        return albumModels;
    }
}
