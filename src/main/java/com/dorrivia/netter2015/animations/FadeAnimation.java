package com.dorrivia.netter2015.animations;

import android.view.View;

import com.dorrivia.netter2015.R;

/**
 * Fades a view in (made visible first) or out (invisible at the end). A fade started on a view
 * replaces the one running on it.
 */
public class FadeAnimation {

    private final View view;
    private final boolean fadeIn;

    public FadeAnimation(View view, boolean fadeIn) {
        this.view = view;
        this.fadeIn = fadeIn;
    }

    public void start() {
        int duration = view.getResources().getInteger(R.integer.defaultAnimationDuration);
        if (fadeIn) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(duration);
        } else {
            view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
