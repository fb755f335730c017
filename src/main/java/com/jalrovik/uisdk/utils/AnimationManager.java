package com.jalrovik.uisdk.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations of the floating mic view: fades, and slides from or to its own bottom
 * edge. Each lasts 500 ms, the delay after which FloatMicView sets the view GONE.
 */
public class AnimationManager {

    /**
     * Must match the delay after which FloatMicView sets the view GONE, or the view vanishes
     * mid-slide or lingers.
     */
    private static final long DURATION = 500;

    public static Animation showAlphaAnimation() {
        return withDuration(new AlphaAnimation(0f, 1f));
    }

    public static Animation hideAlphaAnimation() {
        return withDuration(new AlphaAnimation(1f, 0f));
    }

    /**
     * Slides the view up from one own height below into place.
     */
    public static Animation moveToViewLocation() {
        // Y runs from 1 to 0 own heights, so a 200 px tall view starts 200 px lower.
        return withDuration(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f));
    }

    /**
     * Slides the view down by its own height, out of place.
     */
    public static TranslateAnimation moveToViewBottom() {
        // fillAfter is not set, so when the slide ends the view is drawn back in place. Hiding it
        // is left to the caller.
        return withDuration(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f));
    }

    /**
     * Generic, so moveToViewBottom can return a TranslateAnimation.
     */
    private static <T extends Animation> T withDuration(T animation) {
        animation.setDuration(DURATION);
        return animation;
    }
}
