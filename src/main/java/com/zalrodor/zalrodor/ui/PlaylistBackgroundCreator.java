/*
 * Loads an image on a background thread: from the network when the source string contains "http",
 * and from a local file otherwise. It then blurs the image into an ImageView on the UI thread.
 * Downloaded images go through a shared in-memory cache, and each successfully decoded bitmap is
 * also kept in the static backgroundBitmap. The activity and view are held weakly, so the task
 * does not keep them alive while it runs.
 */
package com.zalrodor.zalrodor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zalrodor.components.util.MemoryImagesCache;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import jp.wasabeef.blurry.Blurry;

public class PlaylistBackgroundCreator extends AsyncTask {

    /**
     * Shared by all instances and overwritten by each successful decode; it is left unchanged when
     * decoding yields null.
     */
    public static Bitmap backgroundBitmap;

    private final WeakReference<Activity> activityReference;
    private final WeakReference<ImageView> imageViewReference;

    public PlaylistBackgroundCreator(Activity act, ImageView _imageView) {
        activityReference = new WeakReference<>(act);
        imageViewReference = new WeakReference<>(_imageView);
    }

    private Bitmap getBitmapFromURL(String s) {
        try {
            // The cache key drops the query and hashes only the last path segment, so
            // .../img/a.jpg?w=1 and .../other/a.jpg map to the same key.
            String cleanURL = s.split("\\?")[0];

            String[] cleanURLParts = cleanURL.split("/");

            String keyForCache = String.valueOf(cleanURLParts[cleanURLParts.length - 1].hashCode());

            Bitmap result = MemoryImagesCache.getInstance().getImage(keyForCache);

            if (result == null) {
                URL url = new URL(s);
                InputStream in = url.openConnection().getInputStream();
                try {
                    result = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

                MemoryImagesCache.getInstance().addImage(keyForCache, result);
            }

            return result;

        } catch (Exception e) {
            // Any failure, whether a malformed URL, an I/O error or a problem reading the stream,
            // returns null, which decodeBitmap passes on as no bitmap.
            Log.e("getBitmapFromURL", e.getMessage());
            return null;
        }
    }

    protected Bitmap decodeBitmap(String... params) {

        Bitmap bm;

        if (params[0].contains("http")) {
            bm = getBitmapFromURL(params[0]);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFile(params[0], options);
        }

        if (bm == null)
            return null;

        backgroundBitmap = bm;

        return bm;
    }

    protected void applyBlur(Bitmap bm) {

        if (bm != null) {
            try {
                Blurry.with(activityReference.get()).radius(10).sampling(30).from(bm).into(imageViewReference.get());
            } catch (Exception e) {
                // activity or view may already be gone
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params must be a String[] holding the URL or file path at index 0.
        return decodeBitmap((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the UI thread, which is where the blur is applied to the view;
        // applyBlur skips a null result.
        applyBlur((Bitmap) result);
    }
}
