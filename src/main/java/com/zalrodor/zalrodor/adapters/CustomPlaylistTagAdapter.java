/*
 * Binds a drag-reorderable list of tags, given as (id, name) pairs, to rows that each show a
 * randomly chosen hashtag drawable. The random source is seeded with the current time.
 * lastUsedDrawable makes each bound row's drawable differ from the one bound just before it. The
 * chosen resource id is kept in the image's tag, so a click can pass it to
 * TagCustomPlaylistListFragment along with the tag name and id. That fragment replaces the
 * playlist container and is added to the back stack.
 */
package com.zalrodor.zalrodor.adapters;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistTagFragment;
import com.zalrodor.zalrodor.fragments.TagCustomPlaylistListFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Random;

public class CustomPlaylistTagAdapter extends DragItemAdapter<Pair<Long, String>, CustomPlaylistTagAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private CustomPlaylistTagFragment customPlaylistTagFragment;
    /**
     * The ten hashtag drawables that rows pick from at random.
     */
    private int[] drawableArray = new int[]{R.drawable.hashtag_1, R.drawable.hashtag_2, R.drawable.hashtag_3, R.drawable.hashtag_4, R.drawable.hashtag_5, R.drawable.hashtag_6, R.drawable.hashtag_7, R.drawable.hashtag_8, R.drawable.hashtag_9, R.drawable.hashtag_10};
    /**
     * Seeded from the clock in the constructor, so each adapter instance produces a different
     * sequence.
     */
    private Random random;
    /**
     * The drawable given to the most recently bound row, in bind order; -1 means no row has been
     * bound yet.
     */
    private int lastUsedDrawable = -1;

    public CustomPlaylistTagAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, CustomPlaylistTagFragment customPlaylistTagFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        this.customPlaylistTagFragment = customPlaylistTagFragment;
        this.random = new Random(System.currentTimeMillis());
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        // nextInt(10) yields an index from 0 to 9, so every entry can be picked.
        int iTag = drawableArray[random.nextInt(drawableArray.length)];
        // A "res" URI whose path is the resource id, which lets the SimpleDraweeView load a local
        // drawable.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(iTag)).build();
        holder.img.setImageURI(uri);
        // The tag keeps the chosen resource id for onItemClicked.
        holder.img.setTag(iTag);

        // Avoid showing the same drawable as the previously bound item
        if (lastUsedDrawable == -1) {
            lastUsedDrawable = iTag;
        } else {
            // Draws again until the drawable differs from the previous bind; each draw repeats
            // with chance 1 in 10. The comparison follows bind order, so when scrolling up it need
            // not match the on-screen neighbour.
            while (lastUsedDrawable == iTag) {
                iTag = drawableArray[random.nextInt(drawableArray.length)];
                uri = new Uri.Builder().scheme("res").path(String.valueOf(iTag)).build();
                holder.img.setImageURI(uri);
                holder.img.setTag(iTag);
            }
            lastUsedDrawable = iTag;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, customPlaylistTagFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public SimpleDraweeView img;
        public TextView tvCount;
        public TextView tvUpdated;
        private CustomPlaylistTagFragment context;
        private AQuery aq;

        public ViewHolder(final View itemView, CustomPlaylistTagFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            tvCount = (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated = (TextView) itemView.findViewById(R.id.text_updated);
            this.context = context;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            TagCustomPlaylistListFragment tcplf = new TagCustomPlaylistListFragment();
            Bundle b = new Bundle();
            b.putString("tagName", mText.getText().toString());

            // Unboxes the Integer stored in the tag during binding, so the next screen shows the
            // same drawable.
            b.putInt("tagDrawable", (Integer) img.getTag());
            // The stable tag id is narrowed to int.
            b.putInt("tagId", (int) getItemId());
            tcplf.setArguments(b);
            tcplf.setNavBarControl(aq.id(R.id.navBar).getView());
            context.getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, tcplf).addToBackStack("tcplf").commit();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click, so no further action follows.
            return true;
        }
    }
}
