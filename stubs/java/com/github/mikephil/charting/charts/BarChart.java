/*
 * Lays out each frame again in onDraw. The content rectangle shrinks to make room for axis labels,
 * value text above the bars, x labels and the legend. Bars of every data set then sit side by side
 * in one slot per x label, scaled only against the left axis maximum; the right axis draws its
 * labels and grid but scales no bars. Setters only store values, so a change shows at the next
 * draw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for MPAndroidChart 2.1.x BarChart (com.github.mikephil.charting, not served here): draws
 * its BarData on the Canvas as plain bars against the left axis (from 0), with the grid, axis
 * labels, values, description and legend its settings ask for. Without data it prints the no-data
 * text. There is no touch handling, zoom or animation.
 */
public class BarChart extends View {

    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#.#");

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = true;
    /** Kept as set; this stand-in has no touch gestures. */
    private boolean mPinchZoom = false;
    private int mMaxVisibleCount = 100;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** Values are printed on the bars only while there are fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float pad = 5 * dp;
        mPaint.setTextSize(10 * dp);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
        if (mData == null || mData.getYValCount() <= 0) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float textHeight = mPaint.descent() - mPaint.ascent();
        float dataMax = mData.getYMax();
        float leftMax = mAxisLeft.getAxisMaximum(dataMax);
        float rightMax = mAxisRight.getAxisMaximum(dataMax);
        List<Float> leftValues = axisValues(mAxisLeft, leftMax);
        List<Float> rightValues = axisValues(mAxisRight, rightMax);
        boolean drawValues = mData.getYValCount() < mMaxVisibleCount;
        float valueTextSize = mData.getValueTextSize() * dp;
        float legendHeight = Math.max(mLegend.getFormSize(), mLegend.getTextSize()) * dp;

        RectF content = mViewPortHandler.getContentRect();
        content.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (mAxisLeft.isDrawLabelsEnabled())
            content.left += labelsWidth(mAxisLeft, leftValues) + pad;
        if (mAxisRight.isDrawLabelsEnabled())
            content.right -= labelsWidth(mAxisRight, rightValues) + pad;
        if (drawValues && mDrawValueAboveBar)
            content.top += valueTextSize;
        if (mXAxis.isDrawLabelsEnabled())
            content.bottom -= textHeight + pad;
        if (mLegend.isEnabled())
            content.bottom -= legendHeight + pad;

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, leftValues, leftMax, content.left - pad, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, rightValues, rightMax, content.right + pad, Paint.Align.LEFT);

        List<String> xVals = mData.getXVals();
        float slot = content.width() / Math.max(1, xVals.size());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i++) {
            float x = content.left + slot * (i + 0.5f);
            mPaint.setColor(Color.GRAY);
            if (mXAxis.isDrawGridLinesEnabled())
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            mPaint.setColor(Color.BLACK);
            if (mXAxis.isDrawLabelsEnabled())
                canvas.drawText(xVals.get(i), x, content.bottom + pad - mPaint.ascent(), mPaint);
        }
        mPaint.setColor(Color.DKGRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);

        List<BarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float space = slot * set.getBarSpace();
            float barWidth = (slot - space) / sets.size();
            List<BarEntry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry e = entries.get(j);
                float left = content.left + slot * e.getXIndex() + space / 2 + barWidth * s;
                float top = Math.max(content.top, content.bottom - e.getVal() / leftMax * content.height());
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, mPaint);
                }
                mPaint.setColor(set.getColor(j));
                canvas.drawRect(left, top, left + barWidth, content.bottom, mPaint);
                if (drawValues) {
                    String text = mData.getValueFormatter() != null
                            ? mData.getValueFormatter().getFormattedValue(e.getVal(), e, s, mViewPortHandler)
                            : DEFAULT_FORMAT.format(e.getVal());
                    mPaint.setTextSize(valueTextSize);
                    mPaint.setColor(Color.BLACK);
                    canvas.drawText(text, left + barWidth / 2,
                            mDrawValueAboveBar ? top - mPaint.descent() : top - mPaint.ascent(), mPaint);
                    mPaint.setTextSize(10 * dp);
                }
            }
        }

        mPaint.setColor(Color.BLACK);
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mPaint);
        }
        if (mLegend.isEnabled())
            drawLegend(canvas, sets, content, getHeight() - pad - legendHeight, dp);
    }

    /** The label values of an axis from 0 to max. */
    private List<Float> axisValues(YAxis axis, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.isShowOnlyMinMaxEnabled() ? 1 : axis.getLabelCount();
        for (int i = 0; i <= count; i++)
            values.add(max * i / count);
        return values;
    }

    private String label(YAxis axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                : DEFAULT_FORMAT.format(value);
    }

    private float labelsWidth(YAxis axis, List<Float> values) {
        float width = 0f;
        for (float v : values)
            width = Math.max(width, mPaint.measureText(label(axis, v)));
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, List<Float> values, float max, float labelX, Paint.Align align) {
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setTextAlign(align);
        for (float v : values) {
            float y = content.bottom - v / max * content.height();
            mPaint.setColor(Color.GRAY);
            if (axis.isDrawGridLinesEnabled())
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            mPaint.setColor(Color.BLACK);
            if (axis.isDrawLabelsEnabled())
                canvas.drawText(label(axis, v), labelX, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    private void drawLegend(Canvas canvas, List<BarDataSet> sets, RectF content, float top, float dp) {
        float form = mLegend.getFormSize() * dp;
        float space = mLegend.getXEntrySpace() * dp;
        mPaint.setTextSize(mLegend.getTextSize() * dp);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float total = 0f;
        for (BarDataSet set : sets)
            total += form + space / 2 + mPaint.measureText(set.getLabel()) + space;
        float x = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER
                ? content.centerX() - total / 2 : content.left;
        for (BarDataSet set : sets) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, top, x + form, top + form, mPaint);
            x += form + space / 2;
            mPaint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x, top + form, mPaint);
            x += mPaint.measureText(set.getLabel()) + space;
        }
    }
}
