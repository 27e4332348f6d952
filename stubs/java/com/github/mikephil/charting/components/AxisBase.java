package com.github.mikephil.charting.components;

/**
 * STAND-IN for MPAndroidChart 2.1.x (com.github.mikephil.charting, not served here): whether an axis draws its labels and grid lines.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return isEnabled() && mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return isEnabled() && mDrawLabels;
    }
}
