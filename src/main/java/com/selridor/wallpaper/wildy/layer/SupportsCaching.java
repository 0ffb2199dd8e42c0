package com.selridor.wallpaper.wildy.layer;

import com.selridor.cache.DiskLruBitmapCache;

/**
 * Layer needs this set before loadThroughCache is used.
 */
public interface SupportsCaching {

	/**
	 * Set bitmap cache used to store bitmaps
	 * 
	 * @param cache
	 *            Bitmap cache
	 */
	void setCache(DiskLruBitmapCache cache);
}
