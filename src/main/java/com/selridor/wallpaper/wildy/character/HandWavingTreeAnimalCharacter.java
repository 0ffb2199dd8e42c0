/*
 * Adds a left hand that waves after 25 seconds without a touch. While it waves, the periodic look
 * and eye spinning are held off. render draws the hand last, over the ears and body. A wave is two
 * half cycles of the rotation model: the first uses bounce easing, the second uses sine easing
 * with a duration of 0.5. When the wave ends, lastTouchTime is set to now, so the next wave waits
 * another 25 seconds.
 */
package com.selridor.wallpaper.wildy.character;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.selridor.wallpaper.wildy.animation.RotationModel;
import com.selridor.wallpaper.wildy.animation.easing.EaseOutBounceEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseOutSineEasing;
import com.selridor.wallpaper.wildy.animation.easing.Easing;

public abstract class HandWavingTreeAnimalCharacter extends EarsWigglingTreeAnimalCharacter {

    final Easing easeOutBounceEasing = new EaseOutBounceEasing();
    final Easing easeOutSineEasing = new EaseOutSineEasing();
    boolean handWaving = false;
    /**
     * Time in milliseconds spent in the current half cycle; it restarts at 0 whenever the model
     * reports a new half cycle.
     */
    int handWavingElapsed = 0;
    int handWavingRotationHalfCyclesCount = 0;
    final RotationModel handWavingRotation =
            new RotationModel(0, -220, 0, -1, 2f, easeOutBounceEasing);
    Bitmap leftHand;

    abstract int getLeftHandResourceId();

    abstract float getLeftHandRotationCenterX();

    abstract float getLeftHandRotationCenterY();

    @Override
    public void init(Resources resources, int screenWidth, int screenHeight, float density) {
        super.init(resources, screenWidth, screenHeight, density);
        this.leftHand = loadThroughCache("left_hand", getLeftHandResourceId());
    }

    @Override
    public void render(Canvas canvas, Paint paint, long elapsedMillis) {
        super.render(canvas, paint, elapsedMillis);
        updateHandWaving(elapsedMillis);
        renderLeftHand(canvas, paint);
    }

    RotationModel getHandWavingRotationModel() {
        return this.handWavingRotation;
    }

    @Override
    void updatePeriodicLook(long elapsedMillis) {

        // Returning early keeps the eyes from starting a look while the hand waves.
        if (this.handWaving) {
            return;
        }

        super.updatePeriodicLook(elapsedMillis);
    }

    void updateHandWaving(long elapsedMillis) {

        // lastTouchTime is compared against SystemClock.elapsedRealtime, so it must be set from
        // the same clock.
        if (!handWaving && SystemClock.elapsedRealtime() - lastTouchTime > 25000) {
            handWaving = true;
        }

        if (handWaving) {

            handWavingElapsed += elapsedMillis;
            RotationModel handWavingRotation = getHandWavingRotationModel();
            // The model takes seconds: 750 ms elapsed becomes 0.75.
            handWavingRotation.update(handWavingElapsed / 1000f);

            // Stop looking around and eye spinning while waving.
            lastLookTime = 0;
            lastSpinningLookTime = 0;
            this.spinningLook = false;
            this.leftEyeOffsetX = 0;
            this.leftEyeOffsetY = 0;
            this.rightEyeOffsetX = 0;
            this.rightEyeOffsetY = 0;

            // When the model reaches a new half cycle, elapsed time restarts so the next half
            // cycle is timed from its own start.
            if (handWavingRotationHalfCyclesCount != handWavingRotation.halfCyclesCount) {
                handWavingRotationHalfCyclesCount = handWavingRotation.halfCyclesCount;
                handWavingElapsed = 0;
            }

            // After the first half cycle, the return swing switches to sine easing and a 0.5
            // duration.
            if (handWavingRotation.halfCyclesCount == 1) {
                handWavingRotation.easing = easeOutSineEasing;
                handWavingRotation.duration = 0.5f;
            }

            if (handWavingRotation.halfCyclesCount >= 2) {
                handWaving = false;
                handWavingElapsed = 0;
                handWavingRotation.reset();
                // Treating the end of the wave as a touch restarts the 25 second countdown.
                lastTouchTime = SystemClock.elapsedRealtime();
            }
        }

    }

    void renderLeftHand(Canvas canvas, Paint paint) {
        if (this.handWaving) {
            rotator.postRotate(getHandWavingRotationModel().rotation, getLeftHandRotationCenterX(),
                    getLeftHandRotationCenterY());
            // Unlike the ears, the hand's top edge sits at centerY plus the body offset, so it
            // hangs below the centre line.
            rotator.postTranslate(this.screenWidth - this.leftHand.getWidth(),
                    this.centerY + this.getBodyOffsetY());
            canvas.drawBitmap(this.leftHand, rotator, paint);
            rotator.reset();
        } else {
            canvas.drawBitmap(this.leftHand, this.screenWidth - this.leftHand.getWidth(),
                    this.centerY + this.getBodyOffsetY(), paint);
        }
    }

    @Override
    public void recycleResources() {
        super.recycleResources();

        // The null check allows this to run before init, and nulling the field stops a second call
        // from recycling the bitmap again.
        if (this.leftHand != null) {
            this.leftHand.recycle();
        }
        this.leftHand = null;
    }
}
