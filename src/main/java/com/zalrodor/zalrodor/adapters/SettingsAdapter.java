/*
 * Shows reorderable settings rows, built on the draglistview DragItemAdapter, from pairs of a
 * numeric id and a label. The id is the row's stable id. It also picks the row's icon in
 * onBindViewHolder and the screen that onItemClicked opens. Both switches therefore have to be
 * kept in step when an id is added or changed.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.FamilySubscriptionManagerActivity;
import com.zalrodor.zalrodor.activities.IdentityActivity;
import com.zalrodor.zalrodor.activities.PassportActivity;
import com.zalrodor.zalrodor.activities.SettingsActivity;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Adapter that handles list of settings
 */
public class SettingsAdapter extends DragItemAdapter<Pair<Long, String>, SettingsAdapter.ViewHolder> {

    /**
     * Layout inflated for each row in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * Grab handle view id and the long-press drag flag are passed to every ViewHolder's super
     * constructor.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private Activity activity;

    public SettingsAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Activity activity) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids let the drag list follow items by Pair.first while rows move.
        setHasStableIds(true);
        setItemList(list);
        this.activity = activity;
    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's first value is the id, so ids must be unique in the list for stable ids to
        // hold.
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // DragItemAdapter does its own binding before the row content is filled in.
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        // The label is also stored as the row view's tag.
        holder.itemView.setTag(text);

        // Default icon
        int resourceID = -1;

        // getItemId returns the pair's first value, narrowed to int. A pair such as (15, label)
        // gets the passport icon.
        switch ((int) getItemId(position)) {
            case 14: // audio quality
                resourceID = R.drawable.media;
                break;
            case 15: // passport
                resourceID = R.drawable.passport;
                break;
            case 13: // identity
                resourceID = R.drawable.language;
                break;
            case 18: // alarm
                resourceID = R.drawable.alarm;
                break;
            case 17: // sleep timer
                resourceID = R.drawable.sleep_timer;
                break;
            case 19: // about
                resourceID = R.drawable.about;
                break;
            case 33: // family subscription
                resourceID = R.drawable.family_icon;
                break;
        }

        holder.icon.setImageResource(resourceID);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        // The activity is passed along so a row click can start activities from it.
        return new ViewHolder(view, this.activity);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView icon;

        private Activity context;
        private AQuery aq;

        public ViewHolder(final View itemView, Activity context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon);

            this.context = context;
            this.aq = new AQuery(context);
        }

        @Override
        public void onItemClicked(View view) {
            Intent intent;
            // Uses the same ids as the icon switch. Ids not listed here do nothing on click.
            switch ((int) getItemId()) {

                case 14: // audio quality
                case 19: // about
                case 18: // alarm
                case 17: // sleep timer
                    intent = new Intent(context, SettingsActivity.class);
                    // The id goes along so SettingsActivity can tell which screen to show; the
                    // sleep timer row sends FRAGMENT_TYPE 17.
                    intent.putExtra("FRAGMENT_TYPE", (int) getItemId());
                    context.startActivity(intent);
                    break;

                case 15: // passport
                    intent = new Intent(context, PassportActivity.class);
                    context.startActivity(intent);
                    break;

                case 13: // identity
                    intent = new Intent(context, IdentityActivity.class);
                    context.startActivity(intent);
                    break;

                case 33: // family subscription
                    intent = new Intent(context, FamilySubscriptionManagerActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Reports every long click as handled.
            return true;
        }
    }
}
