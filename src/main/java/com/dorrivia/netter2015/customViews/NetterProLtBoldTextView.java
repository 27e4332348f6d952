/*
 * Text view that shows its text in the bold asset font, set up the same way from every
 * constructor.
 */
package com.dorrivia.netter2015.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NetterProLtBoldTextView extends AppCompatTextView {


    public NetterProLtBoldTextView(Context context) {
        super(context);
        init();
    }

    public NetterProLtBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetterProLtBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each instance loads its own Typeface from the bold asset file.
     */
    private void init() {
        // In the layout editor preview, isInEditMode is true and the default typeface is kept.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/NexusSansCompPro-Bold.ttf");
            setTypeface(tf);
        }
    }

}
