/*
 * Bar chart that consumes every touch, so the chart stays static under the finger.
 */
package com.dorrivia.netter2015.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;

public class NetterBarChart extends BarChart {

    public NetterBarChart(Context context) {
        super(context);
    }

    public NetterBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetterBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Returns true without calling super, so the chart's own touch handling never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }
}
