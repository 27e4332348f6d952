package com.dorrivia.netter2015.animations;

import android.view.animation.TranslateAnimation;

/**
 * Moves a view vertically, in multiples of its own height (1 = one height below its place).
 */
public class SlideUpAnimation extends TranslateAnimation {

    public static final long DEFAULT_DURATION = 300;

    public SlideUpAnimation(float fromY, float toY) {
        super(RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, fromY, RELATIVE_TO_SELF, toY);
        resetDuration();
    }

    public void resetDuration() {
        setDuration(DEFAULT_DURATION);
    }
}
