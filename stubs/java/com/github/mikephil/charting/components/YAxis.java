package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * STAND-IN for MPAndroidChart 2.1.x (com.github.mikephil.charting, not served here): a y axis from 0 to its maximum (set, or the data's maximum plus the top space), with its
 * labels drawn outside the chart.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter mValueFormatter;
    private float mSpaceTop = 10f;
    private int mLabelCount = 6;
    private float mAxisMaxValue = Float.NaN;
    private boolean mShowOnlyMinMax;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Space above the highest value, in percent of the range; unused when a maximum is set. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setLabelCount(int count) {
        mLabelCount = Math.max(1, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public void setShowOnlyMinMax(boolean enabled) {
        mShowOnlyMinMax = enabled;
    }

    public boolean isShowOnlyMinMaxEnabled() {
        return mShowOnlyMinMax;
    }

    /** The top of the axis for data whose highest value is dataMax. */
    public float getAxisMaximum(float dataMax) {
        float max = Float.isNaN(mAxisMaxValue) ? dataMax * (1f + mSpaceTop / 100f) : mAxisMaxValue;
        return max > 0f ? max : 1f;
    }
}
