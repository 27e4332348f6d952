package com.dorrivia.netter2015.x_base;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import icepick.Icepick;

/**
 * A dialog with a layout and no title. linkUI, init, setData and setActions run once the layout
 * is in the dialog. When it is dismissed, its listener gets the result set with setResult, or
 * RESULT_CANCELED when none was set (back, outside tap, a button that only dismisses).
 */
public abstract class BaseDialog extends DialogFragment {

    protected ViewHolder views;
    protected OnResultListener onResultListener;
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData;
    /**
     * Set when the view goes with its activity (recreation): that dismissal is not the user's.
     */
    private boolean viewDestroyed;

    public BaseDialog() {
    }

    public BaseDialog(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super puts the layout in the dialog, so getView().getLayoutParams() is set from here on
        super.onActivityCreated(savedInstanceState);
        linkUI();
        init();
        setData();
        setActions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    protected void linkUI() {
        views = new ViewHolder(getView());
    }

    protected void init() {

    }

    protected void setData() {

    }

    protected void setActions() {

    }

    protected void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onResultListener != null && !viewDestroyed) {
            OnResultListener listener = onResultListener;
            onResultListener = null;
            listener.onResult(resultCode, resultData);
        }
    }
}
