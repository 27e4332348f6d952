package com.github.mikephil.charting.components;

/**
 * STAND-IN for MPAndroidChart 2.1.x (com.github.mikephil.charting, not served here): a part of the chart that can be switched off.
 */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
