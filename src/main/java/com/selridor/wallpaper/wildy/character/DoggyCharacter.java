/*
 * Dog in a tree, built like the deer but with its own rotation models for the hand and both ears.
 * The base classes read these models only through the overridden getters, so the fields declared
 * here take effect only because getHandWavingRotationModel and the two ear getters return them.
 */
package com.selridor.wallpaper.wildy.character;

import com.selridor.wallpaper.wildy.R;
import com.selridor.wallpaper.wildy.animation.RotationModel;
import com.selridor.wallpaper.wildy.animation.SimpleRotationModel;

public class DoggyCharacter extends HandWavingTreeAnimalCharacter {

    public static final String IDENTIFIER = "doggy";
    public static final String SKU = "character." + IDENTIFIER;
    /**
     * This field hides the base handWavingRotation, which is created with -220 in the second
     * argument instead of -200. updateHandWaving and renderLeftHand use this one only through the
     * getter below.
     */
    final RotationModel handWavingRotation =
            new RotationModel(0, -200, 0, -1, 2f, easeOutBounceEasing);
    final SimpleRotationModel leftEarRotation = new SimpleRotationModel(10, 0, 1);
    /**
     * The right ear gets -10 where the base class gives both ears 10.
     */
    final SimpleRotationModel rightEarRotation = new SimpleRotationModel(-10, 0, 1);

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    @Override
    int getBodyResourceId() {
        return "spring".equals(themeId) ? R.drawable.doggy_body_spring : R.drawable.doggy_body_winter;
    }

    @Override
    int getLeftEyeResourceId() {
        return R.drawable.doggy_left_eye;
    }

    @Override
    int getRightEyeResourceId() {
        return R.drawable.doggy_right_eye;
    }

    @Override
    int getLeftEarResourceId() {
        return R.drawable.doggy_left_ear;
    }

    @Override
    int getRightEarResourceId() {
        return R.drawable.doggy_right_ear;
    }

    @Override
    int getLeftHandResourceId() {
        return R.drawable.doggy_left_hand;
    }

    @Override
    void initEyesRadius() {
        int characterWidth = this.character.getWidth();
        this.leftEyeRadius = characterWidth / 20;
        this.leftEyePupilRadius = characterWidth / 127;
        this.rightEyeRadius = characterWidth / 32;
        this.rightEyePupilRadius = characterWidth / 178;
    }

    @Override
    SimpleRotationModel getLeftEarRotationModel() {
        return this.leftEarRotation;
    }

    @Override
    SimpleRotationModel getRightEarRotationModel() {
        return this.rightEarRotation;
    }

    @Override
    float getLeftEarRotationCenterX() {
        // Float divisors place the pivots at fractions of the bitmap size: a 100 px wide left ear
        // gives 10.4.
        return leftEar.getWidth() / 9.62f;
    }

    @Override
    float getLeftEarRotationCenterY() {
        return leftEar.getHeight() / 3.28f;
    }

    @Override
    float getRightEarRotationCenterX() {
        return rightEar.getWidth() / 6.76f;
    }

    @Override
    float getRightEarRotationCenterY() {
        return rightEar.getHeight() / 3.17f;
    }

    @Override
    RotationModel getHandWavingRotationModel() {
        return this.handWavingRotation;
    }

    @Override
    float getLeftHandRotationCenterX() {
        return leftHand.getWidth() / 5.38f;
    }

    @Override
    float getLeftHandRotationCenterY() {
        return leftHand.getHeight() / 2.38f;
    }

    @Override
    int getRightEyeNiceLookOffsetX() {
        // Same rule as the deer: a shift of width / 25 only while the right eye is centred.
        return rightEyeOffsetX == 0f ? rightEye.getWidth() / 25 : 0;
    }

    @Override
    int getRightEyeNiceLookOffsetY() {
        return rightEyeOffsetY == 0f ? rightEye.getHeight() / 10 : 0;
    }
}
