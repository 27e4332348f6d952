package com.github.mikephil.charting.components;

/**
 * STAND-IN for MPAndroidChart 2.1.x (com.github.mikephil.charting, not served here): the x axis, one label per bar slot, drawn below the bars.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
