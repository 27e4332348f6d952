package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for MPAndroidChart 2.1.x (com.github.mikephil.charting, not served here): a labelled list of entries with their colours.
 */
public abstract class DataSet<T extends Entry> {

    protected List<T> mYVals;
    protected List<Integer> mColors = new ArrayList<>();
    private final String mLabel;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The entry at the given x index, or the nearest one; null when the set is empty. */
    public T getEntryForXIndex(int xIndex) {
        T nearest = null;
        for (T e : mYVals) {
            if (nearest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex))
                nearest = e;
        }
        return nearest;
    }

    /** The colour of the entry at the given position, the colours repeating. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public int getColor() {
        return mColors.get(0);
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int c : colors)
            mColors.add(c);
    }
}
