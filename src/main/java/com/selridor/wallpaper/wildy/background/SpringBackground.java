/*
 * Draws a spring scene from four bitmaps: a backdrop, a sun, a pair of clouds that loop to the
 * left and a boat that sails back and forth. init computes the scale from the backdrop resource
 * before loading the bitmaps, then seeds the offsets. render paints the layers back to front and
 * advances the clouds and the boat by elapsedTime on every call. In landscape the layers are
 * anchored vertically with backgroundOffset. In portrait they follow offsetX, each with its own
 * factor.
 */
package com.selridor.wallpaper.wildy.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.selridor.graphics.Imagine;
import com.selridor.wallpaper.wildy.R;

public class SpringBackground extends Background {

	// identifiers and SKU
	public static final String IDENTIFIER = "spring";
	public static final String SKU = "theme.spring";
	//bitmaps
	private Bitmap background;
	private Bitmap sun;
	private Bitmap clouds;
	private Bitmap boat;
	
	private final Matrix matrix = new Matrix();
	// offsets
	private float backgroundOffset = 0;
	private float cloudsOffset = 0;
	private float cloudsSequelOffset = 0;
	
	private float cloudsSpeed = 80;
	private float boatOffset = 0;
	private float boatDirection = 1;
	private float boatSpeed = 30;


	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}
	
	@Override
	public void init(Resources res, int width, int height,
                     float density) {
		super.init(res, width, height, density);
		calculateScale();	
		
		background = loadThroughCache("background", R.drawable.spring_background);
		sun = loadThroughCache("sun", R.drawable.spring_sun);
		clouds = loadThroughCache("clouds", R.drawable.spring_clouds);
		boat = loadThroughCache("boat", R.drawable.spring_boat);
		
		// In landscape the scene is pushed down by a fifteenth of the screen height using integer
		// division, e.g. 1080 gives 72. The backdrop, clouds and boat all add this offset.
		backgroundOffset = isLandscape ? screenHeight / 15 : 0;
		cloudsOffset = 0;
		// The second cloud copy starts exactly one bitmap width after the first, so the two tile
		// side by side.
		cloudsSequelOffset = clouds.getWidth() + cloudsOffset;
		boatOffset = 0;
	}
	
	/**
	 * Scale is calculated on background bitmap. Other
	 * bitmaps should sticks to background bitmap and use it as mark.
	 */
	private void calculateScale() {
		Point bgSize = Imagine.getBitmapSize(resources, R.drawable.spring_background);
		if(isLandscape) {
			// Landscape fits the backdrop to the screen width and portrait fits it to the height,
			// both divided by density; e.g. height 1920, resource height 960 and density 2 give a
			// scale of 1.
			scale = (float)screenWidth / (float) bgSize.x / density;
		}
		else {
			scale = (float)screenHeight / (float) bgSize.y / density;
		}
	}
	

	@Override
	public void render(Canvas canvas, Paint paint, long elapsedTime) {
		renderBackground(canvas, paint);
		renderSun(canvas, paint, elapsedTime);
		renderClouds(canvas, paint, elapsedTime);
		renderBoat(canvas, paint, elapsedTime);
	}

	/**
	 * Rendering background
	 * @param canvas
	 * @param paint
	 */
	private void renderBackground(Canvas canvas, Paint paint) {
		float x = 0;
		float y = 0;
		if(isLandscape) {
			y = (screenHeight - background.getHeight()) + backgroundOffset;
		}
		else {
			// When the backdrop is wider than the screen the difference is negative, so a larger
			// offsetX slides it left. The boat uses the same 0.3 factor, which keeps it aligned
			// with the backdrop.
			x = (screenWidth - background.getWidth()) * (offsetX * 0.3f);
		}
		canvas.drawBitmap(background, x, y, paint);
	}
	
	/**
	 * Rendering sun 
	 * @param canvas
	 * @param paint
	 * @param elapsedTime
	 */
	private void renderSun(Canvas canvas, Paint paint, long elapsedTime) {
		float x;
		float y;
		if(isLandscape) {
			// Negative coordinates leave part of the sun off the top-left of the screen. In
			// portrait it also shifts by 1% of the width per unit of offsetX.
			x = -(float)screenWidth / 4.5f;
			y = -(float)screenHeight / 1.8f;
		}
		else {
			x = -((float)screenWidth / 2.7f) - ((float) screenWidth) * offsetX * 0.01f;
			y = -(float)screenHeight / 4.0f;
		}		
		canvas.drawBitmap(sun, x, y, paint);
	}
	
	/**
	 * Rendering clouds
	 * @param canvas
	 * @param paint
	 * @param elapsedTime
	 */
	private void renderClouds(Canvas canvas, Paint paint, long elapsedTime) {
		// A long divided by a float gives a fractional step, e.g. 16 / 80 = 0.2 pixels to the
		// left.
		cloudsOffset -= elapsedTime / cloudsSpeed;
		cloudsSequelOffset -= elapsedTime / cloudsSpeed;
		
		// A copy that has fully left the screen is placed right after the other copy, so they stay
		// adjacent. The second check uses the first copy's offset, which may just have been
		// updated.
		if(clouds.getWidth() + cloudsOffset < 0) {
			cloudsOffset = clouds.getWidth() + cloudsSequelOffset;
		}
		if(clouds.getWidth() + cloudsSequelOffset < 0) {
			cloudsSequelOffset = clouds.getWidth() + cloudsOffset;
		}
		
		float x = 0;
		float y;
		if(isLandscape) {
			y = (screenHeight / 11) + backgroundOffset;
		}
		else {
			// The clouds use a factor of 0.5 against the backdrop's 0.3, so they scroll faster
			// than it.
			x = (screenWidth - background.getWidth()) * (offsetX * 0.5f);
			y = (screenHeight / 5.0f);
		}
		canvas.drawBitmap(clouds, cloudsOffset + x, y, paint);
		canvas.drawBitmap(clouds, cloudsSequelOffset + x, y, paint);
	}
	
	/**
	 * Rendering boat on water
	 * @param canvas
	 * @param paint
	 * @param elapsedTime
	 */
	private void renderBoat(Canvas canvas, Paint paint, long elapsedTime) {
		boatOffset += boatDirection * (elapsedTime / boatSpeed);
		// Once the boat is fully off the left it turns right, and once its left edge passes the
		// backdrop width it turns left.
		if(boat.getWidth() + boatOffset < 0) {
			boatOffset = -boat.getWidth();
			boatDirection = 1;
		}
		else if(boatOffset - boat.getWidth() > background.getWidth()) {
			boatOffset = background.getWidth();
			boatDirection = -1;
		}
		float x = 0;
		float y;
		if(isLandscape) {
			y = (float) screenHeight / 1.75f + 
					backgroundOffset;
		}
		else {
			x = (screenWidth - background.getWidth()) * (offsetX * 0.3f);
			y = (float) screenHeight / 1.33f;
		}
		// A direction of 1 gives an x scale of -1, which mirrors the bitmap so it spans from
		// boatOffset minus its width to boatOffset. The bounds above match this flipped extent.
		matrix.setScale(-1 * boatDirection, 1);		
		matrix.postTranslate(boatOffset + x, y);
		canvas.drawBitmap(boat, matrix, paint);		
		// Resetting leaves the shared matrix at identity after each draw.
		matrix.reset();
	}

	@Override
	public void recycleResources() {
		super.recycleResources();
		if (background != null) {
			background.recycle();
		}
		if (sun != null) {
			sun.recycle();
		}
		if (clouds != null) {
			clouds.recycle();
		}
		if (boat != null) {
			boat.recycle();
		}
		background = null;
		sun = null;
		clouds = null;
		boat = null;
	}
	
	
}
