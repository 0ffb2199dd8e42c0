/*
 * Layer lifecycle: init sizes the layer, render draws frames, recycle releases resources.
 */
package com.selridor.wallpaper.wildy.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public interface Renderable {

	/**
	 * Layer implements this with scale 1.
	 */
	void init(Resources resources, int w, int h, float density);

	void init(Resources resources, int w, int h, float density, float scale);

	void render(Canvas canvas, Paint paint, long elapsedMillis);

	void recycle();
}
