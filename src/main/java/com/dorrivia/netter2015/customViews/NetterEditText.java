/*
 * Edit text that applies the regular asset font in every constructor.
 */
package com.dorrivia.netter2015.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class NetterEditText extends AppCompatEditText {
    public NetterEditText(Context context) {
        super(context);
        init();
    }

    public NetterEditText(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public NetterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each instance loads its own Typeface from assets with createFromAsset.
     */
    private void init() {
        // In the layout editor preview, isInEditMode is true and the default typeface is kept.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/NexusSansCompPro.ttf");
            setTypeface(tf);
        }
    }
}
