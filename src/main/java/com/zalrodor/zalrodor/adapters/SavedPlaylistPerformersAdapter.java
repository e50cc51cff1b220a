/*
 * Binds a draggable list of saved performers in which each item is a pair of a stable id and a
 * title, and the id indexes the fragment's performer list. Each row shows the performer's name and
 * cover image, and its options button is pointed at that performer. A tap asks the fragment to
 * open the performer page, and a long press or the options button opens TrackOptionsActivity with
 * a Bundle marked as a performer. The ViewHolder reads the grab handle id and long-press flag from
 * the adapter, which the constructor sets first.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.models.SavedPerformerModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.fragments.SavedPlaylistPerformersFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class SavedPlaylistPerformersAdapter extends DragItemAdapter<Pair<Long, String>, SavedPlaylistPerformersAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private SavedPlaylistPerformersFragment savedPlaylistPerformersFragment;
    private AQuery aq;

    public SavedPlaylistPerformersAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, SavedPlaylistPerformersFragment _savedPlaylistPerformersFragment) {
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        this.savedPlaylistPerformersFragment = _savedPlaylistPerformersFragment;
        aq = new AQuery(PartnerApplication.getContext());
    }

    /**
     * Builds and starts the intent through the fragment's getContext(), so the fragment must be
     * attached.
     */
    private void openOptions(final SavedPerformerModel performer)
    {
        final Intent intent = new Intent(savedPlaylistPerformersFragment.getContext(), TrackOptionsActivity.class);
        final Bundle arguments = new Bundle();
        arguments.putString("coverImageURL", performer.getCoverImage());
        // A single "name:guid" entry, in the same form as each entry the album adapter joins with
        // "_;_".
        arguments.putString("ARTIST_GUIDS", performer.getName() + ":" +  performer.getGuid());
        arguments.putString("trackName", performer.getName());
        // artistName is always a single space for performers, and KEY_IS_PERFORMER is the string
        // "true".
        arguments.putString("artistName", " ");
        arguments.putString("KEY_IS_PERFORMER", "true");
        intent.putExtras(arguments);
        savedPlaylistPerformersFragment.getContext().startActivity(intent);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The same value is the index into getPerformers() in onBindViewHolder and in the holder's
        // handlers.
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The guard compares the position with the list size, but the lookup below uses the item
        // id. With three performers, position 3 is skipped and keeps only what super bound, while
        // position 1 with id 2 shows performer 2.
        if (position < savedPlaylistPerformersFragment.getPerformers().size()) {
            final SavedPerformerModel performer = savedPlaylistPerformersFragment.getPerformers().get((int) getItemId(position));
            String text = performer.getName();
            holder.mText.setText(text);

            Uri uri = Uri.parse(performer.getCoverImage());
            // The row's cover is always loaded from the parsed remote URL; there is no local file
            // check as in the album adapter.
            holder.coverImage.setImageURI(uri);

            // The drag icon is hidden on every bound row.
            aq.id(holder.dragIcon).visibility(View.INVISIBLE);
            // The listener is replaced on each bind, so the button opens the performer this row
            // shows now.
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOptions(performer);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new SavedPlaylistPerformersAdapter.ViewHolder(view, savedPlaylistPerformersFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView tvArtist;
        public SimpleDraweeView coverImage;
        public ImageView optionsButton;
        private ImageView dragIcon;
        private SavedPlaylistPerformersFragment context;
        private AQuery aq;
        /**
         * Both icon views are typed as plain View and are only looked up in the constructor.
         */
        private View downloadedIcon;
        private View downloadingIcon;

        public ViewHolder(final View itemView, SavedPlaylistPerformersFragment context) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            tvArtist = (TextView) itemView.findViewById(R.id.text_artist);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.options_image);
            dragIcon =(ImageView) itemView.findViewById(R.id.drag_icon);
            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
            this.context = context;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {
            // goToPerformerPage receives the item id, which stays the performer's index after a
            // drag.
            context.goToPerformerPage((int) getItemId());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Uses the same id-as-index lookup as onBindViewHolder; returning true marks the long
            // press as handled.
            SavedPerformerModel performer = savedPlaylistPerformersFragment.getPerformers().get((int) getItemId());
            openOptions(performer);
            return true;
        }
    }
}
