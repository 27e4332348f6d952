/*
 * A TextView that sets the bold font from the assets when it is built. It has only the
 * XML-inflation constructor, and each instance loads the font file again.
 */
package com.garvirio.videoplayer.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's bold font.
 */
public class KiamatDoomsdayBoldTextView extends TextView {

    public KiamatDoomsdayBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro-Bold.ttf"));
    }
}
