/*
 * Draws a right-aligned animal body with two eyes whose pupils follow a point, clamped to each
 * eye's radius. `init` must run first, because it computes the scale and loads the bitmaps. Each
 * render frame advances the look state, then draws the body, then draws the eyes over it. The look
 * state switches between timed glances at random screen points and, when enabled, a periodic spin
 * of both pupils. `touch` restarts both timers, cancels any spin and re-aims the eyes using
 * `touchX` and `touchY`.
 */
package com.selridor.wallpaper.wildy.character;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;

import com.selridor.graphics.Imagine;
import com.selridor.wallpaper.wildy.animation.SimpleRotationModel;

import java.util.Random;

public abstract class TreeAnimalCharacter extends Character implements EyeSpinningCharacter {
    final Random rnd = new Random();
    Bitmap character;
    Bitmap leftEye;
    Bitmap rightEye;
    final Matrix rotator = new Matrix();
    int leftEyeRadius;
    int leftEyePupilRadius;
    int rightEyeRadius;
    int rightEyePupilRadius;
    float leftEyeOffsetX;
    float leftEyeOffsetY;
    float rightEyeOffsetX;
    float rightEyeOffsetY;
    long lastTouchTime = SystemClock.elapsedRealtime();
    /**
     * The glance interval is drawn from [2000, 10000) and the spin interval from [10000, 15000).
     * Both use the same units as render's `elapsedTime`, and each has an accumulator counting
     * toward it.
     */
    int lastLookTime = 0;
    int minLastLookTime = 2000;
    int maxLastLookTime = 10000;
    int lookTime = rnd.nextInt(maxLastLookTime - minLastLookTime) + minLastLookTime;
    boolean eyeSpinningEnabled = true;
    boolean spinningLook = false;
    int lastSpinningLookTime = 0;
    int minLastSpinningLookTime = 10000;
    int maxLastSpinningLookTime = 15000;
    int spinningLookTime = rnd.nextInt(maxLastSpinningLookTime - minLastSpinningLookTime) + minLastSpinningLookTime;
    final SimpleRotationModel eyeSpinning = new SimpleRotationModel(1080, 0, 0.65f);

    @Override
    public void init(Resources resources, int screenWidth, int screenHeight, float density) {
        super.init(resources, screenWidth, screenHeight, density);

        // Scale is set before any bitmap loads. `initEyesRadius` runs after loading because
        // subclasses size the radii from `character`.
        calculateScale();

        // Only the body cache key carries the theme suffix, matching subclasses where only the
        // body drawable varies by theme.
        character = loadThroughCache("body" + getThemeIdSuffix(), getBodyResourceId());
        leftEye = loadThroughCache("left_eye", getLeftEyeResourceId());
        rightEye = loadThroughCache("right_eye", getRightEyeResourceId());

        initEyesRadius();

        leftEyeOffsetX = 0;
        leftEyeOffsetY = 0;
        rightEyeOffsetX = 0;
        rightEyeOffsetY = 0;
    }

    private void calculateScale() {
        Point size = Imagine.getBitmapSize(resources, getBodyResourceId());

        if (isLandscape) {
            // Landscape fits 80% of the screen height and portrait fits 95% of the width. For
            // example, portrait width 1080 with a reported body width of 540 at density 2 gives
            // 0.95.
            scale = 0.8f * screenHeight / (float) size.y / density;
        } else {
            scale = 0.95f * screenWidth / (float) size.x / density;
        }
    }

    @Override
    public void setEyeSpinningEnabled(boolean eyeSpinningEnabled) {
        this.eyeSpinningEnabled = eyeSpinningEnabled;
    }

    @Override
    public void touch(float x, float y) {
        super.touch(x, y);
        lastTouchTime = SystemClock.elapsedRealtime();
        lastLookTime = 0;
        lastSpinningLookTime = 0;
        spinningLook = false;
        eyeSpinning.reset();

        // The bitmaps are null before `init` and after `recycleResources`, so the eyes are
        // re-aimed only while they are loaded.
        if (touchEnabled && leftEye != null && rightEye != null) {
            syncEyesOffset();
        }
    }

    @Override
    public void render(Canvas canvas, Paint paint, long elapsedTime) {
        updatePeriodicLook(elapsedTime);
        renderBody(canvas, paint);
        renderEyes(canvas, paint);
    }

    float getBodyOffsetY() {
        // In portrait the body moves down by a fifteenth of the screen height, for example 128 on
        // a height of 1920. The eyes add the same offset.
        return isLandscape ? 0f : screenHeight / 15;
    }

    void renderBody(Canvas canvas, Paint paint) {
        canvas.drawBitmap(
            character,
            screenWidth - character.getWidth(),
            centerY - character.getHeight() / 2 + getBodyOffsetY(),
            paint
        );
    }

