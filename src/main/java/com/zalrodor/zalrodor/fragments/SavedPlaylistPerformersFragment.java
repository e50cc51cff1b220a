/*
 * Shows the user's saved performers as a list and lets a left swipe delete one. onCreateView shows
 * a loading overlay and asks SavedPlaylistManager for the performers. A non-empty result is
 * reversed and stored in performerModels, then turned into mItemArray pairs that feed a new
 * SavedPlaylistPerformersAdapter on the DragListView. A left swipe asks the same manager to delete
 * the row's model, and both lists shrink only once the delete succeeds. onResume wires the tab
 * buttons that swap R.id.playlist_fragment to sibling saved-playlist fragments, and the Realm
 * instance opened in onCreateView is closed in onDestroyView.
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
import com.zalrodor.components.models.SavedPerformerModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.adapters.SavedPlaylistPerformersAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedPlaylistPerformersFragment extends BaseFragment
{
    private AQuery aq;
    private View view;
    private static final Logger logger = LoggerFactory.getLogger(SavedPlaylistPerformersFragment.class.getSimpleName());

    /**
     * Guards initSelector so the tab listeners are attached at most once per fragment instance;
     * nothing in this class resets it, not even onDestroyView.
     */
    private boolean selectorListenersSet = false;

    private DragListView mDragListView;
    /**
     * Each pair holds a row id and a performer name; when built, the id equals that performer's
     * index in performerModels.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    /**
     * Set only when a load returns a non-empty list, so it stays null until then; the swipe
     * handler and goToPerformerPage index into it directly.
     */
    private ArrayList<SavedPerformerModel> performerModels;
    /**
     * Cached from getActivity() so the network, loading and sneak-peek callbacks can reach
     * BaseActivity methods without casting each time.
     */
    BaseActivity baseActivity;

    SavedPlaylistPerformersAdapter adapter;
    ItemTouchHelper itemTouchHelper;
    private Realm realm;
    /**
     * Stays 0 when the fragment has no arguments, and is 1 when arguments exist without the key;
     * only the value 2 picks the fully expanded timeline layout in setupListRecyclerView.
     */
    int viewType;

    /**
     * Each tab button replaces the R.id.playlist_fragment container with a new sibling fragment
     * and hands it the activity's navBar view. The performers tab gets a null listener because it
     * is the tab already shown. In offline mode the radio stations button gets no listener from
     * this method.
     */
    private void initSelector()
    {
        if (!selectorListenersSet)
        {
            aq.id(R.id.savedTracks).getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    SavedPlaylistTracksFragment newFragment = new SavedPlaylistTracksFragment();
                    newFragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, newFragment).commit();
                }
            });


            aq.id(R.id.savedAlbums).getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    SavedPlaylistAlbumsFragment fragment = new SavedPlaylistAlbumsFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();
                }
            });


            aq.id(R.id.savedStations).getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    SavedPlaylistStationsFragment fragment = new SavedPlaylistStationsFragment();
                    fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();
                }
            });

            if (!Managers.getOfflineModeManager().isOfflineModeEnabled())
            {
                aq.id(R.id.savedRadioStations).getView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        SavedPlaylistRadioStationsFragment fragment = new SavedPlaylistRadioStationsFragment();
                        fragment.setNavBarControl(getActivity().findViewById(R.id.navBar));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).commit();
                    }
                });
            }

            aq.id(R.id.savedPerformers).getView().setOnClickListener(null);

            selectorListenersSet = true;
        }
    }

    /**
     * Returns an instance with no arguments, so onCreate skips reading viewType and it keeps its
     * default of 0.
     */
    public static ListFragment newInstance()
    {
        return new SavedPlaylistPerformersFragment();
    }

    /**
     * Row ids are list positions, so models [A, B, C] become (0, A), (1, B), (2, C). The list is
     * then rebuilt with a new adapter, and the swipe tutorial may be offered.
     */
    private void populateMenuList(ArrayList<SavedPerformerModel> models)
    {
        mItemArray = new ArrayList<>();
        for (int i = 0; i < models.size(); i++)
        {
            mItemArray.add(new Pair<>((long) i, models.get(i).getName()));
        }
        setupListRecyclerView();

        showOrientation();
    }

    /**
     * Runs once from onCreateView before any data has arrived, and again from populateMenuList
     * after each non-empty load; each call makes a new adapter over the current mItemArray.
     * itemTouchHelper must already exist here, which is why onCreateView builds it first.
     */
    private void setupListRecyclerView()
    {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SavedPlaylistPerformersAdapter(mItemArray, R.layout.custom_playlist_song_item, R.id.drag_icon, false, this);
        mDragListView.setAdapter(adapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setDragEnabled(false);

        itemTouchHelper.attachToRecyclerView(mDragListView.getRecyclerView());
        ((SimpleItemAnimator) mDragListView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // Timeline mode sizes the list to whole rows of 70dp, rounded to pixels. At density 2.0
        // singlePx is 140, so viewType 2 with 5 items gets 700px with drag on. Other view types
        // cap the list at 420px for three rows and show "load more" when there are three or more
        // items. Exactly three items still shows the button. Scrolling is off in both cases, so
        // the height alone decides how many rows are visible.
        if(mItemArray != null && Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_TIMELINE)
        {
            ViewGroup.LayoutParams params = mDragListView.getLayoutParams();
            float density = PartnerApplication.getContext().getResources().getDisplayMetrics().density;
            int singlePx = (int) (70 * density + 0.5);
            if (viewType == 2)
            {
                aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                params.height = singlePx * mItemArray.size();
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(true);
            }
            else
            {
                if (mItemArray.size() >= 3)
                {
                    params.height = singlePx * 3;
                    aq.id(R.id.history_load_more).getView().setVisibility(View.VISIBLE);
                }
                else
                {
                    params.height = singlePx * mItemArray.size();
                    aq.id(R.id.history_load_more).getView().setVisibility(View.GONE);
                }
                mDragListView.setScrollingEnabled(false);
                mDragListView.setDragEnabled(false);
            }
            mDragListView.setLayoutParams(params);

            // The old drawable is cleared before the background resource is set again, because
            // this block runs on every rebuild.
            if(aq.id(R.id.historyImageBackground).getImageView().getDrawable() != null)
            {
                aq.id(R.id.historyImageBackground).getImageView().setImageDrawable(null);
            }
            aq.id(R.id.historyImageBackground).image(R.drawable.history_background);
            // Copies the history view's current height, which is 0 if that view has not been laid
            // out yet.
            aq.id(R.id.historyImageBackground).height(aq.id(R.id.history_view).getView().getHeight());
            aq.id(R.id.historyImageBackground).visibility(View.VISIBLE);
        }
    }

    /**
     * Shows the swipe-to-delete tutorial at most once, judged by a saved preference flag. It waits
     * for a layout pass so the first row view exists to point at.
     */
    private void showOrientation()
    {
        if(Managers.getPreferencesManager().getOrientationLeftDeleteShown())
            return;

        final DragListView listView = mDragListView;
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first callback, so later layouts do not show the overlay again.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // If no row is laid out on that pass, nothing is shown and the flag stays unset,
                // so the next populateMenuList tries again.
                if (listView.getRecyclerView().getChildCount()>0) {
                    TutoShowcase.from(getActivity())
                            .setListener(new TutoShowcase.Listener()
                            {
                                @Override
                                public void onDismissed()
                                {
                                    // show second overlay

                                    if(!Managers.getPreferencesManager().getOrientationHoldOptionsShown())
                                    {
                                        TutoShowcase.from(getActivity())
                                                .setContentView(R.layout.orientation_options_overlay)
                                                .withDismissView(R.id.txtGotIt)
                                                .on(listView.getRecyclerView().getChildAt(0))
                                                .addRoundRect()
                                                .show()
                                                .onClickContentView(R.id.orientationOverlayContainer, null);
                                    }

                                    // Marked as shown after the first overlay is dismissed,
                                    // whether or not the second overlay was displayed.
                                    Managers.getPreferencesManager().setOrientationHoldOptionsShown();
                                }
                            })
                            .setContentView(R.layout.orientation_delete_overlay)
                            .withDismissView(R.id.txtGotIt)
                            .on(listView.getRecyclerView().getChildAt(0)).addRoundRect().on(listView.getRecyclerView().getChildAt(0)).displaySwipableLeft()
                            .show().onClickContentView(R.id.orientationOverlayContainer, null);
                    Managers.getPreferencesManager().setOrientationLeftDeleteShown();
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, and null before the first non-empty load.
     */
    public ArrayList<SavedPerformerModel> getPerformers()
    {
        return performerModels;
    }

    /**
     * Opens SearchActivity in its artist view for the performer at that index, identified by its
     * GUID.
     */
    public void goToPerformerPage(int position)
    {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("SEARCH_VIEW", SearchActivity.KEY_ARTIST);
        // position is the row's item id, its index into performerModels.
        intent.putExtra("ARTIST_GUID", performerModels.get(position).getGuid());
        startActivity(intent);
    }

    /**
     * Allows swipes to the left only. No drag directions are given and onMove returns false, so
     * this helper never reorders rows. The field is initialised with the fragment, before
     * onCreateView wraps it in itemTouchHelper.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
    {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction)
        {
            // The position is captured at swipe time to pick the model. The delete callback looks
            // up that model's current index, which the adapter and performerModels share.
            final int position = viewHolder.getAdapterPosition();
            final SavedPerformerModel model = performerModels.get(position);

            if(direction == ItemTouchHelper.LEFT)
            {
                // Local lists change only after the delete succeeds. On failure the message is
                // logged, both lists are left unchanged and the adapter is reset so the swiped row
                // comes back.
                Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_PERFORMER, model.getGuid(), "savedPerformer", new SavedPlaylistManager.SavedPlaylistItemsPostListener()
                {
                    @Override
                    public void networkUnavailable()
                    {
                        // Marks the activity as offline before putting the row back, since the
                        // delete never reached the server.
                        baseActivity.setNetworkStatus(false);
                        restoreRow(performerModels, model, mDragListView, adapter);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerSuccess()
                    {

                        // The fragment may have been detached by the time the reply arrives; then
                        // the toast is skipped, but the lists are still updated.
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            displayDeletedToast(activity);
                        }
                        // Both lists drop the same index, so row N keeps mapping to
                        // performerModels.get(N). Later swipes rely on this.
                        int index = performerModels.indexOf(model);
                        // A negative index means the model is no longer in performerModels, for
                        // example after a reload, so nothing is removed.
                        if (index >= 0)
                        {
                            adapter.removeItem(index);
                            performerModels.remove(index);
                            // Row ids index performerModels, so they are renumbered to match it.
                            renumberRows(mItemArray, adapter);
                        }
                        // Reports the network as up even when no row was removed.
                        baseActivity.setNetworkStatus(true);
                    }

                    @Override
                    public void onSavedPlaylistPostListenerFailure(String message)
                    {
                        logger.error(message);
                        restoreRow(performerModels, model, mDragListView, adapter);
                    }

                    // Only defers to the activity; the swiped row is not restored on this path.
                    @Override
                    public void onSneakPeekExpired()
                    {
                        baseActivity.sneakPeekExpired();
                    }
                }, 0);
            }
        }

        // Inflates the custom "deleted" layout, using the activity's toast root view as parent,
        // and shows it as a short toast in the centre of the screen.
        public void displayDeletedToast(Activity activity)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_deleted, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        // While a row is swiped left, a red band is painted from the row's right edge to the
        // moving edge at right + dX. A trash icon is drawn as a square one third of the row
        // height, inset by that same amount from the right and vertically centred. For a 90px row,
        // width is 30, so the icon spans right-60 to right-30 and top+30 to bottom-30. The bitmap
        // is decoded again on every frame.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
            {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint paint = new Paint();


                if(dX < 0)    // left delete
                {
                    paint.setColor(Color.parseColor("#D32616"));
                    c.drawRect(new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom()), paint);

                    Bitmap deleteImg = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
                    c.drawBitmap(deleteImg, null, new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width), paint);
                }

            }
            // Called after the background is painted, so the moving row is drawn over the red
            // band.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Reads viewType from the arguments, defaulting to 1 when the key is absent, and tells the
     * host that this fragment adds options-menu items.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null)
        {
            this.viewType = getArguments().getInt("viewType", 1);
        }
    }

    /**
     * The order matters. Views, AQuery, Realm and baseActivity are set before the load request,
     * whose callbacks use them. itemTouchHelper is built before the setupListRecyclerView call at
     * the end, which attaches it to the list.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_saved_playlist_performers, container, false);
        aq = new AQuery(getActivity());
        realm = Realm.getDefaultInstance();

        // Stored in a field, so the callbacks always use the activity from the most recent
        // onCreateView.
        baseActivity = (BaseActivity) getActivity();

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // All three drag events are ignored, so a drag in expanded timeline mode moves the row
        // only visually and nothing is saved.
        mDragListView.setDragListListener(new DragListView.DragListListener()
        {
            @Override
            public void onItemDragStarted(int position)
            {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y)
            {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition)
            {
            }
        });

        // Built even when navBarView is null; it is used only inside the block below, which checks
        // for null.
        AQuery aqNav = new AQuery(this.navBarView);

        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        // In classic home view the shared nav bar is retitled, its back button goes back and its
        // action button opens MenuActivity.
        if (Managers.getHomeViewManager().getViewMode() == HomeViewManager.VIEW_CLASSIC && this.navBarView != null)
        {
            aqNav.id(R.id.navBarTitle).text(getString(R.string.saved));
            aqNav.id(R.id.navBarBackImage).image(R.drawable.back);
            aqNav.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            aqNav.id(R.id.navBarActionImage).image(R.drawable.menu);
            aqNav.id(R.id.navBarActionButton).visibility(View.VISIBLE);


            this.navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });

            this.navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            aq.id(R.id.backgroundImage).visibility(View.VISIBLE);
            aq.id(R.id.backgroundImage).image(R.drawable.bg_my_playlists);
        }


        // Fades the loading overlay in over 200 ms. The success and failure callbacks fade it out
        // only if it is still visible.
        baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0f, 200, "");

        Managers.getSavedPlaylistManager().getSavedPlaylistPerformers(new SavedPlaylistManager.SavedPlaylistPerformersResponseListener()
        {
            @Override
            public void networkUnavailable()
            {
                baseActivity.setNetworkStatus(false);
            }

            @Override
            public void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedPerformerModel> result)
            {
                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                }

                // An empty result leaves performerModels and the list as they were and only shows
                // the empty-playlist message.
                if(result.size() > 0)
                {
                    // Reversing puts the last performer from the response at the top of the list
                    // and at index 0 of performerModels.
                    Collections.reverse(result);
                    performerModels = result;
                    populateMenuList(result);

                    baseActivity.setNetworkStatus(true);
                    aq.id(R.id.empty_playlist).visibility(View.GONE);
                }
                else
                {
                    aq.id(R.id.empty_playlist).visibility(View.VISIBLE);
                }
                baseActivity.setNetworkStatus(true);
            }

            @Override
            public void onSavedPlaylistResponseListenerFailure(String message)
            {
                // Failure logs the message and hides the overlay but leaves the list and the
                // empty-playlist view untouched.
                logger.error(message);

                if (aq.id(R.id.flyLoadingOverlay).getView().getVisibility() == View.VISIBLE)
                {
                    baseActivity.animateLoadingScreen(aq.id(R.id.flyLoadingOverlay).getView(), aq.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                }
            }

            @Override
            public void onSneakPeekExpired()
            {
                baseActivity.sneakPeekExpired();
            }
        }, 0);

        // On the first creation mItemArray is still null here, so the adapter starts without items
        // and the timeline sizing block is skipped.
        setupListRecyclerView();

        return view;
    }

    /**
     * Builds the floating view for a dragged row by copying the title, cover image and artist text
     * from the touched row.
     */
    private static class MyDragItem extends DragItem
    {
        public MyDragItem(Context context, int layoutId)
        {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView)
        {
            // The row layout must contain R.id.text, R.id.coverImage and R.id.text_artist, or
            // these casts and lookups fail.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            Drawable cover = ((ImageView) clickedView.findViewById(R.id.coverImage)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.coverImage)).setImageDrawable(cover);
            CharSequence artist = ((TextView) clickedView.findViewById(R.id.text_artist)).getText();
            ((TextView) dragView.findViewById(R.id.text_artist)).setText(artist);
        }
    }

    /**
     * The nav bar action does nothing in this fragment; the classic-mode action button sets its
     * own listener in onCreateView.
     */
    @Override
    public void onActionClicked(View view)
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the Realm.getDefaultInstance call in onCreateView, so each view created opens
        // and closes exactly one instance.
        realm.close();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, but selectorListenersSet limits the wiring to the first one.
        initSelector();
    }
}
