/*
 * Shows a two-button alert through a lazily created singleton. The dialog is not cancelable, so
 * back presses and outside taps do not close it and the user has to pick one of the two buttons,
 * whose listeners decide what happens next.
 */
package com.garvirio.corelib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple alerts of the core library.
 */
public class AlertUtility {
    private static AlertUtility mInstance;

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static AlertUtility getInstance() {
        if (mInstance == null) {
            mInstance = new AlertUtility();
        }
        return mInstance;
    }

    public void showPositiveAndNegativeAlert(Context context, String title, String message,
            String positiveTitle, DialogInterface.OnClickListener positiveListener,
            String negativeTitle, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveTitle, positiveListener)
                .setNegativeButton(negativeTitle, negativeListener)
                .show();
    }
}
