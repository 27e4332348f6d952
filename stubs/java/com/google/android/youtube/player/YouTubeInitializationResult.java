package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * STAND-IN for the YouTube Android Player API's YouTubeInitializationResult (not served here). The
 * stand-in player always initializes, so no failure is reported; SERVICE_MISSING is the result a
 * device without the YouTube app would give.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("YouTube: " + name()).create();
    }
}
