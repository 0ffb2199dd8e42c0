/*
 * Adds two ear bitmaps to a tree animal and wiggles them now and then. init loads the ears after
 * the base parts. render first advances the wiggle timer, draws the right ear, then draws the body
 * through super.render. The left ear is drawn before or after the body depending on
 * isLeftEarShouldBeRenderedUnderTheBody. Subclasses supply the bitmap ids and pivots, and may
 * supply other rotation models through the two getters.
 */
package com.selridor.wallpaper.wildy.character;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selridor.wallpaper.wildy.animation.SimpleRotationModel;

abstract public class EarsWigglingTreeAnimalCharacter extends TreeAnimalCharacter {

    Bitmap leftEar;
    Bitmap rightEar;
    boolean earsWiggling = false;
    int lastEarsWigglingTime = 0;
    int minLastEarsWigglingTime = 5000;
    int maxLastEarsWigglingTime = 10000;
    /**
     * nextInt(5000) gives a first wait of 5000 to 9999 ms.
     */
    int earsWigglingTime =
            rnd.nextInt(maxLastEarsWigglingTime - minLastEarsWigglingTime) + minLastEarsWigglingTime;
    final SimpleRotationModel leftEarRotation = new SimpleRotationModel(10, 0, 1);
    final SimpleRotationModel rightEarRotation = new SimpleRotationModel(10, 0, 1);

    abstract int getLeftEarResourceId();

    abstract int getRightEarResourceId();

    abstract float getLeftEarRotationCenterX();

    abstract float getLeftEarRotationCenterY();

    abstract float getRightEarRotationCenterX();

    abstract float getRightEarRotationCenterY();

    @Override
    public void init(Resources resources, int screenWidth, int screenHeight, float density) {
        super.init(resources, screenWidth, screenHeight, density);
        this.leftEar = loadThroughCache("left_ear", getLeftEarResourceId());
        this.rightEar = loadThroughCache("right_ear", getRightEarResourceId());
    }

    /**
     * False by default, which draws the left ear over the body; a subclass returns true to tuck it
     * underneath.
     */
    boolean isLeftEarShouldBeRenderedUnderTheBody() {
        return false;
    }

    @Override
    public void render(Canvas canvas, Paint paint, long elapsedMillis) {

        boolean leftEarShouldBeRenderedUnderBody = isLeftEarShouldBeRenderedUnderTheBody();

        updateEarsWiggling(elapsedMillis);
        // The right ear is always drawn before super.render, so the body covers part of it.
        renderRightEar(canvas, paint);

        if (leftEarShouldBeRenderedUnderBody) {
            renderLeftEar(canvas, paint);
        }

        super.render(canvas, paint, elapsedMillis);

        if (!leftEarShouldBeRenderedUnderBody) {
            renderLeftEar(canvas, paint);
        }
    }

    SimpleRotationModel getLeftEarRotationModel() {
        return this.leftEarRotation;
    }

    SimpleRotationModel getRightEarRotationModel() {
        return this.rightEarRotation;
    }

    /**
     * The wait timer runs only while the ears are still. Once it reaches earsWigglingTime, both
     * models advance each frame. The wiggle ends when the left model reports 6 half cycles: the
     * timer is cleared, a new 5000 to 9999 ms wait is drawn and both models are reset, whatever
     * count the right model has reached.
     */
    void updateEarsWiggling(long elapsedMillis) {

        if (!earsWiggling) {
            lastEarsWigglingTime += elapsedMillis;
        }

        if (!earsWiggling && lastEarsWigglingTime >= this.earsWigglingTime) {
            earsWiggling = true;
        }

        if (earsWiggling) {

            // These locals hide the fields of the same name, so the models from any overriding
            // getter are the ones updated and reset.
            SimpleRotationModel leftEarRotation = getLeftEarRotationModel();
            SimpleRotationModel rightEarRotation = getRightEarRotationModel();

            leftEarRotation.update(elapsedMillis);
            rightEarRotation.update(elapsedMillis);

            if (leftEarRotation.halfCyclesCount >= 6) {
                earsWiggling = false;
                lastEarsWigglingTime = 0;
                earsWigglingTime =
                        rnd.nextInt(maxLastEarsWigglingTime - minLastEarsWigglingTime) + minLastEarsWigglingTime;
                leftEarRotation.reset();
                rightEarRotation.reset();
            }
        }
    }

    void renderLeftEar(Canvas canvas, Paint paint) {

        // Right-aligned to the screen, with its bottom edge at centerY plus the body offset, like
        // the crow's beak.
        float leftEarLeft = this.screenWidth - this.leftEar.getWidth();
        float leftEarTop =
                this.centerY - this.leftEar.getHeight() + this.getBodyOffsetY();

        if (earsWiggling) {
            // Rotates by the model's current angle about the subclass pivot, then translates into
            // place. The shared rotator is reset afterwards.
            rotator.postRotate(getLeftEarRotationModel().rotation, getLeftEarRotationCenterX(),
                    getLeftEarRotationCenterY());
            rotator.postTranslate(leftEarLeft, leftEarTop);
            canvas.drawBitmap(this.leftEar, rotator, paint);
            rotator.reset();
        } else {
            canvas.drawBitmap(this.leftEar, leftEarLeft, leftEarTop, paint);
        }

    }

    void renderRightEar(Canvas canvas, Paint paint) {

        float rightEarLeft = this.screenWidth - this.rightEar.getWidth();
        float rightEarTop =
                this.centerY - this.rightEar.getHeight() + this.getBodyOffsetY();

        if (earsWiggling) {
            rotator.postRotate(getRightEarRotationModel().rotation, getRightEarRotationCenterX(),
                    getRightEarRotationCenterY());
            rotator.postTranslate(rightEarLeft, rightEarTop);
            canvas.drawBitmap(this.rightEar, rotator, paint);
            rotator.reset();
        } else {
            canvas.drawBitmap(this.rightEar, rightEarLeft, rightEarTop, paint);
        }

    }

    @Override
    public void recycleResources() {
        super.recycleResources();

        if (this.leftEar != null) {
            this.leftEar.recycle();
        }
        if (this.rightEar != null) {
            this.rightEar.recycle();
        }
        this.leftEar = null;
        this.rightEar = null;

    }
}
