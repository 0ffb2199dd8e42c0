package com.selridor.wallpaper.wildy.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selridor.cache.DiskLruBitmapCache;

import java.util.Locale;

/**
 * Base class for layers
 */
public abstract class Layer implements Renderable, SupportsCaching {

	/**
	 * Bitmap cache
	 */
	protected DiskLruBitmapCache cache;

	/**
	 * Default scaling factor for varying density
	 */
	protected float density = 1.0f;

	/**
	 * Center of the canvas (x)
	 */
	protected float centerX;

	/**
	 * Center of the canvas (y)
	 */
	protected float centerY;

	/**
	 * Current scaling factor of the layer
	 */
	protected float scale = 1.0f;

	/**
	 * Whether the screen is landscape or not
	 */
	protected boolean isLandscape;

	/**
	 * Android resource handling
	 */
	protected Resources resources;

	/**
	 * Current height of the canvas
	 */
	protected int screenHeight = 0;

	/**
	 * Current width of the canvas
	 */
	protected int screenWidth = 0;

	/**
	 * Initialize the layer
	 * 
	 * @param resources
	 *            defined Android resources
	 * @param w
	 *            width of the canvas
	 * @param h
	 *            height of the canvas
	 * @param density
	 *            screen's display density
	 */
	@Override
	public void init(Resources resources, int w, int h, float density) {
		init(resources, w, h, density, 1f);
	}

	/**
	 * Initialize the layer
	 * 
	 * @param resources
	 *            defined Android resources
	 * @param w
	 *            width of the canvas
	 * @param h
	 *            height of the canvas
	 * @param density
	 *            screen's display density
	 * @param scale
	 *            scaling factor of the layer
	 */
	@Override
	public void init(Resources resources, int w, int h, float density, float scale) {
		this.resources = resources;

		// Fields must be updated first so that keys built during any reload reflect the new size,
		// scale and density.
		updateProperties(w, h, density, scale);

		// Frees the old bitmaps on every init, so a size change leads to a reload.
		recycleResources();
		System.gc();
	}

	/**
	 * Set bitmap cache used to store bitmaps
	 * 
	 * @param cache
	 *            Bitmap cache
	 */
	@Override
	public void setCache(DiskLruBitmapCache cache) {
		this.cache = cache;
	}

	/**
	 * Loads a bitmap resource through a cache
	 * 
	 * @param resourceName
	 *            a String identifier for the resource
	 * @param resId
	 *            ID of the resource
	 * @return the stored bitmap (might have been scaled)
	 */
	protected Bitmap loadThroughCache(String resourceName, int resId) {
		// The key holds screen size, scale and density, so a bitmap stored for another
		// configuration is never returned.
		String key = getCacheKey(resourceName);
		// setCache must have been called before this, or this throws a NullPointerException.
		Bitmap cached = cache.get(key);

		if (cached == null) {
			Bitmap original = BitmapFactory.decodeResource(resources, resId);

			if (scale == 1.0f) {
				cached = original;
			} else {
				// Casting truncates. For example, 301 px at scale 0.5 gives 150.
				int width = (int) ((original.getWidth() * scale));
				int height = (int) ((original.getHeight() * scale));

				cached = Bitmap.createScaledBitmap(original, width, height,
						true);

				// createScaledBitmap may return the same instance when the size is unchanged.
				// Recycling it then would break the returned bitmap.
				if (cached != original) {
					// recycle the bitmap in case a new bitmap was created
					original.recycle();
				}
			}

			// The scaled version is stored, so later calls skip both decoding and scaling.
			cache.put(key, cached);
		}
		return cached;

	}

	/**
	 * Recycles the resources reserved by this layer
	 */
	public void recycleResources() {

	}

	/**
	 * Updates several fields
	 * 
	 * @param w
	 *            width of the canvas
	 * @param h
	 *            height of the canvas
	 * @param density
	 *            screen's display density
	 * @param scale
	 *            scaling factor of the layer
	 */
	protected void updateProperties(int w, int h, float density, float scale) {
		screenWidth = w;
		screenHeight = h;

		centerX = w * 0.5f;
		centerY = h * 0.5f;

		isLandscape = w > h;

		this.density = density;
		this.scale = scale;
	}

	/**
	 * Generates a cache key based on the parameters
	 * 
	 * @param resourceName
	 *            a String identifier for the resource
	 * @return the cache key
	 */
	protected String getCacheKey(String resourceName) {
		return String.format("%s_%sx%s_s%s_d%s", resourceName, screenWidth,
				screenHeight, formatCacheFloatComponent(scale),
				formatCacheFloatComponent(density));
	}

	/**
	 * Converts a float to a cache-suitable String value
	 * 
	 * @param value
	 *            the float value
	 * @return the cache-suitable String value
	 */
	private String formatCacheFloatComponent(Float value) {
		// Locale.US forces '.' as the separator so the replace always strips it. For example, 1.5
		// gives "1.50" and then "150", and 0.75 gives "075".
		return String.format(Locale.US, "%03.2f", value).replace(".", "");
	}

	/**
	 * Recycles the resources held by this layer
	 */
	@Override
	public void recycle() {
		recycleResources();

		// After this, init must run again before any bitmap is loaded.
		resources = null;
	}
}
