/*
 * Adapts Android's LruCache to Volley's ImageCache: getBitmap and putBitmap forward to get and put
 * under the key Volley passes. LruCache evicts the least recently used bitmaps once the summed
 * sizeOf values pass the limit set at construction.
 */
package com.sydavio.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for the Volley ImageLoader. Entries are weighed by their size in
 * kilobytes and the whole cache is bounded to an eighth of the VM's maximum memory.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache() {
		super(defaultSize());
	}

	/**
	 * One eighth of the maximum heap, in kilobytes.
	 */
	private static int defaultSize() {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Math.max keeps the limit positive, as LruCache rejects a maximum of 0 or less; for
		// example, a 64 MB heap is 65536 KB, which gives a limit of 8192 KB.
		return Math.max(1, maxMemory / 8);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counted in kilobytes, like the maximum size. At least 1 so that tiny bitmaps still count.
		return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
