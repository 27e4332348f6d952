/*
 * A singleton that keeps the last Activity passed to setContext, as the welcome-message popup's
 * host, until a later call replaces it.
 */
package com.garvirio.welcomemessagelib;

import android.app.Activity;

/**
 * Holds the activity the welcome-message popup is shown on.
 */
public class WMsgPopupParams {
    private static WMsgPopupParams mInstance;
    private Activity context;

    public static WMsgPopupParams getInstance() {
        if (mInstance == null) {
            mInstance = new WMsgPopupParams();
        }
        return mInstance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }
}