    void updatePeriodicLook(long elapsedTime) {
        // Turning spinning off pauses the countdown, but a spin already running still finishes,
        // because the `spinningLook` branch ignores the flag.
        if (eyeSpinningEnabled && !spinningLook) lastSpinningLookTime += elapsedTime;
        if (eyeSpinningEnabled && !spinningLook && lastSpinningLookTime >= spinningLookTime) spinningLook = true;
        if (spinningLook) {
            eyeSpinning.update(elapsedTime);

            // One half cycle ends the spin. The pupils are parked at -radius + pupilRadius on x,
            // for example -27 for radius 32 and pupil 5. That is the same shift renderEyes applies
            // while spinning.
            if (eyeSpinning.halfCyclesCount >= 1) {
                spinningLook = false;
                lastSpinningLookTime = 0;
                lastLookTime = 0;
                spinningLookTime = rnd.nextInt(maxLastSpinningLookTime - minLastSpinningLookTime) + minLastSpinningLookTime;
                eyeSpinning.reset();

                leftEyeOffsetX = -leftEyeRadius + leftEyePupilRadius;
                leftEyeOffsetY = 0f;
                rightEyeOffsetX = -rightEyeRadius + rightEyePupilRadius;
                rightEyeOffsetY = 0f;
            }
        } else {
            lastLookTime += elapsedTime;
            if (lastLookTime >= lookTime) {
                lastLookTime = 0;
                lookTime = rnd.nextInt(maxLastLookTime - minLastLookTime) + minLastLookTime;

                // look at a random point on the screen
                touchX = rnd.nextInt(screenWidth - 1) + 1;
                // The ranges are [1, screenWidth - 1] and [1, screenHeight - 1], so both screen
                // sizes must exceed 1 for `nextInt`.
                touchY = rnd.nextInt(screenHeight - 1) + 1;
                syncEyesOffset();
            }
        }
    }

    void renderEyes(Canvas canvas, Paint paint) {
        if (spinningLook) {
            // Shifts the pupil to its parked offset, rotates it about (pupilRadius, pupilRadius),
            // then moves it to the eye's base spot. The shared matrix must be reset after each
            // draw, or transforms pile up across eyes and frames.
            rotator.preTranslate(-leftEyeRadius + leftEyePupilRadius, 0f);
            rotator.postRotate(eyeSpinning.rotation, leftEyePupilRadius, leftEyePupilRadius);
            rotator.postTranslate(
                screenWidth - leftEye.getWidth(),
                centerY - leftEye.getHeight() + getBodyOffsetY()
            );
            canvas.drawBitmap(leftEye, rotator, paint);
            rotator.reset();

            rotator.preTranslate(-rightEyeRadius + rightEyePupilRadius, 0f);
            rotator.postRotate(eyeSpinning.rotation, rightEyePupilRadius, rightEyePupilRadius);
            rotator.postTranslate(
                screenWidth - rightEye.getWidth(),
                centerY - rightEye.getHeight() + getBodyOffsetY()
            );
            canvas.drawBitmap(rightEye, rotator, paint);
            rotator.reset();
        } else {
            canvas.drawBitmap(
                leftEye,
                screenWidth - leftEye.getWidth() + leftEyeOffsetX,
                centerY - leftEye.getHeight() + leftEyeOffsetY + getBodyOffsetY(),
                paint
            );

            // Only the right eye gets the subclass tweak, added on every non-spinning frame on top
            // of the look offset.
            canvas.drawBitmap(
                rightEye,
                screenWidth - rightEye.getWidth() + getRightEyeNiceLookOffsetX() + rightEyeOffsetX,
                centerY - rightEye.getHeight() + getRightEyeNiceLookOffsetY() + rightEyeOffsetY + getBodyOffsetY(),
                paint
            );
        }
    }

    void syncEyesOffset() {
        syncLeftEyeOffset();
        syncRightEyeOffset();
    }

    void syncLeftEyeOffset() {
        // The reference point is the eye bitmap's drawn top-left shifted by the pupil radius, with
        // `centerY` and the body offset truncated to int.
        int lex = screenWidth - leftEye.getWidth() + leftEyePupilRadius;
        int ley = (int) centerY - leftEye.getHeight() + (int) getBodyOffsetY() + leftEyePupilRadius;
        float katx = touchX - lex;
        float katy = touchY - ley;

        float l = (float) Math.sqrt(Math.pow(katx, 2) + Math.pow(katy, 2));

        // keep the pupil inside the eye
        if (l > leftEyeRadius) {
            // Scaling keeps the direction and sets the length to the radius. For example, (60, 80)
            // has length 100, so radius 32 gives (19.2, 25.6). A zero-length vector never reaches
            // this division.
            float mashtab = leftEyeRadius / l;
            katx *= mashtab;
            katy *= mashtab;
        }

        leftEyeOffsetX = katx;
        leftEyeOffsetY = katy;
    }

    void syncRightEyeOffset() {
        int rex = screenWidth - rightEye.getWidth() + rightEyePupilRadius;
        int rey = (int) centerY - rightEye.getHeight() + (int) getBodyOffsetY() + rightEyePupilRadius;
        float katx = touchX - rex;
        float katy = touchY - rey;

        float l = (float) Math.sqrt(Math.pow(katx, 2) + Math.pow(katy, 2));

        // keep the pupil inside the eye
        if (l > rightEyeRadius) {
            float mashtab = rightEyeRadius / l;
            katx *= mashtab;
            katy *= mashtab;
        }

        rightEyeOffsetX = katx;
        rightEyeOffsetY = katy;
    }

    @Override
    public void recycleResources() {
        super.recycleResources();
        // Nulling the fields after recycling makes touch skip eye syncing until `init` reloads
        // them.
        if (character != null) character.recycle();
        if (leftEye != null) leftEye.recycle();
        if (rightEye != null) rightEye.recycle();
        character = null;
        leftEye = null;
        rightEye = null;
    }

    abstract int getBodyResourceId();
    abstract int getLeftEyeResourceId();
    abstract int getRightEyeResourceId();

    /**
     * `init` calls this after the bitmaps load, so it may read `character`.
     */
    abstract void initEyesRadius();
    abstract int getRightEyeNiceLookOffsetX();
    abstract int getRightEyeNiceLookOffsetY();
}
