package com.zalrodor.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * An ImageDownloaderTask that shows the image cut to a shape, e.g. the round profile picture.
 * The shape is the mask's opaque area, stretched over the image; a null mask means the largest
 * centred circle. The stored file keeps the downloaded image.
 */
public class ImageShaperDownloaderTask extends ImageDownloaderTask {

	private final Bitmap mask;

	public ImageShaperDownloaderTask(ImageView imageView, boolean saveToFile, String directory, String fileName, Bitmap mask) {
		super(imageView, saveToFile, directory, fileName);
		this.mask = mask;
	}

	@Override
	protected Bitmap shape(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect target = new Rect(0, 0, size, size);

		// the mask is drawn first, then the centred square of the image only where the mask is
		if (mask != null) {
			canvas.drawBitmap(mask, null, target, paint);
		} else {
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		}
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), target, paint);
		return output;
	}
}
