/*
 * Shows the fixed entries of the playlist home screen in a drag list, where each entry's stable id
 * picks both its icon and the screen it opens. Binding maps the id to a drawable. A tap first
 * checks whether offline mode allows that view, then builds the matching fragment and hands it the
 * nav bar view. It then replaces the playlist fragment container with that fragment and adds the
 * step to the back stack. Both switches cover the same eleven ids, so a new entry needs a case in
 * each.
 */
package com.zalrodor.zalrodor.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.fragments.CustomPlaylistHomeFragment;
import com.zalrodor.zalrodor.fragments.CustomPlaylistListFragment;
import com.zalrodor.zalrodor.fragments.CustomPlaylistTagFragment;
import com.zalrodor.zalrodor.fragments.LikedTracksListFragment;
import com.zalrodor.zalrodor.fragments.MostPlayedTrackFragment;
import com.zalrodor.zalrodor.fragments.RecentTrackFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistAlbumsFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistPerformersFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistRadioStationsFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistStationsFragment;
import com.zalrodor.zalrodor.fragments.SavedPlaylistTracksFragment;
import com.zalrodor.zalrodor.fragments.TrackHistoryFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class CustomPlaylistHomeAdapter extends DragItemAdapter<Pair<Long, String>, CustomPlaylistHomeAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private CustomPlaylistHomeFragment customPlaylistHomeFragment;


    /**
     * Pairs each entry id with its title; the ids must be unique because setHasStableIds(true)
     * makes them the RecyclerView item ids.
     */
    public CustomPlaylistHomeAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, CustomPlaylistHomeFragment fragment) {
        super();
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        customPlaylistHomeFragment = fragment;
    }
    /**
     * Returns the entry id, which both switches read back through getItemId.
     */
    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(CustomPlaylistHomeAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);

        int iconResId = -1;
        // Example: an entry with id 34 shows the saved station icon and, when tapped, opens the
        // saved stations screen. Ids outside these eleven cases keep -1.
        switch ((int)getItemId(position)) {
            case 2:
                iconResId = R.drawable.my_playlists;
                break;
            case 3:
                iconResId = R.drawable.most_played;
                break;
            case 4:
                iconResId = R.drawable.liked;
                break;
            case 5:
                iconResId = R.drawable.recent;
                break;
            case 6:
                iconResId = R.drawable.saved_track;
                break;
            case 9:
                iconResId = R.drawable.my_hashtags;
                break;
            case 11:
                iconResId = R.drawable.listening_history;
                break;
            case 34:
                iconResId = R.drawable.saved_station;
                break;
            case 35:
                iconResId = R.drawable.saved_performer;
                break;
            case 36:
                iconResId = R.drawable.saved_album;
                break;
            case 41:
                iconResId = R.drawable.smart_radio;
                break;

        }

        holder.image.setImageResource(iconResId);
    }

    @Override
    public CustomPlaylistHomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new CustomPlaylistHomeAdapter.ViewHolder(view,customPlaylistHomeFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView image;
        private CustomPlaylistHomeFragment context;
        private AQuery aq;

        /**
         * The AQuery instance is bound to the fragment's activity when the holder is built, so
         * holders must be created while the fragment is attached; clicks use it later to find the
         * navBar view.
         */
        public ViewHolder(final View itemView, CustomPlaylistHomeFragment ctx) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);
            context = ctx;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {

            // In offline mode, only views the offline mode manager allows for this id may open.
            // Others show the offline message and return before any fragment is built.
            if (Managers.getOfflineModeManager().isOfflineModeEnabled() && !Managers.getOfflineModeManager().isViewAllowedOffline((int)getItemId())) {
                Toast.makeText(context.getContext(), context.getString(R.string.offline) , Toast.LENGTH_SHORT).show();
                return;
            }

            // Stays null for an id without a case, and then the tap does nothing.
            Fragment fragment = null;
            String fragmentName = "";
            switch ((int)getItemId()) {
                case 2: {
                    // The list screen opens in manual view mode through its arguments bundle,
                    // which is set before the fragment is committed.
                    CustomPlaylistListFragment fg = new CustomPlaylistListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("viewMode", CustomPlaylistListFragment.KEY_MANUAL);
                    fg.setArguments(bundle);
                    fragment = fg;
                    // Every case passes the same navBar view found in the activity, so each opened
                    // screen works with the same nav bar.
                    fg.setNavBarControl(aq.id(R.id.navBar).getView());
                    // Names the back stack entry for this screen; each case uses its own short
                    // name.
                    fragmentName = "cplf";
                }
                break;
                case 3:
                    fragment = new MostPlayedTrackFragment();
                    ((MostPlayedTrackFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "mptf";
                break;
                case 4:
                    fragment = new LikedTracksListFragment();
                    ((LikedTracksListFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "ltlf";
                break;
                case 5:
                    fragment = new RecentTrackFragment();
                    ((RecentTrackFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "rtf";
                break;
                case 6:
                    fragment = new SavedPlaylistTracksFragment();
                    ((SavedPlaylistTracksFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "sptf";
                break;
                case 9:
                    fragment = new CustomPlaylistTagFragment();
                    ((CustomPlaylistTagFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "cptf";
                break;
                case 11:
                    fragment = new TrackHistoryFragment();
                    ((TrackHistoryFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "thf";
                break;
                case 34:
                    fragment = new SavedPlaylistStationsFragment();
                    ((SavedPlaylistStationsFragment)fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "spsf";
                break;
                case 35:
                    fragment = new SavedPlaylistPerformersFragment();
                    ((SavedPlaylistPerformersFragment )fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "sppf";
                break;
                case 36:
                    fragment = new SavedPlaylistAlbumsFragment();
                    ((SavedPlaylistAlbumsFragment) fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "spaf";
                break;
                case 41:
                    fragment = new SavedPlaylistRadioStationsFragment();
                    ((SavedPlaylistRadioStationsFragment) fragment).setNavBarControl(aq.id(R.id.navBar).getView());
                    fragmentName = "sprsf";
                break;

            }

            if (null != fragment) {
                // Runs on the fragment manager this home fragment belongs to. Adding the step to
                // the back stack lets the back button return to this home list.
                context.getFragmentManager().beginTransaction().replace(R.id.playlist_fragment, fragment).addToBackStack(fragmentName).commit();

            }
        }

        /**
         * Returning true marks the long click as handled, so a long press opens nothing.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }

}
