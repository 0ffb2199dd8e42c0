/*
 * Deer in a tree with ears that wiggle and a left hand that waves. It only supplies the
 * theme-dependent body, the bitmap ids, the eye sizes, the pivot points and the look offsets. All
 * timing and drawing come from HandWavingTreeAnimalCharacter and the classes it extends.
 */
package com.selridor.wallpaper.wildy.character;

import com.selridor.wallpaper.wildy.R;

public class DeerCharacter extends HandWavingTreeAnimalCharacter {

    public static final String IDENTIFIER = "deer";
    public static final String SKU = "character." + IDENTIFIER;

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    @Override
    int getBodyResourceId() {
        // Only the theme id "spring" gives the spring body; null or any other value gives winter.
        return "spring".equals(themeId) ? R.drawable.deer_body_spring : R.drawable.deer_body_winter;
    }

    @Override
    int getLeftEyeResourceId() {
        return R.drawable.deer_left_eye;
    }

    @Override
    int getRightEyeResourceId() {
        return R.drawable.deer_right_eye;
    }

    @Override
    int getLeftEarResourceId() {
        return R.drawable.deer_left_ear;
    }

    @Override
    int getRightEarResourceId() {
        return R.drawable.deer_right_ear;
    }

    @Override
    int getLeftHandResourceId() {
        return R.drawable.deer_left_hand;
    }

    @Override
    void initEyesRadius() {
        int characterWidth = this.character.getWidth();
        this.leftEyeRadius = characterWidth / 20;
        this.leftEyePupilRadius = characterWidth / 127;
        // Same ratios as the crow except the right eye radius, which uses width / 32 instead of /
        // 30.
        this.rightEyeRadius = characterWidth / 32;
        this.rightEyePupilRadius = characterWidth / 178;
    }

    @Override
    float getLeftEarRotationCenterX() {
        // getWidth returns an int, so this is integer division: a 90 px wide ear gives a pivot x
        // of 4, near the top-left corner.
        return leftEar.getWidth() / 20;
    }

    @Override
    float getLeftEarRotationCenterY() {
        return leftEar.getHeight() / 20;
    }

    @Override
    float getRightEarRotationCenterX() {
        return rightEar.getWidth() / 5;
    }

    @Override
    float getRightEarRotationCenterY() {
        return rightEar.getHeight() / 20;
    }

    @Override
    float getLeftHandRotationCenterX() {
        return leftHand.getWidth() / 4;
    }

    @Override
    float getLeftHandRotationCenterY() {
        // Float division: a 90 px tall hand gives a pivot y of 50.
        return leftHand.getHeight() / 1.8f;
    }

    @Override
    int getRightEyeNiceLookOffsetX() {
        // Gives a shift only while the right eye is centred, the opposite of the crow. Example: a
        // 100 px wide eye gives 4.
        return rightEyeOffsetX == 0f ? rightEye.getWidth() / 25 : 0;
    }

    @Override
    int getRightEyeNiceLookOffsetY() {
        return rightEyeOffsetY == 0f ? rightEye.getHeight() / 10 : 0;
    }
}
