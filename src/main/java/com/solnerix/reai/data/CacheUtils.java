package com.solnerix.reai.data;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory bitmaps by picture name, shared by the UI and network threads. Bitmaps are dropped,
 * not recycled, since a view may still show one.
 */
public class CacheUtils {
	private static final Map<String, Bitmap> sCache = new HashMap<String, Bitmap>();

	public static synchronized Bitmap getImage(String picName) {
		return picName == null ? null : sCache.get(picName);
	}

	/** A null name or bitmap is ignored. */
	public static synchronized void putImage2Cache(String picName, Bitmap bitmap) {
		if (picName != null && bitmap != null)
			sCache.put(picName, bitmap);
	}

	public static synchronized void clearBitmap(String picName) {
		sCache.remove(picName);
	}

	public static synchronized void clearCache() {
		sCache.clear();
	}

	public static synchronized int getCacheSize() {
		return sCache.size();
	}
}
