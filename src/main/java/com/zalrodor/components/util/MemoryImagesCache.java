package com.zalrodor.components.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide bitmap cache in memory, keyed by a caller-chosen string. It holds up to an eighth
 * of the heap; the least recently used images go first.
 */
public class MemoryImagesCache {

	private static MemoryImagesCache cache = null;

	private final LruCache<String, Bitmap> images;

	private MemoryImagesCache() {
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		images = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	public static synchronized MemoryImagesCache getInstance() {
		if (cache == null) {
			cache = new MemoryImagesCache();
		}
		return cache;
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public Bitmap getImage(String key) {
		if (key == null) {
			return null;
		}
		return images.get(key);
	}

	/**
	 * A null key or image is not stored, so a failed download is tried again next time.
	 */
	public void addImage(String key, Bitmap image) {
		if (key != null && image != null) {
			images.put(key, image);
		}
	}
}
