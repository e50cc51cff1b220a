/*
 * Drives a drag-enabled grid of menu tiles built from (id, label) pairs. Each tile's numeric id is
 * exposed as its stable item id, and that id decides both the tile's icon and where a click leads.
 * Binding sets the label and maps the id to a drawable, then swaps in the profile picture for id
 * 22 and a forced-offline switch for id 38. A click first checks the offline mode manager, then
 * opens the matching activity, passing the id as an extra to the playlist and settings screens.
 * Every holder shares the fragment passed in: it hosts the started activities and rebuilds the
 * menu when the switch flips.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.ImageShaperDownloaderTask;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.FamilySubscriptionManagerActivity;
import com.zalrodor.zalrodor.activities.ForYouActivity;
import com.zalrodor.zalrodor.activities.IdentityActivity;
import com.zalrodor.zalrodor.activities.PassportActivity;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.activities.SettingsActivity;
import com.zalrodor.zalrodor.activities.UserProfileActivity;
import com.zalrodor.zalrodor.fragments.MenuGridFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class MenuGridAdapter extends DragItemAdapter<Pair<Long, String>, MenuGridAdapter.ViewHolder> {

    /**
     * Layout and drag settings read by each ViewHolder's super constructor; the adapter
     * constructor sets them before any holder can be created.
     */
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private MenuGridFragment menuGridFragment;
    private AQuery aq;

    public MenuGridAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, MenuGridFragment menuGridFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids are needed because each holder's getItemId(), supplied by getUniqueItemId,
        // drives its icon and click target, so the ids in the list must be distinct.
        setHasStableIds(true);
        setItemList(list);
        this.menuGridFragment = menuGridFragment;
        aq = new AQuery(menuGridFragment.getActivity());
    }

    @Override
    public long getUniqueItemId(int position) {
        // Returns the pair's first value, the menu id; unboxing fails if that Long is null.
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, menuGridFragment);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        // -1 means no drawable was chosen. Ids without a case, including 22, start with the image
        // cleared.
        int imageId = -1;
        // The long item id is cast to int, so ids must fit in int range; for example, id 12
        // selects the settings drawable.
        switch ((int) holder.getItemId()) {
            case 0:
                imageId = R.drawable.browse;
                break;
            case 1:
                imageId = R.drawable.home;
                break;
            case 2:
                imageId = R.drawable.my_playlists;
                break;
            case 3:
                imageId = R.drawable.most_played;
                break;
            case 4:
                imageId = R.drawable.liked;
                break;
            case 5:
                imageId = R.drawable.recent;
                break;
            case 6:
                imageId = R.drawable.saved;
                break;
            case 9:
                imageId = R.drawable.my_hashtags;
                break;
            case 11:
                imageId = R.drawable.listening_history;
                break;
            case 10:
                imageId = R.drawable.for_you;
                break;
            case 12:
                imageId = R.drawable.settings;
                break;
            case 13:
                imageId = R.drawable.language;
                break;
            case 14:
                imageId = R.drawable.media;
                break;
            case 19:
                imageId = R.drawable.about;
                break;
            case 15:
                imageId = R.drawable.passport;
                break;
            case 22: {
                break;
            }
            case 24:
                imageId = R.drawable.search_icon;
                break;
            case 33:
                imageId = R.drawable.family_icon;
                break;
            case 34:
                imageId = R.drawable.saved_station;
                break;
            case 35:
                imageId = R.drawable.saved_performer;
                break;
            case 36:
                imageId = R.drawable.saved_album;
                break;
            case 41:
                imageId = R.drawable.smart_radio;
                break;
        }

        // Clearing on -1 matters because holders are recycled: without it, a tile would keep the
        // icon from its previous binding.
        if (imageId != -1) {
            holder.image.setImageResource(imageId);
        } else {
            holder.image.setImageDrawable(null);
        }

        // Only the tile with id 22 gets a profile picture, and only when a non-empty image URL is
        // stored; otherwise it stays blank from the step above.
        if ((int) holder.getItemId() == 22 && (Managers.getPreferencesManager().getFacebookProfileImage() != null && !Managers.getPreferencesManager().getFacebookProfileImage().equals(""))) {
            if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                // Offline, the copy stored as the offline base directory plus the user id plus
                // ".jpg" is loaded, and the tile stays blank if that file does not exist.
                File file = new File(Managers.getOfflineModeManager().getBaseOfflineStorageDirectory() + Managers.getPreferencesManager().getFacebookUserId() + ".jpg");
                if (file.exists()) {
                    holder.image.setImageURI(Uri.fromFile(file));
                }
            } else {
                // Online, the stored image URL is downloaded into the tile in the background; the
                // task also receives the offline base directory and the user id.
                ImageShaperDownloaderTask fdt = new ImageShaperDownloaderTask(holder.image, true, Managers.getOfflineModeManager().getBaseOfflineStorageDirectory(), Managers.getPreferencesManager().getFacebookUserId(), null);
                fdt.execute(Managers.getPreferencesManager().getFacebookProfileImage());
            }
        }

        // Id 38 shows a switch in place of the icon, checked from the current forced-offline
        // state.
        if ((int) holder.getItemId() == 38) {
            holder.image.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setChecked(Managers.getOfflineModeManager().isForcedOfflineModeEnabled());
            // A new listener is attached on every bind of this tile, replacing the one set before.
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    // Flipping the switch counts as user activity and stores the new
                    // forced-offline state. It then tells the host activity that the network is
                    // available only when the switch is off; that activity must be a BaseActivity,
                    // or the cast fails. Finally it rebuilds the fragment's menu list and grid.
                    Managers.getAreYouStillThereManager().userInteractionReceived();
                    Managers.getOfflineModeManager().setForcedOfflineModeEnabled(value);
                    ((BaseActivity)holder.context.getActivity()).setNetworkStatus(!value);
                    menuGridFragment.populateMenuList();
                    menuGridFragment.setupGridVerticalRecyclerView();
                }
            });
        } else {
            // Every other id restores the icon and hides the switch, undoing any earlier binding
            // of this holder as id 38.
            holder.image.setVisibility(View.VISIBLE);
            holder.switchView.setVisibility(View.GONE);
        }

        holder.itemView.setTag(text);
    }

    /**
     * A non-static inner class, so its super constructor can read the adapter's grab handle id and
     * drag setting.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        private ImageView image;
        private Switch switchView;
        private MenuGridFragment context;
        private AQuery aq;

        public ViewHolder(final View itemView, MenuGridFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            // find views
            mText = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);
            switchView = (Switch) itemView.findViewById(R.id.swOfflineModeSetting);
            this.context = context;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            // In offline mode, an id that is not allowed offline only shows a short offline toast
            // and opens nothing.
            if (Managers.getOfflineModeManager().isOfflineModeEnabled() && !Managers.getOfflineModeManager().isViewAllowedOffline((int) getItemId())) {
                Toast.makeText(context.getContext(), context.getString(R.string.offline), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = null;
            // Ids without a case, such as 38 (the switch tile), leave intent null, so clicking
            // them does nothing.
            switch ((int) getItemId()) {
                case 0:
                    intent = new Intent(context.getActivity(), BrowseActivity.class);
                    break;
                case 11:
                case 9:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    intent = new Intent(context.getActivity(), CustomPlaylistActivity.class);
                    // VIEW_ID carries the raw long item id, for example 4 for the liked tile; the
                    // settings case below casts its id to int, so the two extras differ in type.
                    intent.putExtra("VIEW_ID", getItemId());
                    break;
                case 10:
                    intent = new Intent(context.getActivity(), ForYouActivity.class);
                    break;
                case 41:
                    intent = new Intent(context.getActivity(), CustomPlaylistActivity.class);
                    intent.putExtra("VIEW_ID", getItemId());
                    break;
                case 12:
                case 14:
                case 19:
                    intent = new Intent(context.getActivity(), SettingsActivity.class);
                    intent.putExtra("FRAGMENT_TYPE", (int) getItemId());
                    break;
                case 15:
                    intent = new Intent(context.getActivity(), PassportActivity.class);
                    // The passport and identity screens are started through the activity and
                    // return early, so they skip the shared start call at the end.
                    context.getActivity().startActivity(intent);
                    return;
                case 22:
                    intent = new Intent(context.getActivity(), UserProfileActivity.class);
                    break;
                case 13:
                    intent = new Intent(context.getActivity(), IdentityActivity.class);
                    context.getActivity().startActivity(intent);
                    return;
                case 24:
                    intent = new Intent(context.getActivity(), SearchActivity.class);
                    context.startActivity(intent);
                    // Search is started through the fragment, and the activity's transition is
                    // then replaced with slide_up for both enter and exit.
                    context.getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_up);
                    return;
                case 33:
                    intent = new Intent(context.getActivity(), FamilySubscriptionManagerActivity.class);
                    break;
                case 34:
                case 35:
                case 36:
                    intent = new Intent(context.getActivity(), CustomPlaylistActivity.class);
                    intent.putExtra("VIEW_ID", getItemId());
                    break;
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true marks the long press as handled.
            return true;
        }
    }
}
