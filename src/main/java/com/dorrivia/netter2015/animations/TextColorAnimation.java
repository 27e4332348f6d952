/*
 * Animates a TextView's text colour to toColor over the app's default animation duration, starting
 * from whatever colour the text has when start is called.
 */
package com.dorrivia.netter2015.animations;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.widget.TextView;

import com.dorrivia.netter2015.R;

/**
 * Turns a text's colour from its current one to another.
 */
public class TextColorAnimation {

    private final TextView textView;
    private final int toColor;

    public TextColorAnimation(TextView textView, int toColor) {
        this.textView = textView;
        this.toColor = toColor;
    }

    public void start() {
        // ArgbEvaluator blends all four channels, alpha included. The start colour is read here
        // rather than in the constructor, so a second start continues from the colour shown at
        // that moment.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), textView.getCurrentTextColor(), toColor);
        animator.setDuration(textView.getResources().getInteger(R.integer.defaultAnimationDuration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies the blended colour, which ofObject delivers as a boxed
                // Integer.
                textView.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
