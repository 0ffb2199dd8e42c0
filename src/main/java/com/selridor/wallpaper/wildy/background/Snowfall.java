/*
 * Animates a fixed set of snowflakes falling down the screen. init decodes and scales three flake
 * bitmaps, then setupSnowFlakes fills the list. Each Snowflake picks its bitmap in a field
 * initializer, so the bitmap array must exist before any flake is built. Every render call moves
 * each flake one step through its own Matrix, and once its frame budget runs out the flake is
 * placed back above the top edge.
 */
package com.selridor.wallpaper.wildy.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selridor.wallpaper.wildy.R;
import com.selridor.wallpaper.wildy.layer.Layer;

import java.util.ArrayList;
import java.util.Random;

public class Snowfall extends Layer {

	private final Random rnd = new Random();
	private int snowflakesCount = 100;
	private int snowflakesSpeed = 3;
	private Bitmap[] snowflakeBitmaps;
	private Bitmap snowflakeSmall;
	private Bitmap snowflakeMedium;
	private Bitmap snowflakeBig;

	private final ArrayList<Snowflake> snowflakes = new ArrayList<Snowflake>(
			snowflakesCount);

	/**
	 * Initialize snowflake
	 */

	@Override
	public void init(Resources res, int screenWidth, int screenHeight,
                     float density, float scale) {
		super.init(res, screenWidth, screenHeight, density, scale);
		Bitmap source;

		source = BitmapFactory.decodeResource(res, R.drawable.snowflake_small);
		snowflakeSmall = Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * scale),
				(int) (source.getHeight() * scale), true);
		// createScaledBitmap may return the source itself when no scaling is needed, so the source
		// is recycled only when a new copy was made.
		if (snowflakeSmall != source) {
			source.recycle();
		}

		source = BitmapFactory
				.decodeResource(res, R.drawable.snowflake_medium);
		snowflakeMedium = Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * scale),
				(int) (source.getHeight() * scale), true);
		if (snowflakeMedium != source) {
			source.recycle();
		}

		source = BitmapFactory.decodeResource(res, R.drawable.snowflake_large);
		snowflakeBig = Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * scale),
				(int) (source.getHeight() * scale), true);
		if (snowflakeBig != source) {
			source.recycle();
		}

		this.snowflakeBitmaps = new Bitmap[] { snowflakeSmall, snowflakeMedium,
				snowflakeBig };
		
		setupSnowFlakes();
	}

	void setupSnowFlakes() {
		snowflakes.clear();
		for (int i = 0; i < snowflakesCount; ++i) {
			snowflakes.add(new Snowflake());
		}
	}

	@Override
	public void render(Canvas canvas, Paint paint, long timeDelta) {
		for (Snowflake snowflake : snowflakes) {
			snowflake.render(canvas, paint, timeDelta);
		}
		// Resets alpha so that layers drawn later with the shared paint are opaque.
		paint.setAlpha(255);
	}

	@Override
	public void recycleResources() {
		super.recycleResources();
		// The flakes and the bitmap array are dropped before the bitmaps themselves are recycled.
		snowflakeBitmaps = null;
		snowflakes.clear();
		if (snowflakeSmall != null) {
			snowflakeSmall.recycle();
		}
		if (snowflakeMedium != null) {
			snowflakeMedium.recycle();
		}
		if (snowflakeBig != null) {
			snowflakeBig.recycle();
		}
		snowflakeSmall = null;
		snowflakeMedium = null;
		snowflakeBig = null;
	}

	class Snowflake {

		final Bitmap bitmap = snowflakeBitmaps[rnd
				.nextInt(snowflakeBitmaps.length)];

		final int halfWidth = bitmap.getWidth() / 2;
		final int halfHeight = bitmap.getHeight() / 2;
		final int startY = bitmap.getHeight();

		float x;
		float speed;

		float degree;
		float alpha;

		float live;

		final Matrix matrix = new Matrix();

		public Snowflake() {
			init(rnd.nextInt(screenHeight));
		}

		private void init(int y) {
			x = rnd.nextInt(screenWidth);

			// Scale lies in [0.1, 1.0) and speed adds a second random term, so with
			// snowflakesSpeed 3 the speed runs from 0.6 up to just under 12 pixels per frame.
			float scale = 0.1f + 0.9f * rnd.nextFloat();

			speed = 2.0f * (rnd.nextFloat() + scale) * snowflakesSpeed;
			degree = rnd.nextInt(10) - 5;

			// Live counts the render calls until the flake has fallen past the bottom by one
			// bitmap height; e.g. screenHeight 800, y 0, bitmap height 40 and speed 6 give about
			// 140 calls.
			live = (screenHeight - y + startY) / speed;

			if (bitmap == snowflakeBig) {
				alpha = 0.95f;
			} else if (bitmap == snowflakeMedium) {
				alpha = 0.7f;
			} else {
				alpha = 0.4f;
			}

			// The translation is set first and the scale pre-multiplied, so the flake is scaled
			// about its own origin and then placed at (x, y).
			matrix.setTranslate(x, y);
			matrix.preScale(scale, scale);
		}

		public void render(Canvas canvas, Paint paint, long timeDelta) {
			// The sine of the remaining life gives a sideways sway of between -1 and 1 pixel per
			// call.
			final float rad = (float) Math.sin(live / 10.0f);

			// The rotation is pre-concatenated about the bitmap centre, so it builds up by degree
			// on every call in the flake's local space.
			matrix.preRotate(degree, halfWidth, halfHeight);
			// The fall is a fixed step of speed per call, independent of timeDelta.
			matrix.postTranslate(rad, speed);

			paint.setAlpha((int) (alpha * 255f));
			canvas.drawBitmap(bitmap, matrix, paint);
			live -= 1;

			if (live < 0) {
				// Restarting at minus one bitmap height puts the flake just above the top edge. It
				// keeps the same bitmap, because that field is final.
				init(-startY);
			}
		}

		public void translate(float offsetDelta) {
			// The horizontal shift scales with speed, so faster flakes move further for the same
			// change in offset.
			matrix.postTranslate(30 * offsetDelta * speed, 0);
		}
	}
}
