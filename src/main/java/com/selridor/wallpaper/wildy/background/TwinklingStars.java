/*
 * Draws a fixed set of stars in the upper half of the screen, each fading in and out on its own.
 * init scales two star bitmaps and builds the star list from a generator with a fixed seed. render
 * updates each star's alpha by the elapsed time and draws it, choosing the bitmap by index parity,
 * and in landscape it shifts all stars horizontally with offsetX.
 */
package com.selridor.wallpaper.wildy.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selridor.wallpaper.wildy.R;
import com.selridor.wallpaper.wildy.layer.WideLayer;

import java.util.ArrayList;
import java.util.Random;

public class TwinklingStars extends WideLayer {

	private Bitmap starSmall;
	private Bitmap starBig;
	private int starsCount = 15;

	private final ArrayList<StarHolder> stars = new ArrayList<StarHolder>(
			starsCount);

	@Override
	public void init(Resources res, int screenWidth, int screenHeight,
                     float density, float scale) {
		super.init(res, screenWidth, screenHeight, density, scale);
		Bitmap source;

		source = BitmapFactory.decodeResource(res, R.drawable.star_big);
		starBig = Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * scale),
				(int) (source.getHeight() * scale), true);
		if (starBig != source) {
			source.recycle();
		}

		source = BitmapFactory.decodeResource(res, R.drawable.star_small_shining);
		starSmall = Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * scale),
				(int) (source.getHeight() * scale), true);
		if (starSmall != source) {
			source.recycle();
		}
		
		setupTwinklingStars();
	}

	private void setupTwinklingStars() {
		// Explicit initializing twinkling star
		Random rnd = new Random(20);
		int i = 0;
		stars.clear();
		while (i < starsCount) {
			StarHolder holder = new StarHolder();
			holder.x = rnd.nextInt(screenWidth);
			holder.y = rnd.nextInt(screenHeight / 2);

			// Points within 1% of either side edge or of the top are rejected without counting, so
			// the loop runs until starsCount stars have been accepted.
			if (holder.x < screenWidth * 0.01f
					|| holder.x > screenWidth * 0.99f
					|| holder.y < screenHeight * 0.01f) {
				continue;
			}

			holder.maxAlpha = rnd.nextFloat();
			// maxAlpha is clamped to [0.8, 0.95].
			if (holder.maxAlpha > 0.95f) {
				holder.maxAlpha = 0.95f;
			} else if (holder.maxAlpha < 0.8f) {
				holder.maxAlpha = 0.8f;
			}
			holder.minAlpha = rnd.nextFloat();

			// A minAlpha above the maximum, or within 0.3 of it, becomes maxAlpha - 0.7 and is
			// then floored at 0.2; e.g. a max of 0.9 and a min of 0.75 give 0.2.
			if (holder.minAlpha > holder.maxAlpha
					|| holder.maxAlpha - holder.minAlpha < 0.3f) {
				holder.minAlpha = holder.maxAlpha - 0.7f;
			}
			if (holder.minAlpha < 0.2f) {
				holder.minAlpha = 0.2f;
			}

			// The starting alpha may lie below minAlpha; the first update then clamps it up and
			// turns the direction upwards.
			holder.alpha = holder.maxAlpha * rnd.nextFloat();
			// At the largest rate of 0.00035 per unit of timeDelta, a swing of 0.6 takes about
			// 1714 units.
			holder.alphaSpeed = rnd.nextFloat() * 0.00035f;
			stars.add(holder);
			i++;
		}
	}

	@Override
	public void render(Canvas canvas, Paint paint, long timeDelta) {
		float x;
		if (isLandscape) {
			x = -screenWidth * (offsetX * 0.015f);
		} else {
			x = 0;
		}
		// This relies on the list holding starsCount entries, which setupTwinklingStars provides.
		for (int i = 0; i < starsCount; ++i) {
			final StarHolder holder = stars.get(i);
			holder.update(timeDelta);
			final Bitmap bitmap = i % 2 == 1 ? starBig : starSmall;

			paint.setAlpha((int) (holder.alpha * 255f));
			canvas.drawBitmap(bitmap, holder.x + x, holder.y, paint);
		}
		// Resets alpha so that later layers drawn with the shared paint are opaque.
		paint.setAlpha(255);
	}

	@Override
	public void recycleResources() {
		super.recycleResources();
		stars.clear();
		if (starSmall != null)
			starSmall.recycle();
		if (starBig != null)
			starBig.recycle();
		starSmall = null;
		starBig = null;
	}

	/**
	 * Holder of twinkling star
	 * 
	 */
	private class StarHolder {
		public float alpha = 0.7f;
		public int alphaDirection = 1;
		public float alphaSpeed = 0.1f;

		public float maxAlpha = 1f;
		public float minAlpha = 0.2f;

		public int x = 0;
		public int y = 0;

		/**
		 * Alpha bounces between minAlpha and maxAlpha, clamping at each bound and reversing
		 * direction there.
		 */
		public void update(long timeDelta) {
			alpha += timeDelta * alphaSpeed * alphaDirection;
			if (alpha >= maxAlpha) {
				alpha = maxAlpha;
				alphaDirection = -1;
			} else if (alpha <= minAlpha) {
				alpha = minAlpha;
				alphaDirection = 1;
			}
		}

	}

}
