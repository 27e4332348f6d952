/*
 * A TextView that sets the regular font from the assets when it is built. It has only the
 * XML-inflation constructor, and each instance loads the font file again.
 */
package com.garvirio.videoplayer.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's regular font.
 */
public class KiamatDoomsdayMediumTextView extends TextView {

    public KiamatDoomsdayMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro.ttf"));
    }
}
