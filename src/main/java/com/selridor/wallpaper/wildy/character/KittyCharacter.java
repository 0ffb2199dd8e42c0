/*
 * Sets up the kitty version of the hand-waving tree animal. It picks the body drawable by theme
 * and supplies the eye, ear and hand drawables. It sizes the eye radii from the body bitmap and
 * sets the ear and hand rotation pivots as fractions of their own bitmaps. The pivot getters read
 * the `leftEar`, `rightEar` and `leftHand` bitmaps, so those must be loaded before the getters are
 * called.
 */
package com.selridor.wallpaper.wildy.character;

import com.selridor.wallpaper.wildy.R;
import com.selridor.wallpaper.wildy.animation.RotationModel;
import com.selridor.wallpaper.wildy.animation.SimpleRotationModel;

public class KittyCharacter extends HandWavingTreeAnimalCharacter {
    public static final String IDENTIFIER = "kitty";
    public static final String SKU = "character.kitty";

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    /**
     * Each model is created once per instance and returned by the getters below, so its animation
     * state carries over from one call to the next.
     */
    final RotationModel handWavingRotation = new RotationModel(0, -200, 0, -1, 2, easeOutBounceEasing);
    final SimpleRotationModel leftEarRotation = new SimpleRotationModel(10, 0, 1f);
    final SimpleRotationModel rightEarRotation = new SimpleRotationModel(-10, 0, 1f);

    @Override
    int getBodyResourceId() {
        // Any `themeId` other than "spring", null included, selects the winter body.
        // `TreeAnimalCharacter` also measures this drawable to compute the scale.
        return "spring".equals(themeId) ? R.drawable.kitty_body_spring : R.drawable.kitty_body_winter;
    }

    @Override
    int getLeftEyeResourceId() {
        return R.drawable.kitty_left_eye;
    }

    @Override
    int getRightEyeResourceId() {
        return R.drawable.kitty_right_eye;
    }

    @Override
    int getLeftEarResourceId() {
        return R.drawable.kitty_left_ear;
    }

    @Override
    int getRightEarResourceId() {
        return R.drawable.kitty_right_ear;
    }

    @Override
    int getLeftHandResourceId() {
        return R.drawable.kitty_left_hand;
    }

    @Override
    void initEyesRadius() {
        // Radii are integer fractions of the body bitmap width, so `character` must already be
        // loaded. For example, width 640 gives a left eye of 32 with pupil 5, and a right eye of
        // 20 with pupil 3.
        int w = character.getWidth();
        leftEyeRadius = w / 20;
        leftEyePupilRadius = w / 127;
        rightEyeRadius = w / 32;
        rightEyePupilRadius = w / 178;
    }

    @Override
    boolean isLeftEarShouldBeRenderedUnderTheBody() {
        return true;
    }

    @Override
    SimpleRotationModel getLeftEarRotationModel() {
        return leftEarRotation;
    }

    @Override
    SimpleRotationModel getRightEarRotationModel() {
        return rightEarRotation;
    }

    @Override
    float getLeftEarRotationCenterX() {
        // The pivot is a fraction of the ear bitmap size; for example, a 230-pixel-wide left ear
        // pivots 20 pixels in from its left edge.
        return leftEar.getWidth() / 11.5f;
    }

    @Override
    float getLeftEarRotationCenterY() {
        return leftEar.getHeight() / 3.5f;
    }

    @Override
    float getRightEarRotationCenterX() {
        return rightEar.getWidth() / 6.38f;
    }

    @Override
    float getRightEarRotationCenterY() {
        return rightEar.getHeight() / 3.35f;
    }

    @Override
    RotationModel getHandWavingRotationModel() {
        return handWavingRotation;
    }

    @Override
    float getLeftHandRotationCenterX() {
        return leftHand.getWidth() / 6.59f;
    }

    @Override
    float getLeftHandRotationCenterY() {
        return leftHand.getHeight() / 1.98f;
    }

    @Override
    int getRightEyeNiceLookOffsetX() {
        // Shifts the eye by width/25 only while `rightEyeOffsetX` is exactly 0; for example, a
        // 50-wide eye moves 2 pixels right. Once the eye is aimed at a point, the tweak drops to
        // 0.
        return rightEyeOffsetX == 0 ? rightEye.getWidth() / 25 : 0;
    }

    @Override
    int getRightEyeNiceLookOffsetY() {
        return rightEyeOffsetY == 0 ? rightEye.getHeight() / 10 : 0;
    }
}
