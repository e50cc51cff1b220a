/*
 * Lists liked-track categories as draggable rows through the drag list library's DragItemAdapter;
 * each item is a pair of a numeric key and a display title. The key serves as the stable item id
 * and picks the cover drawable on bind. On a click, the key is passed as the category argument to
 * a new LikedTracksListFragment. That fragment replaces the playlist container in the owning
 * fragment's fragment manager and is added to the back stack. The layout, grab handle id and
 * drag-on-long-press flag are fixed at construction and read by each ViewHolder.
 */
package com.zalrodor.zalrodor.adapters;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.LikedTracksManager;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.LikedTracksFragment;
import com.zalrodor.zalrodor.fragments.LikedTracksListFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class LikedTracksAdapter extends DragItemAdapter<Pair<Long, String>, LikedTracksAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private LikedTracksFragment likedTracksFragment;

    public LikedTracksAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, LikedTracksFragment likedTracksFragment) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids let RecyclerView track rows by key rather than by position while they move;
        // getUniqueItemId supplies them from each pair's key.
        setHasStableIds(true);
        setItemList(list);
        this.likedTracksFragment = likedTracksFragment;
    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's Long key is the id, so two items with the same key would share one id.
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, this.likedTracksFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        // Starts at -1, so a key that matches none of the five cases passes -1 to
        // setImageResource.
        int coverImageResId = -1;
        // The item id is narrowed to int so it can be switched against the manager's int key
        // constants; for example, the KEY_MELODY key selects the melody drawable.
        switch((int) getItemId(position)) {
            case LikedTracksManager.KEY_ALL:
                coverImageResId = R.drawable.liked_all;
                break;
            case LikedTracksManager.KEY_ARRANGEMENT:
                coverImageResId = R.drawable.liked_arrangement;
                break;
            case LikedTracksManager.KEY_PERFORMANCE:
                coverImageResId = R.drawable.liked_performance;
                break;
            case LikedTracksManager.KEY_LYRICS:
                coverImageResId = R.drawable.liked_words;
                break;
            case LikedTracksManager.KEY_MELODY:
                coverImageResId = R.drawable.liked_melody;
                break;
        }
        holder.coverImage.setImageResource(coverImageResId);
    }

    /**
     * An inner, non-static class, so it can pass the adapter's grab handle id and drag flag to the
     * superclass constructor.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView coverImage;
        private LikedTracksFragment context;
        private AQuery aq;

        public ViewHolder(final View itemView, LikedTracksFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            this.context = context;
            // The fragment must be attached here, because its activity is used to build AQuery,
            // and through it to find the nav bar on click.
            this.aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            LikedTracksListFragment likedTracksListFragment = new LikedTracksListFragment();
            // The nav bar view is found in the activity and handed to the new fragment before it
            // is shown.
            likedTracksListFragment.setNavBarControl(aq.id(R.id.navBar).getView());

            Bundle bundle = new Bundle();
            // The category key travels as an int argument named category, the same value used as
            // this row's id.
            bundle.putInt("category", (int) getItemId());
            likedTracksListFragment.setArguments(bundle);
            // replace swaps out the contents of the playlist_fragment container, and
            // addToBackStack under the name ltlf lets Back return to the category list.
            context.getFragmentManager().beginTransaction()
                    .replace(R.id.playlist_fragment, likedTracksListFragment)
                    .addToBackStack("ltlf")
                    .commit();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press with no further action.
            return true;
        }
    }
}
