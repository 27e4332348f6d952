/*
 * Bar data set that colours each bar by its value, using the first colour for values below 1 and
 * the second otherwise.
 */
package com.dorrivia.netter2015.customViews;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MyBarDataSet extends BarDataSet {
    public MyBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);

    }

    @Override
    public int getColor(int index) {

        // Looks the entry up by x index, so at least two colours must be set.
        if(getEntryForXIndex(index).getVal() < 1)
            return mColors.get(0);
        else
            return mColors.get(1);

    }
}
