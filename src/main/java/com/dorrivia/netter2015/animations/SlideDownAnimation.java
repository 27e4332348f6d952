package com.dorrivia.netter2015.animations;

/**
 * Moves a view vertically, in multiples of its own height (1 = one height below its place).
 */
public class SlideDownAnimation extends SlideUpAnimation {

    public SlideDownAnimation(float fromY, float toY) {
        super(fromY, toY);
    }
}
