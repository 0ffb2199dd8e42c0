/*
 * Crow sitting in a tree. It adds a two-piece beak to the inherited body and eyes, and the beak
 * opens and closes now and then. The body bitmap depends on the theme. render draws the inherited
 * parts first, then advances the beak timer, then draws the lower beak, rotated while it moves,
 * and the upper beak on top. The beak bitmaps are loaded after super.init and recycled after
 * super.recycleResources.
 */
package com.selridor.wallpaper.wildy.character;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selridor.wallpaper.wildy.R;
import com.selridor.wallpaper.wildy.animation.SimpleRotationModel;

public class CrowCharacter extends TreeAnimalCharacter {

    public static final String IDENTIFIER = "crow";
    public static final String SKU = "character." + IDENTIFIER;
    Bitmap beakTop;
    Bitmap beakBottom;
    boolean beakMoving = false;
    int lastBeakMovingTime = 0;
    int minLastBeakMovingTime = 5000;
    int maxLastBeakMovingTime = 10000;
    /**
     * nextInt(5000) yields 0 to 4999, so the wait before the next beak movement is 5000 to 9999
     * ms.
     */
    int beakMovingTime =
            rnd.nextInt(maxLastBeakMovingTime - minLastBeakMovingTime) + minLastBeakMovingTime;
    final SimpleRotationModel beakMovingRotation = new SimpleRotationModel(-4, 0, 1);

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    @Override
    int getBodyResourceId() {
        // Only "spring" picks the spring body; any other theme, and a null themeId, gives the
        // winter body.
        return "spring".equals(themeId) ? R.drawable.crow_body_spring : R.drawable.crow_body_winter;
    }

    @Override
    int getLeftEyeResourceId() {
        return R.drawable.crow_left_eye;
    }

    @Override
    int getRightEyeResourceId() {
        return R.drawable.crow_right_eye;
    }

    @Override
    void initEyesRadius() {
        // Eye sizes are fixed fractions of the body bitmap's width, using integer division.
        // Example: width 635 gives leftEyeRadius 31 and leftEyePupilRadius 5.
        int characterWidth = this.character.getWidth();
        this.leftEyeRadius = characterWidth / 20;
        this.leftEyePupilRadius = characterWidth / 127;
        this.rightEyeRadius = characterWidth / 30;
        this.rightEyePupilRadius = characterWidth / 178;
    }

    @Override
    int getRightEyeNiceLookOffsetX() {
        // Nonzero only while the right eye is already offset, unlike the deer and doggy. Example:
        // a 110 px wide eye gives -2.
        return rightEyeOffsetX != 0f ? -rightEye.getWidth() / 55 : 0;
    }

    @Override
    int getRightEyeNiceLookOffsetY() {
        return rightEyeOffsetY != 0f ? -rightEye.getHeight() / 25 : 0;
    }

    @Override
    public void init(Resources resources, int screenWidth, int screenHeight, float density) {
        super.init(resources, screenWidth, screenHeight, density);
        // Cache keys pass through Character.getCacheKey, so they become "crow_" plus the base key.
        this.beakTop = loadThroughCache("beak_top", R.drawable.crow_beak);
        this.beakBottom = loadThroughCache("beak_bottom", R.drawable.crow_beak_bottom);
    }

    @Override
    public void render(Canvas canvas, Paint paint, long elapsedMillis) {
        super.render(canvas, paint, elapsedMillis);
        updateBeakMoving(elapsedMillis);
        // The lower beak is drawn first so that the upper beak overlaps it.
        renderBeakBottom(canvas, paint);
        renderBeakTop(canvas, paint);
    }

    /**
     * The wait timer runs only while the beak is still. Once it reaches beakMovingTime, the
     * rotation model advances every frame until it reports 8 half cycles. Then the timer restarts,
     * a new random wait is drawn and the model is reset.
     */
    void updateBeakMoving(long elapsedMillis) {

        if (!beakMoving) {
            lastBeakMovingTime += elapsedMillis;
        }

        if (!beakMoving && lastBeakMovingTime >= this.beakMovingTime) {
            beakMoving = true;
        }

        if (beakMoving) {
            beakMovingRotation.update(elapsedMillis);
            if (beakMovingRotation.halfCyclesCount >= 8) {
                beakMoving = false;
                lastBeakMovingTime = 0;
                beakMovingTime =
                        rnd.nextInt(maxLastBeakMovingTime - minLastBeakMovingTime) + minLastBeakMovingTime;
                beakMovingRotation.reset();
            }
        }
    }

    void renderBeakTop(Canvas canvas, Paint paint) {
        // Right-aligned to the screen, with its bottom edge at centerY plus the body offset, so it
        // moves up and down with the body.
        canvas.drawBitmap(this.beakTop, this.screenWidth - this.beakTop.getWidth(),
                this.centerY - this.beakTop.getHeight() + this.getBodyOffsetY(), paint);
    }

    void renderBeakBottom(Canvas canvas, Paint paint) {

        float bottomBeakLeft = this.screenWidth - this.beakBottom.getWidth();
        float bottomBeakTop =
                this.centerY - this.beakBottom.getHeight() + this.getBodyOffsetY();

        if (beakMoving) {
            // The rotation is applied about a pivot inside the bitmap, about width / 2.2 by height
            // / 2.47, before the translation that places it on screen. Reversing these two steps
            // would turn it about the wrong point.
            rotator.postRotate(beakMovingRotation.rotation, this.beakBottom.getWidth() / 2.2f,
                    this.beakBottom.getHeight() / 2.47f);
            rotator.postTranslate(bottomBeakLeft, bottomBeakTop);
            canvas.drawBitmap(this.beakBottom, rotator, paint);
            // rotator is a matrix shared by every rotated part, so it is reset to identity after
            // each use.
            rotator.reset();
        } else {
            canvas.drawBitmap(this.beakBottom, bottomBeakLeft, bottomBeakTop, paint);
        }

    }

    @Override
    public void recycleResources() {
        super.recycleResources();

        if (this.beakTop != null) {
            this.beakTop.recycle();
        }
        if (this.beakBottom != null) {
            this.beakBottom.recycle();
        }

        this.beakTop = null;
        this.beakBottom = null;

    }
}
