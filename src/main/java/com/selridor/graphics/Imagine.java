package com.selridor.graphics;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Bitmap helpers.
 */
public class Imagine {

	/**
	 * The pixel size of a bitmap resource as stored, read without decoding its pixels and without
	 * density scaling.
	 */
	public static Point getBitmapSize(Resources resources, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(resources, resId, options);
		return new Point(options.outWidth, options.outHeight);
	}
}
