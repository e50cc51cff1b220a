/*
 * Lists custom playlists in a drag list and, when one is tapped, adds one or more songs to it
 * through the custom playlist song manager. Each row's stable id is the playlist id. The click
 * handler reads it back to pick the target playlist, and binding uses it to look up the playlist
 * model and a cover file on disk. The songs come from the fragment's "guid" argument, or from the
 * current track when that argument is empty. Covers are built by a nested task that tiles
 * downloaded images, but a cover file on disk overrides it by clearing the tag the task checks.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.fragments.CustomPlaylistAddSongFragment;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomPlaylistAddSongAdapter extends DragItemAdapter<Pair<Long, String>, CustomPlaylistAddSongAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private CustomPlaylistAddSongFragment customPlaylistAddSongFragment;


    public CustomPlaylistAddSongAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, CustomPlaylistAddSongFragment fragment) {
        super();
        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        setHasStableIds(true);
        setItemList(list);
        customPlaylistAddSongFragment = fragment;
    }
    /**
     * Shows a short, centered toast with the custom added layout; any exception while inflating or
     * showing it is swallowed so the add flow continues.
     */
    public static void displayAddedToast(Activity context){
        try{
            LayoutInflater inflater = context.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_added,
                    (ViewGroup) context.findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        }catch (Exception e){

        }
    }
    /**
     * Sends one add request for one song GUID. On success it shows the added toast, records the
     * playlist as recent, refreshes the list and finishes the host activity, so each successful
     * request in a batch repeats all of these steps.
     */
    public void addCustomSong(final int customPlaylistId,int customPlaylistSizeLimit, String strSongGUID,
                              final CustomPlaylistAddSongFragment aCustomPlaylistAddSongFragment) {

        final CustomPlaylistAddSongAdapter self = this;
        // Taken now, before the asynchronous request, and used later by the failure toast.
        final Context context = aCustomPlaylistAddSongFragment.getContext();

        Managers.getCustomPlaylistSongManager().addCustomPlaylistSong(customPlaylistId, customPlaylistSizeLimit, strSongGUID, new CustomPlaylistSongManager.CustomPlaylistSongPostListener() {

            @Override
            public void networkUnavailable() {
                ((BaseActivity) aCustomPlaylistAddSongFragment.getActivity()).setNetworkStatus(false);
            }

            @Override
            public void onCustomPlaylistSongPostListenerSuccess(int songCount) {

                CustomPlaylistAddSongAdapter.displayAddedToast(aCustomPlaylistAddSongFragment.getActivity());

                Managers.getRecentCustomPlaylistManager().postRecentCustomPlaylist(customPlaylistId, true);
                self.notifyDataSetChanged();
                // Finishing runs before the network status update, and both sit inside a try so
                // that an exception from a missing activity ends the handler quietly.
                try{
                    aCustomPlaylistAddSongFragment.getActivity().finish();
                    ((BaseActivity) aCustomPlaylistAddSongFragment.getActivity()).setNetworkStatus(true);
                }catch (Exception e){}

            }
            @Override
            public void onCustomPlaylistSongPostListenerFailure(final String strMsg) {
                Toast.makeText(context, strMsg , Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSneakPeekExpired() {
                ((BaseActivity) aCustomPlaylistAddSongFragment.getActivity()).sneakPeekExpired();
            }
        }, 0);
    }
    /**
     * Stable id is the pair's first value, the playlist id; with stable ids on, the holders read
     * it back through getItemId.
     */
    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }


    @Override
    public void onBindViewHolder(CustomPlaylistAddSongAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);
        // Every listed id must have a model in the custom playlist manager, since the model's
        // fields are read below without a null check.
        int playlistId = (int)holder.getItemId();

        CustomPlaylistModel customPlaylistModel = Managers.getCustomPlaylistManager().getCustomPlaylistModel(playlistId);

        ImageDownloaderTask coverTask = new ImageDownloaderTask(holder.img);
        // Tagging the view with its task lets applyBitmap drop a result once the view is rebound
        // to another task or claimed by the offline cover below.
        holder.img.setTag(coverTask);
        coverTask.execute(customPlaylistModel.getCovers());

        holder.tvCount.setText(customPlaylistModel.getSongCount() + " " + holder.context.getContext().getString(R.string.tracks));
        // The pattern gives an abbreviated month, a two-digit day and a four-digit year; the Date
        // constructor reads the modified date as milliseconds since the epoch.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
        holder.tvUpdated.setText( holder.context.getContext().getString(R.string.last_updated) + " " +df.format(new Date(customPlaylistModel.getModifiedDate())) );

        // The directory string is joined directly to the id, so it must end in a separator; for id
        // 12 the path is the directory followed by 12.jpg.
        File coverImageFile = new File(Managers.getOfflineModeManager().getCustomPlaylistImagesOfflineStorageDirectory() + String.valueOf(mItemList.get(position).first) + ".jpg");
        if(coverImageFile.exists()){
            // Clearing the tag means the download started above no longer matches this view, so
            // its result is discarded and the local file stays shown.
            holder.img.setTag(null);
            holder.img.setImageURI(Uri.fromFile(coverImageFile));
        }

    }

    @Override
    public CustomPlaylistAddSongAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new CustomPlaylistAddSongAdapter.ViewHolder(view,customPlaylistAddSongFragment);
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageView img;
        public TextView tvCount;
        public TextView tvUpdated;
        private CustomPlaylistAddSongFragment context;
        private AQuery aq;

        public ViewHolder(final View itemView, CustomPlaylistAddSongFragment ctx) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.coverImage);
            tvCount= (TextView) itemView.findViewById(R.id.text_track_count);
            tvUpdated= (TextView) itemView.findViewById(R.id.text_updated);
            context = ctx;
            aq = new AQuery(context.getActivity());
        }

        @Override
        public void onItemClicked(View view) {

            // Song GUIDs come from the fragment argument as a comma-separated list, or from the
            // current track GUID when the argument is missing or empty.
            String gui ="";
            Bundle args = customPlaylistAddSongFragment.getArguments();
            if (args != null) {
                gui = args.getString("guid","");
            }
            if(gui==null|| gui.equals("")){
                gui = Managers.getPlaybackManager().getCurrentTrackGuid();
            }
            // Each GUID is sent as its own request: for "a,b" two requests run, each with size
            // limit 100, and each success repeats the toast and finish steps.
            if(gui.contains(",")){
                 String[] guids = gui.split(",");
                 for(int i=0;i<guids.length;++i){
                     addCustomSong((int)getItemId(), 100 ,guids[i], context);
                 }
            }else {
                addCustomSong((int)getItemId(), 100 ,gui, context);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
    /**
     * Downloads images off the main thread and tiles them into one 2x2 cover. It writes only to
     * the view it was created for, and only while that view's tag is still this task.
     */
    class ImageDownloaderTask extends AsyncTask {
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        private Bitmap generateCoverBitmap(String[] urls) {
            // With no URLs the result is null, so the view falls back to the default playlist
            // drawable.
            if (urls == null || urls.length <= 0) {
                return null;
            }

            // There are always four tiles, and a shorter URL array repeats from the start: with
            // three URLs the tiles use indexes 0, 1, 2 and 0, and with one URL all four tiles show
            // the same image.
            final int numImages = 4;
            Bitmap[] bitmaps = new Bitmap[numImages];

            try {
                for (int i = 0; i < numImages; i++) {
                    bitmaps[i] = getBitmapFromURL(urls[i % urls.length]);
                }

                // The composite is sized from the first image only. A failed download leaves a
                // null bitmap, and the exception that follows is caught below, so the method
                // returns null.
                Bitmap composite = Bitmap.createBitmap(bitmaps[0].getWidth() * 2, bitmaps[0].getHeight() * 2,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(composite);
                Paint paint = new Paint();

                for (int i = 0; i < bitmaps.length; i++) {
                    // Tile i goes to column i % 2 and row i / 2, so tile 0 is top left, 1 top
                    // right, 2 bottom left and 3 bottom right, each offset by its own width or
                    // height.
                    canvas.drawBitmap(bitmaps[i], bitmaps[i].getWidth() * (i % 2), bitmaps[i].getHeight() * (i / 2), paint);
                }

                return composite;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Any IOException while connecting or reading returns null. The stream is closed in every
         * case, and an error while closing it is ignored.
         */
        private Bitmap getBitmapFromURL(String src) {
            InputStream in = null;
            try {
                in = new URL(src).openConnection().getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        protected Bitmap buildCoverBitmap(String... urls) {
            return generateCoverBitmap(urls);
        }

        protected void applyBitmap(Bitmap result) {
            // A cancelled task's bitmap is discarded; if the tag still matches, the view gets the
            // default drawable instead.
            if (isCancelled()) {
                result = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null && imageView.getTag() == this) {
                    if (result != null) {
                        imageView.setImageBitmap(result);
                    } else {
                        imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.playlist_default));
                    }

                }
            }
        }

        /**
         * execute received the cover URLs as a String array, which arrives here as the params
         * array itself, so the cast holds only when a String array is passed.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return buildCoverBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyBitmap((Bitmap) result);
        }
    }
}
