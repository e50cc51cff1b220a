package com.zalrodor.components.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads an image off the main thread and shows it in the image view, if one was given.
 * One URL gives that image. Several URLs (a playlist's covers) give a two-by-two collage, the
 * available images reused in turn; null entries and failed downloads are skipped.
 * When asked to, the result is also stored as a JPEG file at directory + fileName + ".jpg",
 * the path the adapters read back in offline mode. The view is held weakly so a recycled or
 * destroyed row can be collected before the download ends.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private static final Logger logger = LoggerFactory.getLogger(ImageDownloaderTask.class);

	private static final int JPEG_QUALITY = 90;

	private final WeakReference<ImageView> imageViewReference;
	private final boolean saveToFile;
	private final String directory;
	private final String fileName;

	public ImageDownloaderTask(ImageView imageView) {
		this(imageView, false, null, null);
	}

	/**
	 * directory must end with a separator, as the offline storage directories do.
	 */
	public ImageDownloaderTask(ImageView imageView, boolean saveToFile, String directory, String fileName) {
		this.imageViewReference = new WeakReference<>(imageView);
		this.saveToFile = saveToFile;
		this.directory = directory;
		this.fileName = fileName;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		if (urls == null) {
			return null;
		}

		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		for (String url : urls) {
			if (url != null && !url.equals("")) {
				Bitmap bitmap = getBitmapFromURL(url);
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			}
		}

		Bitmap result;
		if (bitmaps.isEmpty()) {
			return null;
		} else if (urls.length == 1 || bitmaps.size() == 1) {
			result = bitmaps.get(0);
		} else {
			result = createCollage(bitmaps);
		}

		if (saveToFile && directory != null && fileName != null) {
			saveBitmap(result, new File(directory + fileName + ".jpg"));
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		ImageView imageView = imageViewReference.get();
		// A failed download leaves whatever the view already shows, e.g. the saved offline copy.
		if (imageView != null && result != null && !isCancelled()) {
			imageView.setImageBitmap(shape(result));
		}
	}

	/**
	 * Applied to the image just before it is shown; the stored file keeps the downloaded image.
	 */
	protected Bitmap shape(Bitmap bitmap) {
		return bitmap;
	}

	private Bitmap getBitmapFromURL(String src) {
		InputStream in = null;
		try {
			in = new URL(src).openConnection().getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			logger.error("Problem downloading image: " + src, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Four tiles of the first image's size: top-left, top-right, bottom-left, bottom-right.
	 */
	private Bitmap createCollage(ArrayList<Bitmap> bitmaps) {
		int width = bitmaps.get(0).getWidth();
		int height = bitmaps.get(0).getHeight();
		Bitmap collage = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(collage);
		for (int i = 0; i < 4; i++) {
			int left = width * (i % 2);
			int top = height * (i / 2);
			canvas.drawBitmap(bitmaps.get(i % bitmaps.size()), null, new Rect(left, top, left + width, top + height), null);
		}
		return collage;
	}

	/**
	 * A failed write deletes the partial file, as FileDownloaderThread does.
	 */
	private void saveBitmap(Bitmap bitmap, File file) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), DiskImageCache.IO_BUFFER_SIZE);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				throw new Exception("compress failed");
			}
			out.close();
			out = null;
		} catch (Exception e) {
			logger.error("Problem saving image: " + file.getPath(), e);
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			file.delete();
		}
	}
}
