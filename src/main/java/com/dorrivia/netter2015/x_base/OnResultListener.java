package com.dorrivia.netter2015.x_base;

import android.content.Intent;

/**
 * Receives a dialog's result when it is dismissed: a result code (Activity.RESULT_OK or
 * RESULT_CANCELED) and its data, which may be null.
 */
public interface OnResultListener {
    void onResult(int resultCode, Intent data);
}
