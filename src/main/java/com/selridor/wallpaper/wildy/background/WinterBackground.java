/*
 * Draws a layered winter scene each frame, back to front: a base bitmap, twinkling stars, a moon,
 * two scrolling copies of a cloud bitmap and optional snowfall. init must run before render. It
 * computes the scale from the background drawable's size, loads the three bitmaps through the
 * cache, places the two cloud copies and initialises the stars, and the snowfall when enabled,
 * with that scale. offset passes the horizontal page offset on to the stars, while the background,
 * moon and clouds read offsetX for parallax at different rates. recycleResources frees and nulls
 * the bitmaps.
 */
package com.selridor.wallpaper.wildy.background;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.selridor.graphics.Imagine;
import com.selridor.wallpaper.wildy.R;

public class WinterBackground extends Background implements SnowfallBackground {

    public static final String IDENTIFIER = "winter";
    public static final String SKU = "theme." + IDENTIFIER;
    private Bitmap background;
    private Bitmap clouds;
    private Bitmap moon;
    /**
     * The two cloud offsets are x positions of the same clouds bitmap drawn twice, kept one bitmap
     * width apart so the strip looks continuous as it scrolls.
     */
    private float cloudsOffset = 0;
    private float cloudsSequelOffset = 0;
    /**
     * Used as a divisor, so the clouds move elapsedMillis / 80 pixels per frame: a 16 ms frame
     * moves them 0.2 px, about 12.5 px per second.
     */
    private float cloudsSpeed = 80f;
    private final TwinklingStars stars = new TwinklingStars();
    /**
     * Defaults to true, so init sets up the snowfall unless setSnowfallEnabled(false) was called
     * earlier.
     */
    private boolean snowfallEnabled = true;
    private final Snowfall snowfall = new Snowfall();

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public void init(Resources resources, int screenWidth, int screenHeight, float density) {
        super.init(resources, screenWidth, screenHeight, density);

        // scale has to be computed here, because the stars and snowfall receive it further down.
        calculateScale();

        this.background = loadThroughCache("background", R.drawable.winter_background);
        this.moon = loadThroughCache("moon", R.drawable.winter_moon);
        this.clouds = loadThroughCache("clouds", R.drawable.winter_clouds);

        this.cloudsOffset = 0;
        // Puts the second copy right after the first: with a 1000 px wide clouds bitmap the
        // offsets start at 0 and 1000.
        this.cloudsSequelOffset = clouds.getWidth() + cloudsOffset;

        // The stars are sized to the background bitmap's width rather than the screen width, so
        // they span the whole scrollable scene.
        this.stars.init(resources, this.background.getWidth(), screenHeight, density, scale);

        if (snowfallEnabled) {
            this.snowfall.init(resources, screenWidth, screenHeight, density, scale);
        }
    }

    /**
     * Fits the background drawable to the screen height in portrait and to the screen width in
     * landscape, then divides by density. Example: portrait, screenHeight 1920, drawable height
     * 960, density 2 gives (1920 / 960) / 2 = 1.0.
     */
    private void calculateScale() {
        Point size = Imagine.getBitmapSize(resources, R.drawable.winter_background);
        if (isLandscape) {
            scale = ((float) screenWidth / size.x) / density;
        } else {
            scale = ((float) screenHeight / size.y) / density;
        }
    }

    @Override
    public void setSnowfallEnabled(boolean snowfallEnabled) {
        // Only an actual change does anything, so calling this twice with the same value neither
        // recycles nor initialises the snowfall a second time.
        if (this.snowfallEnabled && !snowfallEnabled) {
            this.snowfall.recycle();
        } else if (!this.snowfallEnabled && snowfallEnabled) {
            this.snowfall.init(this.resources, this.screenWidth, this.screenHeight, this.density, this.scale);
        }

        this.snowfallEnabled = snowfallEnabled;
    }

    @Override
    public void offset(float xOffset) {
        super.offset(xOffset);
        stars.offset(xOffset);
    }

    @Override
    public void render(Canvas canvas, Paint paintBitmap, long elapsedMillis) {
        renderBackground(canvas, paintBitmap);
        this.stars.render(canvas, paintBitmap, elapsedMillis);
        renderMoon(canvas, paintBitmap);
        renderClouds(canvas, paintBitmap, elapsedMillis);
        if (this.snowfallEnabled) {
            this.snowfall.render(canvas, paintBitmap, elapsedMillis);
        }
    }

    private void renderBackground(Canvas canvas, Paint paintBitmap) {
        float left = 0;
        float top = 0;
        if (isLandscape) {
            // Landscape: bottom-aligns the background, then pushes it down by 7% of its height.
            // Example: screenHeight 1080 and a 1200 px tall bitmap give 1080 - 1200 + 84 = -36.
            top = screenHeight - background.getHeight() + background.getHeight() * 0.07f;
        } else {
            // Portrait: width is negative when the bitmap is wider than the screen, so a growing
            // offsetX shifts it left. Example: 1080 - 2000 = -920, and offsetX 1 gives left -276.
            float width = screenWidth - background.getWidth();
            left = width * (offsetX * 0.3f);
        }
        canvas.drawBitmap(background, left, top, paintBitmap);
    }

    private void renderMoon(Canvas canvas, Paint paintBitmap) {
        float left;
        float top = 0;
        if (isLandscape) {
            // Integer division: a 1080 px screen puts the moon at x = 180.
            left = screenWidth / 6;
        } else {
            float width = screenWidth - background.getWidth();
            // The parallax factor 0.05 is much smaller than the background's 0.3, so the moon
            // drifts less and appears farther away.
            left = width * (offsetX * 0.05f);
            top = screenHeight / 20;
        }
        canvas.drawBitmap(moon, left, top, paintBitmap);
    }

    private void renderClouds(Canvas canvas, Paint paintBitmap, long elapsedMillis) {
        this.cloudsOffset -= elapsedMillis / cloudsSpeed;
        this.cloudsSequelOffset -= elapsedMillis / cloudsSpeed;
        // When a copy has fully left the screen on the left, it jumps to just after the other
        // copy. Example: width 1000, offsets -1000.1 and -0.1 become 999.9 and -0.1.
        if (this.cloudsOffset + clouds.getWidth() < 0) {
            cloudsOffset = cloudsSequelOffset + clouds.getWidth();
        }
        if (this.cloudsSequelOffset + clouds.getWidth() < 0) {
            cloudsSequelOffset = cloudsOffset + clouds.getWidth();
        }
        float left = 0;
        float top = 0;
        if (isLandscape) {
            top = screenHeight / 6;
        } else {
            float width = screenWidth - background.getWidth();
            // A factor of 0.5 moves the clouds faster than the background (0.3) and the moon
            // (0.05) for a nearer-layer parallax.
            left = width * (offsetX * 0.5f);
            top = screenHeight / 8;
        }
        canvas.drawBitmap(clouds, left + cloudsOffset, top, paintBitmap);
        canvas.drawBitmap(clouds, left + cloudsSequelOffset, top, paintBitmap);
    }

    @Override
    public void recycleResources() {
        super.recycleResources();
        this.stars.recycleResources();
        this.snowfall.recycleResources();
        // The null checks let this run before init or twice in a row; nulling the fields below
        // keeps a later pass from recycling the same bitmaps again.
        if (background != null) {
            background.recycle();
        }
        if (moon != null) {
            moon.recycle();
        }
        if (clouds != null) {
            clouds.recycle();
        }
        this.background = null;
        this.moon = null;
        this.clouds = null;
    }

    @Override
    public void recycle() {
        super.recycle();
        this.stars.recycle();
        this.snowfall.recycle();
    }
}
