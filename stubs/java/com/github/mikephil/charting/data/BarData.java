package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * STAND-IN for MPAndroidChart 2.1.x (com.github.mikephil.charting, not served here): the x labels and the bar data sets of a chart, with how values are printed.
 */
public class BarData {

    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;
    private ValueFormatter mValueFormatter;
    private float mValueTextSize = 17f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    public int getYValCount() {
        int count = 0;
        for (BarDataSet set : mDataSets)
            count += set.getYVals().size();
        return count;
    }

    public float getYMax() {
        float max = 0f;
        for (BarDataSet set : mDataSets)
            for (BarEntry e : set.getYVals())
                max = Math.max(max, e.getVal());
        return max;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Text size of the printed values, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }
}
